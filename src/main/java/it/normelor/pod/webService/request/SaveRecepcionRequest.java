/*
 * Extends RequestBase with the RecepcionToSave list plus MotivoID, device, position, receiver,
 * rating, date and observation fields. The list starts null, the two ints start at zero and every
 * other field starts as an empty string. Coordinates and FechaRecepcion are held as strings, so
 * their format is set by whoever fills them in.
 */
package it.normelor.pod.webService.request;

import it.normelor.pod.webService.entities.RecepcionToSave;

import java.util.List;

public class SaveRecepcionRequest extends RequestBase
{
    public List<RecepcionToSave> MovimientosToSave;
    public int MotivoID;
    public String DeviceID;
    public String GeoLongitud;
    public String GeoLatitud;
    public String ProveedorPosicionamiento;
    public String PersonaRecibe;
    public int Calificacion;
    public String FechaRecepcion;
    public String Observacion;

    public SaveRecepcionRequest()
    {
        MovimientosToSave = null;
        MotivoID = 0;
        DeviceID = "";
        GeoLongitud = "";
        GeoLatitud = "";
        ProveedorPosicionamiento = "";
        PersonaRecibe = "";
        Calificacion = 0;
        FechaRecepcion = "";
        Observacion = "";
    }
}

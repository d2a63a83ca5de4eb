/*
 * Payload for an arrival to store: history and movement IDs, arrival type, device and user, time,
 * note, and position with its provider. The constructor leaves the IDs at zero and the text fields
 * empty.
 */
package it.normelor.pod.webService.entities;

public class HistorialArriboToSave {
    public long HistorialArriboID;
    public long MovimientoID;
    public int TipoArriboID;
    public String DeviceID;
    public int UsuarioID;
    public String FechaArribo;
    public String Observacion;
    public String GeoLongitud;
    public String GeoLatitud;
    public String ProveedorPosicionamiento;

    public HistorialArriboToSave(){
        HistorialArriboID = 0;
        MovimientoID = 0;
        TipoArriboID = 0;
        DeviceID = "";
        UsuarioID = 0;
        FechaArribo = "";
        Observacion = "";
        GeoLongitud = "";
        GeoLatitud = "";
        ProveedorPosicionamiento = "";
    }
}

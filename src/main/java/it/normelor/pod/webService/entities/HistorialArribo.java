/*
 * Records one arrival event: the type description and ID, the arrival time, the position with its
 * provider, and the carrier's observation, all zero or empty by default.
 */
package it.normelor.pod.webService.entities;

public class HistorialArribo {
    public long ID;
    public String DescripcionTipoArribo;
    public String FechaArribo;
    public String GeoLatitud;
    public String GeoLogitud;
    public String ProveedorPosicionamiento;
    public int TipoArriboID;
    public String ObservacionTransportista;

    public HistorialArribo(){
        ID = 0;
        DescripcionTipoArribo = "";
        FechaArribo = "";
        GeoLatitud = "";
        GeoLogitud = "";
        ProveedorPosicionamiento = "";
        TipoArriboID = 0;
        ObservacionTransportista = "";
    }

    @Override
    public String toString() {
        // Lists show only the type description.
        return DescripcionTipoArribo;
    }
}

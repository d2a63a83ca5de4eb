/*
 * A minimal record of a saved arrival: its history and movement IDs, arrival time and arrival
 * type, all starting at zero or empty.
 */
package it.normelor.pod.webService.entities;

public class HistorialArriboSaved {
    public long HistorialID;
    public long MovimientoID;
    public String FechaArribo;
    public int TipoArriboID;

    public HistorialArriboSaved(){
        HistorialID = 0;
        MovimientoID = 0;
        FechaArribo = "";
        TipoArriboID = 0;
    }
}

/*
 * Holds the Anulado and HechoRecepcion status flags for one movement ID, both false by default.
 */
package it.normelor.pod.webService.entities;

public class MovimientoStatus{
    public long MovimientoID;
    public boolean Anulado;
    public boolean HechoRecepcion;

    public MovimientoStatus(){
        MovimientoID = 0;
        Anulado = false;
        HechoRecepcion = false;
    }
}

/*
 * Holds one package line: an original and a received quantity for one package type, with counts
 * starting at zero and the type name empty.
 */
package it.normelor.pod.webService.entities;

@SuppressWarnings("WeakerAccess")
public class BultoMovimiento {
    public long ID;
    public int CantidadOriginal;
    public int CantidadRecibida;
    public int TipoBultoID;
    public String TipoBulto;    
    public BultoMovimiento(){
        ID = 0;        
        CantidadOriginal = 0;
        CantidadRecibida = 0;
        TipoBultoID = 0;
        TipoBulto = "";
    }
}

/*
 * A movement type with an ID, name, mapping code and key, all zero or empty at first; toString
 * joins the code and name with " - ".
 */
package it.normelor.pod.webService.entities;

public class TipoMovimiento {
    public int ID;
    public String Nombre;
    public String CodigoMapeo;
    public String Key;

    public TipoMovimiento(){
        this.ID = 0;
        this.Nombre = "";
        this.CodigoMapeo = "";
        this.Key = "";
    }

    @Override
    public String toString() {
        return String.format("%s - %s", CodigoMapeo, Nombre);
    }
}

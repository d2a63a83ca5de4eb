/*
 * A package type identified by ID, name and mapping code, displayed as "code - name".
 */
package it.normelor.pod.webService.entities;

public class TipoBulto {
    public int ID;
    public String Nombre;
    public String CodigoMapeo;

    public TipoBulto(){
        this.ID = 0;
        this.Nombre = "";
        this.CodigoMapeo = "";
    }

    @Override
    public String toString() {
        return String.format("%s - %s", CodigoMapeo, Nombre);
    }
}

/*
 * A priority level with a name, mapping code, colour text and a numeric Peso, all zero or empty by
 * default, and listed as code then name.
 */
package it.normelor.pod.webService.entities;

public class PrioridadMovimiento {
    public int ID;
    public String Nombre;
    public String CodigoMapeo;
    public String Color;
    public int Peso;

    public PrioridadMovimiento(){ 
        this.ID = 0;
        this.Nombre = "";
        this.CodigoMapeo = "";
        this.Color = "";
        this.Peso = 0;
    }
    
    @Override
    public String toString() {
        return String.format("%s - %s", CodigoMapeo, Nombre);
    }
}

/*
 * An arrival type with a mapping code and name, plus flags for whether observations or photos are
 * required, both false by default; it is shown as code then name.
 */
package it.normelor.pod.webService.entities;

public class TipoArribo {
    public int ID;
    public String Nombre;
    public String CodigoMapeo;
    public boolean DebeIngresarObservaciones;
    public boolean DebeCapturarFotos;

    public TipoArribo(){
        this.ID = 0;
        this.Nombre = "";
        this.CodigoMapeo = "";
        this.DebeIngresarObservaciones = false;
        this.DebeCapturarFotos = false;
    }

    @Override
    public String toString() {
        return String.format("%s - %s", CodigoMapeo, Nombre);
    }
}

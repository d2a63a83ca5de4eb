/*
 * A reason choice with an ID, mapping code and name, plus the EsFinal flag and Debe* flags for
 * observations, photos, rating, temperature and humidity, and the recipient ID. Every flag starts
 * false, and the object is listed as code then name.
 */
package it.normelor.pod.webService.entities;

public class Motivo {
    public int ID;
    public String Nombre;
    public String CodigoMapeo;
    public boolean EsFinal;
    public boolean DebeIngresarObservaciones;
    public boolean DebeCapturarFotos;
    public boolean DebeSolicitarCalificacion;
    public boolean DebeIngresarTemperaturaHumedad;
    public boolean DebeIngresarPersonaRecibeID;

    public Motivo(){
        this.ID = 0;
        this.Nombre = "";
        this.CodigoMapeo = "";
        this.EsFinal = false;
        this.DebeIngresarObservaciones = false;
        this.DebeCapturarFotos = false;
        this.DebeSolicitarCalificacion = false;
        this.DebeIngresarTemperaturaHumedad = false;
        this.DebeIngresarPersonaRecibeID = false;
    }

    @Override
    public String toString() {
        return String.format("%s - %s", CodigoMapeo, Nombre);
    }
}

/*
 * Holds metadata for one photo tied to a movement and an arrival history record: name, type, path,
 * notes and capture time, all as text.
 */
package it.normelor.pod.webService.entities;

public class FotoArribo {
    public int ID;
    public long IdMovimiento;
    public long IdHistorialArribo;
    public String NombreFoto;
    public String TipoFoto;
    public String Path;
    public String Observaciones;
    public String FechaCaptura;

    public FotoArribo(){
        ID = 0;
        IdMovimiento = 0;
        IdHistorialArribo = 0;
        NombreFoto = "";
        TipoFoto = "";
        Path = "";
        Observaciones = "";
        FechaCaptura = "";
    }

    @Override
    public String toString(){
        // Lists show only the file name.
        return NombreFoto;
    }
}

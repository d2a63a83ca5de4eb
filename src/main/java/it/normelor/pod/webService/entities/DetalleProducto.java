/*
 * Holds one product line: code, lot, EAN, name, unit value, original and received quantities, and
 * lot expiry as text.
 */
package it.normelor.pod.webService.entities;

public class DetalleProducto{
    public long ID;
    public String CodigoProducto;
    public String LoteSerieProducto;
    public String CodigoEAN;
    public String Nombre;
    public float ValorUnitario;
    public int CantidadOriginal;
    public int CantidadRecibida;
    /**
     * Kept as a string, so no date parsing happens here.
     */
    public String FechaVenceLote;

    public DetalleProducto(){
        ID = 0;
        CodigoProducto = "";
        LoteSerieProducto = "";
        CodigoEAN = "";
        Nombre = "";
        ValorUnitario = 0;
        CantidadOriginal = 0;
        CantidadRecibida = 0;
        FechaVenceLote = "";
    }

    @Override
    public String toString() {
        // Renders as code then name; for example code "A1" and name "Box" give "A1 - Box".
        return String.format("%s - %s", CodigoProducto, Nombre);
    }
}

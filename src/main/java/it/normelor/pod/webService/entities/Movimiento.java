/*
 * The central shipment record. It holds identification, customer and type, reception state and
 * package totals, reception position, delivery point, priority, several observations, and child
 * lists of packages, reception and arrival histories, extra info and product details.
 * HistorialRecepcion copies its reception fields. A private checked flag, kept apart from the
 * public data, marks selection.
 */
package it.normelor.pod.webService.entities;

import java.util.List;

public class Movimiento {
    public long ID;
    public int DominioID;
    public String CodigoMapeo;
    public String FechaRecepcion;
    public String EntregarHasta;
    public Boolean RecepcionRealizada;
    /**
     * HistorialRecepcion uses this to look up the reason name, and only positive values trigger
     * that lookup.
     */
    public int MotivoRecepcionID;
    public int TipoMovimientoID;
    public String KeyTipoMovimiento;
    public String TipoMovimiento;
    public Boolean Sincronizado;
    public String FechaSincronizacion;
    public int Calificacion;
    public int ClienteID;
    public String Cliente;
    public String Referencia;    
    public String AgrupadoPor;
    public int TotalBultosOriginal;
    /**
     * HistorialRecepcion copies this into BultosEntregados when it builds a reception history.
     */
    public int TotalBultosRecibido;
    public int TotalInfoAdicional;

    // Ubicación geográfica donde se hizo la recepción
    public String GeoLatitud;
    public String GeoLongitud;
    public String ProveedorPosicionamiento;

    /**
     * The object fields and lists below start as null, not empty, so callers must null-check them
     * before use.
     */
    public PuntoEntrega PuntoEntrega;
    public PrioridadMovimiento Prioridad;
    public String ObservacionPrioridad;
    public String ObservacionDespacho;
    public String ObservacionRecepcion;
    public String ObservacionTransporte;
    public List<BultoMovimiento> BultosMovimiento;
    public List<HistorialRecepcion> HistorialesRecepcion;
    public List<InformacionAdicional> InfoAdicional;
    public List<DetalleProducto> DetalleProductos;
    public List<HistorialArribo> HistorialesArribo;
    public Boolean DebeIngresarTemperaturaHumedad;
    public Boolean DebeIngresarPersonaRecibeID;

    /**
     * Read and written only through isChecked and setIsChecked, and separate from the public data
     * fields.
     */
    private boolean isChecked;

    public Movimiento() {
        DominioID = 0;
        CodigoMapeo = "";
        FechaRecepcion = "";
        EntregarHasta = "";
        RecepcionRealizada = false;
        MotivoRecepcionID = 0;
        TipoMovimientoID = 0;
        KeyTipoMovimiento = "";
        TipoMovimiento = "";
        Sincronizado = false;
        FechaSincronizacion = "";
        Calificacion = 0;
        ClienteID = 0;
        Cliente = "";
        Referencia = "";        
        AgrupadoPor = "";
        TotalBultosOriginal = 0;
        TotalBultosRecibido = 0;
        TotalInfoAdicional = 0;
        GeoLatitud = "";
        GeoLongitud = "";
        ProveedorPosicionamiento = "";

        PuntoEntrega = null;
        Prioridad = null;
        ObservacionPrioridad = "";
        ObservacionDespacho = "";
        ObservacionRecepcion = "";
        ObservacionTransporte = "";
        BultosMovimiento = null;
        HistorialesRecepcion = null;
        InfoAdicional = null;
        DetalleProductos = null;
        HistorialesArribo = null;
        DebeIngresarTemperaturaHumedad = false;
        DebeIngresarPersonaRecibeID = false;
        isChecked = false;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Caps the count for compact display: 12 gives "+9", 9 gives "9" and 0 gives "0"; negative
     * values pass through unchanged.
     */
    public String getTotalInfoAdicionalShorter(){

        if(this.TotalInfoAdicional > 9)
            return "+9";

        return "" + this.TotalInfoAdicional;
    }
}

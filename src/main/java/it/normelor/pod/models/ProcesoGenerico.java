/*
 * Plain stored form of a process: getters and setters with no checks and no change tracking, plus
 * two conversions into the editable process classes. Both conversions pass the new movement IDs
 * together with this object's fecha and hora to the constructor, so the original timestamp is
 * kept, and the constructor throws if the list is null or empty. Fotos are never carried over,
 * because the stored ones are FotoAlmacenadaLocalmente and the targets expect Foto, so each
 * conversion starts with an empty list. Because the setters used in each conversion mark a change,
 * the returned object reports hasBeenMadeAnyChange as true.
 */
package it.normelor.pod.models;

import it.normelor.pod.webService.response.SaveEntregaRetiroProcessResponse;

import java.util.ArrayList;
import java.util.List;

public class ProcesoGenerico {

    private long ID = 0;
    private String fecha = "";
    private String hora = "";
    private List<Long> movimientosIDs = null;
    private String observacionTransportista = "";
    private Calificacion calificacion = null;
    private List<FotoAlmacenadaLocalmente> fotos = null;
    private int selectedMotivoID = 0;
    private EdicionBultos edicionBultos = null;
    private Posicion posicion = null;
    private String processType = "";
    private String usuarioProceso = "";
    private int dominioID = 0;
    private int usuarioProcesoID = 0;
    private String fechaProceso = "";
    private String fechaLastResponse = "";
    private SaveEntregaRetiroProcessResponse response;
    /**
     * Defaults to 0, unlike ProcesoEntregaRetiro, which starts at NO_INGRESADO; humedad does the
     * same.
     */
    private double temperatura = 0;
    private double humedad = 0;

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public List<Long> getMovimientosIDs() {
        return movimientosIDs;
    }

    /**
     * Accepts null or empty lists; the no-movements rule is only applied once this object is
     * converted.
     */
    public void setMovimientosIDs(List<Long> movimientosIDs) {
        this.movimientosIDs = movimientosIDs;
    }

    public String getObservacionTransportista() {
        return observacionTransportista;
    }

    public void setObservacionTransportista(String observacionTransportista) {
        this.observacionTransportista = observacionTransportista;
    }

    public Calificacion getCalificacion() {
        return calificacion;
    }

    public void setCalificacion(Calificacion calificacion) {
        this.calificacion = calificacion;
    }

    public List<FotoAlmacenadaLocalmente> getFotos() {
        return fotos;
    }

    public void setFotos(List<FotoAlmacenadaLocalmente> fotos) {
        this.fotos = fotos;
    }

    public int getSelectedMotivoID() {
        return selectedMotivoID;
    }

    public void setSelectedMotivoID(int selectedMotivoID) {
        this.selectedMotivoID = selectedMotivoID;
    }

    public EdicionBultos getEdicionBultos() {
        return edicionBultos;
    }

    public void setEdicionBultos(EdicionBultos edicionBultos) {
        this.edicionBultos = edicionBultos;
    }

    public Posicion getPosicion() {
        return posicion;
    }

    public void setPosicion(Posicion posicion) {
        this.posicion = posicion;
    }

    public String getProcessType() {
        return processType;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    public String getUsuarioProceso() {
        return usuarioProceso;
    }

    public void setUsuarioProceso(String usuarioProceso) {
        this.usuarioProceso = usuarioProceso;
    }

    public int getDominioID() {
        return dominioID;
    }

    public void setDominioID(int dominioID) {
        this.dominioID = dominioID;
    }

    public String getFechaProceso() {
        return fechaProceso;
    }

    public void setFechaProceso(String fechaProceso) {
        this.fechaProceso = fechaProceso;
    }

    public SaveEntregaRetiroProcessResponse getResponse() {
        return response;
    }

    public void setResponse(SaveEntregaRetiroProcessResponse response) {
        this.response = response;
    }

    public String getFechaLastResponse() {
        return fechaLastResponse;
    }

    public void setFechaLastResponse(String fechaLastResponse) {
        this.fechaLastResponse = fechaLastResponse;
    }

    public double getTemperatura() {
        return temperatura;
    }

    public double getHumedad() {
        return humedad;
    }

    public void setTemperatura(double temperatura) {
        this.temperatura = temperatura;
    }

    public void setHumedad(double humedad) {
        this.humedad = humedad;
    }

    /**
     * calificacion and edicionBultos are handed over as the same objects, not copies, so edits in
     * the new process also show in this one.
     */
    public ProcesoEntregaRetiro getProcesoEntregaRetiro (List<Long> nuevosMovimientosIDs) throws Exception {
        ProcesoEntregaRetiro proceso = new ProcesoEntregaRetiro(this.getPosicion(), this.getProcessType(), nuevosMovimientosIDs, this.getFecha(), this.getHora());
        proceso.setCalificacion(this.getCalificacion());
        // Storing edicionBultos through the setter means the new process's getEdicionBultos
        // returns it without running its single-movement and permission checks, and null leaves
        // those checks in place for later.
        proceso.setEdicionBultos(this.getEdicionBultos());
        proceso.setFotos(new ArrayList<Foto>());
        proceso.setObservacionTransportista(this.getObservacionTransportista());
        proceso.setSelectedMotivoID(this.getSelectedMotivoID());
        proceso.setTemperatura(this.getTemperatura());
        proceso.setHumedad(this.getHumedad());

        return proceso;
    }

    /**
     * Only posicion, processType, fecha, hora, notes and the selected ID carry over; calificacion,
     * edicionBultos, temperatura and humedad are dropped. selectedMotivoID becomes
     * selectedTipoArriboID.
     */
    public ProcesoNotificacionArribo getProcesoNotificacionArribo (List<Long> nuevosMovimientosIDs) throws Exception {
        ProcesoNotificacionArribo proceso = new ProcesoNotificacionArribo(this.getPosicion(), this.getProcessType(), nuevosMovimientosIDs, this.getFecha(), this.getHora());
        proceso.setFotos(new ArrayList<Foto>());
        proceso.setObservacionTransportista(this.getObservacionTransportista());
        proceso.setSelectedTipoArriboID(this.getSelectedMotivoID());

        return proceso;
    }

    public int getUsuarioProcesoID() {
        return usuarioProcesoID;
    }

    public void setUsuarioProcesoID(int usuarioProcesoID) {
        this.usuarioProcesoID = usuarioProcesoID;
    }
}

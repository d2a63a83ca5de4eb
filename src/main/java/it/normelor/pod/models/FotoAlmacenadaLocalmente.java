/*
 * Extends Foto with bookkeeping for a locally stored photo: identifiers tying it to a user, a
 * domain and a generic process, date strings for processing and the last reply, and the last
 * ResponseBase received. Every field is private behind a plain getter and setter that do no
 * checking, so callers may store any value. Numeric ids default to zero and text fields to the
 * empty string, matching the base class.
 */
package it.normelor.pod.models;

import it.normelor.pod.webService.response.ResponseBase;

public class FotoAlmacenadaLocalmente extends Foto {
    private long ID = 0;
    private String usuario = "";
    private int dominioID = 0;
    private String fechaProceso = "";
    private String fechaLastResponse = "";
    /**
     * The last response object stored for this photo; it stays null until setResponse is called.
     */
    private ResponseBase response;
    private long procesoGenericoID = 0;
    /**
     * Related ids are kept as one string; its format is whatever callers store.
     */
    private String idsRelacionados = "";
    private String processType ="";

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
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

    public String getFechaLastResponse() {
        return fechaLastResponse;
    }

    public void setFechaLastResponse(String fechaLastResponse) {
        this.fechaLastResponse = fechaLastResponse;
    }

    public ResponseBase getResponse() {
        return response;
    }

    public void setResponse(ResponseBase response) {
        this.response = response;
    }

    public long getProcesoGenericoID() {
        return procesoGenericoID;
    }

    public void setProcesoGenericoID(long procesoGenericoID) {
        this.procesoGenericoID = procesoGenericoID;
    }

    public String getIdsRelacionados() {
        return idsRelacionados;
    }

    public void setIdsRelacionados(String idsRelacionados) {
        this.idsRelacionados = idsRelacionados;
    }

    public String getProcessType() {
        return processType;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }
}

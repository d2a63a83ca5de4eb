/*
 * Holds the editable state of a process over a list of movimientosIDs, centred on a selected
 * TipoArribo, with fotos, carrier notes and posicion, stamped with the date and time at
 * construction. Constructors end in inicializar, which clears the changed flag, so only later
 * setter calls count as changes. isValid loads the TipoArribo through Environment and checks only
 * the photo and notes requirements it turns on.
 */
package it.normelor.pod.models;

import android.text.TextUtils;

import it.normelor.pod.common.DateUtils;
import it.normelor.pod.common.Environment;
import it.normelor.pod.webService.entities.TipoArribo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProcesoNotificacionArribo{

    private String fecha =  "";
    private String hora = "";

    private List<Long> movimientosIDs = null;

    private String observacionTransportista = "";
    private List<Foto> fotos = null;
    private boolean changed = false;
    private int selectedTipoArriboID = 0;
    private Posicion posicion = null;
    private String processType;

    /**
     * Leaves movimientosIDs empty and skips the no-movements check that the other constructors
     * apply.
     */
    public ProcesoNotificacionArribo(Posicion posicion, String processType) {

        this.processType = processType;
        movimientosIDs = new ArrayList<Long>();
        this.inicializar(posicion);
    }

    /**
     * fecha and hora are set after inicializar so they replace the current timestamp; throws on a
     * null or empty list.
     */
    public ProcesoNotificacionArribo(Posicion posicion, String processType, List<Long> movimientosIDs, String fecha, String hora) throws Exception {
        this.processType = processType;
        this.setMovimientosIDs(movimientosIDs);
        this.inicializar(posicion);
        this.fecha = fecha;
        this.hora = hora;
    }

    public ProcesoNotificacionArribo(Posicion posicion, String processType, long[] movimientosIDs) throws Exception {
        this.processType = processType;
        this.setMovimientosIDs(movimientosIDs);
        this.inicializar(posicion);
    }

    /**
     * Unlike ProcesoEntregaRetiro, there is no calificacion to reset here, only the photo list and
     * the timestamp.
     */
    private void inicializar(Posicion posicion){

        this.fotos = new ArrayList<Foto>();
        Date fechaHora = DateUtils.GetCurrentDateTime();
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        this.fecha = sdf.format(fechaHora.getTime());
        this.hora = sdf2.format(fechaHora.getTime());
        this.posicion = posicion;
        this.changed = false;
    }

    public boolean hasBeenMadeAnyChange() {
        return this.changed;
    }

    /**
     * Returns an empty string when valid; otherwise the type message comes alone, or the photo and
     * notes messages, each ending in a newline.
     */
    public String isValid(){

        String errores = "";
        TipoArribo tipoArribo = null;

        if (this.selectedTipoArriboID == 0){
            errores = errores.concat("Debe seleccionar un motivo.");
        }

        //No tengo el tipo de arribo así que lo obtengo de la base de datos.
        try {
            // The lookup runs even for ID 0; if it throws, errores is replaced, not appended, so
            // the message appears only once.
            tipoArribo = Environment.GetTipoArribo(this.selectedTipoArriboID);
        } catch (Exception e) {
            e.printStackTrace();
            errores = "Debe seleccionar un motivo.";
        }

        //Si no hay un motivo válido ya no se pueden verificar los demás y le hacemos retornar ya.
        if (!TextUtils.isEmpty(errores)){
            return  errores;
        }

        if(tipoArribo.DebeCapturarFotos){
            if(this.fotos == null || this.fotos.size() == 0){
                errores = errores.concat("Debe capturar al menos una foto.\n");
            }
        }
        if(tipoArribo.DebeIngresarObservaciones){
            if(TextUtils.isEmpty(this.observacionTransportista) ){
                errores = errores.concat("Debe ingresar las observaciones del transportista.\n");
            }
        }

        return  errores;
    }

    public int getSelectedTipoArriboID() {
        return selectedTipoArriboID;
    }

    public void setSelectedTipoArriboID(int tipoArriboID) {
        this.selectedTipoArriboID = tipoArriboID;
        this.changed = true;
    }

    public String getObservacionTransportista() {
        return observacionTransportista;
    }

    public void setObservacionTransportista(String observacionTransportista) {
        this.observacionTransportista = observacionTransportista;
        this.changed = true;
    }

    public String getHora() {
        return hora;
    }

    public String getFecha() {
        return fecha;
    }

    public String getFechaHora(){
        return getFecha() + " " + getHora();
    }

    public List<Long> getMovimientosIDs() {
        return movimientosIDs;
    }

    public long[] getMovimientosIDsAsArray(){

        //Vamos a pasarle un array a la base de datos por lo tanto necesitamos un array.
        long[] movimientosIdsLongArray = new long[this.movimientosIDs.size()];
        for(int i = 0; i < this.movimientosIDs.size(); i++) {
            movimientosIdsLongArray[i] = this.movimientosIDs.get(i);
        }
        return  movimientosIdsLongArray;
    }

    /**
     * Each ID is followed by a comma, the last one too: [7] gives "7,".
     */
    public String getMovimientosIDsSeparatedByComa(){
        String text = "";
        for (long movimientoID : this.movimientosIDs) {
            text = text + movimientoID + ",";
        }
        return text;
    }

    public void setMovimientosIDs( List<Long> movimientosIDs) throws Exception {

        if (movimientosIDs == null || movimientosIDs.size() <= 0){
            throw new Exception("Un proceso no puede quedarse sin movimientos.");
        }

        // Keeps the caller's list itself rather than a copy.
        this.movimientosIDs = movimientosIDs;
        this.changed = true;
    }

    public void setMovimientosIDs(long[] movimientosIDs) throws Exception{

        if (movimientosIDs == null || movimientosIDs.length <= 0){
            throw new Exception("Un proceso no puede quedarse sin movimientos.");
        }

        this.movimientosIDs = new ArrayList<Long>();
        for (long movimiento: movimientosIDs) {
            this.movimientosIDs.add(movimiento);
        }
        this.changed = true;
    }

    public List<Foto> getFotos() {
        return fotos;
    }

    /**
     * Copies the given photos into a new list; a null argument makes addAll throw
     * NullPointerException.
     */
    public void setFotos(List<Foto> fotos) {
        this.fotos = new ArrayList<Foto>();
        this.fotos.addAll(fotos);
        this.changed = true;
    }

    public Posicion getPosicion() {
        return posicion;
    }

    /**
     * Does not mark the process as changed.
     */
    public void setPosicion(Posicion posicion) {
        this.posicion = posicion;
    }

    public String getProcessType() {
        return processType;
    }
}

/*
 * Holds the editable state of one process over a list of movimientosIDs: the selected motivo,
 * calificacion, fotos, carrier notes, package edit, posicion, temperature and humidity, stamped
 * with the date and time at construction. Every constructor ends in inicializar, which clears the
 * changed flag, so hasBeenMadeAnyChange reports only edits made through setters afterwards.
 * isValid loads the selected Motivo through Environment and checks only the requirements that
 * Motivo turns on. puedeEditarBultos and getEdicionBultos share one rule: package editing needs
 * exactly one movement and a motivo whose category allows it. Two helpers ask the movement
 * database whether extra data is required.
 */
package it.normelor.pod.models;

import android.content.Context;
import android.text.TextUtils;

import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.common.DateUtils;
import it.normelor.pod.common.Environment;
import it.normelor.pod.movimientos.process.TemperaturaHumedadActivity;
import it.normelor.pod.webService.entities.CategoriaMotivo;
import it.normelor.pod.webService.entities.Motivo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProcesoEntregaRetiro {

    private String fecha =  "";
    private String hora = "";

    private List<Long> movimientosIDs = null;

    private String observacionTransportista = "";
    private Calificacion calificacion = new Calificacion();
    private List<Foto> fotos = null;
    /**
     * False right after any constructor, because inicializar resets it after setMovimientosIDs has
     * set it; setters other than setPosicion turn it on.
     */
    private boolean changed = false;
    private int selectedMotivoID = 0;
    private EdicionBultos edicionBultos = null;
    private Posicion posicion = null;
    /**
     * Starts at TemperaturaHumedadActivity.NO_INGRESADO instead of a reading; humedad below does
     * the same.
     */
    private double temperatura = TemperaturaHumedadActivity.NO_INGRESADO;
    private double humedad = TemperaturaHumedadActivity.NO_INGRESADO;
    private String processType;

    /**
     * Leaves movimientosIDs empty without the no-movements check, so for this instance
     * puedeEditarBultos returns false and getEdicionBultos throws until IDs are set.
     */
    public ProcesoEntregaRetiro(Posicion posicion, String processType){

        this.processType = processType;
        movimientosIDs = new ArrayList<Long>();
        this.inicializar(posicion);
    }

    /**
     * fecha and hora are assigned after inicializar on purpose; assigning them first would let the
     * current timestamp overwrite them. Throws if the list is null or empty, and keeps the
     * caller's list itself.
     */
    public ProcesoEntregaRetiro(Posicion posicion, String processType,  List<Long> movimientosIDs, String fecha, String hora) throws Exception {
        this.processType = processType;
        this.setMovimientosIDs(movimientosIDs);
        this.inicializar(posicion);
        this.fecha = fecha;
        this.hora = hora;
    }

    /**
     * The array is copied into a new list, and fecha and hora keep the current timestamp from
     * inicializar.
     */
    public ProcesoEntregaRetiro(Posicion posicion, String processType, long[] movimientosIDs) throws Exception {
        this.processType = processType;
        this.setMovimientosIDs(movimientosIDs);
        this.inicializar(posicion);
    }

    /**
     * Replaces calificacion and fotos with fresh instances and formats the current DateUtils time
     * into fecha as yyyy-MM-dd and hora as HH:mm:ss.
     */
    private void inicializar(Posicion posicion){

        this.calificacion = new Calificacion();
        this.fotos = new ArrayList<Foto>();
        Date fechaHora = DateUtils.GetCurrentDateTime();
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        this.fecha = sdf.format(fechaHora.getTime());
        this.hora = sdf2.format(fechaHora.getTime());
        this.posicion = posicion;
        this.changed = false;
    }

    /**
     * True only when there is exactly one movement, selectedMotivoID is positive and its
     * CategoriaMotivo is found with PermiteCambioBultos set; a failed lookup is printed and
     * treated as false.
     */
    public boolean puedeEditarBultos(){

        if (this.movimientosIDs == null){
            return  false;
        }

        if (this.movimientosIDs.size() == 0){
            return  false;
        }

        if (this.movimientosIDs.size() == 1){

            if (this.selectedMotivoID <= 0){
                return false;
            }

            CategoriaMotivo categoriaMotivo = null;
            try {
                categoriaMotivo = Environment.GetCategoriaMotivoPorMotivoID(this.selectedMotivoID);
                if (categoriaMotivo != null){
                    return categoriaMotivo.PermiteCambioBultos;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean hasBeenMadeAnyChange() {
        return this.changed;
    }

    /**
     * Returns an empty string when valid, otherwise the joined messages; apart from the motivo
     * message, each one ends with a newline.
     */
    public String isValid(Context context){

        String errores = "";
        Motivo motivo = null;

        if (this.selectedMotivoID == 0){
            errores = errores.concat("Debe seleccionar un motivo.");
        }

        //No tengo el motivo así que lo obtengo de la base de datos.
        try {
            // The lookup runs even when the ID is 0; if it throws, errores is replaced rather than
            // appended, so only one motivo message is returned.
            motivo = Environment.GetMotivo(this.selectedMotivoID);
        } catch (Exception e) {
            e.printStackTrace();
            errores = "Debe seleccionar un motivo.";
        }

        //Si no hay un motivo válido ya no se pueden verificar los demás y le hacemos retornar ya.
        if (!TextUtils.isEmpty(errores)){
            return  errores;
        }

        if(motivo.DebeSolicitarCalificacion){
            if (this.calificacion == null || !this.calificacion.isValid(false)){
                errores = errores.concat("Debe solicitar que califique y firme el proceso.\n");
            }
        }
        // Because of the short-circuit &&, the database is opened only when the motivo asks for
        // the receiver's ID.
        if (motivo.DebeIngresarPersonaRecibeID && this.DebeIngresarPersonaRecibeId(context, this.movimientosIDs)){
            if (this.calificacion == null){
                errores = errores.concat("Debe solicitar que califique y firme el proceso.\n");
            }
            else {
                if (this.calificacion.CedulaCalificador == null || this.calificacion.CedulaCalificador.isEmpty()) {
                    errores = errores.concat("Debe solicitar el numero de identificacion de la persona que recibe la mercaderia.\n");
                }
                if (this.calificacion.NombreCalificador == null || this.calificacion.NombreCalificador.isEmpty()) {
                    errores = errores.concat("Debe solicitar el nombre de la persona que recibe la mercaderia.\n");
                }
                // Runs regardless of the two checks above, so an empty cedula can add both its own
                // message and this one, depending on isIdentificationDocumentValid.
                if (!this.calificacion.isIdentificationDocumentValid(this.calificacion.CedulaCalificador)){
                    errores = errores.concat("La Identificacion de la persona que recibe no es valida.\n");
                }
            }
        }
        if(motivo.DebeCapturarFotos){
            if(this.fotos == null || this.fotos.size() == 0){
                errores = errores.concat("Debe capturar al menos una foto.\n");
            }
        }
        if(motivo.DebeIngresarObservaciones){
            if(TextUtils.isEmpty(this.observacionTransportista) ){
                errores = errores.concat("Debe ingresar las observaciones del transportista.\n");
            }
        }

        return  errores;
    }

    /**
     * Opens a MovimientosDataBaseHelper for this one query and closes it afterwards; it uses the
     * list passed in, not the field.
     */
    public boolean DebeIngresarTemperaturaYHumedad(Context context, List<Long> movimientosIDs){
        boolean DebeIngresarTemperaturaYHumedad = false;

        MovimientosDataBaseHelper movimientosDataBaseHelper = new MovimientosDataBaseHelper(context);
        DebeIngresarTemperaturaYHumedad = movimientosDataBaseHelper.ShouldHaveTempAndHumidityValues(movimientosIDs);
        movimientosDataBaseHelper.close();

        return DebeIngresarTemperaturaYHumedad;
    }

    public boolean DebeIngresarPersonaRecibeId(Context context, List<Long> movimientosIDs){
        boolean DebeIngresarPersonaRecibeId = false;

        MovimientosDataBaseHelper movimientosDataBaseHelper = new MovimientosDataBaseHelper(context);
        DebeIngresarPersonaRecibeId = movimientosDataBaseHelper.ShouldAskForPersonaRecibeID(movimientosIDs);
        movimientosDataBaseHelper.close();

        return DebeIngresarPersonaRecibeId;
    }

    /**
     * Keeps the categories in Environment.CategoriasMotivo whose TipoMovimientoKey matches,
     * ignoring case. With several movements, only those with PermiteSeleccionMultiple stay; with
     * one, all matches stay; with none, the result is empty. Example: three movements, matching
     * categories A (multiple allowed) and B (not allowed), gives [A].
     */
    public List<CategoriaMotivo> getCategoriasProceso(String tipoMovimientoKey){
        List<CategoriaMotivo> categoriasFiltradas = new ArrayList<CategoriaMotivo>();

        for (CategoriaMotivo categoria: Environment.CategoriasMotivo) {
            if (categoria.TipoMovimientoKey.equalsIgnoreCase(tipoMovimientoKey)){
                if (this.getMovimientosIDs().size() > 1){
                    if (categoria.PermiteSeleccionMultiple){
                        categoriasFiltradas.add(categoria);
                    }
                }
                else if (this.getMovimientosIDs().size() == 1){
                    categoriasFiltradas.add(categoria);
                }
            }
        }
        return categoriasFiltradas;
    }


    public int getSelectedMotivoID() {
        return selectedMotivoID;
    }

    public void setSelectedMotivoID(int selectedMotivoID) {
        this.selectedMotivoID = selectedMotivoID;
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

    /**
     * Joins the two with one space, giving a value of the form yyyy-MM-dd HH:mm:ss.
     */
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
     * Every ID is followed by a comma, the last one too: [5, 9] gives "5,9,", and an empty list
     * gives "".
     */
    public String getMovimientosIDsSeparatedByComa(){
        String text = "";
        for (long movimientoID : this.movimientosIDs) {
            text = text + movimientoID + ",";
        }
        return text;
    }

    public double getTemperatura() {
        return temperatura;
    }

    public double getHumedad() {
        return humedad;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through here.
     */
    public void setMovimientosIDs( List<Long> movimientosIDs) throws Exception {

        if (movimientosIDs == null || movimientosIDs.size() <= 0){
            throw new Exception("Un proceso no puede quedarse sin movimientos.");
        }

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

    public Calificacion getCalificacion() {
        return calificacion;
    }

    public void setCalificacion(Calificacion calificacion) {
        this.calificacion = calificacion;
        this.changed = true;
    }

    public List<Foto> getFotos() {
        return fotos;
    }

    /**
     * Copies into a new list, so the caller's list is not shared; a null argument makes addAll
     * throw NullPointerException.
     */
    public void setFotos(List<Foto> fotos) {
        this.fotos = new ArrayList<Foto>();
        this.fotos.addAll(fotos);
        this.changed = true;
    }

    /**
     * Created on the first call that passes the checks; the checks only run while no instance is
     * held. One stored through setEdicionBultos is returned without any check.
     */
    public EdicionBultos getEdicionBultos() throws Exception {

        if (this.edicionBultos == null){

            if (this.movimientosIDs.size() == 0){
                throw  new Exception("El proceso no tiene movimientos.");
            }

            if (this.movimientosIDs.size() > 1){
                throw  new Exception("El proceso tiene mas de un movimiento seleccionado. No se puede editar los bultos masivamente.");
            }

            if (!this.puedeEditarBultos()){
                throw  new Exception("El proceso no tiene privilegios para editar los bultos.");
            }

            // The package edit is bound to the single movement that the checks above allow.
            this.edicionBultos = new EdicionBultos();
            this.edicionBultos.MovimientoID = this.movimientosIDs.get(0);
        }
        return  this.edicionBultos;
    }

    public void setEdicionBultos(EdicionBultos edicionBultos) {
        this.edicionBultos = edicionBultos;
        this.changed = true;
    }

    public void setTemperatura(double temperatura){
        this.temperatura = temperatura;
        this.changed = true;
    }
    public void setHumedad(double humedad){
        this.humedad = humedad;
        this.changed = true;
    }

    public Posicion getPosicion() {
        return posicion;
    }

    /**
     * Unlike the other setters, this one does not mark the process as changed.
     */
    public void setPosicion(Posicion posicion) {
        this.posicion = posicion;
    }

    public String getProcessType() {
        return processType;
    }
}

/*
 * Keeps delivery/pickup and arrival-notification processes in a local SQLite table so they can be
 * uploaded later and tracked until the server acknowledges them. Each Save overload inserts one
 * row stamped with the current user and domain and with sincronizo set to 0. It then links the
 * row's movement IDs through MovimientosProcesoDataBaseHelper, stores its photos through
 * FotoProcesoDataBaseHelper and rereads the row with Get. A SaveResponse overload later records
 * the server reply and sets sincronizo to 1 only when the reply is OK, which takes the row out of
 * GetAllNotSync; the list queries filter by the domain of Environment.CurrentUser, so that user
 * must be set before they run.
 */
package it.normelor.pod.bdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;

import it.normelor.pod.common.DateUtils;
import it.normelor.pod.common.Environment;
import it.normelor.pod.models.Calificacion;
import it.normelor.pod.models.EdicionBultos;
import it.normelor.pod.models.Foto;
import it.normelor.pod.models.FotoAlmacenadaLocalmente;
import it.normelor.pod.models.Posicion;
import it.normelor.pod.models.ProcesoEntregaRetiro;
import it.normelor.pod.models.ProcesoGenerico;
import it.normelor.pod.models.ProcesoNotificacionArribo;
import it.normelor.pod.webService.response.SaveEntregaRetiroProcessResponse;
import it.normelor.pod.webService.response.SaveNotificacionArriboProcessResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Nested objects such as the position, package edits, rating and server reply are kept as Gson
 * JSON text in TEXT columns and parsed back into objects in getFromCursor.
 */
public class ProcesoDataBaseHelper extends SQLiteOpenHelper {

    // Logcat tag
    private static final String LOG = "ProcesoDataBaseHelper";

    // Database Version
    private static final int DATABASE_VERSION = 4;

    // Database Name
    private static final String DATABASE_NAME = "POD_PROCESOS";

    // Table Names
    private static final String TABLE_NAME = "proceso";

    // Column names
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_MOTIVO_ID = "motivo_id";
    private static final String COLUMN_FECHA_REGISTRO = "fecha_registro";
    /**
     * The column name says latitud, but it holds the whole Posicion object as JSON, written by
     * both Save overloads and parsed in getFromCursor.
     */
    private static final String COLUMN_JSON_POSICIONAMIENTO = "latitud";
    private static final String COLUMN_FECHA_LAST_RESPONSE = "fecha_last_response";
    private static final String COLUMN_FECHA = "fecha_proceso";
    private static final String COLUMN_HORA = "hora_proceso";
    private static final String COLUMN_JSON_RESPONSE = "json_response";
    private static final String COLUMN_USUARIO_PROCESO = "usuario_proceso";
    /**
     * Holds 0 while the process waits for upload and 1 after SaveResponse gets a reply with IsOk
     * true; GetAllNotSync selects rows on 0.
     */
    private static final String COLUMN_SINCRONIZO = "sincronizo";

    private static final String COLUMN_EDICION_BULTOS_JSON = "json_edicion_bultos";
    private static final String COLUMN_OBSERVACIONES_TRANSPORTISTA = "obs_transportista";
    private static final String COLUMN_CALIFICACION_JSON = "json_calificacion";
    private static final String COLUMN_PROCESS_TYPE = "tipo_proceso";
    private static final String COLUMN_USUARIO_PROCESO_ID = "usuario_proceso_id";

    protected static final String COLUMN_TEMPERATURA = "temperatura";
    protected static final String COLUMN_HUMEDAD = "humedad";

    // Column names
    private static final String COLUMN_DOMINIO_ID = "dominio_id";

    // proceso table create statement
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
            "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY, " +
                COLUMN_MOTIVO_ID + " INTEGER, " +
                COLUMN_FECHA_REGISTRO + " TEXT, " +
                COLUMN_JSON_POSICIONAMIENTO + " TEXT, " +
                COLUMN_FECHA_LAST_RESPONSE + " TEXT, " +
                COLUMN_FECHA + " TEXT, " +
                COLUMN_PROCESS_TYPE + " TEXT, " +
                COLUMN_OBSERVACIONES_TRANSPORTISTA + " TEXT, " +
                COLUMN_HORA + " TEXT, " +
                COLUMN_EDICION_BULTOS_JSON + " TEXT, " +
                COLUMN_CALIFICACION_JSON + " TEXT, " +
                COLUMN_JSON_RESPONSE + " TEXT, " +
                COLUMN_USUARIO_PROCESO + " TEXT, " +
                COLUMN_SINCRONIZO + " INTEGER, " +
                COLUMN_USUARIO_PROCESO_ID + " INTEGER, " +
                COLUMN_TEMPERATURA + " NUMBER, " +
                COLUMN_HUMEDAD + " NUMBER, " +

                COLUMN_DOMINIO_ID + " INTEGER " +
            ")";

    // Aditional variables
    private final Context ctx;

    /**
     * The context is kept so Save and DesasociarMovimiento can open the movement and photo helpers
     * on the same context.
     */
    public ProcesoDataBaseHelper(Context applicationcontext) {
        super(applicationcontext, DATABASE_NAME, null, DATABASE_VERSION);
        ctx = applicationcontext;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Raising DATABASE_VERSION drops the table and recreates it empty, so every stored process,
     * including ones not yet synchronized, is lost along with its stored reply.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    /**
     * Stores an entrega/retiro process and returns it as reread from the table, with the photo
     * records attached. getCalificacion() must not be null, because its FirmaCalificador is read
     * after the insert.
     */
    public ProcesoGenerico Save(ProcesoEntregaRetiro proceso) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // If serializing the package edits throws, the column is left out of the insert and stays
        // NULL; getFromCursor then reads it back as a null EdicionBultos, since Gson returns null
        // for null input.
        try {
            values.put(COLUMN_EDICION_BULTOS_JSON, new Gson().toJson(proceso.getEdicionBultos()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        values.put(COLUMN_OBSERVACIONES_TRANSPORTISTA, proceso.getObservacionTransportista());
        values.put(COLUMN_CALIFICACION_JSON, new Gson().toJson(proceso.getCalificacion()));
        values.put(COLUMN_MOTIVO_ID, proceso.getSelectedMotivoID());
        // The registration time is the device's current time, kept apart from fecha and hora,
        // which come from the process object.
        values.put(COLUMN_FECHA_REGISTRO, DateUtils.GetCurrentDateTimeInStringForUser());
        values.put(COLUMN_PROCESS_TYPE, proceso.getProcessType());
        values.put(COLUMN_JSON_POSICIONAMIENTO, new Gson().toJson(proceso.getPosicion()));
        // The reply columns start empty, and SaveResponse fills them.
        values.put(COLUMN_FECHA_LAST_RESPONSE, "");
        values.put(COLUMN_FECHA, proceso.getFecha());
        values.put(COLUMN_HORA, proceso.getHora());
        values.put(COLUMN_JSON_RESPONSE, "");
        values.put(COLUMN_USUARIO_PROCESO, Environment.CurrentUser.UserName);
        values.put(COLUMN_DOMINIO_ID, Environment.CurrentUser.Dominio.ID);
        values.put(COLUMN_USUARIO_PROCESO_ID, Environment.CurrentUser.ID);
        // The value 0 marks the row as pending, so GetAllNotSync picks it up.
        values.put(COLUMN_SINCRONIZO, 0);
        values.put(COLUMN_TEMPERATURA, proceso.getTemperatura());
        values.put(COLUMN_HUMEDAD, proceso.getHumedad());

        // insert returns the rowid that SQLite assigns to the INTEGER PRIMARY KEY column, because
        // ID is not put in the values; that ID becomes the key for the movement and photo records
        // below.
        long proceso_ID = db.insert(TABLE_NAME, null, values);

        Log.i(LOG, "Creado: " + proceso_ID);

        //Registramos los movimientos asociados
        MovimientosProcesoDataBaseHelper movimientosDB = new MovimientosProcesoDataBaseHelper(ctx);
        //Save movimiento-remito asociados al proceso generico
        for (Long movimiento_id : proceso.getMovimientosIDs()) {
            // Each movement ID gets its own link row keyed by the new process ID.
            movimientosDB.Save(proceso_ID, movimiento_id);
        }
        movimientosDB.close();


        //Registramos las fotos
        List<FotoAlmacenadaLocalmente> fotosAlmacenadas = new ArrayList<FotoAlmacenadaLocalmente>();
        FotoProcesoDataBaseHelper fotos = new FotoProcesoDataBaseHelper(ctx);
        // La foto del Calificador
        if (proceso.getCalificacion().FirmaCalificador != null) {
            fotosAlmacenadas.add(fotos.Save(proceso.getCalificacion().FirmaCalificador, proceso_ID, proceso.getProcessType()));
        }
        // Todas las demas fotos
        for (Foto f : proceso.getFotos()) {
            fotosAlmacenadas.add(fotos.Save(f, proceso_ID, proceso.getProcessType()));
        }
        fotos.close();

        // Rereading gives the caller the stored values, including the ID and registration date.
        // The photo list is attached by hand because getFromCursor does not load photos.
        ProcesoGenerico gproc = this.Get(proceso_ID);
        gproc.setFotos(fotosAlmacenadas);

        return gproc;
    }

    /**
     * Follows the same flow as the entrega/retiro overload, but fills only the columns an arrival
     * notification has. The tipo arribo ID goes into motivo_id, while package edits, rating,
     * temperature and humidity stay NULL, so getFromCursor returns null objects and 0 for those
     * numbers. With no rating signature, only the process's own photos are saved.
     */
    public ProcesoGenerico Save(ProcesoNotificacionArribo arribo) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(COLUMN_OBSERVACIONES_TRANSPORTISTA, arribo.getObservacionTransportista());
        values.put(COLUMN_MOTIVO_ID, arribo.getSelectedTipoArriboID());
        values.put(COLUMN_FECHA_REGISTRO, DateUtils.GetCurrentDateTimeInStringForUser());
        values.put(COLUMN_PROCESS_TYPE, arribo.getProcessType());
        values.put(COLUMN_JSON_POSICIONAMIENTO, new Gson().toJson(arribo.getPosicion()));
        values.put(COLUMN_FECHA_LAST_RESPONSE, "");
        values.put(COLUMN_FECHA, arribo.getFecha());
        values.put(COLUMN_HORA, arribo.getHora());
        values.put(COLUMN_JSON_RESPONSE, "");
        values.put(COLUMN_USUARIO_PROCESO, Environment.CurrentUser.UserName);
        values.put(COLUMN_DOMINIO_ID, Environment.CurrentUser.Dominio.ID);
        values.put(COLUMN_USUARIO_PROCESO_ID, Environment.CurrentUser.ID);
        values.put(COLUMN_SINCRONIZO, 0);

        long proceso_ID = db.insert(TABLE_NAME, null, values);

        Log.i(LOG, "Creado: " + proceso_ID);

        //Registramos los movimientos asociados
        MovimientosProcesoDataBaseHelper movimientosDB = new MovimientosProcesoDataBaseHelper(ctx);
        //Save movimiento-remito asociados al proceso generico
        for (Long movimiento_id : arribo.getMovimientosIDs()) {
            movimientosDB.Save(proceso_ID, movimiento_id);
        }
        movimientosDB.close();


        //Registramos las fotos
        List<FotoAlmacenadaLocalmente> fotosAlmacenadas = new ArrayList<FotoAlmacenadaLocalmente>();
        FotoProcesoDataBaseHelper fotos = new FotoProcesoDataBaseHelper(ctx);

        // Todas las fotos
        for (Foto f : arribo.getFotos()) {
            fotosAlmacenadas.add(fotos.Save(f, proceso_ID, arribo.getProcessType()));
        }
        fotos.close();

        ProcesoGenerico gproc = this.Get(proceso_ID);
        gproc.setFotos(fotosAlmacenadas);

        return gproc;
    }

    /**
     * Looks the process up again by ID. If the row exists, its reply time, reply JSON and sync
     * flag are overwritten; if it is gone, only the final log line runs.
     */
    public void SaveResponse(ProcesoGenerico proceso, SaveEntregaRetiroProcessResponse response){
        SQLiteDatabase db = this.getWritableDatabase();

        ProcesoGenerico procesoEncontrado = this.Get(proceso.getID());

        if (procesoEncontrado != null ) {

            // updating row
            String selection = COLUMN_ID + " = " + procesoEncontrado.getID();

            ContentValues cv = new ContentValues();
            cv.put(COLUMN_FECHA_LAST_RESPONSE, DateUtils.GetCurrentDateTimeInStringForUser());
            cv.put(COLUMN_JSON_RESPONSE, new Gson().toJson(response));
            // A reply with IsOk false keeps sincronizo at 0, so GetAllNotSync offers the process
            // for upload again.
            cv.put(COLUMN_SINCRONIZO, response.IsOk ? 1 : 0);
            db.update(TABLE_NAME, cv, selection, null);

            Log.i(LOG, "Actualizado: " + procesoEncontrado.getID());
        }
        Log.i(LOG, "Saved: ["+proceso.getID()+": "+proceso.getProcessType()+"]");

    }

    /**
     * Applies the same update for arrival notifications. The reply is stored as JSON of this type,
     * while getFromCursor parses every stored reply as SaveEntregaRetiroProcessResponse.
     */
    public void SaveResponse(ProcesoGenerico proceso, SaveNotificacionArriboProcessResponse response){
        SQLiteDatabase db = this.getWritableDatabase();

        ProcesoGenerico procesoEncontrado = this.Get(proceso.getID());

        if (procesoEncontrado != null ) {

            // updating row
            String selection = COLUMN_ID + " = " + procesoEncontrado.getID();

            ContentValues cv = new ContentValues();
            cv.put(COLUMN_FECHA_LAST_RESPONSE, DateUtils.GetCurrentDateTimeInStringForUser());
            cv.put(COLUMN_JSON_RESPONSE, new Gson().toJson(response));
            cv.put(COLUMN_SINCRONIZO, response.IsOk ? 1 : 0);
            db.update(TABLE_NAME, cv, selection, null);

            Log.i(LOG, "Actualizado: " + procesoEncontrado.getID());
        }
        Log.i(LOG, "Saved: ["+proceso.getID()+": "+proceso.getProcessType()+"]");

    }

    /**
     * Removes only the row in this table, leaving the movement links and photo records saved with
     * it untouched. delete returns the number of rows removed, which is what gets logged: 1 for an
     * existing ID and 0 for a missing one.
     */
    public void Delete(long proceso_ID) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = COLUMN_ID + " = " + proceso_ID;
        long objID = db.delete(TABLE_NAME, selection, null);
        Log.i(LOG, "Delete ProcesoGenerico: " + objID);
    }

    /**
     * Removes one process-movement link through the movement helper and leaves the process row
     * itself in place.
     */
    public void DesasociarMovimiento(ProcesoGenerico proceso, long movimiento_id) {
        MovimientosProcesoDataBaseHelper movimientosDB = new MovimientosProcesoDataBaseHelper(ctx);
        movimientosDB.Delete(proceso.getID(), movimiento_id);
        movimientosDB.close();
    }

    /**
     * A null where clause deletes every row in all domains, not only the rows of the current
     * user's domain.
     */
    public void DeleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        long objID = db.delete(TABLE_NAME, null, null);
        Log.i(LOG, "Delete All ProcesosGenericos: " + objID);
    }

    /**
     * Returns true when a row with this ID exists. Rowids assigned by insert start at 1, so a
     * found row makes id greater than 0, while a missing row leaves id at 0.
     */
    public boolean ThereIs(long ID) {

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE "
                + COLUMN_ID + " = " + ID + " ";

        Log.i(LOG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);

        int id = 0;

        if (c != null && c.moveToFirst()) {
            id = c.getInt(c.getColumnIndex(COLUMN_ID));
        }
        if (c != null) c.close();

        return id > 0;

    }

    public ProcesoGenerico Get(long ID){

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE "
                + COLUMN_ID + " = " + ID + " ";

        Log.i(LOG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);

        ProcesoGenerico obj = null;

        if (c != null && c.moveToFirst()) {
            obj = getFromCursor(c);
        }
        if (c != null) c.close();

        if(obj != null){
            Log.i(LOG, obj.getID() + ": " + obj.getProcessType());
        }else{
            Log.i(LOG, "obj is null");
        }

        return obj;

    }


    /**
     * The caller must have the cursor positioned on a row. JSON columns are parsed back with Gson,
     * and NULL numeric columns come back as 0 from getInt and getDouble; photos are not read here.
     */
    private ProcesoGenerico getFromCursor(Cursor c){
        ProcesoGenerico obj = new ProcesoGenerico();

        obj.setProcessType(c.getString(c.getColumnIndex(COLUMN_PROCESS_TYPE)));
        obj.setFechaProceso(c.getString(c.getColumnIndex(COLUMN_FECHA_REGISTRO)));
        obj.setSelectedMotivoID(c.getInt(c.getColumnIndex(COLUMN_MOTIVO_ID)));
        obj.setEdicionBultos(new Gson().fromJson(c.getString(c.getColumnIndex(COLUMN_EDICION_BULTOS_JSON)), EdicionBultos.class));
        obj.setObservacionTransportista(c.getString(c.getColumnIndex(COLUMN_OBSERVACIONES_TRANSPORTISTA)));
        obj.setCalificacion(new Gson().fromJson(c.getString(c.getColumnIndex(COLUMN_CALIFICACION_JSON)), Calificacion.class));
        obj.setPosicion(new Gson().fromJson(c.getString(c.getColumnIndex(COLUMN_JSON_POSICIONAMIENTO)), Posicion.class));
        obj.setFechaLastResponse(c.getString(c.getColumnIndex(COLUMN_FECHA_LAST_RESPONSE)));
        obj.setFecha(c.getString(c.getColumnIndex(COLUMN_FECHA)));
        obj.setHora(c.getString(c.getColumnIndex(COLUMN_HORA)));
        obj.setResponse(new Gson().fromJson(c.getString(c.getColumnIndex(COLUMN_JSON_RESPONSE)), SaveEntregaRetiroProcessResponse.class));
        obj.setUsuarioProceso(c.getString(c.getColumnIndex(COLUMN_USUARIO_PROCESO)));
        obj.setDominioID(c.getInt(c.getColumnIndex(COLUMN_DOMINIO_ID)));
        obj.setUsuarioProcesoID(c.getInt(c.getColumnIndex(COLUMN_USUARIO_PROCESO_ID)));
        obj.setID(c.getLong(c.getColumnIndex(COLUMN_ID)));
        obj.setTemperatura(c.getDouble(c.getColumnIndex(COLUMN_TEMPERATURA)));
        obj.setHumedad(c.getDouble(c.getColumnIndex(COLUMN_HUMEDAD)));

        return obj;
    }


    // Obtener todos los procesos del dominio actual
    public List<ProcesoGenerico> GetAll() {
        // Rows are collected in cursor order, and an empty result gives an empty list rather than
        // null.
        List<ProcesoGenerico> objList = new ArrayList<ProcesoGenerico>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Only rows saved under the current user's domain ID are selected, so switching users with
        // a different domain hides the other domain's processes.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME
                + " WHERE " + COLUMN_DOMINIO_ID + " = " + Environment.CurrentUser.Dominio.ID;
        Log.i(LOG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);

        // moveToFirst returns false when there are no rows, which skips the loop. The do-while
        // checks isAfterLast after each moveToNext so that it stops once the last row has been
        // read.
        if (c != null && c.moveToFirst()) {
            do {
                ProcesoGenerico obj = getFromCursor(c);
                objList.add(obj);
                c.moveToNext();
            } while (!c.isAfterLast());
        }
        if (c != null) c.close();

        Log.i(LOG, "total ProcesoGenerico: " + objList.size());

        return objList;
    }

    /**
     * Walks the cursor the same way as GetAll, but returns only the current domain's rows with
     * sincronizo 0. These are the processes that were saved but not yet acknowledged through
     * SaveResponse.
     */
    public List<ProcesoGenerico> GetAllNotSync() {
        List<ProcesoGenerico> objList = new ArrayList<ProcesoGenerico>();

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + COLUMN_SINCRONIZO + " = 0 AND " + COLUMN_DOMINIO_ID + " = " + Environment.CurrentUser.Dominio.ID;

        Log.i(LOG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null && c.moveToFirst()) {
            do {
                ProcesoGenerico obj = getFromCursor(c);
                objList.add(obj);
                c.moveToNext();
            } while (!c.isAfterLast());
        }
        if (c != null) c.close();

        Log.i(LOG, "total ProcesoGenerico: " + objList.size());

        return objList;
    }
}

/*
 * Keeps a local SQLite record of each captured photo tied to a generic process. Save inserts a row
 * built from a Foto plus the current user's name and domain, then reads it back through Get.
 * SaveResponse later stamps that row with the server response serialized by Gson, and Delete
 * removes the image file before the row. Get, GetAll and GetAllFromProcesoGenerico rebuild objects
 * through getFromCursor. Save, SaveResponse and GetAll read Environment.CurrentUser, so that user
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
import it.normelor.pod.models.Foto;
import it.normelor.pod.models.FotoAlmacenadaLocalmente;
import it.normelor.pod.webService.response.ResponseBase;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class FotoProcesoDataBaseHelper extends SQLiteOpenHelper {

    private static final String LOG = "FotoProcesoDataBaseHelper";

    /**
     * Raising this number makes onUpgrade drop and recreate the table, which discards every stored
     * photo row.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "POD_FOTO_PROCESO";

    private static final String TABLE_NAME = "foto_proceso";
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_FECHA = "fecha_captura";
    private static final String COLUMN_FECHA_REGISTRO = "fecha_registro";
    private static final String COLUMN_FOTO_TYPE = "tipo_foto";
    private static final String COLUMN_OBSERVACIONES = "observaciones";
    private static final String COLUMN_RUTA_FISICA = "ruta_fisica";
    private static final String COLUMN_JSON_RESPONSE = "json_response";
    private static final String COLUMN_FECHA_LAST_RESPONSE = "fecha_last_response";
    private static final String COLUMN_USUARIO_ACTUALIZO = "usuario_actualizo";
    private static final String COLUMN_PROCESO_ID = "proceso_id";
    private static final String COLUMN_DOMINIO_ID = "dominio_id";
    private static final String COLUMN_RELATED_IDS = "ids_relacionados";
    private static final String COLUMN_PROCESS_TYPE = "process_type";

    /**
     * ids_relacionados gets no value on insert; only SaveResponse fills it, along with the
     * response JSON and its timestamp.
     */
    private static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY, " +
                    COLUMN_FECHA_REGISTRO + " TEXT, " +
                    COLUMN_FECHA_LAST_RESPONSE + " TEXT, " +
                    COLUMN_FECHA + " TEXT, " +
                    COLUMN_FOTO_TYPE + " TEXT, " +
                    COLUMN_OBSERVACIONES + " TEXT, " +
                    COLUMN_RUTA_FISICA + " TEXT, " +
                    COLUMN_JSON_RESPONSE + " TEXT, " +
                    COLUMN_USUARIO_ACTUALIZO + " TEXT, " +
                    COLUMN_PROCESO_ID + " INTEGER, " +
                    COLUMN_RELATED_IDS + " TEXT, " +
                    COLUMN_PROCESS_TYPE + " TEXT, " +
                    COLUMN_DOMINIO_ID + " INTEGER "
                    + ")";

    public FotoProcesoDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns the freshly read row rather than echoing the input, so the caller gets the assigned
     * ID and registration time. If the insert fails it returns -1, Get then finds no row, and the
     * result is null.
     */
    public FotoAlmacenadaLocalmente Save(Foto foto, long procesoGenericoID, String processType){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(COLUMN_OBSERVACIONES, foto.observaciones);
        values.put(COLUMN_FECHA_REGISTRO, DateUtils.GetCurrentDateTimeInStringForUser());
        values.put(COLUMN_FOTO_TYPE, foto.tipoFotoKey);
        values.put(COLUMN_FECHA, foto.fecha);
        values.put(COLUMN_RUTA_FISICA, foto.rutaFisica);
        // Empty placeholders mark a photo whose upload response has not been recorded yet.
        values.put(COLUMN_JSON_RESPONSE, "");
        values.put(COLUMN_FECHA_LAST_RESPONSE, "");
        values.put(COLUMN_USUARIO_ACTUALIZO, Environment.CurrentUser.UserName);
        values.put(COLUMN_DOMINIO_ID, Environment.CurrentUser.Dominio.ID);
        values.put(COLUMN_PROCESO_ID, procesoGenericoID);
        values.put(COLUMN_PROCESS_TYPE, processType);

        long id = db.insert(TABLE_NAME, null, values);

        Log.i(LOG, "Creado: " + id);

        return Get(id);
    }

    /**
     * Re-reads the row by the stored ID, so a row that has already been removed is left alone; in
     * that case nothing is updated but the closing log line still runs. User and domain are
     * overwritten with the current ones, not kept from Save.
     */
    public void SaveResponse(FotoAlmacenadaLocalmente storedFoto, ResponseBase response, String idsRelacionados){
        SQLiteDatabase db = this.getWritableDatabase();

        FotoAlmacenadaLocalmente objFoto = Get(storedFoto.getID());
        if (objFoto != null) {

            String where = COLUMN_ID + " = " + objFoto.getID();
            ContentValues values = new ContentValues();

            values.put(COLUMN_FECHA_LAST_RESPONSE, DateUtils.GetCurrentDateTimeInStringForUser());
            values.put(COLUMN_JSON_RESPONSE, new Gson().toJson(response));

            values.put(COLUMN_USUARIO_ACTUALIZO, Environment.CurrentUser.UserName);

            values.put(COLUMN_DOMINIO_ID, Environment.CurrentUser.Dominio.ID);

            values.put(COLUMN_RELATED_IDS, idsRelacionados);

            db.update(TABLE_NAME, values, where, null);

            Log.i(LOG, "Actualizado: " + objFoto.getID());
        }

        Log.i(LOG, "Saved: [" + storedFoto.getID() + ": " + storedFoto.rutaFisica + "]");
    }

    /**
     * The image file goes first. If deleteBitmap reports failure, the exception is thrown before
     * the database is touched, so the row survives and can be retried. A FileNotFoundException is
     * only printed, which also leaves the row in place.
     */
    public void Delete(FotoAlmacenadaLocalmente storedFoto) throws Exception {

        try {

            //Eliminar el bitmap tambien
            boolean deletedBitMap = storedFoto.deleteBitmap();

            if(!deletedBitMap)
                throw new Exception("No se pudo eliminar el archivo");

            SQLiteDatabase db = this.getWritableDatabase();
            long rows = db.delete(TABLE_NAME, COLUMN_ID + " = " + storedFoto.getID(), null);

            Log.i(LOG, "Delete FotoAlmacenadaLocalmente: " + rows);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the ID of the matching row. SQLite assigns INTEGER PRIMARY KEY values starting at 1,
     * so a found row gives a value above zero and no row leaves it at 0.
     */
    public boolean ThereIs(long foto_id) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery =
                "SELECT " +
                        "* " +
                        "FROM " + TABLE_NAME + " " +
                        "WHERE " +
                        COLUMN_ID +" = " + foto_id +
                        " ";

        Log.i(LOG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);

        int encontrado = 0;

        if (c != null && c.moveToFirst())
            encontrado = c.getInt(c.getColumnIndex(COLUMN_ID));
        if (c != null) c.close();

        return encontrado > 0;
    }

    /**
     * Same test as ThereIs but keyed on the process ID. Only the first matching row's ID is read,
     * which is enough to tell whether the process has at least one photo.
     */
    public boolean ProcessHasPics(long procesoGenericoID) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery =
                "SELECT " +
                        "* " +
                        "FROM " + TABLE_NAME + " " +
                        "WHERE " +
                        COLUMN_PROCESO_ID +" = " + procesoGenericoID +
                        " ";

        Log.i(LOG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);

        int encontrado = 0;

        if (c != null && c.moveToFirst())
            encontrado = c.getInt(c.getColumnIndex(COLUMN_ID));
        if (c != null) c.close();

        return encontrado > 0;
    }

    public FotoAlmacenadaLocalmente Get(long foto_id) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery =
                "SELECT " +
                        "* " +
                        "FROM " + TABLE_NAME + " " +
                        "WHERE " +
                        COLUMN_ID +" = " + foto_id +
                        " ";

        Log.i(LOG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);

        FotoAlmacenadaLocalmente obj = null;

        if (c != null && c.moveToFirst()) {
            obj = getFromCursor(c);
        }
        if (c != null) c.close();

        if (obj != null) {
            Log.i(LOG, obj.getID() + ": " + obj.rutaFisica);
        }
        else {
            Log.i(LOG, "obj is null");
        }

        return obj;
    }

    /**
     * Expects the cursor to be positioned on a row already and does not move it. For rows saved by
     * Save, the JSON column holds an empty string and ids_relacionados is null until SaveResponse
     * writes them.
     */
    private FotoAlmacenadaLocalmente getFromCursor(Cursor c){
        FotoAlmacenadaLocalmente obj = new FotoAlmacenadaLocalmente();
        obj.rutaFisica = c.getString(c.getColumnIndex(COLUMN_RUTA_FISICA));
        obj.fecha = c.getString(c.getColumnIndex(COLUMN_FECHA));
        obj.tipoFotoKey = c.getString(c.getColumnIndex(COLUMN_FOTO_TYPE));
        obj.observaciones = c.getString(c.getColumnIndex(COLUMN_OBSERVACIONES));
        obj.setID(c.getLong(c.getColumnIndex(COLUMN_ID)));
        obj.setFechaProceso(c.getString(c.getColumnIndex(COLUMN_FECHA_REGISTRO)));
        obj.setProcesoGenericoID(c.getInt(c.getColumnIndex(COLUMN_PROCESO_ID)));
        obj.setFechaLastResponse(c.getString(c.getColumnIndex(COLUMN_FECHA_LAST_RESPONSE)));

        String strjson = c.getString(c.getColumnIndex(COLUMN_JSON_RESPONSE));
        obj.setResponse(new Gson().fromJson(strjson, ResponseBase.class));
        obj.setUsuario(c.getString(c.getColumnIndex(COLUMN_USUARIO_ACTUALIZO)));
        obj.setDominioID(c.getInt(c.getColumnIndex(COLUMN_DOMINIO_ID)));
        obj.setIdsRelacionados(c.getString(c.getColumnIndex(COLUMN_RELATED_IDS)));
        obj.setProcessType(c.getString(c.getColumnIndex(COLUMN_PROCESS_TYPE)));
        return obj;
    }

    /**
     * Unlike GetAll, this does not filter by domain, so it returns the process's photos whatever
     * user or domain saved them. An unknown process yields an empty list, never null.
     */
    public List<FotoAlmacenadaLocalmente> GetAllFromProcesoGenerico(long proceso_id) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery =
                "SELECT  * FROM " + TABLE_NAME +
                        " WHERE " +
                        COLUMN_PROCESO_ID +" = " + proceso_id;
        Log.i(LOG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);

        List<FotoAlmacenadaLocalmente> objList = new ArrayList<FotoAlmacenadaLocalmente>();

        if (c != null && c.moveToFirst()) {

            // Walks from the first row until past the last; the moveToNext at the end of each pass
            // is what ends the loop.
            while (!c.isAfterLast()) {

                FotoAlmacenadaLocalmente obj = getFromCursor(c);

                objList.add(obj);

                c.moveToNext();
            }
        }
        if (c != null) c.close();

        Log.i(LOG, "total FotoAlmacenadaLocalmente: " + objList.size() );
        return objList;
    }

    /**
     * Returns only rows whose domain matches the current user's domain, in whatever order SQLite
     * yields, since no ORDER BY is given.
     */
    public List<FotoAlmacenadaLocalmente> GetAll(){
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME +
                " WHERE " +
                COLUMN_DOMINIO_ID +" = " + Environment.CurrentUser.Dominio.ID;
        Log.i(LOG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);

        List<FotoAlmacenadaLocalmente> objList = new ArrayList<FotoAlmacenadaLocalmente>();

        if (c != null && c.moveToFirst()) {

            while (!c.isAfterLast()) {

                FotoAlmacenadaLocalmente obj = getFromCursor(c);

                objList.add(obj);

                c.moveToNext();
            }
        }
        if (c != null) c.close();

        Log.i(LOG, "total FotoAlmacenadaLocalmente: " + objList.size() );
        return objList;
    }
}

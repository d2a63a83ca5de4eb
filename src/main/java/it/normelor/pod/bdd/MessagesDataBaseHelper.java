/*
 * Stores notifications in a local SQLite table. Save inserts title, text, expiry, the caller's
 * registration date, a domain ID and an internal timestamp taken at insert time, then reads the
 * row back through Get. Reads rebuild a Notification from only text, registration date, title and
 * ID, so expiry, internal timestamp and domain stay in the table. GetAll filters by domain and
 * lists newest first, and DeleteObsolete prunes rows by the internal timestamp.
 */
package it.normelor.pod.bdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import it.normelor.pod.common.DateUtils;
import it.normelor.pod.common.Environment;
import it.normelor.pod.messages.Notification;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessagesDataBaseHelper extends SQLiteOpenHelper {

    private static final String LOG = "FotoProcesoDataBaseHelper";

    /**
     * A version change drops and recreates the table in onUpgrade, so every stored message is
     * discarded.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "POD_MENSAJES";

    private static final String TABLE_NAME = "mensajes";
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_FECHA_REGISTRO = "fecha_registro";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_TEXTO = "texto";
    private static final String COLUMN_FECHA_EXPIRACION = "fecha_expira";
    private static final String COLUMN_FECHA_REGISTRO_INTERNO = "fecha_registro_interno";
    private static final String COLUMN_DOMINIO_ID = "dominio_id";


    private static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY, " +
                    COLUMN_FECHA_REGISTRO + " TEXT, " +
                    COLUMN_TEXTO + " TEXT, " +
                    COLUMN_TITLE + " TEXT, " +
                    COLUMN_FECHA_EXPIRACION + " TEXT, " +
                    COLUMN_FECHA_REGISTRO_INTERNO + " TEXT, " +
                    COLUMN_DOMINIO_ID + " INTEGER "
                    + ")";

    public MessagesDataBaseHelper(Context context) {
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
     * The domain comes from the caller rather than the current user, so a message may be stored
     * for a domain that GetAll will not show. Returns null when the insert fails, since Get(-1)
     * finds no row.
     */
    public Notification Save(String strTitle, String strText, String strFechaExpiracion, String strFechaRegistro, int dominioID){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(COLUMN_FECHA_EXPIRACION, strFechaExpiracion);
        // This local timestamp, not the caller's registration date, is what DeleteObsolete
        // compares against.
        values.put(COLUMN_FECHA_REGISTRO_INTERNO, DateUtils.GetCurrentDateTimeInStringForFilesOrLogs());
        values.put(COLUMN_FECHA_REGISTRO, strFechaRegistro);
        values.put(COLUMN_TITLE, strTitle);
        values.put(COLUMN_TEXTO, strText);
        values.put(COLUMN_DOMINIO_ID, dominioID);

        long id = db.insert(TABLE_NAME, null, values);

        Log.i(LOG, "Creado: " + id);

        return Get(id);
    }

    public void Delete(long ID) {

        SQLiteDatabase db = this.getWritableDatabase();
        long rows = db.delete(TABLE_NAME, COLUMN_ID + " = " + ID, null);

        Log.i(LOG, "Delete Notification: " + rows);
    }

    /**
     * Builds a cutoff two days before now, in the same string format used at insert, and deletes
     * rows stamped earlier. For example, a message stored three days ago falls before the cutoff
     * and is removed, while one stored yesterday stays. The comparison is on text, so it follows
     * time order only as far as that format sorts chronologically as a string.
     */
    public void DeleteObsolete(){

        Date end = DateUtils.GetAddDaysToDate(DateUtils.GetCurrentDateTime(), -2);
        String strEnd = DateUtils.GetCurrentDateTimeInStringForFilesOrLogs(end);

        SQLiteDatabase db = this.getWritableDatabase();
        long rows = db.delete(
                TABLE_NAME, COLUMN_FECHA_REGISTRO_INTERNO +" < '"+strEnd+"' ", null
        );

        Log.i(LOG, "Delete Notification: " + rows);
    }

    /**
     * Any existing row has an ID of at least 1, so a read value above zero means the ID exists.
     */
    public boolean ThereIs(long ID) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery =
                "SELECT " +
                        "* " +
                        "FROM " + TABLE_NAME + " " +
                        "WHERE " +
                        COLUMN_ID +" = " + ID +
                        " ";

        Log.i(LOG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);

        long encontrado = 0;

        if (c != null && c.moveToFirst())
            encontrado = c.getLong(c.getColumnIndex(COLUMN_ID));
        if (c != null) c.close();

        return encontrado > 0;
    }

    public Notification Get(long ID) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery =
                "SELECT " +
                        "* " +
                        "FROM " + TABLE_NAME + " " +
                        "WHERE " +
                        COLUMN_ID +" = " + ID +
                        " ";

        Log.i(LOG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);

        Notification obj = null;

        if (c != null && c.moveToFirst()) {
            obj = getFromCursor(c);

        }
        if (c != null) c.close();

        if (obj != null) {
            Log.i(LOG, obj.ID + ": " + obj.Title);
        }
        else {
            Log.i(LOG, "obj is null");
        }

        return obj;
    }

    /**
     * Does not move the cursor; the caller must position it on a row first.
     */
    private Notification getFromCursor(Cursor c){
        Notification obj = new Notification();
        obj.Message = c.getString(c.getColumnIndex(COLUMN_TEXTO));
        obj.Fecha = c.getString(c.getColumnIndex(COLUMN_FECHA_REGISTRO));
        obj.Title = c.getString(c.getColumnIndex(COLUMN_TITLE));
        obj.ID = c.getLong(c.getColumnIndex(COLUMN_ID));
        return obj;
    }

    /**
     * Sorting by ID descending normally puts the most recently inserted messages first, because
     * SQLite gives a new row an ID above the current maximum.
     */
    public List<Notification> GetAll(){
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME +
                " WHERE " +
                COLUMN_DOMINIO_ID +" = " + Environment.CurrentUser.Dominio.ID +
                " ORDER BY "+COLUMN_ID+" DESC";
        Log.i(LOG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);

        List<Notification> objList = new ArrayList<Notification>();

        if (c != null && c.moveToFirst()) {

            while (!c.isAfterLast()) {

                Notification obj = getFromCursor(c);

                objList.add(obj);

                c.moveToNext();
            }
        }
        if (c != null) c.close();

        Log.i(LOG, "total Notifications: " + objList.size() );
        return objList;
    }
}

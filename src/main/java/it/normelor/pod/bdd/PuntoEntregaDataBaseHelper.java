/*
 * Stores PuntoEntrega objects in a local SQLite table, one row per object, with the owning domain
 * kept in dominio_id. Save picks between insert and update. It first calls ThereIs, which looks up
 * direccion_id across every domain, and then calls Get, which also filters by the current domain.
 * The read methods share getPuntoEntregaFromCursor to turn rows into objects. Save, Get, GetAll,
 * GetAllNotSync and DeleteAllSyncronized dereference Environment.CurrentUser, so a user with a
 * domain must be set before they run.
 */
package it.normelor.pod.bdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import it.normelor.pod.common.Environment;
import it.normelor.pod.webService.entities.PuntoEntrega;

import java.util.ArrayList;
import java.util.List;

public class PuntoEntregaDataBaseHelper extends SQLiteOpenHelper {

    private static final String LOG = "PuntosEntregaDataBaseHelper";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, and here
     * that discards every stored row.
     */
    private static final int DATABASE_VERSION = 12;
    private static final String DATABASE_NAME = "POD_PUNTO_ENTREGA";
    private static final String TABLE_NAME = "punto_entrega";

    /**
     * ID is an INTEGER PRIMARY KEY that Save never fills, so SQLite assigns it as the rowid, and
     * ThereIs relies on it being positive. Rows are otherwise looked up by direccion_id, which has
     * no unique constraint.
     */
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_DIRECCION_ID = "direccion_id";
    private static final String COLUMN_EMPRESA = "empresa";
    /**
     * Latitude and longitude are stored as TEXT and read back with getString, so they keep
     * whatever string form the object carried.
     */
    private static final String COLUMN_LATITUD = "latitud";
    private static final String COLUMN_LONGITUD = "longitud";
    private static final String COLUMN_EMPRESA_ID = "empresa_id";
    private static final String COLUMN_RUC_EMPRESA = "ruc_empresa";
    private static final String COLUMN_DIRECCION = "direccion";
    private static final String COLUMN_SECTOR = "sector";
    private static final String COLUMN_CIUDAD = "ciudad";
    private static final String COLUMN_DIRECCION_ADICIONAL = "direccion_adicional";
    private static final String COLUMN_PROVEEDOR_POSICIONAMIENTO = "proveedor_posicion";
    private static final String COLUMN_USUARIO_ACTUALIZO = "usuario_actualizo";
    private static final String COLUMN_DOMINIO_ID = "dominio_id";

    // Table create statement
    private static final String CREATE_TABLE_PUNTOS_ENTREGA = "CREATE TABLE "
            + TABLE_NAME + "(" +
            COLUMN_ID +" INTEGER PRIMARY KEY, " +
            COLUMN_DIRECCION_ID +" INTEGER, " +
            COLUMN_EMPRESA +" TEXT, " +
            COLUMN_LATITUD +" TEXT, " +
            COLUMN_LONGITUD +" TEXT, " +
            COLUMN_RUC_EMPRESA +" TEXT, " +
            COLUMN_EMPRESA_ID +" INTEGER, " +
            COLUMN_DIRECCION +" TEXT, " +
            COLUMN_SECTOR +" TEXT, " +
            COLUMN_CIUDAD +" TEXT, " +
            COLUMN_DIRECCION_ADICIONAL +" TEXT, " +
            COLUMN_PROVEEDOR_POSICIONAMIENTO +" TEXT, " +
            COLUMN_USUARIO_ACTUALIZO +" TEXT, " +
            COLUMN_DOMINIO_ID +" INTEGER " +
            ")";

    /**
     * Passing a null CursorFactory gives SQLite's default cursors. The database file is only
     * opened on the first getReadableDatabase or getWritableDatabase call.
     */
    public PuntoEntregaDataBaseHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // creating required tables
        sqLiteDatabase.execSQL(CREATE_TABLE_PUNTOS_ENTREGA);
    }

    /**
     * Drops and recreates the table for any version change, whatever oldVersion and newVersion
     * are, so all locally saved rows are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // create new tables
        onCreate(sqLiteDatabase);
    }

    /**
     * Inserts or updates by direccion_id. Example: saving an item with DireccionID 7 when no row
     * has 7 inserts a new row, and saving it again finds that row through ThereIs and Get and
     * overwrites all its columns. usuario_actualizo always takes the current user's name, not
     * item.UsuarioActualizo.
     */
    public void Save(PuntoEntrega item) {
        if(!this.ThereIs(item.DireccionID)){
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COLUMN_CIUDAD, item.Ciudad);
            values.put(COLUMN_DIRECCION, item.Direccion);
            values.put(COLUMN_DIRECCION_ADICIONAL, item.DireccionAdicional);
            values.put(COLUMN_DIRECCION_ID, item.DireccionID);
            values.put(COLUMN_EMPRESA, item.Empresa);
            values.put(COLUMN_EMPRESA_ID, item.EmpresaID);
            values.put(COLUMN_LATITUD, item.GeoLatitud);
            values.put(COLUMN_LONGITUD, item.GeoLongitud);
            values.put(COLUMN_RUC_EMPRESA, item.RucEmpresa);
            values.put(COLUMN_SECTOR, item.Sector);
            values.put(COLUMN_PROVEEDOR_POSICIONAMIENTO, item.ProveedorPosicionamiento);
            values.put(COLUMN_USUARIO_ACTUALIZO, Environment.CurrentUser.UserName);
            values.put(COLUMN_DOMINIO_ID, item.DominioID);

            // insert row
            long id = db.insert(TABLE_NAME, null, values);
            Log.i(LOG,"Creado: " + id);
        }
        else{
            SQLiteDatabase db = this.getWritableDatabase();
            // Get also filters by the current domain. When the only row with this direccion_id
            // belongs to another domain, tmp is null, nothing is written, and only the final log
            // line runs.
            PuntoEntrega tmp = this.Get(item.DireccionID);
            if (tmp != null) {
                // The where clause matches direccion_id alone, so every row with this id is
                // overwritten, whatever its dominio_id.
                String where = COLUMN_DIRECCION_ID + " = " + tmp.DireccionID;

                ContentValues values = new ContentValues();
                values.put(COLUMN_CIUDAD, item.Ciudad);
                values.put(COLUMN_DIRECCION, item.Direccion);
                values.put(COLUMN_DIRECCION_ADICIONAL, item.DireccionAdicional);
                values.put(COLUMN_DIRECCION_ID, item.DireccionID);
                values.put(COLUMN_EMPRESA, item.Empresa);
                values.put(COLUMN_EMPRESA_ID, item.EmpresaID);
                values.put(COLUMN_LATITUD, item.GeoLatitud);
                values.put(COLUMN_LONGITUD, item.GeoLongitud);
                values.put(COLUMN_RUC_EMPRESA, item.RucEmpresa);
                values.put(COLUMN_SECTOR, item.Sector);
                values.put(COLUMN_PROVEEDOR_POSICIONAMIENTO, item.ProveedorPosicionamiento);
                values.put(COLUMN_USUARIO_ACTUALIZO, Environment.CurrentUser.UserName);
                values.put(COLUMN_DOMINIO_ID, item.DominioID);

                db.update(TABLE_NAME, values, where, null);
                Log.i(LOG, "Actualizado: " + tmp.DireccionID);
            }

            Log.i(LOG, "Saved: [" + item.DireccionID + ": " + item.Direccion+"]");
        }
    }

    /**
     * Removes rows by direccion_id in every domain, unlike DeleteAllSyncronized, which is scoped
     * to the current domain. The logged count is the number of rows deleted, 0 when none matched.
     */
    public void Delete(long direccionID) {
        SQLiteDatabase db = this.getWritableDatabase();
        // delete rows with this direccion_id

        long deleted = db.delete(TABLE_NAME, COLUMN_DIRECCION_ID + " = " + direccionID, null);
        Log.i(LOG, "Delete All Memory: " + deleted);

    }

    /**
     * Removes every row whose dominio_id equals the current user's domain ID and leaves other
     * domains' rows in place.
     */
    public void DeleteAllSyncronized() {
        SQLiteDatabase db = this.getWritableDatabase();
        // delete all rows of the current user's domain

        long deleted = db.delete(TABLE_NAME, COLUMN_DOMINIO_ID + " = " + Environment.CurrentUser.Dominio.ID, null);
        Log.i(LOG, "Delete All Memory: " + deleted);

    }

    /**
     * Reports whether any row in any domain has this direccion_id. Only the first row's ID is
     * read. Since SQLite assigns positive rowids to inserted rows, id > 0 means a match and the
     * initial 0 means none.
     */
    public boolean ThereIs(long itemID) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME +" WHERE " + COLUMN_DIRECCION_ID + " = " + itemID + " ";

        Log.i(LOG, selectQuery);

        Cursor c = sqLiteDatabase.rawQuery(selectQuery, null);
        int id = 0;

        // moveToFirst returns false for an empty result, which leaves id at 0.
        if (c != null && c.moveToFirst()) {
            id = c.getInt(c.getColumnIndex(COLUMN_ID));
        }
        if (c != null) c.close();

        return (id > 0);
    }

    /**
     * Returns the first row matching both direccion_id and the current domain, or null when none
     * does.
     */
    public PuntoEntrega Get(long itemID){
        SQLiteDatabase db = this.getReadableDatabase();
        PuntoEntrega obj = null;

        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + COLUMN_DIRECCION_ID + " = " + itemID + " AND " + COLUMN_DOMINIO_ID + " = " + Environment.CurrentUser.Dominio.ID;

        Log.i(LOG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);

        // if the row exists we get it as an object
        if (c != null && c.moveToFirst()) {

            obj = this.getPuntoEntregaFromCursor(c);

        }
        if (c != null) c.close();

        if(obj != null)
            Log.i(LOG,obj.DireccionID +": " +obj.Direccion);
        else
            Log.i(LOG,"obj is null");

        return obj;
    }

    /**
     * Collects every row in the current domain in cursor order. An empty result gives an empty
     * list, never null.
     */
    public List<PuntoEntrega> GetAll(){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + COLUMN_DOMINIO_ID + " = " + Environment.CurrentUser.Dominio.ID;

        Log.i(LOG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);
        List<PuntoEntrega> list = new ArrayList<PuntoEntrega>();

        // collect every row as an object
        if (c != null && c.moveToFirst()) {

            // moveToFirst already placed the cursor on the first row, so the loop reads before
            // advancing and stops once moveToNext passes the last row.
            while (!c.isAfterLast()){

                PuntoEntrega item = this.getPuntoEntregaFromCursor(c);
                list.add(item);
                c.moveToNext();
            }
        }
        if (c != null) c.close();

        Log.i(LOG,"total puntos de entrega: " +list.size());
        return list;
    }

    /**
     * Runs the same query as GetAll, with no extra condition, so it returns the same rows.
     */
    public List<PuntoEntrega> GetAllNotSync(){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + COLUMN_DOMINIO_ID + " = " + Environment.CurrentUser.Dominio.ID;

        Log.i(LOG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);
        List<PuntoEntrega> list = new ArrayList<PuntoEntrega>();

        // collect every row as an object
        if (c != null && c.moveToFirst()) {

            while (!c.isAfterLast()){

                PuntoEntrega item = this.getPuntoEntregaFromCursor(c);
                list.add(item);
                c.moveToNext();
            }
        }
        if (c != null) c.close();

        Log.i(LOG,"total puntos de entrega: " +list.size());
        return list;
    }

    /**
     * Maps the row at the cursor's current position without moving the cursor. Columns are found
     * by name, which works because every query here selects all columns. EmpresaID and DominioID
     * are read as int and DireccionID as long.
     */
    private PuntoEntrega getPuntoEntregaFromCursor(Cursor c) {
        PuntoEntrega obj = new PuntoEntrega();

        obj.EmpresaID = c.getInt(c.getColumnIndex(COLUMN_EMPRESA_ID));
        obj.Empresa = c.getString(c.getColumnIndex(COLUMN_EMPRESA));
        obj.DireccionID = c.getLong(c.getColumnIndex(COLUMN_DIRECCION_ID));
        obj.Ciudad = c.getString(c.getColumnIndex(COLUMN_CIUDAD));
        obj.Direccion = c.getString(c.getColumnIndex(COLUMN_DIRECCION));
        obj.DireccionAdicional = c.getString(c.getColumnIndex(COLUMN_DIRECCION_ADICIONAL));
        obj.GeoLatitud = c.getString(c.getColumnIndex(COLUMN_LATITUD));
        obj.GeoLongitud = c.getString(c.getColumnIndex(COLUMN_LONGITUD));
        obj.RucEmpresa = c.getString(c.getColumnIndex(COLUMN_RUC_EMPRESA));
        obj.Sector = c.getString(c.getColumnIndex(COLUMN_SECTOR));

        obj.ProveedorPosicionamiento = c.getString(c.getColumnIndex(COLUMN_PROVEEDOR_POSICIONAMIENTO));
        obj.UsuarioActualizo = c.getString(c.getColumnIndex(COLUMN_USUARIO_ACTUALIZO));
        obj.DominioID = c.getInt(c.getColumnIndex(COLUMN_DOMINIO_ID));

        return obj;
    }
}

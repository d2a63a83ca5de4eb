/*
 * Keeps arrival records in the SQLite table "arribos" of database POD_ARRIBOS, which
 * SQLiteOpenHelper creates on the first database open. InsertArribo writes one row per record of a
 * NotificarArriboRequest, keeping the request's HistorialArriboID, which the arrival screen sets
 * to 0. UpdateArribos then writes the server-assigned HistorialID into rows still at 0 that match
 * the movement and date, and GetArribos returns only rows whose id_arribo is above zero. Rows are
 * removed per movement and arribo pair or all at once; every method opens the database on demand.
 */
package it.normelor.pod.bdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import it.normelor.pod.webService.entities.HistorialArriboSaved;
import it.normelor.pod.webService.entities.HistorialArriboToSave;
import it.normelor.pod.webService.request.NotificarArriboRequest;
import it.normelor.pod.webService.response.NotificarArriboResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ArriboDataBaseHelper extends SQLiteOpenHelper {
    protected static final String TABLE_NAME = "arribos";
    protected static final int DATABASE_VERSION = 1;
    protected static final String DATABASE_NAME = "POD_ARRIBOS";
    private static final String LOG = "ArriboDataBaseHelper";
    protected static final String COLUMN_ID = "ID";
    protected static final String COLUMN_ID_MOVIMIENTO = "id_movimiento";
    protected static final String COLUMN_ID_ARRIBO = "id_arribo";
    protected static final String COLUMN_ID_TIPO_ARRIBO = "id_tipo_arribo";
    protected static final String COLUMN_FECHA_ARRIBO = "fecha_arribo";
    protected static final String COLUMN_USUARIO_ID = "usuario_arribo";
    protected static final String COLUMN_ID_DEVICE = "id_device";
    protected static final String COLUMN_GEO_LONGITUD = "longitud";
    protected static final String COLUMN_GEO_LATITUD = "latitud";
    protected static final String COLUMN_PROVEEDOR_GPS = "proveedor_gps";
    protected static final String COLUMN_OBSERVACION = "observacion";
    /**
     * ID is an INTEGER PRIMARY KEY, so it aliases the SQLite rowid; inserts never set it, so each
     * row gets a value starting from 1. Dates, coordinates and the device ID are stored as TEXT.
     */
    private static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY, " +
                    COLUMN_ID_MOVIMIENTO + " INTEGER, " +
                    COLUMN_ID_ARRIBO + " INTEGER, " +
                    COLUMN_ID_TIPO_ARRIBO + " INTEGER, " +
                    COLUMN_FECHA_ARRIBO + " TEXT, " +
                    COLUMN_USUARIO_ID + " INTEGER, " +
                    COLUMN_ID_DEVICE + " TEXT, " +
                    COLUMN_GEO_LONGITUD + " TEXT, " +
                    COLUMN_GEO_LATITUD + " TEXT, " +
                    COLUMN_PROVEEDOR_GPS + " TEXT, " +
                    COLUMN_OBSERVACION + " TEXT " +
                    ")";

    public ArriboDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Any version change drops the table with all stored rows and rebuilds it empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    public void InsertArribo( NotificarArriboRequest request )
    {
        // Includes milliseconds, so stored dates look like yyyy-MM-dd HH:mm:ss.SSS, 23 characters.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SQLiteDatabase db = this.getWritableDatabase();

        // Each record is inserted as its own statement, with no surrounding transaction, so a
        // failure part way keeps the rows already written.
        for( HistorialArriboToSave elemento : request.HistorialesToSave )
        {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID_MOVIMIENTO, elemento.MovimientoID);
            values.put(COLUMN_ID_ARRIBO, elemento.HistorialArriboID);
            values.put(COLUMN_ID_TIPO_ARRIBO, elemento.TipoArriboID);
            values.put(COLUMN_USUARIO_ID, elemento.UsuarioID);
            values.put(COLUMN_ID_DEVICE, elemento.DeviceID);
            values.put(COLUMN_GEO_LATITUD, elemento.GeoLatitud);
            values.put(COLUMN_GEO_LONGITUD, elemento.GeoLongitud);
            values.put(COLUMN_PROVEEDOR_GPS, elemento.ProveedorPosicionamiento);
            values.put(COLUMN_OBSERVACION, elemento.Observacion);

            // The stored date is the time of insertion, taken anew for each row, not the
            // FechaArribo carried by the request.
            values.put(COLUMN_FECHA_ARRIBO, dateFormat.format(Calendar.getInstance().getTime()));

            // insert returns -1 when the row could not be written, and that value is what gets
            // logged.
            long id = db.insert(TABLE_NAME, null, values);
            Log.i(LOG, "Creado: " + id);
        }
    }

    public void UpdateArribos( NotificarArriboResponse response )
    {
        SQLiteDatabase db = this.getWritableDatabase();

        for(HistorialArriboSaved elemento : response.HistorialesArriboSaved )
        {
            // Only rows still at id_arribo 0 are matched, so a row already stamped is not
            // overwritten. The date is the LIKE pattern; with no wildcard in it, it matches only
            // that exact text.
            String strSQL = COLUMN_ID_MOVIMIENTO+" = "+elemento.MovimientoID+" AND "+COLUMN_ID_ARRIBO+" = 0 AND "+COLUMN_FECHA_ARRIBO+" like ?";
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID_ARRIBO, elemento.HistorialID);

            String message = "Actualizado: [" + elemento.MovimientoID + ": " + elemento.HistorialID + "]";

            // A HistorialArriboSaved that matches no row changes nothing, and the message is
            // logged in either case.
            long idUpdated = db.update(TABLE_NAME, values, strSQL, new String[]{ String.valueOf(elemento.FechaArribo) });
            Log.i(LOG, message);
        }
    }

    public boolean IsThereArribo( long movimientoID, long arriboID, String fechaArribo  )
    {
        boolean IsThereArribo = false;
        int rowId = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME
                + " WHERE " + COLUMN_ID_MOVIMIENTO + " = " + movimientoID
                + " AND " + COLUMN_ID_ARRIBO + " = " + arriboID
                + " AND " + COLUMN_FECHA_ARRIBO + " = ?";

        Log.i(LOG, selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, new String[]{ String.valueOf(fechaArribo) });

        // Only the first matching row is read. Because rowids start at 1, any match gives rowId
        // above 0 and so a true result.
        if( cursor != null && cursor.moveToFirst() )
            rowId = cursor.getInt( cursor.getColumnIndex(COLUMN_ID) );
        if( cursor != null ) cursor.close();

        if( rowId > 0 )
            IsThereArribo = true;

        return IsThereArribo;
    }

    public void DeleteAllArribos() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row, and the returned count is what gets logged.
        long idDeleted = db.delete( TABLE_NAME, null, null );
        Log.i(LOG, "Delete All Arribos: " + idDeleted);
    }

    public void DeleteArribo( long movimientoID, long arriboID ) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Both IDs must match, so rows of the same movement with another arribo value are kept.
        String strSQL = COLUMN_ID_MOVIMIENTO + " = " + movimientoID + " AND " + COLUMN_ID_ARRIBO + " = " + arriboID;
        long idDeleted = db.delete( TABLE_NAME, strSQL, null );
        Log.i(LOG, "Delete Arribo: " + idDeleted);
    }

    public List<HistorialArriboToSave> GetArribos()
    {
        SQLiteDatabase db = this.getReadableDatabase();

        // Returns only rows whose id_arribo is above zero, that is, rows that UpdateArribos has
        // stamped with a positive server ID.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID_ARRIBO + " > 0";

        Log.i(LOG, selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, null);
        List<HistorialArriboToSave> Elementos = new ArrayList<HistorialArriboToSave>();

        if( cursor != null ) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    HistorialArriboToSave Arribo = new HistorialArriboToSave();

                    // The local ID column is not copied, and id_arribo is read as an int.
                    Arribo.HistorialArriboID = cursor.getInt(cursor.getColumnIndex(COLUMN_ID_ARRIBO));
                    Arribo.MovimientoID = cursor.getLong(cursor.getColumnIndex(COLUMN_ID_MOVIMIENTO));
                    Arribo.TipoArriboID = cursor.getInt(cursor.getColumnIndex(COLUMN_ID_TIPO_ARRIBO));
                    Arribo.UsuarioID = cursor.getInt(cursor.getColumnIndex(COLUMN_USUARIO_ID));
                    Arribo.DeviceID = cursor.getString(cursor.getColumnIndex(COLUMN_ID_DEVICE));
                    Arribo.GeoLatitud = cursor.getString(cursor.getColumnIndex(COLUMN_GEO_LATITUD));
                    Arribo.GeoLongitud = cursor.getString(cursor.getColumnIndex(COLUMN_GEO_LONGITUD));
                    Arribo.ProveedorPosicionamiento = cursor.getString(cursor.getColumnIndex(COLUMN_PROVEEDOR_GPS));
                    Arribo.Observacion = cursor.getString(cursor.getColumnIndex(COLUMN_OBSERVACION));
                    // FechaArribo gets the insertion time text with milliseconds, not the
                    // second-precision text the arrival screen sends.
                    Arribo.FechaArribo = cursor.getString(cursor.getColumnIndex(COLUMN_FECHA_ARRIBO));

                    Elementos.add( Arribo );

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return Elementos;
    }
}

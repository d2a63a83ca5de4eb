/*
 * Keeps a local SQLite record of arrival photos in the POD_FOTO_ARRIBOS database, one row per
 * photo with its movement and arrival ids, name, path, type, capture date, remarks and a sync
 * flag. InsertFotoArribo first asks IsThereFotoArribo whether a row with the same name and path
 * exists, and stores the photo only if none does, with its flag set to 0. GetArribos reads back
 * every row whose flag is still 0. The delete methods remove rows by name and path, or empty the
 * table. Each method opens the database itself through getWritableDatabase or getReadableDatabase,
 * so calls need no set-up order.
 */
package it.normelor.pod.bdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import it.normelor.pod.webService.entities.FotoArribo;

import java.util.ArrayList;
import java.util.List;

public class FotoArriboDataBaseHelper extends SQLiteOpenHelper {
	
	private static final String LOG = "ArriboDataBaseHelper";

	// Database Version
	protected static final int DATABASE_VERSION = 2;
	// Database Name
	protected static final String DATABASE_NAME = "POD_FOTO_ARRIBOS";
	// Table names
	protected static final String TABLE_NAME = "foto_arribos";
	// Columns for table
	protected static final String COLUMN_ID = "ID"; 
	protected static final String COLUMN_ID_MOVIMIENTO = "id_movimiento"; 
	/**
	 * Holds FotoArribo.IdHistorialArribo under the column name id_arribo, which is the column the
	 * movement-and-arrival lookup filters on.
	 */
	protected static final String COLUMN_ID_HISTORIAL_ARRIBO = "id_arribo"; 
	protected static final String COLUMN_NOMBRE = "nombre"; 
	protected static final String COLUMN_PATH = "path"; 
	protected static final String COLUMN_TIPO_FOTO = "tipo_foto"; 
	protected static final String COLUMN_FECHA_CAPTURA = "fecha_captura"; 
	protected static final String COLUMN_OBSERVACION = "observacion";
	protected static final String COLUMN_SINCRONIZADA = "sincronizada"; // 0 false 1 true
	
    // Table create
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("+
    		COLUMN_ID + " INTEGER PRIMARY KEY, " + 
    		COLUMN_ID_MOVIMIENTO + " INTEGER, " + 
    		COLUMN_ID_HISTORIAL_ARRIBO + " INTEGER, " + 
    		COLUMN_NOMBRE + " TEXT, " + 
    		COLUMN_PATH + " TEXT, " + 
    		COLUMN_TIPO_FOTO + " TEXT, " + 
    		COLUMN_FECHA_CAPTURA + " TEXT, " + 
    		COLUMN_OBSERVACION + " TEXT, " + 
    		COLUMN_SINCRONIZADA + " INTEGER" + ")"; 
    

	public FotoArriboDataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// ID is declared INTEGER PRIMARY KEY, so it aliases the SQLite rowid and is filled in by
		// the insert, which never supplies it; such ids start at 1, which is why the existence
		// checks test ID > 0.
		database.execSQL(CREATE_TABLE);
	}

	/**
	 * Runs when the stored version is lower than DATABASE_VERSION, for example 1 against 2, and
	 * drops and recreates foto_arribos empty, so every stored row is lost rather than migrated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	    // on upgrade drop older tables
	    database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	    // create new tables
	    onCreate(database);
	}
	
	// inserting in table
    public void InsertFotoArribo(FotoArribo arribo) {
    	// A null arribo is skipped. An arribo with a null name or path always passes the duplicate
    	// check, so such a photo can be inserted more than once.
    	if (arribo != null && !IsThereFotoArribo(arribo)){
	        SQLiteDatabase db = this.getWritableDatabase();
	        ContentValues values = new ContentValues();
	        values.put(COLUMN_ID_MOVIMIENTO, arribo.IdMovimiento);
	        values.put(COLUMN_ID_HISTORIAL_ARRIBO, arribo.IdHistorialArribo);
	        values.put(COLUMN_NOMBRE, arribo.NombreFoto);
	        values.put(COLUMN_PATH, arribo.Path);
	        values.put(COLUMN_TIPO_FOTO, arribo.TipoFoto);
	        values.put(COLUMN_FECHA_CAPTURA, arribo.FechaCaptura);
	        values.put(COLUMN_OBSERVACION, arribo.Observaciones);
	        // New rows always start unsynced, which is what makes them visible to GetArribos.
	        values.put(COLUMN_SINCRONIZADA, 0);
	        // insert row
	        long id = db.insert(TABLE_NAME, null, values);
	        // insert returns the new rowid, or -1 if the row could not be written; the value is
	        // only logged, so callers cannot tell whether the insert happened.
	        Log.i(LOG, "Creado: "+ id);
    	}
    }
    
	// checking if there is a foto arribo for the movimiento and arribo in table
	public boolean IsThereFotoArribo(long idMovimiento, long idArribo, String pathFoto) {
        SQLiteDatabase db = this.getReadableDatabase();
		// Both ids are concatenated into the SQL as numbers; the result is true when the first
		// matching row has an ID above 0.
		String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID_MOVIMIENTO + " = " + idMovimiento + " AND " + COLUMN_ID_HISTORIAL_ARRIBO + " = " + idArribo;
        Log.i(LOG, selectQuery);
        Cursor c = db.rawQuery(selectQuery, null);
        int obj = 0;
		if (c != null && c.moveToFirst()) {
			obj = c.getInt(c.getColumnIndex(COLUMN_ID));
        }
		if (c != null) c.close();
		return (obj > 0);
	}
	
	// checking if there is a foto arribo with the same name and path in table
	public boolean IsThereFotoArribo(FotoArribo fotoArribo) {
        // a null name or path never matches
        if (fotoArribo.NombreFoto == null || fotoArribo.Path == null) {
        	return false;
        }
        SQLiteDatabase db = this.getReadableDatabase();
		// LIKE compares ASCII letters without regard to case, and any % or _ inside the name or
		// path acts as a wildcard, so this check can match rows that the exact = comparison in
		// DeleteFotoArribo would not.
		String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + COLUMN_NOMBRE + " like ? AND " + COLUMN_PATH + " like ?";
        Log.i(LOG, selectQuery);
        Cursor c = db.rawQuery(selectQuery, new String[] { fotoArribo.NombreFoto, fotoArribo.Path });
        int obj = 0;
		if (c != null && c.moveToFirst()) {
			obj = c.getInt(c.getColumnIndex(COLUMN_ID));
        }
		if (c != null) c.close();
		return (obj > 0);
	}
	
	public void DeleteAllFotosArribo() {
    	SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row, and delete returns how many rows went.
        long idDel = db.delete(TABLE_NAME, null, null);
        Log.i(LOG, "Delete All FotosArribo: " + idDel);
    }
	
	// deleting in table
    public void DeleteFotoArribo(FotoArribo arribo) {
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = COLUMN_NOMBRE + " = ? AND " + COLUMN_PATH + " = ?";
        long idDel = 0;
        // a null name or path never matches a row
        if (arribo.NombreFoto != null && arribo.Path != null) {
        	// Uses = rather than LIKE, so the name and path must match exactly, including case.
        	idDel = db.delete(TABLE_NAME, whereClause, new String[] { arribo.NombreFoto, arribo.Path });
        }
        Log.i(LOG, "Delete Arribo: " + idDel);
    }
    
    // getting a list of fotos arribos not sync
	public List<FotoArribo> GetArribos() {
	    List<FotoArribo> lstFotoArribo = new ArrayList<FotoArribo>();
	    FotoArribo obj;
	    SQLiteDatabase db = this.getReadableDatabase();
		// A row whose flag is NULL is not returned, because = 0 is never true for NULL; rows
		// inserted by this class always get 0.
		String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + COLUMN_SINCRONIZADA + " = 0";
	    Log.i(LOG, selectQuery);
	    Cursor c = db.rawQuery(selectQuery, null);
		if (c != null ) {
			if (c.moveToFirst()) {
				do {
					obj = new FotoArribo();
					obj.ID = c.getInt(c.getColumnIndex(COLUMN_ID));
					obj.IdHistorialArribo = c.getLong(c.getColumnIndex(COLUMN_ID_HISTORIAL_ARRIBO));
					obj.IdMovimiento = c.getLong(c.getColumnIndex(COLUMN_ID_MOVIMIENTO)); 
					obj.NombreFoto = c.getString(c.getColumnIndex(COLUMN_NOMBRE));
					obj.Path = c.getString(c.getColumnIndex(COLUMN_PATH));
					obj.TipoFoto = c.getString(c.getColumnIndex(COLUMN_TIPO_FOTO));
					obj.FechaCaptura = c.getString(c.getColumnIndex(COLUMN_FECHA_CAPTURA));
					obj.Observaciones = c.getString(c.getColumnIndex(COLUMN_OBSERVACION));
					lstFotoArribo.add(obj);
				} while (c.moveToNext());
			}
			c.close();
		}
		// Returns an empty list, not null, when no row is pending.
		return lstFotoArribo;
	}
}

/*
 * Stores photo records in the POD_FOTOS database. Each row holds an auto-assigned foto_id, the
 * file path, a sync flag, a sync date and a signature flag. saveOrUpdate uses isFotoById to choose
 * between two paths. It either inserts a new row, letting SQLite pick the id, or it fetches the
 * existing row with getFotoById and then updates only its sync flag and date. getNextFotoId
 * predicts the id the next insert will get. The getFoto* readers build one Foto.FotoTbl from the
 * first matching row, or return null when no row matches.
 */
package it.normelor.pod.bdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FotoDataBaseHelper extends SQLiteOpenHelper {
	
	private static final String LOG = "FotoDataBaseHelper";

	// Database Version
	private static final int DATABASE_VERSION = 2;
	// Database Name
	private static final String DATABASE_NAME = "POD_FOTOS";
	// Table names
	private static final String TABLE_NAME = "fotos";
	// Columns for table
	private static final String COLUMN_ID_FOTO = "foto_id";
	/**
	 * The table declares the path and sync-date columns as STRING, which SQLite gives numeric
	 * affinity, so a value that reads as a number is stored as a number rather than as text.
	 */
	private static final String COLUMN_FOTO_PATH = "foto_path";
	private static final String COLUMN_FOTO_SINCRONIZADA = "sincronizada"; // 0 false 1 true
	private static final String COLUMN_FOTO_FECHA_SINCRONIZACION = "foto_fecha_sincronizacion";
	private static final String COLUMN_FOTO_ES_FIRMA = "es_firma";
	
    // Table create
    private static final String CREATE_TABLE_FOTOS = "CREATE TABLE " + TABLE_NAME + "("
            + COLUMN_ID_FOTO + " INTEGER PRIMARY KEY, " 
            + COLUMN_FOTO_PATH + " STRING, " 
            + COLUMN_FOTO_SINCRONIZADA + " INTEGER, "
            + COLUMN_FOTO_FECHA_SINCRONIZACION + " STRING, "
            + COLUMN_FOTO_ES_FIRMA + " INTEGER "
            + ")";
    
    private final Context ctx;

	public FotoDataBaseHelper(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		this.ctx = ctx;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// foto_id is INTEGER PRIMARY KEY, so it is the rowid alias that the insert in saveOrUpdate
		// leaves SQLite to fill.
		database.execSQL(CREATE_TABLE_FOTOS);
	}

	/**
	 * Runs when the stored version is lower than DATABASE_VERSION and recreates the fotos table
	 * empty, discarding every stored photo row.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	    // on upgrade drop older tables
	    database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	    // create new tables
	    onCreate(database);
	}
	
	/**
	 * Inserts when no row has fotoId, otherwise updates it. The insert does not store fotoId:
	 * SQLite assigns foto_id, normally max(foto_id)+1, the same number getNextFotoId gives.
	 * Returns the new rowid (-1 on insert failure), the updated row count, or -1000.
	 */
	public long saveOrUpdate(int fotoId, String path, int sincronizada, String fechaSincronizacion, int esFirma) {
        long id = 0;
		// An id of 0 or below always takes the insert branch, because isFotoById reports
		// such ids as absent.
		if (!isFotoById(fotoId)) {
			SQLiteDatabase db = this.getWritableDatabase();
	        ContentValues values = new ContentValues();
	        values.put(COLUMN_FOTO_PATH, path);
	        values.put(COLUMN_FOTO_SINCRONIZADA, sincronizada);
	        values.put(COLUMN_FOTO_FECHA_SINCRONIZACION, fechaSincronizacion);
	        values.put(COLUMN_FOTO_ES_FIRMA, esFirma);
	        // insert row
	        id = db.insert(TABLE_NAME, null, values);
	                
	        Log.i(LOG, "Creado: "+ id);
	        // The insert branch returns here, so the Saved log below is written only on the update
	        // path.
	        return id;
		}
		else 
		{
			SQLiteDatabase db = this.getWritableDatabase();
			// Re-reads the row that isFotoById found; it is null only if the row is gone by now,
			// and then the method returns -1000 without writing.
			Foto.FotoTbl foto = getFotoById(fotoId);
			if (foto != null) {
				// fotoId is concatenated into the where clause as a number. Only the sync flag and
				// date are changed; the path and esFirma passed in are not written for an existing
				// row.
				String whereClause = COLUMN_ID_FOTO + " = " + fotoId;
				ContentValues values = new ContentValues();
		        values.put(COLUMN_FOTO_SINCRONIZADA, sincronizada);
		        values.put(COLUMN_FOTO_FECHA_SINCRONIZACION, fechaSincronizacion);
		        // update returns the number of rows changed, which is 1 for a foto_id match, since
		        // foto_id is the primary key.
		        id = db.update(TABLE_NAME, values, whereClause, null);
		        Log.i(LOG, "Actualizado: "+ foto.getFoto_id());
			}
			else {
				id = -1000;
			}
		}
		Log.i(LOG, "Saved: ["+path + ": "+fechaSincronizacion+"]");
		return id;
    }
	
	public void DeleteAllFotos() {
    	SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause empties the table, and the count of removed rows is only logged.
        long idDel = db.delete(TABLE_NAME, null, null);
        Log.i(LOG, "Delete All Memory: " + idDel);
    }
	
	// checking if there is a foto with this id in table
	public boolean isFotoById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE "
          		+ COLUMN_ID_FOTO + " = " + id;
        Log.i(LOG, selectQuery);
        Cursor c = db.rawQuery(selectQuery, null);
        int foto_id = 0;
		if (c != null && c.moveToFirst()) {
			foto_id = c.getInt(c.getColumnIndex(COLUMN_ID_FOTO));
        }
		if (c != null) c.close();
		// True only when a row exists and its foto_id is above 0; since SQLite assigns ids from 1
		// up, an id of 0 or below returns false.
		return (foto_id > 0);
	}
	
	// next id in table
	public int getNextFotoId() {
		int id = 0;
        SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT max(" + COLUMN_ID_FOTO + ") FROM " + TABLE_NAME;
        Log.i(LOG, selectQuery);
        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null && c.moveToFirst()) {
        	// the only column of the result is max(foto_id)
        	id = c.getInt(0);
        }
        if (c != null) c.close();
        // Example: with ids 3 and 7 stored, max gives 7 and the result is 8. On an empty table max
        // yields NULL, which the Android SQLite cursor reads as 0, so the result is 1. The id is
        // not reserved.
        id++;
		return id;
	}
	
	// getting the first foto not sync from the table
	public Foto.FotoTbl getFotosNoSincronizadas() {
	    Foto.FotoTbl obj = null;
	    SQLiteDatabase db = this.getReadableDatabase();
		// A NULL flag does not satisfy = 0 here, unlike in getFotoNoSincronizadaById. Without
		// ORDER BY, SQLite decides which unsynced row comes first.
		String selectQuery = "SELECT  * FROM " + TABLE_NAME 
				+ " WHERE " +  COLUMN_FOTO_SINCRONIZADA + " = 0 ";
		
	    Log.i(LOG, selectQuery);
	    Cursor c = db.rawQuery(selectQuery, null);
		// Only the first row is read, so one photo is returned, or null when no row has a flag of
		// 0.
		if (c != null && c.moveToFirst()) {
			obj = new Foto.FotoTbl();
			obj.setFoto_id(c.getInt(c.getColumnIndex(COLUMN_ID_FOTO)));
			obj.setFoto_path(c.getString(c.getColumnIndex(COLUMN_FOTO_PATH)));
			obj.setFoto_sincronizada(c.getInt(c.getColumnIndex(COLUMN_FOTO_SINCRONIZADA)));
			obj.setFoto_fecha_sincronizacion(c.getString(c.getColumnIndex(COLUMN_FOTO_FECHA_SINCRONIZACION)));
			obj.setEs_firma(c.getInt(c.getColumnIndex(COLUMN_FOTO_ES_FIRMA)));
			
        }
		if (c != null) c.close();
		if (obj != null) {
			Log.i(LOG, obj.getFoto_id() + ": "+ obj.getFoto_path());
		} else {
			Log.i(LOG, "obj is null");
		}
		return obj;
	}
	
	// getting a foto by id from the table
	public Foto.FotoTbl getFotoById(int id) {
	    Foto.FotoTbl obj = null;
	    SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_NAME 
				+ " WHERE " + COLUMN_ID_FOTO + " = " + id;
	    Log.i(LOG, selectQuery);
	    Cursor c = db.rawQuery(selectQuery, null);
		// foto_id is the primary key, so at most one row can match.
		if (c != null && c.moveToFirst()) {
			obj = new Foto.FotoTbl();
			obj.setFoto_id(c.getInt(c.getColumnIndex(COLUMN_ID_FOTO)));
			obj.setFoto_path(c.getString(c.getColumnIndex(COLUMN_FOTO_PATH)));
			obj.setFoto_sincronizada(c.getInt(c.getColumnIndex(COLUMN_FOTO_SINCRONIZADA)));
			obj.setFoto_fecha_sincronizacion(c.getString(c.getColumnIndex(COLUMN_FOTO_FECHA_SINCRONIZACION)));
			obj.setEs_firma(c.getInt(c.getColumnIndex(COLUMN_FOTO_ES_FIRMA)));
			
        }
		if (c != null) c.close();
		if (obj != null) {
			Log.i(LOG, obj.getFoto_id() + ": "+ obj.getFoto_path());
		} else {
			Log.i(LOG, "obj is null");
		}
		return obj;
	}
	
	// getting a foto not sync by id from the table
	public Foto.FotoTbl getFotoNoSincronizadaById(int fotoId) {
	    Foto.FotoTbl obj = null;
	    SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT  * FROM " 
			+ TABLE_NAME 
			+ " WHERE " 
			+ COLUMN_ID_FOTO + " = " + fotoId
			+ " AND (" +  COLUMN_FOTO_SINCRONIZADA + " = 0  or " + COLUMN_FOTO_SINCRONIZADA + " is null)";
		
	    Log.i(LOG, selectQuery);
	    Cursor c = db.rawQuery(selectQuery, null);
		if (c != null && c.moveToFirst()) {
			obj = new Foto.FotoTbl();
			obj.setFoto_id(c.getInt(c.getColumnIndex(COLUMN_ID_FOTO)));
			obj.setFoto_path(c.getString(c.getColumnIndex(COLUMN_FOTO_PATH)));
			obj.setFoto_sincronizada(c.getInt(c.getColumnIndex(COLUMN_FOTO_SINCRONIZADA)));
			obj.setFoto_fecha_sincronizacion(c.getString(c.getColumnIndex(COLUMN_FOTO_FECHA_SINCRONIZACION)));
			obj.setEs_firma(c.getInt(c.getColumnIndex(COLUMN_FOTO_ES_FIRMA)));
        }
		if (c != null) c.close();
		if (obj != null) {
			Log.i(LOG, obj.getFoto_id() + ": "+ obj.getFoto_path());
		} else {
			Log.i(LOG, "obj is null");
		}
		return obj;
	}
}

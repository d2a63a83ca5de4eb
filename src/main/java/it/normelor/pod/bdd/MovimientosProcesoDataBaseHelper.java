package it.normelor.pod.bdd;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Link table between a proceso and its movimientos. There is one row per pair, and SQLite
 * generates the row ID.
 */
public class MovimientosProcesoDataBaseHelper extends SQLiteOpenHelper {

	private static final String LOG = "MovsProcesoDBHelper";
	
	// Informacion de la Base de Datos
	private static final String DATABASE_NAME = "POD_MOVS_PROCESO";
	/**
	 * Raising this value makes onUpgrade drop the table, so every stored link is lost.
	 */
	private static final int DATABASE_VERSION = 2;

	// Nombre de la tabla
	private static final String TABLE_NAME = "movimiento_proceso";

	// Nombre de la columnas
	private static final String COLUMN_ID = "ID";
	private static final String COLUMN_PROCESO_ID = "proceso_id";
	private static final String COLUMN_MOVIMIENTO_ID = "movimiento_id"; // TODO: Agregar campos que describan el registro...

	// CREATE STATEMENT table
	private static final String CREATE_TABLE =
	"CREATE TABLE " + TABLE_NAME
	+ "(" + COLUMN_ID + " INTEGER PRIMARY KEY, "
	+ COLUMN_PROCESO_ID + " INTEGER, "
	+ COLUMN_MOVIMIENTO_ID + " INTEGER "
	+ ")";
	
	public MovimientosProcesoDataBaseHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	    // SE EJECUTA CUANDO NO HAY BASE DE DATOS Y SE DEBE CREAR
	    db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // SE EJECUTA CUANDO EXISTA UNA ACTUALIZACION DE LA BD
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	    // Recreates the table empty after the drop; no rows are carried over.
	    onCreate(db);
	}

	public void Save(long procesoID, long movimientoID) {
	    SQLiteDatabase db = getWritableDatabase();
	    ContentValues values = new ContentValues();
	    
	    values.put(COLUMN_MOVIMIENTO_ID, movimientoID);
	    values.put(COLUMN_PROCESO_ID, procesoID);
	    
		// insert returns the new row ID, or -1 if it fails, and that result only appears in this
		// log line. Nothing prevents the same pair from being saved twice.
		long id = db.insert(TABLE_NAME, null, values);	// insert row
		
		Log.i(LOG, "Creado: " + id);
	}
	
	public void Delete(long procesoID, long movimientoID) {
		SQLiteDatabase db = getWritableDatabase();
		String whereClause = COLUMN_PROCESO_ID + " = " + procesoID + " AND " + COLUMN_MOVIMIENTO_ID + " = " + movimientoID;
		Log.i(LOG, "Query for Delete MovimientosProceso: " + whereClause);
		
		// Removes every row with this pair, so repeated saves of it are all removed together. The
		// result is the number of rows deleted.
		long result = db.delete(TABLE_NAME, whereClause, null);
		
		Log.i(LOG, "Delete MovimientosProceso: " + result);
	}
	
	/**
	 * Obtener el ID de movimiento de un cursor
	 * @param cursor cursor
	 * @return ID del movimiento
	 */
	@SuppressLint("Range")
	private Long getFromCursor(Cursor cursor) {
		// The column always exists in this table, so the index is never -1 here.
		return cursor.getLong(cursor.getColumnIndex(COLUMN_MOVIMIENTO_ID));
	}
	
	/**
	 * Obtener los IDs de movimientos de un ProcesoGenerico.
	 * @return List<Long>
	 */
	public List<Long> GetAllFromProcesoGenerico(long procesoID) {
		// Returns an empty list, never null, when the proceso has no rows. The order is whatever
		// SQLite returns.
		List<Long> lista = new ArrayList<Long>();
		SQLiteDatabase db = getReadableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + COLUMN_PROCESO_ID + " = " + procesoID;
		
		Log.i(LOG, selectQuery);

		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c != null && c.moveToFirst()) {
			do {
				Long movimientoID = getFromCursor(c);
				lista.add(movimientoID);
			} while (c.moveToNext());
		}
		Log.i(LOG, "total MovimientosIDs: " + lista.size());
		return lista;
	}
}

/*
 * Links photo ids to movement ids in the POD_FOTOS_MOVIMIENTOS database, a two-column table with
 * no key or uniqueness rule. save always appends a pair, so saving the same pair twice gives two
 * rows. getFotosMovimientosByIdFoto returns the first link of a photo, or null when it has none.
 * getFotosMovimientosByIdsMovimientos collects every link whose movement is among the given ids.
 * It binds those ids through the placeholder list built by makePlaceholders.
 */
package it.normelor.pod.bdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FotoMovimientoDataBaseHelper extends SQLiteOpenHelper {
	
	private static final String LOG = "FotoDataBaseHelper";

	// Database Version
	private static final int DATABASE_VERSION = 1;
	// Database Name
	private static final String DATABASE_NAME = "POD_FOTOS_MOVIMIENTOS";
	// Table names						  
	private static final String TABLE_NAME = "fotos_movimientos";
	// Columns for table
	private static final String COLUMN_ID_FOTO = "foto_id"; 
	private static final String COLUMN_ID_MOVIMIENTO = "movimiento_id"; 
	
    // Table create
    private static final String CREATE_TABLE_FOTOS_MOVIMIENTOS = "CREATE TABLE " 
    			+ TABLE_NAME + "("
                + COLUMN_ID_FOTO + " INTEGER, " 
                + COLUMN_ID_MOVIMIENTO + " INTEGER"
                + ")";
    
    private final Context ctx;

	public FotoMovimientoDataBaseHelper(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		this.ctx = ctx;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Neither column is a key, so the table keeps duplicate pairs and any number of links per
		// photo or movement.
		database.execSQL(CREATE_TABLE_FOTOS_MOVIMIENTOS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	    // on upgrade drop older tables
	    database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	    // create new tables
	    onCreate(database);
	}
	
	/**
	 * No check for an existing pair is made before the insert.
	 */
	public void save(long fotoId, int movimientoId) {
		SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_FOTO, fotoId);
        values.put(COLUMN_ID_MOVIMIENTO, movimientoId);
        // insert row
        long id = db.insert(TABLE_NAME, null, values);
        // insert returns the new rowid, or -1 when the row could not be written; the value is only
        // logged.
        Log.i(LOG, "Creado: "+ id);
		Log.i(LOG, "Saved: ["+fotoId + ": "+ movimientoId +"]");

    }
	
	public void DeleteAllFotosMovimientos() {
    	SQLiteDatabase db = this.getWritableDatabase();
        long idDel = db.delete(TABLE_NAME, null, null);
        Log.i(LOG, "Delete All Memory: " + idDel);
    }
	
	// getting the foto-movimiento link of a foto from the table
	public Foto.FotoMovimientoTbl getFotosMovimientosByIdFoto(int id) {
		Foto.FotoMovimientoTbl obj = null;
	    SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_NAME 
				+ " WHERE " + COLUMN_ID_FOTO + " = " + id;
	    Log.i(LOG, selectQuery);
	    Cursor c = db.rawQuery(selectQuery, null);
		// When a photo has several links, only the first row the query yields is returned, and
		// without ORDER BY which row that is is not fixed.
		if (c != null && c.moveToFirst()) {
			obj = new Foto.FotoMovimientoTbl();
			obj.setFoto_id(c.getInt(c.getColumnIndex(COLUMN_ID_FOTO)));
			obj.setMovimiento_id(c.getInt(c.getColumnIndex(COLUMN_ID_MOVIMIENTO)));
        }
		if (obj != null) {
			Log.i(LOG, obj.getFoto_id() + " mov: "+ obj.getMovimiento_id());
		} else {
			Log.i(LOG, "obj is null");
		}
		return obj;
	}
	
	// getting the foto-movimiento links of the given movimientos from the table
	public List<Foto.FotoMovimientoTbl> getFotosMovimientosByIdsMovimientos(Long... ids) {
		SQLiteDatabase db = this.getReadableDatabase();
	    List<Foto.FotoMovimientoTbl> lstObj= new ArrayList<Foto.FotoMovimientoTbl>(0);
	    // Each id becomes one string bind argument, matched in order to one ? placeholder; a null
	    // element becomes the text "null".
	    String[] arrayIdMovimientos = new String[ids.length]; 
	    for (int i=0; i< ids.length; i++) {
	    	arrayIdMovimientos[i] = String.valueOf(ids[i]);
	    }
		String selectQuery = "SELECT  * FROM " + TABLE_NAME 
				+ " WHERE " + COLUMN_ID_MOVIMIENTO + " IN (" + makePlaceholders(ids.length) + ")";
	    Log.i(LOG, selectQuery);
	    Cursor c = db.rawQuery(selectQuery, arrayIdMovimientos);
		// moveToNext from the cursor's start position before the first row visits every row; an
		// empty result leaves the list empty rather than null.
		while(c != null && c.moveToNext()) {
			Foto.FotoMovimientoTbl obj = new Foto.FotoMovimientoTbl();
			obj.setFoto_id(c.getInt(c.getColumnIndex(COLUMN_ID_FOTO)));
			obj.setMovimiento_id(c.getInt(c.getColumnIndex(COLUMN_ID_MOVIMIENTO)));
			lstObj.add(obj);
		}
	    return lstObj;
	}

	// Builds the '?,?,?' placeholder list for an IN clause
	private String makePlaceholders(int len) {
	 	// A len below 1 throws, because there would be no placeholder to emit.
	 	if (len < 1) {
	 		throw new RuntimeException("No placeholders");
	 	} else {
	 	    // Example: len 3 gives "?,?,?", 5 characters, which is the exact capacity len * 2 - 1.
	 	    StringBuilder sb = new StringBuilder(len * 2 - 1);
	 	    sb.append("?");
	 	    for (int i = 1; i < len; i++) {
	 	        sb.append(",?");
	 	    }
	 	    return sb.toString();
	 	}
	}
}

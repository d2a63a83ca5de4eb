/*
 * Persists keyed text as files plus a SQLite index. SaveMemory writes the text to the file
 * MemoryTypes picks for the key, then inserts or updates the row recording key, file name and save
 * time. GetMemory returns that row as a Memory whose getContent reads the file back. Key lookups
 * in SQL are exact and parameterized, while the file-name lookup ignores case, so keys that differ
 * only in case get separate rows but share one file.
 */
package it.normelor.pod.bdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import it.normelor.pod.common.Environment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MemoryDataBaseHelper extends SQLiteOpenHelper {

    private static final String LOG = "MemoryDataBaseHelper";

    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "POD_MEMORY";

    private static final String TABLE_NAME = "memories";
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_KEY_TYPE = "key_type";
    private static final String COLUMN_CONTENT_PATH = "content_path";
    private static final String COLUMN_FECHA_SYNC = "sync_date";

    /**
     * Kept for the file helpers in Environment and MemoryTypes, which need a Context after
     * construction.
     */
    private final Context ctx;

    private static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY, " +
                    COLUMN_KEY_TYPE + " TEXT, " +
                    COLUMN_CONTENT_PATH + " TEXT, " +
                    COLUMN_FECHA_SYNC + " TEXT " +
                    ")";

    public MemoryDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.ctx = context;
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
     * The file is written before the row, so a repeated save replaces the contents on disk and
     * then refreshes the sync date. Unrecognised keys all map to one fallback file, so their
     * contents overwrite one another even though each key gets its own row.
     */
    public void SaveMemory(String key, String contentsToWrite) {

        String fileName = MemoryTypes.getPathForKeyType(ctx, key);
        Environment.WriteToFile(ctx, contentsToWrite, fileName);

        // Formatted with Memory.DATE_FORMAT so that Memory.getSyncDate can parse it back.
        Date dt = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat(Memory.DATE_FORMAT);
        String strDate = format.format(dt);

        // ThereIsMemory and GetMemory both match the key exactly. The update branch relies on
        // GetMemory finding the row.
        if (!ThereIsMemory(key)) { // Insert
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(COLUMN_KEY_TYPE, key);
            values.put(COLUMN_FECHA_SYNC, strDate);
            values.put(COLUMN_CONTENT_PATH, fileName);

            long id = db.insert(TABLE_NAME, null, values);

            Log.i(LOG, "Creado: " + id);
            return;
        }
        else {
            SQLiteDatabase db = this.getWritableDatabase();

            Memory memory = GetMemory(key);
            if (memory != null) {

                // The update targets the row by ID, so if duplicate key rows exist only the first
                // one found is refreshed.
                String where = COLUMN_ID + " = " + memory.ID;
                ContentValues values = new ContentValues();

                values.put(COLUMN_KEY_TYPE, key);
                values.put(COLUMN_FECHA_SYNC, strDate);
                values.put(COLUMN_CONTENT_PATH, fileName);

                db.update(TABLE_NAME, values, where, null);

                Log.i(LOG, "Actualizado: " + memory.ID);
            }
        }

        Log.i(LOG, "Saved: [" + key + ": " + contentsToWrite + "]");
    }
    /**
     * Clears every row regardless of key; the files written by SaveMemory are not deleted here.
     */
    public void DeleteMemory() {

        SQLiteDatabase db = this.getWritableDatabase();
        long rows = db.delete(TABLE_NAME, null, null);

        Log.i(LOG, "Delete All Memory: " + rows);
    }

    /**
     * Returns true when the first row for the key has an ID above zero, which holds for any row
     * SQLite has assigned an ID.
     */
    public boolean ThereIsMemory(String key) {

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery =
                "SELECT " +
                        " * " +
                        "FROM " + TABLE_NAME + " " +
                        "WHERE " +
                        "" +COLUMN_KEY_TYPE + " = ? " +
                        "";

        Log.i(LOG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(key)});

        int found = 0;

        if (c != null && c.moveToFirst())
            found = c.getInt(c.getColumnIndex(COLUMN_ID));
        if (c != null) c.close();

        return found > 0;
    }
    /**
     * Exact, case-sensitive match on the key. The first matching row wins, and null is returned
     * when none match.
     */
    public Memory GetMemory(String key) {

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery =
                "SELECT " +
                        " * " +
                        "FROM " + TABLE_NAME + " " +
                        "WHERE " +
                        "" +COLUMN_KEY_TYPE + " = ? " +
                        "";

        Log.i(LOG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(key)});

        Memory obj = null;

        if (c != null && c.moveToFirst()) {
            obj = new Memory();
            obj.ID = c.getInt(c.getColumnIndex(COLUMN_ID));
            obj.ContentsPath = c.getString(c.getColumnIndex(COLUMN_CONTENT_PATH));
            obj.KeyType = c.getString(c.getColumnIndex(COLUMN_KEY_TYPE));
            obj.SyncDate = c.getString(c.getColumnIndex(COLUMN_FECHA_SYNC));
        }
        if (c != null) c.close();

        if (obj != null) {
            Log.i(LOG, obj.KeyType + ": " + obj.ContentsPath);
        }
        else {
            Log.i(LOG, "obj is null");
        }

        return obj;
    }
}

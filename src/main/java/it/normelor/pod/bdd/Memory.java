/*
 * Holds one row of the memories table: the key, the path of the file holding its contents, and the
 * last save time; contents are read from that file on demand.
 */
package it.normelor.pod.bdd;

import android.content.Context;

import it.normelor.pod.common.Environment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Memory {

    public static final String DATE_FORMAT = "dd-MM-yyyy HH:mm:ss.SSS";

    public int ID = 0;
    public String KeyType = "";
    public String ContentsPath = "";
    public String SyncDate = "";

    @Override
    public String toString(){
        return KeyType;
    }

    public String getContent(Context ctx){
        return Environment.ReadFromFile(ctx, ContentsPath);
    }

    /**
     * Parses SyncDate with the pattern MemoryDataBaseHelper writes; an unparseable value,
     * including the empty default, falls back to the current time.
     */
    public Date getSyncDate() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        try {
            return format.parse(this.SyncDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }
}

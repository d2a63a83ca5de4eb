/*
 * Keeps delivery movements (Movimiento) in one local SQLite table, writes a JSON copy of each to
 * app storage, and answers the queries the screens need about movements still pending reception.
 * Saving runs SaveMovimientos into SaveMovimiento, which writes the JSON file first, then inserts
 * or updates the row keyed by id_movimiento, then bumps Environment.MovimientosDataBaseVersion.
 * Reads rebuild Movimiento objects through getMovimientoFromCursor. Most queries filter on
 * Environment.CurrentUser.Dominio.ID, so a current user with a domain must be set before calling
 * them. Grouped views (per client, per city) take two passes: one query lists the groups, then one
 * query per group fills it.
 */
package it.normelor.pod.bdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import it.normelor.pod.common.Environment;
import it.normelor.pod.models.Agrupador;
import it.normelor.pod.models.MovimientosPorCliente;
import it.normelor.pod.models.PuntoEntregaPorCiudad;
import it.normelor.pod.webService.entities.Movimiento;
import it.normelor.pod.webService.entities.PrioridadMovimiento;
import it.normelor.pod.webService.entities.PuntoEntrega;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * SQLiteOpenHelper subclass. The database file is opened lazily by the first getReadableDatabase
 * or getWritableDatabase call and then reused by every method here. Methods close only their
 * cursors, never the database.
 */
public class MovimientosDataBaseHelper extends SQLiteOpenHelper
{
	/**
	 * Tag for most log lines here. A few messages use the literal tags "LOG", "ERROR", "File" or
	 * "JSON Movimiento" instead.
	 */
	private static final String LOG = "MovimientosDBHelper";
	
    // Database Version
    protected static final int DATABASE_VERSION = 11;
    
    // Database Name
    protected static final String DATABASE_NAME = "POD_MOVIMIENTOS";   
 
    // Table Names
    protected static final String TABLE_NAME = "movimientos";
 
    // Common column names
    protected static final String COLUMN_ID = "ID";
    /**
     * Domain of the row. Nearly every read filters on it with the current user's domain.
     * IsThereMovimiento, ReceptionIsDoneLocalDataBase, Delete, GetNumberOfPendingMovements and the
     * two Should* checks do not.
     */
    protected static final String COLUMN_DOMINIO_ID = "id_dominio";
    
    //Propiedades de las Relaciones
    protected static final String COLUMN_PRIORIDAD = "prioridad";
    /**
     * Read back by getMovimientoFromCursor to look up the shared priority. The name, weight and
     * colour columns hold a copy used when that lookup throws.
     */
    protected static final String COLUMN_PRIORIDAD_ID = "prioridad_id";
    protected static final String COLUMN_EMPRESA = "empresa";
    protected static final String COLUMN_EMPRESA_ID = "empresa_id";
    /**
     * Grouping key for GetMovimientosPendientesPorCliente, together with the client name column.
     */
    protected static final String COLUMN_CLIENTE_ID = "cliente_id";
    protected static final String COLUMN_CLIENTE = "cliente";
    /**
     * Grouping key for delivery points: GetPuntosEntregaPendientes returns one entry per distinct
     * value among pending rows.
     */
    protected static final String COLUMN_DIRECCION_ID = "direccion_id";
    
    // Table Movimientos Columnm names
    protected static final String COLUMN_ID_MOVIMIENTO = "id_movimiento";
    /**
     * Local save time, rewritten on every insert and update as yyyy-MM-dd HH:mm:ss.SSS.
     * getMovimientoFromCursor does not read it back.
     */
    protected static final String COLUMN_FECHA = "fecha";
    protected static final String COLUMN_CODIGO_MAPEO = "codigo_mapeo";
    protected static final String COLUMN_FECHA_RECEPCION = "fecha_recepcion";
    /**
     * Stored as 1 or 0. Every "pending" query selects rows where this is 0, and
     * ReceptionIsDoneLocalDataBase looks for 1.
     */
    protected static final String COLUMN_RECEPCION_REALIZADA = "recepcion_realizada";
    protected static final String COLUMN_MOTIVO_RECEPCION_ID = "motivo_recepcion_id";
    protected static final String COLUMN_TIPO_MOVIMIENTO_ID = "tipo_movimiento_id";
    protected static final String COLUMN_KEY_TIPO_MOVIMIENTO = "key_tipo_movimiento";
    /**
     * 1 or 0 copied from Movimiento.Sincronizado on both the insert and update paths.
     */
    protected static final String COLUMN_SINCRONIZADO = "sincronizado";
    /**
     * SaveMovimiento writes 1 here on both paths. getMovimientoFromCursor does not map it onto
     * Movimiento.
     */
    protected static final String COLUMN_SINCRONIZADO_ARRIBO = "sincronizado_arribo";
    protected static final String COLUMN_FECHA_SINCRONIZACION = "fecha_sincronizacion";
    protected static final String COLUMN_GEO_LATITUD = "geo_latitud";
    protected static final String COLUMN_GEO_LONGITUD = "geo_longitud";
    protected static final String COLUMN_PRIORIDAD_COLOR = "prioridad_color";
    /**
     * Sort key for the pending lists, always ascending, so a lower weight comes first.
     */
    protected static final String COLUMN_PRIORIDAD_PESO = "prioridad_peso";
    /**
     * Grouping value listed by GetAgrupadoresPendientes and matched with IN by
     * GetMovimientosPendientesPorAgrupadores.
     */
    protected static final String COLUMN_AGRUPADO_POR = "agrupado_por";
    protected static final String COLUMN_DIRECCION = "direccion";
    protected static final String COLUMN_DIRECCION_ADICIONAL = "direccion_adicional";
    protected static final String COLUMN_CIUDAD = "ciudad";
    protected static final String COLUMN_REFERENCIA = "referencia";
    protected static final String COLUMN_TOTAL_BULTOS_ORIGINALES = "total_bultos_originales";
    protected static final String COLUMN_TOTAL_BULTOS_RECIBIDOS = "total_bultos_recibidos";
    protected static final String COLUMN_TOTAL_INFOS_ADICIONAL = "total_info_adicional";
    protected static final String COLUMN_OBSERVACION_DESPACHO = "observacion_despacho";
    protected static final String COLUMN_OBSERVACION_RECEPCION = "observacion_recepcion";
    protected static final String COLUMN_OBSERVACION_PRIORIDAD = "observacion_prioridad";
    protected static final String COLUMN_OBSERVACION_TRANSPORTE = "observacion_transporte";
    protected static final String COLUMN_ENTREGAR_HASTA = "entregar_hasta";
    /**
     * 1 or 0. ShouldHaveTempAndHumidityValues checks this column for a value of 1.
     */
    protected static final String COLUMN_DEBE_INGRESAR_TEMP_HUMEDAD = "debe_ingresar_temp_humedad";
    /**
     * 1 or 0. ShouldAskForPersonaRecibeID checks this column for a value of 1.
     */
    protected static final String COLUMN_DEBE_INGRESAR_PERSONA_RECIBE_ID = "debe_ingresar_persona_rec_id";
    
    // Table Create Statements
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
            + "(" + COLUMN_ID + " INTEGER PRIMARY KEY, " + COLUMN_ID_MOVIMIENTO + " INTEGER, "
            + COLUMN_DOMINIO_ID + " INTEGER, " + COLUMN_CODIGO_MAPEO + " TEXT, "
            + COLUMN_FECHA_RECEPCION + " TEXT, " + COLUMN_RECEPCION_REALIZADA + " INTEGER, " 
            + COLUMN_MOTIVO_RECEPCION_ID + " INTEGER, " + COLUMN_TIPO_MOVIMIENTO_ID + " INTEGER, " 
            + COLUMN_KEY_TIPO_MOVIMIENTO + " TEXT, " + COLUMN_SINCRONIZADO + " INTEGER, "
            + COLUMN_SINCRONIZADO_ARRIBO + " INTEGER, " + COLUMN_FECHA_SINCRONIZACION + " TEXT, "
            + COLUMN_GEO_LATITUD  + " TEXT, " + COLUMN_GEO_LONGITUD + " TEXT, " 
            + COLUMN_PRIORIDAD_ID + " INTEGER, " + COLUMN_PRIORIDAD + " TEXT, " 
            + COLUMN_AGRUPADO_POR + " TEXT, " + COLUMN_EMPRESA_ID + " INTEGER, " 
            + COLUMN_EMPRESA + " TEXT, " + COLUMN_CLIENTE_ID + " INTEGER, " 
            + COLUMN_CLIENTE + " TEXT, " + COLUMN_DIRECCION_ID + " INTEGER, " 
            + COLUMN_DIRECCION + " TEXT, " + COLUMN_DIRECCION_ADICIONAL + " TEXT, " 
            + COLUMN_CIUDAD + " TEXT, " + COLUMN_REFERENCIA + " TEXT, " 
            + COLUMN_FECHA + " TEXT, "
            + COLUMN_TOTAL_BULTOS_ORIGINALES  + " INTEGER, " + COLUMN_TOTAL_BULTOS_RECIBIDOS + " INTEGER, " 
            + COLUMN_TOTAL_INFOS_ADICIONAL  + " INTEGER, "
            + COLUMN_PRIORIDAD_PESO + " INTEGER, " + COLUMN_PRIORIDAD_COLOR + " TEXT, " 
            + COLUMN_OBSERVACION_PRIORIDAD + " TEXT, " + COLUMN_OBSERVACION_DESPACHO + " TEXT, "
            + COLUMN_OBSERVACION_RECEPCION + " TEXT, " + COLUMN_ENTREGAR_HASTA + " TEXT, "
            + COLUMN_DEBE_INGRESAR_TEMP_HUMEDAD + " INTEGER, " + COLUMN_DEBE_INGRESAR_PERSONA_RECIBE_ID + " INTEGER, "
            + COLUMN_OBSERVACION_TRANSPORTE + " TEXT "+ ")";
    
    /**
     * Kept only for getFilesDir(), which roots the per-movement folders Movs/<id>/ used by
     * CreateDirectoryMovimiento and GetJSONFileMovimiento.
     */
    private final Context ctx;
 
    /**
     * Passes a null cursor factory so Android uses its default. Creating the helper does not open
     * or create the database file.
     */
    public MovimientosDataBaseHelper(Context context)
    {
    	// Changing DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on devices that hold an
    	// older file.
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    	this.ctx = context;
    }
    
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) 
    {
        // Runs only when the database file does not exist yet. ID is declared INTEGER PRIMARY KEY,
        // so it aliases the rowid, and SQLite assigns positive values because inserts never supply
        // it. IsThereMovimiento and ReceptionIsDoneLocalDataBase rely on that with their reg > 0
        // test.
        db.execSQL(CREATE_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
        // The schema has no migrations: any version change drops every stored movement, including
        // pending and completed receptions, then rebuilds an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        
        // create new tables
        onCreate(db);
    }
    
    /**
     * Merges a batch, typically a server list, into the table. For each non-null item it asks
     * whether a local row with the same id already has its reception done. Of the four
     * combinations, only "incoming pending, local done" is skipped. That keeps a locally completed
     * reception from being reset to pending by that copy. Every other combination goes to
     * SaveMovimiento, which itself chooses insert or update.
     */
    public void SaveMovimientos(List<Movimiento> movimientos)
    {
    	// A null or empty list leaves the table untouched and does not bump the change counter.
    	if (movimientos != null && movimientos.size() > 0)
    	{
        	for (Movimiento m : movimientos) 
        	{
        		// Null entries are skipped one by one and do not stop the rest of the batch.
        		if (m != null)
        		{
	        		// Matches on id_movimiento across all domains. It is true only when such a row
	        		// exists with recepcion_realizada = 1.
	        		boolean existLocalMovimiento = ReceptionIsDoneLocalDataBase(m.ID);
	        		
	        		// Example: an incoming item with RecepcionRealizada false and a local row
	        		// holding recepcion_realizada 1 gives existLocalMovimiento true. The second
	        		// branch then runs and does nothing, so the local row keeps its completed
	        		// reception.
	        		if (m.RecepcionRealizada == false && existLocalMovimiento == false)
	        		{
	        			this.SaveMovimiento(m);
	        		}else if (m.RecepcionRealizada == false && existLocalMovimiento == true)
	        		{
	        			//No hacer nada
	        		}else if (m.RecepcionRealizada == true && existLocalMovimiento == false)
	        		{
	        			this.SaveMovimiento(m);
	        		}else if (m.RecepcionRealizada == true && existLocalMovimiento == true)
	        		{
	        			// Incoming completed reception over a local completed one: the local row
	        			// is overwritten with the incoming values, including the reception date,
	        			// reason and observations.
	        			this.SaveMovimiento(m);
	        		}
        		}
			}
    	}
    }
    
    /**
     * Precondition: m.PuntoEntrega and m.Prioridad must be non-null, because both paths read their
     * fields. The JSON file is written before that happens. The change counter is incremented on
     * every call that gets past the row write, even when the update branch finds no row for the
     * current domain and changes nothing.
     */
    public void SaveMovimiento(Movimiento m)
    {
    	//Formato fecha
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    	
    	// The boolean result is ignored: a file that cannot be written is only logged, and the row
    	// is still saved. The file is rewritten even when the row update is skipped.
    	this.CreateDirectoryMovimiento(m);
    	
    	//insert
    	boolean exist = IsThereMovimiento(m.ID);
    	// IsThereMovimiento looks at every domain, but GetMovimiento below only looks at the
    	// current user's domain. A row stored under another domain therefore counts as existing,
    	// gives existente == null, and is neither inserted nor updated here.
    	if (exist == false)
    	{
    		// get writable database as we want to write data
    	    SQLiteDatabase db = this.getWritableDatabase();
    	    // COLUMN_ID is left out, so SQLite assigns it. id_movimiento is the key callers use.
    	    ContentValues values = new ContentValues();
    	    
    	    // The schema does not declare id_movimiento unique. Avoiding duplicates rests on the
    	    // IsThereMovimiento check made just before this insert.
    	    values.put(COLUMN_ID_MOVIMIENTO, m.ID);
    	    values.put(COLUMN_DOMINIO_ID, m.DominioID);
    	    values.put(COLUMN_CODIGO_MAPEO, m.CodigoMapeo);
    	    values.put(COLUMN_FECHA_RECEPCION, m.FechaRecepcion);
    	    // Booleans are stored as 1/0 integers, and getMovimientoFromCursor reads back only 1
    	    // as true.
    	    if (m.RecepcionRealizada == true)
        	{
        		values.put(COLUMN_RECEPCION_REALIZADA, 1);
        	}else
        	{
        		values.put(COLUMN_RECEPCION_REALIZADA, 0);
        	}
    	    values.put(COLUMN_MOTIVO_RECEPCION_ID, m.MotivoRecepcionID);
    	    values.put(COLUMN_TIPO_MOVIMIENTO_ID, m.TipoMovimientoID);
    	    values.put(COLUMN_KEY_TIPO_MOVIMIENTO, m.KeyTipoMovimiento);
    	    if (m.Sincronizado == true)
        	{
        		values.put(COLUMN_SINCRONIZADO, 1);
        	}else
        	{
        		values.put(COLUMN_SINCRONIZADO, 0);
        	}
    	    // A new row is marked 1 here as well, the same as an updated one.
    	    values.put(COLUMN_SINCRONIZADO_ARRIBO, 1);
    	    values.put(COLUMN_FECHA_SINCRONIZACION, m.FechaSincronizacion);
    	    
    	    // PuntoEntrega is flattened into columns of the same row. Fields with no column here,
    	    // such as ProveedorPosicionamiento, RucEmpresa and Sector, are not persisted in the
    	    // table.
    	    values.put(COLUMN_EMPRESA_ID, m.PuntoEntrega.EmpresaID);
    	    values.put(COLUMN_EMPRESA, m.PuntoEntrega.Empresa);
    	    values.put(COLUMN_GEO_LATITUD, m.PuntoEntrega.GeoLatitud);
    	    values.put(COLUMN_GEO_LONGITUD, m.PuntoEntrega.GeoLongitud);
    	    // The priority is copied in full so getMovimientoFromCursor can rebuild it if the
    	    // Environment lookup throws.
    	    values.put(COLUMN_PRIORIDAD_ID, m.Prioridad.ID);
    	    values.put(COLUMN_PRIORIDAD, m.Prioridad.Nombre);
    	    values.put(COLUMN_PRIORIDAD_PESO, m.Prioridad.Peso);
    	    values.put(COLUMN_PRIORIDAD_COLOR, m.Prioridad.Color);
    	    values.put(COLUMN_AGRUPADO_POR, m.AgrupadoPor);
    	    values.put(COLUMN_CLIENTE_ID, m.ClienteID);
    	    values.put(COLUMN_CLIENTE, m.Cliente);
    	    values.put(COLUMN_DIRECCION_ID, m.PuntoEntrega.DireccionID);
    	    values.put(COLUMN_DIRECCION, m.PuntoEntrega.Direccion);
    	    values.put(COLUMN_DIRECCION_ADICIONAL, m.PuntoEntrega.DireccionAdicional);
    	    values.put(COLUMN_CIUDAD, m.PuntoEntrega.Ciudad);
    	    values.put(COLUMN_REFERENCIA, m.Referencia);
    	    
    	    values.put(COLUMN_TOTAL_BULTOS_ORIGINALES, m.TotalBultosOriginal);
    	    values.put(COLUMN_TOTAL_BULTOS_RECIBIDOS, m.TotalBultosRecibido);
    	    values.put(COLUMN_TOTAL_INFOS_ADICIONAL, m.TotalInfoAdicional);
    	    
    	    values.put(COLUMN_OBSERVACION_PRIORIDAD, m.ObservacionPrioridad);
    	    values.put(COLUMN_OBSERVACION_DESPACHO, m.ObservacionDespacho);
    	    values.put(COLUMN_OBSERVACION_RECEPCION, m.ObservacionRecepcion);
    	    values.put(COLUMN_OBSERVACION_TRANSPORTE, m.ObservacionTransporte);
    	    values.put(COLUMN_ENTREGAR_HASTA, m.EntregarHasta);
    	    values.put(COLUMN_DEBE_INGRESAR_TEMP_HUMEDAD, m.DebeIngresarTemperaturaHumedad ? 1 : 0);
    	    values.put(COLUMN_DEBE_INGRESAR_PERSONA_RECIBE_ID, m.DebeIngresarPersonaRecibeID ? 1 : 0);
    	   
    	    // SimpleDateFormat uses the device's default locale, and Calendar.getInstance uses the
    	    // default time zone, so the text reflects local time with millisecond precision.
    	    values.put(COLUMN_FECHA, sdf.format(Calendar.getInstance().getTime()));

    	    // insert row
    	    long id = db.insert(TABLE_NAME, null, values);
    	    // SQLiteDatabase.insert returns -1 instead of throwing when the insert fails, so a
    	    // logged -1 means no row was created.
    	    Log.i(LOG, "Creado: "+id+"");
    	}else
    	{
    		SQLiteDatabase db = this.getWritableDatabase();
    		// Looked up only in the current user's domain. A null result skips the update
    		// entirely.
    		Movimiento existente = GetMovimiento(m.ID);
    		if (existente != null)
    		{
	    		//Actualizar campos
	        	String campoWhere = COLUMN_ID_MOVIMIENTO + " = "+existente.ID;
	     		// The WHERE clause matches on id_movimiento alone, so every row with that id is
	     		// updated, whatever its domain. The domain column itself is overwritten from the
	     		// incoming item just below.
	     		ContentValues datosUpdate = new ContentValues();
	     		
	     		datosUpdate.put(COLUMN_DOMINIO_ID, m.DominioID);
	     	    datosUpdate.put(COLUMN_CODIGO_MAPEO, m.CodigoMapeo);
	     	    datosUpdate.put(COLUMN_FECHA_RECEPCION, m.FechaRecepcion);
	     	    if (m.RecepcionRealizada == true)
	        	{
	            	datosUpdate.put(COLUMN_RECEPCION_REALIZADA, 1);
	        	}else
	        	{
	        		datosUpdate.put(COLUMN_RECEPCION_REALIZADA, 0);
	        	}
	     	    datosUpdate.put(COLUMN_MOTIVO_RECEPCION_ID, m.MotivoRecepcionID);
	     	    datosUpdate.put(COLUMN_TIPO_MOVIMIENTO_ID, m.TipoMovimientoID);
	     	    datosUpdate.put(COLUMN_KEY_TIPO_MOVIMIENTO, m.KeyTipoMovimiento);
	     	    if (m.Sincronizado == true)
	         	{
	        	   datosUpdate.put(COLUMN_SINCRONIZADO, 1);
	         	}else
	         	{
	        	   datosUpdate.put(COLUMN_SINCRONIZADO, 0);
	         	}
	     	    // Every column except COLUMN_ID and id_movimiento is replaced with the incoming
	     	    // values. Nothing from the existing row is kept.
	     	    datosUpdate.put(COLUMN_FECHA_SINCRONIZACION, m.FechaSincronizacion);
	     	    
	     	    //Avisar que el movimiento ya fue sincronizado con el servidor 
	     	    datosUpdate.put(COLUMN_SINCRONIZADO_ARRIBO, 1);
	     	    
	     	    datosUpdate.put(COLUMN_GEO_LATITUD, m.PuntoEntrega.GeoLatitud);
	     	    datosUpdate.put(COLUMN_GEO_LONGITUD, m.PuntoEntrega.GeoLongitud);
	     	    
	        	datosUpdate.put(COLUMN_PRIORIDAD_ID, m.Prioridad.ID);
	        	datosUpdate.put(COLUMN_PRIORIDAD, m.Prioridad.Nombre);
	        	datosUpdate.put(COLUMN_PRIORIDAD_PESO, m.Prioridad.Peso);
	        	datosUpdate.put(COLUMN_PRIORIDAD_COLOR, m.Prioridad.Color);
	        	datosUpdate.put(COLUMN_AGRUPADO_POR, m.AgrupadoPor);
	        	datosUpdate.put(COLUMN_EMPRESA_ID, m.PuntoEntrega.EmpresaID);
	     	    datosUpdate.put(COLUMN_EMPRESA, m.PuntoEntrega.Empresa);
	     	    datosUpdate.put(COLUMN_CLIENTE_ID, m.ClienteID);
	     	    datosUpdate.put(COLUMN_CLIENTE, m.Cliente);
	     	    datosUpdate.put(COLUMN_DIRECCION_ID, m.PuntoEntrega.DireccionID);
	     	    datosUpdate.put(COLUMN_DIRECCION, m.PuntoEntrega.Direccion);
	     	    datosUpdate.put(COLUMN_DIRECCION_ADICIONAL, m.PuntoEntrega.DireccionAdicional);
	     	    datosUpdate.put(COLUMN_CIUDAD, m.PuntoEntrega.Ciudad);
	     	    datosUpdate.put(COLUMN_REFERENCIA, m.Referencia);
	     	    
	     	    datosUpdate.put(COLUMN_TOTAL_BULTOS_ORIGINALES, m.TotalBultosOriginal);
	     	    datosUpdate.put(COLUMN_TOTAL_BULTOS_RECIBIDOS, m.TotalBultosRecibido);
	     	    datosUpdate.put(COLUMN_TOTAL_INFOS_ADICIONAL, m.TotalInfoAdicional);
	     	    
	     	    datosUpdate.put(COLUMN_OBSERVACION_PRIORIDAD, m.ObservacionPrioridad);
	     	    datosUpdate.put(COLUMN_OBSERVACION_DESPACHO, m.ObservacionDespacho);
	     	    datosUpdate.put(COLUMN_OBSERVACION_RECEPCION, m.ObservacionRecepcion);
	     	    datosUpdate.put(COLUMN_OBSERVACION_TRANSPORTE, m.ObservacionTransporte);
	     	    datosUpdate.put(COLUMN_ENTREGAR_HASTA, m.EntregarHasta);
	     	    datosUpdate.put(COLUMN_DEBE_INGRESAR_TEMP_HUMEDAD, m.DebeIngresarTemperaturaHumedad ? 1 : 0);
	     	   	datosUpdate.put(COLUMN_DEBE_INGRESAR_PERSONA_RECIBE_ID, m.DebeIngresarPersonaRecibeID ? 1 : 0);
	     	   
	     	    // Refreshes the local save time on each update.
	     	    datosUpdate.put(COLUMN_FECHA, sdf.format(Calendar.getInstance().getTime()));
	        	
	     		// The number of updated rows is not checked. A WHERE that matches nothing raises
	     		// no error.
	     		db.update(TABLE_NAME, datosUpdate, campoWhere, null);
	     		
	     		Log.i(LOG, "Actualizado: "+existente.ID);
    		}
        		
        	// Logged whether or not a row was found and updated.
        	Log.i(LOG, "Saved: ["+m.ID+": "+m.Cliente+"]");
    	}

    	//Incrementar el contador de cambios en la BDD MOVIMIENTOS
    	Environment.MovimientosDataBaseVersion++;
    }
    
    /**
     * Returns true when any row in any domain has this id_movimiento. The id is written as a
     * quoted literal, but the column's INTEGER affinity makes SQLite compare it as a number, so
     * '42' matches 42.
     */
    public boolean IsThereMovimiento(long id)
    {
    	boolean result = false;
    	
        int reg = 0;
        // SELECT * only to read COLUMN_ID of the first matching row; the query result itself is
        // otherwise unused.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE "+ COLUMN_ID_MOVIMIENTO + " = '"+id+"' ";
        
        Log.i(LOG, selectQuery);
        
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
 
        if (c != null)
        {
        	if (c.moveToFirst())
        	{
        		// Only the first row is read. Because COLUMN_ID is a SQLite-assigned rowid
        		// starting at 1, any real match gives reg > 0, and no match leaves reg at 0.
        		reg = c.getInt(c.getColumnIndex(COLUMN_ID));
        	}
        	c.close();
        }
        
        if (reg > 0)
        {
        	result = true;
        }
        
        return result;
    }
    
    /**
     * Same lookup as IsThereMovimiento with one extra condition, recepcion_realizada = 1. It
     * returns false both when no row exists and when the row is still pending.
     */
    public boolean ReceptionIsDoneLocalDataBase(long id)
    {
    	boolean result = false;
    	
        int reg = 0;
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE "+ COLUMN_ID_MOVIMIENTO + " = '"+id+"' and " + COLUMN_RECEPCION_REALIZADA + " = 1";
        
        Log.i(LOG, selectQuery);
        
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
 
        if (c != null)
        {
        	if (c.moveToFirst())
        	{
        		reg = c.getInt(c.getColumnIndex(COLUMN_ID));
        	}
        	c.close();
        }
        
        if (reg > 0)
        {
        	result = true;
        }
        
        return result;
    }
    
    /**
     * Returns the movement with this id in the current user's domain, or null.
     * Environment.CurrentUser.Dominio must be set, or building the query throws.
     */
    public Movimiento GetMovimiento(long id)
    {
    	Movimiento result = null;
    	
        // LIKE with a plain number and no % or _ compares the column's text form, so 42 matches
        // only 42 and not 420.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE "+ COLUMN_DOMINIO_ID + " = " + Environment.CurrentUser.Dominio.ID +" and"
        	+ " " + COLUMN_ID_MOVIMIENTO + " like " + id +" ";
        
        Log.i(LOG, selectQuery);
        
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
 
        // If several rows share the id, only the first one returned is mapped.
        if (c != null && c.moveToFirst())
        {
        	result  = this.getMovimientoFromCursor(c);
        }
        if (c != null) c.close();
        
        if (result != null)
        {
        	Log.i(LOG, result.ID + ": " + result.Cliente);
        }else
        {
        	Log.i(LOG, "obj is null");	
        }
        
        return result;
    }
    
    /**
     * Maps the cursor's current row into a new Movimiento without moving the cursor, so callers
     * position it first. COLUMN_FECHA and COLUMN_SINCRONIZADO_ARRIBO are not mapped. PuntoEntrega
     * string fields end up as "" rather than null.
     */
    private Movimiento getMovimientoFromCursor(Cursor c)
    {
    	Movimiento m = new Movimiento();
    	
    	m.ID = c.getLong(c.getColumnIndex(COLUMN_ID_MOVIMIENTO));
    	m.Cliente = c.getString(c.getColumnIndex(COLUMN_CLIENTE));
     	m.ClienteID = c.getInt(c.getColumnIndex(COLUMN_CLIENTE_ID));
     	PrioridadMovimiento prioridad = null; 
     	try
     	{
     		// The shared priority from Environment is preferred. Only an exception switches to the
     		// copy stored in the row; whatever the call returns is used as is.
     		prioridad = Environment.GetPrioridad(c.getInt(c.getColumnIndex(COLUMN_PRIORIDAD_ID)));
     	}catch (Exception e) 
     	{
     		// Fallback priority rebuilt from the four stored columns, so it matches what
     		// SaveMovimiento wrote.
     		prioridad = new PrioridadMovimiento();
     		prioridad.ID = c.getInt(c.getColumnIndex(COLUMN_PRIORIDAD_ID));
     		prioridad.Nombre = c.getString(c.getColumnIndex(COLUMN_PRIORIDAD));
     		prioridad.Peso = c.getInt(c.getColumnIndex(COLUMN_PRIORIDAD_PESO));
     		prioridad.Color = c.getString(c.getColumnIndex(COLUMN_PRIORIDAD_COLOR));
		}
     	
     	m.Prioridad = prioridad;
     	
     	PuntoEntrega punto = new PuntoEntrega();
     	punto.Ciudad = c.getString(c.getColumnIndex(COLUMN_CIUDAD));
     	punto.Direccion = c.getString(c.getColumnIndex(COLUMN_DIRECCION));
     	punto.DireccionAdicional = c.getString(c.getColumnIndex(COLUMN_DIRECCION_ADICIONAL));
     	// getInt here, while the delivery-point queries read this column with getLong.
     	punto.DireccionID = c.getInt(c.getColumnIndex(COLUMN_DIRECCION_ID));
     	punto.GeoLatitud = c.getString(c.getColumnIndex(COLUMN_GEO_LATITUD));
     	punto.GeoLongitud = c.getString(c.getColumnIndex(COLUMN_GEO_LONGITUD));
     	m.AgrupadoPor = c.getString(c.getColumnIndex(COLUMN_AGRUPADO_POR));
     	punto.Empresa = c.getString(c.getColumnIndex(COLUMN_EMPRESA));
     	punto.EmpresaID = c.getInt(c.getColumnIndex(COLUMN_EMPRESA_ID));
     	m.PuntoEntrega = punto;
     	
     	m.CodigoMapeo = c.getString(c.getColumnIndex(COLUMN_CODIGO_MAPEO));
     	m.DominioID = c.getInt(c.getColumnIndex(COLUMN_DOMINIO_ID));
     	m.FechaRecepcion = c.getString(c.getColumnIndex(COLUMN_FECHA_RECEPCION));
     	m.FechaSincronizacion = c.getString(c.getColumnIndex(COLUMN_FECHA_SINCRONIZACION));
     	m.MotivoRecepcionID = c.getInt(c.getColumnIndex(COLUMN_MOTIVO_RECEPCION_ID));
     	// Only a stored 1 counts as true; any other value reads as false. The same rule applies to
     	// the three flags below.
     	if (c.getInt(c.getColumnIndex(COLUMN_RECEPCION_REALIZADA)) == 1)
     	{
     	 m.RecepcionRealizada = true;
     	}else
     	{
     		 m.RecepcionRealizada = false;
     	}
     	if (c.getInt(c.getColumnIndex(COLUMN_SINCRONIZADO)) == 1)
     	{
     	 m.Sincronizado = true;
     	}else
     	{
     		 m.Sincronizado = false;
     	}
     	m.TipoMovimientoID = c.getInt(c.getColumnIndex(COLUMN_TIPO_MOVIMIENTO_ID));
     	m.KeyTipoMovimiento = c.getString(c.getColumnIndex(COLUMN_KEY_TIPO_MOVIMIENTO));
     	m.Referencia = c.getString(c.getColumnIndex(COLUMN_REFERENCIA));
     	
     	m.TotalBultosOriginal = c.getInt(c.getColumnIndex(COLUMN_TOTAL_BULTOS_ORIGINALES));
     	m.TotalBultosRecibido = c.getInt(c.getColumnIndex(COLUMN_TOTAL_BULTOS_RECIBIDOS));
     	m.TotalInfoAdicional = c.getInt(c.getColumnIndex(COLUMN_TOTAL_INFOS_ADICIONAL));
     	
     	m.ObservacionDespacho = c.getString(c.getColumnIndex(COLUMN_OBSERVACION_DESPACHO));
     	m.ObservacionPrioridad = c.getString(c.getColumnIndex(COLUMN_OBSERVACION_PRIORIDAD));
     	m.ObservacionRecepcion = c.getString(c.getColumnIndex(COLUMN_OBSERVACION_RECEPCION));
     	m.ObservacionTransporte = c.getString(c.getColumnIndex(COLUMN_OBSERVACION_TRANSPORTE));
     	m.EntregarHasta = c.getString(c.getColumnIndex(COLUMN_ENTREGAR_HASTA));
     	
     	if (c.getInt(c.getColumnIndex(COLUMN_DEBE_INGRESAR_TEMP_HUMEDAD)) == 1)
     	{
    		 m.DebeIngresarTemperaturaHumedad = true;
     	}else
     	{
    		 m.DebeIngresarTemperaturaHumedad = false;
     	}
     	
     	if (c.getInt(c.getColumnIndex(COLUMN_DEBE_INGRESAR_PERSONA_RECIBE_ID)) == 1)
     	{
    		 m.DebeIngresarPersonaRecibeID = true;
     	}else
     	{
    		 m.DebeIngresarPersonaRecibeID = false;
     	}
     	
     	//Verificaciones de campos nulos
     	if (TextUtils.isEmpty(m.PuntoEntrega.Ciudad))
     	{
     		// TextUtils.isEmpty is true for both null and "", so after these checks callers can
     		// use each PuntoEntrega string without null tests.
     		m.PuntoEntrega.Ciudad = "";
     	}
     	if (TextUtils.isEmpty(m.PuntoEntrega.Direccion))
     	{
     		m.PuntoEntrega.Direccion = "";
     	}
     	if (TextUtils.isEmpty(m.PuntoEntrega.DireccionAdicional))
     	{
     		m.PuntoEntrega.DireccionAdicional = "";
     	}
     	if (TextUtils.isEmpty(m.PuntoEntrega.Empresa))
     	{
     		m.PuntoEntrega.Empresa = "";
     	}
     	if (TextUtils.isEmpty(m.PuntoEntrega.GeoLatitud))
     	{
     		m.PuntoEntrega.GeoLatitud = "";
     	}
     	if (TextUtils.isEmpty(m.PuntoEntrega.GeoLongitud))
     	{
     		m.PuntoEntrega.GeoLongitud = "";
     	}
     	// These three fields have no column, so they are set here from whatever the new
     	// PuntoEntrega holds, and end as "" when that is empty.
     	if (TextUtils.isEmpty(m.PuntoEntrega.ProveedorPosicionamiento))
     	{
     		m.PuntoEntrega.ProveedorPosicionamiento = "";
     	}
     	if (TextUtils.isEmpty(m.PuntoEntrega.RucEmpresa))
     	{
     		m.PuntoEntrega.RucEmpresa = "";
     	}
     	if (TextUtils.isEmpty(m.PuntoEntrega.Sector))
     	{
     		m.PuntoEntrega.Sector = "";
     	}
     	
     	return m;
    }
    
    /**
     * Removes every row with this id_movimiento in any domain. The JSON folder under Movs is left
     * in place. A null movimiento throws NullPointerException.
     */
    public void Delete(Movimiento movimiento) throws Exception
    {
    	// get writable database as we want to write data
    	SQLiteDatabase db = this.getWritableDatabase();
    	
        // delete returns the number of rows removed, not an id, so the log line shows a count.
        long id = db.delete(TABLE_NAME, COLUMN_ID_MOVIMIENTO+" = "+movimiento.ID, null);
        Log.i(LOG, "Delete Movimiento: "+id);
    }
    
    /**
     * Serializes the whole movement with Gson to <filesDir>/Movs/<id>/movimiento.json, replacing
     * any earlier copy. It returns true whenever no exception is thrown, including when the folder
     * could not be made or the JSON was empty. It returns false only from the catch blocks.
     */
    public boolean CreateDirectoryMovimiento(Movimiento movimiento)
    {
    	String ruta = "";
    	
    	try
        {
    		Gson gson = new Gson(); 
    		String json = gson.toJson(movimiento, Movimiento.class);
    		
    		if (json.isEmpty() == false)
    		{
    			// Example: id 42 gives the folder <filesDir>/Movs/42. The leading separator is
    			// absorbed when File joins parent and child.
    			File folder = new File(ctx.getFilesDir(), File.separator+"Movs"+File.separator+movimiento.ID);
                
                boolean success = folder.exists();
                // mkdirs also creates the Movs parent on first use. A false result is only logged,
                // and the exists() check below decides whether to write.
                if (!success)
                {
                    success = folder.mkdirs();
                }
                if (!success)
                {
                	Log.e("LOG: ", "No se pudo crear la carpeta: " + folder.toString());
                }
                //check if its created
                
                if(folder.exists())
                {
                    File file = new File(folder , "movimiento.json");
                    
                    // Deleting and recreating the file leaves it empty. The stream below opens in
                    // append mode, so this step is what keeps the file from accumulating previous
                    // copies.
                    file.delete();
                    
                    file.createNewFile();
                    
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(file.getAbsoluteFile(),true));
                    
                    Log.v("JSON Movimiento", json);
                    
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    // GetJSONFileMovimiento reads the file back with FileReader's default charset.
                    os.write(json.getBytes());
                    
                    os.flush();
                    
                    os.close();
                    
                    ruta = file.toString();
                    Log.e("LOG", "Archivo: "+ruta+" creado.");
                }else
                {
                    Log.e("LOG: ", "No se pudo crear el archivo: ");
                }
    		}else
        	{
    			Log.i(LOG, "Content JSON is empty. Movimiento ID = "+movimiento.ID);
        	}
        	
            return true;
        }catch (FileNotFoundException e)
        {
            Log.e("LOG","No se pudo crear el archivo: "+ruta+" "+e.getMessage());
        }catch (IOException e)
        {
            Log.e("LOG","No se pudo crear el archivo: "+ruta+" "+e.getMessage());
        }catch (Exception e)
    	{
           Log.e("LOG","No se pudo crear el archivo: "+ruta+" "+e.getMessage());
    	}
    	return false;
    }
    
    /**
     * Counts pending rows in every domain, not just the current user's. Any exception, including
     * failure to run the query, gives 0.
     */
    public int GetNumberOfPendingMovements()
    {
    	int cantidad = 0;
    	String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE "+ COLUMN_RECEPCION_REALIZADA + " = 0";
        
    	SQLiteDatabase db = this.getReadableDatabase();
    	try
    	{
    		Cursor c = db.rawQuery(selectQuery, null);
     		
			if (c!= null)
			{
				cantidad = c.getCount();
				c.close();
			}
    	}catch (Exception e) 
    	{
    		Log.e("ERROR", "No se pudo obtener los registros pendientes: "+e.getMessage());
		}
    	
    	return cantidad;
    }
    
    /**
     * Returns true if any of the given movements has debe_ingresar_temp_humedad = 1, whatever its
     * domain or reception state. A null list throws inside the try, is logged, and yields false.
     * An empty list builds "in ()", which SQLite accepts and which matches nothing, so it also
     * yields false.
     */
    public boolean ShouldHaveTempAndHumidityValues(List<Long> IDsMovimientos)
    {
    	int cantidad = 0;
    	String selectQuery;
    	
    	SQLiteDatabase db = this.getReadableDatabase();
    	try
    	{
    		int i = 0;
    		String tempStr = "";
    		
    		for (long l : IDsMovimientos) 
    		{
    			i++;
    			// The comma is left off the last element. Example: [3, 7, 9] becomes "3,7,9" and
    			// the query ends in "in (3,7,9)".
    			if (i == IDsMovimientos.size())
    			{
    				tempStr += l;
    			}else
    			{
    				tempStr += l + ",";
    			}
    		}
    		
    		selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE "+ COLUMN_DEBE_INGRESAR_TEMP_HUMEDAD + " = 1 AND " + COLUMN_ID_MOVIMIENTO + " in ("+tempStr+")";
    		
    		Cursor c = db.rawQuery(selectQuery, null);
     		
			if (c!= null)
			{
				cantidad = c.getCount();
				c.close();
			}
    	}catch (Exception e) 
    	{
    		Log.e("ERROR", "No se pudo obtener los registros pendientes: "+e.getMessage());
		}
    	
    	// Only whether the count is above 0 matters; the row contents are never read.
    	if (cantidad > 0)
    	{
    		return true;
    	}else
    	{
    		return false;
    	}
    }
    
    /**
     * Same as ShouldHaveTempAndHumidityValues but checks debe_ingresar_persona_rec_id. It has the
     * same results for a null or empty list.
     */
    public boolean ShouldAskForPersonaRecibeID(List<Long> IDsMovimientos)
    {
    	int cantidad = 0;
    	String selectQuery;
    	
    	SQLiteDatabase db = this.getReadableDatabase();
    	try
    	{
    		int i = 0;
    		String tempStr = "";
    		
    		for (long l : IDsMovimientos) 
    		{
    			i++;
    			if (i == IDsMovimientos.size())
    			{
    				tempStr += l;
    			}else
    			{
    				tempStr += l + ",";
    			}
    		}
    		
    		selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE "+ COLUMN_DEBE_INGRESAR_PERSONA_RECIBE_ID + " = 1 AND " + COLUMN_ID_MOVIMIENTO + " in ("+tempStr+")";
    		
    		Cursor c = db.rawQuery(selectQuery, null);
     		
			if (c!= null)
			{
				cantidad = c.getCount();
				c.close();
			}
    	}catch (Exception e) 
    	{
    		Log.e("ERROR", "No se pudo obtener los registros pendientes: "+e.getMessage());
		}
    	
    	if (cantidad > 0)
    	{
    		return true;
    	}else
    	{
    		return false;
    	}
    }
    
    /**
     * Returns the JSON text written by CreateDirectoryMovimiento, or "" when the file is missing
     * or unreadable. Errors are only logged.
     */
    public String GetJSONFileMovimiento(long idMovimiento)
    {
    	StringBuilder text = new StringBuilder();
    	File file = new File(this.ctx.getFilesDir(), File.separator+"Movs"+File.separator+idMovimiento+ File.separator +"movimiento.json");
    	
    	Log.e("File", "Path: "+file.toString());
    	
    	try
    	{
		    BufferedReader br = new BufferedReader(new FileReader(file));
		    String line;

		    while ((line = br.readLine()) != null)
		    {
		        // Line breaks are dropped while joining. Gson's default toJson output is a single
		        // line, so a file written by CreateDirectoryMovimiento reads back unchanged.
		        text.append(line);
		    }
		   

		    br.close();
		    
    	}catch (FileNotFoundException e) 
    	{
    		Log.e("ERROR", "File not found: "+e.toString());
		}	
    	catch (IOException e)
    	{
    		Log.e("ERROR", "Can not read file: "+e.toString());
		}
    	catch (Exception e)
    	{
    		Log.e("ERROR", "Can not read file: "+e.toString());
		}
    	
    	return text.toString();
    }
    
    /**
     * Returns null when the file is missing, because Gson returns null for empty input, and also
     * when the JSON does not parse. Callers must handle null.
     */
    public Movimiento GetMovimientoFromJSON(long idMovimiento)
    {
    	Movimiento mov = null;
    	//Leer Archivo JSON
    	String json = this.GetJSONFileMovimiento(idMovimiento);
    	
    	
    	//Convetir en objeto Movimiento
    	try
    	{
    		Log.v("JSON Movimiento", json);
    		Gson gson = new Gson();
    		// Fields absent from the JSON keep the defaults of a new Movimiento.
    		mov = gson.fromJson(json, Movimiento.class);
    	}catch (Exception e) 
    	{
    		Log.e("ERROR", "JSON not valid: "+e.toString());
		}   
    	
    	return mov;
    }
    
    /**
     * One delivery point per distinct direccion_id among pending rows in the current domain,
     * ordered by company, city, address and extra address. With SELECT * and GROUP BY, SQLite
     * fills the other columns from one arbitrary row of each group.
     */
    public List<PuntoEntrega> GetPuntosEntregaPendientes()
    {
    	String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE "+ COLUMN_DOMINIO_ID + " = " + Environment.CurrentUser.Dominio.ID +" and"
            	+ " "+ COLUMN_RECEPCION_REALIZADA + " = 0  GROUP BY "+ COLUMN_DIRECCION_ID +"  ORDER BY "+ COLUMN_EMPRESA + ", "
            	+ "" + COLUMN_CIUDAD + ", " + COLUMN_DIRECCION +", " + COLUMN_DIRECCION_ADICIONAL;
        
        Log.i(LOG, selectQuery);
        List<PuntoEntrega> direccions = new ArrayList<PuntoEntrega>();  
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (c != null)
        {
        	if (c.moveToFirst())
        	{
        		while (c.isAfterLast() == false)
        		{
	                 	PuntoEntrega direccion = new PuntoEntrega();
	     				direccion.Ciudad = c.getString(c.getColumnIndex(COLUMN_CIUDAD));
	     				direccion.Direccion = c.getString(c.getColumnIndex(COLUMN_DIRECCION));
	     				direccion.DireccionAdicional = c.getString(c.getColumnIndex(COLUMN_DIRECCION_ADICIONAL));
	     				// DominioID is filled here, unlike the PuntoEntrega built by
	     				// getMovimientoFromCursor.
	     				direccion.DireccionID = c.getLong(c.getColumnIndex(COLUMN_DIRECCION_ID));
	     				direccion.DominioID = c.getInt(c.getColumnIndex(COLUMN_DOMINIO_ID));
	     				direccion.Empresa = c.getString(c.getColumnIndex(COLUMN_EMPRESA));
	     				direccion.EmpresaID = c.getInt(c.getColumnIndex(COLUMN_EMPRESA_ID));
	     				direccion.GeoLatitud = c.getString(c.getColumnIndex(COLUMN_GEO_LATITUD));
	     				direccion.GeoLongitud = c.getString(c.getColumnIndex(COLUMN_GEO_LONGITUD));
	     				
	     				//Verificaciones de campos nulos
     			     	if (TextUtils.isEmpty(direccion.Ciudad))
     			     	{
     			     		direccion.Ciudad = "";
     			     	}
     			     	if (TextUtils.isEmpty(direccion.Direccion))
     			     	{
     			     		direccion.Direccion = "";
     			     	}
     			     	if (TextUtils.isEmpty(direccion.DireccionAdicional))
     			     	{
     			     		direccion.DireccionAdicional = "";
     			     	}
     			     	if (TextUtils.isEmpty(direccion.Empresa))
     			     	{
     			     		direccion.Empresa = "";
     			     	}
     			     	if (TextUtils.isEmpty(direccion.GeoLatitud))
     			     	{
     			     		direccion.GeoLatitud = "";
     			     	}
     			     	if (TextUtils.isEmpty(direccion.GeoLongitud))
     			     	{
     			     		direccion.GeoLongitud = "";
     			     	}
     			     	if (TextUtils.isEmpty(direccion.ProveedorPosicionamiento))
     			     	{
     			     		direccion.ProveedorPosicionamiento = "";
     			     	}
     			     	if (TextUtils.isEmpty(direccion.RucEmpresa))
     			     	{
     			     		direccion.RucEmpresa = "";
     			     	}
     			     	if (TextUtils.isEmpty(direccion.Sector))
     			     	{
     			     		direccion.Sector = "";
     			     	}
	     				
	     				direccions.add(direccion);
            		 	c.moveToNext();
        			}
        		}
           
        	c.close();
        }
        
        return direccions;
    }
    
	/**
	 * Full pending movements of the current domain, lowest prioridad_peso first. Rows with equal
	 * weight come back in no guaranteed order.
	 */
	public List<Movimiento> GetMovimientosPendientes()
    {
    	String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE "+ COLUMN_DOMINIO_ID + " = " + Environment.CurrentUser.Dominio.ID +" and"
            	+ " "+ COLUMN_RECEPCION_REALIZADA + " = 0  ORDER BY "+ COLUMN_PRIORIDAD_PESO + " asc ";
        
        Log.i(LOG, selectQuery);
        List<Movimiento> movimientos = new ArrayList<Movimiento>();  
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        
        if (c != null)
        {
        	if (c.moveToFirst())
        	{
        		while (c.isAfterLast() == false)
        		{
        			Movimiento movimiento = this.getMovimientoFromCursor(c);
	     			movimientos.add(movimiento);
            		 c.moveToNext();
        			}
        		}
           
        	c.close();
        }
       
        return movimientos;
    }
	
	/**
	 * Turns the array into a quoted SQL list and delegates to the String overload. Example: {"A",
	 * "O'B"} becomes 'A','O''B'. A null element becomes 'null', and an empty array gives "", which
	 * returns an empty list.
	 */
	public List<Movimiento> GetMovimientosPendientesPorAgrupadores(String[] agrupadores, String keyTipo)
	{
		if (agrupadores == null){
			return new ArrayList<Movimiento>();
		}

		String agrStr = "";		
		int i = 0;
		for (String agrupador : agrupadores) {
			i++;
			// Escape single quotes so each value stays a single SQL literal
			String valor = String.valueOf(agrupador).replace("'", "''");
			if (i < agrupadores.length){
				agrStr += "'" + valor + "',";
			}else{
				agrStr += "'" + valor + "'";
			}
		}

		return GetMovimientosPendientesPorAgrupadores(agrStr, keyTipo);
	}
	
	/**
	 * agrupadores is inserted into IN ( ... ) as given, so it must already be a comma-separated
	 * list of quoted SQL literals, as the array overload builds. keyTipo is bound as a LIKE
	 * parameter, so % and _ in it act as wildcards and ASCII letters match case-insensitively.
	 */
	public List<Movimiento> GetMovimientosPendientesPorAgrupadores(String agrupadores, String keyTipo)
	{
		if (TextUtils.isEmpty(agrupadores)){
			return new ArrayList<Movimiento>();
		}
		
    	String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE "+ COLUMN_DOMINIO_ID + " = " + Environment.CurrentUser.Dominio.ID +" and"
            	+ " "+ COLUMN_RECEPCION_REALIZADA + " = 0  and "+ COLUMN_AGRUPADO_POR + " in ("+ agrupadores +") ";
    	
    	String[] args = null;
    	// An empty or null keyTipo drops the type filter, and args stays null because the query
    	// then has no placeholder.
    	if (!TextUtils.isEmpty(keyTipo)){
    		selectQuery += " and "+ COLUMN_KEY_TIPO_MOVIMIENTO + " like ? ";
    		args = new String[] { keyTipo };
    	}
    	
    	selectQuery += " ORDER BY "+ COLUMN_PRIORIDAD_PESO + " asc ";
    	
        Log.i(LOG, selectQuery);
        List<Movimiento> movimientos = new ArrayList<Movimiento>();  
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, args);
        
        if (c != null)
        {
        	if (c.moveToFirst())
        	{
        		while (c.isAfterLast() == false)
        		{
        			Movimiento movimiento = this.getMovimientoFromCursor(c);
        			//Seleccionar todos
        			movimiento.setIsChecked(true);
        			movimientos.add(movimiento);
        			c.moveToNext();
        		}
        	}
           
        	c.close();
        }
       
        return movimientos;
	}
	
	/**
	 * Joins the ids with commas and delegates. Example: {5, 8} becomes "5,8". An empty array gives
	 * "", which returns an empty list.
	 */
	public List<Movimiento> GetMovimientosPendientesPorIDsMovimientos(long[] identificadores, String keyTipo)
	{
		if (identificadores == null){
			return new ArrayList<Movimiento>();
		}

		String agrStr = "";		
		int i = 0;
		for (long id : identificadores) {
			i++;
			if (i < identificadores.length){
				agrStr += id + ",";
			}else{
				agrStr += id;
			}
		}

		return GetMovimientosPendientesPorIDsMovimientos(agrStr, keyTipo);
	}
	
	/**
	 * identificadores is inserted into IN ( ... ) as given and must be a comma-separated list of
	 * numbers. keyTipo is handled as in the agrupadores version.
	 */
	public List<Movimiento> GetMovimientosPendientesPorIDsMovimientos(String identificadores, String keyTipo)
	{
		if (TextUtils.isEmpty(identificadores)){
			return new ArrayList<Movimiento>();
		}
		
    	String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE "+ COLUMN_DOMINIO_ID + " = " + Environment.CurrentUser.Dominio.ID +" and"
            	+ " "+ COLUMN_RECEPCION_REALIZADA + " = 0  and "+ COLUMN_ID_MOVIMIENTO + " in ("+ identificadores +") ";
    	
    	String[] args = null;
    	if (!TextUtils.isEmpty(keyTipo)){
    		selectQuery += " and "+ COLUMN_KEY_TIPO_MOVIMIENTO + " like ? ";
    		args = new String[] { keyTipo };
    	}
    	
    	selectQuery += " ORDER BY "+ COLUMN_PRIORIDAD_PESO + " asc ";
    	
        Log.i(LOG, selectQuery);
        List<Movimiento> movimientos = new ArrayList<Movimiento>();  
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, args);
        
        if (c != null)
        {
        	if (c.moveToFirst())
        	{
        		while (c.isAfterLast() == false)
        		{
        			Movimiento movimiento = this.getMovimientoFromCursor(c);
        			//Seleccionar todos
        			movimiento.setIsChecked(true);
        			movimientos.add(movimiento);
        			c.moveToNext();
        		}
        	}
           
        	c.close();
        }
       
        return movimientos;
	}
	
	/**
	 * Pending movements for one delivery address in the current domain, pre-checked and lowest
	 * weight first. Ids of 0 or below return an empty list without querying.
	 */
	public List<Movimiento> GetMovimientosPendientesPorPuntoDeEntrega(long direccionID, String keyTipo)
	{
		if (direccionID <= 0)
		{
			return new ArrayList<Movimiento>();
		}
		
		String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE "+ COLUMN_DOMINIO_ID + " = " + Environment.CurrentUser.Dominio.ID +" and"
            	+ " "+ COLUMN_RECEPCION_REALIZADA + " = 0  and "+ COLUMN_DIRECCION_ID + " = " + direccionID + " ";
    	
    	String[] args = null;
    	if (!TextUtils.isEmpty(keyTipo)){
    		selectQuery += " and "+ COLUMN_KEY_TIPO_MOVIMIENTO + " like ? ";
    		args = new String[] { keyTipo };
    	}
    	
    	selectQuery += " ORDER BY "+ COLUMN_PRIORIDAD_PESO + " asc ";
    	
        Log.i(LOG, selectQuery);
        List<Movimiento> movimientos = new ArrayList<Movimiento>();  
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, args);
        
        if (c != null)
        {
        	if (c.moveToFirst())
        	{
        		while (c.isAfterLast() == false)
        		{
        			Movimiento movimiento = this.getMovimientoFromCursor(c);
        			//Seleccionar todos
        			movimiento.setIsChecked(true);
        			movimientos.add(movimiento);
        			c.moveToNext();
        		}
        	}
           
        	c.close();
        }
       
        return movimientos;
	}
	
	/**
	 * One Agrupador per distinct agrupado_por among pending rows in the current domain, with its
	 * row count, ordered by value. Rows whose value is NULL form their own group, and its Valor is
	 * normalized to "".
	 */
	public List<Agrupador> GetAgrupadoresPendientes()
	{
		String selectQuery = "SELECT "+ COLUMN_AGRUPADO_POR + ", Count("+ COLUMN_ID +") as cant_movimientos " +
                                " FROM " + TABLE_NAME + " WHERE "+ COLUMN_DOMINIO_ID + " = " + Environment.CurrentUser.Dominio.ID +" and"
            	                + " "+ COLUMN_RECEPCION_REALIZADA + " = 0  GROUP BY "+ COLUMN_AGRUPADO_POR +"  ORDER BY "+ COLUMN_AGRUPADO_POR;
        
        Log.i(LOG, selectQuery);
        List<Agrupador> agrupadores = new ArrayList<Agrupador>();  
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (c != null)
        {
        	if (c.moveToFirst())
        	{
        		while (c.isAfterLast() == false)
        		{
	                 	Agrupador agrupador = new Agrupador();
	     				agrupador.Valor = c.getString(c.getColumnIndex(COLUMN_AGRUPADO_POR));
	     				// cant_movimientos is the alias given to Count(ID) in the query above and
	     				// must stay in step with it.
	     				agrupador.CantidadMovimientos = c.getInt(c.getColumnIndex("cant_movimientos"));
	     				
	     				//Verificaciones de campos nulos
     			     	if (TextUtils.isEmpty(agrupador.Valor))
     			     	{
     			     		agrupador.Valor = "";
     			     	}
	     				
	     				agrupadores.add(agrupador);
            		 	c.moveToNext();
        			}
        		}
           
        	c.close();
        }
        
        return agrupadores;   
	}
	
	/**
	 * First pass of the per-client view: distinct (client id, client name) pairs among pending
	 * rows in the current domain, ordered by name. Each gets an empty Movimientos list for the
	 * second pass to replace.
	 */
	private List<MovimientosPorCliente> getMovimientosPendientesPorClienteParcial()
    {
    	String selectQuery = "SELECT "+ COLUMN_CLIENTE_ID + ", "+ COLUMN_CLIENTE + " " +
                    		 "FROM " + TABLE_NAME + " WHERE "+ COLUMN_DOMINIO_ID + " = " + Environment.CurrentUser.Dominio.ID +" and"
            				 + " "+ COLUMN_RECEPCION_REALIZADA + " = 0  GROUP BY "+ COLUMN_CLIENTE_ID + ", " + COLUMN_CLIENTE +
        				 	 " ORDER BY "+ COLUMN_CLIENTE +" ";
        
        Log.i(LOG, selectQuery);
        List<MovimientosPorCliente> movimientosPorCliente = new ArrayList<MovimientosPorCliente>();  
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (c != null)
        {
        	if (c.moveToFirst())
        	{
        		while (c.isAfterLast() == false)
        		{
	                 	MovimientosPorCliente mc = new MovimientosPorCliente();
	                 	mc.ClienteID = c.getInt(c.getColumnIndex(COLUMN_CLIENTE_ID));
	                 	mc.ClienteNombre = c.getString(c.getColumnIndex(COLUMN_CLIENTE));
	                 	mc.Movimientos = new ArrayList<Movimiento>();
	                 	
	                 	//Verificaciones de campos nulos
     			     	if (TextUtils.isEmpty(mc.ClienteNombre))
     			     	{
     			     		mc.ClienteNombre = "";
     			     	}
	     				
	     				movimientosPorCliente.add(mc);
	     				c.moveToNext();
        			}
        		}
           
        	c.close();
        }
        
        return movimientosPorCliente;
    }
	
	/**
	 * Second pass for one client: every pending row in the current domain with that cliente_id, in
	 * no particular order.
	 */
	private List<Movimiento> getMovimientosPendientesPorCliente(int clienteID)
    {
    	String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE "+ COLUMN_DOMINIO_ID + " = " + Environment.CurrentUser.Dominio.ID +" and"
            + " "+ COLUMN_RECEPCION_REALIZADA + " = 0 and "+ COLUMN_CLIENTE_ID + " = " + clienteID ;
        
        Log.i(LOG, selectQuery);
        List<Movimiento> movimientos = new ArrayList<Movimiento>();  
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (c != null)
        {
        	if (c.moveToFirst())
        	{
        		while (c.isAfterLast() == false)
        		{
        			Movimiento movimiento = this.getMovimientoFromCursor(c);
        			movimientos.add(movimiento);
        			c.moveToNext();
        		}
        	}
           
        	c.close();
        }
        
        return movimientos;
    }
	
	/**
	 * Runs one query for the client list and then one more per client. A client id stored under
	 * two different names forms two groups, and each is filled with all of that id's rows.
	 */
	public List<MovimientosPorCliente> GetMovimientosPendientesPorCliente()
    {
    	List<MovimientosPorCliente> movimientosPorCliente = new ArrayList<MovimientosPorCliente>();
    	
    	// The list created just above is discarded and replaced by the first-pass result.
    	movimientosPorCliente = this.getMovimientosPendientesPorClienteParcial();

        for (MovimientosPorCliente mc : movimientosPorCliente) 
        {
			mc.Movimientos = this.getMovimientosPendientesPorCliente(mc.ClienteID);
		}
        
        return movimientosPorCliente;
    }

	/**
	 * First pass of the per-city view: distinct city names among pending rows in the current
	 * domain, alphabetical. A NULL city is normalized to "".
	 */
	private List<PuntoEntregaPorCiudad> getPuntosEntregaPorCiudadPendientesParcial()
	{
		String selectQuery = "SELECT "+ COLUMN_CIUDAD + " " +
		                     "FROM " + TABLE_NAME + " WHERE "+ COLUMN_DOMINIO_ID + " = " + Environment.CurrentUser.Dominio.ID +" and"
		                     + " "+ COLUMN_RECEPCION_REALIZADA + " = 0  GROUP BY "+ COLUMN_CIUDAD +
		                     "  ORDER BY "+ COLUMN_CIUDAD +" ";
		
		Log.i(LOG, selectQuery);
		List<PuntoEntregaPorCiudad> ciudades = new ArrayList<PuntoEntregaPorCiudad>();  
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		
		// looping through all rows and adding to list
		if (c != null)
		{
			if (c.moveToFirst())
			{
				while (c.isAfterLast() == false)
				{
					PuntoEntregaPorCiudad cd = new PuntoEntregaPorCiudad();
					cd.Ciudad = c.getString(c.getColumnIndex(COLUMN_CIUDAD));
					cd.PuntosEntrega = new ArrayList<PuntoEntrega>();
					
					//Verificaciones de campos nulos
     			     if (TextUtils.isEmpty(cd.Ciudad))
     			     {
     			    	 cd.Ciudad = "";
     			     }
	     				
     			     ciudades.add(cd);
     			     c.moveToNext();
				}
			}
			
			c.close();
	    }
	    
	    return ciudades;
	}
	
	/**
	 * Delivery points for one city, one per direccion_id, with the same ordering and arbitrary-row
	 * columns as GetPuntosEntregaPendientes. The city is matched with LIKE, so ASCII case
	 * differences still match, and % or _ in a name act as wildcards.
	 */
	private List<PuntoEntrega> getPuntosEntregaPorCiudadPendientes(String ciudad)
    {
    	String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE "+ COLUMN_DOMINIO_ID + " = " + Environment.CurrentUser.Dominio.ID +" and"
            	+ " "+ COLUMN_RECEPCION_REALIZADA + " = 0 and "+ COLUMN_CIUDAD + " like ?  GROUP BY "+ COLUMN_DIRECCION_ID +"  ORDER BY "+ COLUMN_EMPRESA + ", "
            	+ "" + COLUMN_CIUDAD + ", " + COLUMN_DIRECCION +", " + COLUMN_DIRECCION_ADICIONAL;
        
        Log.i(LOG, selectQuery);
        List<PuntoEntrega> direccions = new ArrayList<PuntoEntrega>();  
        SQLiteDatabase db = this.getReadableDatabase();
        // The city is passed as a bound argument rather than spliced into the SQL, so quotes in a
        // city name do not change the query.
        Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(ciudad) });
        
        // looping through all rows and adding to list
        if (c != null)
        {
        	if (c.moveToFirst())
        	{
        		while (c.isAfterLast() == false)
        		{
	                 	PuntoEntrega direccion = new PuntoEntrega();
	     				direccion.Ciudad = c.getString(c.getColumnIndex(COLUMN_CIUDAD));
	     				direccion.Direccion = c.getString(c.getColumnIndex(COLUMN_DIRECCION));
	     				direccion.DireccionAdicional = c.getString(c.getColumnIndex(COLUMN_DIRECCION_ADICIONAL));
	     				direccion.DireccionID = c.getLong(c.getColumnIndex(COLUMN_DIRECCION_ID));
	     				direccion.DominioID = c.getInt(c.getColumnIndex(COLUMN_DOMINIO_ID));
	     				direccion.Empresa = c.getString(c.getColumnIndex(COLUMN_EMPRESA));
	     				direccion.EmpresaID = c.getInt(c.getColumnIndex(COLUMN_EMPRESA_ID));
	     				direccion.GeoLatitud = c.getString(c.getColumnIndex(COLUMN_GEO_LATITUD));
	     				direccion.GeoLongitud = c.getString(c.getColumnIndex(COLUMN_GEO_LONGITUD));
	     				
	     				//Verificaciones de campos nulos
     			     	if (TextUtils.isEmpty(direccion.Ciudad))
     			     	{
     			     		direccion.Ciudad = "";
     			     	}
     			     	if (TextUtils.isEmpty(direccion.Direccion))
     			     	{
     			     		direccion.Direccion = "";
     			     	}
     			     	if (TextUtils.isEmpty(direccion.DireccionAdicional))
     			     	{
     			     		direccion.DireccionAdicional = "";
     			     	}
     			     	if (TextUtils.isEmpty(direccion.Empresa))
     			     	{
     			     		direccion.Empresa = "";
     			     	}
     			     	if (TextUtils.isEmpty(direccion.GeoLatitud))
     			     	{
     			     		direccion.GeoLatitud = "";
     			     	}
     			     	if (TextUtils.isEmpty(direccion.GeoLongitud))
     			     	{
     			     		direccion.GeoLongitud = "";
     			     	}
     			     	if (TextUtils.isEmpty(direccion.ProveedorPosicionamiento))
     			     	{
     			     		direccion.ProveedorPosicionamiento = "";
     			     	}
     			     	if (TextUtils.isEmpty(direccion.RucEmpresa))
     			     	{
     			     		direccion.RucEmpresa = "";
     			     	}
     			     	if (TextUtils.isEmpty(direccion.Sector))
     			     	{
     			     		direccion.Sector = "";
     			     	}
	     				
	     				direccions.add(direccion);
            		 	c.moveToNext();
        			}
        		}
           
        	c.close();
        }
        
        return direccions;
    }
	
	/**
	 * Runs one query for the city list and then one more per city. The per-city lookups are made
	 * in the same order as the alphabetical city list.
	 */
	public List<PuntoEntregaPorCiudad> GetPuntosEntregaPorCiudadPendientes()
    {
    	List<PuntoEntregaPorCiudad> ciudades = new ArrayList<PuntoEntregaPorCiudad>();
    	
    	ciudades = this.getPuntosEntregaPorCiudadPendientesParcial();

        for (PuntoEntregaPorCiudad cd : ciudades) 
        {
			// Each city group's empty list from the first pass is replaced by the delivery points
			// found for that name.
			cd.PuntosEntrega = this.getPuntosEntregaPorCiudadPendientes(cd.Ciudad);
		}
        
        return ciudades;
    }
}

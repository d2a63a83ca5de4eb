/*
 * Keeps the state of one reception in a single static map, keyed by the string constants below and
 * shared by every screen that imports this class. terminarSessionRecepcion clears the map and puts
 * back two sentinel entries: SESSION_ID as SESSION_INVALIDA and CLIENTE_CALIFICACION as
 * CALIFICACION_INVALIDA. The static initializer runs it when the class loads, and
 * crearSessionRecepcion runs it again before storing a new session id. The typed getters cast
 * whatever value was stored under a key. getTipoMovimientoById looks up movement types in the list
 * held by the common Environment.
 */
package it.normelor.pod.recepciones;

import android.util.Log;

import it.normelor.pod.common.Environment;
import it.normelor.pod.webService.entities.TipoMovimiento;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RecepcionesEnvironment {


    public static final int RECEPCION_INDIVIDUAL = 1;
    public static final int RECEPCION_MASIVA = 2;
    public final static int TIPO_MOVIMIENTO_RECEPCION = 1;
    public final static int TIPO_MOVIMIENTO_RETIRO = 1009;
    public final static List<String> LISTA_VACIA = new ArrayList<String>();

    /**
     * Callers write to this map directly as well as through the methods here. The value stored
     * under a key must have the type that the matching getValor getter casts to.
     */
    public static Map<String, Object> valores_recepcion = new HashMap<String, Object>();

    /**
     * Sentinel session id meaning that no reception session is open. It is stored on every reset
     * and compared in crearSessionRecepcion.
     */
    public final static long SESSION_INVALIDA = -9884700123332L;

    /**
     * Sentinel meaning that no rating has been stored. MovimientoCalificarFirmarActivity preloads
     * its rating bar only when the stored value differs from this.
     */
    public final static float CALIFICACION_INVALIDA = 1.0f;

    //CONSTANTES SESSION
    public static final String SESSION_ID = "SESSION_ID";

    //CONSTANTES PERMITIDAS

    public static final String TIPO_RECEPCION = "TIPO_RECEPCION";
    public static final String CANTIDAD_TOTAL_BULTOS = "CANTIDAD_TOTAL_BULTOS";
    public static final String CANTIDAD_MODIFICADA_BULTOS = "CANTIDAD_MODIFICADA_BULTOS";
    public static final String CATEGORIA_MOTIVO = "CATEGORIA_MOTIVO";
    public static final String MOTIVO = "MOTIVO";

    public static final String CLIENTE_NOMBRE = "CLIENTE_NOMBRE";
    public static final String CLIENTE_COMENTARIO = "CLIENTE_COMENTARIO";
    public static final String CLIENTE_CALIFICACION = "CLIENTE_CALIFICACION";
    public static final String CLIENTE_HA_FIRMADO = "CLIENTE_HA_FIRMADO";

    public static final String TRANSPORTISTA_OBSERVACION = "TRANSPORTISTA_OBSERVACION";

    public static final String ARCHIVOS_FOTOS = "ARCHIVOS_FOTOS";
    public static final String ARCHIVO_FIRMA = "ARCHIVO_FIRMA";

    public static final String FOTOS_NOMBRES = "FOTOS_NOMBRES";

    static {
        // Runs on class load so that SESSION_ID and CLIENTE_CALIFICACION have values before any
        // getter reads them.
        terminarSessionRecepcion();
    }

    //MANEJO DE SESSION
    public static void crearSessionRecepcion(Date fecha) throws Exception {
        // The reset below drops every key, including photos, signature and client data, not just
        // the session id.
        System.out.println("Se va a cerrar la session anterior.");
        Log.i("info", "Se va a cerrar la session anterior.");

        terminarSessionRecepcion();

        // The id is read through toString because the map stores it boxed as an Object.
        long id_session_actual = Long.valueOf(valores_recepcion.get(SESSION_ID).toString());

        if (id_session_actual != SESSION_INVALIDA) {
            throw new Exception("La session no puede iniciar porque ya ha iniciado o no se ha cerrado.");
        }

        // The new session id is the date's epoch milliseconds, so fecha must not be null.
        valores_recepcion.put(SESSION_ID, fecha.getTime());
    }

    /**
     * Clearing first and then re-adding the sentinels leaves exactly two entries in the map.
     */
    public static void terminarSessionRecepcion() {

        valores_recepcion.clear();
        valores_recepcion.put(CLIENTE_CALIFICACION, CALIFICACION_INVALIDA);
        valores_recepcion.put(SESSION_ID, SESSION_INVALIDA);
    }

    public static String getValorString(String variable) {
        return (String) valores_recepcion.get(variable);
    }

    public static long getValorLong(String variable) {
        return (Long) valores_recepcion.get(variable);
    }

    public static int getValorInt(String variable) {
        return (Integer) valores_recepcion.get(variable);
    }

    public static float getValorFloat(String variable) {
        return (Float) valores_recepcion.get(variable);
    }

    public static Object getValorObjeto(String variable) {
        return valores_recepcion.get(variable);
    }

    /**
     * Scans the list in order and returns the first type whose ID matches. It returns null when no
     * type matches.
     */
    public static TipoMovimiento getTipoMovimientoById(int id){
        for(TipoMovimiento movimiento: Environment.TiposMovimiento){
            if(movimiento.ID == id) return movimiento;
        }
        return null;
    }
}

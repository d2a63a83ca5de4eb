/*
 * Contract for building or cancelling an operation as a Runnable, given a context, one of the
 * screen-type constants and an array of parcelable data; the reception-mode constants are declared
 * alongside.
 */
package it.normelor.pod.interfaces;

import android.content.Context;
import android.os.Parcelable;

public interface Receptable {
    public static final int TIPO_PANTALLA_RECEPCION = 1;
    public static final int TIPO_NOTIFICACION = 2;
    public static final int TIPO_PANTALLA_RETIRO = 3;


    public static final int RECEPCION_INDIVIDUAL = 1;
    public static final int RECEPCION_MASIVA = 2;

    Runnable generar_operacion(Context context, int tipo_pantalla, Parcelable[] datas);
    Runnable cancelar_operacion(Context context, int tipo_pantalla, Parcelable[] datas);
}

/*
 * Plain holders for photo rows and for rows pairing a photo ID with a movement ID, with getters
 * and setters for each field. The photo holder also turns its stored synchronization time, a
 * millisecond count kept as text, into a Date.
 */
package it.normelor.pod.bdd;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class Foto
{
    /**
     * The sync time is kept as text and converted only on request by retornaFechaSincronizacion.
     */
    public static class FotoTbl
    {
        private int foto_id;
        private String foto_path;
        private int foto_sincronizada;
        private String foto_fecha_sincronizacion; //-- Tomado en un long
        private int es_firma;

        public int getFoto_id() {
            return foto_id;
        }

        public void setFoto_id(int foto_id) {
            this.foto_id = foto_id;
        }

        public String getFoto_path() {
            return foto_path;
        }

        public void setFoto_path(String foto_path) {
            this.foto_path = foto_path;
        }

        public int getFoto_sincronizada() {
            return foto_sincronizada;
        }

        public void setFoto_sincronizada(int foto_sincronizada) {
            this.foto_sincronizada = foto_sincronizada;
        }

        public String getFoto_fecha_sincronizacion() {
            return foto_fecha_sincronizacion;
        }

        public void setFoto_fecha_sincronizacion(String foto_fecha_sincronizacion) {
            this.foto_fecha_sincronizacion = foto_fecha_sincronizacion;
        }

        public int getEs_firma() {
            return es_firma;
        }

        public void setEs_firma(int es_firma) {
            this.es_firma = es_firma;
        }

        /**
         * Devuelve la fecha de sincronizacion a partir del valor en milisegundos guardado,
         * o null si no es un numero valido.
         */
        public Date retornaFechaSincronizacion()
        {
            Date retorno;
            try
            {
                // Long.valueOf throws NumberFormatException both for non-numeric text and for
                // null, so an unset field also yields null. For example, "86400000" gives the
                // instant one day after the epoch.
                long longFecha = Long.valueOf(foto_fecha_sincronizacion);

                Calendar c = Calendar.getInstance();
                // The calendar's default time zone does not change the instant; it only matters if
                // the Date is later formatted.
                c.setTimeInMillis(longFecha);
                retorno = c.getTime();
            }
            catch (NumberFormatException e)
            {
                Log.e("error", "Error convirtiendo fecha en n\u00famero.", e);
                retorno = null; //Si genera error dejo null
            }

            return retorno;
        }
    }

    /**
     * Holds one photo and movement pair, so a photo linked to several movements needs one instance
     * per movement.
     */
    public static class FotoMovimientoTbl
    {
        private int foto_id;
        private int movimiento_id;

        public int getFoto_id() {
            return foto_id;
        }

        public void setFoto_id(int foto_id) {
            this.foto_id = foto_id;
        }

        public int getMovimiento_id() {
            return movimiento_id;
        }

        public void setMovimiento_id(int movimiento_id) {
            this.movimiento_id = movimiento_id;
        }
    }
}

/*
 * Describes a photo by its file path, capture time, notes and type key, and hands bitmap loading
 * and deletion to PathUtils. Every constructor stamps fecha with the current date-time formatted
 * for the user. A photo counts as valid only when its path is non-empty, and each file method
 * returns false, null or an empty string without touching storage when the path is empty.
 */
package it.normelor.pod.models;

import android.graphics.Bitmap;
import android.text.TextUtils;

import it.normelor.pod.common.DateUtils;
import it.normelor.pod.common.PathUtils;

import java.io.FileNotFoundException;

public class Foto {
    public String fecha = "";
    public String rutaFisica = "";
    public String observaciones = "";
    public String tipoFotoKey = "";

    public Foto() {
        this.fecha = DateUtils.GetCurrentDateTimeInStringForUser();
    }

    public Foto(String tipoFotoKey) {
        this.fecha = DateUtils.GetCurrentDateTimeInStringForUser();
        this.tipoFotoKey = tipoFotoKey;
    }

    public Foto(String rutaFisica, String tipoFotoKey) {
        this.fecha = DateUtils.GetCurrentDateTimeInStringForUser();
        this.rutaFisica = rutaFisica;
        this.tipoFotoKey = tipoFotoKey;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(this.rutaFisica);
    }

    public String getFileName() {

        if(TextUtils.isEmpty(this.rutaFisica))
            return  "";
        else
            return this.rutaFisica.substring(this.rutaFisica.lastIndexOf("/")+1);
    }

    public boolean deleteBitmap() throws FileNotFoundException {
        if(TextUtils.isEmpty(this.rutaFisica))
            return  false;

        return PathUtils.deleteBitmapFromStorage(this.rutaFisica);
    }

    public Bitmap getBitmap() throws FileNotFoundException {
        if(TextUtils.isEmpty(this.rutaFisica))
            return  null;

        return PathUtils.getBitmapFromStorage(this.rutaFisica);
    }

    public Bitmap getBitmapSmaller() throws FileNotFoundException {
        if(TextUtils.isEmpty(this.rutaFisica))
            return  null;

        return PathUtils.getBitmapFromStorageSmaller(this.rutaFisica);
    }

}

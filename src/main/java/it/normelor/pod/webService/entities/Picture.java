/*
 * Holds a captured bitmap with its date, notes and path, and encodes the bitmap to JPEG on
 * request.
 */
package it.normelor.pod.webService.entities;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class Picture{

    public int ID;
    public Bitmap foto;
    public String fecha;
    public String observaciones;
    public String path_foto;

    public Picture(){

        ID = 0;
        foto = null;
        fecha = "";
        observaciones = "";
        path_foto = "";
    }

    /**
     * ID and path_foto keep their defaults, so the path stays empty until it is assigned.
     */
    public Picture(Bitmap foto, String fecha, String observaciones){

        ID = 0;
        path_foto = "";

        this.foto = foto;
        this.fecha = fecha;
        this.observaciones = observaciones;
    }

    /**
     * Compresses at quality 100 into a new in-memory stream on each call; foto must be non-null,
     * and callers read the bytes through the ByteArrayOutputStream type.
     */
    public OutputStream GetStreamFromPicture(){

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        int quality = 100;
        this.foto.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);

        return outputStream;
    }
}

/*
 * Saves, loads, downsamples and deletes JPEG images kept in the app's private image directory.
 * GetFilePathForImages chooses a file name from the image type and the current timestamp, and
 * saveToInternalSorage compresses a Bitmap into that file and returns its path. The load and
 * delete methods take that stored path back as input.
 */
package it.normelor.pod.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PathUtils {

    /**
     * Compresses the bitmap as JPEG at quality 80 into a newly named file and returns the absolute
     * path string. Write errors are printed and rethrown to the caller.
     */
    public static String saveToInternalSorage(Context context, String tipoImagen, Bitmap image) throws Exception {
        File mypath = GetFilePathForImages(context, tipoImagen);
        try {
            FileOutputStream fos = new FileOutputStream(mypath);

            image.compress(Bitmap.CompressFormat.JPEG,80,fos);
            fos.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        Log.i("IMG_getPath", mypath.getPath());

        return mypath.getPath();
    }

    /**
     * decodeStream returns null when the file exists but is not a decodable image, so only a
     * missing file raises an exception. The finally block closes the stream whether or not
     * decoding succeeds.
     */
    public static Bitmap getBitmapFromStorage(String pathFicheroImagen) throws FileNotFoundException {
        try {
            Log.i("IMG_READ", pathFicheroImagen);
            File f = new File(pathFicheroImagen);

            FileInputStream fis = new FileInputStream(f);
            try {
                return BitmapFactory.decodeStream(fis);
            } finally {
                try { fis.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
        catch(FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns the result of File.delete, which is false when the file exists but cannot be
     * removed. A path that does not exist throws FileNotFoundException instead of returning false.
     */
    public static boolean deleteBitmapFromStorage(String pathFicheroImagen) throws FileNotFoundException {
        try {
            Log.i("IMG_DELETE", pathFicheroImagen);
            File f = new File(pathFicheroImagen);

            if (f.exists()) {
                return f.delete();
            }
            else{
                throw new FileNotFoundException(pathFicheroImagen + " no existe.");
            }
        }
        catch(FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Decodes every eighth pixel in each dimension, so a 4000x3000 photo loads as 500x375. That
     * uses about 1/64 of the memory. A missing or undecodable file returns null and does not
     * throw.
     */
    public static Bitmap getBitmapFromStorageSmaller(String pathFicheroImagen) throws FileNotFoundException {

        Log.i("IMG_READ", pathFicheroImagen);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 8;
        options.inPurgeable = true;

        return BitmapFactory.decodeFile(pathFicheroImagen,options);
    }

    /**
     * Decodes the full image first, then scales to exactly max_width x max_height without keeping
     * the aspect ratio. Throws when the file is missing or cannot be decoded as an image.
     */
    public static Bitmap getBitmapFromStorageSmaller(String pathFicheroImagen, int max_width, int max_height) throws FileNotFoundException {

        Log.i("IMG_READ", pathFicheroImagen);

        Bitmap readedBitMap= BitmapFactory.decodeFile(pathFicheroImagen);
        if (readedBitMap == null)
            throw new FileNotFoundException(pathFicheroImagen + " no existe o no es una imagen.");

        return Bitmap.createScaledBitmap(readedBitMap, max_width, max_height, true);
    }

    /**
     * getDir creates the private directory if it is absent, and Android prefixes its name with
     * "app_". Signature images get SIGN_, follow-up photos get PICT_, and any other type gets no
     * prefix. The match ignores case.
     */
    public static File GetFilePathForImages(Context context, String tipoImagen){
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        String fechaHoy = DateUtils.GetCurrentDateTimeInStringForFilesOrLogs();
        String name = "";

        if (tipoImagen.equalsIgnoreCase("pod.foto.firma")) {
            name = "SIGN_" + fechaHoy + ".jpg";
        } else if (tipoImagen.equalsIgnoreCase("pod.foto.seguimiento")) {
            name = "PICT_" + fechaHoy + ".jpg";
        } else {
            name = fechaHoy + ".jpg";
        }

        Log.i("IMG", name);
        return new File(directory, name);
    }
}

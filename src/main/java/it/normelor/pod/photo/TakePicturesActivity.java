/*
 * Runs the camera and adds each shot as a Picture to the shared reception session list under
 * ARCHIVOS_FOTOS, then shows how many photos that list holds. dispatchTakePictureIntent creates
 * the target file and remembers its path in mCurrentPhotoPath. onActivityResult turns that file
 * into a Picture and clears the path. onSaveInstanceState and onCreate carry the path across a
 * recreation of the activity.
 */
package it.normelor.pod.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import it.normelor.pod.R;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.movimientos.process.FotosActivity;
import it.normelor.pod.movimientos.process.photos.FroyoAlbumDirFactory;
import it.normelor.pod.recepciones.RecepcionesEnvironment;
import it.normelor.pod.webService.entities.Picture;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Takes photos with the camera and appends each one as a Picture to the reception session under
 * ARCHIVOS_FOTOS. Aceptar returns RESULT_OK to the caller.
 */
public class TakePicturesActivity extends Activity {

    private static final int ACTION_TAKE_PHOTO = 873426276;
    private static final String PHOTO_PATH_KEY = "runid.storage.photoPath";

    /**
     * Absolute path of the file the camera is writing to. It is set just before the camera starts,
     * and it is null when no capture is pending or the last one has already been used.
     */
    private String mCurrentPhotoPath;
    private TextView tvCantidad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_pictures);
        tvCantidad = (TextView) findViewById(R.id.tv_cantidad_fotos);

        findViewById(R.id.btn_tomar_foto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
            }
        });
        findViewById(R.id.btn_fotos_aceptar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });

        // The count comes from whatever the session list already holds. After a recreation the
        // saved path is restored instead of a new capture being started, so the camera's pending
        // result can still find its file.
        mostrarCantidad();
        // The camera opens by itself on first creation, as FotosActivity does.
        if (savedInstanceState != null)
            mCurrentPhotoPath = savedInstanceState.getString(PHOTO_PATH_KEY);
        else
            dispatchTakePictureIntent();
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File dir = new FroyoAlbumDirFactory().getAlbumStorageDir(getString(R.string.album_name));
            dir.mkdirs();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // createTempFile inserts a unique number between prefix and suffix, so two shots taken
            // in the same second still get different files.
            File f = File.createTempFile("POD_IMG_" + timeStamp + "_", ".jpg", dir);
            mCurrentPhotoPath = f.getAbsolutePath();
            // The camera app receives a content URI from the FileProvider with this authority, not
            // a file path, and the write grant lets it fill the file.
            Uri photoURI = FileProvider.getUriForFile(this, "it.normelor.pod.provider", f);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(takePictureIntent, ACTION_TAKE_PHOTO);
        } catch (Exception e) {
            // Any failure while preparing the file or starting the camera leaves no pending path,
            // so a later result adds nothing; the message appears in an error dialog.
            mCurrentPhotoPath = null;
            ResultadoDialogHandler.ShowError(this, e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTION_TAKE_PHOTO && resultCode == RESULT_OK && mCurrentPhotoPath != null) {
            // Built from lessResolution's output for the saved file with both bounds at 800, a
            // capture time stamp and an empty third argument; path_foto keeps the full-size file's
            // path.
            Picture p = new Picture(FotosActivity.lessResolution(mCurrentPhotoPath, 800, 800),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "");
            p.path_foto = mCurrentPhotoPath;
            // Clearing the path stops a second result for the same capture from adding the photo
            // twice.
            mCurrentPhotoPath = null;

            List<Picture> fotos = (List<Picture>) RecepcionesEnvironment.getValorObjeto(RecepcionesEnvironment.ARCHIVOS_FOTOS);
            // The list is created on first use and stored in valores_recepcion, so later calls and
            // mostrarCantidad see the same list.
            if (fotos == null) {
                fotos = new ArrayList<Picture>();
                RecepcionesEnvironment.valores_recepcion.put(RecepcionesEnvironment.ARCHIVOS_FOTOS, fotos);
            }
            fotos.add(p);
            mostrarCantidad();
        }
    }

    private void mostrarCantidad() {
        List fotos = (List) RecepcionesEnvironment.getValorObjeto(RecepcionesEnvironment.ARCHIVOS_FOTOS);
        tvCantidad.setText(getString(R.string.fotos_cantidad, fotos == null ? 0 : fotos.size()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(PHOTO_PATH_KEY, mCurrentPhotoPath);
        super.onSaveInstanceState(outState);
    }
}

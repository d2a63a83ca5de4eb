/*
 * Manages the photos attached to one process. A JSON array of Foto arrives in the launching
 * intent; the user can take new pictures with the device camera app, browse them in a gallery, pan
 * and pinch-zoom the selected one, edit its observation through ObservacionActivity and delete it;
 * accept returns the edited list as JSON. The camera writes to a temporary file whose path is held
 * in mCurrentPhotoPath until the result arrives, then setPic downsamples it, stores it through
 * PathUtils and appends a new Foto. The handlers share the list imagenes, the selected index and
 * the camera flags, which are saved to and restored from the instance-state bundle across
 * recreation; pintarGaleria is called after each list change to rebuild the adapter and detail
 * views.
 */
package it.normelor.pod.movimientos.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import it.normelor.pod.R;
import it.normelor.pod.adapters.FotoGalleryAdapter;
import it.normelor.pod.common.PathUtils;
import it.normelor.pod.common.QuestionDialogHandler;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.models.Foto;
import it.normelor.pod.movimientos.process.photos.AlbumStorageDirFactory;
import it.normelor.pod.movimientos.process.photos.FroyoAlbumDirFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FotosActivity extends Activity {

    public static final int REQUEST_KEY = 9778667;
    /**
     * Intent extra key used both for the incoming JSON array of Foto and for the JSON array
     * returned with RESULT_OK, so the caller reads the result under the key it sent.
     */
    public static final String PROCESS_VALUE_KEY = "runid.process.takePictures";

    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreate and
     * onRestoreInstanceState.
     */
    private static final String OUTSTAGE_CAMERA_SHOWN_STORAGE_KEY = "runid.storage.cameraShown";
    private static final String OUTSTAGE_FOTO_SELECTED_STORAGE_KEY = "runid.storage.fotoSelected";
    private static final String OUTSTAGE_FOTOS_STORAGE_KEY = "runid.storage.fotos";
    private static final String OUTSTAGE_PHOTO_PATH_STORAGE_KEY = "runid.storage.photoPath";

    /**
     * Photos shown in the gallery; the adapter is built over this same list, and pintarGaleria
     * builds a new adapter whenever the list changes.
     */
    private List<Foto> imagenes = null;
    private ImageView imageView;
    private FotoGalleryAdapter adapter;
    private Gallery gallery;
    private ImageView btnAgregarObservacion;
    private TextView tvObservacion;
    private TextView tvFecha;

    // These matrices will be used to move and zoom image
    Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix taken when a gesture starts; each move rebuilds matrix from it, so
     * offsets and scales are relative to the gesture start and do not pile up event after event.
     */
    Matrix savedMatrix = new Matrix();

    // These PointF objects are used to record the point(s) the user is touching
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    /**
     * Finger spacing when the second pointer went down; the pinch scale is the current spacing
     * divided by this value.
     */
    float oldDist = 1f;


    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Current gesture: DRAG on the first finger down, ZOOM when a second finger lands more than 10
     * px away, and back to NONE as soon as any finger lifts.
     */
    int mode = NONE;


    /**
     * True once the camera has been launched; it is saved so that a recreated activity with an
     * empty list does not open the camera a second time.
     */
    private boolean cameraShown = false;
    /**
     * Position of the selected photo in imagenes; -1 means no photo is selected.
     */
    private int indiceFotoSeleccionada = -1;

    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
    /**
     * Absolute path of the file the camera was told to write to; null when no capture is pending,
     * and then handleBigCameraPhoto skips the result.
     */
    private  String mCurrentPhotoPath;
    private static final String JPEG_FILE_PREFIX = "POD_IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    /**
     * Runs when the user answers yes to the delete question. The bounds check also rejects the -1
     * no-selection value; the entry leaves the list only if its bitmap file was deleted, after
     * which the gallery is redrawn with the last photo selected.
     */
    Runnable eliminarFoto = new Runnable() {
        @Override
        public void run() {
            if (imagenes.size() > 0 && indiceFotoSeleccionada < imagenes.size() && indiceFotoSeleccionada >= 0){
                Foto foto = imagenes.get(indiceFotoSeleccionada);
                if (foto != null){
                    try {
                        if (foto.deleteBitmap()){
                            adapter.notifyDataSetInvalidated();
                            imagenes.remove(indiceFotoSeleccionada);
                            pintarGaleria();
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ResultadoDialogHandler.ShowError(FotosActivity.this,e.getMessage());
                    }
                }
            }
        }
    };


    View.OnClickListener mTakePicSOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Caps a process at five photos: with 5 or more already in the list the camera is not
            // launched and a notice is shown instead.
            if (imagenes.size() < 5){// menor a 5 fotos
                dispatchTakePictureIntent(ACTION_TAKE_PHOTO);
            }else{
                ResultadoDialogHandler.ShowNotifier(FotosActivity.this,"Ha superado la cantidad maxima de fotos que puede capturar en un proceso.");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fotos);


        // A saved bundle means the activity is being recreated, so the list comes from saved state
        // rather than the intent; this keeps photos added or deleted since launch.
        if (savedInstanceState != null) {
            this.cameraShown = savedInstanceState.getBoolean(OUTSTAGE_CAMERA_SHOWN_STORAGE_KEY, false);
            // The camera may still be writing to this file, and its result arrives after recreation.
            this.mCurrentPhotoPath = savedInstanceState.getString(OUTSTAGE_PHOTO_PATH_STORAGE_KEY);

            imagenes = new ArrayList<Foto>();
            Gson gson = new Gson();
            String data = savedInstanceState.getString(OUTSTAGE_FOTOS_STORAGE_KEY);
            // Gson returns null for a missing string, which leaves the list empty.
            Foto[] fotosArray = gson.fromJson(data, Foto[].class);

            if (fotosArray != null){
                this.imagenes.addAll(Arrays.asList(fotosArray));
            }
        } else {
            imagenes = new ArrayList<Foto>();
            Gson gson = new Gson();
            Intent intent = this.getIntent();
            String data = intent.getStringExtra(PROCESS_VALUE_KEY);
            // With no extra in the intent Gson returns null and the activity starts with no
            // photos.
            Foto[] fotosArray = gson.fromJson(data, Foto[].class);
            if (fotosArray != null){
                this.imagenes.addAll(Arrays.asList(fotosArray));
            }
        }
        mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        this.gallery = findViewById(R.id.galeria);
        this.btnAgregarObservacion = findViewById(R.id.btnAgregarObservacion);
        ImageView btnCapturar = findViewById(R.id.btnCapturarFoto);
        ImageView btnEliminar = findViewById(R.id.btnEliminarFoto);
        this.imageView = findViewById(R.id.imagen);
        ImageView btnAccept = findViewById(R.id.btnAceptar);
        this.tvObservacion = findViewById(R.id.tvObservacion);
        this.tvFecha = findViewById(R.id.tvFecha);

        adapter = new FotoGalleryAdapter(this,this.imagenes);
        gallery.setAdapter(adapter);
        // Selecting only makes the image view visible; texts and bitmap are filled by the click
        // handler or pintarGaleria, and losing the selection blanks and hides them.
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void  onItemSelected(AdapterView<?>  adapterView, View  view, int  i, long  l) {
                imageView.setVisibility(View.VISIBLE);
            }
            @Override
            public void  onNothingSelected(AdapterView<?>  adapterView) {
                tvObservacion.setText("");
                tvFecha.setText("");
                imageView.setVisibility(View.INVISIBLE);

            }
        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Clicking, not selecting, sets the index that delete and observation editing act
                // on.
                indiceFotoSeleccionada = position;
                pintarImagenSeleccionada();
            }
        });

        btnAgregarObservacion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if (indiceFotoSeleccionada < 0) {
                    return; //no hay imagen seleccionada.
                }
                Intent selectOperationIntent;
                selectOperationIntent = new Intent().setClass(FotosActivity.this, ObservacionActivity.class);
                // The current observation is sent so the editor opens with it; the reply is
                // handled in onActivityResult under ObservacionActivity.REQUEST_KEY.
                selectOperationIntent.putExtra(ObservacionActivity.PROCESS_VALUE_KEY, imagenes.get(indiceFotoSeleccionada).observaciones);
                startActivityForResult(selectOperationIntent, ObservacionActivity.REQUEST_KEY);

            }
        });

        //ontouch de imageView
        this.imageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent rawEvent) {
                ImageView view = (ImageView) v;
                System.out.println("matrix=" + savedMatrix.toString());
                 // Handle touch events here...

                switch (rawEvent.getAction() & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_DOWN:
                        savedMatrix.set(matrix);
                        startPoint.set(rawEvent.getX(), rawEvent.getY());
                        mode = DRAG;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = spacing(rawEvent);
                        // A spacing of 10 px or less does not start a zoom, so the scale ratio
                        // never divides by a near-zero start distance.
                        if (oldDist > 10f) {
                            savedMatrix.set(matrix);
                            midPoint(midPoint, rawEvent);
                            mode = ZOOM;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG)
                        {
                            matrix.set(savedMatrix);
                            // The offset is measured from the gesture start: down at (100, 200)
                            // and now at (130, 180) moves the start matrix by (30, -20).
                            matrix.postTranslate(rawEvent.getX() - startPoint.x, rawEvent.getY() - startPoint.y);
                        }
                        else if (mode == ZOOM)
                        {
                            // pinch zooming
                            float newDist = spacing(rawEvent);
                            if (newDist > 10f)
                            {
                                matrix.set(savedMatrix);
                                // Example: fingers 100 px apart at the start and 150 px now give
                                // scale 1.5 about the starting midpoint.
                                float scale = (newDist / oldDist);
                                matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            }
                        }
                        break;

                }

                // Perform the transformation
                view.setImageMatrix(matrix);
                // Returning true consumes ACTION_DOWN, which is needed for the later MOVE and UP
                // events of the gesture to reach this listener.
                return true; // indicate event was handled
            }

            /** Distance between the first two touch points **/
            private float spacing(MotionEvent event)
            {
                // Reads pointers 0 and 1; it is only called on a second-finger down or in ZOOM
                // mode, when two pointers are down.
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }

            /** Midpoint between the first two touch points **/
            private void midPoint(PointF point, MotionEvent event)
            {
                float x = event.getX(0) + event.getX(1);
                float y = event.getY(0) + event.getY(1);
                point.set(x / 2, y / 2);
            }
        });

        // The capture button is wired only when some activity handles ACTION_IMAGE_CAPTURE;
        // otherwise it is made non-clickable.
        setBtnListenerOrDisable(btnCapturar,mTakePicSOnClickListener, MediaStore.ACTION_IMAGE_CAPTURE);
        btnEliminar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                QuestionDialogHandler q = new QuestionDialogHandler();
                // Deletion runs eliminarFoto only on a yes answer; the no answer has no action.
                q.ShowQuestion(FotosActivity.this,"Fotos","Realmente desea eliminar la foto seleccionada?",
                        eliminarFoto,null);
            }
        });
        btnAccept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent data = new Intent();
                // Returns the whole list, with new, deleted and re-annotated photos, under the
                // same key the list arrived with.
                data.putExtra(PROCESS_VALUE_KEY,new Gson().toJson(imagenes.toArray()));
                setResult(Activity.RESULT_OK,data);
                finish();
            }
        });

        // The camera opens automatically only when there are no photos, it was not already
        // launched before recreation and the device has a camera app.
        if(imagenes.size() == 0 && cameraShown == false && isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE)){
            dispatchTakePictureIntent(ACTION_TAKE_PHOTO);
        }else{
            pintarGaleria();
        }
    }

    private void setBtnListenerOrDisable(
            ImageView btn,
            View.OnClickListener onClickListener,
            String intentName
    ) {
        if ( isIntentAvailable(this, intentName) ) {
            btn.setOnClickListener(onClickListener);
        } else {
            btn.setClickable(false);
        }
    }
    /**
     * Request code that routes the camera result to handleBigCameraPhoto in onActivityResult.
     */
    private static final int ACTION_TAKE_PHOTO = 873426275;

    /**
     * Creates the target file before launching so the camera app writes the full-size image there.
     * If creating it fails, the error is shown and the path cleared, but the camera still launches
     * without EXTRA_OUTPUT and its result is then skipped because the path is null.
     */
    private void dispatchTakePictureIntent(int actionCode) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try{
            File f = setUpPhotoFile();
            mCurrentPhotoPath = f.getAbsolutePath();

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){

              Uri photoURI = FileProvider.getUriForFile(this,
                    "it.normelor.pod.provider",
                    f);
              takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            }else{
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ResultadoDialogHandler.ShowError(FotosActivity.this,e.getMessage());
            mCurrentPhotoPath = null;
        }

        startActivityForResult(takePictureIntent, actionCode);
        // Set after launching so that recreation while the camera is in front does not launch it
        // again.
        cameraShown = true;
    }
    private File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();
        return f;
    }

    /**
     * True when at least one activity resolves the action with the default category, which
     * startActivity implies; it gates both the automatic launch and the capture button.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ObservacionActivity.REQUEST_KEY){
            // The edited text goes to the photo selected when the editor opened; a cancelled edit
            // leaves it unchanged.
            if (resultCode == Activity.RESULT_OK && indiceFotoSeleccionada >= 0){
                String observacion = data.getStringExtra(ObservacionActivity.PROCESS_VALUE_KEY);
                imagenes.get(indiceFotoSeleccionada).observaciones =observacion;
                tvObservacion.setText(observacion);
            }

        }else if (requestCode == ACTION_TAKE_PHOTO){
            // A cancelled capture leaves the pending path set; the next launch overwrites it.
            if (resultCode == RESULT_OK){
                handleBigCameraPhoto();
            }
        }

    }

    /**
     * The path is cleared after processing, so a later camera result without a new capture is
     * skipped.
     */
    private void handleBigCameraPhoto() {
        try {
            if (mCurrentPhotoPath != null) {
                setPic();
                mCurrentPhotoPath = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            ResultadoDialogHandler.ShowError(FotosActivity.this,e.getMessage());
            ResultadoDialogHandler.ShowError(FotosActivity.this,e.toString());
        }
    }

    /**
     * Decodes the captured photo and adds it to the gallery
     */
    private void setPic() {

		/* Get the size of the image, to subsample it to about 800x800 as lessResolution does */
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight without allocating pixels, giving
        // the size needed to pick the sample factor.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

        bmOptions.inSampleSize = calculateInSampleSize(bmOptions, 800, 800);
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inPurgeable = true;

		/* Decode the JPEG file into a Bitmap */
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

        try {

            Foto foto = new Foto("pod.foto.seguimiento");
            // The decoded bitmap is saved to internal storage under the photo type key, and
            // rutaFisica keeps the path that PathUtils returns.
            foto.rutaFisica = PathUtils.saveToInternalSorage(FotosActivity.this,foto.tipoFotoKey,bitmap);
            foto.observaciones = "";
            if (imagenes == null)
                imagenes = new ArrayList<Foto>();
            imagenes.add(foto);
            adapter.notifyDataSetInvalidated();
            pintarGaleria();

        } catch (Exception e) {
            e.printStackTrace();
            ResultadoDialogHandler.ShowError(FotosActivity.this,e.getMessage());
        }
    }


    /**
     * Scales the longer side to newSize and keeps the aspect ratio with integer division:
     * 1600x1200 with newSize 800 becomes 800x600.
     */
    public static Bitmap lessResoltution(Bitmap oldBitmap, int newSize) {
        int newWidth, newHeight;

        int oldWidth = oldBitmap.getWidth();
        int oldHeight = oldBitmap.getHeight();

        if (oldWidth > oldHeight) {
            newWidth = newSize;
            newHeight = (oldHeight * newSize) / oldWidth;
        } else {
            newHeight = newSize;
            newWidth = (oldWidth * newSize) / oldHeight;
        }
        return Bitmap.createScaledBitmap(oldBitmap, newWidth, newHeight, false);
    }
    /**
     * Same two-pass decode as setPic: read the bounds, choose a sample factor, then decode the
     * reduced bitmap.
     */
    public static Bitmap lessResolution (String filePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }
    /**
     * Returns 1 when the image already fits both limits; otherwise the smaller rounded ratio, so
     * neither side is cut too far. Example: 3264x2448 against 800x800 gives width ratio
     * round(4.08) = 4 and height ratio round(3.06) = 3, so the factor is 3.
     */
    private static int calculateInSampleSize (BitmapFactory.Options options, int width, int height) {
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int inSampleSize = 1;
        if (imageHeight > height || imageWidth > width) {
            int heightRatio = Math.round((float) imageHeight / (float) height);
            int widthRatio = Math.round((float) imageWidth / (float) width);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * createTempFile adds random characters between the timestamped prefix and the .jpg suffix, so
     * two captures in the same second still get different names; with a null album directory it
     * falls back to the default temporary directory.
     */
    private File createImageFile() throws IOException {

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File image = null;

        image = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, getAlbumDir());


        return image;
    }
    /**
     * mkdirs also returns false when the directory already exists, so only a false result with no
     * existing directory counts as a failure and returns null; unmounted external storage also
     * returns null.
     */
    private File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());
            if (storageDir != null) {
                if (! storageDir.mkdirs()) {
                    if (! storageDir.exists()){
                        Log.d("Toma de Fotos", "Fallo la creacion del directorio");
                        return null;
                    }
                }
            }
        } else {
            Log.v(getString(R.string.app_name), "Storage externos tiene problemas de  READ/WRITE.");
        }

        return storageDir;
    }
    private String getAlbumName() {
        return getString(R.string.album_name);
    }

    /**
     * The pending photo path is saved too, because the process can be killed while the camera app
     * is in front and the result then arrives in a new instance.
     */
    @Override
    protected void onSaveInstanceState (Bundle outState){
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putInt(OUTSTAGE_FOTO_SELECTED_STORAGE_KEY,indiceFotoSeleccionada);

        String data = new Gson().toJson(imagenes.toArray(),Foto[].class);
        outState.putString(OUTSTAGE_FOTOS_STORAGE_KEY,data);

        outState.putBoolean(OUTSTAGE_CAMERA_SHOWN_STORAGE_KEY,this.cameraShown);
        outState.putString(OUTSTAGE_PHOTO_PATH_STORAGE_KEY,this.mCurrentPhotoPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after onStart, so it replaces the list that onCreate already rebuilt, and it restores
     * the selected index, which onCreate does not read.
     */
    @Override
    protected void  onRestoreInstanceState(Bundle  savedInstanceState){
        this.indiceFotoSeleccionada = savedInstanceState.getInt(OUTSTAGE_FOTO_SELECTED_STORAGE_KEY);
        this.cameraShown = savedInstanceState.getBoolean(OUTSTAGE_CAMERA_SHOWN_STORAGE_KEY);

        imagenes = new ArrayList<Foto>();
        Gson gson = new Gson();
        String data = savedInstanceState.getString(OUTSTAGE_FOTOS_STORAGE_KEY);
        Foto[] fotosArray = gson.fromJson(data, Foto[].class);

        if (fotosArray != null){
            this.imagenes.addAll(Arrays.asList(fotosArray));
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }

    /**
     * Builds a fresh adapter over the current list and selects the last photo, so after an add or
     * a delete the newest remaining photo is shown; an empty list hides the image, the texts and
     * the observation button.
     */
    private void pintarGaleria(){
        adapter = new FotoGalleryAdapter(FotosActivity.this,imagenes);
        gallery.setAdapter(adapter);

        if (imagenes.size() > 0){
            indiceFotoSeleccionada = imagenes.size() - 1;
            gallery.setSelection(indiceFotoSeleccionada, true);
            this.tvObservacion.setVisibility(View.VISIBLE);
            this.tvFecha.setVisibility(View.VISIBLE);
            this.btnAgregarObservacion.setVisibility(View.VISIBLE);
            this.imageView.setVisibility(View.VISIBLE);
            pintarImagenSeleccionada();
        }else{
            this.tvObservacion.setVisibility(View.GONE);
            this.tvFecha.setVisibility(View.GONE);
            this.btnAgregarObservacion.setVisibility(View.GONE);
            this.imageView.setVisibility(View.GONE);
        }
    }
    /**
     * Blanks the texts and hides the observation button first, so they stay blank when the index
     * is out of range. A failed bitmap load, including running out of memory, is only logged, and
     * the observation and date are still shown.
     */
    private void pintarImagenSeleccionada(){

        this.tvObservacion.setText("");
        this.tvFecha.setText("");
        this.btnAgregarObservacion.setVisibility(View.INVISIBLE);

        if (indiceFotoSeleccionada >= 0 && indiceFotoSeleccionada < imagenes.size()) {
            Foto foto = imagenes.get(indiceFotoSeleccionada);
            if (foto != null) {
                //desplego la imagen
                try {
                    imageView.setImageBitmap(foto.getBitmap());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                tvObservacion.setText(foto.observaciones);
                tvFecha.setText(foto.fecha);
                this.btnAgregarObservacion.setVisibility(View.VISIBLE);
            }
        }
    }




}

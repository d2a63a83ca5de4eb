/*
 * Captures a handwritten signature on a drawing view and saves it as a JPEG for the current
 * reception. onCreate inserts a VistaPaint into the generic button layout where the placeholder
 * sits, and it sets up the shared stroke paint. VistaPaint builds each stroke from touch events
 * and commits it to an offscreen bitmap when the finger lifts. Finalizar renders the view's
 * drawing cache to a file and records the file path plus the client name and rating from the
 * launching intent in RecepcionesEnvironment.valores_recepcion. It then returns a "result" extra
 * to the caller, which MovimientoCalificarFirmarActivity checks.
 */
package it.normelor.pod.recepciones.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import it.normelor.pod.R;
import it.normelor.pod.movimientos.process.photos.AlbumStorageDirFactory;
import it.normelor.pod.movimientos.process.photos.FroyoAlbumDirFactory;
import it.normelor.pod.recepciones.RecepcionesEnvironment;
import it.normelor.pod.recepciones.customViews.ColorPickerDialog;
import it.normelor.pod.recepciones.customViews.GraphicsActivity;
import it.normelor.pod.webService.entities.Picture;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FirmaPaintActivity extends GraphicsActivity
        implements ColorPickerDialog.OnColorChangedListener {

    /**
     * One paint serves both the live path and the committed strokes. colorChanged changes it for
     * strokes drawn from then on.
     */
    private Paint mPaint;
    private MaskFilter mEmboss;
    private MaskFilter mBlur;
    private View view_botonera_generico_vista;

    private static final String JPEG_FILE_PREFIX = "FIRM_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_botonera_generico);

        view_botonera_generico_vista = findViewById(R.id.view_botonera_generico_vista);
        ViewGroup parent = ((ViewGroup)view_botonera_generico_vista.getParent());
        int view_index = parent.indexOfChild(view_botonera_generico_vista);
        // The drawing view is inserted at the placeholder's index, so it sits ahead of the
        // placeholder in the parent and takes its place in the layout.
        view_botonera_generico_vista = new VistaPaint(this);
        parent.addView(view_botonera_generico_vista, view_index);

        iniciaBotones();

        // The paint is created after VistaPaint is built, which is fine because its constructor
        // does not use mPaint. onDraw and touch handling only run after onCreate returns.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(getBaseContext().getResources().getColor(R.color.color_azul_oscuro));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3);

        mEmboss = new EmbossMaskFilter(new float[]{1, 1, 1},
                0.4f, 6, 3.5f);

        mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

        mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
    }

    private void iniciaBotones() {

        Button btnRecibirAtras = (Button) findViewById(R.id.btn_recibir_atras);
        Button btnRecibirFinalizar = (Button) findViewById(R.id.btn_recibir_finalizar);

        btnRecibirFinalizar.setText(getResources().getText(R.string.botones_temporales_finalizar));

        btnRecibirFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String resultado = "";
                boolean hubo_error = false;

                try{
                    // File names follow FIRM_<yyyyMMdd_HHmmss>_.jpg at one-second resolution. Two
                    // saves in the same second therefore open the same file name.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";

                    // getAlbumDir can return null. In that case the File constructor treats the
                    // file name as a path on its own.
                    File albumF = getAlbumDir();
                    File imageF = new File(albumF, imageFileName + JPEG_FILE_SUFFIX);
                    // This stream is closed when the BufferedOutputStream that wraps it is closed
                    // by the try-with-resources.
                    FileOutputStream fos = new FileOutputStream(imageF);

                    try (BufferedOutputStream bos = new BufferedOutputStream( fos )) {
                        // The bitmap comes from the view's drawing cache, so it is what was last
                        // rendered: background, committed strokes and any live path. It is
                        // compressed at JPEG quality 80.
                        Bitmap image = ((VistaPaint) view_botonera_generico_vista).getImagenDibujada();
                        image.compress(Bitmap.CompressFormat.JPEG, 80, bos);

                        // The file is complete only after flush and close, which the try closes even
                        // when a write fails. The path is stored only once these succeed.
                        bos.flush();
                    }

                    // These keys are literal copies of the RecepcionesEnvironment constants. A
                    // missing rating extra is stored as 0f.
                    Picture firma = new Picture();
                    firma.path_foto = imageF.getAbsolutePath();
                    RecepcionesEnvironment.valores_recepcion.put("ARCHIVO_FIRMA", firma);
                    RecepcionesEnvironment.valores_recepcion.put("CLIENTE_CALIFICACION", getIntent().getFloatExtra("CLIENTE_CALIFICACION", 0f));
                    RecepcionesEnvironment.valores_recepcion.put("CLIENTE_HA_FIRMADO", true);
                    RecepcionesEnvironment.valores_recepcion.put("CLIENTE_NOMBRE", getIntent().getStringExtra("CLIENTE_NOMBRE"));

                }catch (IOException ioex){
                    // Only IOException is caught here. Setting the flag changes the result text
                    // below into an error message.
                    hubo_error = true;
                    ioex.printStackTrace();
                    Log.e("error", "No se pudo procesar la firma.", ioex);
                    resultado = ioex.getMessage();
                }
                // DEVUELVE EL RESULTADO A LA ACTIVIDAD PADRE
                Intent data = new Intent();
                // The result code is RESULT_OK even on failure. Success is signalled by the text
                // "1", and anything else is the error message.
                data.putExtra("result", !hubo_error? "1" : "Error guardando la firma. "+resultado);
                setResult(RESULT_OK,data);

                finish();
            }
        });

        // Finishing without setResult gives the caller RESULT_CANCELED, so nothing is stored in
        // the session.
        btnRecibirAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Returns null when external storage is not mounted, when the factory gives no directory, or
     * when the directory cannot be created. Otherwise it returns the album directory, creating it
     * if needed.
     */
    private File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());
            if (storageDir != null) {
                if (! storageDir.exists()) {
                    if (! storageDir.mkdirs()) {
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
        return getString(R.string.nombre_foto);
    }


    /**
     * Committed strokes are already pixels in the bitmap, so only later strokes take the new
     * colour.
     */
    @Override
    public void colorChanged(int color) {
        mPaint.setColor(color);
    }

    /**
     * Committed strokes live in mBitmap through mCanvas, and the stroke in progress lives in
     * mPath. onDraw stacks the background, then the bitmap, then the live path.
     */
    public class VistaPaint extends View {

        private static final float TOUCH_TOLERANCE = 4;

        private Bitmap mBitmap;
        private Canvas mCanvas;
        private Path mPath;
        private Paint mBitmapPaint;

        public VistaPaint(Context c) {
            super(c);
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

            // The bitmap is the screen size minus 80 by 120 pixels. On a 1080 by 1920 display that
            // gives 1000 by 1800, so strokes outside that area are clipped when committed.
            mBitmap = Bitmap.createBitmap(displaymetrics.widthPixels-80, displaymetrics.heightPixels-120, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mPath = new Path();
            mBitmapPaint = new Paint(Paint.DITHER_FLAG);
            // Required for getImagenDibujada, which reads the rendered drawing cache.
            setDrawingCacheEnabled(true);

        }
        /**
         * The cache was enabled in the constructor, and the returned bitmap belongs to the view.
         */
        public Bitmap getImagenDibujada() {
            return this.getDrawingCache();
        }
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The view is filled with a solid colour before drawing, so the saved JPEG has an
            // opaque background.
            canvas.drawColor(0xffaaaaaa);

            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

            canvas.drawPath(mPath, mPaint);
        }
        /**
         * mX and mY hold the last accepted touch point, which is the control point for the next
         * curve segment.
         */
        private float mX, mY;

        private void touch_start(float x, float y) {
            mPath.reset();
            mPath.moveTo(x, y);
            mX = x;
            mY = y;
        }
        /**
         * Moves under 4 pixels on both axes are ignored. Otherwise a quadratic segment goes to the
         * midpoint, using the previous point as control. For example, from (10,10) to (20,12) dx
         * is 10, so quadTo(10,10,15,11) is added and (20,12) becomes the new point.
         */
        private void touch_move(float x, float y) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
                mX = x;
                mY = y;
            }
        }
        /**
         * The final line closes the gap between the last midpoint and the last accepted point
         * before the path is baked into the bitmap.
         */
        private void touch_up() {
            mPath.lineTo(mX, mY);
            // commit the path to mCanvas
            mCanvas.drawPath(mPath, mPaint);
            // kill this so we don't double draw
            mPath.reset();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            // Actions other than down, move and up are ignored. Returning true, including on
            // ACTION_DOWN, keeps the rest of the gesture coming to this view.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    invalidate();
                    break;
            }
            return true;
        }
    }

    /**
     * Builds the album path as the external storage root plus /dcim/ plus the album name, without
     * creating it.
     */
    final class BaseAlbumDirFactory extends AlbumStorageDirFactory {

        // Standard storage location for digital camera files
        private static final String CAMERA_DIR = "/dcim/";

        @Override
        public File getAlbumStorageDir(String albumName) {
            return new File (Environment.getExternalStorageDirectory() + CAMERA_DIR + albumName);
        }
    }

}

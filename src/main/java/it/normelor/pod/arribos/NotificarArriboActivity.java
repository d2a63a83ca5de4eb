/*
 * Records an arrival for the movements passed in through the intent extra "lista_movimientos" and
 * uploads any photos taken for it. On creation it opens a reception session in
 * RecepcionesEnvironment, shows the current date and time, and fills a spinner from
 * Environment.TiposArribo. The session is shared with the screens this one opens: the observation
 * is read from it under "TRANSPORTISTA_OBSERVACION" and the photo list under "ARCHIVOS_FOTOS".
 * Finalizing builds one HistorialArriboToSave per movement and sends them through
 * NotificarArriboTask. On success, the session photos and the saved histories go to
 * SavePictureCapturedTask, whose callback ends the session and closes the screen.
 */
package it.normelor.pod.arribos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import it.normelor.pod.BaseActivity;
import it.normelor.pod.R;
import it.normelor.pod.common.Environment;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.models.ItemListaModel;
import it.normelor.pod.models.Posicion;
import it.normelor.pod.photo.TakePicturesActivity;
import it.normelor.pod.recepciones.RecepcionesEnvironment;
import it.normelor.pod.recepciones.activities.MovimientosObservacionTransportistaActivity;
import it.normelor.pod.recepciones.activities.MovimientosSeleccionMovimientosActivity;
import it.normelor.pod.webService.entities.HistorialArriboToSave;
import it.normelor.pod.webService.entities.Picture;
import it.normelor.pod.webService.entities.TipoArribo;
import it.normelor.pod.webService.entities.account.Usuario;
import it.normelor.pod.webService.response.NotificarArriboResponse;
import it.normelor.pod.webService.response.ResponseBase;
import it.normelor.pod.webService.task.NotificarArriboTask;
import it.normelor.pod.webService.task.SavePictureCapturedTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the callback target of both tasks: the arrival task calls back into
 * onNotificarArriboTaskComplete, and that method starts the photo task, which calls back into
 * onSavePictureCapturedTaskComplete.
 */
public class NotificarArriboActivity extends BaseActivity
        implements
        NotificarArriboTask.INotificarArriboTask,
        SavePictureCapturedTask.ISavePictureCapturedTask
{
    /**
     * Request codes used with startActivityForResult and matched in onActivityResult to tell which
     * screen returned.
     */
    public static final int GET_OBSERVATIONS_REQUEST = 23412199;
    public static final int GET_PICTURES_REQUEST = 23412200;
    public static final int GET_MOVIMIENTOS_REQUEST = 23412201;

    private NotificarArriboTask mNotificarArriboTask = null;
    private SavePictureCapturedTask mSavePictureCapturedTask = null;

    /**
     * Always non-null after loadControls, which creates it even when the intent carries no
     * movements.
     */
    private List<ItemListaModel> movimientosItemList;
    private List<TipoArribo> tiposArribos;
    private List<Picture> pictures;
    /**
     * Kept from a successful notification so the photo upload can link each picture to the
     * histories the server saved.
     */
    private NotificarArriboResponse response;

    /**
     * Overwritten from the session value in notifyArrival and at the end of onActivityResult.
     */
    private String observaciones = "";

    private int layoutSpinners;

    private Button btnAddObs;
    private Button btnTakePhoto;
    private Button btnViewMovements;
    private Button btnAtras;
    private Button btnFinalizar;

    private Spinner spnTiposArribo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificar_arribo);
        // Makes the window fill the screen in both directions, whatever size the theme gives it.
        this.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

        loadControls();
    }

    private void loadControls() {

        Intent intent = getIntent();
        intent.getIntExtra("tipo_operacion", 2);

        // An absent extra gives null and leaves the list empty; every element present must be an
        // ItemListaModel, or the cast below throws ClassCastException.
        Parcelable[] movimientos = intent.getParcelableArrayExtra("lista_movimientos");
        movimientosItemList = new ArrayList<ItemListaModel>( movimientos != null ? movimientos.length : 0 );
        if( movimientos != null && movimientos.length > 0 ){
            for (Parcelable parcel : movimientos)
            {
                ItemListaModel model = (ItemListaModel) parcel;
                movimientosItemList.add( model );
            }
        }

        btnAddObs = (Button) findViewById(R.id.btnAddObs);
        btnTakePhoto = (Button) findViewById(R.id.btnTakePhoto);
        btnViewMovements = (Button) findViewById(R.id.btnViewMovements);
        btnAtras = (Button) findViewById(R.id.btnAtras);
        btnFinalizar = (Button) findViewById(R.id.btnFinalizar);

        spnTiposArribo = (Spinner) findViewById( R.id.spnTipoArribo );
        spnTiposArribo.setFocusable( true );
        spnTiposArribo.setFocusableInTouchMode( true );

        // The three steps run in order, and any exception is only printed; if session creation
        // throws, the buttons get no listeners and the spinner gets no adapter.
        try {
            iniciarSessionYTextos();
            behaviorOfButtons();
            loadTiposArribo();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    private void iniciarSessionYTextos() throws Exception
    {
        // The same Date both starts the session and is shown on screen, so the displayed date and
        // time match the session start.
        Date FechaActual = new Date();
        RecepcionesEnvironment.crearSessionRecepcion(FechaActual);

        Locale locale = new Locale("es", "EC");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", locale);
        // HH is the 24-hour clock, so 3 pm shows as 15:00:00.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", locale);

        TextView Fecha = (TextView) findViewById( R.id.tvwFechaNotificacion );
        TextView Hora = (TextView) findViewById( R.id.tvwHoraNotificacion );

        Fecha.setText( dateFormat.format( FechaActual ));
        Hora.setText( timeFormat.format( FechaActual) );
    }

    private void behaviorOfButtons() {
        btnAddObs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code; the observation entered there is picked up later
                // from the session key that notifyArrival reads.
                Intent observaciones = new Intent().setClass( NotificarArriboActivity.this, MovimientosObservacionTransportistaActivity.class );
                startActivity(observaciones);
            }
        });

        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fotografias = new Intent().setClass( NotificarArriboActivity.this, TakePicturesActivity.class );
                // The result comes back to onActivityResult under GET_PICTURES_REQUEST.
                startActivityForResult(fotografias, GET_PICTURES_REQUEST);
            }
        });

        btnViewMovements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent seleccionMovimientos = new Intent().setClass( NotificarArriboActivity.this, MovimientosSeleccionMovimientosActivity.class );
                // Sends the list back out as a Parcelable array, with a flag asking the screen
                // only to display the movements.
                seleccionMovimientos.putExtra("lista_movimientos", movimientosItemList.toArray(new Parcelable[0]));
                seleccionMovimientos.putExtra("mostrar_solo_movimientos", true);
                startActivity(seleccionMovimientos);
            }
        });

        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the reception session before closing, so a canceled arrival leaves no open
                // session behind.
                RecepcionesEnvironment.terminarSessionRecepcion();
                finish();
            }
        });

        btnFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyArrival();
            }
        });
    }

    private void loadTiposArribo(){
        // Reads the shared static list; if it is null, no adapter is set and the spinner stays
        // empty.
        tiposArribos = Environment.TiposArribo;

        if( spnTiposArribo != null )
        {
            if( tiposArribos != null )
            {
                // ArrayAdapter shows each TipoArribo using its toString().
                ArrayAdapter<TipoArribo> spnAdapter = new ArrayAdapter<TipoArribo>(this, android.R.layout.simple_spinner_item, tiposArribos);
                spnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnTiposArribo.setAdapter( spnAdapter );
            }
        }
    }

    private void notifyArrival()
    {
        // With no adapter set, the position is -1, and that case is rejected.
        if( spnTiposArribo.getSelectedItemPosition() >= 0 )
        {
            // The selected object is used only for its ID, which every record gets.
            TipoArribo tipoArribo = (TipoArribo) spnTiposArribo.getItemAtPosition( spnTiposArribo.getSelectedItemPosition() );

            // The session value always wins over any text received in onActivityResult. An empty
            // or null value falls back to an empty observation.
            observaciones = RecepcionesEnvironment.getValorString("TRANSPORTISTA_OBSERVACION" );
            if( observaciones == null || observaciones.isEmpty() )
                observaciones = "";

            List<HistorialArriboToSave> historiales = new ArrayList<HistorialArriboToSave>();

            String DeviceID = Environment.GetDeviceID(this);

            Posicion coordenadas = new Posicion();
            // The fresh Posicion is replaced by the result of getLatLon; if that is null, the
            // three geo fields of each record are left unset.
            coordenadas = Environment.getLatLon(NotificarArriboActivity.this);
            Usuario currentUser = Environment.CurrentUser;

            // Formatted once before the loop, so every record shares the same FechaArribo text, to
            // the second, in the default locale.
            String fechaArribo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format( Calendar.getInstance().getTime() );

            if( movimientosItemList != null ) {
                if( movimientosItemList.size() > 0){
                    // One record per movement; with three movements, three records are built that
                    // differ only in MovimientoID.
                    for( ItemListaModel movimiento : movimientosItemList ){
                        HistorialArriboToSave arribo = new HistorialArriboToSave();
                        arribo.DeviceID = DeviceID;
                        arribo.FechaArribo = fechaArribo;
                        // Zero marks a history not yet saved; the IDs the server assigns come back
                        // in the response's HistorialesArriboSaved.
                        arribo.HistorialArriboID = 0;
                        arribo.Observacion = observaciones;
                        arribo.TipoArriboID = tipoArribo.ID;
                        // currentUser is dereferenced here, so Environment.CurrentUser must be set
                        // before finalizing.
                        arribo.UsuarioID = currentUser.ID;

                        if (coordenadas != null) {
                            arribo.GeoLatitud = coordenadas.Latitude + "";
                            arribo.GeoLongitud = coordenadas.Longitude + "";
                            arribo.ProveedorPosicionamiento = coordenadas.BestProvider;
                        }

                        arribo.MovimientoID = movimiento.getId();
                        historiales.add( arribo );
                    }

                    mNotificarArriboTask = new NotificarArriboTask();
                    // Runs asynchronously; the outcome arrives in onNotificarArriboTaskComplete or
                    // onNotificarArriboTaskCancelled.
                    mNotificarArriboTask.Process( this, historiales );
                }
                else
                    ResultadoDialogHandler.ShowNotifier(this, "Debe seleccionar al menos un movimiento.");
            }
            else
                ResultadoDialogHandler.ShowNotifier(this, "Debe seleccionar al menos un movimiento.");
        }
        else
            ResultadoDialogHandler.ShowNotifier(this, "Debe seleccionar un Tipo de arribo.");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored for both request codes.
        if( resultCode == RESULT_OK && requestCode == NotificarArriboActivity.GET_OBSERVATIONS_REQUEST ) {
            if (data.hasExtra("Observaciones")) {
                Toast.makeText(this, data.getExtras().getString("Observaciones"), Toast.LENGTH_SHORT).show();
                observaciones = data.getExtras().getString("Observaciones");
            }
        } else if( resultCode == RESULT_OK && requestCode == NotificarArriboActivity.GET_PICTURES_REQUEST ) {
            if (data.hasExtra("pictures")) {
                Toast.makeText(this, "Si tiene info extra", Toast.LENGTH_SHORT).show();

                List<Picture> picture_tmp = data.getParcelableExtra("pictures");
                List<Picture> tmp;
                try {
                    Bundle extra = new Bundle();
                    extra = this.getIntent().getExtras();
                    HashMap<String, List> map = new HashMap<>();
                    map = (HashMap<String, List>) extra.getSerializable("photos");
                    tmp = map.get("ARCHIVOS_FOTOS");
                } catch (Exception ex) {
                    Log.e("Err", ex.getMessage());
                }

                Toast.makeText(this, "Pictures: " + picture_tmp.size(), Toast.LENGTH_SHORT).show();
            }
        }

        observaciones = RecepcionesEnvironment.getValorString("TRANSPORTISTA_OBSERVACION");
    }

    @Override
    public void onNotificarArriboTaskComplete( NotificarArriboResponse _response )
    {
        // A null response leaves the screen open with no message.
        if( _response != null ) {
            if (_response.IsOk) {

                Toast.makeText( this, "Notificaciones de Arribo realizadas correctamente.", Toast.LENGTH_LONG).show();
                response = _response;

                // If the session holds no photo list, pictures keeps whatever it held before,
                // which is null the first time.
                if( RecepcionesEnvironment.getValorObjeto("ARCHIVOS_FOTOS") != null )
                    pictures = (List<Picture>) RecepcionesEnvironment.getValorObjeto("ARCHIVOS_FOTOS");

                if(pictures == null)
                {
                    // This branch closes the screen without ending the reception session, unlike
                    // the empty-list branch below.
                    ResultadoDialogHandler.ShowNotifier(NotificarArriboActivity.this, "No hay fotograf\u043das por guardar. Pictures = Null");
                    finish();
                }
                else if(pictures.size() == 0)
                {
                    Toast.makeText( this, "No hay fotograf\u043das por guardar. Pictures = 0", Toast.LENGTH_LONG).show();
                    RecepcionesEnvironment.terminarSessionRecepcion();
                    finish();
                }
                else
                {
                    mSavePictureCapturedTask = new SavePictureCapturedTask();
                    // The upload gets the server-saved histories so each picture can be tied to
                    // them; its result arrives in onSavePictureCapturedTaskComplete.
                    mSavePictureCapturedTask.Process(this, pictures, response.HistorialesArriboSaved );
                }

            } else {
                // On a server-side failure the screen stays open with the server's Info text, so
                // the user can press finalize again.
                ResultadoDialogHandler.ShowError(NotificarArriboActivity.this, _response.Info);
            }
        }
    }

    @Override
    public void onNotificarArriboTaskCancelled() {

    }

    /**
     * Holds the pictures the last upload could not save; it keeps its empty list when every
     * picture was saved.
     */
    private List<Picture> picturesNotSaved = new ArrayList<Picture>();

    @Override
    public void onSavePictureCapturedTaskComplete(List<Picture> _picturesNotSaved)
    {
        // The list passed in must be non-null; an empty list means every picture was saved.
        if( _picturesNotSaved.size() > 0 )
        {
            picturesNotSaved = _picturesNotSaved;
            ResultadoDialogHandler.Show(
                    NotificarArriboActivity.this,
                    "Imagenes sin guardar",
                    "Existen imagenes que no se pudieron guardar.",
                    false
            );
        }
        else
        {
            ResponseBase responseBase=new ResponseBase();
            responseBase.IsOk=true;
            responseBase.Info="Operacion realizada correctamente.";

            ResultadoDialogHandler.Show(NotificarArriboActivity.this, responseBase );
        }

        // Both outcomes end the session and close the screen, so a partial upload is reported but
        // not retried here.
        RecepcionesEnvironment.terminarSessionRecepcion();
        finish();
    }

    @Override
    public void onSavePictureCapturedTaskCancelled() {

    }

    public Runnable SavePicturesNotSaved = new Runnable() {
        @Override
        public void run()
        {
            mSavePictureCapturedTask = new SavePictureCapturedTask();
        }
    };

    public Runnable RejectPicturesNotSaved = new Runnable() {
        @Override
        public void run() {
        }
    };
}

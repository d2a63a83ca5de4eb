/*
 * Runs one delivery, pickup or dispatch-reception process over a set of selected movement IDs.
 * onCreate builds or restores a ProcesoEntregaRetiro, then wires a reason-category spinner, a
 * reason spinner and buttons that open sub-screens for observations, package editing, rating and
 * signature, selected movements, photos and temperature/humidity. Each sub-screen gets part of the
 * process as an intent extra, often Gson JSON, and onActivityResult writes the returned value back
 * into the same proceso field, which is the state every listener shares. Finishing validates the
 * process, asks for confirmation and hands it to EntregaRetiroProcessTask. The task's completion
 * callback opens OperationResultActivity, and when that screen returns this activity reports
 * RESULT_OK to its caller and closes.
 */
package it.normelor.pod.movimientos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import it.normelor.pod.R;
import it.normelor.pod.adapters.CategoriaMotivoSpinnerAdapter;
import it.normelor.pod.adapters.MotivoSpinnerAdapter;
import it.normelor.pod.common.Environment;
import it.normelor.pod.common.QuestionDialogHandler;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.models.Calificacion;
import it.normelor.pod.models.EdicionBultos;
import it.normelor.pod.models.Foto;
import it.normelor.pod.models.ProcesoEntregaRetiro;
import it.normelor.pod.movimientos.process.CalificarActivity;
import it.normelor.pod.movimientos.process.EditarBultosActivity;
import it.normelor.pod.movimientos.process.FotosActivity;
import it.normelor.pod.movimientos.process.ObservacionActivity;
import it.normelor.pod.movimientos.process.OperationResultActivity;
import it.normelor.pod.movimientos.process.TemperaturaHumedadActivity;
import it.normelor.pod.webService.entities.CategoriaMotivo;
import it.normelor.pod.webService.response.SaveEntregaRetiroProcessResponse;
import it.normelor.pod.webService.task.EntregaRetiroProcessTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the task callback interface so EntregaRetiroProcessTask can report back to this
 * instance once the save ends.
 */
public class EntregaRetiroProcessActivity extends Activity implements EntregaRetiroProcessTask.IEntregaRetiroProcessTask {

    /**
     * Holds everything entered so far. It is serialized to JSON in onSaveInstanceState and parsed
     * back in onCreate, so only what Gson round-trips survives a recreation.
     */
    private ProcesoEntregaRetiro proceso = null;
    public final static int REQUEST_KEY = 886128007;
    /**
     * Categories for the current runid. The category listener indexes this list by spinner
     * position, so it must stay in the same order as the adapter built from it.
     */
    private List<CategoriaMotivo> categoriasMotivo = null;
    /**
     * Kept as a field because the reason spinner's listener toggles its visibility after each
     * reason change.
     */
    private Button btnEditarBultos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrega_retiro_process);

        Intent intent = getIntent();
        // The runid picks the process kind and the title. Any value other than the two checked
        // below keeps the arrival-notification title.
        String runid = intent.getStringExtra("runid.todo.key");
        long[] ids = intent.getLongArrayExtra("runid.value.key");

        try {
            // With no IDs there is nothing to process, so the screen shows a notice and closes
            // before any view is wired. The return keeps the rest of onCreate from touching a null
            // proceso.
            if (ids == null || ids.length == 0) {
                ResultadoDialogHandler.ShowNotifier(getApplicationContext(), "Debe seleccionar al menos un registro valido para este proceso.");
                finish();
                return;
            }

            // Recreada por el sistema (rotación, etc.): se recupera el proceso con lo ya ingresado.
            proceso = savedInstanceState != null ? new Gson().fromJson(savedInstanceState.getString("runid.process.proceso"), ProcesoEntregaRetiro.class)
                    : new ProcesoEntregaRetiro(Environment.getLatLon(this), runid, ids);

        } catch (Exception ex) {
            // A failure while building or restoring proceso ends the screen with the same notice,
            // because every listener below dereferences proceso.
            ResultadoDialogHandler.ShowNotifier(getApplicationContext(), "Debe seleccionar al menos un registro valido para este proceso.");
            ex.printStackTrace();
            Log.e("ERROR.process", ex.getMessage(), ex);
            finish();
            return;
        }

        Button btnFinalizar = (Button) findViewById(R.id.btnFinalizar);
        Button btnAtrasCancelar = (Button) findViewById(R.id.btnAtrasCancelar);
        btnEditarBultos = (Button) findViewById(R.id.btnEditarBultos);

        final TextView tvTitulo = (TextView) findViewById(R.id.tvTitulo);
        tvTitulo.setText(R.string.notificar_arribo_titulo);

        // The comparison ignores case, so "POD.RETIRO" also selects the pickup title.
        if (runid.equalsIgnoreCase("pod.retiro")) {
            tvTitulo.setText(R.string.retiro_titulo);
        } else if (runid.equalsIgnoreCase("pod.despacho")) {
            tvTitulo.setText(R.string.recepcion_ruta_titulo);
        }

        TextView tvFechaProceso = (TextView) findViewById(R.id.tvFechaProceso);
        TextView tvHoraProceso = (TextView) findViewById(R.id.tvHoraProceso);

        // The font is read from the app's assets and applied only to the date and time fields.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Let's go Digital Regular.ttf");
        tvFechaProceso.setTypeface(tf);
        tvHoraProceso.setTypeface(tf);

        // Date and time are read from proceso, not from the clock at this point.
        tvFechaProceso.setText(proceso.getFecha());
        tvHoraProceso.setText(proceso.getHora());

        btnAtrasCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirmation is asked for only when proceso reports changes; otherwise the
                // screen just closes. On confirmation the Runnable from cancelarProceso runs, and
                // null is passed as the second callback.
                if (proceso.hasBeenMadeAnyChange()) {
                    QuestionDialogHandler qdh = new QuestionDialogHandler();
                    qdh.ShowQuestion(
                            EntregaRetiroProcessActivity.this,
                            tvTitulo.getText().toString(),
                            "Ha realizado cambios en el proceso, realmente desea salir?",
                            cancelarProceso(),
                            null
                    );
                } else {
                    finish();
                }
            }
        });

        btnFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ejecuta termino el proceso..
                String msg = proceso.isValid(EntregaRetiroProcessActivity.this);
                // TextUtils.isEmpty treats both null and "" as valid. Any other text is shown as
                // an error, and nothing is saved.
                if (TextUtils.isEmpty(msg)) {
                    QuestionDialogHandler qdh = new QuestionDialogHandler();
                    qdh.ShowQuestion(
                            EntregaRetiroProcessActivity.this,
                            tvTitulo.getText().toString(),
                            "Realmente desea guardar los cambios realizados?",
                            guardarProceso(),
                            null
                    );
                } else {
                    ResultadoDialogHandler.ShowError(EntregaRetiroProcessActivity.this, msg);
                }
            }
        });

        // Categoria motivo
        categoriasMotivo = proceso.getCategoriasProceso(runid);
        final Spinner spinner = (Spinner) findViewById(R.id.spCategoriaMotivo);
        final Spinner spMotivos = (Spinner) findViewById(R.id.spMotivo);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a null list and a position past its end. For example, position 3
                // on a three-item list is ignored, and the reason spinner keeps whatever adapter
                // it had.
                if (categoriasMotivo != null && categoriasMotivo.size() > 0 && categoriasMotivo.size() > position) {
                    CategoriaMotivo cm = categoriasMotivo.get(position);
                    if (cm != null){
                        // A new adapter is set on every category change, so the reason list always
                        // matches the chosen category. In the loop that follows, if several
                        // reasons share the stored ID, the last match wins.
                        spMotivos.setAdapter(new MotivoSpinnerAdapter(EntregaRetiroProcessActivity.this, cm.Motivos));
                        // Con el proceso recuperado se vuelve a mostrar el motivo ya elegido.
                        for (int i = 0; i < cm.Motivos.size(); i++)
                            if (cm.Motivos.get(i).ID == proceso.getSelectedMotivoID())
                                spMotivos.setSelection(i);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no category selected, the reason spinner gets an empty list so no stale
                // reasons from another category remain.
                spMotivos.setAdapter(new MotivoSpinnerAdapter(EntregaRetiroProcessActivity.this, new ArrayList<>()));
            }
        });

        spMotivos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item id, which AdapterView takes from the adapter's getItemId, is stored
                // rather than the position, and it is narrowed from long to int. Package editing
                // is re-checked right after because it is asked again for the newly stored reason.
                proceso.setSelectedMotivoID((int) id);
                btnEditarBultos.setVisibility((proceso.puedeEditarBultos() ? View.VISIBLE : View.GONE));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Zero is stored to mean no reason chosen, and the package editor is hidden.
                proceso.setSelectedMotivoID(0);
                btnEditarBultos.setVisibility(View.GONE);
            }
        });

        // The adapter is set after both listeners are attached, so the spinner's initial selection
        // runs the category listener and fills the reason spinner.
        spinner.setAdapter(new CategoriaMotivoSpinnerAdapter(this, categoriasMotivo));

        final Button btnAgregarObservacion = (Button) findViewById(R.id.btnAgregarObservacion);
        final Button btnCapturarFotos = (Button) findViewById(R.id.btnCapturarFotos);
        final Button btnCalificarFirmar = (Button) findViewById(R.id.btnCalificarFirmar);
        final Button btnVerMovimientosSeleccionados = (Button) findViewById(R.id.btnVerMovimientosSeleccionados);
        final Button btnAgregarTemperaturaHumedad = (Button) findViewById(R.id.btnAgregarTemperaturaHumedad);

        // ################
        // OBSERVACIONES
        // ################
        btnAgregarObservacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent().setClass(EntregaRetiroProcessActivity.this, ObservacionActivity.class);
                // The current observation is passed in so the screen can edit it. The edited text
                // comes back under the same key.
                intent.putExtra("runid.get.observaciones", proceso.getObservacionTransportista());
                startActivityForResult(intent, ObservacionActivity.REQUEST_KEY);
            }
        });

        // ################
        // EDITAR BULTOS
        // ################
        btnEditarBultos.setVisibility((proceso.puedeEditarBultos() ? View.VISIBLE : View.GONE));
        // The initial visibility set just above reflects any reason restored with proceso.
        // Clicking sends the package edit as JSON under the key that onActivityResult reads back.
        btnEditarBultos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent().setClass(EntregaRetiroProcessActivity.this, EditarBultosActivity.class);
                try {
                    // Both serialization and launch sit inside the try, so any exception shows its
                    // message instead of opening the editor.
                    intent.putExtra("runid.process.editarBultos", new Gson().toJson(proceso.getEdicionBultos()));
                    startActivityForResult(intent, EditarBultosActivity.REQUEST_KEY);
                } catch (Exception ex) {
                    ResultadoDialogHandler.ShowError(EntregaRetiroProcessActivity.this, ex.getMessage());
                    ex.printStackTrace();
                }
            }
        });

        // ################
        // CALIFICAR FIRMAR
        // ################
        btnCalificarFirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent().setClass(EntregaRetiroProcessActivity.this, CalificarActivity.class);
                // The current rating goes out as JSON and comes back under the same key as a
                // Calificacion.
                intent.putExtra("runid.process.calificar", new Gson().toJson(proceso.getCalificacion()));
                // Whether a receiver ID is required is worked out from the current movement IDs
                // each time the screen is opened.
                intent.putExtra("runid.process.requiere-persona-recibe-id",
                        proceso.DebeIngresarPersonaRecibeId(EntregaRetiroProcessActivity.this, proceso.getMovimientosIDs()));
                startActivityForResult(intent, CalificarActivity.REQUEST_KEY);
            }
        });

        // ################
        // MOVIMIENTOS SELECCIONADOS
        // ################
        btnVerMovimientosSeleccionados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent().setClass(EntregaRetiroProcessActivity.this, MovimientosSeleccionadosActivity.class);
                // Marks this screen as the caller, passes the current IDs, and echoes the runid
                // under the same key this activity was started with. The possibly reduced ID set
                // comes back under "runid.value.key".
                intent.putExtra("runid.from.key", "runid.from.process");
                intent.putExtra("runid.value.key", proceso.getMovimientosIDsAsArray());
                intent.putExtra("runid.todo.key", runid);
                startActivityForResult(intent, MovimientosSeleccionadosActivity.REQUEST_KEY);
            }
        });

        // ################
        // FOTOS
        // ################
        btnCapturarFotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent().setClass(EntregaRetiroProcessActivity.this, FotosActivity.class);
                // Photos are sent as a JSON array, which matches the Foto[] parse in
                // onActivityResult.
                intent.putExtra("runid.process.takePictures", new Gson().toJson(proceso.getFotos().toArray()));
                startActivityForResult(intent, FotosActivity.REQUEST_KEY);
            }
        });

        // ################
        // TEMPERATURA - HUMEDAD
        // ################
        btnAgregarTemperaturaHumedad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent().setClass(EntregaRetiroProcessActivity.this, TemperaturaHumedadActivity.class);
                // The current readings are passed in as initial values and come back under the
                // same keys.
                intent.putExtra("runid.get.temperatura", proceso.getTemperatura());
                intent.putExtra("runid.get.humedad", proceso.getHumedad());
                startActivityForResult(intent, TemperaturaHumedadActivity.REQUEST_KEY);
            }
        });
        // Whether temperature and humidity are asked for is decided here from the movement IDs
        // present when the screen is created.
        if (proceso.DebeIngresarTemperaturaYHumedad(this, proceso.getMovimientosIDs())) {
            btnAgregarTemperaturaHumedad.setVisibility(View.VISIBLE);
        } else {
            btnAgregarTemperaturaHumedad.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code's branch acts only on RESULT_OK and then returns, so a cancelled
        // sub-screen leaves proceso as it was.
        if (requestCode == ObservacionActivity.REQUEST_KEY) {
            // ################
            // OBSERVACIONES
            // ################
            if (resultCode == Activity.RESULT_OK) {
                proceso.setObservacionTransportista(data.getStringExtra("runid.get.observaciones"));
                return;
            }
        }
        if (requestCode == CalificarActivity.REQUEST_KEY) {
            // ################
            // CALIFICAR FIRMAR
            // ################
            if (resultCode == Activity.RESULT_OK) {
                // Replaces the whole rating object with the parsed one, not individual fields.
                proceso.setCalificacion(new Gson().fromJson(data.getStringExtra("runid.process.calificar"), Calificacion.class));
                return;
            }
        }
        if (requestCode == MovimientosSeleccionadosActivity.REQUEST_KEY) {
            // ################
            // MOVIMIENTOS SELECCIONADOS
            // ################
            if (resultCode == Activity.RESULT_OK) {
                // Quitar los movimientos
                try {
                    // The returned array replaces proceso's movement IDs. If setting it throws,
                    // the error is shown and this screen closes.
                    proceso.setMovimientosIDs(data.getLongArrayExtra("runid.value.key"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultadoDialogHandler.ShowError(this, ex.getMessage());
                    finish();
                }
                return;
            }
        }
        if (requestCode == FotosActivity.REQUEST_KEY) {
            // ################
            // FOTOS
            // ################
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra parses to null, which keeps the current photos. Arrays.asList
                // returns a fixed-size list backed by the array.
                Foto[] fotos = new Gson().fromJson(data.getStringExtra("runid.process.takePictures"), Foto[].class);
                if (fotos != null) {
                    proceso.setFotos(Arrays.asList(fotos));
                }
                return;
            }
        }
        if (requestCode == EditarBultosActivity.REQUEST_KEY) {
            // ################
            // EDITAR BULTOS
            // ################
            if (resultCode == Activity.RESULT_OK) {
                // Replaces the package edit with the object parsed from the returned JSON.
                proceso.setEdicionBultos(new Gson().fromJson(data.getStringExtra("runid.process.editarBultos"), EdicionBultos.class));
                return;
            }
        }
        if (requestCode == TemperaturaHumedadActivity.REQUEST_KEY) {
            // ################
            // TEMPERATURA - HUMEDAD
            // ################
            if (resultCode == Activity.RESULT_OK) {
                // If an extra is missing, 0 is stored for that reading.
                proceso.setTemperatura(data.getDoubleExtra("runid.get.temperatura", 0));
                proceso.setHumedad(data.getDoubleExtra("runid.get.humedad", 0));
                return;
            }
        }
        // Any return from the result screen, whatever its result code, reports RESULT_OK with an
        // empty intent to this screen's caller and closes it.
        if (requestCode == OperationResultActivity.REQUEST_KEY) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the whole process under the key onCreate reads when savedInstanceState is not
        // null.
        outState.putString("runid.process.proceso", new Gson().toJson(proceso));
    }

    /**
     * Returns the action the exit dialog runs on confirmation: closing without saving.
     */
    private Runnable cancelarProceso() {
        return new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
    }

    /**
     * Returns the action the save dialog runs on confirmation.
     */
    private Runnable guardarProceso() {
        return new Runnable() {
            @Override
            public void run() {
                EntregaRetiroProcessTask ert = new EntregaRetiroProcessTask();
                // Starts the save with the current proceso. The outcome arrives through the two
                // task callbacks below.
                ert.Process(EntregaRetiroProcessActivity.this, proceso);
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Back is overridden to show only a notice, so leaving goes through the Atras button and
        // its change check.
        ResultadoDialogHandler.ShowNotifier(this, "Para regresar o salir de esta opcion, da clic en Atras.");
    }

    @Override
    public void onEntregaRetiroProcessTaskCancelled() {

    }

    @Override
    public void onEntregaRetiroProcessTaskComplete(SaveEntregaRetiroProcessResponse result) {
        // Marks the result as a delivery/reception outcome. The serialized response goes under the
        // observaciones key, and the returned request code triggers the closing branch in
        // onActivityResult.
        Intent intent = new Intent(this, OperationResultActivity.class);
        intent.putExtra("runid.operationResult.type", "runid.operationResult.type.deliveryReceptionProcess");
        intent.putExtra("runid.get.observaciones", new Gson().toJson(result));
        startActivityForResult(intent, OperationResultActivity.REQUEST_KEY);
    }
}

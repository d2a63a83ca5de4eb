/*
 * Shows one movement and offers the next step for it. onCreate loads the movement from the local
 * database by the "id_movimiento" extra and keeps the parcelable list model from the "movimiento"
 * extra. It then fills the labels, falling back to placeholder strings for missing values. The two
 * generic bottom buttons are relabelled to open arrival notification or reception/withdrawal. Each
 * forwards the model and finishes this screen.
 */
package it.normelor.pod.recepciones.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.normelor.pod.BaseActivity;
import it.normelor.pod.R;
import it.normelor.pod.arribos.NotificarArriboActivity;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.interfaces.Receptable;
import it.normelor.pod.models.ItemListaModel;
import it.normelor.pod.recepciones.RecepcionesEnvironment;
import it.normelor.pod.webService.entities.Movimiento;

public class MovimientoDetalleActivity extends BaseActivity {

    ItemListaModel modelo;
    Movimiento movimiento_actual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movimiento_detalle);
        Intent i = getIntent();

        MovimientosDataBaseHelper db = new MovimientosDataBaseHelper(this);
        // The id arrives as an int extra, defaulting to -1000, and is widened to long. The lookup
        // still runs with the default.
        long movimiento_id = i.getIntExtra("id_movimiento", -1000);
        modelo = (ItemListaModel) i.getParcelableExtra("movimiento");

        movimiento_actual = db.GetMovimientoFromJSON(movimiento_id);

        // Only the default-id case is logged. A real id that finds nothing falls through silently,
        // and the labels keep their layout text.
        if(movimiento_actual == null && movimiento_id == -1000){
            Log.e("error", "No se ha encontrado el movimiento");
        }

        iniciaTextosInformacion();
        iniciaBotonesAbajo();
    }

    private void iniciaTextosInformacion() {
        TextView lblCodigoMapeo = (TextView) findViewById(R.id.lbl_detalle_movimiento_CodigoMapeo);
        TextView lblFechaRecepcion = (TextView) findViewById(R.id.lbl_detalle_movimiento_FechaRecepcion);
        TextView lblRecepcionRealizada = (TextView) findViewById(R.id.lbl_detalle_movimiento_RecepcionRealizada);
        TextView lblTipoMovimiento = (TextView) findViewById(R.id.lbl_detalle_movimiento_TipoMovimiento);
        TextView lblCliente = (TextView) findViewById(R.id.lbl_detalle_movimiento_Cliente);
        TextView lblAgrupadoPor = (TextView) findViewById(R.id.lbl_detalle_movimiento_AgrupadoPor);
        TextView lblTotalBultos = (TextView) findViewById(R.id.lbl_total_bultos);
        TextView lblPrioridad = (TextView) findViewById(R.id.lbl_detalle_movimiento_PrioridadMovimiento);
        TextView lblObservacionPrioridad = (TextView) findViewById(R.id.lbl_detalle_movimiento_ObservacionPrioridad);
        TextView lblObservacionDespacho = (TextView) findViewById(R.id.lbl_detalle_movimiento_ObservacionDespacho);
        TextView lblObservacionRecepcion = (TextView) findViewById(R.id.lbl_detalle_movimiento_ObservacionRecepcion);

        if(movimiento_actual != null) {

            lblCodigoMapeo.setText(movimiento_actual.CodigoMapeo);
            lblFechaRecepcion.setText(movimiento_actual.FechaRecepcion == null ? getResources().getString(R.string.mensajes_recepcion_sin_recepcion) : movimiento_actual.FechaRecepcion);
            lblRecepcionRealizada.setText(String.valueOf(movimiento_actual.RecepcionRealizada ? getResources().getString(R.string.mensajes_genericos_si) : getResources().getString(R.string.mensajes_genericos_no)));
            lblTipoMovimiento.setText(movimiento_actual.TipoMovimiento);
            lblCliente.setText(movimiento_actual.Cliente);
            lblAgrupadoPor.setText(movimiento_actual.AgrupadoPor);

            // A negative package count is shown as an empty label.
            lblTotalBultos.setText(movimiento_actual.TotalBultosOriginal >= 0 ? String.valueOf(movimiento_actual.TotalBultosOriginal): "");
            lblPrioridad.setText(movimiento_actual.Prioridad != null ? movimiento_actual.Prioridad.Nombre : "");
            // Null or blank observations show the "no observation" string. For example, "  " trims
            // to "" and so gets the placeholder.
            String observacionprioridad = (movimiento_actual.ObservacionPrioridad == null || movimiento_actual.ObservacionPrioridad.trim().equals("")) ? getResources().getString(R.string.mensajes_recepcion_sin_observacion) : movimiento_actual.ObservacionPrioridad;
            String observaciondespacho = (movimiento_actual.ObservacionDespacho == null || movimiento_actual.ObservacionDespacho.trim().equals("")) ? getResources().getString(R.string.mensajes_recepcion_sin_observacion) : movimiento_actual.ObservacionDespacho;
            String observacionrecepcion = (movimiento_actual.ObservacionRecepcion == null || movimiento_actual.ObservacionRecepcion.trim().equals("")) ? getResources().getString(R.string.mensajes_recepcion_sin_observacion) : movimiento_actual.ObservacionRecepcion;

            lblObservacionPrioridad.setText(observacionprioridad);
            lblObservacionDespacho.setText(observaciondespacho);
            lblObservacionRecepcion.setText(observacionrecepcion);
        }
    }

    private void iniciaBotonesAbajo() {

        // The layout's back-button id is reused here as the arrival-notification button.
        Button btnArribo = (Button) findViewById(R.id.btn_recibir_atras);

        btnArribo.setText(getResources().getString(R.string.botones_temporales_opciones_notificacion_arribo));

        btnArribo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventoArribo(v);
            }
        });

        Button btnOpciones = (Button) findViewById(R.id.btn_recibir_finalizar);

        btnOpciones.setText(getResources().getString(R.string.botones_temporales_recepcion_retiro));
        btnOpciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventoRecepcionRetiro(v);
            }
        });

        // 1009 relabels for withdrawal and 1 for reception. Any other id, or no movement extra,
        // keeps the combined label set above.
        if(modelo != null){
            switch (modelo.getTipo_movimiento_id()){
                case RecepcionesEnvironment.TIPO_MOVIMIENTO_RETIRO:
                    btnOpciones.setText(getResources().getString(R.string.botones_temporales_retiro));
                break;

                case RecepcionesEnvironment.TIPO_MOVIMIENTO_RECEPCION:
                    btnOpciones.setText(getResources().getString(R.string.botones_temporales_recepcion));
                break;
            }
        }

    }

    /**
     * The model travels as a one-element Parcelable array. Without a model only the operation type
     * is sent. CLEAR_TOP plus finish keeps this detail screen off the back stack.
     */
    private void eventoArribo(View v) {
        Intent arriboActivity = new Intent(this, NotificarArriboActivity.class);
        arriboActivity.putExtra("tipo_operacion", Receptable.TIPO_NOTIFICACION);

        if(modelo != null){
            arriboActivity.putExtra("lista_movimientos", new Parcelable[]{modelo});
        }

        arriboActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(arriboActivity);
        finish();
    }

    /**
     * The movement type id is forwarded only when a model is present, alongside the same
     * one-element list used for arrival.
     */
    private void eventoRecepcionRetiro(View v) {
        Intent recibirActivity = new Intent(this, RecepcionActivity.class);
        recibirActivity.putExtra("tipo_operacion", Receptable.TIPO_PANTALLA_RECEPCION);

        if(modelo != null){
            recibirActivity.putExtra("tipo_movimiento_id", modelo.getTipo_movimiento_id());
            recibirActivity.putExtra("lista_movimientos", new Parcelable[]{modelo});
        }
        recibirActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(recibirActivity);
        finish();
    }

    /**
     * Inflates this screen's menu and returns true so that it is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.movimiento_detalle, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Settings is consumed with no action, and other items go to the base class.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

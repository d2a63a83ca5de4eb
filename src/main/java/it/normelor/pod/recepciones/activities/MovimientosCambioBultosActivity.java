package it.normelor.pod.recepciones.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import it.normelor.pod.R;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.recepciones.RecepcionesEnvironment;
import it.normelor.pod.recepciones.adapters.MovimientosCantidadBultosAdapter;
import it.normelor.pod.webService.entities.BultoMovimiento;
import it.normelor.pod.webService.entities.Movimiento;

import java.util.HashMap;
import java.util.Map;

/**
 * Ventana que nos mostrara los bultos del movimiento
 * para que podamos indicar una cantidad modificada de cada uno
 */
public class MovimientosCambioBultosActivity extends Activity {

    protected ListView lgv;
    protected MovimientosCantidadBultosAdapter adapter;
    private int movimiento_id;
    Movimiento movimiento;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movimientos_cambio_bultos);

        // -1000 is used when the extra is missing and is passed to the helper unchanged.
        movimiento_id = getIntent().getIntExtra("movimiento_id", -1000);
        MovimientosDataBaseHelper mb = new MovimientosDataBaseHelper(this);
        movimiento =  mb.GetMovimientoFromJSON(movimiento_id);
        // With no stored movement there are no bultos to change: the screen closes and the
        // session keeps what it had.
        if (movimiento == null) {
            finish();
            return;
        }

        lgv = (ListView) findViewById(R.id.lista_bultos);
        adapter = new MovimientosCantidadBultosAdapter(MovimientosCambioBultosActivity.this, movimiento.BultosMovimiento);
        lgv.setAdapter(adapter);

        final Button btnAtras = (Button) findViewById(R.id.btn_recibir_atras);
        Button btnFinalizar = (Button) findViewById(R.id.btn_recibir_finalizar);

        btnAtras.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                finish();
            }
        });

        btnFinalizar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Only bultos whose field holds non-blank text get an entry, keyed by the bulto ID
                // narrowed to int. Blank fields are left out rather than stored as zero.
                Map<Integer, Integer> valores = new HashMap<Integer, Integer>();
                Map<Integer, Integer> anteriores = (Map<Integer, Integer>) RecepcionesEnvironment.getValorObjeto("CANTIDAD_MODIFICADA_BULTOS");
                for (BultoMovimiento bm : movimiento.BultosMovimiento) {
                    // The lookup uses the same int form of the ID as the map key. A row never
                    // scrolled into view has no field yet, and keeps the count it would show.
                    EditText campo = adapter.getMapa_objetos_con_valores().get(Long.valueOf(bm.ID).intValue());
                    Integer anterior = anteriores != null ? anteriores.get(Long.valueOf(bm.ID).intValue()) : null;
                    String v = campo != null ? campo.getText().toString() : String.valueOf(anterior != null ? anterior : bm.CantidadOriginal);
                    if (v != null && !v.trim().equals("")) {
                        valores.put(Long.valueOf(bm.ID).intValue(), Integer.valueOf(v));
                    }
                }

                // The result goes back through the shared reception values under this key, not as
                // an activity result. An empty map is still stored when no field was filled in.
                RecepcionesEnvironment.valores_recepcion.put("CANTIDAD_MODIFICADA_BULTOS", valores);

                finish();
            }
        });
    }

}

/*
 * Reads a movement id from the launching intent, loads that movement through
 * MovimientosDataBaseHelper, and fills three views: the priority name, a colour swatch and the
 * priority observation. Each text falls back to N/A when its value is missing. The back button
 * only finishes the activity.
 */
package it.normelor.pod.movimientos.process;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import it.normelor.pod.R;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.webService.entities.Movimiento;

/**
 * Shows the priority (name and colour) of the stored movement whose ID comes in MOVIMIENTO_ID,
 * and its priority observation.
 */
public class PrioridadesActivity extends Activity {

    public static final String MOVIMIENTO_ID = "prioridades.movimiento.id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prioridades);
        // Stretches the window to full width and height after the content is set.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // A missing extra gives 0, which is passed to the lookup unchanged.
        long movimiento_id = getIntent().getLongExtra(MOVIMIENTO_ID, 0);

        final MovimientosDataBaseHelper db = new MovimientosDataBaseHelper(this);
        Movimiento obj = db.GetMovimientoFromJSON(movimiento_id);

        TextView tvPrioridad = (TextView) findViewById(R.id.tvPrioridad);
        View vColorPrioridad = findViewById(R.id.vColorPrioridad);
        TextView tvObservacionPrioridad = (TextView) findViewById(R.id.tvObservacionPrioridad);

        // A null movement or a null priority shows N/A and leaves the swatch with its layout
        // background.
        if (obj != null && obj.Prioridad != null) {
            tvPrioridad.setText(TextUtils.isEmpty(obj.Prioridad.Nombre) ? "N/A" : obj.Prioridad.Nombre);
            // Color.parseColor throws on an unparsable or missing value. The error is logged and
            // the swatch keeps its layout background.
            try {
                vColorPrioridad.setBackgroundColor(Color.parseColor(obj.Prioridad.Color));
            } catch (Exception ex) {
                Log.e("COLOR_PRIORIDAD", "Color: " + obj.Prioridad.Color + ", " + ex.getMessage());
            }
        } else {
            tvPrioridad.setText("N/A");
        }
        // Checked apart from the priority, so the observation shows even when the priority is
        // null.
        tvObservacionPrioridad.setText(obj == null || TextUtils.isEmpty(obj.ObservacionPrioridad) ? "N/A" : obj.ObservacionPrioridad);

        Button btnAtras = (Button) findViewById(R.id.btnAtras);
        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

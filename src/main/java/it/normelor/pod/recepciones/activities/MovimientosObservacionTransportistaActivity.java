/*
 * Edits the carrier observation of the reception in progress, kept in RecepcionesEnvironment under
 * "TRANSPORTISTA_OBSERVACION". The field starts with whatever text is already stored, so reopening
 * the screen continues the earlier observation. Back closes without writing anything; finish
 * stores the field's text and closes.
 */
package it.normelor.pod.recepciones.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import it.normelor.pod.BaseActivity;
import it.normelor.pod.R;
import it.normelor.pod.recepciones.RecepcionesEnvironment;

/**
 * Ventana que nos dejará escribir la observación del transportista durante la recepción
 */
public class MovimientosObservacionTransportistaActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movimientos_observacion_transportista);

        final EditText txt_comentario_transportista = (EditText) findViewById(R.id.txt_comentario_transportista);

        // Null means no observation has been saved yet in this session, and the field then keeps
        // the text from the layout.
        if (RecepcionesEnvironment.getValorString("TRANSPORTISTA_OBSERVACION") != null) {
            txt_comentario_transportista.setText(RecepcionesEnvironment.getValorString("TRANSPORTISTA_OBSERVACION"));
        }

        final Button btnAtras = (Button) findViewById(R.id.btn_recibir_atras);
        final Button btnFinalizar = (Button) findViewById(R.id.btn_recibir_finalizar);

        btnAtras.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        btnFinalizar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The text is stored even when empty, replacing any earlier observation in the
                // session.
                RecepcionesEnvironment.valores_recepcion.put("TRANSPORTISTA_OBSERVACION", txt_comentario_transportista.getText().toString());
                finish();
            }
        });



    }


}

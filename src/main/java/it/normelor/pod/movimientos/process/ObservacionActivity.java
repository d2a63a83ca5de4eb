/*
 * Edits a single observation text: the current value comes in as an intent extra and is shown in a
 * full-screen editor with the cursor at its end; accept returns the new text with RESULT_OK, and
 * cancel closes the screen without a result.
 */
package it.normelor.pod.movimientos.process;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import it.normelor.pod.R;

public class ObservacionActivity extends Activity {
    public static final int REQUEST_KEY = 345234624;
    public static final String PROCESS_VALUE_KEY = "runid.get.observaciones";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observacion);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        final Intent intent = getIntent();        //obtengo intento
        String data = intent.getStringExtra(PROCESS_VALUE_KEY);
        // A missing extra is replaced by empty text, so the text length used for the cursor below
        // is always defined.
        data = TextUtils.isEmpty(data) ? "" : data;

        final EditText etObservacion = findViewById(R.id.etObservacion);
        etObservacion.setText(data);
        //posiciono el cursor en el final del texto existente
        Selection.setSelection(etObservacion.getText(), data.length());

        Button btnAtrasCancelar= (Button) findViewById(R.id.btnAtrasCancelar);
        btnAtrasCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Finishing without setResult returns RESULT_CANCELED, which FotosActivity
                // ignores.
                finish();
            }
        });
        Button btnAceptar= (Button) findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent data = new Intent();
                // The edited text goes back under the same key it came in with, and the caller
                // reads it there.
                data.putExtra(PROCESS_VALUE_KEY,etObservacion.getText().toString());
                setResult(Activity.RESULT_OK,data);
                finish();
            }
        });


    }

}

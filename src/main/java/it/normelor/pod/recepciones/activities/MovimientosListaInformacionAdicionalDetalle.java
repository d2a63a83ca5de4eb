/*
 * Shows one additional-information entry: the "titulo" extra becomes the window title and
 * "contenido" fills the text view, parsed as HTML through Html.fromHtml unless the "EsHtml" extra
 * is false. A missing flag counts as HTML, matching the default of the row model that starts this
 * screen.
 */
package it.normelor.pod.recepciones.activities;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import it.normelor.pod.BaseActivity;
import it.normelor.pod.R;

public class MovimientosListaInformacionAdicionalDetalle extends BaseActivity {

    TextView lbl_contenido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movimientos_lista_informacion_adicional_detalle);

        String titulo = getIntent().getStringExtra("titulo");
        String detalle = getIntent().getStringExtra("contenido");
        boolean EsHtml = getIntent().getBooleanExtra("EsHtml", true);

        setTitle(titulo);

        lbl_contenido = (TextView) findViewById(R.id.lbl_contenido);

        if (EsHtml) {
            lbl_contenido.setText(Html.fromHtml(detalle));
        }else {
            lbl_contenido.setText(detalle);
        }

    }
}

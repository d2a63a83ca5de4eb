/*
 * Collects the client's rating and name before the signature step. Finalizar requires a positive
 * rating and a non-empty name. It then opens FirmaPaintActivity with request code 1, passing both
 * as extras. When that activity reports success, this screen closes too; an error text is shown in
 * a dialog. A rating already stored in the session is restored into the bar on creation.
 */
package it.normelor.pod.recepciones.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import it.normelor.pod.R;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.recepciones.RecepcionesEnvironment;

public class MovimientoCalificarFirmarActivity extends Activity {

    private float calificacion = 1.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movimiento_calificar);

        Button btnRecibirAtras = (Button) findViewById(R.id.btn_recibir_atras);
        Button btnRecibirFinalizar = (Button) findViewById(R.id.btn_recibir_finalizar);

        btnRecibirAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final RatingBar calificacion_cliente = (RatingBar) findViewById(R.id.calificacion_cliente);

        calificacion_cliente.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                calificacion =  rating;
            }
        });

        // A stored value equal to the sentinel, including an actual rating of 1.0, leaves the bar
        // at its layout default.
        if(RecepcionesEnvironment.getValorFloat("CLIENTE_CALIFICACION") != RecepcionesEnvironment.CALIFICACION_INVALIDA){
            calificacion_cliente.setRating(RecepcionesEnvironment.getValorFloat("CLIENTE_CALIFICACION"));
        }

        btnRecibirFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                float calificacion_recuperada = calificacion_cliente.getRating();
                String nombre_cliente = ((EditText)findViewById(R.id.txt_recepcion_nombre)).getText().toString();

                // A name made only of spaces passes this check, because it is not trimmed.
                if(calificacion_recuperada <= 0 || nombre_cliente == null || nombre_cliente.equals("")){

                    ResultadoDialogHandler.ShowNotifier(MovimientoCalificarFirmarActivity.this,
                            getResources().getString(R.string.mensajes_firma_sin_datos_titulo),
                            getResources().getString(R.string.mensajes_firma_sin_datos_mensaje));
                    return;
                }

                //Iniciamos la activity para seguir la recepción
                Intent paintIntent = new Intent(MovimientoCalificarFirmarActivity.this, FirmaPaintActivity.class);
                paintIntent.putExtra("CLIENTE_CALIFICACION", calificacion_recuperada);
                paintIntent.putExtra("CLIENTE_NOMBRE", nombre_cliente);
                paintIntent.putExtra("CLIENTE_COMENTARIO", calificacion_recuperada);
                // Request code 1 is the only code that onActivityResult acts on.
                MovimientoCalificarFirmarActivity.this.startActivityForResult(paintIntent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as backing out of the signature screen, leave this
        // screen open. A missing or "1" result closes it, and any other text is shown as an error.
        if(requestCode == 1 && resultCode == RESULT_OK){
            String resultado = data.getStringExtra("result");

            if (resultado == null || resultado.equals("1") ) {
                finish();
            } else{
                ResultadoDialogHandler.ShowError(this, resultado);
            }
        }
    }
}

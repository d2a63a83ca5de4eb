/*
 * Shows a temperature and a humidity in two text fields and, on Aceptar, parses both and returns
 * them to the caller in the result intent. onCreate fills the fields through mostrar, and the
 * Aceptar handler reads them back through leer. leer turns an empty field into NO_INGRESADO and
 * text that is not a number into null, and any null keeps the screen open.
 */
package it.normelor.pod.movimientos.process;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import it.normelor.pod.R;

/**
 * Edits the temperature and humidity. The current values arrive under their keys and the edited
 * ones return under the same keys with RESULT_OK; NO_INGRESADO stands for a value not entered,
 * both ways. Cancel sets no result, so the caller keeps the old values.
 */
public class TemperaturaHumedadActivity extends Activity {
    public static final int REQUEST_KEY = 9876500;
    public static final String TEMPERATURA_KEY = "runid.get.temperatura";
    public static final String HUMEDAD_KEY = "runid.get.humedad";
    public static final double NO_INGRESADO = 801207.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temperatura_humedad);
        // Stretches the window to fill the screen in both directions, after setContentView has
        // installed the layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final Intent intent = getIntent();
        final EditText etTemperatura = (EditText) findViewById(R.id.etTemperatura);
        final EditText etHumedad = (EditText) findViewById(R.id.etHumedad);
        // A missing extra falls back to NO_INGRESADO, so a caller that sends nothing gets two
        // empty fields.
        mostrar(etTemperatura, intent.getDoubleExtra(TEMPERATURA_KEY, NO_INGRESADO));
        mostrar(etHumedad, intent.getDoubleExtra(HUMEDAD_KEY, NO_INGRESADO));

        Button btnAtrasCancelar = (Button) findViewById(R.id.btnAtrasCancelar);
        btnAtrasCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        Button btnAceptar = (Button) findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Double temperatura = leer(etTemperatura);
                Double humedad = leer(etHumedad);
                // Both fields are parsed before this check, and the result is set only once both
                // parse. When both are bad, only the temperature field gets the error.
                if (temperatura == null || humedad == null) {
                    (temperatura == null ? etTemperatura : etHumedad).setError(getString(R.string.misc_numero_invalido));
                    return;
                }
                Intent data = new Intent();
                data.putExtra(TEMPERATURA_KEY, temperatura.doubleValue());
                data.putExtra(HUMEDAD_KEY, humedad.doubleValue());
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    private static void mostrar(EditText et, double valor) {
        // Example: 21.5 shows as "21.5" and 20 shows as "20.0", the Double.toString form; only the
        // exact NO_INGRESADO value shows as an empty field.
        et.setText(valor == NO_INGRESADO ? "" : String.valueOf(valor));
    }

    /**
     * An empty field gives NO_INGRESADO, a text that is not a number gives null.
     */
    private static Double leer(EditText et) {
        // Trimming and the comma-to-dot swap let "  18,5 " parse as 18.5, while "1,2,3" becomes
        // "1.2.3", fails to parse and gives null.
        String texto = et.getText().toString().trim().replace(',', '.');
        if (TextUtils.isEmpty(texto)) {
            return NO_INGRESADO;
        }
        try {
            return Double.parseDouble(texto);
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}

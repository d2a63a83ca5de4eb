/*
 * Lets the user enter a vehicle plate and download that plate's movements through MovimientosTask,
 * which reports back through the IMovimientosTask callbacks implemented here. A successful
 * response shows the downloaded count and closes the screen, a failed one shows the response text
 * as an error, and cancellation shows a notice.
 */
package it.normelor.pod.movimientos;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import it.normelor.pod.BaseActivity;
import it.normelor.pod.R;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.webService.response.GetMovimientosResponse;
import it.normelor.pod.webService.task.MovimientosTask;

public class GetMovimientosActivity extends BaseActivity implements MovimientosTask.IMovimientosTask {

    // Activity request codes
    public static final int GET_MOVIMIENTOS_REQUEST = 23412199;

    /**
     * Each tap creates a new task and replaces this reference, so only the most recent task is
     * held.
     */
    private MovimientosTask mMovimientosTask = null;

    public int NroRegs = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_movimientos);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        final EditText etPlaca = (EditText) findViewById(R.id.etPlaca);
        final Button btnDescargarMovimientos = (Button) findViewById(R.id.btnDescargarMovimientos);

        btnDescargarMovimientos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String placa = etPlaca.getText().toString();
                // An empty plate starts no download and shows nothing.
                if (TextUtils.isEmpty(placa)) {
                    return;
                }

                mMovimientosTask = new MovimientosTask();
                mMovimientosTask.Process(GetMovimientosActivity.this, placa);
            }
        });
    }

    @Override
    public void onMovimientosTaskComplete(GetMovimientosResponse result) {
        // A null result shows nothing and leaves the screen open.
        if (result != null) {
            if (result.IsOk) {
                // The count is the size of result.movimientos. For example, 12 movements shows
                // "Movimientos descargados 12".
                Toast.makeText(this, String.format("Movimientos descargados %d", result.movimientos.size()), Toast.LENGTH_LONG).show();
                finish();
            } else {
                ResultadoDialogHandler.ShowError(this, result.toString());
            }
        }
    }

    @Override
    public void onMovimientosTaskCancelled() {
        ResultadoDialogHandler.Show(this, "Obtener movimientos", "Cancelado por el usuario", true);
    }
}

/*
 * Shows the outcome of a saved delivery or reception process. For the deliveryReceptionProcess
 * type it parses the JSON response from the intent, shows a success or error title, the overall
 * message and extra info, and adds one row for each operation result with its message, date and an
 * info or error icon. For any other type the layout is left unfilled, and in every case the accept
 * button just closes the screen.
 */
package it.normelor.pod.movimientos.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import it.normelor.pod.R;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.webService.entities.MovimientoOperationResult;
import it.normelor.pod.webService.response.SaveEntregaRetiroProcessResponse;

public class OperationResultActivity extends Activity {
    public static final int REQUEST_KEY = 345262111;
    public static final String RESPONSE_VALUE_KEY = "runid.get.observaciones";
    public static final String TYPE = "runid.operationResult.type";
    public static final String TYPE_DELIVERY_RECEPTION_PROCESS = "runid.operationResult.type.deliveryReceptionProcess";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_result);

        final Intent intent = getIntent();        //obtengo intento
        String type = intent.getStringExtra(TYPE);

        TextView tvTitulo = (TextView) findViewById(R.id.tvTitulo);
        TextView tvMensaje = (TextView) findViewById(R.id.tvMensaje);
        TextView tvInfoAdicional = (TextView) findViewById(R.id.tvInfoAdicional);
        LinearLayout llInfos = (LinearLayout) findViewById(R.id.llInfos);

        // Only this type is rendered; with any other type the title, message and list keep their
        // layout contents.
        if(type.equalsIgnoreCase(TYPE_DELIVERY_RECEPTION_PROCESS)) {
            String data = intent.getStringExtra(RESPONSE_VALUE_KEY);
            // A missing response extra makes Gson return null, which takes the error branch below.
            SaveEntregaRetiroProcessResponse response = new Gson().fromJson(data, SaveEntregaRetiroProcessResponse.class);
            if (response != null) {

                if (response.IsOk){
                    tvTitulo.setText("  :D     CORRECTO");
                }
                else {
                    tvTitulo.setText("  :'(     ERROR");
                }
                tvMensaje.setText(response.Message);
                // A successful response with no message gets a default success text instead of a
                // blank line.
                if (TextUtils.isEmpty(response.Message) && response.IsOk){
                    tvMensaje.setText("Operacion realizada correctamente.");
                }
                tvInfoAdicional.setText(response.Info);
                if (response.MORs != null){
                    //inflate the layout of the listItem
                    for (MovimientoOperationResult mor : response.MORs) {
                        // Each row is inflated with no parent, so it has no layout parameters of
                        // its own; the full-width, wrap-height parameters are supplied when it is
                        // added to llInfos.
                        LayoutInflater  inflater  = (LayoutInflater) getApplicationContext().
                                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View row = inflater.inflate(R.layout.row_operation_result, null);
                        TextView tvMsg = (TextView)row.findViewById(R.id.tvMensaje);
                        tvMsg.setText("" + mor.MensajeProceso);
                        // As with the overall message, a correct step with no message shows the
                        // default success text.
                        if (TextUtils.isEmpty(mor.MensajeProceso) && mor.ProcesoCorrecto){
                            tvMsg.setText("Operacion realizada correctamente.");
                        }

                        TextView tvFecha = (TextView)row.findViewById(R.id.tvFecha);
                        tvFecha.setText("" + mor.FechaProceso);
                        ImageView ivTipoMensaje = (ImageView)row.findViewById(R.id.ivTipoMensaje);
                        // The icon depends only on ProcesoCorrecto: info for a correct step, error
                        // otherwise.
                        int idImagen = mor.ProcesoCorrecto ? R.drawable.ic_info : R.drawable.ic_error;
                        ivTipoMensaje.setImageResource(idImagen);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        llInfos.addView(row, params);
                    }
                }

            }
            else{
                ResultadoDialogHandler.ShowError(OperationResultActivity.this,"resonse is null");
                // finish only schedules closing; onCreate keeps running and still wires the accept
                // button.
                finish();
            }
        }


        Button btnAceptar= (Button) findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

    }

}

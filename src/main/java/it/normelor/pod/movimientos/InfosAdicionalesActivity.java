/*
 * Lists the additional-information entries of one movement read from the local database by the ID
 * in the intent, and opens InfoAdicionalViewerActivity for the entry the user taps. With no
 * entries it only notifies and closes. With exactly one it opens the viewer directly and closes
 * itself, so the list only appears for two or more entries.
 */
package it.normelor.pod.movimientos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import it.normelor.pod.R;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.webService.entities.InformacionAdicional;
import it.normelor.pod.webService.entities.Movimiento;

public class InfosAdicionalesActivity extends Activity {

    public final static String MOVIMIENTO_ID = "runid.pod.infos.movimientoID";
    private Movimiento obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infos_adicionales);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        final Intent intent = getIntent();
        // A missing extra defaults to 0, and that value is still looked up.
        long mid = intent.getLongExtra(MOVIMIENTO_ID, 0);

        MovimientosDataBaseHelper bdd = new MovimientosDataBaseHelper(this);
        // The movement is read from the stored JSON. Null means no such movement and leads to the
        // notice at the end.
        obj = bdd.GetMovimientoFromJSON(mid);

        if (obj != null) {
            if (obj.InfoAdicional == null || obj.InfoAdicional.size() == 0) {
                ResultadoDialogHandler.ShowNotifier(this, "El movimiento no tiene registrado informacion adicional.");
                finish();
                return;
            }
            // The single entry is opened and this screen closes, so going back from the viewer
            // skips a one-row list.
            if (obj.InfoAdicional.size() == 1) {
                abrirInfoAdicional(obj.InfoAdicional.get(0));
                finish();
                return;
            }

            final LinearLayout llInfos = (LinearLayout) findViewById(R.id.llInfos);

            for (final InformacionAdicional ia : obj.InfoAdicional) {
                // Each row is inflated with a null parent, so its size comes from the layout
                // params passed to addView below.
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View row = inflater.inflate(R.layout.row_info_adicional, null);

                TextView tvTitulo = (TextView) row.findViewById(R.id.tvTituloInfoAdicional);
                tvTitulo.setText(ia.Titulo);

                ImageView imageView = (ImageView) row.findViewById(R.id.ivAbrir);
                // The open icon and the whole row open the same entry. The loop variable is final
                // so each listener captures its own entry.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        abrirInfoAdicional(ia);
                    }
                });

                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        abrirInfoAdicional(ia);
                    }
                });

                // Rows take the full width and only as much height as their content, stacking in
                // the list's order.
                llInfos.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

        } else {
            ResultadoDialogHandler.ShowNotifier(this, "No se encontro dicho movimiento.");
            finish();
        }
    }

    private void abrirInfoAdicional(InformacionAdicional ia) {
        final Intent intent = new Intent().setClass(InfosAdicionalesActivity.this, InfoAdicionalViewerActivity.class);
        // The entry is serialized with its explicit type under the key that
        // InfoAdicionalViewerActivity parses as InformacionAdicional.
        intent.putExtra(InfoAdicionalViewerActivity.INFO_ADICIONAL, new Gson().toJson(ia, InformacionAdicional.class));
        startActivity(intent);
    }
}

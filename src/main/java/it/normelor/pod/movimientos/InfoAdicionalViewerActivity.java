/*
 * Displays one InformacionAdicional received as Gson JSON in an intent extra. It uses an HTML
 * layout with a WebView or a plain-text layout, depending on the object's EsHtml flag.
 */
package it.normelor.pod.movimientos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;

import it.normelor.pod.R;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.webService.entities.InformacionAdicional;

public class InfoAdicionalViewerActivity extends Activity {

    public final static String INFO_ADICIONAL = "runid.pod.infoAdicional";
    private InformacionAdicional obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stretches the window to fill the screen on both axes before any layout is set.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        Intent intent = getIntent();
        final String movimientoEntityJSON = intent.getStringExtra(INFO_ADICIONAL);
        // A missing extra is a null string, which Gson parses to null, so that case also ends in
        // the notice below.
        obj = new Gson().fromJson(movimientoEntityJSON, InformacionAdicional.class);
        if (obj == null) {
            ResultadoDialogHandler.ShowNotifier(this, "No se pudo recuperar el objeto InformacionAdicional.");
            finish();
            return;
        }

        if (obj.EsHtml) {
            // The layout is chosen after parsing, since each branch uses a different view for the
            // content.
            setContentView(R.layout.activity_info_adicional_web_viewer);

            TextView tvTituloInfoAdicional = (TextView) findViewById(R.id.tvTituloInfoAdicional);
            tvTituloInfoAdicional.setText(obj.Titulo);

            WebView wvContenidoInfoAdicional = (WebView) findViewById(R.id.wvContenidoInfoAdicional);
            wvContenidoInfoAdicional.getSettings().setJavaScriptEnabled(true);
            // The content is loaded as HTML with empty base and history URLs and UTF-8 encoding.
            // JavaScript is enabled, so scripts inside the content run.
            wvContenidoInfoAdicional.loadDataWithBaseURL("", obj.Contenido, "text/html", "UTF-8", "");
        } else {
            setContentView(R.layout.activity_info_adicional_viewer);

            TextView tvTituloInfoAdicional = (TextView) findViewById(R.id.tvTituloInfoAdicional);
            tvTituloInfoAdicional.setText(obj.Titulo);

            TextView tvInfoAdicionalContenido = (TextView) findViewById(R.id.tvInfoAdicionalContenido);
            // Non-HTML content is shown as plain text, exactly as received.
            tvInfoAdicionalContenido.setText(obj.Contenido);
        }
    }
}

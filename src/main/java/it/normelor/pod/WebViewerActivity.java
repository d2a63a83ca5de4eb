/*
 * Displays a Link passed as JSON in the intent extra VALUE_KEY, showing its Nombre as the title
 * and loading its Url in a full-window WebView with JavaScript turned on. A missing extra makes
 * Gson return null, which shows a notice and finishes the activity.
 */
package it.normelor.pod;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;

import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.webService.entities.Link;

public class WebViewerActivity extends Activity {

    /**
     * Extra key under which callers put the Link serialized with Gson.
     */
    public final static String VALUE_KEY = "runid.pod.link";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_viewer);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        String stringLink = getIntent().getStringExtra(VALUE_KEY);
        Link link = new Gson().fromJson(stringLink, Link.class);

        if (link != null) {
            TextView tvNombre = (TextView) findViewById(R.id.tvTituloInfoAdicional);
            tvNombre.setText(link.Nombre);

            WebView wvViewer = (WebView) findViewById(R.id.wvContenidoInfoAdicional);
            wvViewer.getSettings().setJavaScriptEnabled(true);
            wvViewer.loadUrl(link.Url);
        } else {
            ResultadoDialogHandler.ShowNotifier(this, "No se pudo recuperar el objeto Link.");
            finish();
        }
    }
}

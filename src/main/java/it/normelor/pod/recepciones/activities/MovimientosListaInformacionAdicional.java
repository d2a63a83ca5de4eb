/*
 * Loads the movement whose id comes in the "id_movimiento" extra, turns each of its
 * InformacionAdicional entries into a TextViewGenerico row and shows the rows in a list through
 * TextViewGenericoAdapter. Tapping a row opens MovimientosListaInformacionAdicionalDetalle with
 * that row's title, content and HTML flag as extras. A missing movement or a null InfoAdicional
 * leaves the list empty. TextViewGenerico is the Enlistable row model that the adapter reads.
 */
package it.normelor.pod.recepciones.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import it.normelor.pod.BaseActivity;
import it.normelor.pod.R;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.customViews.TextViewGenericoAdapter;
import it.normelor.pod.interfaces.Enlistable;
import it.normelor.pod.webService.entities.InformacionAdicional;
import it.normelor.pod.webService.entities.Movimiento;

import java.util.ArrayList;
import java.util.List;

public class MovimientosListaInformacionAdicional  extends BaseActivity {

    ListView lista_cabeceras_info_adicional;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movimientos_lista_informacion_adicional);

        // Once the content view is set, the window is sized to fill its parent in both width and
        // height.
        getWindow().setLayout(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

        lista_cabeceras_info_adicional = (ListView) findViewById(R.id.lista_cabeceras_info_adicional);

        // Without the extra the id is -1000, and that value goes to the lookup as is.
        int movto_id = getIntent().getIntExtra("id_movimiento", -1000);
        MovimientosDataBaseHelper mb = new MovimientosDataBaseHelper(getBaseContext());
        Movimiento movto = mb.GetMovimientoFromJSON(movto_id);

        List<TextViewGenerico> lista = new ArrayList<TextViewGenerico>();

        if (movto !=null && movto.InfoAdicional!=null) {
            for (InformacionAdicional info:movto.InfoAdicional) {
                // The three-argument constructor is used, so each row carries the entry's EsHtml
                // flag and keeps its subtitle hidden.
                lista.add(new TextViewGenerico(info.Titulo, info.Contenido, info.EsHtml));
            }
        }


        TextViewGenericoAdapter<TextViewGenerico> adapterGenerico = new TextViewGenericoAdapter<TextViewGenerico>(this.getBaseContext(),lista) {
            @Override
            public void onClickListItem(View v, TextViewGenerico object) {
                // The subtitle of the row is the entry's Contenido, so the detail screen receives
                // the full content under "contenido".
                Intent myIntent = new Intent(MovimientosListaInformacionAdicional.this, MovimientosListaInformacionAdicionalDetalle.class);
                myIntent.putExtra("titulo",object.getTitulo());
                myIntent.putExtra("contenido",object.getSubTitulo());
                myIntent.putExtra("EsHtml",object.isHtml());
                MovimientosListaInformacionAdicional.this.startActivity(myIntent);
            }
        };

        lista_cabeceras_info_adicional.setAdapter(adapterGenerico);



    }

    public static class TextViewGenerico implements Enlistable {
        String cabecera;
        String detalle;
        /**
         * Stays true unless the three-argument constructor or setHtml sets it, so rows built with
         * the two- or four-argument constructors are treated as HTML.
         */
        boolean html = true;
        /**
         * Read by muestraSubtitulo; only the four-argument constructor can make it true.
         */
        boolean id_visible;

        public TextViewGenerico(String cabecera,String detalle) {
            this.cabecera = cabecera;
            this.detalle = detalle;
            this.id_visible = false;
        }

        public TextViewGenerico(String cabecera,String detalle, boolean esHtml, boolean id_visible) {
            this.cabecera = cabecera;
            this.detalle = detalle;
            this.id_visible = id_visible;
        }

        public TextViewGenerico(String cabecera,String detalle, boolean esHtml) {
            this.cabecera = cabecera;
            this.detalle = detalle;
            this.html=esHtml;
            this.id_visible = false;
        }

        @Override
        public String getTitulo() {
            return cabecera;
        }

        @Override
        public String getSubTitulo() {
            return detalle;
        }
        @Override
        public boolean muestraSubtitulo() {
            return id_visible;
        }

        public boolean isHtml() {
            return html;
        }

        public void setHtml(boolean html) {
            this.html = html;
        }

        @Override
        public boolean isAuxiliar() {
            // Every row reports itself as not auxiliary.
            return false;
        }
    }

}

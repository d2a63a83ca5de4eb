package it.normelor.pod.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import it.normelor.pod.R;
import it.normelor.pod.webService.entities.PuntoEntrega;

import java.util.List;

/**
 * Rows of delivery points, indexed by the first letter of the company for the SideBar. Sections
 * are letters given by their char code: '#' stands for every company that starts with no letter.
 */
public class PuntoEntregaRow extends BaseAdapter implements SectionIndexer {

    LayoutInflater inflater;
    public List<PuntoEntrega> items;

    public PuntoEntregaRow(Context context, List<PuntoEntrega> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PuntoEntrega getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindPuntoEntrega(inflater, getItem(position), convertView, parent);
    }

    /**
     * Section of the point's company: its first letter in upper case, or '#' when it starts with
     * no letter.
     */
    static char seccion(PuntoEntrega puntoEntrega) {
        char letra = puntoEntrega.Empresa == null || puntoEntrega.Empresa.length() == 0 ? '#' : Character.toUpperCase(puntoEntrega.Empresa.charAt(0));
        return Character.isLetter(letra) ? letra : '#';
    }

    /**
     * First position whose company falls under the letter with the given char code, or -1 when
     * none does.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < items.size(); i++) {
            if (seccion(items.get(i)) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return seccion(getItem(position));
    }

    /**
     * No section list is given, so a fast scroller treats the rows as a single section.
     */
    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Fills a row_punto_entrega view, reusing convertView when there is one.
     */
    static View bindPuntoEntrega(LayoutInflater inflater, PuntoEntrega puntoEntrega, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_punto_entrega, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvPuntoEntrega)).setText(puntoEntrega.Empresa);
        ((TextView) convertView.findViewById(R.id.tvDireccion)).setText(puntoEntrega.Direccion);
        ((TextView) convertView.findViewById(R.id.tvDireccionReferencia)).setText(puntoEntrega.DireccionAdicional);
        ((TextView) convertView.findViewById(R.id.tvCiudad)).setText(puntoEntrega.Ciudad);
        return convertView;
    }
}

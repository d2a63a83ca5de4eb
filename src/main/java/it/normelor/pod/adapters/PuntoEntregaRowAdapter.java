package it.normelor.pod.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.normelor.pod.R;
import it.normelor.pod.customViews.StickyListHeadersAdapter;
import it.normelor.pod.webService.entities.PuntoEntrega;

import java.util.List;

/**
 * Delivery points under sticky headers, one header per first letter of the company (the points
 * come ordered by company).
 */
public class PuntoEntregaRowAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    public List<PuntoEntrega> items;

    public PuntoEntregaRowAdapter(Context context, List<PuntoEntrega> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return PuntoEntregaRow.bindPuntoEntrega(inflater, items.get(position), convertView, parent);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_punto_entrega_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvHeader)).setText(String.valueOf((char) getHeaderId(position)));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return PuntoEntregaRow.seccion(items.get(position));
    }
}

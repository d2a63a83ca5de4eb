/*
 * Adds sticky headers to the delivery point rows. Each row's header id is the char code of its
 * company's section letter, and the header view prints that char back. Consecutive rows with equal
 * ids share one header.
 */
package it.normelor.pod.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.normelor.pod.R;
import it.normelor.pod.customViews.StickyListHeadersAdapter;
import it.normelor.pod.webService.entities.PuntoEntrega;

import java.util.List;

/**
 * Delivery points under sticky headers, one header per first letter of the company (the points
 * come ordered by company).
 */
public class PuntoEntregaRowAdapter extends PuntoEntregaRow implements StickyListHeadersAdapter {

    public PuntoEntregaRowAdapter(Context context, List<PuntoEntrega> items) {
        super(context, items);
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
        // The char widens to long. For example, company "acme" gives 'A', id 65, shown as "A".
        return PuntoEntregaRow.seccion(items.get(position));
    }
}

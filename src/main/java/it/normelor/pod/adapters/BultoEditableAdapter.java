/*
 * Shows each package type's original count and its editable received count in a list. Rows are
 * recycled through a ViewHolder. Binding a row also fills in the item's received count when none
 * is set.
 */
package it.normelor.pod.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.normelor.pod.R;
import it.normelor.pod.webService.entities.BultoMovimiento;

import java.util.List;

public class BultoEditableAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private Context ctx;
    private List<BultoMovimiento> data;

    public BultoEditableAdapter(Context context, List<BultoMovimiento> data) {
        ctx = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public BultoMovimiento getItem(int position) {
        return data.get(position);
    }

    /**
     * Positions outside the list map to id 0 instead of throwing.
     */
    @Override
    public long getItemId(int position) {
        int l = data.size();
        if (position >= 0 && position < l) {
            return position;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.row_bulto_editable, parent, false);

            holder = new ViewHolder();

            holder.Descripcion = (TextView) convertView.findViewById(R.id.tvBulto);
            holder.BultosOriginal = (TextView) convertView.findViewById(R.id.tvCantidadOriginal);
            holder.BultosEditados = (TextView) convertView.findViewById(R.id.tvBultosEntregadosRecibidos);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BultoMovimiento obj = getItem(position);
        holder.Descripcion.setText(obj.TipoBulto + "");
        holder.BultosOriginal.setText("Cantidad Original: " + obj.CantidadOriginal);

        // sin cantidad recibida se toma la cantidad original
        if (obj.CantidadRecibida <= 0) {

            // Writes into the list's own object, not just the view. With CantidadOriginal 5 and
            // CantidadRecibida 0, the item now holds 5, and a negative count is replaced the same
            // way.
            obj.CantidadRecibida = obj.CantidadOriginal;

        }

        holder.BultosEditados.setText(obj.CantidadRecibida + "");
        // The hint shows the original count, which is visible only when the text is cleared.
        holder.BultosEditados.setHint(obj.CantidadOriginal + "");

        return convertView;
    }

    static class ViewHolder {
        TextView Descripcion, BultosOriginal, BultosEditados;

    }


}

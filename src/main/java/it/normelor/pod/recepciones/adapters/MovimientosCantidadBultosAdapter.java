package it.normelor.pod.recepciones.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import it.normelor.pod.R;
import it.normelor.pod.recepciones.RecepcionesEnvironment;
import it.normelor.pod.webService.entities.BultoMovimiento;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one row per bulto type with an editable quantity. It keeps each type id's EditText so
 * callers can read the entered values.
 */
public class MovimientosCantidadBultosAdapter extends ArrayAdapter<BultoMovimiento> {

	private final List<BultoMovimiento> lista_modelos;
	private final Context context;
	private LayoutInflater inflater;
	private Map<Integer, EditText> mapa_objetos_con_valores;

	public MovimientosCantidadBultosAdapter(final Context context, final List<BultoMovimiento> lista_modelos) {
		super(context, R.layout.fragment_recepciones_cantidad, lista_modelos);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.lista_modelos = lista_modelos;
		this.mapa_objetos_con_valores = new HashMap<Integer, EditText>();
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		View view = null;
		Integer cantidad_modificada_bulto = null;
		final BultoMovimiento valor = lista_modelos.get(index);

		ViewHolderTipoBulto viewHolder = null;

		if (convertView == null) {

			viewHolder         = new ViewHolderTipoBulto();
			// The type id is fixed when the row view is inflated. A recycled view keeps the id it
			// was built with, and comes back only for its own row (see getItemViewType).
			viewHolder.tipo_bulto_id = Long.valueOf(valor.ID).intValue();
			view = inflater.inflate(R.layout.fragment_recepciones_cantidad, parent, false);
            final TextView lbl_nombre_tipo_bulto = (TextView) view.findViewById(R.id.lbl_nombre_tipo_bulto);
    	    final EditText txt_valor_tipo_bulto = (EditText) view.findViewById(R.id.txt_valor_tipo_bulto_cambio_recepciones_retiros);

            // Only the first row takes focus.
            if (index <= 0) {
	    		txt_valor_tipo_bulto.requestFocus();
		    }

            viewHolder.lbl_nombre_tipo_bulto = lbl_nombre_tipo_bulto;
            viewHolder.txt_valor_tipo_bulto = txt_valor_tipo_bulto;

            view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderTipoBulto)convertView.getTag();
			view = convertView;
		}


		//Verifica si hay algún valor en el map de RecepcionesEnvironment para ser utilizado, según
		//lo modificado por el usuario.
		if (RecepcionesEnvironment.getValorObjeto("CANTIDAD_MODIFICADA_BULTOS") != null) {
			// Quantities the user changed earlier are stored as a map keyed by the int-narrowed
			// ID. When an entry exists, it is shown instead of CantidadOriginal.
			cantidad_modificada_bulto = ((Map<Integer, Integer>)RecepcionesEnvironment.getValorObjeto("CANTIDAD_MODIFICADA_BULTOS")).get(Long.valueOf(valor.ID).intValue());
		}

		viewHolder.txt_valor_tipo_bulto.setText(String.valueOf(cantidad_modificada_bulto != null ? String.valueOf(cantidad_modificada_bulto) : valor.CantidadOriginal));
		viewHolder.lbl_nombre_tipo_bulto.setText(String.valueOf(valor.TipoBulto));
		//Coloca el cursor dentro del EditText y al final del texto.
		viewHolder.txt_valor_tipo_bulto.setSelection(viewHolder.txt_valor_tipo_bulto.getText().length());
        // The first EditText registered for an id is kept. Later getView calls never replace it.
        if (mapa_objetos_con_valores.get(viewHolder.tipo_bulto_id) == null) {
    		//Mete en el HashMap los EditText que tienen los valores de la cantidad original de bultos,
    		//y sus respectivo identificadores de tipo de bulto.
    		mapa_objetos_con_valores.put(viewHolder.tipo_bulto_id, viewHolder.txt_valor_tipo_bulto);        	
        }


		return view;
	}

	// Each row is a view type of its own, so the list hands a row view back only to the row it
	// was built for, and the type id and the EditText kept for it stay that row's.
	@Override
	public int getViewTypeCount() {
		return Math.max(1, lista_modelos.size());
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public Context getContext() {
		return context;
	}
	
	class ViewHolderTipoBulto {
		public TextView lbl_nombre_tipo_bulto;
		public EditText txt_valor_tipo_bulto;
		public int tipo_bulto_id;
	}
	
	/**
	 * Returns the adapter's own map. Callers read the quantities from the EditTexts in it.
	 */
	public Map<Integer, EditText> getMapa_objetos_con_valores() {
		return mapa_objetos_con_valores;
	}
}

/*
 * Drives a list of ItemListaModel rows of two kinds: header rows showing a grouping text, and
 * movement rows showing subtitles, package count, a priority marker, an additional-info badge and
 * a checkbox. Checkbox state lives in each model's item_check flag and is mirrored in
 * lista_modelos_Seleccionados. The constructor seeds that list from already-checked models, and
 * the checkbox listener keeps it in step. setMostrar_solo_movimientos hides every checkbox and
 * forces a redraw.
 */
package it.normelor.pod.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import it.normelor.pod.R;
import it.normelor.pod.models.ItemListaModel;
import it.normelor.pod.recepciones.activities.MovimientoDetalleActivity;
import it.normelor.pod.recepciones.activities.MovimientosListaInformacionAdicional;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of ItemListaModel: group headers and movement rows with a checkbox. Tapping a row opens the
 * movement's detail, tapping its info badge opens its additional information.
 */
public class MovimientosItemListaAdapter extends BaseAdapter
{
	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * Held by reference, so later changes the caller makes to this list show after
	 * notifyDataSetChanged.
	 */
	private final List<ItemListaModel> lista_todos_los_modelos;
	/**
	 * Selected models in the order they were checked. The listener removes a model before
	 * re-adding it, so toggling never adds it twice.
	 */
	private final List<ItemListaModel> lista_modelos_Seleccionados = new ArrayList<ItemListaModel>();
	private boolean mostrar_solo_movimientos = false;

	/**
	 * modelos must be non-null because the loop below reads it at once.
	 */
	public MovimientosItemListaAdapter(Context context, List<ItemListaModel> modelos, int agrupador)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.lista_todos_los_modelos = modelos;
		for (ItemListaModel m : modelos) {
			if (m.isItem_check())
				lista_modelos_Seleccionados.add(m);
		}
	}

	public void setMostrar_solo_movimientos(boolean mostrar_solo_movimientos)
	{
		this.mostrar_solo_movimientos = mostrar_solo_movimientos;
		notifyDataSetChanged();
	}

	public List<ItemListaModel> getLista_todos_los_modelos()
	{
		return lista_todos_los_modelos;
	}

	public List<ItemListaModel> getLista_modelos_Seleccionados()
	{
		return lista_modelos_Seleccionados;
	}

	@Override
	public int getCount()
	{
		return lista_todos_los_modelos.size();
	}

	@Override
	public ItemListaModel getItem(int position)
	{
		return lista_todos_los_modelos.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		// Two view types make the ListView recycle header layouts only for headers and movement
		// layouts only for movements, which getView relies on when it reuses view.
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		// 1 marks headers and 0 marks movements. Both must stay below getViewTypeCount.
		return getItem(position).isGroupHeader() ? 1 : 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		final ItemListaModel modelo = getItem(position);

		// A header shows cadena_agrupadora, or the title when that is null.
		if (modelo.isGroupHeader()) {
			if (view == null)
				view = inflater.inflate(R.layout.row_item_lista_header, parent, false);
			((TextView) view.findViewById(R.id.item_lista_header)).setText(modelo.getCadena_agrupadora() != null ? modelo.getCadena_agrupadora() : modelo.getTitulo());
			return view;
		}

		if (view == null)
			view = inflater.inflate(R.layout.row_item_lista, parent, false);

		((TextView) view.findViewById(R.id.item_lista_titulo)).setText(modelo.getTitulo());
		((TextView) view.findViewById(R.id.item_lista_sub_titulo_1)).setText(modelo.getSub_titulo_1());
		((TextView) view.findViewById(R.id.item_lista_sub_titulo_3)).setText(modelo.getSub_titulo_3());
		((TextView) view.findViewById(R.id.item_lista_bultos)).setText(context.getString(R.string.item_lista_bultos, modelo.getNumero_bultos()));
		// GONE rather than INVISIBLE also removes the marker's space from the row.
		view.findViewById(R.id.item_lista_prioridad).setVisibility(modelo.isInfo_prioridad() ? View.VISIBLE : View.GONE);

		TextView info = (TextView) view.findViewById(R.id.item_lista_info_adicional);
		info.setText(context.getString(R.string.item_lista_info_adicional, modelo.getNumero_info_adicional()));
		// A new listener is set on each bind, so a recycled row opens the model now at its
		// position, captured through the final modelo.
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, MovimientosListaInformacionAdicional.class);
				i.putExtra("id_movimiento", modelo.getId());
				context.startActivity(i);
			}
		});

		view.findViewById(R.id.item_lista_textos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, MovimientoDetalleActivity.class);
				i.putExtra("id_movimiento", modelo.getId());
				// The whole model also travels as an extra, which putExtra accepts only because
				// ItemListaModel is Serializable or Parcelable.
				i.putExtra("movimiento", modelo);
				context.startActivity(i);
			}
		});

		CheckBox chk = (CheckBox) view.findViewById(R.id.item_lista_check);
		// The old listener is detached first. Otherwise setChecked on a recycled row would fire
		// the previous model's listener and change that model's selection.
		chk.setOnCheckedChangeListener(null);
		chk.setChecked(modelo.isItem_check());
		// Hiding the checkboxes keeps both the flags and the selection list as they are.
		chk.setVisibility(mostrar_solo_movimientos ? View.GONE : View.VISIBLE);
		chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				modelo.setItem_check(isChecked);
				// List.remove matches by equals. Remove-then-add leaves one entry when checked and
				// none when unchecked.
				lista_modelos_Seleccionados.remove(modelo);
				if (isChecked)
					lista_modelos_Seleccionados.add(modelo);
			}
		});
		return view;
	}
}

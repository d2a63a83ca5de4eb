package it.normelor.pod.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import it.normelor.pod.webService.entities.CategoriaMotivo;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner of categories of reasons, shown by their toString. The row id is the item's Id, which the screens
 * store; a null list shows nothing.
 */
public class CategoriaMotivoSpinnerAdapter extends ArrayAdapter<CategoriaMotivo>{

	public CategoriaMotivoSpinnerAdapter(Context ctx, List<CategoriaMotivo> values) {
		super(ctx, android.R.layout.simple_spinner_item, values == null ? new ArrayList<CategoriaMotivo>() : values);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).Id;
	}

}

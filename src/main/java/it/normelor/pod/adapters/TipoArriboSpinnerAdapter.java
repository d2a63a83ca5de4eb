package it.normelor.pod.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import it.normelor.pod.webService.entities.TipoArribo;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner of arrival types, shown by their toString. The row id is the item's ID, which the screens
 * store; a null list shows nothing.
 */
public class TipoArriboSpinnerAdapter extends ArrayAdapter<TipoArribo>{

	public TipoArriboSpinnerAdapter(Context ctx, List<TipoArribo> values) {
		super(ctx, android.R.layout.simple_spinner_item, values == null ? new ArrayList<TipoArribo>() : values);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).ID;
	}

}

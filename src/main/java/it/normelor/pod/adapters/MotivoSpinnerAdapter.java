package it.normelor.pod.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import it.normelor.pod.webService.entities.Motivo;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner of reasons, shown by their toString. The row id is the item's ID, which the screens
 * store; a null list shows nothing.
 */
public class MotivoSpinnerAdapter extends ArrayAdapter<Motivo>{

	public MotivoSpinnerAdapter(Context ctx, List<Motivo> values) {
		super(ctx, android.R.layout.simple_spinner_item, values == null ? new ArrayList<Motivo>() : values);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).ID;
	}

}

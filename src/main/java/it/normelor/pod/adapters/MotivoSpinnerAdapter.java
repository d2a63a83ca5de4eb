package it.normelor.pod.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.normelor.pod.webService.entities.Motivo;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner of reasons, shown by their toString. The row id is the item's ID, which the screens
 * store; a null list shows nothing.
 */
public class MotivoSpinnerAdapter extends ArrayAdapter<Motivo>{

	public MotivoSpinnerAdapter(Context ctx, List<Motivo> values) {
		super(ctx, 0, values == null ? new ArrayList<Motivo>() : values);
	}

	@Override
	public long getItemId(int position) {
		Motivo item = getItem(position);
		return item == null ? 0 : item.ID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View bind(int position, View convertView, ViewGroup parent, int layout) {

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}

		TextView tv = (TextView)convertView.findViewById(android.R.id.text1);

		Motivo item = getItem(position);
		if (item != null) {
			tv.setText(item.toString());
		}

		return convertView;
	}

}

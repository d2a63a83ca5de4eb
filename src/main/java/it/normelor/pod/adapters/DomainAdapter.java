/*
 * Spinner adapter that shows each login domain by its Name, both in the closed spinner and in its
 * drop-down, using the platform's stock spinner layouts.
 */
package it.normelor.pod.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.normelor.pod.webService.entities.account.Domain;

import java.util.List;

public class DomainAdapter extends ArrayAdapter<Domain>{
	
	public DomainAdapter(Context ctx, List<Domain> values) {
		// Resource id 0 is passed because both view methods inflate their own layouts and never
		// use the superclass's.
		super(ctx, 0, values);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Domain item = getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_item, parent, false);
		}

		// In the stock layout, text1 is the root view itself, so the view handed to the spinner is
		// a TextView. LoginActivity relies on this when it casts getSelectedView().
		TextView tv = (TextView)convertView.findViewById(android.R.id.text1);

		// A null item leaves whatever text a recycled view last showed.
		if (item != null) {
			tv.setText(item.Name);
		}

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		}

		TextView tv = (TextView)convertView.findViewById(android.R.id.text1);

		Domain item = getItem(position);
		if (item != null) {
			tv.setText(item.Name);
		}

		return convertView;
	}

}

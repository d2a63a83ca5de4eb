/*
 * Feeds an expandable list from PuntoEntregaPorCiudad entries. Each entry is one group, whose
 * header shows the city and its point count. Its PuntosEntrega list gives the children, which are
 * drawn with the same row binding as the flat delivery point lists.
 */
package it.normelor.pod.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import it.normelor.pod.R;
import it.normelor.pod.models.PuntoEntregaPorCiudad;

import java.util.List;

/**
 * Expandable adapter with one group per city and that city's delivery points as selectable
 * children.
 */
public class PuntoEntregaRowByCityAdapter extends BaseExpandableListAdapter
{
	private LayoutInflater inflater;
	/**
	 * Public and held by reference. Every lookup indexes it and each PuntosEntrega directly, so
	 * none of them may be null.
	 */
	public List<PuntoEntregaPorCiudad> items;

	public PuntoEntregaRowByCityAdapter(Context ctx, List<PuntoEntregaPorCiudad> puntosPorCiudad)
	{
		items = puntosPorCiudad;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return items.get(groupPosition).PuntosEntrega.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Child ids are plain positions, unique only within one group, and hasStableIds reports
		// false to match.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		return PuntoEntregaRow.bindPuntoEntrega(inflater, items.get(groupPosition).PuntosEntrega.get(childPosition), convertView, parent);
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return items.get(groupPosition).PuntosEntrega.size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return items.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return items.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		PuntoEntregaPorCiudad ciudad = items.get(groupPosition);
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.listview_header_expandable, parent, false);
		}
		TextView lblListHeader = (TextView) convertView.findViewById(R.id.listview_headertext);
		// For example, "Lima (3)" for a city with three points. A null city name prints as "null
		// (3)".
		lblListHeader.setText(ciudad.Ciudad + " (" + ciudad.PuntosEntrega.size() + ")");
		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Children report as selectable, so child taps reach the list's child click handling.
		return true;
	}
}

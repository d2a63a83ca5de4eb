/*
 * Shows Movimiento objects grouped by client in an expandable list. Each group is a
 * MovimientosPorCliente whose name becomes the header text, and its Movimientos list supplies the
 * child rows. Child rows are bound in the same way as in MovimientoRowAdapter, with a ViewHolder,
 * a priority colour, and info and priority click actions. The checkbox tag holds a Posicion with
 * the group and child indices, so the click handler can find the item. Tapping the checkbox runs a
 * two-part flip, toggles the item's flag, rebinds the list and reports the item to the fragment's
 * listener.
 */
package it.normelor.pod.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.normelor.pod.R;
import it.normelor.pod.common.Environment;
import it.normelor.pod.models.MovimientosPorCliente;
import it.normelor.pod.movimientos.process.PrioridadesActivity;
import it.normelor.pod.webService.entities.Movimiento;

import java.util.List;

public class MovimientoRowByClientAdapter extends BaseExpandableListAdapter
{
	public ActionMode mMode;
	private Context context;
	private LayoutInflater inflater;
	public List<MovimientosPorCliente> items;

	/**
	 * Last tapped checkbox image; it is shared across all children and read by the animation
	 * listener.
	 */
	ImageView ivFlip;
	Animation animation1, animation2;
	/**
	 * Reuses the flat adapter's interface, so one fragment implementation serves both adapters.
	 */
	private MovimientoRowAdapter.IOnItemCheckedChanged onItemCheckedChangedCallBack;
	public boolean isActionModeShowing;

	/**
	 * The fragment must implement MovimientoRowAdapter.IOnItemCheckedChanged; otherwise a
	 * ClassCastException naming the fragment is thrown.
	 */
	public MovimientoRowByClientAdapter(Context ctx, List<MovimientosPorCliente> mPorCliente, Fragment movimientoListFragment)
	{
		context = ctx;
		items = mPorCliente;
		inflater = (LayoutInflater.from(ctx));

		animation1 = AnimationUtils.loadAnimation(context, R.anim.to_middle);
		animation2 = AnimationUtils.loadAnimation(context, R.anim.from_middle);
		isActionModeShowing = false;
		try
		{
			onItemCheckedChangedCallBack = (MovimientoRowAdapter.IOnItemCheckedChanged) movimientoListFragment;

		} catch (ClassCastException e)
		{
			throw new ClassCastException(movimientoListFragment.toString()
					+ " debe implementar la intefaz"); //$NON-NLS-1$
		}
	}

	/**
	 * Caches a child row's views, so lookups run only when a row is inflated.
	 */
	static class ViewHolder
	{
		TextView Referencia;
		TextView Cliente;
		TextView Agrupador;
		TextView TotalBultos;
		TextView PuntoEntrega;
		TextView Direccion;
		TextView Ciudad;
		TextView ObservacionesDespacho;
		TextView InfoAdicional;
		TextView Prioridad;
		ImageView selectBox;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// Indexes first the group and then the child; an index out of range throws from the
		// underlying list.
		return items.get(groupPosition).Movimientos.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Child ids restart in each group, for example the first child of every group has id 0,
		// which is consistent with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.row_movimiento, parent, false);

			holder = new ViewHolder();

			holder.Referencia = (TextView) convertView.findViewById(R.id.tvReferencia);
			holder.Cliente = (TextView) convertView.findViewById(R.id.tvCliente);
			holder.Agrupador = (TextView) convertView.findViewById(R.id.tvAgrupador);
			holder.TotalBultos = (TextView) convertView.findViewById(R.id.tvTotalBultos);
			holder.PuntoEntrega = (TextView) convertView.findViewById(R.id.tvPuntoEntrega);
			holder.Direccion = (TextView) convertView.findViewById(R.id.tvDireccion);
			holder.Ciudad = (TextView) convertView.findViewById(R.id.tvCiudad);
			holder.ObservacionesDespacho = (TextView) convertView.findViewById(R.id.tvObservacionesDespacho);
			holder.InfoAdicional = (TextView) convertView.findViewById(R.id.tvInfoAdicional);
			holder.Prioridad = (TextView) convertView.findViewById(R.id.vPrioridad);
			holder.selectBox = (ImageView) convertView.findViewById(R.id.selectBox);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		final Movimiento item = items.get(groupPosition).Movimientos.get(childPosition);

		holder.Referencia.setText(item.Referencia + "");
		holder.Cliente.setText(item.Cliente);
		holder.Agrupador.setText(Environment.CurrentUser.Dominio.DefinicionAgrupador + ": " + item.AgrupadoPor);
		holder.TotalBultos.setText("Total Bultos: " + item.TotalBultosOriginal);
		holder.PuntoEntrega.setText(item.PuntoEntrega.Empresa);
		holder.Direccion.setText(item.PuntoEntrega.Direccion);
		holder.Ciudad.setText(item.PuntoEntrega.Ciudad);
		holder.ObservacionesDespacho.setText(item.ObservacionDespacho);
		holder.InfoAdicional.setText(item.getTotalInfoAdicionalShorter());
		try {
			// An unparseable priority colour is logged and skipped, so a recycled row keeps its
			// old background colour.
			holder.Prioridad.setBackgroundColor(Color.parseColor(item.Prioridad.Color));
		}catch (Exception ex){
			Log.e("COLOR_PRIORIDAD", "Color: "+item.Prioridad.Color+", "+ex.getMessage());
		}

		// Stores both indices, because a child position alone is ambiguous across groups.
		holder.selectBox.setTag(new Posicion(groupPosition, childPosition));
		holder.selectBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				ivFlip = (ImageView) v;

				ivFlip.clearAnimation();
				ivFlip.setAnimation(animation1);
				ivFlip.startAnimation(animation1);
				Posicion posicion = (Posicion) v.getTag();
				// The tag is read back at click time, so the item is resolved from the current
				// groups and children.
				setAnimListners(items.get(posicion.GroupPosition).Movimientos.get(posicion.ChildPosition));
			}
		});
		holder.InfoAdicional.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Environment.abrirInfosAdicionalesDeMovimiento(context,item);
			}
		});
		holder.Prioridad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent().setClass(context, PrioridadesActivity.class);
				intent.putExtra("prioridades.movimiento.id", item.ID);
				context.startActivity(intent);
			}
		});
		// Both states set the image and the background, because recycled child rows may hold the
		// other state.
		if (item.isChecked()) {
			holder.selectBox.setImageResource(R.drawable.ch_checked);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.list_highlight));
		}
		else
		{
			holder.selectBox.setImageResource(R.drawable.ch_unchecked_w);
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_selector));
		}
		return convertView;
	}

	/**
	 * When animation1 starts, the image is set to the opposite state and animation2 takes over.
	 * When animation2 starts, the flag is toggled, notifyDataSetChanged rebinds every group and
	 * child, and then the listener is told.
	 */
	private void setAnimListners(final Movimiento obj)
	{
		Animation.AnimationListener aListener = new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				if (animation == animation1)
				{
					if (obj.isChecked())
						ivFlip.setImageResource(R.drawable.ch_unchecked_w);
					else
						ivFlip.setImageResource(R.drawable.ch_checked);
					ivFlip.clearAnimation();
					ivFlip.setAnimation(animation2);
					ivFlip.startAnimation(animation2);
				}
				else
				{
					obj.setIsChecked(!obj.isChecked());
					setActionMode();
					onItemCheckedChangedCallBack.onItemCheckedChanged(obj);
				}
			}

			private void setActionMode()
			{
				notifyDataSetChanged();
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		};
		// Both shared animations get a fresh listener bound to the item just tapped, replacing the
		// one from any earlier tap.
		animation1.setAnimationListener(aListener);
		animation2.setAnimationListener(aListener);
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return items.get(groupPosition).Movimientos.size();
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
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent)
	{
		// The header shows only the client name; the group's expanded state does not change it.
		MovimientosPorCliente mPorCliente = (MovimientosPorCliente) getGroup(groupPosition);
		String headerTitle = mPorCliente.ClienteNombre;
		if (convertView == null)
		{
			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The header layout is inflated without a parent, so its root layout params are not
			// applied.
			convertView = infalInflater.inflate(R.layout.listview_header_expandable, null);
		}
		// Logs the header title at verbose level on every bind.
		Log.v("mAH", headerTitle);

		TextView lblListHeader = (TextView) convertView.findViewById(R.id.listview_headertext);
		lblListHeader.setText(headerTitle);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the expandable list deliver clicks on child rows.
		return true;
	}
	/**
	 * Pair of indices stored in the checkbox tag to find a child across groups.
	 */
	private class Posicion {
		int GroupPosition, ChildPosition;
		public Posicion(int parent, int child) {
			GroupPosition = parent;
			ChildPosition = child;
		}
	}
}

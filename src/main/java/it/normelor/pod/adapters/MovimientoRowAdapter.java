/*
 * Binds a list of Movimiento objects to the rows of a plain list, reusing each inflated row
 * through a ViewHolder kept in the view's tag. Each row shows reference, client, grouping label,
 * package total, delivery point and a priority colour, and paints its checkbox and background from
 * the item's checked flag. Tapping the checkbox plays a two-part flip animation, toggles the
 * item's flag, rebinds the list and hands the item to the IOnItemCheckedChanged listener supplied
 * at construction. The tapped image view and both animations are adapter fields shared by every
 * row, so each tap rewires them to the latest item.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.normelor.pod.R;
import it.normelor.pod.common.Environment;
import it.normelor.pod.movimientos.process.PrioridadesActivity;
import it.normelor.pod.webService.entities.Movimiento;

import java.util.List;

public class MovimientoRowAdapter extends BaseAdapter
{
	public ActionMode mMode;
	private LayoutInflater inflater;
	public List<Movimiento> items;
	Context context;
	/**
	 * Holds the checkbox image last tapped; the animation listener reads it, so it is assigned
	 * before the animation starts.
	 */
	ImageView ivFlip;
	/**
	 * Loaded once per adapter and reused by all rows; animation1 is the first half of the flip and
	 * animation2 the second.
	 */
	Animation animation1, animation2;
	private boolean showCheckBoxes;
	/**
	 * Receives every item whose checked flag has just been toggled.
	 */
	private IOnItemCheckedChanged onItemCheckedChangedCallBack;
	public boolean isActionModeShowing;

	/**
	 * The fragment must implement IOnItemCheckedChanged; otherwise the cast fails and a
	 * ClassCastException naming the fragment is thrown.
	 */
	public MovimientoRowAdapter(Context ctx, List<Movimiento> objects, Fragment movimientoListFragment, boolean checkBoxesVisible)
	{
		context = ctx;
		items = objects;
		showCheckBoxes = checkBoxesVisible;
		inflater = (LayoutInflater.from(ctx));

		animation1 = AnimationUtils.loadAnimation(ctx, R.anim.to_middle);
		animation2 = AnimationUtils.loadAnimation(ctx, R.anim.from_middle);
		isActionModeShowing = false;
		try
		{
			onItemCheckedChangedCallBack = (IOnItemCheckedChanged) movimientoListFragment;

		} catch (ClassCastException e)
		{
			throw new ClassCastException(movimientoListFragment.toString()
					+ " debe implementar la intefaz"); //$NON-NLS-1$
		}
	}
	/**
	 * Same setup, but the context itself, such as an activity, must implement the listener
	 * interface.
	 */
	public MovimientoRowAdapter(Context ctx, List<Movimiento> objects, boolean checkBoxesVisible)
	{
		context = ctx;
		items = objects;
		showCheckBoxes = checkBoxesVisible;
		inflater = (LayoutInflater.from(ctx));

		animation1 = AnimationUtils.loadAnimation(context, R.anim.to_middle);
		animation2 = AnimationUtils.loadAnimation(context, R.anim.from_middle);
		isActionModeShowing = false;
		try
		{
			onItemCheckedChangedCallBack = (IOnItemCheckedChanged) ctx;

		} catch (ClassCastException e)
		{
			throw new ClassCastException(ctx.toString()
					+ " debe implementar la intefaz"); //$NON-NLS-1$
		}
	}
	/**
	 * Caches the row's child views so findViewById runs only when a new row is inflated.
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

	public int getCount()
	{
		return items.size();
	}

	public Movimiento getItem(int position)
	{

		return items.get(position);
	}

	public long getItemId(int position)
	{
		// The id is the position, so an item's id changes whenever the list shifts.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		// A new row is inflated only when there is no recycled view; the parent supplies layout
		// params while the list attaches the row itself.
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
		final Movimiento item = this.getItem(position);

		// Concatenating an empty string turns the value into a String, so the CharSequence
		// overload of setText is used.
		holder.Referencia.setText(item.Referencia + "");
		holder.Cliente.setText(item.Cliente);
		// For example, with DefinicionAgrupador "Ruta" and AgrupadoPor "5" the label reads "Ruta:
		// 5".
		holder.Agrupador.setText(Environment.CurrentUser.Dominio.DefinicionAgrupador + ": " + item.AgrupadoPor);
		holder.TotalBultos.setText("Total Bultos: " + item.TotalBultosOriginal);
		holder.PuntoEntrega.setText(item.PuntoEntrega.Empresa);
		holder.Direccion.setText(item.PuntoEntrega.Direccion);
		holder.Ciudad.setText(item.PuntoEntrega.Ciudad);
		holder.ObservacionesDespacho.setText(item.ObservacionDespacho);
		holder.InfoAdicional.setText(item.getTotalInfoAdicionalShorter());
		// Color.parseColor throws on a string it cannot parse; the error is logged so the row
		// still renders, and a recycled row keeps its previous background colour.
		try {
			holder.Prioridad.setBackgroundColor(Color.parseColor(item.Prioridad.Color));
		}catch (Exception ex){
			Log.e("COLOR_PRIORIDAD", "Color: "+item.Prioridad.Color+", "+ex.getMessage());
		}

		// The position is stored as text so the click handler can find the item again with
		// Integer.parseInt.
		holder.selectBox.setTag("" + position);
		holder.selectBox.setVisibility(showCheckBoxes ? View.VISIBLE : View.GONE);
		holder.selectBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				ivFlip = (ImageView) v;

				ivFlip.clearAnimation();
				ivFlip.setAnimation(animation1);
				ivFlip.startAnimation(animation1);

				// The animation actually begins on the next draw pass, so the listener attached
				// here is already in place when onAnimationStart fires.
				setAnimListners(items.get(Integer.parseInt(v.getTag().toString())));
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
				// The extra key must match the one the receiving activity reads to find the
				// movement.
				intent.putExtra("prioridades.movimiento.id", item.ID);
				context.startActivity(intent);
			}
		});

		// Both branches set the image and the background, because a recycled row may still show
		// the other state.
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
	 * Builds one listener for both halves and tells them apart by identity. When animation1
	 * starts, the image is set to the opposite state and animation2 replaces it on the view. When
	 * animation2 starts, the flag flips, the list rebinds and the listener is called. Example: an
	 * unchecked item first shows ch_checked, then becomes checked and its row is redrawn
	 * highlighted.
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
					// The flag is toggled before rebinding and notifying, so both see the new
					// state.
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
		// Both shared animations get this listener, so each tap replaces the previous one and only
		// the last tapped item is toggled.
		animation1.setAnimationListener(aListener);
		animation2.setAnimationListener(aListener);
	}
	// ********************************************************************************************
	// INTERFACE QUE PERMITE NOTIFICAR AL FRAGMENT QUE SE SELECCIONO UN ITEM
	// ********************************************************************************************
	public interface IOnItemCheckedChanged
	{
		/**
		 * Called after the item's checked flag has already been toggled.
		 */
		public void onItemCheckedChanged(Movimiento movimientoSelecionado);
	}
}

/*
 * Shows three buttons that each open MovimientosSeleccionMovimientosActivity for one kind of
 * operation and then close this screen. onCreate reads the movement array and the grouping mode
 * from the launching Intent and wires the buttons. determinaHabilitado then sorts the items into
 * lista_recepciones and lista_retiros and may disable one button. The reception and pickup
 * handlers forward either the received array unchanged or their sorted list, depending on the
 * grouping mode.
 */
package it.normelor.pod.recepciones.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;

import it.normelor.pod.R;
import it.normelor.pod.bdd.MovimientosRecepcionesHelper;
import it.normelor.pod.interfaces.Receptable;
import it.normelor.pod.models.ItemListaModel;
import it.normelor.pod.recepciones.RecepcionesEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ViewBotoneraOpcionesActivity extends Activity  {

	private Button btn_recepcion;
	private Button btn_retiro;
	private Button btn_arribo;
	
	/**
	 * Filled only by determinaHabilitado, and only when the grouping is not by guides; in guide
	 * mode they stay empty and are never sent.
	 */
	private List<ItemListaModel> lista_recepciones        = new ArrayList<ItemListaModel>(0);
	private List<ItemListaModel> lista_retiros            = new ArrayList<ItemListaModel>(0);
	
	private Parcelable[] lista_movimientos_o_guias;
	/**
	 * Grouping mode. When the Intent lacks it, AGRUPADO_GUIAS is assumed, which skips the sorting
	 * and forwards the raw array.
	 */
	private int 		 agrupador;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_botonera_opciones);

		lista_movimientos_o_guias = getIntent().getParcelableArrayExtra("lista_movimientos");
		agrupador                 = getIntent().getIntExtra("agrupador",MovimientosRecepcionesHelper.AGRUPADO_GUIAS);
		
		iniciaBotones();
		// Must come after iniciaBotones, since it disables buttons through fields that are null
		// until then.
		determinaHabilitado();

	}

	private void iniciaBotones() {

		this.iniciaBotonRecepcion();
		this.iniciaBotonRetiro();
		this.iniciaBotonArribo();

	}

	private void iniciaBotonRecepcion() {
		btn_recepcion = (Button) findViewById(R.id.btn_recepcion);
		btn_recepcion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				eventoRecepcion(v);
			}
		});
	}

	private void iniciaBotonRetiro() {
		btn_retiro = (Button) findViewById(R.id.btn_retiro);
		btn_retiro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				eventoRetiro(v);
			}
		});
	}

	private void iniciaBotonArribo() {
		btn_arribo = (Button) findViewById(R.id.btn_arribo);
		btn_arribo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				eventoArribo(v);
			}
		});
	}

	private void eventoRecepcion(final View view) {
		
		final Intent intent = new Intent(this, MovimientosSeleccionMovimientosActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// Outside guide mode only the items whose type is reception are sent; items of other types
		// in the received array are dropped.
		if (agrupador == MovimientosRecepcionesHelper.AGRUPADO_GUIAS) {
			intent.putExtra("lista_movimientos", lista_movimientos_o_guias);
		} else {
			intent.putExtra("lista_movimientos", lista_recepciones.toArray(new Parcelable[0]));			
		}
		
		intent.putExtra("tipo_operacion"    , Receptable.TIPO_PANTALLA_RECEPCION);
		intent.putExtra("tipo_movimiento_id", RecepcionesEnvironment.TIPO_MOVIMIENTO_RECEPCION);
		intent.putExtra("agrupador"         , agrupador);
		
		startActivity(intent);			
		
		// Finishing keeps this screen off the back stack, so going back from the selection screen
		// does not return here.
		this.finish();
		
	}

	private void eventoRetiro(final View view) {
		
		final Intent intent = new Intent(this, MovimientosSeleccionMovimientosActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		if (agrupador == MovimientosRecepcionesHelper.AGRUPADO_GUIAS) {
			intent.putExtra("lista_movimientos", lista_movimientos_o_guias);
		} else {
			intent.putExtra("lista_movimientos", lista_retiros.toArray(new Parcelable[0]));			
		}		
		
		intent.putExtra("tipo_operacion"    , Receptable.TIPO_PANTALLA_RETIRO);
		intent.putExtra("tipo_movimiento_id", RecepcionesEnvironment.TIPO_MOVIMIENTO_RETIRO);
		intent.putExtra("agrupador"         , agrupador);
		
		startActivity(intent);
		
		this.finish();
		
	}

	private void eventoArribo(final View view) {
		
		final Intent intent = new Intent(this, MovimientosSeleccionMovimientosActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// Reads the launching Intent again instead of the field, forwards the array whatever the
		// grouping, and sends no agrupador or tipo_movimiento_id extras.
		intent.putExtra("lista_movimientos" , getIntent().getParcelableArrayExtra("lista_movimientos"));
		intent.putExtra("tipo_operacion"    , Receptable.TIPO_NOTIFICACION);

		startActivity(intent);			
		
		this.finish();		
		
	}


	
	private void determinaHabilitado() {

		int tipo_movimiento_id_anterior = -1000;
		int tipo_movimiento_id_actual   = 0;
		int i = 0;
		boolean distintos = false;
		
		if (agrupador == MovimientosRecepcionesHelper.AGRUPADO_GUIAS) {

			distintos = false;
			
		} else {
			// Outside guide mode the array must be non-null and hold only ItemListaModel items, or
			// the loop or the cast throws. An empty array leaves both lists empty, distintos false
			// and the current type 0.
			for (Parcelable itemListaObj : lista_movimientos_o_guias) {

				ItemListaModel item_lista = (ItemListaModel)itemListaObj;
				
				//En el caso de ser el primer elemento, saltea la comparación. Caso contrario, compara y determina el
				//tipo_movimiento.
				if (i != 0) {
					// Only neighbouring items are compared, so distintos turns true as soon as any
					// item's type differs from the one before it, and then stays true.
					if (tipo_movimiento_id_anterior != item_lista.getTipo_movimiento_id()) {
						tipo_movimiento_id_actual = item_lista.getTipo_movimiento_id();
						distintos = true;
					}
				} else {
					i++;
				}
								
				tipo_movimiento_id_anterior = item_lista.getTipo_movimiento_id();
				// After the loop this holds the last item's type, which decides the button only
				// when all items share one type.
				tipo_movimiento_id_actual = item_lista.getTipo_movimiento_id();

				if (tipo_movimiento_id_anterior == RecepcionesEnvironment.TIPO_MOVIMIENTO_RECEPCION) {
					lista_recepciones.add(item_lista);
				} else if (tipo_movimiento_id_anterior == RecepcionesEnvironment.TIPO_MOVIMIENTO_RETIRO) {
					lista_retiros.add(item_lista);
				}
				
			}
		
		}

		
		//Deshabilita el botón que no corresponde al tipo de movimiento.
		if (!distintos) {
			// Example: types [reception, reception] give distintos false and a current type of
			// reception, so the pickup button is disabled. Types [reception, pickup] set distintos
			// and leave both buttons enabled. In guide mode the type stays 0.
			if (tipo_movimiento_id_actual == RecepcionesEnvironment.TIPO_MOVIMIENTO_RECEPCION) {
				btn_retiro.setTextColor(this.getResources().getColor(R.color.color_azul_oscuro));
				btn_retiro.setEnabled(false);				
			} else if (tipo_movimiento_id_actual == RecepcionesEnvironment.TIPO_MOVIMIENTO_RETIRO) {
				btn_recepcion.setTextColor(this.getResources().getColor(R.color.color_azul_oscuro));			
				btn_recepcion.setEnabled(false);
			}			
		}
		
	}
	
}

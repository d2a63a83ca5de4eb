package it.normelor.pod.movimientos;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.normelor.pod.BaseActivity;
import it.normelor.pod.R;
import it.normelor.pod.adapters.MovimientoRowAdapter;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.webService.entities.InformacionAdicional;
import it.normelor.pod.webService.entities.Movimiento;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own list click listener and as the adapter's checked-change callback, which keeps
 * the totals line current.
 */
public class MovimientosSeleccionadosActivity extends BaseActivity implements AdapterView.OnItemClickListener, MovimientoRowAdapter.IOnItemCheckedChanged {
    private ListView list;
    private EditText searchBox;
    /**
     * Full list loaded by pintarDatos; the search filter, the totals and the selection all read
     * from it.
     */
    public List<Movimiento> data;
    /**
     * Subset of data matching the search text, cleared and refilled on each text change and
     * replaced by an empty list on each reload.
     */
    public List<Movimiento> dataFiltered;
    private MovimientoRowAdapter adapter;
    private TextView tvTotales, tvContador;
    int textlength = 0;
    /**
     * Passed to every adapter built here; set false only when from is runid.from.process.
     */
    private boolean showCheckBoxes = true;
	private String todo = "";
	private String from = "";
	/**
	 * Static, so it is shared by all instances; incremented and logged on every database load.
	 */
	static int count = 0;
	
	/**
	 * Request code for callers that start this screen for a result; this class does not read it.
	 */
	public static final int REQUEST_KEY = 24986;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movimientos_seleccionados);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		Intent itntDatos = this.getIntent();
		
		// Both extras are dereferenced below with equalsIgnoreCase, so a missing extra would
		// throw; the caller has to supply both.
		from = itntDatos.getStringExtra("runid.from.key");
		todo = itntDatos.getStringExtra("runid.todo.key");
		
		Button btnAceptar = (Button) this.findViewById(R.id.btnSiguienteAceptar);
		Button btnCancelar = (Button) this.findViewById(R.id.btnAtrasCancelar);
		View vLineaBotones = this.findViewById(R.id.vLinea);
		TextView tvTitulo = (TextView) this.findViewById(R.id.tvTitulo);
		
		//Encabezado
		tvTitulo.setText(R.string.notificar_arribo_titulo);
		if(todo.equalsIgnoreCase("pod.retiro")){
			tvTitulo.setText(R.string.retiro_titulo);
		}
		else if(todo.equalsIgnoreCase("pod.despacho")){
			tvTitulo.setText(R.string.recepcion_ruta_titulo);
		}

		// When opened from a process screen, only the accept button stays and the rows are built
		// without checkboxes.
		if(from.equalsIgnoreCase("runid.from.process")){
			btnCancelar.setVisibility(View.GONE);
			vLineaBotones.setVisibility(View.GONE);
			btnAceptar.setText(R.string.aceptar);
			showCheckBoxes = false;
		}
		
		
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// Hands the checked IDs back under runid.value.key and closes; the other
					// branches instead start a process screen and wait for its result.
					if(from.equalsIgnoreCase("runid.from.process")){
						
						Intent datos = new Intent();
						datos.putExtra("runid.value.key",  getMovimientosSeleccionadosIDs());
						setResult(RESULT_OK, datos);
						finish();	
						return;
					}
					else if(TextUtils.isEmpty(todo)){
						//NOTIFICAR ARRIBO
						Intent intnt = new Intent().setClass(MovimientosSeleccionadosActivity.this, NotificacionArriboProcessActivity.class);
						intnt.putExtra("runid.todo.key",todo);
						intnt.putExtra("runid.value.key",getMovimientosSeleccionadosIDs());
						// onActivityResult reacts only to
						// EntregaRetiroProcessActivity.REQUEST_KEY, so the result of this screen
						// does not close the list.
						startActivityForResult(intnt, NotificacionArriboProcessActivity.REQUEST_KEY);
					}
					else if(todo.equalsIgnoreCase("pod.retiro") || todo.equalsIgnoreCase("pod.despacho")){
						Intent intnt = new Intent().setClass(MovimientosSeleccionadosActivity.this, EntregaRetiroProcessActivity.class);
						intnt.putExtra("runid.todo.key",todo);
						intnt.putExtra("runid.value.key",getMovimientosSeleccionadosIDs());
						startActivityForResult(intnt, EntregaRetiroProcessActivity.REQUEST_KEY);
					}
				}
		});
		
		btnCancelar.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					finish();
				}
		});
		
		// Created here so the watcher has a list to clear even before the first onResume replaces
		// it.
		dataFiltered = new ArrayList<Movimiento>();
		list = (ListView) findViewById(R.id.myListView);
		tvContador = (TextView) findViewById(R.id.tvContadorSeleccion);
		
		tvTotales = (TextView) findViewById(R.id.tvTotales);
		
		searchBox = (EditText) findViewById(R.id.listview_search);
		
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3){
				//cuando el texto filtro cambia empiezo a comparar con el contenido de data
				textlength = searchBox.getText().length();
				dataFiltered.clear(); //limpio la lista filtrada antes de ponerle el nuevo filtro
				//data lista original
				//dataFiltered lista filtrada
				for(Movimiento movimiento : data){
					// A movimiento is kept if the trimmed, upper-cased search text occurs in any
					// of these fields, each null-checked first. The else-if chain stops at the
					// first match, so nothing is added twice. For example 'ros' becomes 'ROS' and
					// matches Empresa 'Rossi Srl' as 'ROSSI SRL'. Empty text is contained in any
					// string, so clearing the box keeps every movimiento that has at least one of
					// these fields non-null.
					if (movimiento.PuntoEntrega!= null && movimiento.PuntoEntrega.Empresa!= null && movimiento.PuntoEntrega.Empresa.toUpperCase().contains(searchBox.getText().toString().toUpperCase().trim())) {
						dataFiltered.add(movimiento);
					}
					else if(movimiento.PuntoEntrega!= null && movimiento.PuntoEntrega.Direccion!= null  && movimiento.PuntoEntrega.Direccion.toUpperCase().contains(searchBox.getText().toString().toUpperCase().trim())){
						dataFiltered.add(movimiento);
					}
					else if(movimiento.PuntoEntrega!= null && movimiento.PuntoEntrega.DireccionAdicional!= null  && movimiento.PuntoEntrega.DireccionAdicional.toUpperCase().contains(searchBox.getText().toString().toUpperCase().trim())){
						dataFiltered.add(movimiento);
					}
					else if(movimiento.PuntoEntrega!= null && movimiento.PuntoEntrega.Ciudad!= null  && movimiento.PuntoEntrega.Ciudad.toUpperCase().contains(searchBox.getText().toString().toUpperCase().trim())){
						dataFiltered.add(movimiento);
					}
					else if(movimiento.AgrupadoPor!= null  && movimiento.AgrupadoPor.toUpperCase().contains(searchBox.getText().toString().toUpperCase().trim())){
						dataFiltered.add(movimiento);
					}	
					else if(movimiento.Cliente!= null  && movimiento.Cliente.toUpperCase().contains(searchBox.getText().toString().toUpperCase().trim())){
						dataFiltered.add(movimiento);
					}
					else if(movimiento.CodigoMapeo!= null  && movimiento.CodigoMapeo.toUpperCase().contains(searchBox.getText().toString().toUpperCase().trim())){
						dataFiltered.add(movimiento);
					}
					else if(movimiento.Referencia!= null  && movimiento.Referencia.toUpperCase().contains(searchBox.getText().toString().toUpperCase().trim())){
						dataFiltered.add(movimiento);
					}
					else if(movimiento.TipoMovimiento!= null  && movimiento.TipoMovimiento.toUpperCase().contains(searchBox.getText().toString().toUpperCase().trim())){
						dataFiltered.add(movimiento);
					}
					else if(movimiento.ObservacionDespacho!= null  && movimiento.ObservacionDespacho.toUpperCase().contains(searchBox.getText().toString().toUpperCase().trim())){
						dataFiltered.add(movimiento);
					}
					else if(movimiento.ObservacionPrioridad!= null  && movimiento.ObservacionPrioridad.toUpperCase().contains(searchBox.getText().toString().toUpperCase().trim())){
						dataFiltered.add(movimiento);
					}
					else if(movimiento.ObservacionRecepcion!= null  && movimiento.ObservacionRecepcion.toUpperCase().contains(searchBox.getText().toString().toUpperCase().trim())){
						dataFiltered.add(movimiento);
					}
					else if(movimiento.ObservacionTransporte!= null  && movimiento.ObservacionTransporte.toUpperCase().contains(searchBox.getText().toString().toUpperCase().trim())){
						dataFiltered.add(movimiento);
					}
					else if(movimiento.Prioridad!= null && movimiento.Prioridad.Nombre!= null  && movimiento.Prioridad.Nombre.toUpperCase().contains(searchBox.getText().toString().toUpperCase().trim())){
						dataFiltered.add(movimiento);
					}
				}
				
				adapter = new MovimientoRowAdapter(MovimientosSeleccionadosActivity.this, dataFiltered, showCheckBoxes);
				
				list.setAdapter(adapter);
				// The counter shows the number of matches, while tvTotales keeps the totals
				// computed from the full data list.
				tvContador.setText(dataFiltered.size()+"");
			}
			
			  @Override
			  public void afterTextChanged(Editable s){
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});
		
		list.setTextFilterEnabled(true);
		list.setFastScrollEnabled(true);
		list.setOnItemClickListener(this);
		list.setEmptyView(findViewById(R.id.emptyView));
		registerForContextMenu(list);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful delivery/pickup result closes this screen, passing RESULT_OK on to
        // whoever opened it. A cancelled result leaves it open, and onResume then reloads the list
        // from the database.
        if (requestCode == EntregaRetiroProcessActivity.REQUEST_KEY) {
            if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, new Intent());
				finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the list after returning from a process
        // screen. It also resets the counter to the full count, even if search text is still
        // typed.
        this.pintarDatos();
        list.requestFocus();
    }

    private void pintarDatos() {

        Intent intent = getIntent();

		// The type of runid.value.key depends on from: a String array of grouping keys, a long
		// array of IDs, or a single long point ID that defaults to 0. Any other from yields an
		// empty list.
		if(from.equalsIgnoreCase("runid.from.agrupados")){
			data = getMovimientosPendientesPorAgrupadores(intent.getStringArrayExtra("runid.value.key"),todo);
		}
		else if(from.equalsIgnoreCase("runid.from.movimientos")){
			data = getMovimientosPendientesPorIDsMovimientos(intent.getLongArrayExtra("runid.value.key"),todo);
		}
		else if(from.equalsIgnoreCase("runid.from.puntosDeEntrega")){
			data = getMovimientosPendientesPorPuntoDeEntrega(intent.getLongExtra("runid.value.key", 0),todo);
		}
		else if(from.equalsIgnoreCase("runid.from.process")){
			data = getMovimientosPendientesPorIDsMovimientos(intent.getLongArrayExtra("runid.value.key"),todo);
		}
		else{
			data  = new ArrayList<Movimiento>();
		}

        adapter = new MovimientoRowAdapter(this, data, showCheckBoxes);
        // A fresh empty filtered list; the watcher refills it on the next text change.
        dataFiltered = new ArrayList<Movimiento>();
        list.setAdapter(adapter);
        
        tvContador.setText(""+data.size());
        this.pintarTotales();
    }
	
	/**
	 * Maps the checked movimientos to their IDs in the order of data. With nothing checked the
	 * array is empty, not null.
	 */
	private long[] getMovimientosSeleccionadosIDs() {
		long ids[];
		List<Movimiento> movimientos = getMovimientosSeleccionados();
		
		ids = new long[movimientos.size()];
		
		int i = 0;
		for(Movimiento movimiento : movimientos){
			ids[i] = movimiento.ID;
			i++;
		}
		
		return ids;
	}
	
    /**
     * Returns true as soon as any checked movimiento has at least one InformacionAdicional entry.
     * The inner loop only sets the flag, so the entries' contents are never read.
     */
    private boolean getPersonaRecibeIdIsRequired(){
    	List<Movimiento> movimientos = getMovimientosSeleccionados();
    	boolean isRequired = false;
    	
    	if(movimientos != null && movimientos.size() != 0){
    		Movimiento miMovimiento;
    		for(Movimiento movimiento: movimientos){
    			miMovimiento = movimiento;
    			if(!isRequired){
    				if(miMovimiento.InfoAdicional != null && miMovimiento.InfoAdicional.size() > 0){
    					if(!isRequired){
    						for(InformacionAdicional info: miMovimiento.InfoAdicional){
    							if(!isRequired){
    								isRequired = true;
    							}
    						}
    					}
    				}
    			}
    		}
    	}
		return isRequired;
    }
     
    private List<Movimiento> getMovimientosSeleccionados(){
    	List<Movimiento> movimientos = new ArrayList<Movimiento>();

        // The selection is read from the full data list, because adapter.items can be the
        // filtered list once the search box has been used. Checked items hidden by the filter
        // would otherwise be left out, although pintarTotales counts them.
    	for ( Movimiento m : data )
		{
		    if( m.isChecked() )
		    {
		    	movimientos.add(m);
		    }
		}
    	
		return movimientos;
    }
    
    /**
     * Counts checks over data, not the filtered list, so checks hidden by a filter still count.
     * For example 12 loaded with 3 checked shows 'Total: 12, Seleccionados: 3'.
     */
    private void pintarTotales(){
    	int total = 0;
    	
    	for(Movimiento movimiento : data){
    		if(movimiento.isChecked()){
    			total++;
    		}
    	}
    	tvTotales.setText("Total: "+data.size()+", Seleccionados: "+total);
    }

	/**
	 * Opens a helper, runs a single query and closes the helper before returning. The empty list
	 * assigned first is always replaced by the query result.
	 */
	private List<Movimiento> getMovimientosPendientesPorAgrupadores(String agrupadores[],String accion) {
		List<Movimiento> data = new ArrayList<Movimiento>();
		
		MovimientosDataBaseHelper dbHelper = new MovimientosDataBaseHelper(this);
		data = dbHelper.GetMovimientosPendientesPorAgrupadores(agrupadores, accion);
		dbHelper.close();
		count++;
		Log.v("count",count+"");
		return data;
	}
	
	/**
	 * Same pattern as above, for one delivery point ID.
	 */
	private List<Movimiento> getMovimientosPendientesPorPuntoDeEntrega(long idPuntoEntrega,String accion) {
		List<Movimiento> data = new ArrayList<Movimiento>();
		
		MovimientosDataBaseHelper dbHelper = new MovimientosDataBaseHelper(this);
		data = dbHelper.GetMovimientosPendientesPorPuntoDeEntrega(idPuntoEntrega, accion);
		dbHelper.close();
		count++;
		Log.v("count",count+"");
		return data;
	}
	
	/**
	 * Same pattern for an explicit ID array; used both when opened from movimientos and when
	 * opened from a process screen.
	 */
	private List<Movimiento> getMovimientosPendientesPorIDsMovimientos(long idMovimientos[],String accion) {
		List<Movimiento> data = new ArrayList<Movimiento>();
		
		MovimientosDataBaseHelper dbHelper = new MovimientosDataBaseHelper(this);
		data = dbHelper.GetMovimientosPendientesPorIDsMovimientos(idMovimientos, accion);
		dbHelper.close();
		count++;
		Log.v("count",count+"");
		return data;
	}

	@Override
	public void onItemCheckedChanged(Movimiento movimiento) {
		// The adapter calls this on each checkbox change, and the totals are recounted over the
		// full data list.
		this.pintarTotales();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The position is resolved against the list the adapter was last built from: data, or
        // dataFiltered while a filter is typed. onResume rebuilds it from data even with a filter
        // typed, so the search box alone cannot tell which one is shown.
		Movimiento movSeleccionado = adapter.items.get(position);
        this.abrirMovimiento(movSeleccionado);
	}

    /**
     * Opening the detail is delegated to Environment, with this activity as the context.
     */
    private void abrirMovimiento(Movimiento movimiento){
        Environment.abrirMovimiento(this, movimiento);
    }
}

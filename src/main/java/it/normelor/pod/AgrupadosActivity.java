/*
 * Lists the pending grouping entries from the movements database, lets the user narrow them with a
 * search box and check rows, and runs an action on the checked values. Typing builds a new
 * filtered list and a new adapter each time. The checked state lives on the Agrupador objects, and
 * the adapter reports check changes back so the totals line is repainted. A popup menu either
 * checks or unchecks every row the adapter holds, or starts MovimientosSeleccionadosActivity with
 * the checked values and an action key. On resume the list is reloaded only when the shared
 * database version has moved past the one recorded at the last load.
 */
package it.normelor.pod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import it.normelor.pod.adapters.AgrupadorRowAdapter;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.models.Agrupador;
import it.normelor.pod.movimientos.MovimientosSeleccionadosActivity;
import it.normelor.pod.popup.ActionItem;
import it.normelor.pod.popup.QuickAction;

import java.util.ArrayList;
import java.util.List;

public class AgrupadosActivity 
	extends FragmentActivity
	implements AdapterView.OnItemClickListener, AgrupadorRowAdapter.IOnItemCheckedChanged
{
	private static final int MENU_RECEPCION = 1;
    private static final int MENU_RETIRO = 2;
    private static final int MENU_NOTIFICACION = 3;
    private static final int MENU_SELECCIONAR_TODO = 4;
    private static final int MENU_SELECCIONAR_NADA = 5;

    private ListView list;
    private EditText searchBox;
    private AgrupadorRowAdapter adapter;
    private TextView tvTotales;
    
    /**
     * Full list from the last query; dataFiltered holds the matches for the current search text,
     * and the adapter shows it whenever the box is not empty.
     */
    public List<Agrupador> data;
    public List<Agrupador> dataFiltered;

    int textlength = 0;
    /**
     * Static, so it counts database queries across every instance of this screen; the value is
     * only logged.
     */
    static int count = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_agrupados);
        list = (ListView) findViewById(R.id.lvAgrupados);
        tvTotales = (TextView) findViewById(R.id.tvTotales);
        searchBox = (EditText) findViewById(R.id.listview_search); 
        
        searchBox.addTextChangedListener(new TextWatcher() 
        {
            @Override
            public void afterTextChanged(Editable s) {    }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) 
            {
                textlength = searchBox.getText().length();
                // Clearing empties the old filtered list object before the field is pointed at a
                // new one.
                dataFiltered.clear();
                
                dataFiltered = filtrar(data, searchBox.getText().toString());
				// A new adapter is built on every keystroke instead of refreshing the existing
				// one.
				adapter = new AgrupadorRowAdapter(AgrupadosActivity.this, dataFiltered, AgrupadosActivity.this);
		        list.setAdapter(adapter);
            }

        });
	        
        // PopUp menu
        
        ActionItem actionItemRecepcion = new ActionItem(MENU_RECEPCION, getResources().getString(R.string.recepcion_ruta), getResources().getDrawable(R.drawable.ic_recepcion_blanco));
        ActionItem actionitemRetiro = new ActionItem(MENU_RETIRO, getResources().getString(R.string.retiro), getResources().getDrawable(R.drawable.ic_retiro_blanco));
        ActionItem actionitemNotificar = new ActionItem(MENU_NOTIFICACION, getResources().getString(R.string.notificar_arribo), getResources().getDrawable(R.drawable.ic_notificar_arribo_blanco));
        ActionItem actionItemSeleccionarTodo = new ActionItem(MENU_SELECCIONAR_TODO, getResources().getString(R.string.seleccionar_todo), getResources().getDrawable(R.drawable.ic_select_all));
        ActionItem actionItemSeleccionarNada = new ActionItem(MENU_SELECCIONAR_NADA, getResources().getString(R.string.seleccionar_nada), getResources().getDrawable(R.drawable.ic_select_nothing));

        actionItemRecepcion.setSticky(true);
        actionitemRetiro.setSticky(true);
        actionitemNotificar.setSticky(true);
        actionItemSeleccionarTodo.setSticky(true);
        actionItemSeleccionarNada.setSticky(true);

        final QuickAction quickAction = new QuickAction(this, LinearLayout.VERTICAL);
        quickAction.addActionItem(actionItemRecepcion);
        quickAction.addActionItem(actionitemRetiro);
        quickAction.addActionItem(actionitemNotificar);
      	quickAction.addActionItem(actionItemSeleccionarTodo);
      	quickAction.addActionItem(actionItemSeleccionarNada);
      	quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() 
      	{
      		@Override
      		public void onItemClick(QuickAction source, int pos, int actionId) 
      		{
      	        if (actionId == MENU_SELECCIONAR_TODO || actionId == MENU_SELECCIONAR_NADA)
      	        {
      	        	// Select all and select none only toggle rows and need no selection; every
      	        	// other action needs at least one checked row.
      	        	seleccionarItems(actionId == MENU_SELECCIONAR_TODO ? true : false);
      	        }
      	        else
      	        {
	      	        String[] arrayAgrupadores = getAgrupadoresSeleccionadosValues();
	      	        
	      	        if (arrayAgrupadores != null && arrayAgrupadores.length > 0)
	      	        {
	      				Intent intent = new Intent().setClass(AgrupadosActivity.this, MovimientosSeleccionadosActivity.class);
	      				intent.putExtra("runid.from.key", "runid.from.agrupados");
	
							  // The action key tells the next screen which operation to run, and
							  // the notification action sends an empty key.
							  if (actionId == MENU_RECEPCION)
							  {
								  intent.putExtra("runid.todo.key", "pod.despacho");
					          }
					          else if (actionId == MENU_RETIRO)
					          {
								  intent.putExtra("runid.todo.key", "pod.retiro");
					          }
					          else if (actionId == MENU_NOTIFICACION)
					          {
								  intent.putExtra("runid.todo.key", "");
					          }
					          
							  intent.putExtra("runid.value.key", getAgrupadoresSeleccionadosValues());
							  startActivity(intent);
						}
						else
						{
							ResultadoDialogHandler.ShowError(AgrupadosActivity.this, "Debe seleccionar al menos un elemento.");
						}
      	        }

      	        // The popup is dismissed after any action, including the case where the error
      	        // dialog was shown.
      	        quickAction.dismiss();
      	   }
      	});
        
        Button btnAcciones = (Button)findViewById(R.id.btnAcciones);
        btnAcciones.setOnClickListener(new View.OnClickListener() 
        {
         			@Override
			public void onClick(View v) 
			{
				quickAction.show(v);		 
	             }
	  	});
        
        consultar();
        
        list.setTextFilterEnabled(true);
        list.setFastScrollEnabled(true);
        list.setOnItemClickListener(this);
        list.setEmptyView(findViewById(R.id.emptyView));
        
        registerForContextMenu(list);
        
        pintarTotales();
        
        Handler handler = new Handler();
        // After five seconds, notifies whichever adapter the field holds at that moment, so an
        // adapter that typing put in place in the meantime is the one refreshed.
        handler.postDelayed(new Runnable() 
        {
        	public void run() 
        	{
        		AgrupadosActivity.this.adapter.notifyDataSetChanged();
        	}
        }, 5000);
    }
    
    /**
     * Starts at -1, but consultar in onCreate stores the current version, so the first onResume
     * reloads only if the version changed in between.
     */
    private long movimientosDataBaseVersion = -1;
    @Override
    protected void onResume() 
    {
    	super.onResume();

    	// Reloads only when Environment.MovimientosDataBaseVersion has grown since the last load;
    	// an equal or lower value keeps the current list and its checks.
    	if (movimientosDataBaseVersion < Environment.MovimientosDataBaseVersion)
    	{
    		consultar();
    		pintarTotales();
    	}
    }
    
    /**
     * Queries the database, then picks the adapter source: the filtered list when the search box
     * has text, otherwise the full list. Last, it records the version it loaded.
     */
    private void consultar()
    {
        data = getAgrupadoresPendientes(this);
        dataFiltered = new ArrayList<Agrupador>();
        
		if(!TextUtils.isEmpty(searchBox.getText()))
		{
			dataFiltered = filtrar(data, searchBox.getText().toString());
			adapter = new AgrupadorRowAdapter(AgrupadosActivity.this, dataFiltered, AgrupadosActivity.this);
	        list.setAdapter(adapter);
		}
		else
		{
			adapter = new AgrupadorRowAdapter(AgrupadosActivity.this, data, AgrupadosActivity.this);
	        list.setAdapter(adapter);
		}
		
		movimientosDataBaseVersion = Environment.MovimientosDataBaseVersion;
    }
    
    private List<Agrupador> filtrar(List<Agrupador> agrupadorList, String query) 
    {
        List<Agrupador> filtered = new ArrayList<Agrupador>();
        
        // Look for matching strings
        for(Agrupador agrupador : agrupadorList)
        {
            // Matching is a case-insensitive substring test on Valor with the query trimmed, and
            // entries with a null Valor never match. Example: query " ab " matches "XABY", and an
            // all-space query matches every non-null Valor.
            if (agrupador.Valor != null && agrupador.Valor.toUpperCase().contains(query.toUpperCase().trim()))
            	filtered.add(agrupador);
        }
        
        return filtered;
    }

    private void seleccionarItems(boolean isChecked)
    {
  		// Works on the adapter's items, so while a search is active only the visible rows are
  		// checked or unchecked.
  		if (adapter.items == null)
  			return;
  		
    	for (Agrupador agrupador : adapter.items)
    	{
            agrupador.setIsChecked(isChecked);		
    	}
    	
    	adapter.notifyDataSetChanged();
    	pintarTotales();
    }
    
    private String[] getAgrupadoresSeleccionadosValues()
    {
    	List<Agrupador> agrupadores = getAgrupadoresSeleccionados();
    	String[] arrayAgrupadores = new String[agrupadores.size()];
    	
    	int idx = 0;
    	for (Agrupador agrupador : agrupadores)
    	{
    		arrayAgrupadores[idx++] = agrupador.Valor;
    	}
	      
    	return arrayAgrupadores;
    }
    
    /**
     * Collects the checked entries among the adapter's items, so rows hidden by the current filter
     * are left out even when checked.
     */
    private List<Agrupador> getAgrupadoresSeleccionados()
    {
    	List<Agrupador> agrupadores = new ArrayList<Agrupador>();
    	
    	for (Agrupador agrupador : adapter.items)
    	{
    		if (agrupador.isChecked())
    			agrupadores.add(agrupador);
    	}

    	return agrupadores;
    }
    
    // Consulta a la base de datos de movimientos los agrupadores pendientes
    
    public List<Agrupador> getAgrupadoresPendientes(Context context) 
    {
    	List<Agrupador> list = new ArrayList<Agrupador>();

        MovimientosDataBaseHelper dbHelper = new MovimientosDataBaseHelper(context);
        // The helper is closed right after the query, and the list it returned is kept.
        list = dbHelper.GetAgrupadoresPendientes();
        dbHelper.close();
        
        count++;
        Log.v("count", "" + count);
    	
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {
    	// Picks the list the adapter was built from, so position points at the row the user
    	// tapped.
    	Agrupador agrupador = TextUtils.isEmpty(searchBox.getText()) ? data.get(position) : dataFiltered.get(position);
		abrirMovimiento(agrupador);
	}
    
    private void abrirMovimiento(Agrupador agrupador)
    {
    }

	@Override
	public void onItemCheckedChanged(Agrupador item) 
	{
		pintarTotales();
	}

    /**
     * Counts over the full data rather than the filtered view, so checked rows hidden by a search
     * still count. Example: 10 entries with 3 checked show "Total: 10, Seleccionados: 3".
     */
    private void pintarTotales()
    {
    	int seleccionados = 0;
    	
    	for (Agrupador agrupador : data)
    	{
    		if (agrupador.isChecked())
    			seleccionados++;
    	}
    	
    	tvTotales.setText("Total: " + data.size() + ", Seleccionados: " + seleccionados);
    }
}

package it.normelor.pod.movimientos.process;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;

import it.normelor.pod.R;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.webService.entities.BultoMovimiento;

public class CantidadBultosEditorActivity extends Activity {
	public static final String PROCESS_VALUE_KEY ="runid.get.bultoEditor";
	public static final int REQUEST_KEY=987876561;

	private BultoMovimiento obj;
	private NumberPicker npCantidadEditada;
	/**
	 * Set to an empty string when the extra is missing, so the equalsIgnoreCase call below cannot
	 * fail on null.
	 */
	private String todo;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cantidad_bultos_editor);
        
        getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        
        final Intent ap=getIntent();
        final String data=ap.getStringExtra(CantidadBultosEditorActivity.PROCESS_VALUE_KEY);

		this.todo = ap.getStringExtra("runid.todo.key");
		if(TextUtils.isEmpty(this.todo))
        	this.todo="";
		if(TextUtils.isEmpty(data))
		{
        	finish();
        	return;
		}
        
        // Gson returns null for unparseable or empty JSON. That case shows an error and closes the
        // editor.
        this.obj= new Gson().fromJson(data, BultoMovimiento.class);
        if(this.obj==null)
        {
        	ResultadoDialogHandler.ShowError(CantidadBultosEditorActivity.this, "Bulto is null");
        	finish();
        	return;
        }
        
        final TextView tvBulto=(TextView)findViewById(R.id.tvBulto);
        final TextView tvCantidadOriginal=(TextView)findViewById(R.id.tvCantidadOriginal);
        npCantidadEditada = (NumberPicker)findViewById(R.id.npCantidadEditada);
	      
        tvBulto.setText(this.obj.TipoBulto);
        tvCantidadOriginal.setText("Cantidad Original: "+String.valueOf(this.obj.CantidadOriginal));

		// A received count of zero or less starts from the original count. With an original of 5
		// and a received count of 0, the picker opens at 5.
		if(this.obj.CantidadRecibida<=0)
			this.obj.CantidadRecibida=this.obj.CantidadOriginal;

		this.npCantidadEditada.setMinValue(0);
		// For "pod.despacho" the maximum is the original count, so an original of 5 allows 0 to 5.
		// Any other type allows 0 to 999.
		this.npCantidadEditada.setMaxValue(this.todo.equalsIgnoreCase("pod.despacho")?this.obj.CantidadOriginal:999);
        this.npCantidadEditada.setValue(this.obj.CantidadRecibida);
        // Wrapping is disabled, so scrolling stops at the bounds and never jumps from the maximum
        // back to 0.
        this.npCantidadEditada.setWrapSelectorWheel(false);
        
        final Button btnAtrasCancelar=(Button)findViewById(R.id.btnAtrasCancelar);
        btnAtrasCancelar.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				finish();
			}
        });
        final Button btnAceptar=(Button)findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() 
        {			
			@Override
			public void onClick(View v) 
			{
		    	try
		    	{
					// Clearing focus commits any value typed into the picker's text field before
					// getValue reads it.
					npCantidadEditada.clearFocus();
			    	final int newCantidad=npCantidadEditada.getValue();
			    	if(newCantidad<0)
			    		throw new Exception("La cantidad ingresada no puede ser menor a 0.");

			    	obj.CantidadRecibida=newCantidad;
				    	
			    	final Intent intent=new Intent();
					// The whole object is returned under the same key it arrived with, carrying
					// the new CantidadRecibida.
					intent.putExtra(CantidadBultosEditorActivity.PROCESS_VALUE_KEY, new Gson().toJson(obj));
					setResult(RESULT_OK, intent);
				    finish();
		    	}
		    	catch(NumberFormatException e)
		    	{
		    		ResultadoDialogHandler.ShowError(CantidadBultosEditorActivity.this, e.getMessage());
		    	}
		    	catch(Exception e)
		    	{
		    		ResultadoDialogHandler.ShowError(CantidadBultosEditorActivity.this, e.getMessage());
		    	}
			}
		});
	}
}

/*
 * Collects the data for an arrival notification on the movement IDs that the caller passes in its
 * intent extras, and submits it. All of the screen's state lives in one ProcesoNotificacionArribo
 * built in onCreate. Button handlers read from it and open child screens for the observation, the
 * photos and the list of selected movements. onActivityResult writes each child's RESULT_OK data
 * back into it. Finalizar runs proceso.isValid, asks for confirmation and starts
 * NotificarArriboProcessTask, which calls back onNotificarArriboProcessTaskComplete. That callback
 * opens OperationResultActivity, and once that screen returns, this one finishes with RESULT_OK.
 */
package it.normelor.pod.movimientos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import it.normelor.pod.R;
import it.normelor.pod.adapters.TipoArriboSpinnerAdapter;
import it.normelor.pod.common.Environment;
import it.normelor.pod.common.QuestionDialogHandler;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.models.Foto;
import it.normelor.pod.models.ProcesoNotificacionArribo;
import it.normelor.pod.movimientos.process.FotosActivity;
import it.normelor.pod.movimientos.process.ObservacionActivity;
import it.normelor.pod.movimientos.process.OperationResultActivity;
import it.normelor.pod.webService.response.SaveNotificacionArriboProcessResponse;
import it.normelor.pod.webService.task.NotificarArriboProcessTask;

import java.util.Arrays;

public class NotificacionArriboProcessActivity extends Activity implements NotificarArriboProcessTask.INotificarArriboProcessTask{
	/**
	 * Request code that callers pass to startActivityForResult to open this screen.
	 */
	public static final int REQUEST_KEY=886128007;	
	
	
	/**
	 * Built once in onCreate and then read or changed by every listener and by onActivityResult.
	 * If it cannot be built, the activity finishes before any listener is attached.
	 */
	private ProcesoNotificacionArribo proceso=null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notificar_arribo_process);

		Intent ap = getIntent();
		
		final String tipoMovimientoKey=ap.getStringExtra("runid.todo.key");
		long[] seleccionados=ap.getLongArrayExtra("runid.value.key");
		try
		{
			// A missing or empty ID array ends the screen at once. The return stops the layout
			// wiring below from running while proceso is still null.
			if(seleccionados==null || seleccionados.length==0)
			{
				ResultadoDialogHandler.ShowNotifier(getApplicationContext(), "Debe seleccionar al menos un registro valido para este proceso.");
				finish();
				return;
			}
			
			// Takes the current location from Environment. Any exception thrown here is reported
			// with the same message as an empty selection.
			proceso=new ProcesoNotificacionArribo(Environment.getLatLon(this),tipoMovimientoKey, seleccionados);
		}
		catch(Exception e)
		{
			ResultadoDialogHandler.ShowNotifier(getApplicationContext(), "Debe seleccionar al menos un registro valido para este proceso.");
			e.printStackTrace();
			Log.e("ERROR.process", e.getMessage(), e);
			finish();
			return;
		}

		final Button btnFinalizar=(Button) findViewById(R.id.btnFinalizar);
		final Button btnAtrasCancelar=(Button) findViewById(R.id.btnAtrasCancelar);
		final TextView tvTitulo =(TextView)findViewById(R.id.tvTitulo);
		tvTitulo.setText(R.string.notificar_arribo_titulo);
		// The title starts with the arrival-notification text and is replaced for two keys,
		// compared case-insensitively, so "POD.Retiro" also gets the retiro title.
		if(tipoMovimientoKey.equalsIgnoreCase("pod.retiro"))
			tvTitulo.setText(R.string.retiro_titulo);
		else if(tipoMovimientoKey.equalsIgnoreCase("pod.despacho"))
			tvTitulo.setText(R.string.recepcion_ruta_titulo);
		
		final TextView tvFechaProceso=(TextView)findViewById(R.id.tvFechaProceso);
		final TextView tvHoraProceso=(TextView)findViewById(R.id.tvHoraProceso);
		
		//prepare the font
		final Typeface tf= Typeface.createFromAsset(getAssets(), "fonts/Let's go Digital Regular.ttf");
		tvFechaProceso.setTypeface(tf);
		tvHoraProceso.setTypeface(tf);
		
		//show current date and time
		tvFechaProceso.setText(proceso.getFecha());
		tvHoraProceso.setText(proceso.getHora());
		
		//setup button events
		btnAtrasCancelar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// If nothing has changed, the screen closes without asking.
				if(!proceso.hasBeenMadeAnyChange())
				{
					finish();
					return;
				}
				final QuestionDialogHandler qdh=new QuestionDialogHandler();
				// cancelarProceso runs only if the user confirms. No action is given for the
				// negative answer.
				qdh.ShowQuestion(NotificacionArriboProcessActivity.this,
						tvTitulo.getText().toString(),
						"Ha realizado cambios en el proceso, realmente desea salir?",
						cancelarProceso(),null);
			}
		});
		btnFinalizar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// isValid returns error text. TextUtils.isEmpty treats both null and "" as valid.
				final String errores=proceso.isValid();
				if(TextUtils.isEmpty(errores))
				{
					final QuestionDialogHandler qdh=new QuestionDialogHandler();
					qdh.ShowQuestion(NotificacionArriboProcessActivity.this,
							tvTitulo.getText().toString(),
							"Realmente desea realizar la notificacion de arribo?",
							guardarProceso(),null);
					return;
				}
				ResultadoDialogHandler.ShowError(NotificacionArriboProcessActivity.this, errores);
			}
		});
		
		Spinner spTiposArribo=(Spinner)findViewById(R.id.spTipoArribo);
		final TipoArriboSpinnerAdapter ta=new TipoArriboSpinnerAdapter(this, Environment.TiposArribo);
		spTiposArribo.setAdapter(ta);

		spTiposArribo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				 // The adapter's item id is stored as the arrival type ID. When nothing is
				 // selected, it is reset to 0.
				 proceso.setSelectedTipoArriboID((int) id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				proceso.setSelectedTipoArriboID(0);
			}
		});
		
		final Button btnAgregarObservacion=(Button)findViewById(R.id.btnAgregarObservacion);
		final Button btnCapturarFotos=(Button)findViewById(R.id.btnCapturarFotos);
		final Button btnVerMovimientosSeleccionados=(Button)findViewById(R.id.btnVerMovimientosSeleccionados);
		
		btnAgregarObservacion.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				final Intent intent=new Intent().setClass(NotificacionArriboProcessActivity.this, ObservacionActivity.class);
				// The current observation is sent so the editor opens with it. The edited text
				// returns under the same key.
				intent.putExtra("runid.get.observaciones", proceso.getObservacionTransportista());
				startActivityForResult(intent,ObservacionActivity.REQUEST_KEY);
			}});

		btnVerMovimientosSeleccionados.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final Intent intent=new Intent().setClass(NotificacionArriboProcessActivity.this, MovimientosSeleccionadosActivity.class);
				// The IDs sent come from proceso, not from the original intent, so earlier edits
				// to the selection carry over.
				intent.putExtra("runid.from.key", "runid.from.process");
				intent.putExtra("runid.todo.key", tipoMovimientoKey);
				intent.putExtra("runid.value.key",proceso.getMovimientosIDsAsArray());
				startActivityForResult(intent,MovimientosSeleccionadosActivity.REQUEST_KEY);
			}});

		btnCapturarFotos.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				final Intent intent=new Intent().setClass(NotificacionArriboProcessActivity.this, FotosActivity.class);
				// Photos travel to FotosActivity as a JSON array under
				// "runid.process.takePictures" and come back under the same key.
				intent.putExtra("runid.process.takePictures", new Gson().toJson(proceso.getFotos().toArray()));
				startActivityForResult(intent, FotosActivity.REQUEST_KEY);
			}});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// The first three branches ignore anything but RESULT_OK. For OperationResultActivity any result code
		// closes this screen with RESULT_OK to the caller.
		if(requestCode==ObservacionActivity.REQUEST_KEY)
		{
			if(resultCode==RESULT_OK)
			{
				proceso.setObservacionTransportista(data.getStringExtra("runid.get.observaciones"));
				return;
			}
		}
		else if(requestCode==MovimientosSeleccionadosActivity.REQUEST_KEY)
		{
			if(resultCode==RESULT_OK)
			{
				try
				{
					// setMovimientosIDs may throw. In that case the error is shown and the screen
					// finishes without notifying.
					proceso.setMovimientosIDs(data.getLongArrayExtra("runid.value.key"));
				}
				catch(Exception e)
				{
					e.printStackTrace();
					ResultadoDialogHandler.ShowError(NotificacionArriboProcessActivity.this, e.getMessage());
					finish();
				}
				return;
			}
		}
		else if(requestCode==FotosActivity.REQUEST_KEY)
		{
			if(resultCode==RESULT_OK)
			{
				final String fotos=data.getStringExtra("runid.process.takePictures");
				
				// If the extra is missing, Gson returns null for a null string, and the current
				// photos stay as they are.
				Foto[] fotosArray=new Gson().fromJson(fotos, Foto[].class);
				if(fotosArray!=null)
					proceso.setFotos(Arrays.asList(fotosArray));
				return;
			}
		}
		else if(requestCode==OperationResultActivity.REQUEST_KEY)
		{
			// Any result code from the result screen closes this one and reports RESULT_OK to the
			// caller.
			setResult(RESULT_OK, new Intent());
			finish();
		}
		
	}
	private Runnable cancelarProceso() {
		return new Runnable(){
			@Override
			public void run() {
				finish();
			}};
	}
	
	private Runnable guardarProceso() {
		return new Runnable(){
			@Override
			public void run()
			{
				final NotificarArriboProcessTask t=new NotificarArriboProcessTask();
				// The activity is passed to the task. It implements INotificarArriboProcessTask,
				// so the task can call back the completion method below.
				t.Process(NotificacionArriboProcessActivity.this,proceso);
			}};
	}
	@Override
	public void onNotificarArriboProcessTaskComplete(
			SaveNotificacionArriboProcessResponse resp) 
	{
        final Intent intent=new Intent(this, OperationResultActivity.class);
        intent.putExtra("runid.operationResult.type", "runid.operationResult.type.deliveryReceptionProcess");
		// The whole response is serialized to JSON for the result screen, alongside a type marker
		// that selects the delivery/reception result view.
		intent.putExtra("runid.get.observaciones", new Gson().toJson(resp));
		startActivityForResult(intent, OperationResultActivity.REQUEST_KEY);
	
	}
	@Override
	public void onBackPressed() {
		// The hardware back key never closes this screen. It only tells the user to use the Atras
		// button.
		ResultadoDialogHandler.ShowNotifier(this, "Para regresar o salir de esta opcion, da clic en Atras.");
	}
	
	/**
	 * A cancelled task leaves the screen open with proceso unchanged.
	 */
	@Override
	public void onNotificarArriboProcessTaskCancelled() {
	}
}

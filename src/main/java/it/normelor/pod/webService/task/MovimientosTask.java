/*
 * Requests the pending movements for a plate from the POD service and stores a non-empty result in
 * the local MovimientosDataBaseHelper before passing the response to the activity. The request
 * combines the plate with the device ID, phone details and the current user's name, ID and domain,
 * all read from the static Environment. Environment.CurrentUser therefore has to be set before
 * Process runs. Without it, building the request throws, and the generic catch turns that into an
 * error on the response. Process, the progress dialog, cancellation and the clearing of task
 * follow the same pattern as the other tasks.
 */
package it.normelor.pod.webService.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.raltebex.core.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.webService.ServiceMethods;
import it.normelor.pod.webService.request.GetMovimientosRequest;
import it.normelor.pod.webService.response.GetMovimientosResponse;

import java.io.IOException;

public class MovimientosTask extends BaseTask
{
	private asyncTask task;
	/**
	 * The activity cast in Process; every result and cancellation is reported through it.
	 */
	private IMovimientosTask IMovimientosTaskCallBack;
	
	public void Process(Activity activity, String placa)
	{		
		if (this.task != null)
			return;
		
		this.activity = activity;
		
		try
		{
			IMovimientosTaskCallBack  = (IMovimientosTask) this.activity;
		}
		
		catch (ClassCastException cce)
		{
			throw new ClassCastException(this.activity.toString() + " debe implementar la intefaz");
		}
		
    	// Only the plate is kept in the AsyncTask; the activity is reached through the inherited
    	// field.
    	task = new asyncTask(this.activity, placa);
    	task.execute((Void)null);
	}
	
	public interface IMovimientosTask
    {
		void onMovimientosTaskComplete(GetMovimientosResponse response);
        void onMovimientosTaskCancelled();
    }
	
	
	private class asyncTask extends AsyncTask<Void, Void, GetMovimientosResponse>
	{
		private final String Placa;

		private asyncTask(Activity activity, String placa)
		{
			Placa = placa;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The progress dialog sits in the shared inherited field, so onPostExecute and
			// onCancelled can hide it.
			progressDialog = TaskUtils.ShowProgressDialog(activity, "Obteniendo movimientos", false);
			if (progressDialog != null) progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface arg0)
				{
					asyncTask.this.cancel(true);
				}
			});
		}
		

		@Override
		protected GetMovimientosResponse doInBackground(Void... params)
		{
			String URI = ServiceMethods.getPodServicesUriFor("/getMovimientos");
			Log.i("Path_ServiceMethods",URI);
			GetMovimientosResponse movimientosResponse = new GetMovimientosResponse();
			
			try
			{
			
				GetMovimientosRequest mreq = new GetMovimientosRequest();
				// A fixed value of 2 is sent on every request; callers cannot change it.
				mreq.DiasAConsultar = 2;
				mreq.Placa = this.Placa;
				mreq.DeviceID = Environment.GetDeviceID(activity.getBaseContext());
				// Dereferences CurrentUser and its Dominio; if either is null, this throws and is
				// reported through the Exception catch.
				mreq.DominioID = Environment.CurrentUser.Dominio.ID;
				mreq.UserName = Environment.CurrentUser.UserName;
				mreq.UsuarioID = Environment.CurrentUser.ID;
				
				mreq.PhoneManufacturer = Environment.GetPhoneManufacturer();
				mreq.PhoneModel = Environment.GetPhoneModel();
				mreq.NetworkOperator = Environment.GetNetworkOperator(activity);

				Gson gson = new Gson();
				String request = gson.toJson(mreq, GetMovimientosRequest.class);
				String response = HttpUtil.Post(URI, request);
				// An empty body parses to null and reaches onPostExecute's null branch, which
				// replaces it with an error response.
				movimientosResponse = gson.fromJson(response, GetMovimientosResponse.class);
				
				return movimientosResponse;
			}
			catch (JsonSyntaxException e)
			{
				e.printStackTrace();
				Log.e("ERROR", e.getMessage(), e);
				movimientosResponse.AddError(e.getMessage(), "");
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				Log.e("ERROR", e.getMessage(), e);
				movimientosResponse.AddError(e.getMessage(), "");
			}
	    	catch (Exception ex)
	    	{
				ex.printStackTrace();
				Log.e("ERROR", ex.getMessage(), ex);
				movimientosResponse.AddError(ex.getMessage(), "");
	    	}

			return movimientosResponse;
		}
		
		@Override
		protected void onPostExecute(GetMovimientosResponse result)
		{
			if (result != null && result.IsOk)
			{
				// Only an empty, non-null list skips saving; any other list on a successful
				// response, null included, is passed to SaveMovimientos.
				if (result.movimientos != null && result.movimientos.size() == 0)
            	{
            		result.Info = "No hay Movimientos pendientes.";
            	} 

				else
				{
             		MovimientosDataBaseHelper mdb = new MovimientosDataBaseHelper(activity);
             		// Saving happens on the UI thread, before the dialog is hidden and the
             		// callback runs, so the activity can read the stored rows as soon as it is
             		// called.
             		mdb.SaveMovimientos(result.movimientos);
             		mdb.close();
				}
			} 
			
			else
			{
				if (result == null)
					result = new GetMovimientosResponse();
				
				result.AddError("Un error inesperado se ha producido durante el proceso.", "Vuelva a intentarlo por favor.");
			}
				
			
			// Cleared before the callback, so the activity can start another request from inside
			// onMovimientosTaskComplete.
			task = null;
			TaskUtils.HideProgressDialog(progressDialog);
			
			IMovimientosTaskCallBack.onMovimientosTaskComplete(result);
		}
		
		@Override
		protected void onCancelled()
	    {
			task = null;
			TaskUtils.HideProgressDialog(progressDialog);
	        
	        Toast.makeText(activity, "Operacion cancelada por el usuario.", Toast.LENGTH_LONG).show();
	        
			// Called instead of onMovimientosTaskComplete; nothing is saved on this path.
			IMovimientosTaskCallBack.onMovimientosTaskCancelled();
	    }
	}
}

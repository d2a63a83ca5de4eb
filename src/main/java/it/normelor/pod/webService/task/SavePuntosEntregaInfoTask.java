/*
 * Sends the delivery points not yet synchronized to the server and clears them locally once the
 * server accepts them. Process requires the activity to implement the callback interface and
 * starts at most one background run. The worker reads the unsynced rows, adds the current user's
 * domain and identity, and posts the request as JSON to "/savePuntosEntrega". Every outcome,
 * including errors, comes back as one ResponseBase in onPostExecute. Cancelling the dialog reports
 * through the cancel callback instead.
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

import it.normelor.pod.bdd.PuntoEntregaDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.webService.ServiceMethods;
import it.normelor.pod.webService.request.SavePuntosEntregaInfoRequest;
import it.normelor.pod.webService.response.ResponseBase;

import java.io.IOException;

public class SavePuntosEntregaInfoTask extends BaseTask {
	
	private ISavePuntosEntregaInfoTask ITaskCallBack;
	
	private asyncTask task;
	
	public void Process(Activity activity) {

			// Ignores the call while a previous run is still pending.
			if (task != null)
				return;

			this.activity = activity;

			try {
				// The activity itself is the callback. If it does not implement the interface, the
				// ClassCastException is rethrown with the activity's name in the message.
				ITaskCallBack = (ISavePuntosEntregaInfoTask) this.activity;
			} catch (ClassCastException ex) {
				throw new ClassCastException(this.activity.toString()
						+ " debe implementar la intefaz");
			}
			
			task = new asyncTask();
			task.execute((Void) null);
	}

	private class asyncTask extends AsyncTask<Void, Void, ResponseBase> {
		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			progressDialog = TaskUtils.ShowProgressDialog(activity,
					"Iniciando sesion", false);

			if (progressDialog != null) progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					asyncTask.this.cancel(true);
				}
			});
		}
		@Override
		protected ResponseBase doInBackground(Void... params) {
			String URL = ServiceMethods.getPodServicesUriFor("/savePuntosEntrega");
			ResponseBase response = new ResponseBase();
			try {
				SavePuntosEntregaInfoRequest request = new SavePuntosEntregaInfoRequest();
				PuntoEntregaDataBaseHelper helper = new PuntoEntregaDataBaseHelper(activity);
				// Environment.CurrentUser and its Dominio must be set before this runs; a null
				// there fails the run and lands in the generic catch below.
				request.PuntosEntregaInfo = helper.GetAllNotSync();
				request.DominioID = Environment.CurrentUser.Dominio.ID;
				request.UsuarioID = Environment.CurrentUser.ID;
				request.UserName = Environment.CurrentUser.UserName;
				
				// With a null or empty list no request is sent, and the response carries a "no
				// data" error.
				if(request.PuntosEntregaInfo != null && request.PuntosEntregaInfo.size() > 0)
				{
					String Response = HttpUtil.Post(URL, new Gson().toJson(request, SavePuntosEntregaInfoRequest.class));
					// Gson returns null for an empty reply body, which leads to the generic
					// synchronization error below.
					response =  new Gson().fromJson(Response, ResponseBase.class);
				
					if(response != null)
					{
						// Local rows are deleted only when the server reports success. On any
						// failure they stay for the next attempt.
						if(response.IsOk)
							helper.DeleteAllSyncronized();
					}
					else {
						if(response == null)
							response = new ResponseBase();
						response.AddError("Un error inesperado se ha producido durante la sincronizacion.","Verifique que disponga de datos y vuelva a intentarlo por favor.");
					
					}
				}
				else
					response.AddError("No existen datos para sincronizar","Por favor verifique en el modulo 'Sync'."); 
					
					helper.close();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				Log.e("ERROR", e.getMessage(), e);
				response.AddError(e.getMessage(), "");
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("ERROR", e.getMessage(), e);
				response.AddError(e.getMessage(), "");
			}
			catch (Exception e) {
				e.printStackTrace();
				Log.e("ERROR", e.getMessage(), e);
				// Every caught exception adds its message as an error to the returned response, so
				// the callback always receives a response object.
				response.AddError(e.getMessage(), "");
			}
			return response;
		}		

		@Override
		protected void onPostExecute(ResponseBase response) {
			// Cleared, and this run's dialog hidden, before the callback so the activity can start
			// another sync from it.
			task = null;
			TaskUtils.HideProgressDialog(progressDialog);
			ITaskCallBack.onSavePuntosEntregaTaskComplete(response);
		}

		@Override
		protected void onCancelled() {
			task = null;
			TaskUtils.HideProgressDialog(progressDialog);
			Toast.makeText(activity, "Operacion cancelada por el usuario.", Toast.LENGTH_LONG).show();
			ITaskCallBack.onSavePuntosEntregaTaskCancelled();
		}			
	}
	
	public interface ISavePuntosEntregaInfoTask { 
		 void onSavePuntosEntregaTaskComplete(ResponseBase response); 
		 void onSavePuntosEntregaTaskCancelled();
	}
	
	
}

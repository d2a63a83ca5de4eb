/*
 * Sends a batch of arrival history records to the POD service's /notificarArribo endpoint on a
 * background thread and reports the reply to the calling activity. Process starts one AsyncTask at
 * a time. Before the upload, onPreExecute stores the same records in the local arrival database on
 * the UI thread. After a reply with IsOk, onPostExecute updates those local rows from the
 * response. The activity must implement INotificarArriboTask, and it gets either a non-null
 * response or the cancellation callback.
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

import it.normelor.pod.bdd.ArriboDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.webService.ServiceMethods;
import it.normelor.pod.webService.entities.HistorialArriboToSave;
import it.normelor.pod.webService.request.NotificarArriboRequest;
import it.normelor.pod.webService.response.NotificarArriboResponse;

import java.io.IOException;
import java.util.List;

public class NotificarArriboTask extends BaseTask {

	/**
	 * Holds the running task, or null when idle. onPostExecute and onCancelled reset it so that
	 * Process can start another run.
	 */
	private asyncTask task;
	private INotificarArriboTask INotificarArriboTaskCallBack;

	public interface INotificarArriboTask 
	{
		void onNotificarArriboTaskComplete(NotificarArriboResponse result);
		void onNotificarArriboTaskCancelled();
	}


	/**
	 * Returns without doing anything while a previous run is still pending. It throws
	 * ClassCastException before anything is saved or sent if the activity does not implement
	 * INotificarArriboTask.
	 */
	public void Process(Activity activity, List<HistorialArriboToSave> MovimientosToSave)
	{
		if (task != null) {return;}
		this.activity = activity;

		// Verifica implementacion de interface.
		try { INotificarArriboTaskCallBack = (INotificarArriboTask) this.activity;} 
		catch (ClassCastException e) {
			throw new ClassCastException(this.activity.toString() + " debe implementar la intefaz");
		}

		task = new asyncTask(activity, MovimientosToSave);
		task.execute((Void) null);
	}

	private class asyncTask extends AsyncTask<Void, Void, NotificarArriboResponse> {
		private final List<HistorialArriboToSave> MovimientosToSave;


		private asyncTask(Activity activity, List<HistorialArriboToSave> MovimientosToSave)
		{
			this.MovimientosToSave = MovimientosToSave;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// The local insert runs here, before doInBackground, so the records are stored even if
			// the upload later fails or is cancelled.
			progressDialog = TaskUtils.ShowProgressDialog(activity, "Guardando notificacion de arribo...", true);
			ArriboDataBaseHelper manager = new ArriboDataBaseHelper(activity);
			NotificarArriboRequest request = new NotificarArriboRequest();
			request.HistorialesToSave = this.MovimientosToSave;
			manager.InsertArribo(request);
			manager.close();
			
			// Cancel
			if (progressDialog != null) progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{ 
				// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the
				// activity receives the cancelled callback and no response.
				@Override public void onCancel(DialogInterface dialog) { asyncTask.this.cancel(true); } 
			});
		}

		@Override
		protected NotificarArriboResponse doInBackground(Void... params) {
			NotificarArriboResponse Result = null;	
			
			String uri = ServiceMethods.getPodServicesUriFor("/notificarArribo");
			// Created up front so each catch block has a response to attach the exception message
			// to. For example, if Environment.CurrentUser is null, the field reads below throw and
			// the generic catch records the error.
			Result = new NotificarArriboResponse();

			try {
				NotificarArriboRequest request = new NotificarArriboRequest();
				request.HistorialesToSave = this.MovimientosToSave;

				request.DominioID = Environment.CurrentUser.Dominio.ID;
				request.UserName = Environment.CurrentUser.UserName;
				request.UsuarioID = Environment.CurrentUser.ID;

				String response = HttpUtil.Post(uri, new Gson().toJson(request, NotificarArriboRequest.class));
				// Gson returns null for an empty body. onPostExecute turns a null result into an
				// error response.
				Result = new Gson().fromJson(response, NotificarArriboResponse.class); 

			} catch (JsonSyntaxException e) { 
				e.printStackTrace();		
				Log.e("ERROR", e.getMessage(), e);
				Result.AddError(e.getMessage(), "");
			}
			catch (IOException e) {
				e.printStackTrace(); 
				Log.e("ERROR", e.getMessage(), e);
				Result.AddError(e.getMessage(), "");
			} 
			catch (Exception e) {
				e.printStackTrace();
				Log.e("ERROR", e.getMessage(), e);
				Result.AddError(e.getMessage(), "");
			}

			return Result;
		}


		@Override
		protected void onPostExecute(NotificarArriboResponse response) 
		{

			// Only a reply with IsOk set updates the local rows. Any other outcome gets a generic
			// retry message appended, so a failed reply keeps its own errors plus this one.
			if (response != null &&  response.IsOk)
			{
				ArriboDataBaseHelper manager = new ArriboDataBaseHelper(activity);
				manager.UpdateArribos(response);
				manager.close();
			}
			else 
			{
				if (response == null) 
				{
					response = new NotificarArriboResponse();
				}
				response.AddError("Un error inesperado se ha producido durante el proceso.", "Vuelva a intentarlo por favor.");
			}

			task = null;
			TaskUtils.HideProgressDialog(progressDialog);
			INotificarArriboTaskCallBack.onNotificarArriboTaskComplete(response);
		}

		@Override
		protected void onCancelled() 
		{
			task = null;
			TaskUtils.HideProgressDialog(progressDialog);
			Toast.makeText(activity, "Operacion cancelada por el usuario.", Toast.LENGTH_LONG).show();
			INotificarArriboTaskCallBack.onNotificarArriboTaskCancelled();
		}
	}

}

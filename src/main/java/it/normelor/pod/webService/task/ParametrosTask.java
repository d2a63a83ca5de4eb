/*
 * Downloads the domain's parameter catalogs from the POD service's /getParametros endpoint on a
 * background thread. On a good reply, doInBackground stores the whole response as JSON in the
 * local memory table under the key runid.catalogs. onPostExecute then copies each catalog list
 * into static fields of Environment for the rest of the app to read. Process allows one run at a
 * time and requires the activity to implement IParametrosTask, which receives either a non-null
 * response or a cancellation notice.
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

import it.normelor.pod.bdd.MemoryDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.webService.ServiceMethods;
import it.normelor.pod.webService.request.RequestBase;
import it.normelor.pod.webService.response.GetParametrosResponse;

import java.io.IOException;

public class ParametrosTask extends BaseTask {

	private asyncTask task;
	private IParametrosTask IParametrosTaskBack;

	public interface IParametrosTask 
	{
		void onParametrosTaskComplete(GetParametrosResponse result);
		void onParametrosTaskCancelled();
	}

	public void Process(Activity activity)
	{
		// Returns silently while a previous request is still pending. task goes back to null only
		// in onPostExecute or onCancelled.
		if (task != null) {return;}
		this.activity = activity;

		// Verifica implementacion de interface.
		try { IParametrosTaskBack = (IParametrosTask) activity;} 
		catch (ClassCastException e) {
			throw new ClassCastException(this.activity.toString() + " debe implementar la intefaz");
		}

		task = new asyncTask(activity);
		task.execute((Void) null);
	}

	private class asyncTask extends AsyncTask<Void, Void, GetParametrosResponse> {

		/**
		 * The activity argument is not stored. Every callback reads the outer activity field set
		 * in Process.
		 */
		private asyncTask(Activity activity)
		{

		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressDialog = TaskUtils.ShowProgressDialog(activity, "Obteniendo parametros", false);
			// Cancel
			if (progressDialog != null) progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{ 
				@Override public void onCancel(DialogInterface dialog) { asyncTask.this.cancel(true); } 
			});
		}

		@Override
		protected GetParametrosResponse doInBackground(Void... params) {
			GetParametrosResponse Result = null;	

			String uri = ServiceMethods.getPodServicesUriFor("/getParametros");
			// Created up front so the catch blocks can record an error even when the request or
			// the parse never completes, for example when Environment.CurrentUser is null.
			Result = new GetParametrosResponse();

			try {
				RequestBase  request = new RequestBase();
				request.DominioID = Environment.CurrentUser.Dominio.ID;
				request.UserName = Environment.CurrentUser.UserName;
				request.UsuarioID = Environment.CurrentUser.ID;
				String response = HttpUtil.Post(uri, new Gson().toJson(request, RequestBase.class));
				Result = new Gson().fromJson(response, GetParametrosResponse.class); 
				// There are three outcomes. An unparsed body (null) becomes a new error response,
				// a reply with IsOk has its catalogs persisted, and a reply that is not ok keeps
				// its own fields with an extra error appended.
				if (Result ==  null) {
					Result = new GetParametrosResponse();
					Result.AddError("No se pudo obtener los parametros del dominio.", "");
				}
				else if (Result.IsOk) {
					MemoryDataBaseHelper manager = new MemoryDataBaseHelper(activity);
					// The stored copy is the re-serialized response itself, so it holds every
					// catalog returned, including Links.
					manager.SaveMemory("runid.catalogs", new Gson().toJson(Result, GetParametrosResponse.class));
					manager.close();
				}
				else {
					Result.AddError("No se pudo obtener los parametros del dominio.", "");
				}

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
		protected void onPostExecute(GetParametrosResponse response) 
		{

			// Each of the seven catalog fields in Environment is replaced with the list from the
			// response, and the user sees a success toast.
			if (response != null &&  response.IsOk)
			{
				Environment.CategoriasMotivo  = response.CategoriasMotivo;
				Environment.PrioridadesMovimiento  = response.PrioridadesMovimiento;
				Environment.TiposArribo = response.TiposArribo;
				Environment.TiposBulto = response.TiposBulto;
				Environment.TiposFoto = response.TiposFoto;
				Environment.TiposMovimiento = response.TiposMovimiento;
				Environment.Links = response.Links;
				Toast.makeText(activity, "Operacion realizada correctamente.", Toast.LENGTH_LONG).show();
			}
			else 
			{
				if (response == null) 
				{
					response = new GetParametrosResponse();
				}
				// Appended to every failed response, so the activity always gets at least this
				// message besides any earlier errors.
				response.AddError("Un error inesperado se ha producido durante el proceso.", "Vuelva a intentarlo por favor.");
			}

			task = null;
			TaskUtils.HideProgressDialog(progressDialog);
			IParametrosTaskBack.onParametrosTaskComplete(response);
		}

		@Override
		protected void onCancelled() 
		{
			// Cleared here as well, because onPostExecute does not run after cancellation.
			task = null;
			TaskUtils.HideProgressDialog(progressDialog);
			Toast.makeText(activity, "Operacion cancelada por el usuario.", Toast.LENGTH_LONG).show();
			IParametrosTaskBack.onParametrosTaskCancelled();
		}
	}

}

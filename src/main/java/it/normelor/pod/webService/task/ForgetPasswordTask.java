/*
 * Sends a forget-password request for a domain key, user and email to the account service on a
 * background thread and reports the result to the calling activity. Process ignores a call while a
 * request is running, casts the activity to IForgetPasswordTask and then starts the inner
 * AsyncTask. The AsyncTask shows a progress dialog, posts the Gson-serialized request and parses
 * the reply into a ResponseBase, turning exceptions into errors on it. On the UI thread it then
 * shows a result dialog, hides the progress dialog and calls the activity back. Both the finish
 * path and the cancel path clear task, which is what lets Process run again.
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

import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.webService.ServiceMethods;
import it.normelor.pod.webService.request.account.ForgetPasswordRequest;
import it.normelor.pod.webService.response.ResponseBase;

import java.io.IOException;

public class ForgetPasswordTask extends BaseTask
{
	
	/**
	 * Set from Process until onPostExecute or onCancelled clears it, so while a request is running
	 * any further Process call is ignored.
	 */
	private asyncTask task;
	/**
	 * The activity itself, cast once in Process; every callback goes through this reference.
	 */
	private IForgetPasswordTask IForgetPasswordTaskBack;
	
	/**
	 * Must be called on the UI thread, because AsyncTask.execute requires it.
	 */
	public void Process(Activity activity, String domainKey, String usuario, String mail)
	{		
		
		// A second call with different arguments is also dropped, not queued.
		if (this.task != null)
			return;
		
		this.activity = activity;
		
		try
		{
			IForgetPasswordTaskBack  = (IForgetPasswordTask) this.activity;
		}
		
		catch (ClassCastException cce)
		{
			// Rethrown with the activity's description so the message names the class that lacks
			// the interface; no task is started.
			throw new ClassCastException(this.activity.toString() + " debe implementar la intefaz");
		}
		
    	task = new asyncTask(this.activity, domainKey, usuario, mail);
    	task.execute((Void)null);
	}
	
	public interface IForgetPasswordTask
    {
		void onForgetPasswordTaskComplete(ResponseBase response);
        void onForgetPasswordTaskCancelled();
    }
	
	
	private class asyncTask extends AsyncTask<Void, Void, ResponseBase>
	{
		public final String domainKey;
		public final String usuario;
		public final String mail;
		

		
		private asyncTask(Activity activity, String domainKey, String usuario, String mail)
		{
			this.domainKey = domainKey;
			this.usuario = usuario;
			this.mail = mail;

		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Stored in the inherited progressDialog field, which onPostExecute and onCancelled
			// later hide.
			progressDialog = TaskUtils.ShowProgressDialog(activity, "Reseteando password", true);
			if (progressDialog != null) progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface arg0)
				{
					// cancel(true) interrupts the background thread, and AsyncTask then runs
					// onCancelled instead of onPostExecute.
					asyncTask.this.cancel(true);
				}
			});
		}



		@Override
		protected ResponseBase doInBackground(Void... params)
		{
			String URI = ServiceMethods.getAccountUriFor("/forgetPassword");
			ResponseBase responseBase = new ResponseBase();
			
			try
			{
				ForgetPasswordRequest forgetPasswordRequest = new ForgetPasswordRequest();
				forgetPasswordRequest.DomainKey = domainKey;
				forgetPasswordRequest.User = usuario;
				forgetPasswordRequest.Email = mail;
				
				Gson gson = new Gson();
				String request = gson.toJson(forgetPasswordRequest,ForgetPasswordRequest.class);
				String response = HttpUtil.Post(URI, request);
				// Gson returns null for an empty or null body, so this method can return null;
				// onPostExecute handles that case.
				responseBase = gson.fromJson(response, ResponseBase.class);
				
				return responseBase;
			}
			
			catch(JsonSyntaxException e)
			{
				e.printStackTrace();
				Log.e("ERROR", e.getMessage(), e);
				// If parsing throws, responseBase is still the fresh object from above, so the
				// caller gets an empty response that carries only this error.
				responseBase.AddError(e.getMessage(), "");
			} 
			
			catch (IOException e)
			{
				e.printStackTrace();
				Log.e("ERROR", e.getMessage(), e);
				responseBase.AddError(e.getMessage(), "");
			}
	    	catch (Exception ex)
	    	{
				ex.printStackTrace();
				Log.e("ERROR", ex.getMessage(), ex);
				responseBase.AddError(ex.getMessage(), "");
	    	}

			return responseBase;
		}
		
		@Override
		protected void onPostExecute(ResponseBase result)
		{
			if (result != null)
			{
				// IsOk alone picks between the fixed success text and the response's own error
				// dialog.
				if (result.IsOk)
				{
					ResultadoDialogHandler.Show(activity, "Cambio de Contraseсa", "Operacion realizada correctamente. En breve recibira un e-mail con su nueva contraseсa.", true);
				}
				
				else
				{
					ResultadoDialogHandler.Show(activity, result);
				}
			}
			
			else
			{
				// A null result gets a generic error, shown like any other failure, so the
				// callback never receives null.
				result = new ResponseBase();
				result.AddError("Un error inesperado se ha producido durante el proceso.", "Vuelva a intentarlo por favor.");
				ResultadoDialogHandler.Show(activity, result);
			}
			
			// Cleared before the callback, so the activity may call Process again from inside
			// onForgetPasswordTaskComplete.
			task = null;
			TaskUtils.HideProgressDialog(progressDialog);
			

			
			IForgetPasswordTaskBack.onForgetPasswordTaskComplete(result);
		}
		
		@Override
		protected void onCancelled()
	    {
			task = null;
			TaskUtils.HideProgressDialog(progressDialog);
	        
	        Toast.makeText(activity, "Operacion cancelada por el usuario.", Toast.LENGTH_LONG).show();
	        
			IForgetPasswordTaskBack.onForgetPasswordTaskCancelled();
	    }
	}
	
	

}

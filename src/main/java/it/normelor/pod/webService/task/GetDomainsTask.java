/*
 * Fetches the domains for an environment key from the account service in the background and passes
 * the parsed GetDomainsResponse to the activity, which must implement IGetDomainsTask. Process
 * uses the same running-task guard and interface cast as the other tasks. onPostExecute marks an
 * empty domain list with an Info text and turns a null or failed response into one carrying a
 * generic error. Because of this, the completion callback never receives null.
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

import it.normelor.pod.webService.ServiceMethods;
import it.normelor.pod.webService.request.account.GetDomainsRequest;
import it.normelor.pod.webService.response.account.GetDomainsResponse;

public class GetDomainsTask extends BaseTask
{
	public static final String TAG = "GetDomainsTask";

	private asyncTask task;
	/**
	 * The activity cast in Process; it receives the completion or cancellation callback.
	 */
	private IGetDomainsTask ITaskCallBack;

	public void Process(Activity activity, String environment) {
		if (this.task != null)
			return;

		this.activity = activity;

		try {
			ITaskCallBack = (IGetDomainsTask) this.activity;
		} catch (ClassCastException cce) {
			throw new ClassCastException(this.activity.toString()
					+ " interface must be implemented!");
		}

		task = new asyncTask(environment);
		task.execute((Void) null);
	}

	public interface IGetDomainsTask {
		void onGetDomainsTaskComplete(GetDomainsResponse response);

		void onGetDomainsTaskCancelled();
	}

	private class asyncTask extends
			AsyncTask<Void, Void, GetDomainsResponse> {
		public final String Environment;

		private asyncTask(String environment) {
			Environment = environment;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// When no dialog is returned, no cancel listener is attached and the user has no way
			// to cancel the task.
			progressDialog = TaskUtils.ShowProgressDialog(activity,
					null, false);

			if (progressDialog == null)
				return;

			if (progressDialog != null) progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					asyncTask.this.cancel(true);
				}
			});
		}

		@Override
		protected GetDomainsResponse doInBackground(Void... params) {
			
			// Environment is captured in the constructor; it is also copied into the request body
			// below.
			Log.i(TAG, "Getting Domains from server for env: " + Environment);
			
			String URI = ServiceMethods
					.getAccountUriFor("/getDomains");
			
			
			Log.i(TAG, "URI: " + URI);

			GetDomainsResponse getDomainsResponse = new GetDomainsResponse();

			try {
				GetDomainsRequest domainsRequest = new GetDomainsRequest();
				domainsRequest.EnvironmentKey = Environment;
				Gson gson = new Gson();
				String request = gson.toJson(domainsRequest,
						GetDomainsRequest.class);
				String response = HttpUtil.Post(URI, request);
				// An empty body parses to null, and the null is returned and handled in
				// onPostExecute.
				getDomainsResponse = gson.fromJson(response,
						GetDomainsResponse.class);

				return getDomainsResponse;
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				Log.e("ERROR", e.getMessage(), e);
				getDomainsResponse.AddError(e.getMessage(), "");
				
				Log.e(TAG, "URI: " + e.toString());
			}
			 
			catch (Exception ex) {
				ex.printStackTrace();
				Log.e("ERROR", ex.getMessage(), ex);
				getDomainsResponse.AddError(ex.getMessage(), "");
				
				Log.e(TAG, "URI: " + ex.toString());
			}

			return getDomainsResponse;
		}

		@Override
		protected void onPostExecute(GetDomainsResponse result) {
			// Info is set only for a non-null list of size zero; a null Domains list on a
			// successful response passes through unchanged.
			if (result != null && result.IsOk) {
				if (result.Domains != null && result.Domains.size() == 0) {
					result.Info = "There is not Domains available now.";
				}
			} 
			
			else {
				// A response that already failed in doInBackground gets the generic error added on
				// top of its own error.
				if (result == null)
					result = new GetDomainsResponse();
				
				result.AddError(
						"Un error inesperado se ha producido durante el proceso.",
						"Vuelva a intentarlo por favor.");
			}

			TaskUtils.HideProgressDialog(progressDialog);
			ITaskCallBack.onGetDomainsTaskComplete(result);
			// Cleared only after the callback, so a Process call made from inside
			// onGetDomainsTaskComplete returns without starting anything.
			task = null;
		}

		@Override
		protected void onCancelled() {
			task = null;
			TaskUtils.HideProgressDialog(progressDialog);
			Toast.makeText(activity,
					"Operacion cancelada por el usuario.",
					Toast.LENGTH_LONG).show();

			// Called in place of onGetDomainsTaskComplete, so the activity gets exactly one of the
			// two callbacks per run.
			ITaskCallBack.onGetDomainsTaskCancelled();
		}
	}
}

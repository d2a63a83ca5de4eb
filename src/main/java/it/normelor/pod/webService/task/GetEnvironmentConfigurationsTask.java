/*
 * Loads the list of service environments and publishes it, together with the environment keyed
 * "production", into static fields of it.normelor.pod.common.Environment. doInBackground reads a
 * cached copy stored under "runid.environments" unless forzarSync is set; if there is no cache
 * entry, it downloads the list instead. A failed download falls back to the cache, and a
 * successful download that parses is written back to the cache. onPostExecute sets the static
 * fields, saves the chosen environment under "runid.selected_environment" and then calls the
 * activity back. The completion callback carries no data, so the activity must read the static
 * fields.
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

import it.normelor.pod.bdd.Memory;
import it.normelor.pod.bdd.MemoryDataBaseHelper;
import it.normelor.pod.webService.ServiceMethods;
import it.normelor.pod.webService.entities.runid.Environment;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class GetEnvironmentConfigurationsTask extends BaseTask
{
	
	public static final String TAG = "GetEnvironmentConfigs";

	private asyncTask task;
	private IGetEnvironmentConfigurationsTask ITaskCallBack;
	/**
	 * Read by doInBackground on the background thread; true skips the initial cache read so that a
	 * download is always tried first.
	 */
	private boolean forzarSync = false;

	public void Process(Activity activity, boolean forzarSync) {
		
		if (this.task != null)
		{
			return;
		}
			
		this.activity = activity;
		this.forzarSync = forzarSync;
		
		try
		{
			ITaskCallBack = (IGetEnvironmentConfigurationsTask) this.activity;
		}
		catch (ClassCastException cce)
		{
			throw new ClassCastException(this.activity.toString() + " debe implementar la intefaz");
		}

		task = new asyncTask();
		task.execute((Void) null);
	}

	public interface IGetEnvironmentConfigurationsTask 
	{
		void onGetEnvironmentConfigurationsTaskComplete();

		void onGetEnvironmentConfigurationsTaskCancelled();
	}

	private class asyncTask extends AsyncTask<Void, Void, List<Environment>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = TaskUtils.ShowProgressDialog(activity,
					null, false);
			if (progressDialog != null) progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					asyncTask.this.cancel(true);
				}
			});

		}

		@Override
		protected List<Environment> doInBackground(Void... params) 
		{

			Log.i(TAG, "Getting environments.");
			String URI = ServiceMethods.getRunidServiceEnvironmentUri(activity);
			boolean all_ok = false;
			
			String content = "";
			Memory m = null;
			
			MemoryDataBaseHelper memoryDB = new MemoryDataBaseHelper(activity);
			// With forzarSync false, an existing cache entry is used as is and no network call is
			// made.
			if (!forzarSync)
				m = memoryDB.GetMemory("runid.environments");
			
			if (m == null)
			{
				Log.i(TAG, URI);
				
				try
				{
					content = HttpUtil.Get(URI);
					// Set only when the download returned. It decides both whether to fall back to
					// the cache and, with a parsed list, whether the cache is rewritten.
					all_ok = true;
				} 
				catch (JsonSyntaxException e)
				{
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				} 
				catch (IOException e)
				{
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
				
				// Fall back to the stored copy when the download failed
				if (!all_ok)
				{
					// With forzarSync true, this is the first cache lookup; otherwise the same key
					// was already read above and came back null.
					m = memoryDB.GetMemory("runid.environments");
					if (m != null)
					{
						content = m.getContent(activity);
					}
					else
						Log.e(TAG, "m is null");
					
					Log.i(TAG, "Proceso emergente -> temporal: " + content);
				}
				

			} 

			else
			{

				// Cached content is parsed below but is not rewritten, because all_ok stays false.
				content = m.getContent(activity);
			}

			Gson gson = new Gson();
			// When neither the download nor the cache produced content, or the text is not a
			// list, parsing yields null and the task returns null.
			Environment[] arrEnvironments = null;
			try
			{
				arrEnvironments = gson.fromJson(content, Environment[].class);
			}
			catch (JsonSyntaxException e)
			{
				e.printStackTrace();
				Log.e(TAG, e.getMessage(), e);
			}

			// An empty or unreadable download leaves the cached copy as it was.
			if (all_ok && arrEnvironments != null) 
			{
				// Re-serialized from the parsed objects rather than saved as raw text, so the
				// cache keeps only the fields that Environment declares.
				String body = new Gson().toJson(arrEnvironments, Environment[].class);
				memoryDB.SaveMemory("runid.environments", body);
			}
			
			memoryDB.close();

			if (arrEnvironments != null) 
			{
				// Arrays.asList returns a fixed-size list backed by the array.
				return Arrays.asList(arrEnvironments);
			}

			
			return null;
		}

		@Override
		protected void onPostExecute(List<Environment> result)
		{
			TaskUtils.HideProgressDialog(progressDialog);
			
			// Assigned even when result is null, so a failed load replaces any earlier list with
			// null.
			it.normelor.pod.common.Environment.ServiceEnvironments = result;
			
			if (result != null && result.size() > 0)
			{
				for(Environment environment : result)
				{
					// The last matching key wins; if no entry matches, CurrentServiceEnvironment
					// keeps its earlier value, and that value is what gets saved below.
					if (environment.Key.equalsIgnoreCase("production"))
					{
						it.normelor.pod.common.Environment.CurrentServiceEnvironment = environment;
					}
				}
				
				MemoryDataBaseHelper memoryDB = new MemoryDataBaseHelper(activity);
				memoryDB.SaveMemory("runid.selected_environment", new Gson().toJson(it.normelor.pod.common.Environment.CurrentServiceEnvironment, Environment.class));
			}
			
			else
			{
				Toast.makeText(activity, "No se pudo obtener los ambientes de trabajo. Verifique su conexi?n!", Toast.LENGTH_LONG).show();
			}
			
			// Called after a failed load as well, right after the toast, so the activity has to
			// check ServiceEnvironments itself.
			ITaskCallBack.onGetEnvironmentConfigurationsTaskComplete();
			task = null;
		}

		@Override
		protected void onCancelled() {
			task = null;

			TaskUtils.HideProgressDialog(progressDialog);
			Toast.makeText(activity, "Operacion cancelada por el usuario.", Toast.LENGTH_LONG).show();
			ITaskCallBack.onGetEnvironmentConfigurationsTaskCancelled();
		}
	}
}

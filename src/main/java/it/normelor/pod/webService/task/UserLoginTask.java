/*
 * Sends a login request on a background thread and, after a successful login, requests the user's
 * domain parameters. The user and the parameter catalogs are both kept in static Environment
 * fields and saved through MemoryDataBaseHelper under "runid.user" and "runid.catalogs". Process
 * takes the calling Activity as the callback and starts one asyncTask. That task shows a
 * cancelable progress dialog, does both HTTP posts in doInBackground, and then either passes the
 * LogInResponse to onLoginTaskComplete or calls onLoginTaskCancelled. Exceptions inside
 * doInBackground are caught and added to the response as errors instead of being thrown.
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
import it.normelor.pod.webService.entities.Dispositivo;
import it.normelor.pod.webService.entities.Dominio;
import it.normelor.pod.webService.entities.account.Usuario;
import it.normelor.pod.webService.request.RequestBase;
import it.normelor.pod.webService.request.account.LogInRequest;
import it.normelor.pod.webService.response.GetParametrosResponse;
import it.normelor.pod.webService.response.account.LogInResponse;

import java.io.IOException;

public class UserLoginTask extends BaseTask
{
	public interface IUserLoginTask
	{
		void onLoginTaskComplete(LogInResponse response);
		
		void onLoginTaskCancelled();
	}
	
	private IUserLoginTask ITaskCallBack;
	private asyncTask task;

	public UserLoginTask() {}
	
	public void Process(Activity activity, String domain, String username, String password) {
	    // While a login is still pending, a second call is ignored; the field is set back to null
	    // only in onPostExecute or onCancelled.
	    if (this.task != null) { return; }
	    this.activity = activity;
	    
	    // The activity must implement IUserLoginTask, because results are delivered only through
	    // that interface.
	    try { ITaskCallBack = (IUserLoginTask) this.activity; } 
	    catch (ClassCastException e) { throw new ClassCastException(this.activity.toString() + " debe implementar la intefaz"); }
	    
	    this.task = new asyncTask(activity, domain,username, password);
	    this.task.execute((Void) null);
	}
	
	private class asyncTask extends AsyncTask<Void, Void, LogInResponse>
	{
		private final String mDomain;
    	private final String mUserName;
    	private final String mPassword;
    	
		private asyncTask(Activity activity, String domain, String UserName, String password)
		{
			mDomain = domain;
			mUserName = UserName;
			mPassword = password;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// progressDialog and activity are fields shared with BaseTask, so the dialog created
			// here is the one hidden in onPostExecute and onCancelled.
			progressDialog = TaskUtils.ShowProgressDialog(activity, "Iniciando sesion", false);
	        if (progressDialog != null) progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
		        public void onCancel(DialogInterface dialog) { asyncTask.this.cancel(true); }
	        });
		}

		@Override
		protected LogInResponse doInBackground(Void... params) 
		{
			String urltarget = ServiceMethods.getAccountUriFor("/login");
	        // The response starts out non-null so that the catch blocks can always record an error
	        // on it.
	        LogInResponse result = new LogInResponse();
	        try 
        	{
        		LogInRequest request = new LogInRequest();
        		request.ApplicationKeyToLogin = Environment.ApplicationKey;
        		// A null domain, user name or password throws here, and the outer Exception catch
        		// turns it into an error on the response.
        		request.DomainKey = this.mDomain.trim();
        		request.Password = this.mPassword.trim();
        		request.UserName = this.mUserName.trim();
        		request.Dispositivo = new Dispositivo();
        		request.Dispositivo.GCMRegisterID = "";
        		request.Dispositivo.DeviceID = Environment.GetDeviceID(activity.getBaseContext());
        		request.Dispositivo.PhoneManufacturer = Environment.GetPhoneManufacturer();
        		request.Dispositivo.PhoneModel = Environment.GetPhoneModel();
        		request.Dispositivo.NetworkOperator = Environment.GetNetworkOperator(activity);
        		
        		String json = new Gson().toJson(request, LogInRequest.class);
        		try
        		{
        			// A failure in the login post is recorded and processing goes on with the
        			// empty response created above.
        			String res = HttpUtil.Post(urltarget, json);
        			result = new Gson().fromJson(res, LogInResponse.class);
        		} catch (Exception e) {
        			e.printStackTrace();
		        	Log.e("ERROR", e.getMessage(), e);
		        	result.AddError(e.getMessage(), "");
        		}
				if(result != null && result.IsOk) {
					Environment.CurrentUser = result.Usuario;
					
					MemoryDataBaseHelper db = new MemoryDataBaseHelper(activity);
					db.SaveMemory("runid.user", new Gson().toJson(Environment.CurrentUser, Usuario.class));
					db.close();
				}
				
				// Gson returns null for an empty body, and this substitutes a response that
				// carries a generic error.
				if(result == null){
					result = new LogInResponse();
					result.AddError("Un error inesperado se ha producido durante el proceso.", "Vuelva a intentarlo por favor.");
				}
				
				// Parametros del dominio
				if(result.IsOk && result.Usuario != null) {
					urltarget = ServiceMethods.getPodServicesUriFor("/getParametros");
					GetParametrosResponse parameterResponse = new GetParametrosResponse();
					RequestBase request2 = new RequestBase();
					Dominio objDominio = result.Usuario.Dominio;
					Usuario objUsuario = result.Usuario;
					request2.DominioID = objDominio.ID;
					request2.UserName = objUsuario.UserName;
					request2.UsuarioID = objUsuario.ID;
					json = new Gson().toJson(request2, RequestBase.class);
					// Unlike the login post, failures from this post are not caught locally, so
					// they fall through to the outer catch blocks.
					String res = HttpUtil.Post(urltarget, json);
					
					parameterResponse = new Gson().fromJson(res, GetParametrosResponse.class);
					
					// Mala respuesta
					if(parameterResponse == null){
						result.AddError("No se pudo obtener los parametros del dominio.", "");
					} else {
						// Todos los parametros recibidos
						if(parameterResponse.IsOk) {
							// The catalogs are stored only when the parameter response reports
							// IsOk; otherwise the login response gets an error and Environment
							// keeps its previous values.
							MemoryDataBaseHelper db = new MemoryDataBaseHelper(activity);
							db.SaveMemory("runid.catalogs", new Gson().toJson(parameterResponse, GetParametrosResponse.class));
							db.close();
							Environment.CategoriasMotivo = parameterResponse.CategoriasMotivo;
							Environment.PrioridadesMovimiento = parameterResponse.PrioridadesMovimiento;
							Environment.TiposArribo = parameterResponse.TiposArribo;
							Environment.TiposBulto = parameterResponse.TiposBulto;
							Environment.TiposFoto = parameterResponse.TiposFoto;
							Environment.TiposMovimiento = parameterResponse.TiposMovimiento;
							Environment.Links = parameterResponse.Links;
						} else {
							result.AddError("No se pudo obtener los parametros del dominio.", "");
						}
					}
				}
				
        	} catch (JsonSyntaxException e) {
        		e.printStackTrace();
	        	Log.e("ERROR", e.getMessage(), e);
	        	result.AddError(e.getMessage(), "");
        	} catch (IOException e) {
        		e.printStackTrace();
	        	Log.e("ERROR", e.getMessage(), e);
	        	result.AddError(e.getMessage(), "");
        	} catch (Exception e){
        		e.printStackTrace();
	        	Log.e("ERROR", e.getMessage(), e);
	        	result.AddError(e.getMessage(), "");
        	}
	        return result;
		}

		@Override
		protected void onPostExecute(final LogInResponse response) 
		{
			// Clearing the task before calling back lets the callback start a new login at once.
			task = null;
			ITaskCallBack.onLoginTaskComplete(response);
			TaskUtils.HideProgressDialog(progressDialog);
		}

		@Override
		protected void onCancelled() 
		{
			task = null;
			TaskUtils.HideProgressDialog(progressDialog);
			// A cancelled login shows a toast and calls onLoginTaskCancelled, so no LogInResponse
			// reaches the caller.
			Toast.makeText(activity, "Operacion cancelada por el usuario.", Toast.LENGTH_LONG).show();
			ITaskCallBack.onLoginTaskCancelled();
		}
	}
}

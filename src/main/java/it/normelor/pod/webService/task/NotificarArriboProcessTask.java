/*
 * Records an arrival notification for a group of movements. It validates the process and saves it
 * locally, then adds an arrival history entry to each movement not yet received. It posts the
 * process to the server, merges local failures into the server's reply, and uploads the process
 * photos tagged with the related IDs of the movements the server accepted. Process starts the
 * nested AsyncTask, which shows a cancellable progress dialog, does all the work in doInBackground
 * and reports back through the activity, which must implement INotificarArriboProcessTask. The
 * task field is non-null while a run is pending and is cleared on completion or cancellation.
 */
package it.normelor.pod.webService.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.raltebex.core.HttpUtil;
import com.raltebex.core.Stream;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import it.normelor.pod.bdd.FotoProcesoDataBaseHelper;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.bdd.ProcesoDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.models.FotoAlmacenadaLocalmente;
import it.normelor.pod.models.ProcesoGenerico;
import it.normelor.pod.models.ProcesoNotificacionArribo;
import it.normelor.pod.webService.ServiceMethods;
import it.normelor.pod.webService.entities.Dominio;
import it.normelor.pod.webService.entities.HistorialArribo;
import it.normelor.pod.webService.entities.Movimiento;
import it.normelor.pod.webService.entities.MovimientoOperationResult;
import it.normelor.pod.webService.entities.account.Usuario;
import it.normelor.pod.webService.request.SaveNotificacionArriboProcessRequest;
import it.normelor.pod.webService.response.ResponseBase;
import it.normelor.pod.webService.response.SaveNotificacionArriboProcessResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class NotificarArriboProcessTask extends BaseTask{
	/**
	 * Guard against overlapping runs: Process returns at once while this is set, and only
	 * onPostExecute or onCancelled reset it to null.
	 */
	private asyncTask task;
	private ProcesoNotificacionArribo proceso;
	public static final String TAG = "NotificarArriboProcessTask";
	/**
	 * The calling activity itself, cast to the callback interface; both result paths report
	 * through it.
	 */
	private INotificarArriboProcessTask ITaskCallBack;
	
	public interface INotificarArriboProcessTask{
		public void onNotificarArriboProcessTaskCancelled();
		public void onNotificarArriboProcessTaskComplete(SaveNotificacionArriboProcessResponse result);
	}

	

	/**
	 * A call made while a run is pending is silently ignored. An activity that does not implement
	 * the callback interface fails with a ClassCastException before any work starts.
	 */
	public void Process(Activity activity, ProcesoNotificacionArribo proceso)
	{			
		if(task != null){
			return;
		}		
		
		this.activity = activity;
		this.proceso = proceso;
		
		try {
			ITaskCallBack = (INotificarArriboProcessTask) activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " debe implementar la intefaz");
		}
		
		task = new asyncTask();
		task.execute((Void) null);
	}
	

	private class asyncTask extends AsyncTask<Void, Void, SaveNotificacionArriboProcessResponse>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = TaskUtils.ShowProgressDialog(activity, null, false);
			
			// The listener is attached only when a dialog was returned; cancelling the dialog
			// cancels the AsyncTask, so onCancelled runs instead of onPostExecute.
			if (progressDialog != null) progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					asyncTask.this.cancel(true);
				}
			});
		}

		@Override
		protected SaveNotificacionArriboProcessResponse doInBackground(Void... params) {
			SaveNotificacionArriboProcessResponse response = new SaveNotificacionArriboProcessResponse();
			// The result starts as successful, and the early return below depends on AddError
			// clearing IsOk. A null process skips the movement check through short-circuit
			// evaluation.
			response.IsOk = true;
			
			if(proceso == null)
				response.AddError("El proceso es null", "");
			
			if(proceso != null && proceso.getMovimientosIDs().size() == 0)
				response.AddError("El proceso no tiene movimientos asignados.", "");
				
			if(!response.IsOk)
				return response;
			
			ProcesoDataBaseHelper procesoHelper = new ProcesoDataBaseHelper(activity);
			// The process is stored before the movements are handled because procesoSaved is later
			// used to detach rejected movements, store the server reply and list the photos.
			ProcesoGenerico procesoSaved = procesoHelper.Save(proceso);
			
			try{
				if(!response.IsOk)
					return response;
				
				MovimientosDataBaseHelper movimientoHelper = new MovimientosDataBaseHelper(activity);
								
				response.MORs = new ArrayList<MovimientoOperationResult>();
				
				for(Long movimientoID : proceso.getMovimientosIDs()){
					Movimiento movimiento = movimientoHelper.GetMovimientoFromJSON(movimientoID);
					if(movimiento != null){		
						// Only movements not yet received get a new arrival entry. Missing or
						// already received ones become local failures and are detached. Example:
						// IDs [5, 7] with 7 already received gives one failure for 7, and only 5
						// is updated.
						if(movimiento.RecepcionRealizada == false){
							HistorialArribo historialItem = new HistorialArribo();
							historialItem.DescripcionTipoArribo = "";
							historialItem.FechaArribo = proceso.getFechaHora();
							historialItem.GeoLatitud = ""+proceso.getPosicion().Latitude;
							historialItem.GeoLogitud = ""+proceso.getPosicion().Longitude;
							historialItem.ProveedorPosicionamiento = proceso.getPosicion().BestProvider;
							historialItem.ID = 0;
							historialItem.TipoArriboID = proceso.getSelectedTipoArriboID();
							historialItem.ObservacionTransportista = proceso.getObservacionTransportista();
							
							if(movimiento.HistorialesArribo == null)
								movimiento.HistorialesArribo = new ArrayList<HistorialArribo>();
							
							movimiento.HistorialesArribo.add(historialItem);
							
							movimientoHelper.SaveMovimiento(movimiento);
						}else{
							response.MORs.add(new MovimientoOperationResult(movimientoID, "El movimiento registra que finalizo el proceso previamente y que fue almacenado en el dispositivo.", false));
							procesoHelper.DesasociarMovimiento(procesoSaved, movimientoID);
						}
					}
					else{
						response.MORs.add(new MovimientoOperationResult(movimientoID, "No se encontro el movimiento. Movimiento == null", false));
						procesoHelper.DesasociarMovimiento(procesoSaved, movimientoID);
					}
				}
				
				// The local failures are copied out because a successful server call replaces
				// response, and its MORs, with the parsed reply.
				List<MovimientoOperationResult> movimientosFailed = new ArrayList<MovimientoOperationResult>();
				
				for(MovimientoOperationResult movimientoOperationResult : response.MORs)
					if(!movimientoOperationResult.ProcesoCorrecto)
						movimientosFailed.add(movimientoOperationResult);
				
				String url = ServiceMethods.getPodServicesUriFor("/SaveProcesoNotificacionArribo");
				
				try {
					SaveNotificacionArriboProcessRequest request = new SaveNotificacionArriboProcessRequest();
					request.DeviceID = Environment.GetDeviceID(activity);
					request.Proceso = proceso;
					Dominio dominio = Environment.CurrentUser.Dominio;
					Usuario usuario = Environment.CurrentUser;
					request.DominioID = dominio.ID;
					request.UserName = usuario.UserName;
					request.UsuarioID = usuario.ID;
					// Gson returns null for an empty body, and that case is handled after the
					// call.
					String requestJson = new Gson().toJson(request, SaveNotificacionArriboProcessRequest.class);
					String responseJson = HttpUtil.Post(url, requestJson);
					response = new Gson().fromJson(responseJson, SaveNotificacionArriboProcessResponse.class);
				}catch (JsonSyntaxException ex) {
					ex.printStackTrace();
					Log.e("ERROR", ex.getMessage(), ex);
					response.AddError(ex.getMessage(),"");
					movimientoHelper.close(); procesoHelper.close();
					return response;
				} catch (IOException ex) {
					ex.printStackTrace();
					Log.e("ERROR", ex.getMessage(), ex);
					response.AddError(ex.getMessage(),"");
					movimientoHelper.close(); procesoHelper.close();
					return response;
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.e("ERROR", ex.getMessage(), ex);
					response.AddError(ex.getMessage(),"");
					movimientoHelper.close(); procesoHelper.close();
					return response;
				}
				
				// The server's per-movement results and the local failures are merged into one
				// list for the caller.
				if(response != null){
					if(response.MORs == null)
						response.MORs = new ArrayList<MovimientoOperationResult>();
					
					
					response.MORs.addAll(movimientosFailed);
				}else{
					// A failure, with the local failures, so no photo is sent.
					response = new SaveNotificacionArriboProcessResponse();
					response.MORs = movimientosFailed;
					response.AddError("response is null", "");
				}
				
				//IDS RELACIONADOS DE LOS MOVIMIENTOS PROCESADOS CORRECTAMENTE
				List<Long> movimientosIDs = new ArrayList<Long>();
				
				// Maps each requested ID to the RelatedID of its first successful server result.
				// Example: requested [5, 7] with only 5 accepted and RelatedID 901 gives [901].
				for(Long movimientoIDRequest: proceso.getMovimientosIDs()){
					for(MovimientoOperationResult movimientoOperationResult : response.MORs){
						if(movimientoOperationResult.MovimientoID == movimientoIDRequest && movimientoOperationResult.ProcesoCorrecto){
							movimientosIDs.add(movimientoOperationResult.RelatedID);
							break;
						}
					}
				}
				
				// The reply is stored against the saved process before any photo is sent.
				procesoHelper.SaveResponse(procesoSaved, response);
				
				
				//GUARDO LAS FOTOS
				if(movimientosIDs.size() > 0){
					// Builds a comma-separated list with a trailing comma, such as "901,902,",
					// which is sent with every photo.
					String idsRelacionados = "";
					for(long movimientoID : movimientosIDs)
						idsRelacionados += movimientoID+",";
					
					url = ServiceMethods.getPodServicesUriFor("/savePictureArribo");		
					FotoProcesoDataBaseHelper fotoHelper = new FotoProcesoDataBaseHelper(activity);
					// Each photo is posted on its own, and a failed upload does not stop the loop.
					for(FotoAlmacenadaLocalmente foto : procesoSaved.getFotos()){
						ResponseBase responsePicture = new ResponseBase();
						try{
							JSONObject fotoJSON = new JSONObject();
							fotoJSON.put("IDsRelacionados", idsRelacionados);
							fotoJSON.put("Name", foto.getFileName());
							fotoJSON.put("CapturedDateTime", foto.fecha.toString());
							// Slashes in the observations become dots and backslashes become
							// dashes before sending.
							fotoJSON.put("Observations", foto.observaciones.toString().replace('/', '.').replace('\\', '-'));
							fotoJSON.put("TipoFoto", foto.tipoFotoKey);
							// Signature photos are read with 100 and all other photo types with
							// 50.
							if(foto.tipoFotoKey.equalsIgnoreCase("pod.foto.firma"))
								fotoJSON.put("ImageInBase64String", Stream.ReadBitmapAsJSONArray(foto.getBitmap(), 100));		
							else
								fotoJSON.put("ImageInBase64String", Stream.ReadBitmapAsJSONArray(foto.getBitmap(), 50));		
							
							
							String result = HttpUtil.Post(url,fotoJSON);
							
							responsePicture = new Gson().fromJson(result, ResponseBase.class);
						}catch (JsonSyntaxException ex) {
							ex.printStackTrace();
							Log.e("ERROR", ex.getMessage(), ex);
							responsePicture.AddError(ex.getMessage(),"");
						} catch (IOException ex) {
							ex.printStackTrace();
							Log.e("ERROR", ex.getMessage(), ex);
							responsePicture.AddError(ex.getMessage(),"");
						} catch (Exception ex) {
							ex.printStackTrace();
							Log.e("ERROR", ex.getMessage(), ex);
							responsePicture.AddError(ex.getMessage(),"");
						}
						
						// A null parse, from an empty reply, is turned into an explicit failure so
						// the check below can read IsOk.
						if(responsePicture == null){
							responsePicture = new ResponseBase();
							responsePicture.IsOk = false;
							responsePicture.Message = "response is null";
						}
	
						
						// A failed photo keeps its local record along with the related IDs. A sent
						// photo's record is deleted. Both add a result with movement ID 0, so
						// photo entries stay apart from movement results.
						if(!responsePicture.IsOk){
							fotoHelper.SaveResponse(foto, responsePicture,idsRelacionados);
							response.MORs.add(new MovimientoOperationResult(0, "Imagen '"+foto.rutaFisica+"' no pudo ser almacenada remotamente. "+responsePicture.Message+" "+responsePicture.Info, false));
						}else
						{
							fotoHelper.Delete(foto);
							response.MORs.add(new MovimientoOperationResult(0, "Imagen '"+foto.rutaFisica+"' almacenada remotamente. Server: "+responsePicture.Message+" "+responsePicture.Info, true));
						}
					}
					fotoHelper.close();
				}
								
				// The movement and process helpers are closed here on the normal path; fotoHelper
				// is closed only inside the photo branch.
				movimientoHelper.close();
				procesoHelper.close();
			}
			catch (Exception ex) {
				ex.printStackTrace();
				Log.e(TAG, ex.getMessage(), ex);
				response.AddError(ex.getMessage(),"");
			} 
							
			return response;
		}

		@Override
		protected void onPostExecute(SaveNotificacionArriboProcessResponse result) {	
			// Runs on the UI thread: it hides the dialog and delivers the result, then clears task
			// so Process can start a new run.
			TaskUtils.HideProgressDialog(progressDialog);			
			ITaskCallBack.onNotificarArriboProcessTaskComplete(result);
			task = null;
		}
		
		@Override
		protected void onCancelled() {
			// task is cleared first, then the user is told of the cancellation and the activity is
			// notified.
			task = null;
			TaskUtils.HideProgressDialog(progressDialog);
			Toast.makeText(activity, "Operacion cancelada por el usuario.", Toast.LENGTH_LONG).show();
			ITaskCallBack.onNotificarArriboProcessTaskCancelled();
		}
		
	}
}

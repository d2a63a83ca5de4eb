/*
 * Carries out one process on a background thread: it checks the process, stores it and updates
 * each linked movement in the local database, posts the whole process to a remote service, marks
 * movements as synced from the server's per-movement results and then uploads the process photos.
 * Process is the entry point, and the activity it receives must also implement the callback
 * interface. The running task is kept in a field, so further calls are ignored until onPostExecute
 * or onCancelled clears it. Cancelling the progress dialog cancels the task, which then ends in
 * onCancelled and not in onPostExecute.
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
import it.normelor.pod.models.ProcesoEntregaRetiro;
import it.normelor.pod.models.ProcesoGenerico;
import it.normelor.pod.webService.ServiceMethods;
import it.normelor.pod.webService.entities.Dominio;
import it.normelor.pod.webService.entities.HistorialRecepcion;
import it.normelor.pod.webService.entities.Motivo;
import it.normelor.pod.webService.entities.Movimiento;
import it.normelor.pod.webService.entities.MovimientoOperationResult;
import it.normelor.pod.webService.entities.account.Usuario;
import it.normelor.pod.webService.request.SaveEntregaRetiroProcessRequest;
import it.normelor.pod.webService.response.ResponseBase;
import it.normelor.pod.webService.response.SaveEntregaRetiroProcessResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EntregaRetiroProcessTask extends BaseTask {

	public static final String TAG = "EntreRetProcessTaskTAG";
	/**
	 * Set by Process and read from the background thread in doInBackground.
	 */
	private ProcesoEntregaRetiro proceso;

	/**
	 * The activity passed to Process must implement this; completion receives the final response,
	 * and cancellation is reported with no response.
	 */
	public interface IEntregaRetiroProcessTask {
		public void onEntregaRetiroProcessTaskComplete(SaveEntregaRetiroProcessResponse response);
		public void onEntregaRetiroProcessTaskCancelled();
	}

	private IEntregaRetiroProcessTask ITaskCallBack;
	/**
	 * Non-null while a run is in progress; Process checks it to refuse a second concurrent run.
	 */
	private asyncTask task;

	/**
	 * Returns silently if a task is already running. activity and proceso are assigned before the
	 * cast, so an activity without the interface still leaves them set when the ClassCastException
	 * is thrown.
	 */
	public void Process(Activity activity,ProcesoEntregaRetiro proceso){
		if(this.task != null){
			return;
		}

		this.activity = activity;
		this.proceso = proceso;
		try{
			this.ITaskCallBack = (IEntregaRetiroProcessTask)this.activity;
		}catch(ClassCastException e){
			throw new ClassCastException(this.activity.toString() + " debe implementar la intefaz");
		}

		this.task = new asyncTask();
		// doInBackground ignores its parameters, so a single null is passed.
		this.task.execute((Void) null);
	}

	private class asyncTask extends AsyncTask<Void, Void, SaveEntregaRetiroProcessResponse> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = TaskUtils.ShowProgressDialog(activity, null, false);

			// The dialog may be null, so the cancel listener is attached only when one was shown.
			if (progressDialog != null) progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// cancel(true) may interrupt the background work and makes AsyncTask call
					// onCancelled in place of onPostExecute.
					asyncTask.this.cancel(true);
				}
			});
		}


		@SuppressWarnings("null")
		@Override
		protected SaveEntregaRetiroProcessResponse doInBackground(Void... params) {

			SaveEntregaRetiroProcessResponse finalResponse = new SaveEntregaRetiroProcessResponse();
			// The checks below read IsOk right after AddError to stop early, so the response
			// starts as a success.
			finalResponse.IsOk = true;

			// A null process or one with no movements returns before anything is written to the
			// database.
			if(proceso==null){
				finalResponse.AddError("El proceso es null", "");
			}else if(proceso.getMovimientosIDs().size() == 0){
				finalResponse.AddError("El proceso no tiene movimientos asignados.", "");
			}

			if(!finalResponse.IsOk){
				return finalResponse;
			}

			ProcesoDataBaseHelper pdbh = new ProcesoDataBaseHelper(activity);
			// The process is stored before the motive check, so it stays saved even when the
			// motive lookup fails.
			ProcesoGenerico p = pdbh.Save(proceso);

			try {

				// The motive's EsFinal flag later decides whether each movement counts as
				// received.
				Motivo m = Environment.GetMotivo(proceso.getSelectedMotivoID());
				if(m == null){
					finalResponse.AddError("El motivo del proceso es null.", "");
				}

				if(!finalResponse.IsOk){
					return finalResponse;
				}

				MovimientosDataBaseHelper mdbh = new MovimientosDataBaseHelper(activity);
				finalResponse.MORs = new ArrayList<MovimientoOperationResult>();

				for(long movID : proceso.getMovimientosIDs()){
					Movimiento mov = mdbh.GetMovimientoFromJSON(movID);
					if(mov != null){
						// Validar de que aun no se haya realizado la recepcion
						// de ese movimiento
						if(!mov.RecepcionRealizada){
							// With a non-final motive, RecepcionRealizada stays false, so the same
							// movement can be taken up again by a later process.
							mov.RecepcionRealizada = m.EsFinal;
							mov.FechaRecepcion = proceso.getFechaHora();
							// With the package editor never opened the edit holds no list, so the movement
							// keeps its own packages.
							if(proceso.puedeEditarBultos() && proceso.getEdicionBultos().BultosEditados != null){
								mov.BultosMovimiento = proceso.getEdicionBultos().BultosEditados;
								mov.TotalBultosRecibido = proceso.getEdicionBultos().GetTotalBultosProceso();
							}else{
								// Without edited packages the received total equals the original
								// total, so no difference is recorded.
								mov.TotalBultosRecibido = mov.TotalBultosOriginal;
							}
							mov.Calificacion = proceso.getCalificacion().Valor;
							mov.FechaSincronizacion = "";
							// Concatenating with an empty string turns the numeric coordinates
							// into text for the string fields.
							mov.GeoLatitud = proceso.getPosicion().Latitude + "";
							mov.GeoLongitud = proceso.getPosicion().Longitude + "";

							if(mov.HistorialesRecepcion == null){
								mov.HistorialesRecepcion = new ArrayList<HistorialRecepcion>();
							}

							HistorialRecepcion hr = new HistorialRecepcion(mov,proceso.getFechaHora(),proceso.getCalificacion().NombreCalificador);
							mov.HistorialesRecepcion.add(hr);
							mov.MotivoRecepcionID = proceso.getSelectedMotivoID();
							// The transporter note is appended to the existing text with no
							// separator.
							mov.ObservacionTransporte = mov.ObservacionTransporte + proceso.getObservacionTransportista();
							mov.ProveedorPosicionamiento = proceso.getPosicion().BestProvider;
							// The movement remains unsynced until the server result below confirms
							// it.
							mov.Sincronizado = false;

							// Guardar el movimiento actualizado en el
							// dispositivo..., luego se enviaran todos
							mdbh.SaveMovimiento(mov);
						}else{
							finalResponse.MORs.add(new MovimientoOperationResult(movID, "El movimiento registra que finalizo el proceso previamente y que fue almacenado en el dispositivo.", false));
							// Movements that cannot be processed are unlinked from the stored
							// process and reported as failed results.
							pdbh.DesasociarMovimiento(p, movID);
						}
					}else{
						finalResponse.MORs.add(new MovimientoOperationResult(movID, "No se encontro el movimiento. Movimiento == null", false));
						pdbh.DesasociarMovimiento(p, movID);
					}
				}

				// These local failures are kept apart because the server reply replaces
				// finalResponse and would otherwise drop them.
				List<MovimientoOperationResult> movimientosFailed = new ArrayList<MovimientoOperationResult>();
				for(MovimientoOperationResult mor : finalResponse.MORs){
					if(!mor.ProcesoCorrecto){
						movimientosFailed.add(mor);
					}
				}

				//Generar el request que se enviara
				String url = ServiceMethods.getPodServicesUriFor("/SaveProcesoEntregaRecepcion");
				try{
					SaveEntregaRetiroProcessRequest s = new SaveEntregaRetiroProcessRequest();
					s.DeviceID = Environment.GetDeviceID(activity);
					s.Proceso = proceso;

					Dominio d = Environment.CurrentUser.Dominio;
					Usuario u = Environment.CurrentUser;

					s.DominioID = d.ID;
					s.UserName= u.UserName;
					s.UsuarioID = u.ID;

					// Any network or serialization failure from here on is caught by the handlers
					// below, which return the local response with the error added.
					String data = HttpUtil.Post(url, new Gson().toJson(s, SaveEntregaRetiroProcessRequest.class));

					// La respuesta del servidor reemplaza a la respuesta local
					finalResponse = new Gson().fromJson(data, SaveEntregaRetiroProcessResponse.class);

					if(finalResponse != null){
						if(finalResponse.MORs == null){
							finalResponse.MORs = new ArrayList<MovimientoOperationResult>();
						}

						// The local failures are appended after the server's own results, so the
						// caller sees both.
						finalResponse.MORs.addAll(movimientosFailed);
					}else{
						// Gson returns null for an empty body: a failure, with the local failures.
						finalResponse = new SaveEntregaRetiroProcessResponse();
						finalResponse.MORs = movimientosFailed;
						finalResponse.AddError("response is null", "");
					}

					// Marcar como sincronizados los movimientos sin resultados fallidos
					String fechaProceso = "";
					// Only when the server accepted the process, a movement is marked synced unless
					// some result with its ID failed. A movement with no result at all is then also
					// marked synced, with an empty date.
					for(Long id : proceso.getMovimientosIDs()){
						Movimiento mov = mdbh.GetMovimientoFromJSON(id);
						if(mov != null){
							// Each movement starts from the overall result, so when the server
							// rejected the process nothing is marked synced.
							boolean correcto = finalResponse.IsOk;
							fechaProceso = "";
							for(MovimientoOperationResult mor : finalResponse.MORs){
								// For example, results (7, correct, date D) give movement 7 date D
								// and synced; a later failed result for 7 stops the scan and
								// leaves it unsynced.
								if(mor.MovimientoID == id){
									fechaProceso = mor.FechaProceso;
									if(!mor.ProcesoCorrecto){
										correcto = false;
										break;
									}
								}
							}
							if(correcto){
								mov.FechaSincronizacion = fechaProceso;
								mov.Sincronizado = true;
								mdbh.SaveMovimiento(mov);
							}
						}
					}

					// The merged response is stored against the process record, including failures
					// that were added locally.
					pdbh.SaveResponse(p, finalResponse);

					// Photos are uploaded only after the server accepted the process.
					if(finalResponse.IsOk){
						// Guardar las imagenes
						String urlFoto = ServiceMethods.getPodServicesUriFor("/savePictureRecepcion");
						FotoProcesoDataBaseHelper fpdbh = new FotoProcesoDataBaseHelper(activity);
						// Every photo is sent with the same comma-separated list of movement IDs,
						// and that list is also stored with any failed photo.
						String movimientos = proceso.getMovimientosIDsSeparatedByComa();
						for(FotoAlmacenadaLocalmente f : p.getFotos()){
							//send to server
							ResponseBase responseFromServer = new ResponseBase();
							try{
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("IDsRelacionados", movimientos);
								jsonObject.put("Name",f.getFileName());
								jsonObject.put("CapturedDateTime",f.fecha.toString());
								// Slashes become dots and backslashes become dashes in the
								// observations before they are sent.
								jsonObject.put("Observations", f.observaciones.toString().replace('/', '.').replace('\\', '-'));
								jsonObject.put("TipoFoto", f.tipoFotoKey);
								// Signature photos are encoded with 100 as the second argument and
								// all other photos with 50.
								if(f.tipoFotoKey.equalsIgnoreCase("pod.foto.firma")){
									jsonObject.put("ImageInBase64String", Stream.ReadBitmapAsJSONArray(f.getBitmap(), 100));
								}else{
									jsonObject.put("ImageInBase64String", Stream.ReadBitmapAsJSONArray(f.getBitmap(), 50));
								}
								String dataFoto = HttpUtil.Post(urlFoto, jsonObject);
								responseFromServer = new Gson().fromJson(dataFoto, ResponseBase.class);
							}catch(JsonSyntaxException e){
								e.printStackTrace();
								Log.e("ERROR", e.getMessage(), e);
								responseFromServer.AddError(e.getMessage(), "");
							}catch(IOException e){
								e.printStackTrace();
								Log.e("ERROR", e.getMessage(), e);
								responseFromServer.AddError(e.getMessage(), "");
							}catch(Exception e){
								e.printStackTrace();
								Log.e("ERROR", e.getMessage(), e);
								responseFromServer.AddError(e.getMessage(), "");
							}
							// Gson gives null for an empty body, and that is treated as a failed
							// upload.
							if(responseFromServer == null){
								responseFromServer = new ResponseBase();
								responseFromServer.IsOk = false;
								responseFromServer.Message = "response is null";
							}
							if(!responseFromServer.IsOk){
								// A failed photo keeps its local record along with the server
								// reply, while an uploaded photo has its record deleted.
								fpdbh.SaveResponse(f, responseFromServer, movimientos);
								// Photo results use ID 0, so they never match a movement in the
								// sync loop above.
								finalResponse.MORs.add(new MovimientoOperationResult(0, "Imagen '" + f.rutaFisica + "' no pudo ser almacenada remotamente. "+responseFromServer.Message + " "+ responseFromServer.Info, false));
							}else{
								fpdbh.Delete(f);
								finalResponse.MORs.add(new MovimientoOperationResult(0, "Imagen '" + f.rutaFisica + "' almacenada remotamente. Server: "+ responseFromServer.Message + " "+ responseFromServer.Info, true));
							}
						}
						fpdbh.close();
					}


				}catch(JsonSyntaxException e){
					e.printStackTrace();
					Log.e("ERROR", e.getMessage(), e);
					finalResponse.AddError(e.getMessage(), "");
					return finalResponse;
				}catch(IOException e){
					e.printStackTrace();
					Log.e("ERROR", e.getMessage(), e);
					finalResponse.AddError(e.getMessage(), "");
					return finalResponse;
				}catch(Exception e){
					e.printStackTrace();
					Log.e("ERROR", e.getMessage(), e);
					finalResponse.AddError(e.getMessage(), "");
					return finalResponse;
				}

				// The helpers are closed only on this path; the early returns in the catch blocks
				// skip these calls.
				mdbh.close();
				pdbh.close();

				return finalResponse;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage(), e);
				finalResponse.AddError(e.getMessage(), "");
				return finalResponse;
			}
		}


		@Override
		protected void onPostExecute(SaveEntregaRetiroProcessResponse response) {
			TaskUtils.HideProgressDialog(progressDialog);
			// Clearing task after the callback allows Process to start a new run.
			ITaskCallBack.onEntregaRetiroProcessTaskComplete(response);
			EntregaRetiroProcessTask.this.task = null;
		}

		@Override
		protected void onCancelled(){
			// On cancel no response is delivered: the user sees a toast and the activity gets only
			// the cancelled callback.
			EntregaRetiroProcessTask.this.task = null;
			TaskUtils.HideProgressDialog(progressDialog);
			Toast.makeText(activity,"Operacion cancelada por el usuario.", Toast.LENGTH_LONG).show();
			ITaskCallBack.onEntregaRetiroProcessTaskCancelled();
		}

	}
}

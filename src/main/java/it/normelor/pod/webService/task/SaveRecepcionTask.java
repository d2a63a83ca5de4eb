/*
 * Saves a delivery reception for a set of movements on the server, then updates the local
 * movements and starts the upload of their pictures. Process requires the activity to implement
 * the callback interface and starts at most one run. The worker builds a request from the
 * reception details, the device, the optional position and the current user, and posts it to
 * "/SaveReception". On success it collects the unsynced pictures linked to the movement ids the
 * server returns and launches a separate picture upload task on the main thread. onPostExecute
 * does not wait for that upload: it marks the returned movements as synchronized, saves them all
 * and notifies the activity.
 */
package it.normelor.pod.webService.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.raltebex.core.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import it.normelor.pod.bdd.Foto;
import it.normelor.pod.bdd.FotoDataBaseHelper;
import it.normelor.pod.bdd.FotoMovimientoDataBaseHelper;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.models.Posicion;
import it.normelor.pod.webService.ServiceMethods;
import it.normelor.pod.webService.entities.Dominio;
import it.normelor.pod.webService.entities.Movimiento;
import it.normelor.pod.webService.entities.Picture;
import it.normelor.pod.webService.entities.RecepcionToSave;
import it.normelor.pod.webService.entities.account.Usuario;
import it.normelor.pod.webService.request.SaveRecepcionRequest;
import it.normelor.pod.webService.response.SaveRecepcionResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SaveRecepcionTask extends BaseTask{
	private ISaveRecepcionesTask ISaveRecepcionesTaskCallBack;
	private asyncTask task;

	
	public void Process(Activity activity, 
						List<RecepcionToSave> movimientos_por_guardar,
						List<Movimiento> lista_movimientos_completo,
						int MotivoID,
						String PersonaRecibe,
						int Calificacion,
						String FechaRecepcion,
						String Observaciones) {

		// While a reception save is pending, further calls are ignored.
		if (this.task != null)
			return;

			this.activity = activity;

			try {
				// The activity receives the completion and cancel callbacks and must implement the
				// interface; otherwise a ClassCastException naming it is thrown.
				ISaveRecepcionesTaskCallBack = (ISaveRecepcionesTask) activity;
			} catch (ClassCastException ex) {
				throw new ClassCastException(this.activity.toString()
						+ " debe implementar la intefaz");
			}
			
			task = new asyncTask(activity, movimientos_por_guardar,
					lista_movimientos_completo, MotivoID, PersonaRecibe,
					Calificacion, FechaRecepcion, Observaciones);
			task.execute((Void) null);
	}

	private class asyncTask extends AsyncTask<Void, Void, SaveRecepcionResponse> implements SavePictureRecepcionCapturedTask.ISavePictureRecepcionCapturedTask{
		private final List<RecepcionToSave> MovimientosPorGuardar;
		private final List<Movimiento> lista_movimientos_completo;
		private final int MotivoID;
		private final String PersonaRecibe;
		private final int Calificacion;
		private final String FechaRecepcion;
		private final String Observaciones;		
		private final Activity act;

		private asyncTask(Activity activity, 
				List<RecepcionToSave> MovimientosPorGuardar,
				List<Movimiento> lista_movimientos_completo,
				int MotivoID,
				String PersonaRecibe,
				int Calificacion,
				String FechaRecepcion,
				String Observaciones) {
			this.MovimientosPorGuardar = MovimientosPorGuardar;
			this.lista_movimientos_completo = lista_movimientos_completo;
			this.MotivoID = MotivoID;
			this.PersonaRecibe = PersonaRecibe;
			this.Calificacion = Calificacion;
			this.FechaRecepcion = FechaRecepcion;
			this.Observaciones = Observaciones;
			this.act=activity;
		}
		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			progressDialog = TaskUtils.ShowProgressDialog(activity,
					"Guardando recepciones de guias...", true);

			if (progressDialog != null) progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					asyncTask.this.cancel(true);
				}
			});
		}
		@Override
		protected SaveRecepcionResponse doInBackground(Void... params) {
			String URL = ServiceMethods.getPodServicesUriFor("/SaveReception");
			SaveRecepcionResponse response = new SaveRecepcionResponse();
			try {
				SaveRecepcionRequest request = new SaveRecepcionRequest();
				request.MovimientosToSave = this.MovimientosPorGuardar;
				request.Calificacion = this.Calificacion;
				request.DeviceID = Environment.GetDeviceID(activity.getBaseContext());
				request.FechaRecepcion = this.FechaRecepcion; 
				request.MotivoID = this.MotivoID;
				request.Observacion = this.Observaciones;
			    request.PersonaRecibe = this.PersonaRecibe;
			    // Position fields are sent only when a location is available; otherwise they stay
			    // at the request's defaults.
			    Posicion p = Environment.getLatLon(activity.getBaseContext());
			    if(p != null){
			    	request.GeoLatitud = "" + p.Latitude;
			    	request.GeoLongitud = "" + p.Longitude;
			    	request.ProveedorPosicionamiento = p.BestProvider;
			    }
		    	Dominio dominio = Environment.CurrentUser.Dominio;
		    	Usuario usuario = Environment.CurrentUser;
		    	request.DominioID = dominio.ID;
		    	request.UserName = usuario.UserName;
		    	request.UsuarioID = usuario.ID;
			    
			    String Response = HttpUtil.Post(URL, new Gson().toJson(request ,	SaveRecepcionRequest.class));
			    response =  new Gson().fromJson(Response, SaveRecepcionResponse.class);
				// A null body or a not-OK reply skips the picture step entirely. A null response
				// is returned as-is and turned into an error in onPostExecute.
				if (response != null && response.IsOk){
					// use the saved movement ids to collect their pictures
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date d =new Date();
					String date = sdf.format(d);
					List<Picture> fotos = new ArrayList<Picture>(0);
					
					
					FotoMovimientoDataBaseHelper fotoMovimiento_helper= new FotoMovimientoDataBaseHelper(activity);
					FotoDataBaseHelper foto_helper = new FotoDataBaseHelper(activity);
				// Looks up the picture links for every movement id the server confirmed as saved.
				List<Foto.FotoMovimientoTbl> fotos_movimientos=fotoMovimiento_helper.getFotosMovimientosByIdsMovimientos(response.idsMovimientos.toArray(new Long[0]));
				for(Foto.FotoMovimientoTbl fotoMovim : fotos_movimientos){
					Foto.FotoTbl foto=foto_helper.getFotoNoSincronizadaById(fotoMovim.getFoto_id()) ;
					
					Picture p2 = new Picture();
				     // This date is later replaced by the picture task, which stamps each picture
				     // with its own send time.
				     p2.fecha = date;
					 p2.ID = fotoMovim.getFoto_id();
					 p2.observaciones="";
					 // Each picture's file is decoded into a full bitmap in memory before the
					 // upload task is started.
					 p2.foto=BitmapFactory.decodeFile(foto.getFoto_path());
					 fotos.add(p2);
				}
				//Mandar las fotos a enviar al servidor
				// Started on the main thread, with this task as the picture callback.
				final List<Picture> fotos_por_enviar = fotos;
				final List<Long> ids = response.idsMovimientos;
				// AsyncTask must be created and executed from the main thread, and this code runs
				// on the worker. The upload therefore runs independently, and this task's
				// onPostExecute may fire before it finishes.
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new SavePictureRecepcionCapturedTask().Process(act, fotos_por_enviar, ids, asyncTask.this);
					}
				});
				} 
				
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
				response.AddError(e.getMessage(), "");
			}
			
			return response;
		}		

		@Override
		protected void onPostExecute(SaveRecepcionResponse response) {
			if(response != null && response.IsOk == true)
			{
				if(response.idsMovimientos != null)
				{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date d =new Date();
					String date = sdf.format(d);
					
					
					MovimientosDataBaseHelper helper = new MovimientosDataBaseHelper(activity);
					
					// sorted so the synchronized ids can be found by binary search
					Collections.sort(response.idsMovimientos);
					
					for (Movimiento movimiento : lista_movimientos_completo) {
						// Example: the server returns ids [42, 7], which are sorted to [7, 42].
						// Movement 7 is found at index 0 and is marked, while movement 9 gets a
						// negative result and is left unmarked.
						if(Collections.binarySearch(response.idsMovimientos, Long.valueOf(movimiento.ID)) >= 0)
						{
							movimiento.Sincronizado = true;
							movimiento.FechaSincronizacion = date;
						}
						// Every movement in the complete list is saved and gets its directory,
						// whether it was marked or not.
						helper.SaveMovimiento(movimiento);
						helper.CreateDirectoryMovimiento(movimiento);
					}
				}
			}
			else {
				// A null or failed response is replaced or extended with a generic error, so the
				// callback never receives null.
				if(response == null)
					response = new SaveRecepcionResponse();
				response.AddError("Un error inesperado se ha producido durante el proceso.","Vuelva a intentarlo por favor.");
			}
			
			// The guard is cleared and the dialog hidden on both the success and error paths,
			// before the activity is told.
			task = null;
			TaskUtils.HideProgressDialog(progressDialog);
			ISaveRecepcionesTaskCallBack.onSaveRecepcionesTaskComplete(response);
		}

		@Override
		protected void onCancelled() {
			task = null;
			TaskUtils.HideProgressDialog(progressDialog);
			Toast.makeText(activity, "Operacion cancelada por el usuario.", Toast.LENGTH_LONG).show();
			ISaveRecepcionesTaskCallBack.onSaveRecepcionesTaskCancelled();
		}			
		@Override
		public void onSavePictureCapturedTaskCancelled() {
			// A cancelled picture upload only shows a notice. The reception itself has already
			// been saved and reported.
			ResultadoDialogHandler.ShowNotifier(act, "Cancelado", "Subida de imagenes cancelada.");
			
				}
		/**
		 * Nothing is done with the accepted pictures here; the picture task has already updated
		 * their local rows.
		 */
		@Override
		public void onSavePictureCapturedTaskComplete(List<Picture> lastResponse) {
			
		}
	}
	
	/**
	 * Complete always receives a non-null response, either the server's or one carrying an error.
	 */
	public interface ISaveRecepcionesTask { 
		 void onSaveRecepcionesTaskComplete(SaveRecepcionResponse response); 
		 void onSaveRecepcionesTaskCancelled();
	}
	
}

/*
 * Uploads a list of captured pictures to the server one at a time, then marks the accepted ones in
 * the local photo database. Process starts one background run and ignores calls while a run is in
 * flight. The worker posts each picture as JSON to "/savePictureArribo" and keeps only those whose
 * reply is OK. onPostExecute hands the kept pictures to the callback and then updates their rows.
 * Cancelling the progress dialog cancels the run, and onCancelled clears the guard and reports the
 * cancellation.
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

import it.normelor.pod.bdd.Foto;
import it.normelor.pod.bdd.FotoDataBaseHelper;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.webService.ServiceMethods;
import it.normelor.pod.webService.entities.Picture;
import it.normelor.pod.webService.response.ResponseBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SavePictureRecepcionCapturedTask extends BaseTask
{
	private ISavePictureRecepcionCapturedTask ISavePictureCapturedTaskCallBack;
	private asyncTask task;
	/**
	 * Shared between the worker and the result step, and replaced by a new empty list at the start
	 * of each run.
	 */
	private List<Picture> PicturesSaved;
	private static final String JPEG_FILE_PREFIX = "IMG_";  
	public void Process(Activity activity,List<Picture> fotos, List<Long> ids_Movimientos, ISavePictureRecepcionCapturedTask callBack) 
	{
			// A second call while a run is pending is dropped along with its pictures and
			// callback. The field is cleared again in onPostExecute and onCancelled.
			if(task != null)
				return;
			
			this.activity = activity;
			ISavePictureCapturedTaskCallBack = callBack;

			task = new asyncTask(activity, fotos, ids_Movimientos);
			task.execute((Void) null);		
		
	}
	
	private class asyncTask extends AsyncTask<Void, Integer, List<Picture>>
	{
		private final List<Picture> PicturesToSave;
		private final List<Long> IDsMovimiento;
		private Activity act;
		private asyncTask(Activity activity, List<Picture> fotos,
				List<Long> ids_Movimientos) {
			PicturesToSave = fotos;
			IDsMovimiento=ids_Movimientos;
			act=activity;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			progressDialog = TaskUtils.ShowProgressDialog(activity,
					"Almacenado imagenes capturadas ...", true);
			Log.i("Task Pictures", "Almacenado imagenes capturadas ..");
			if (progressDialog != null) progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					asyncTask.this.cancel(true);
				}
			});
		}

		@SuppressWarnings("null")
		@Override
		protected List<Picture> doInBackground(Void... params) {
			PicturesSaved = new ArrayList<Picture>();
			ResponseBase response = null;
			// execute((Void) null) passes a one-element array holding null, so the length check
			// passes. A null picture list skips the loop and returns the empty list.
			if (params != null && params.length > 0 && PicturesToSave != null) {
				String URL = ServiceMethods
						.getPodServicesUriFor("/savePictureArribo");
				Log.i("Path_ServiceMethods", URL);
				
				int total = PicturesToSave.size();
				int porcentaje = 0; 
				int current = 1;
				
				for (Picture picture : PicturesToSave) {
					// Integer percentage, used only in the log: with total 3 it gives 33, 66 and
					// 100. An empty list never enters the loop, so total is never used as a zero
					// divisor.
					porcentaje = (current * 100) / total;
					publishProgress(current);
					Log.i("Task Pictures",porcentaje+" "+ "Guardando fotograf\u043da " + current + " de " + total);
					
					SimpleDateFormat sdf;
					sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
				     Calendar c = Calendar.getInstance();
					// Overwrites any fecha the caller put on the picture. The same timestamp is
					// sent as the capture time and builds the name after the JPEG prefix.
					picture.fecha = sdf.format(c.getTime());
					picture.observaciones="Observaciones";

					String NombreFoto = JPEG_FILE_PREFIX + picture.fecha;
					try {
						JSONObject js = new JSONObject();
						// The full list of movement ids is attached to every picture's request,
						// not just one id per picture.
						js.put("IdsMovimiento", IDsMovimiento);
						js.put("Name", NombreFoto);
						js.put("CapturedDateTime", picture.fecha);
						js.put("Observations", picture.observaciones);
						js.put("ImageInBase64String", Stream.ReadBitmapAsJSONArray(picture.foto, 80));
						
						
						String Response = HttpUtil.Post(URL, js);
						// each picture is judged by its own reply
						Gson gson = new Gson();
						response =  gson.fromJson(Response, ResponseBase.class);
						if (response != null)
						{
							
							if(response.IsOk)
							{
								PicturesSaved.add(picture);
							}
						}
						else
						{
							response = new ResponseBase();
							response.IsOk = false;
							response.Message = "response is Null";
						}
						
					} catch (Exception e) {
						// A failure here affects only the current picture. It is logged, the
						// picture is left out of the result, and the loop goes on with the next
						// one.
						Log.e("SomePicsSaved.pic", e.getMessage(), e);
						response = new ResponseBase();
						response.IsOk=false;
						response.Message=e.getMessage();
						e.printStackTrace();

					}
					current++;
				}			
			}
			return PicturesSaved;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values.length > 0 && values != null) {
				String msg = "Guardando fotograf\u043da " + values[0];
				if (progressDialog != null) progressDialog.setMessage(msg);
			}
		}

		@Override
		protected void onPostExecute(List<Picture> Response) {
			if (Response != null) {
				// Cleared before the callback so the callback can start a new run.
				task = null;
				TaskUtils.HideProgressDialog(progressDialog);
				// The callback gets the accepted pictures before their local rows are updated
				// below.
				ISavePictureCapturedTaskCallBack.onSavePictureCapturedTaskComplete(Response);
				
				
				FotoDataBaseHelper helper = new FotoDataBaseHelper(act);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d =new Date();
				String date = sdf.format(d);
				
				// mark every returned picture as sent to the server
				for (Picture picture_deleted : Response) {
					
					// Looks up each picture by the ID the caller assigned, and skips it when no
					// local row exists.
					Foto.FotoTbl foto_tbl = helper.getFotoById(picture_deleted.ID);
					if(foto_tbl!=null){
						helper.saveOrUpdate(foto_tbl.getFoto_id(), "", 1, date, 0);
					}
				}
			}
			else 
			{
				ResultadoDialogHandler.ShowError(activity,"Un error inesperado se ha producido durante el proceso.");
			}
		}		
		@Override
		protected void onCancelled() {
			// Clears the guard and hides the dialog before the callback, the same as the
			// completion path.
			task = null;
			TaskUtils.HideProgressDialog(progressDialog);
			Toast.makeText(activity,
							"Operacion cancelada por el usuario.", Toast.LENGTH_LONG).show();
					ISavePictureCapturedTaskCallBack
							.onSavePictureCapturedTaskCancelled();
				
		}	
	}
	
	/**
	 * Complete receives only the pictures the server accepted. Cancelled is called after the user
	 * cancels the progress dialog.
	 */
	public interface ISavePictureRecepcionCapturedTask 
	{ 
		void onSavePictureCapturedTaskCancelled();
	    void onSavePictureCapturedTaskComplete(List<Picture> lastResponse);
	}
}

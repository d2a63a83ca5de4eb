/*
 * Uploads captured arrival photos one by one to the POD service's /savePictureArribo endpoint on a
 * background thread and hands back the pictures that were not stored. For each picture, it first
 * writes one local FotoArribo row per saved arrival history. It then posts a JSON object with the
 * movement ids, name, date, type and image data. A reply with IsOk and a positive PictureID leads
 * to a delete call for the local record, while a failed reply or an exception adds the picture to
 * the returned list. Process runs one task at a time, and the activity must implement
 * ISavePictureCapturedTask.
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

import it.normelor.pod.bdd.FotoArriboDataBaseHelper;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.webService.ServiceMethods;
import it.normelor.pod.webService.entities.FotoArribo;
import it.normelor.pod.webService.entities.HistorialArriboSaved;
import it.normelor.pod.webService.entities.Picture;
import it.normelor.pod.webService.response.SavePictureResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class SavePictureCapturedTask extends BaseTask {

	private asyncTask task;
	private ISavePictureCapturedTask ISavePictureCapturedTaskCallBack;
	/**
	 * Rebuilt at the start of each doInBackground and returned as its result. An empty list means
	 * no picture was rejected or failed.
	 */
	private List<Picture> PicturesNotSaved;
	private static final String JPEG_FILE_PREFIX = "IMG_";

	public interface ISavePictureCapturedTask 
	{
		void onSavePictureCapturedTaskComplete(List<Picture> result);
		void onSavePictureCapturedTaskCancelled();
	}


	public void Process(Activity activity, List<Picture> PicturesToSave, List<HistorialArriboSaved> HistorialesSaved)
	{
		if (task != null) {return;}
		this.activity = activity;

		// Verifica implementacion de interface.
		try { ISavePictureCapturedTaskCallBack = (ISavePictureCapturedTask) this.activity;} 
		catch (ClassCastException e) {
			throw new ClassCastException(this.activity.toString() + " debe implementar la intefaz");
		}

		task = new asyncTask(activity, PicturesToSave, HistorialesSaved );
		task.execute((Void) null);
	}

	private class asyncTask extends AsyncTask<Void, Integer, List<Picture>> 
	{

		private final List<Picture> PicturesToSave;
		private final List<HistorialArriboSaved> HistorialesSaved;

		private asyncTask(Activity activity, List<Picture> PicturesToSave, List<HistorialArriboSaved> HistorialesSaved )
		{
			this.PicturesToSave = PicturesToSave;
			this.HistorialesSaved = HistorialesSaved;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressDialog = TaskUtils.ShowProgressDialog(activity, "Almacenado imagenes capturadas ...", true);
			Log.i("Task Pictures", "Almacenado imagenes capturadas ..");
			// Cancel
			if (progressDialog != null) progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{ 
				@Override public void onCancel(DialogInterface dialog) { asyncTask.this.cancel(true); } 
			});
		}

		@Override
		protected List<Picture> doInBackground(Void... params) 
		{

			PicturesNotSaved = new ArrayList<Picture>();
			SavePictureResponse Result = null;
			FotoArriboDataBaseHelper manager = new FotoArriboDataBaseHelper(activity);
			FotoArribo fotoArribo;


			// execute((Void) null) passes one null element, so params has length 1 here. A null
			// PicturesToSave skips all work and yields an empty list.
			if (params != null && params.length > 0 && PicturesToSave != null)
			{ 
				String photoName = "";	

				String uri = ServiceMethods.getPodServicesUriFor("/savePictureArribo");
				Log.i("Path_ServiceMethods",uri);

				int size = PicturesToSave.size();

				List<Long> IdsMovimiento = new ArrayList<Long>();
				String FechaArribo = "";

				// IdsMovimiento collects the HistorialID of every saved history and is sent with
				// each picture. FechaArribo ends up as the date of the last history in the list
				// and is used for all pictures.
				for (HistorialArriboSaved h:HistorialesSaved) {
					IdsMovimiento.add(Long.valueOf(h.HistorialID));
					FechaArribo = h.FechaArribo;
				}

				int i = 1;

				for (Picture p : PicturesToSave) {
					// i is 1-based, so with 4 pictures the second one gives (2*100)/4 = 50. The
					// percent only appears in the log, while publishProgress sends the index.
					Integer percent = ((i*100)/size);
					publishProgress(i);
					Log.i("Task Pictures", percent.toString() + " Guardando fotograf\u043da " + i + " de " + size);

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
					String NowDT = sdf.format(Calendar.getInstance().getTime());
					p.fecha =  FechaArribo;
					p.observaciones = "Observaciones";
					// The name is IMG_ followed by the current time as formatted above. The same
					// name goes into the local rows and into the upload.
					photoName = JPEG_FILE_PREFIX + NowDT;

					// Writes one local row per saved history before the upload, so the picture
					// stays recorded locally if the post fails. These inserts sit outside the try
					// block below.
					for (HistorialArriboSaved h:HistorialesSaved) {
						fotoArribo = new FotoArribo();
						fotoArribo.FechaCaptura = FechaArribo;
						fotoArribo.IdHistorialArribo = h.HistorialID;
						fotoArribo.IdMovimiento = h.MovimientoID;
						fotoArribo.NombreFoto = photoName;
						fotoArribo.Observaciones = p.observaciones;
						fotoArribo.Path = p.path_foto;
						fotoArribo.TipoFoto = "pod.foto.seguimiento";
						manager.InsertFotoArribo(fotoArribo);
					}

					try {

						JSONObject jsonObject = new JSONObject();
						jsonObject.put("IdsMovimiento",IdsMovimiento);
						jsonObject.put("Name",photoName);
						jsonObject.put("CapturedDateTime",FechaArribo);
						jsonObject.put("Observations",p.observaciones);
						jsonObject.put("TipoFoto","pod.foto.seguimiento");
						// Only the local rows carry the file path. The service receives the bitmap
						// data from p.foto instead.
						jsonObject.put("ImageInBase64String", Stream.ReadBitmapAsJSONArray(p.foto, 80));
						String response = HttpUtil.Post(uri, jsonObject);

						// Each picture is judged by its own reply.
						Result = new Gson().fromJson(response, SavePictureResponse.class); 

						if (Result == null)
						{
							Result = new SavePictureResponse();
							Result.IsOk = false;
							Result.Message = "response is Null";
						}

						// A reply with IsOk whose PictureID is not above zero neither marks the
						// picture unsaved nor deletes its local rows.
						if (!Result.IsOk) {
							PicturesNotSaved.add(p);
						}
						else if (Result.PictureID > 0) { //Success
							// The object passed to DeleteFotoArribo carries name, date,
							// observations, path and type, but no history or movement ids.
							fotoArribo = new FotoArribo();
							fotoArribo.FechaCaptura = FechaArribo;
							fotoArribo.NombreFoto = photoName;
							fotoArribo.Observaciones = p.observaciones;
							fotoArribo.Path = p.path_foto;
							fotoArribo.TipoFoto = "pod.foto.seguimiento";
							manager.DeleteFotoArribo(fotoArribo);
						}

					} catch (Exception e) {
						// Any failure for this picture, including local database errors, marks it
						// unsaved.
						Log.e("SomePicsSaved.pic", e.getMessage(), e);
						PicturesNotSaved.add(p);

						Result = new SavePictureResponse();
						Result.IsOk = false;
						Result.Message = e.getMessage();

						e.printStackTrace();

					}
					i++;
				} // / cierro For
			} // if
			// Closed once after the loop, including when no picture was processed.
			manager.close();

			return PicturesNotSaved;
		}


		@Override
		protected void onProgressUpdate(Integer... arg0) 
		{
			super.onProgressUpdate(arg0);
			String percent = "";
			if (arg0.length > 0 && arg0 != null)
			{
				// Shows the 1-based picture index from publishProgress, not the percentage.
				percent = "Guardando fotograf\u043da " + arg0[0];
				if (progressDialog != null) progressDialog.setMessage(percent);
			}
		}


		@Override
		protected void onPostExecute(final List<Picture> result) 
		{
			// Any non-null list, even an empty one, clears the running task, hides the dialog and
			// is passed to the activity.
			if (result != null)
			{
				task = null;
				TaskUtils.HideProgressDialog(progressDialog);
				ISavePictureCapturedTaskCallBack.onSavePictureCapturedTaskComplete(result);
				return;
			}
			ResultadoDialogHandler.ShowError(activity, "Un error inesperado se ha producido durante el proceso.");
		}


		@Override
		protected void onCancelled() 
		{
			// After cancel(true), onCancelled runs instead of onPostExecute, so the task field and
			// dialog are reset here.
			task = null;
			TaskUtils.HideProgressDialog(progressDialog);
			Toast.makeText(activity, "Operacion cancelada por el usuario.", Toast.LENGTH_LONG).show();
			ISavePictureCapturedTaskCallBack.onSavePictureCapturedTaskCancelled();
		}
	}

}

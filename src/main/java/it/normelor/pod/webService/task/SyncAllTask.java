/*
 * Uploads all locally stored, not yet synchronized data to the POD web services in one background
 * run. It sends delivery-point info first, then each pending process with its photos, then any
 * photos still left in the local store. The launching Activity must implement ISyncAllTask.
 * Process starts an AsyncTask: onPreExecute shows a progress dialog, doInBackground posts JSON
 * through HttpUtil and parses replies with Gson, and onPostExecute or onCancelled hides the
 * dialog, notifies the activity and clears the task field so another run can start. Each upload
 * method records exceptions as errors on its response object instead of throwing them.
 */
package it.normelor.pod.webService.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.raltebex.core.HttpUtil;
import com.raltebex.core.Stream;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import it.normelor.pod.bdd.FotoProcesoDataBaseHelper;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.bdd.MovimientosProcesoDataBaseHelper;
import it.normelor.pod.bdd.ProcesoDataBaseHelper;
import it.normelor.pod.bdd.PuntoEntregaDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.models.FotoAlmacenadaLocalmente;
import it.normelor.pod.models.ProcesoGenerico;
import it.normelor.pod.webService.ServiceMethods;
import it.normelor.pod.webService.entities.Movimiento;
import it.normelor.pod.webService.entities.MovimientoOperationResult;
import it.normelor.pod.webService.request.SaveEntregaRetiroProcessRequest;
import it.normelor.pod.webService.request.SaveNotificacionArriboProcessRequest;
import it.normelor.pod.webService.request.SavePuntosEntregaInfoRequest;
import it.normelor.pod.webService.response.ResponseBase;
import it.normelor.pod.webService.response.SaveEntregaRetiroProcessResponse;
import it.normelor.pod.webService.response.SaveNotificacionArriboProcessResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SyncAllTask extends BaseTask {

    /**
     * Callback contract for the launching Activity. Process casts the activity to this type and
     * rethrows ClassCastException with its own message if the activity doesn't implement it.
     */
    public interface ISyncAllTask {
        void onSyncAllTaskComplete(Boolean result);

        void onSyncAllTaskCancelled();
    }

    private ISyncAllTask ITaskCallBack;
    /**
     * Non-null while a run is in progress, so Process returns early and a second call during a
     * sync is ignored. Both onPostExecute and onCancelled set it back to null.
     */
    private asyncTask task;
    public static final String TAG = "SyncAllTaskTAG";

    /**
     * Precondition: activity implements ISyncAllTask. While a run is active the call does nothing
     * at all, and the stored activity is not replaced.
     */
    public void Process(Activity activity) {
        if(task!=null) return;

        // Stored in the inherited field, which the inner task reads for the dialog, the database
        // helpers and the device ID.
        this.activity = activity;

        try {
            ITaskCallBack = (ISyncAllTask) this.activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(this.activity.toString()
                    + " debe implementar la intefaz");
        }

        task = new asyncTask();
        task.execute((Void) null);
    }


    /**
     * Non-static inner task, so it shares the outer activity, progressDialog, task and
     * ITaskCallBack fields.
     */
    private class asyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created non-cancellable. Any cancel of it is routed to cancel(true),
            // which ends the run in onCancelled instead of onPostExecute. ShowProgressDialog
            // returns null when it fails, hence the check.
            progressDialog = TaskUtils.ShowProgressDialog(activity, null, false);

            if (progressDialog != null) progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    cancel(true);
                }
            });
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // This is the only path that returns false, and onPostExecute shows the no-network
            // message for it. Upload failures below still end with true.
            if (Environment.isNetworkAvailable(activity) == false)
                return false;

            ProcesoDataBaseHelper hpro = new ProcesoDataBaseHelper(activity);
            MovimientosDataBaseHelper hmov = new MovimientosDataBaseHelper(activity);
            FotoProcesoDataBaseHelper hfot = new FotoProcesoDataBaseHelper(activity);
            PuntoEntregaDataBaseHelper hpet = new PuntoEntregaDataBaseHelper(activity);


            // Delivery points are sent first, and their response is not checked here.
            savePuntosEntrega();

            List<ProcesoGenerico> procesos = hpro.GetAllNotSync();

            if (procesos.size() > 0) {
                for (ProcesoGenerico p : procesos) {
                    // An empty process type marks an arrival notification. Any other value is sent
                    // as a delivery/pickup process.
                    if (TextUtils.isEmpty(p.getProcessType()) == true)
                        saveNotificacionArribo(hpro, hmov, hfot, p);
                    else
                        saveEntregaRetiro(hpro, hmov, hfot, p);
                }
            }

            // The photo store is read again after the process loop. Photos that are still present,
            // such as those whose upload failed above, get another attempt with the related IDs
            // stored with them.
            List<FotoAlmacenadaLocalmente> fotos = hfot.GetAll();
            String url;

            if (fotos.size() > 0) {
                for (FotoAlmacenadaLocalmente foto : fotos) {

                    // The endpoint follows the same rule as the processes: an empty process type
                    // selects the arrival endpoint, and any other value selects the reception
                    // endpoint.
                    url = ServiceMethods.getPodServicesUriFor("/savePictureRecepcion");

                    if (TextUtils.isEmpty(foto.getProcessType()) == true)
                        url = ServiceMethods.getPodServicesUriFor("/savePictureArribo");

                    saveFoto(url, hfot, foto, foto.getIdsRelacionados());
                }
            }

            // The helpers are closed only after every upload has finished, because the upload
            // methods share them.
            hmov.close();
            hpro.close();
            hfot.close();
            hpet.close();

            return true;
        }

        /**
         * Sends every unsynced delivery point, tagged with the current user's domain, ID and user
         * name. On an IsOk reply it deletes the synchronized rows. Failures come back only as
         * errors on the returned response.
         */
        private ResponseBase savePuntosEntrega() {
            String url = ServiceMethods.getPodServicesUriFor("/savePuntosEntrega");
            ResponseBase response = new ResponseBase();

            try {
                SavePuntosEntregaInfoRequest request = new SavePuntosEntregaInfoRequest();
                PuntoEntregaDataBaseHelper pedb = new PuntoEntregaDataBaseHelper(activity);

                request.PuntosEntregaInfo = pedb.GetAllNotSync();
                request.DominioID = Environment.CurrentUser.Dominio.ID;
                request.UsuarioID = Environment.CurrentUser.ID;
                request.UserName = Environment.CurrentUser.UserName;


                // With nothing to send, no request is made. The helper is closed here because this
                // path returns early.
                if (request.PuntosEntregaInfo == null || request.PuntosEntregaInfo.size() <= 0) {
                    response.AddError("No existen datos para sincronizar", "Por favor verifique en el modulo 'Sync'.");
                    pedb.close();
                    return response;
                }

                String json = new Gson().toJson(request, SavePuntosEntregaInfoRequest.class);
                String jobj = HttpUtil.Post(url, json);

                response = new Gson().fromJson(jobj, ResponseBase.class);

                // Rows are deleted only when the reply parses and reports IsOk. A null parse (an
                // empty body) becomes a generic error.
                if (response != null) {
                    if (response.IsOk)
                        pedb.DeleteAllSyncronized();
                } else {
                    if (response == null)
                        response = new ResponseBase();
                    response.AddError("Un error inesperado se ha producido durante la sincronizacion.", "Verifique que disponga de datos y vuelva a intentarlo por favor.");
                }
                pedb.close();

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Log.e("ERROR", e.getMessage(), e);
                response.AddError(e.getMessage(), "");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("ERROR", e.getMessage(), e);
                response.AddError(e.getMessage(), "");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ERROR", e.getMessage(), e);
                response.AddError(e.getMessage(), "");
            }


            return response;
        }

        /**
         * Posts one arrival process together with its movement IDs and stores the server response
         * against the process. Photos for the process are uploaded only if the response is IsOk
         * and at least one movement produced a related ID.
         */
        private SaveNotificacionArriboProcessResponse saveNotificacionArribo(ProcesoDataBaseHelper hpro, MovimientosDataBaseHelper hmov, FotoProcesoDataBaseHelper hfot, ProcesoGenerico proceso) {
            SaveNotificacionArriboProcessResponse response = new SaveNotificacionArriboProcessResponse();
            response.IsOk = true;

            String url = ServiceMethods.getPodServicesUriFor("/SaveProcesoNotificacionArribo");

            try {

                MovimientosProcesoDataBaseHelper hmops = new MovimientosProcesoDataBaseHelper(activity);

                // Collects the IDs of the movements linked to this process. The same list feeds
                // the request and the matching loop below.
                List<Long> movimientos = hmops.GetAllFromProcesoGenerico(proceso.getID());

                hmops.close();

                SaveNotificacionArriboProcessRequest request = new SaveNotificacionArriboProcessRequest();

                request.DeviceID = Environment.GetDeviceID(activity);
                request.Proceso = proceso.getProcesoNotificacionArribo(movimientos);
                request.DominioID = proceso.getDominioID();
                request.UserName = proceso.getUsuarioProceso();
                request.UsuarioID = proceso.getUsuarioProcesoID();


                String json = new Gson().toJson(request, SaveNotificacionArriboProcessRequest.class);


                String jobj = HttpUtil.Post(url, json);

                response = new Gson().fromJson(jobj, SaveNotificacionArriboProcessResponse.class);

                // Gson returns null for an empty body: a failure, so the process stays pending.
                if (response == null) {
                    response = new SaveNotificacionArriboProcessResponse();
                    response.MORs = new ArrayList<MovimientoOperationResult>();
                    response.AddError("response is null", "");
                }

                List<Long> IDsRelacionados = new ArrayList<Long>();

                // For each movement, the first result that matches its ID and reports
                // ProcesoCorrecto contributes its RelatedID. For example, movements [5,7] with
                // results (5,false), (5,true,R=11), (7,false) yield [11].
                for (long m : movimientos)
                    for (MovimientoOperationResult r : response.MORs) {
                        if (r.MovimientoID == m && r.ProcesoCorrecto) {
                            IDsRelacionados.add(r.RelatedID);
                            break;
                        }
                    }

                hpro.SaveResponse(proceso, response);

				/* Sincronizamos fotos si es que hubiera y si ningun error ocurrio */
                if (IDsRelacionados.size() > 0 && response.IsOk) {
                    url = ServiceMethods.getPodServicesUriFor("/savePictureArribo");

                    List<FotoAlmacenadaLocalmente> fotos = hfot.GetAllFromProcesoGenerico(proceso.getID());

                    // The related IDs are joined with a trailing comma: [11,12] becomes "11,12,".
                    // This string is sent with every photo of the process.
                    String ids = "";
                    for (long idr : IDsRelacionados)
                        ids += idr + ",";

                    // The result messages from each photo upload are appended to this process's
                    // MORs.
                    for (FotoAlmacenadaLocalmente foto : fotos)
                        response.MORs.addAll(saveFoto(url, hfot, foto, ids));
                }


            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Log.e("ERROR", e.getMessage(), e);
                response.AddError(e.getMessage(), "");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("ERROR", e.getMessage(), e);
                response.AddError(e.getMessage(), "");

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ERROR", e.getMessage(), e);
                response.AddError(e.getMessage(), "");
            }

            return response;
        }

        /**
         * Posts one delivery/pickup process and marks its movements synced according to the
         * per-movement results. It stores the response against the process and then uploads the
         * process photos when the reply is IsOk.
         */
        private SaveEntregaRetiroProcessResponse saveEntregaRetiro(ProcesoDataBaseHelper hpro, MovimientosDataBaseHelper hmov, FotoProcesoDataBaseHelper hfot, ProcesoGenerico proceso) {
            SaveEntregaRetiroProcessResponse response = new SaveEntregaRetiroProcessResponse();
            response.IsOk = true;

            try {

                if (!response.IsOk)
                    return response;
                response.MORs = new ArrayList<MovimientoOperationResult>();

                String url = ServiceMethods.getPodServicesUriFor("/SaveProcesoEntregaRecepcion");
                MovimientosProcesoDataBaseHelper hmopr = new MovimientosProcesoDataBaseHelper(activity);

                List<Long> movimientos = hmopr.GetAllFromProcesoGenerico(proceso.getID());
                hmopr.close();

                SaveEntregaRetiroProcessRequest request = new SaveEntregaRetiroProcessRequest();

                request.DeviceID = Environment.GetDeviceID(activity);
                request.Proceso = proceso.getProcesoEntregaRetiro(movimientos);
                request.DominioID = proceso.getDominioID();
                request.UserName = proceso.getUsuarioProceso();
                request.UsuarioID = proceso.getUsuarioProcesoID();

                String json = new Gson().toJson(request, SaveEntregaRetiroProcessRequest.class);

                String jobj = HttpUtil.Post(url, json);

                response = new Gson().fromJson(jobj, SaveEntregaRetiroProcessResponse.class);

                // Gson returns null for an empty body: a failure, so nothing is marked synced.
                if (response == null) {
                    response = new SaveEntregaRetiroProcessResponse();
                    response.AddError("response is null", "");
                }

                // The server may omit MORs. An empty list lets the loop below treat every movement
                // as accepted when IsOk.
                if (response != null && response.MORs == null) {
                    response.MORs = new ArrayList<MovimientoOperationResult>();
                }


                // Only when the server accepted the process, a movement is marked synced unless any
                // result for it reports failure. A movement with no result at all is then also
                // marked synced, with an empty sync date. When there are several results, the date
                // comes from the last one read before any failure.
                for (long m : movimientos) {
                    // A movement that can't be loaded is skipped and stays unsynced.
                    Movimiento mov = hmov.GetMovimientoFromJSON(m);

                    if (mov != null) {
                        boolean mok = response.IsOk;
                        String mfec = "";

                        for (MovimientoOperationResult mo : response.MORs) {
                            if (mo.MovimientoID == m) {
                                mfec = mo.FechaProceso;
                                if (!mo.ProcesoCorrecto) {
                                    mok = false;
                                    break;
                                }
                            }
                        }
                        if (mok) {
                            mov.FechaSincronizacion = mfec;
                            mov.Sincronizado = true;

                            hmov.SaveMovimiento(mov);
                        }
                    }
                }

                // The response is stored against the process whether or not it succeeded.
                hpro.SaveResponse(proceso, response);

	
				/* Sincronizamos fotos si es que hubiera y si ningun error ocurrio */
                if (response.IsOk) {
                    url = ServiceMethods.getPodServicesUriFor("/savePictureRecepcion");

                    List<FotoAlmacenadaLocalmente> fotos = hfot.GetAllFromProcesoGenerico(proceso.getID());

                    // Unlike arrival processes, photos here are tagged with the local movement IDs
                    // rather than server-related IDs: [5,7] becomes "5,7,".
                    String ids = "";

                    for (long idr : movimientos)
                        ids += idr + ",";

                    for (FotoAlmacenadaLocalmente foto : fotos)
                        response.MORs.addAll(saveFoto(url, hfot, foto, ids));
                }

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Log.e("ERROR", e.getMessage(), e);
                response.AddError(e.getMessage(), "");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("ERROR", e.getMessage(), e);
                response.AddError(e.getMessage(), "");

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ERROR", e.getMessage(), e);
                response.AddError(e.getMessage(), "");
            }


            return response;
        }


        /**
         * Uploads one photo as a JSON object that holds the related IDs, name, capture time,
         * observations, photo type and the encoded bitmap. It returns user-facing result messages,
         * all with MovimientoID 0. On success the photo is deleted locally; on failure its
         * response is stored.
         */
        private List<MovimientoOperationResult> saveFoto(String url, FotoProcesoDataBaseHelper hfot, FotoAlmacenadaLocalmente foto, String idsRelacionados) {
            List<MovimientoOperationResult> Mors = new ArrayList<MovimientoOperationResult>();

            ResponseBase response = new ResponseBase();

            try {
                JSONObject pf = new JSONObject();

                pf.put("IDsRelacionados", idsRelacionados);
                pf.put("Name", foto.getFileName());
                pf.put("CapturedDateTime", foto.fecha.toString());
                // Slashes become dots and backslashes become dashes, so "a/b\c" is sent as
                // "a.b-c".
                pf.put("Observations", foto.observaciones.toString().replace('/', '.').replace('\\', '-'));
                pf.put("TipoFoto", foto.tipoFotoKey);

                if (foto.tipoFotoKey.equalsIgnoreCase("pod.foto.firma")) {

                    pf.put("ImageInBase64String", Stream.ReadBitmapAsJSONArray(foto.getBitmap(), 100));
                } else {
                    pf.put("ImageInBase64String", Stream.ReadBitmapAsJSONArray(foto.getBitmap(), 50));
                }

                String jobj = HttpUtil.Post(url, pf);
                response = new Gson().fromJson(jobj, ResponseBase.class);

                // An empty body parses to null and is treated as a failure carrying this message.
                if (response == null) {
                    response = new ResponseBase();
                    response.IsOk = false;
                    response.Message = "response is null";
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Log.e("ERROR", e.getMessage(), e);
                response.AddError(e.getMessage(), "");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("ERROR", e.getMessage(), e);
                response.AddError(e.getMessage(), "");

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ERROR", e.getMessage(), e);
                response.AddError(e.getMessage(), "");
            }

            // On failure the response and the IDs used are saved against the photo, and the photo
            // is not deleted. It therefore stays in the store that doInBackground reads in its
            // second pass.
            if (!response.IsOk) {
                hfot.SaveResponse(foto, response, idsRelacionados);
                Mors.add(new MovimientoOperationResult(0, "Imagen '" + foto.rutaFisica + "' no pudo ser almacenada remotamente. " + response.Message + " " + response.Info, false));
            } else {

                try {
                    // If the local delete fails, the upload still counts as successful. An extra
                    // message is added with a true flag, so this path adds two results.
                    hfot.Delete(foto);

                } catch (Exception e) {
                    e.printStackTrace();
                    Mors.add(new MovimientoOperationResult(0, "Imagen '" + foto.rutaFisica + "' No se pudo borrar fisicamente. " + e.getMessage(), true));
                }

                Mors.add(new MovimientoOperationResult(0, "Imagen '" + foto.rutaFisica + "' almacenada remotamente. Server: " + response.Message + " " + response.Info, true));
            }


            return Mors;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (!aBoolean)
                ResultadoDialogHandler.ShowError(activity, "No se ha detectado conexiones de red activas. Por favor habilite Wi-Fi o el plan de datos Movil.");

            TaskUtils.HideProgressDialog(progressDialog);
            ITaskCallBack.onSyncAllTaskComplete(aBoolean);
            task = null;
        }

        @Override
        protected void onCancelled() {
            // The task is cleared first so Process can start a new run. After cancel(true),
            // AsyncTask calls this method instead of onPostExecute.
            task = null;
            TaskUtils.HideProgressDialog(progressDialog);
            Toast.makeText(activity, "Operacion cancelada por el usuario.", Toast.LENGTH_LONG).show();
            ITaskCallBack.onSyncAllTaskCancelled();
        }
    }
}

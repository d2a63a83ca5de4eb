/*
 * Cleans up local data, first by calling DeleteObsolete on the messages database and then by
 * checking each pending movement with the server and applying its reply to the local store.
 * Process ignores overlapping runs and casts the activity to IClearCacheTask before it starts the
 * inner AsyncTask. The AsyncTask shows a progress dialog and does the database and HTTP work in
 * doInBackground. On completion it clears the guard, calls back, hides the dialog and shows either
 * a success notice or the failed response. With no pending movements it reports success without
 * contacting the server. Cancelling the dialog cancels the task and triggers the callback that
 * takes no argument.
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

import it.normelor.pod.bdd.MessagesDataBaseHelper;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.webService.ServiceMethods;
import it.normelor.pod.webService.entities.Dominio;
import it.normelor.pod.webService.entities.Movimiento;
import it.normelor.pod.webService.entities.MovimientoID;
import it.normelor.pod.webService.entities.MovimientoStatus;
import it.normelor.pod.webService.entities.account.Usuario;
import it.normelor.pod.webService.request.ClearCacheRequest;
import it.normelor.pod.webService.response.ClearCacheResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClearCacheTask extends BaseTask
{

    /**
     * Non-null while a run is in flight; both completion paths clear it so Process can run again.
     */
    private asyncTask task;
    private IClearCacheTask ITaskCallBack;

    public void Process(Activity activity)
    {
        // A repeat call during a pending run returns silently, so no second dialog or request
        // starts.
        if (task != null)
            return;

        this.activity = activity;

        try
        {
            // The cast fails at once, naming the activity, if the activity lacks IClearCacheTask;
            // this happens before any database or network work.
            ITaskCallBack = (IClearCacheTask) this.activity;
        } catch (final ClassCastException e)
        {
            throw new ClassCastException(this.activity.toString() + " debe implementar la intefaz");
        }

        task = new asyncTask(this.activity);
        task.execute((Void) null);
    }


    private class asyncTask extends AsyncTask<Void, Void, ClearCacheResponse>
    {

        /**
         * Takes the activity but stores nothing; all shared state comes from the outer BaseTask
         * fields.
         */
        private asyncTask(Activity activity)
        {
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressDialog = TaskUtils.ShowProgressDialog(activity, "Cleaning cache", false);
            // The dialog may be null. When it exists, cancelling it cancels this AsyncTask, so
            // onCancelled runs instead of onPostExecute.
            if (progressDialog != null) progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    asyncTask.this.cancel(true);
                }
            });
        }

        @Override
        protected ClearCacheResponse doInBackground(Void... params)
        {
            String uriService = ServiceMethods.getPodServicesUriFor("/ClearCacheOnDevice");

            // Default response that every error path records on; the parsed reply replaces it once
            // the server answers.
            ClearCacheResponse r = new ClearCacheResponse();

            try
            {
                // Message cleanup runs first on every run, before the pending check, so it happens
                // even when there are no pending movements or the later request fails.
                MessagesDataBaseHelper bdMh = new MessagesDataBaseHelper(activity);
                bdMh.DeleteObsolete();
                bdMh.close();

                MovimientosDataBaseHelper bdMovH = new MovimientosDataBaseHelper(activity);
                List<Movimiento> movs = bdMovH.GetMovimientosPendientes();

                // Si no tenemos datos, no hay nada que hacer
                if (movs == null || movs.size() == 0)
                {
                    // The early return must close the helper itself because it skips the close
                    // after reconciliation. IsOk is set to true explicitly because it defaults to
                    // false.
                    bdMovH.close();
                    r.IsOk = true;
                    r.Message = "La App esta limpia!";
                    return r;
                }

                ClearCacheRequest request = new ClearCacheRequest();
                // Needs Environment.CurrentUser and its Dominio. A null here is caught below and
                // reported as the response error.
                Dominio d = Environment.CurrentUser.Dominio;
                Usuario u = Environment.CurrentUser;
                request.DominioID = d.ID;
                request.UserName = u.UserName;
                request.UsuarioID = u.ID;
                // One MovimientoID per pending movement, in the order GetMovimientosPendientes
                // returned them; three pending records produce three ids.
                request.MovimientosID = new ArrayList<MovimientoID>();
                for (Movimiento m : movs)
                    request.MovimientosID.add(new MovimientoID(m.ID));

                Gson gson = new Gson();
                String jsonRequest = gson.toJson(request, ClearCacheRequest.class);

                jsonRequest = HttpUtil.Post(uriService, jsonRequest);

                // The parsed reply replaces r, so IsOk and status now come from the server. An
                // empty body makes Gson return null, which the next check handles.
                r = gson.fromJson(jsonRequest, ClearCacheResponse.class);

                // A missing reply and an IsOk of false both become the same generic error; for a
                // null reply a fresh response is created first so that AddError has an object.
                // AddError also overwrites any Message the server sent, because a parsed response
                // starts with establecioError false unless the JSON sets it.
                if (r == null || !r.IsOk)
                {
                    if (r == null)
                        r = new ClearCacheResponse();
                    r.AddError("Un error inesperado se ha producido durante el proceso.",
                            "Vuelva a intentarlo por favor.");
                } else if (r.status != null && r.status.size() > 0)
                {
                    for (MovimientoStatus ms : r.status)
                    {
                        // Each status is matched to a local record by id. Unknown ids, or a lookup
                        // that returns a different id, are skipped.
                        Movimiento m = bdMovH.GetMovimiento(ms.MovimientoID);
                        if (m == null || m.ID != ms.MovimientoID)
                            continue;

                        // Anulado takes precedence: the record is deleted even if HechoRecepcion
                        // is also true. HechoRecepcion alone sets RecepcionRealizada and saves the
                        // record, and a status with neither flag leaves the record untouched.
                        if (ms.Anulado)
                            bdMovH.Delete(m);
                        else if (ms.HechoRecepcion)
                        {
                            m.RecepcionRealizada = true;
                            bdMovH.SaveMovimiento(m);
                        }
                    }
                }
                // Closes the movements helper on both the error-reply path and the applied-status
                // path.
                bdMovH.close();
            } catch (JsonSyntaxException ex)
            {
                ex.printStackTrace();
                Log.e("ERROR", ex.getMessage(), ex);
                // If the exception comes after parsing, for example while statuses are applied, r
                // is the parsed reply. AddError then turns an IsOk true reply into a failure that
                // carries the exception message.
                r.AddError(ex.getMessage(), "");
            } catch (IOException ex)
            {
                ex.printStackTrace();
                Log.e("ERROR", ex.getMessage(), ex);
                r.AddError(ex.getMessage(), "");
            } catch (Exception ex)
            {
                ex.printStackTrace();
                Log.e("ERROR", ex.getMessage(), ex);
                r.AddError(ex.getMessage(), "");
            }
            // Every return from inside the try gives a non-null response, including the null-reply
            // case, which is replaced above.
            return r;
        }

        @Override
        protected void onPostExecute(ClearCacheResponse r)
        {
            // Clearing the guard before the callback lets the activity start another run from
            // inside it.
            task = null;

            // The callback runs before the dialog is hidden and before the result dialog appears.
            ITaskCallBack.onClearCacheTask(r);

            TaskUtils.HideProgressDialog(progressDialog);

            // Success shows a notifier with a fixed text, and failure passes the whole response to
            // ResultadoDialogHandler.Show.
            if (r.IsOk)
                ResultadoDialogHandler.ShowNotifier(activity, "Operacion realizada correctamente.");
            else
                ResultadoDialogHandler.Show(activity, r);
        }

        @Override
        protected void onCancelled()
        {
            task = null;
            TaskUtils.HideProgressDialog(progressDialog);
            Toast.makeText(activity, "Operacion cancelada por el usuario.", Toast.LENGTH_LONG).show();
            // Cancellation calls the overload without arguments, so the activity can tell a
            // cancelled run from a finished one by which method it receives.
            ITaskCallBack.onClearCacheTask();
        }
    }


    /**
     * Two overloads share one name: the one that takes a response ends a normal run, and the one
     * with no argument ends a cancelled run.
     */
    public interface IClearCacheTask
    {
        public void onClearCacheTask(ClearCacheResponse r);

        public void onClearCacheTask();
    }
}

/*
 * Changes the signed-in user's password by posting a ChangePasswordRequest as JSON and handing the
 * parsed ResponseBase back to the calling activity. Process ignores the call while a run is
 * pending, casts the activity to IChangePasswordTask and starts the inner AsyncTask. onPreExecute
 * shows a progress dialog, and cancelling that dialog cancels the task. doInBackground builds and
 * posts the request off the main thread, and then onPostExecute or onCancelled clears the task
 * field, hides the dialog and calls back. The task field is the guard shared by all these steps.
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

import it.normelor.pod.BaseActivity;
import it.normelor.pod.common.Environment;
import it.normelor.pod.webService.ServiceMethods;
import it.normelor.pod.webService.entities.Dominio;
import it.normelor.pod.webService.entities.account.Usuario;
import it.normelor.pod.webService.request.account.ChangePasswordRequest;
import it.normelor.pod.webService.response.ResponseBase;

import java.io.IOException;

public class ChangePasswordTask extends BaseTask
{

    /**
     * Non-null while a run is in flight. onPostExecute and onCancelled both clear it, so the next
     * Process call can start again.
     */
    private asyncTask task;
    /**
     * The activity cast to the callback interface, set on each Process call before the task
     * starts.
     */
    private IChangePasswordTask IChangePasswordTaskBack;

    public void Process(BaseActivity activity, String currentPassword, String newPassword, String confirmNewPassword)
    {
        // A second call while a run is pending returns silently instead of posting a duplicate
        // request.
        if (task != null)
            return;

        this.activity = activity;

        try
        {
            // The cast fails at once, with a message naming the activity, when the activity does
            // not implement IChangePasswordTask, before any dialog or network work starts.
            IChangePasswordTaskBack = (IChangePasswordTask) this.activity;
        } catch (final ClassCastException e)
        {
            throw new ClassCastException(this.activity.toString() + " debe implementar la intefaz");
        }

        // The inner constructor ignores its activity argument, so the background code reads the
        // outer activity field.
        task = new asyncTask(this.activity,
                currentPassword,
                newPassword,
                confirmNewPassword);

        // AsyncTask requires execute to be called on the UI thread, because onPreExecute runs on
        // the calling thread.
        task.execute((Void) null);
    }


    /**
     * Reads and writes the outer task, progressDialog and activity fields, so only one instance
     * may run per ChangePasswordTask; the check in Process enforces this.
     */
    private class asyncTask extends AsyncTask<Void, Void, ResponseBase>
    {
        public final String currentPassword;
        public final String newPassword;
        public final String confirmNewPassword;

        private asyncTask(Activity activity, String currentPassword, String newPassword, String confirmNewPassword)
        {
            this.currentPassword = currentPassword;
            this.newPassword = newPassword;
            this.confirmNewPassword = confirmNewPassword;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressDialog = TaskUtils.ShowProgressDialog(activity, "Cambiando password", true);
            // The dialog may be null, hence the check. When it exists, cancelling it cancels the
            // AsyncTask, which leads to onCancelled instead of onPostExecute.
            if (progressDialog != null) progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // cancel(true) interrupts the background thread if it is running, and
                    // AsyncTask then calls onCancelled on the UI thread.
                    asyncTask.this.cancel(true);
                }
            });
        }

        @Override
        protected ResponseBase doInBackground(Void... params)
        {
            String uriService = ServiceMethods.getAccountUriFor("/password");

            // Created before the try so every catch has an object to record the error on; the
            // parsed reply replaces it on success.
            ResponseBase r = new ResponseBase();
            try
            {
                ChangePasswordRequest request = new ChangePasswordRequest();
                request.ConfirmNewPassword = this.confirmNewPassword;
                request.CurrentPassword = this.currentPassword;
                request.NewPassword = this.newPassword;

                // Needs Environment.CurrentUser and its Dominio to be set. If either is null, the
                // NullPointerException reaches the generic catch and its message becomes the
                // response's Message.
                Dominio d = Environment.CurrentUser.Dominio;
                Usuario u = Environment.CurrentUser;
                request.DominioID = d.ID;
                request.UserName = u.UserName;
                request.UsuarioID = u.ID;

                // Gson writes public fields under their own names, so the JSON keys match the
                // fields as written, for example ConfirmNewPassword.
                Gson gson = new Gson();

                String jsonRequest = gson.toJson(request, ChangePasswordRequest.class);

                // The same variable is reused for the reply body, which is parsed next.
                jsonRequest = HttpUtil.Post(uriService, jsonRequest);

                // Parsed fields replace the ResponseBase defaults, so IsOk stays false unless the
                // reply sets it. An empty body makes Gson return null, which is then passed to the
                // callback.
                r = gson.fromJson(jsonRequest, ResponseBase.class);
            } catch (JsonSyntaxException ex)
            {
                ex.printStackTrace();
                Log.e("ERROR", ex.getMessage(), ex);
                // Each of the three catches records the exception message with an empty Info. The
                // specific exception types must come before Exception for the code to compile.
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
            // Failures raised inside the try still return a response, so the activity gets a
            // callback carrying the error rather than nothing.
            return r;
        }

        @Override
        protected void onPostExecute(ResponseBase r)
        {
            // Clearing the guard before the callback lets the callback start a new Process call.
            task = null;
            TaskUtils.HideProgressDialog(progressDialog);
            // Runs on the UI thread with the response, which may carry IsOk false and a caught
            // exception message.
            IChangePasswordTaskBack.onChangePasswordTaskComplete(r);
        }

        @Override
        protected void onCancelled()
        {
            task = null;
            TaskUtils.HideProgressDialog(progressDialog);
            // A cancelled run shows a toast and then calls the cancelled callback; no response is
            // delivered.
            Toast.makeText(activity, "Operacion cancelada por el usuario.", Toast.LENGTH_LONG).show();
            IChangePasswordTaskBack.onChangePasswordTaskCancelled();
        }
    }


    /**
     * Callback contract the calling activity must implement: one method receives a finished run's
     * response, the other signals cancellation.
     */
    public interface IChangePasswordTask
    {
        public void onChangePasswordTaskComplete(ResponseBase r);

        public void onChangePasswordTaskCancelled();
    }
}

/*
 * Shows and hides the app's custom transparent, indeterminate progress dialog. Exceptions are
 * logged and swallowed, so callers get null or nothing happens instead of a crash. SyncAllTask
 * calls ShowProgressDialog in onPreExecute and HideProgressDialog when the run finishes.
 */
package it.normelor.pod.webService.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import it.normelor.pod.R;

public class TaskUtils {
	public static ProgressDialog ShowProgressDialog(Context context, String Message, boolean cancellable) {
		ProgressDialog progressDialog = null;
		try {
			progressDialog = new ProgressDialog(context,R.style.TransparentProgressDialog);

			 if(TextUtils.isEmpty(Message)==false)
				 progressDialog.setMessage(Message);
			 
			 progressDialog.setIndeterminate(true);
			 progressDialog.setCancelable(cancellable);
			 progressDialog.show();
			 // The custom layout is set after show(), because the dialog builds its default
			 // content on first show and would otherwise replace this layout.
			 progressDialog.setContentView(R.layout.custom_progress_dialog);
		} catch (Exception e) {
			Log.e("progressBar", e.getMessage(), e);
			return null;
		}
		return progressDialog;
	}

	/**
	 * Accepts null, which ShowProgressDialog returns on failure.
	 */
	public static void HideProgressDialog(ProgressDialog progressDialog) {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				Log.e("progressBar", e.getMessage(), e);
			}
		}
	}
}

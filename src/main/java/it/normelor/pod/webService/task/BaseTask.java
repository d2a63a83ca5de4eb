/*
 * Holds the Activity and ProgressDialog that each task subclass shares between its setup code and
 * its callback code.
 */
package it.normelor.pod.webService.task;

import android.app.Activity;
import android.app.ProgressDialog;

public class BaseTask {
    public Activity activity;
    public ProgressDialog progressDialog;
    
    public BaseTask()
    {
    	activity = null;
    	progressDialog = null;
    }
}

/*
 * Base activity that, on every resume, checks whether the device uses automatic time and shows an
 * error dialog when it does not.
 */
package it.normelor.pod;

import android.app.Activity;

import it.normelor.pod.common.Environment;
import it.normelor.pod.common.ResultadoDialogHandler;

public class BaseActivity extends Activity
{
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	
	   	if (!Environment.isTimeAutomatic(this))
	   	{
	   		ResultadoDialogHandler.ShowError(this, "Para que esta aplicacion funcione adecuadamente, debes habilitar 'Hora Automatica' en la configuracion del dispositivo.");
	   	}
    }
}

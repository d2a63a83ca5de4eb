/*
 * Shows a non-cancelable yes/no dialog and runs a caller-supplied Runnable for whichever button is
 * pressed. The Runnables are stored in the instance fields, not captured directly by the
 * listeners, so the button code runs whatever the fields hold at click time.
 */
package it.normelor.pod.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class QuestionDialogHandler {
    /**
     * Because the listeners read these fields when clicked, a second ShowQuestion on the same
     * instance also changes what an earlier, still-open dialog will run.
     */
    public	Runnable PositiveAnswer = null;
    public Runnable NegativeAnswer = null;

    public void ShowQuestion(Context contexto,String Titulo,String Mensaje,Runnable accion, Runnable accionNegativa){
        ShowQuestion(contexto,Titulo,Mensaje,"Si","No",accion,accionNegativa);
    }

    public void ShowQuestion(Context contexto,String Titulo,String Mensaje,String TextoPositivo,String TextoNegativo ,Runnable accion, Runnable accionNegativa) {
        PositiveAnswer = accion;
        NegativeAnswer = accionNegativa;

        AlertDialog dialogo = new AlertDialog.Builder(contexto).create();
        dialogo.setTitle(Titulo);
        dialogo.setMessage(Mensaje);
        // Not cancelable, so the back key and outside taps do not close the dialog and one of the
        // two buttons must be pressed.
        dialogo.setCancelable(false);
        dialogo.setButton(DialogInterface.BUTTON_POSITIVE, TextoPositivo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int v) {
                if (PositiveAnswer != null) {
                    PositiveAnswer.run();
                }
            }
        });

        dialogo.setButton(DialogInterface.BUTTON_NEGATIVE, TextoNegativo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int v) {
                if (NegativeAnswer != null) {
                    NegativeAnswer.run();
                }
            }
        });
        dialogo.setIcon(android.R.drawable.ic_dialog_info);
        dialogo.show();
    }
}

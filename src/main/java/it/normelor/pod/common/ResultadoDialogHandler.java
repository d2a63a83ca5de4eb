package it.normelor.pod.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import it.normelor.pod.R;
import it.normelor.pod.webService.response.ResponseBase;

/**
 * Reports operation results to the user in one of two ways. A modal AlertDialog with an info or
 * error icon is used when there is a message to show. A long Toast is used for short notices and
 * for successes that have no message. Most overloads fill in a default button label "Aceptar" and
 * take the title from the activity, then funnel into the first Show method or into the two base
 * ShowNotifier methods.
 */
public class ResultadoDialogHandler {
    /**
     * A success with an empty message becomes a toast with a default success text instead of a
     * dialog. Ok is a boxed Boolean, so passing null throws NullPointerException when it is
     * unboxed.
     */
    public static void Show(Activity contexto, String Titulo, String Mensaje, Boolean Ok,String TextoBoton){

        if(TextUtils.isEmpty(Mensaje) && Ok){
            ResultadoDialogHandler.ShowNotifier(contexto, Titulo, "Operacion realizada correctamente");
            return;
        }
        AlertDialog dialogo = new AlertDialog.Builder(contexto).create();

        dialogo.setTitle(Titulo);
        dialogo.setMessage(Mensaje);
        dialogo.setCancelable(false);
        // The listener is empty because AlertDialog buttons dismiss the dialog by default, and
        // that dismissal is the only action needed.
        dialogo.setButton(DialogInterface.BUTTON_POSITIVE, TextoBoton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int v) {

            }
        });
        if (Ok) {
            dialogo.setIcon(R.drawable.ic_info);
        }
        else {
            dialogo.setIcon(R.drawable.ic_error);
        }

        dialogo.show();
    }
    public static void Show(Activity contexto, String Titulo, String Mensaje, Boolean Ok){
        Show(contexto, Titulo, Mensaje, Ok, "Aceptar");
    }

    public static void Show(Activity contexto, String Titulo, ResponseBase response) {
        Show(contexto, Titulo, response.Message, response.IsOk, "Aceptar");
    }

    public static void Show(Activity contexto, ResponseBase response) {
        Show(contexto, contexto.getTitle().toString(), response.Message, response.IsOk, "Aceptar");
    }

    /**
     * Shows nothing when the response is successful.
     */
    public static void ShowOnError(Activity contexto, ResponseBase response) {
        if (response.IsOk == false){
            ResultadoDialogHandler.Show(contexto, contexto.getTitle().toString(), response.Message, false, "Aceptar");
        }
    }

    public static void ShowError(Activity contexto, String Titulo, String Mensaje) {
        ResultadoDialogHandler.Show(contexto, Titulo, Mensaje, false, "Aceptar");
    }

    public static void ShowError(Activity contexto, String Mensaje) {
        ResultadoDialogHandler.ShowError(contexto, contexto.getTitle().toString(), Mensaje);
    }

    /**
     * The Titulo argument goes into the message, not the dialog title, which is the activity's
     * title. Titulo "Guardar" with exception message "timeout" shows "Guardar --> timeout".
     */
    public static void ShowError(Activity contexto, String Titulo, Exception e) {
        ResultadoDialogHandler.ShowError(contexto, contexto.getTitle().toString(), Titulo + " --> " + e.getMessage());
    }

    public static void ShowNotifierWhenNoReturnData(Activity contexto) {
        ResultadoDialogHandler.ShowNotifier(contexto, "No se encontraron registros con el filtro de b\u044asqueda seleccionado.");
    }

    /**
     * Joins title and message with "\n\r" into a single toast, so the title appears on its own
     * line.
     */
    public static void ShowNotifier(Activity contexto, String Titulo, String Mensaje) {
        ResultadoDialogHandler.ShowNotifier(contexto, Titulo + "\n\r" + Mensaje);
    }

    public static void ShowNotifier(Context contexto, String Titulo, String Mensaje) {
        ResultadoDialogHandler.ShowNotifier(contexto, Titulo + "\n\r" + Mensaje);
    }

    public static void ShowNotifier(Activity contexto, String Mensaje) {
        Toast.makeText(contexto, Mensaje, Toast.LENGTH_LONG).show();
    }

    public static void ShowNotifier(Context contexto, String Mensaje) {
        Toast.makeText(contexto, Mensaje, Toast.LENGTH_LONG).show();
    }
}

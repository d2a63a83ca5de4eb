/*
 * Form for changing the logged-in user's password. onCreate reads the name and domain from
 * Environment.CurrentUser, so a user must already be set there. changePassword validates the
 * fields locally, then passes them to ChangePasswordTask, which reports back through
 * onChangePasswordTaskComplete or onChangePasswordTaskCancelled. On success the user's
 * DebeCambiarPassword flag is cleared and the user is saved as JSON under "runid.user" in the
 * memory database.
 */
package it.normelor.pod.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import it.normelor.pod.BaseActivity;
import it.normelor.pod.R;
import it.normelor.pod.bdd.MemoryDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.webService.entities.account.Usuario;
import it.normelor.pod.webService.response.ResponseBase;
import it.normelor.pod.webService.task.ChangePasswordTask;

public class ChangePasswordActivity extends BaseActivity implements ChangePasswordTask.IChangePasswordTask {
    public TextView tvDominio, tvUser, tvError;
    public EditText etCurPassword, etNewPassword, etConfirmNewPassword;
    public Button btnChangePassword;
    /**
     * Holds the most recently started task; each valid submit creates a new one.
     */
    private ChangePasswordTask mChangePassTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // Dimensiones de la pantalla
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        tvDominio = (TextView) findViewById(R.id.tvwDominio);
        tvUser = (TextView) findViewById(R.id.tvwUser);
        tvError = (TextView) findViewById(R.id.tvError);

        // Usuario y Dominio
        String userName = String.format("%s, %s", Environment.CurrentUser.Apellido, Environment.CurrentUser.Nombre);
        String nomDominio = Environment.CurrentUser.Dominio.Nombre;
        tvUser.setText(userName);
        tvDominio.setText(nomDominio);

        // Referencia a los Edit Texts
        etCurPassword = (EditText) findViewById(R.id.etPassword);
        etNewPassword = (EditText) findViewById(R.id.etNewPassword);
        etConfirmNewPassword = (EditText) findViewById(R.id.etConfirmPassword);
        btnChangePassword = (Button) findViewById(R.id.btnChangePassword);

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();
            }
        });
    }

    /**
     * Fields are checked in a fixed order and checking stops at the first failure, so only one
     * error shows at a time.
     */
    public void changePassword() {
        // Reseteamos los errores.
        etCurPassword.setError(null);
        etNewPassword.setError(null);
        etConfirmNewPassword.setError(null);

        String currentPassword = etCurPassword.getText().toString();
        String newPassword = etNewPassword.getText().toString();
        String confirmnewPassword = etConfirmNewPassword.getText().toString();

        View focusView = null;
        boolean cancel = false;

        if (TextUtils.isEmpty(currentPassword)) {
            etCurPassword.setError(getString(R.string.error_field_required));
            focusView = etCurPassword;
            cancel = true;
        } else if (TextUtils.isEmpty(newPassword)) {
            etNewPassword.setError(getString(R.string.error_field_required));
            focusView = etNewPassword;
            cancel = true;
        } else if (TextUtils.isEmpty(confirmnewPassword)) {
            etConfirmNewPassword.setError(getString(R.string.error_field_required));
            focusView = etConfirmNewPassword;
            cancel = true;
        } else if (!isNewPasswordValid(newPassword, confirmnewPassword)) {
            etConfirmNewPassword.setError(getString(R.string.error_invalid_password));
            focusView = etConfirmNewPassword;
            cancel = true;
        }

        // focusView is never null here, because every branch that sets cancel also sets it.
        if (cancel) {
            // Hubo error, ponerle el foco al primer campo con error y salir
            focusView.requestFocus();
        } else {
            mChangePassTask = new ChangePasswordTask();
            // The confirmation is sent along with the other two values even though it already
            // matched locally.
            mChangePassTask.Process(this, currentPassword, newPassword, confirmnewPassword);
        }
    }

    // Valida si la nueva clave y su confirmación coinciden
    // y si la nueva clave tiene al menos 4 caracteres
    private boolean isNewPasswordValid(String password, String confirm) {
        // Comparison is case-sensitive: "abc"/"abc" fails (3 characters), "abcd"/"abcd" passes,
        // and "abcd"/"ABCD" fails.
        return (password.equals(confirm)) && (password.length() >= 4);
    }

    ///////// IChangePasswordTask
    @Override
    public void onChangePasswordTaskComplete(ResponseBase response) {
        if ((response != null) && response.IsOk) {
            // El usuario ya no debe cambiar la clave
            Environment.CurrentUser.DebeCambiarPassword = false;

            MemoryDataBaseHelper mMemoryBDD = new MemoryDataBaseHelper(this);
            String jsonUser = new Gson().toJson(Environment.CurrentUser, Usuario.class);
            // The whole current user is stored, replacing whatever was saved under this key.
            mMemoryBDD.SaveMemory("runid.user", jsonUser);
            mMemoryBDD.close();

            ResultadoDialogHandler.ShowNotifier(this, "Cambio de Clave", "Operacion realizada correctamente.");
            finish();
        } else {
            if (response == null) {
                // A null response is replaced by a ResponseBase carrying a generic error before
                // its Message is shown.
                response = new ResponseBase();
                response.AddError("Un error inesperado se ha producido durante el proceso.", "Vuelva a intentarlo por favor.");
            }
            ResultadoDialogHandler.ShowError(this, response.Message);
        }
    }

    @Override
    public void onChangePasswordTaskCancelled() {
        // Cancellation is reported as an error and the form stays open for another attempt.
        ResultadoDialogHandler.ShowError(this, "La Operacion ha sido cancelada.");
    }
}

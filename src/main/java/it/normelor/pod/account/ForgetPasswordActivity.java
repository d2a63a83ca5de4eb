/*
 * Form for requesting a password reset with user, email and domain, where the domain can be
 * pre-filled from the "domainKey" intent extra. resetPassword checks that all three fields are
 * filled in, then starts ForgetPasswordTask, which answers through onForgetPasswordTaskComplete or
 * onForgetPasswordTaskCancelled. A response with IsOk closes the screen; otherwise the form stays
 * open.
 */
package it.normelor.pod.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import it.normelor.pod.BaseActivity;
import it.normelor.pod.R;
import it.normelor.pod.webService.response.ResponseBase;
import it.normelor.pod.webService.task.ForgetPasswordTask;

public class ForgetPasswordActivity extends BaseActivity implements ForgetPasswordTask.IForgetPasswordTask {
    public TextView tvError;
    public EditText etUser, etEmail, etDominio;
    public Button btnResetPassword;

    private ForgetPasswordTask mForgetPasswordTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_password);

        // Dimensiones de la pantalla
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        tvError = (TextView) findViewById(R.id.tvError);

        // Referencia a los Edit Texts
        String domainKey = getIntent().getStringExtra("domainKey");
        etDominio = (EditText) findViewById(R.id.etDominio);

        if(!domainKey.isEmpty())
            etDominio.setText(domainKey);

        etUser = (EditText) findViewById(R.id.etUser);
        etEmail = (EditText) findViewById(R.id.etEmail);
        btnResetPassword = (Button) findViewById(R.id.btnResetPassword);

        btnResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassword();
            }
        });
    }

    /**
     * Checks user, then email, then domain; the first empty field gets the error and the focus,
     * and the request is not sent.
     */
    public void resetPassword() {
        // Reseteamos los errores.
        etUser.setError(null);
        etEmail.setError(null);
        etDominio.setError(null);

        String username = etUser.getText().toString();
        String email = etEmail.getText().toString();
        String dominio = etDominio.getText().toString();

        View focusView = null;
        boolean cancel = false;

        if (TextUtils.isEmpty(username)) {
            etUser.setError(getString(R.string.error_field_required));
            focusView = etUser;
            cancel = true;
        } else if (TextUtils.isEmpty(email)) {
            etEmail.setError(getString(R.string.error_field_required));
            focusView = etEmail;
            cancel = true;
        } else if (TextUtils.isEmpty(dominio)) {
            etDominio.setError(getString(R.string.error_field_required));
            focusView = etDominio;
            cancel = true;
        }

        if (cancel) {
            // Hubo error, ponerle el foco al primer campo con error y salir
            focusView.requestFocus();
        } else {
            mForgetPasswordTask = new ForgetPasswordTask();
            // Arguments go in the order domain, user, email, which differs from the order of the
            // fields on screen.
            mForgetPasswordTask.Process(this, dominio, username, email);
        }
    }


    //////// IForgetPasswordTask
    @Override
    public void onForgetPasswordTaskComplete(ResponseBase response) {
        if ((response != null) && response.IsOk) {
            // Only a response with IsOk closes the screen.
            finish();
        } else {
            if (response == null) {
                response = new ResponseBase();
            }
            // On failure the screen stays open and a generic error is added to the response, which
            // is created first if it was null.
            response.AddError("Un error inesperado se ha producido durante el proceso.", "Vuelva a intentarlo por favor.");
        }
    }

    @Override
    public void onForgetPasswordTaskCancelled() {
    }
}

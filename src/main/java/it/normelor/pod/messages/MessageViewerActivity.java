/*
 * Shows one stored notification, chosen by a long id passed in the launching intent, and lets the
 * user close it or delete it. The id is read in onCreate and kept in a field, so the eliminar
 * runnable, run from the confirmation dialog, deletes that same row. Deleting sets RESULT_OK
 * before finishing, while the accept button finishes without setting a result.
 */
package it.normelor.pod.messages;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.normelor.pod.R;
import it.normelor.pod.bdd.MessagesDataBaseHelper;
import it.normelor.pod.common.QuestionDialogHandler;
import it.normelor.pod.common.ResultadoDialogHandler;

public class MessageViewerActivity extends Activity {
    /**
     * Intent extra key that holds the notification id as a long.
     */
    public final static String VALUE_KEY = "runid.message.detail";
    public final static int REQUEST_CODE = 21234;

    private long id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_viewer);

        // A missing extra yields 0, which is treated as no notification and closes the screen at
        // once.
        id = getIntent().getLongExtra(VALUE_KEY, 0);

        if(id == 0) {
            finish();
            return;
        }

        MessagesDataBaseHelper bd = new MessagesDataBaseHelper(MessageViewerActivity.this);
        Notification notification = bd.Get(id);
        bd.close();

        // An id with no stored row also closes the screen without setting a result.
        if(notification == null) {
            finish();
            return;
        }

        ((TextView)findViewById(R.id.tvTitle)).setText(""+notification.Title);
        ((TextView)findViewById(R.id.tvFecha)).setText(""+notification.Fecha);
        ((TextView)findViewById(R.id.tvMessage)).setText(""+notification.Message);



        ImageView btnEliminar = findViewById(R.id.btnEliminar);
        btnEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionDialogHandler questionDialogHandler = new QuestionDialogHandler();

                String titulo = "Notificaciones POD";
                String message = "Esta seguro de descartar esta notificacion.";
                // eliminar is passed as the confirm action and null as the other, so the row is
                // deleted only if the user confirms.
                questionDialogHandler.ShowQuestion(MessageViewerActivity.this, titulo, message, eliminar, null);

            }
        });

        Button btnAceptar = findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageViewerActivity.this.finish();
            }
        });

    }

    Runnable eliminar = new Runnable() {
        @Override
        public void run() {

            MessagesDataBaseHelper bd = new MessagesDataBaseHelper(MessageViewerActivity.this);
            bd.Delete(id);
            bd.close();
            ResultadoDialogHandler.ShowNotifier(MessageViewerActivity.this, "Notificacion descartada.");

            // RESULT_OK is set only on this path, so the caller can tell a deletion from a plain
            // close.
            MessageViewerActivity.this.setResult(Activity.RESULT_OK);
            MessageViewerActivity.this.finish();
        }
    };
}

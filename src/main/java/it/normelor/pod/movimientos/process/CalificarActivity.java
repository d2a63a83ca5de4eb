/*
 * Lets the receiving person rate the delivery, record a name, an ID number and an observation, and
 * sign. A Calificacion arrives as JSON in PROCESS_VALUE_KEY, together with a flag saying whether
 * the receiver's ID is required. Siguiente copies the form into the model and then takes one of
 * three paths. It returns at once if the person declines to rate or sign, opens FirmarActivity for
 * a signature, or shows the model's error message. When the signature comes back, the model is
 * fully validated and returned to the caller as JSON with RESULT_OK. The ID field is checked on
 * every change and marked with a warning or success icon.
 */
package it.normelor.pod.movimientos.process;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.google.gson.Gson;

import it.normelor.pod.R;
import it.normelor.pod.common.Environment;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.models.Calificacion;
import it.normelor.pod.models.Foto;

public class CalificarActivity extends Activity {

	public static final String PROCESS_VALUE_KEY ="runid.process.calificar";
	public static final String REQUIERE_PERSONA_RECIBE_ID_KEY ="runid.process.requiere-persona-recibe-id";
	public static final int REQUEST_KEY=234324554;
	/**
	 * Defaults to false when the caller omits the extra. It decides whether the ID must pass
	 * validation and whether the opt-out checkbox is shown.
	 */
	private boolean requierePersonaRecibeID=false;
	private Calificacion calificacion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calificar);
		// Stretches the window to fill the screen.
		getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);

		final Intent ap = getIntent();
		final String   data=ap.getStringExtra(CalificarActivity.PROCESS_VALUE_KEY);
		if(TextUtils.isEmpty(data))
			finish();

		requierePersonaRecibeID=ap.getBooleanExtra(CalificarActivity.REQUIERE_PERSONA_RECIBE_ID_KEY, false);
		Log.i("bla","ID: " +requierePersonaRecibeID);
		// Gson returns null for empty input, so a fresh Calificacion is used instead of failing on
		// the field reads below.
		calificacion= new Gson().fromJson(data, Calificacion.class);
		if(calificacion==null)
			calificacion=new Calificacion();

		final EditText etPersonaRecibe=(EditText)findViewById(R.id.etPersonaRecibe);
		final EditText etObservacion=(EditText)findViewById(R.id.etObservacion);
		final RatingBar rbCalificacion=(RatingBar)findViewById(R.id.rbCalificacion);
		final CheckBox cbNoCalificaNiFirma=(CheckBox)findViewById(R.id.cbNoCalificaNiFirma);

		final EditText etCedulaPersonaRecibe=(EditText)findViewById(R.id.etCedulaPersonaRecibe);
		final ImageView imgCedula=(ImageView)findViewById(R.id.imgCedula);

		final CheckBox cbNoValidarIdentificacion=(CheckBox)findViewById(R.id.cbNoValidarIdentificacion);
		etPersonaRecibe.setText(calificacion.NombreCalificador);
		etCedulaPersonaRecibe.setText(calificacion.CedulaCalificador);
		etObservacion.setText(calificacion.Observaciones);
		rbCalificacion.setRating(calificacion.Valor);
		// The opt-out checkbox is hidden when no ID is required, but its checked state is still
		// copied into the model on Siguiente.
		cbNoValidarIdentificacion.setVisibility(requierePersonaRecibeID ?  View.VISIBLE : View.GONE);
		cbNoValidarIdentificacion.setChecked(calificacion.UsuarioPideNoValidarIdentificacion);

		// Places the cursor at the end of each prefilled field.
		Selection.setSelection(etObservacion.getText(), etObservacion.getText().toString().length());
		Selection.setSelection(etPersonaRecibe.getText(), etPersonaRecibe.getText().toString().length());
		Selection.setSelection(etCedulaPersonaRecibe.getText(), etCedulaPersonaRecibe.getText().toString().length());


		final Button btnAtrasCancelar=(Button)findViewById(R.id.btnAtrasCancelar);
		btnAtrasCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}});

		//VALIDAR ID.
		final Button btnSiguiente=(Button)findViewById(R.id.btnSiguiente);
		btnSiguiente.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The rating is truncated to an int, so 3.5 stars is stored as 3.
				calificacion.Valor=(int)rbCalificacion.getRating();
				calificacion.CedulaCalificador=etCedulaPersonaRecibe.getText().toString();
				calificacion.NombreCalificador=etPersonaRecibe.getText().toString();
				calificacion.Observaciones=etObservacion.getText().toString();
				calificacion.NoQuiereCalificarNiFirmar=cbNoCalificaNiFirma.isChecked();

				calificacion.UsuarioPideNoValidarIdentificacion=cbNoValidarIdentificacion.isChecked();

				// When no ID is required, isCedulaOk always passes and control moves on to the
				// refusal check.
				if(isCedulaOk())
				{
					// Declining to rate or sign skips the signature step and returns whatever was
					// entered so far.
					if(calificacion.NoQuiereCalificarNiFirmar)
					{
						final Intent intent=new Intent();
						intent.putExtra(CalificarActivity.PROCESS_VALUE_KEY, new Gson().toJson(calificacion));
						setResult(RESULT_OK, intent);
						finish();
					}
					else if(calificacion.canSign(requierePersonaRecibeID))
					{
						final Intent intent=new Intent().setClass(CalificarActivity.this, FirmarActivity.class);
						// An existing signature is sent so FirmarActivity can start from it. The
						// new one returns under the same "runid.process.firmar" key.
						if(calificacion.FirmaCalificador!=null)
							intent.putExtra("runid.process.firmar", new Gson().toJson(calificacion.FirmaCalificador));
						startActivityForResult(intent, FirmarActivity.REQUEST_KEY);
					}
					else
					{
						// GetErrorMessage is called with false before signing and with true after
						// a signature has come back.
						ResultadoDialogHandler.ShowError(CalificarActivity.this,calificacion.GetErrorMessage(requierePersonaRecibeID,false));
					}

				}
				else
				{
					ResultadoDialogHandler.ShowError(CalificarActivity.this,calificacion.GetErrorMessage(requierePersonaRecibeID,false));
				}
			}});
		cbNoCalificaNiFirma.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) 
			{
				// The button reads "aceptar" when the next click will finish the screen and
				// "siguiente" when it will lead to signing.
				if(isChecked)
					btnSiguiente.setText(getResources().getString(R.string.aceptar));
				else
					btnSiguiente.setText(getResources().getString(R.string.siguiente));
			}
		});

		cbNoValidarIdentificacion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// The model's flag is updated first, then validateID runs
				// isIdentificationDocumentValid on that same model.
				if(calificacion!=null)
					calificacion.UsuarioPideNoValidarIdentificacion=cbNoValidarIdentificacion.isChecked();
				validateID(etCedulaPersonaRecibe.getText(),imgCedula);
			}
		});

		etCedulaPersonaRecibe.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				// Checks the ID on every change to the text, so the icon follows the typing.
				validateID(s,imgCedula);

			}
			@Override
			public void afterTextChanged(Editable s) {


			}
		});
		// Sets the icon for an ID that was already filled in from the incoming model.
		validateID(etCedulaPersonaRecibe.getText(),imgCedula);
	}
	/**
	 * An empty ID returns early and leaves the icon as it was. The "id-validator-none" domain
	 * setting also skips the check. Otherwise the icon is made visible, and tapping it tells the
	 * user whether the ID passed.
	 */
	public void validateID(final CharSequence s,final ImageView imgCedula)
	{
		if(s.length()==0)
			return;
		if("id-validator-none".equals(Environment.CurrentUser.Dominio.IDValidator))
			return;
		imgCedula.setVisibility(View.VISIBLE);
		if(!calificacion.isIdentificationDocumentValid(s.toString()))
		{
			imgCedula.setImageResource(R.drawable.warning_circle);
			imgCedula.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ResultadoDialogHandler.ShowNotifier(CalificarActivity.this, "Identificacion no valida.");
				}
			});
		}
		else
		{
			imgCedula.setImageResource(R.drawable.success_circle);
			imgCedula.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ResultadoDialogHandler.ShowNotifier(CalificarActivity.this, "Identificacion correcta.");
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		switch (requestCode) {
			case FirmarActivity.REQUEST_KEY:
				if (resultCode == RESULT_OK) {
					final String firma = data.getStringExtra("runid.process.firmar");

					// Any previous signature is replaced. isValid then checks the whole model, and
					// on failure the screen stays open and shows the errors.
					calificacion.FirmaCalificador = new Gson().fromJson(firma, Foto.class);
					if (calificacion.isValid(requierePersonaRecibeID)) {
						final Intent intent = new Intent();
						intent.putExtra(CalificarActivity.PROCESS_VALUE_KEY, new Gson().toJson(calificacion));
						setResult(RESULT_OK, intent);
						finish();
					} else {
						ResultadoDialogHandler.ShowNotifier(this, calificacion.GetErrorMessage(requierePersonaRecibeID, true));
					}
				}
				break;

		}
	}

	/**
	 * Passes whenever no ID is required. Otherwise the model's ID validator decides on the number
	 * copied from the form.
	 */
	private boolean isCedulaOk()
	{
		if(requierePersonaRecibeID==false)
			return true;
		if(calificacion==null)
			return false;
		return calificacion.isIdentificationDocumentValid(calificacion.CedulaCalificador);
	}
}

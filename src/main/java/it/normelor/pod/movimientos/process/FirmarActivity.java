package it.normelor.pod.movimientos.process;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

import com.google.gson.Gson;

import it.normelor.pod.R;
import it.normelor.pod.common.PathUtils;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.customViews.SignatureView;
import it.normelor.pod.models.Foto;

import java.io.FileNotFoundException;

public class FirmarActivity extends Activity {
	public static final int REQUEST_KEY = 1234087;
	public static final String PROCESS_VALUE_KEY = "runid.process.firmar";
	
	private Foto foto;
	private SignatureView drawView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firmar);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		drawView = (SignatureView) findViewById(R.id.signatureView1);
		
		String json = getIntent().getStringExtra(PROCESS_VALUE_KEY);
		
		if(!TextUtils.isEmpty(json)){
			foto = new Gson().fromJson(json, Foto.class);
			if(foto != null){
				// If the stored image can't be read, the pad starts blank; accept then saves what
				// is drawn in a new file.
				try {
					drawView.setSignatureBitmap(foto.getBitmap());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		
		Button btnAtrasCancelar = (Button)findViewById(R.id.btnAtrasCancelar);
		Button btnAceptar = (Button)findViewById(R.id.btnAceptar);
		Button btnLimpiar = (Button)findViewById(R.id.btnLimpiar);
		
		btnAtrasCancelar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnLimpiar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				drawView.clear();
				if(foto != null) {					
					try {
						if(!TextUtils.isEmpty(foto.rutaFisica)){
							foto.deleteBitmap();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// The path is reset even if deletion failed, so the next accept saves a new
					// file.
					foto.rutaFisica = "";
				}
			}
		});
		
		btnAceptar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if(foto == null){
						foto = new Foto("pod.foto.firma");
					}
					// The pad is written to a new file on every accept, so strokes added to a
					// reopened signature, or a signature drawn over one that could not be read,
					// are kept. The old file stays for a caller that cancels.
					foto.rutaFisica = PathUtils.saveToInternalSorage(FirmarActivity.this, foto.tipoFotoKey, drawView.getSignatureBitmap());
					Intent i = new Intent();
					i.putExtra(PROCESS_VALUE_KEY, new Gson().toJson(foto));
					setResult(RESULT_OK, i);
					finish();					
				} catch (Exception e) {
					e.printStackTrace();
					ResultadoDialogHandler.ShowError(FirmarActivity.this, e.getMessage());
				}
			}
		});
	}
}

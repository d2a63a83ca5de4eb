/*
 * Shows one delivery point's details and lets the driver geo-tag it, navigate to it, or open the
 * movements screen for delivery, pickup or arrival. The point arrives as JSON in an intent extra.
 * If the local database holds unsynced changes for it, onCreate shows those instead. The field pe
 * is shared state: the geo-tag runnable writes coordinates into it, saves it and starts a sync
 * task that reports back through onSavePuntosEntregaTaskComplete, and navigateTo reads those
 * coordinates.
 */
package it.normelor.pod.puntoEntrega;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import it.normelor.pod.BaseActivity;
import it.normelor.pod.R;
import it.normelor.pod.bdd.PuntoEntregaDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.common.QuestionDialogHandler;
import it.normelor.pod.common.ResultadoDialogHandler;
import it.normelor.pod.models.Posicion;
import it.normelor.pod.movimientos.MovimientosSeleccionadosActivity;
import it.normelor.pod.webService.entities.PuntoEntrega;
import it.normelor.pod.webService.response.ResponseBase;
import it.normelor.pod.webService.task.SavePuntosEntregaInfoTask;

public class PuntoEntregaActivity extends BaseActivity implements
		SavePuntosEntregaInfoTask.ISavePuntosEntregaInfoTask {
	/**
	 * Intent extra key whose value must be a Gson-serialized PuntoEntrega, because onCreate
	 * decodes it and then reads DireccionID from the result.
	 */
	public static final String PUNTO_ENTREGA = "runid.pod.puntoEntrega";
	/**
	 * The point on screen. It starts as the intent copy, may be replaced by the database copy in
	 * onCreate, and is changed in place when a geo-position is captured.
	 */
	private PuntoEntrega pe;
	/**
	 * Only assigned when a captured position passes the checks and has been saved locally.
	 */
	private SavePuntosEntregaInfoTask task = null;
	/**
	 * Kept as a field, unlike the other labels, because the geo-tag runnable rewrites it after
	 * onCreate has returned.
	 */
	private TextView tvGeoReferencia;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_punto_entrega);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		String puntoEntrega = getIntent().getStringExtra(PUNTO_ENTREGA);
		pe = new Gson().fromJson(puntoEntrega, PuntoEntrega.class);

		TextView tvPuntoEntrega = (TextView) findViewById(R.id.tvPuntoEntrega);
		TextView tvCiudad = (TextView) findViewById(R.id.tvCiudad);
		TextView tvDireccion = (TextView) findViewById(R.id.tvDireccion);
		TextView tvDireccionReferencia = (TextView) findViewById(R.id.tvDireccionReferencia);
		TextView tvIdentificacion=(TextView) findViewById(R.id.tvPuntoEntregaIdentificacion);
		tvGeoReferencia=(TextView) findViewById(R.id.tvDireccionGeoReferencia);

		PuntoEntregaDataBaseHelper db = new PuntoEntregaDataBaseHelper(this);
		// A local record for this DireccionID means pending unsynced edits, so the stored copy
		// replaces the intent copy. The database is closed right after on both paths.
		if (db.ThereIs(pe.DireccionID)) {
			ResultadoDialogHandler
					.ShowNotifier(
							this,
							"El punto de entrega que acaba de abrir tiene cambios pendientes por sincronizar. Se pintaran los datos que estan pendientes de sincronizar.");
			pe = db.Get(pe.DireccionID);
		}

		db.close();

		// Each null or empty field shows a fixed placeholder text instead of a blank label.
		tvPuntoEntrega.setText(TextUtils.isEmpty(pe.Empresa) ? "No tiene nombre"
				: pe.Empresa);
		tvCiudad.setText(TextUtils.isEmpty(pe.Ciudad) ? "El dato de la ciudad no esta disponible."
				: pe.Ciudad);
		tvDireccion.setText(TextUtils.isEmpty(pe.Direccion) ? "El dato de la direccion no esta disponible."
				: pe.Direccion);
		tvDireccionReferencia
				.setText(TextUtils.isEmpty(pe.DireccionAdicional) ? "Informacion adicional de la direccion no esta disponible."
						: pe.DireccionAdicional);
		tvIdentificacion.setText(TextUtils.isEmpty(pe.RucEmpresa) ? "Identificacion no disponible."
				: pe.RucEmpresa);
		tvGeoReferencia.setText(TextUtils.isEmpty(pe.getCoordenadasGeoReferencia()) ? "Geo-referencia no disponible." : pe.getCoordenadasGeoReferencia());

		Button btnGeoReferencia = (Button) findViewById(R.id.btnPESetGeoReferencia);
		Button btnDirigeme = (Button) findViewById(R.id.btnPEDirigeme);
		Button btnRecepcion = (Button) findViewById(R.id.btnPERecepcion);
		Button btnRetiro = (Button) findViewById(R.id.btnPERetiro);
		Button btnNotificarArribo = (Button) findViewById(R.id.btnPENotificarArribo);

		btnGeoReferencia
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The runnable from capturarGeoPosicionYGuadar is handed to the question
						// dialog as its action, with null for the other action. The message
						// carries two line separators before the final question.
						new QuestionDialogHandler()
								.ShowQuestion(
										PuntoEntregaActivity.this,
										getString(R.string.app_name),
										String.format(
												"La aplicacion tomara su ubicacion actual y la asociara con este punto de entrega, por lo tanto debe estar situado en el punto de entrega exacto. %s %s Desea continuar?",
												System.getProperty("line.separator"), System.getProperty("line.separator")),
										capturarGeoPosicionYGuadar(), null);
					}
				});

		btnDirigeme.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				navigateTo();
			}
		});

		btnRecepcion
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent().setClass(PuntoEntregaActivity.this, MovimientosSeleccionadosActivity.class);
						intent.putExtra("runid.from.key", "runid.from.puntosDeEntrega");
						intent.putExtra("runid.todo.key", "pod.despacho");
						intent.putExtra("runid.value.key", pe.DireccionID);
						startActivityForResult(intent, MovimientosSeleccionadosActivity.REQUEST_KEY);
					}
				});

		btnRetiro
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent().setClass(PuntoEntregaActivity.this, MovimientosSeleccionadosActivity.class);
						intent.putExtra("runid.from.key", "runid.from.puntosDeEntrega");
						intent.putExtra("runid.todo.key", "pod.retiro");
						intent.putExtra("runid.value.key", pe.DireccionID);
						startActivityForResult(intent, MovimientosSeleccionadosActivity.REQUEST_KEY);
					}
				});

		btnNotificarArribo
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent().setClass(PuntoEntregaActivity.this, MovimientosSeleccionadosActivity.class);
						intent.putExtra("runid.from.key", "runid.from.puntosDeEntrega");
						// An empty task value is what separates arrival notification from the
						// delivery and pickup modes.
						intent.putExtra("runid.todo.key", "");
						intent.putExtra("runid.value.key", pe.DireccionID);
						startActivityForResult(intent, MovimientosSeleccionadosActivity.REQUEST_KEY);
					}
				});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three action buttons share request code REQUEST_KEY. Any of them returning RESULT_OK
		// closes this screen as well.
		if(requestCode == MovimientosSeleccionadosActivity.REQUEST_KEY && resultCode == Activity.RESULT_OK){
			finish();
		}
	}

	/**
	 * A position is rejected when it is null or when either coordinate is exactly 0, so latitude
	 * -0.18 with longitude 0 shows the GPS error. Accepted values are stored as strings by
	 * concatenation, so -0.1807 becomes "-0.1807". The local save comes before the sync task
	 * starts, so reopening this point later finds the database copy and shows the new coordinates.
	 * The label then shows p.toString() rather than getCoordenadasGeoReferencia.
	 */
	private Runnable capturarGeoPosicionYGuadar() {
		return new Runnable() {

			@Override
			public void run() {
				Posicion p = Environment.getLatLon(PuntoEntregaActivity.this);
				if(p==null || p.Latitude == 0 || p.Longitude == 0){
					ResultadoDialogHandler.Show(PuntoEntregaActivity.this, "Geo-posicionamiento", "No se pudo obtener su posicion actual. Por favor verifique que tenga habilitado el GPS y vuelva a intentarlo.", false);
				} else{
					pe.GeoLatitud=""+p.Latitude;
					pe.GeoLongitud=""+p.Longitude;
					pe.ProveedorPosicionamiento=p.BestProvider;
					PuntoEntregaDataBaseHelper db = new PuntoEntregaDataBaseHelper(PuntoEntregaActivity.this);
					db.Save(pe);
					db.close();
					task = new SavePuntosEntregaInfoTask();
					task.Process(PuntoEntregaActivity.this);
					tvGeoReferencia.setText(p.toString());
				}
			}
		};
	}

	private void navigateTo() {
		try
		{
		    String url = "";
		    if(!TextUtils.isEmpty(pe.GeoLatitud) && !TextUtils.isEmpty(pe.GeoLongitud)){
		    	url = String.format("waze://?ll=%s,%s&navigate=yes",
		    			pe.GeoLatitud, pe.GeoLongitud);
		    }
		    else{
		    	// The address is URL-encoded, so "Av 10 de Agosto #5" becomes
		    	// "Av%2010%20de%20Agosto%20%235". Direccion must not be null on this path.
		    	url = String.format("waze://?q=%s&navigate=yes",Uri.encode(pe.Direccion));
		    }
		    Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
		    startActivity( intent );
		}
		catch ( ActivityNotFoundException ex  )
		{
		    // Waze is not installed: open its store page
		    Intent intent =
		            new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.waze" ) );
		    startActivity(intent);
		}
	}

	@Override
	public void onSavePuntosEntregaTaskCancelled() {
	}

	@Override
	public void onSavePuntosEntregaTaskComplete(ResponseBase response) {
		ResultadoDialogHandler.Show(this, response);
	}
}

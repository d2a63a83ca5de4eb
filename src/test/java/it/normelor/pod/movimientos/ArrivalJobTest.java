/*
 * Runs the arrival notification from the movement selection screen through its process screen
 * against an in-process stub, then checks the arrival type rules on the model alone. Child screens
 * are opened by clicking a button and building the activity from the intent the parent started for
 * a result, and their results are fed back by hand, so open and back must be paired in that order.
 * Each test starts signed in with a plate and stops the stub afterwards.
 */
package it.normelor.pod.movimientos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import it.normelor.pod.R;
import it.normelor.pod.TestSupport;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.models.Foto;
import it.normelor.pod.models.ProcesoNotificacionArribo;
import it.normelor.pod.movimientos.process.FotosActivity;
import it.normelor.pod.movimientos.process.ObservacionActivity;
import it.normelor.pod.movimientos.process.OperationResultActivity;
import it.normelor.pod.webService.entities.HistorialArribo;
import podstub.PodStub;

/**
 * J19 from the selection screen against the in-process stub (plate PBA-1234; arrival types 1, 2
 * with observation, 3 with observation and photos), then the rule the arrival types set.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrivalJobTest {

	private PodStub stub;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		TestSupport.storageAsOnADevice();
		stub = TestSupport.signedIn(ctx, "PBA-1234");
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private static <T extends Activity> T open(Activity from, int button, Class<T> cls) {
		from.findViewById(button).performClick();
		// peek leaves the request queued, so back can take it later and reuse its request code.
		Intent i = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static void back(Activity child, Activity to) {
		ShadowActivity.IntentForResult req = shadowOf(to).getNextStartedActivityForResult();
		// Delivers the child's result code and intent to the parent as if the child had returned.
		shadowOf(to).callOnActivityResult(req.requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The next activity of that class started for a result, passing over the others. */
	private static Intent started(Activity a, Class<?> cls) {
		ShadowActivity.IntentForResult r;
		// Each pass consumes a queued request, dropping other screens; null comes back when the
		// queue runs dry, so a waitFor around it can try again.
		while ((r = shadowOf(a).getNextStartedActivityForResult()) != null)
			if (r.intent.getComponent() != null && cls.getName().equals(r.intent.getComponent().getClassName()))
				return r.intent;
		return null;
	}

	private static String finalizar(Activity proc) {
		proc.findViewById(R.id.btnFinalizar).performClick();
		// The dialog is read once waitFor returns; validation errors and the confirmation question
		// both arrive as its message.
		TestSupport.waitFor(() -> true);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void arriboConObservacionYFotoSeGuardaEnLosMovimientosYElServidor() throws Exception {
		// The fix's latitude is later expected as the string "-0.18" in each saved arrival record.
		TestSupport.gpsFix(ctx, -0.18, -78.48);
		Activity sel = Robolectric.buildActivity(MovimientosSeleccionadosActivity.class,
				new Intent(ctx, MovimientosSeleccionadosActivity.class).putExtra("runid.from.key", "runid.from.movimientos")
						.putExtra("runid.todo.key", "").putExtra("runid.value.key", new long[] {1001, 1003})).setup().get();
		NotificacionArriboProcessActivity proc = open(sel, R.id.btnSiguienteAceptar, NotificacionArriboProcessActivity.class);
		Spinner tipos = proc.findViewById(R.id.spTipoArribo);
		assertEquals(3, tipos.getCount());
		tipos.setSelection(2); // ACR - Acceso restringido: observation and photos
		TestSupport.waitFor(() -> true);
		// Type 3 with nothing added reports both missing items, photo first, each line ending in a
		// newline.
		assertEquals("Debe capturar al menos una foto.\nDebe ingresar las observaciones del transportista.\n", finalizar(proc));

		ObservacionActivity obs = open(proc, R.id.btnAgregarObservacion, ObservacionActivity.class);
		((EditText) obs.findViewById(R.id.etObservacion)).setText("Guardia no permite el ingreso");
		obs.findViewById(R.id.btnAceptar).performClick();
		back(obs, proc);

		FotosActivity fotos = open(proc, R.id.btnCapturarFotos, FotosActivity.class);
		TestSupport.shoot(fotos);
		fotos.findViewById(R.id.btnAceptar).performClick();
		back(fotos, proc);

		assertEquals("Realmente desea realizar la notificacion de arribo?", finalizar(proc));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-slot array lets the lambda store the found intent, since captured locals must be
		// effectively final.
		Intent[] i = new Intent[1];
		TestSupport.waitFor(() -> (i[0] = started(proc, OperationResultActivity.class)) != null);
		Activity res = Robolectric.buildActivity(OperationResultActivity.class, i[0]).setup().get();
		assertEquals(3, ((LinearLayout) res.findViewById(R.id.llInfos)).getChildCount()); // two movements, the photo
		// One photo reaches the server for the two movements.
		assertEquals(1, stub.pictures().size());

		MovimientosDataBaseHelper db = new MovimientosDataBaseHelper(ctx);
		// Both selected movements get an arrival record with the same type, latitude and
		// observation.
		for (long id : new long[] {1001, 1003}) {
			HistorialArribo h = db.GetMovimientoFromJSON(id).HistorialesArribo.get(0);
			assertEquals(3, h.TipoArriboID);
			assertEquals("-0.18", h.GeoLatitud);
			assertEquals("Guardia no permite el ingreso", h.ObservacionTransportista);
		}
		db.close();
	}

	// What each arrival type's flags require before Finalizar goes on
	@Test
	public void elTipoDeArriboExigeLoQueIndicanSusBanderas() throws Exception {
		ProcesoNotificacionArribo p = new ProcesoNotificacionArribo(null, "", new long[] {1001});
		assertEquals("Debe seleccionar un motivo.", p.isValid());
		// An id outside the catalog counts as no choice at all.
		p.setSelectedTipoArriboID(9); // not in the catalog
		assertEquals("Debe seleccionar un motivo.", p.isValid());
		p.setSelectedTipoArriboID(1);
		assertEquals("", p.isValid());
		p.setSelectedTipoArriboID(2);
		assertEquals("Debe ingresar las observaciones del transportista.\n", p.isValid());
		// The observation set here stays for type 3, so only the photo is missing there.
		p.setObservacionTransportista("Espera de 20 minutos");
		assertEquals("", p.isValid());
		p.setSelectedTipoArriboID(3);
		assertEquals("Debe capturar al menos una foto.\n", p.isValid());
		p.setFotos(Arrays.asList(new Foto("/sdcard/a.jpg", "pod.foto.seguimiento")));
		assertEquals("", p.isValid());
	}

	// The server's reply is lost (an empty body): the failure reaches the result screen
	@Test
	public void unaRespuestaVaciaSeMuestraComoError() throws Exception {
		// Cuts the stub's next reply to the save call, so the process gets an empty body.
		stub.cutNextReply.put("SaveProcesoNotificacionArribo", 0);
		TestSupport.gpsFix(ctx, -0.18, -78.48);
		Activity sel = Robolectric.buildActivity(MovimientosSeleccionadosActivity.class,
				new Intent(ctx, MovimientosSeleccionadosActivity.class).putExtra("runid.from.key", "runid.from.movimientos")
						.putExtra("runid.todo.key", "").putExtra("runid.value.key", new long[] {1001})).setup().get();
		NotificacionArriboProcessActivity proc = open(sel, R.id.btnSiguienteAceptar, NotificacionArriboProcessActivity.class);
		((Spinner) proc.findViewById(R.id.spTipoArribo)).setSelection(0);
		TestSupport.waitFor(() -> true);
		assertEquals("Realmente desea realizar la notificacion de arribo?", finalizar(proc));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] i = new Intent[1];
		TestSupport.waitFor(() -> (i[0] = started(proc, OperationResultActivity.class)) != null);
		Activity res = Robolectric.buildActivity(OperationResultActivity.class, i[0]).setup().get();
		// The result screen's title reports the error instead of success.
		assertEquals("  :'(     ERROR", ((TextView) res.findViewById(R.id.tvTitulo)).getText().toString());
	}
}

package it.normelor.pod;

import static it.normelor.pod.SessionJobsTest.answerYes;
import static it.normelor.pod.SessionJobsTest.started;
import static it.normelor.pod.SessionJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raltebex.core.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import it.normelor.pod.account.ChangePasswordActivity;
import it.normelor.pod.account.LoginActivity;
import it.normelor.pod.bdd.MemoryDataBaseHelper;
import it.normelor.pod.bdd.MessagesDataBaseHelper;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.messages.Notification;
import it.normelor.pod.webService.ServiceMethods;
import it.normelor.pod.webService.entities.Movimiento;
import it.normelor.pod.webService.entities.RecepcionToSave;
import it.normelor.pod.webService.request.GetMovimientosRequest;
import it.normelor.pod.webService.request.RequestBase;
import it.normelor.pod.webService.request.SaveRecepcionRequest;
import it.normelor.pod.webService.response.GetMovimientosResponse;
import it.normelor.pod.webService.response.GetParametrosResponse;
import podstub.PodStub;

/** Settings tab jobs J9-J12 (issue 6) against the stub, then the clear-cache branches. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionJobsTest.RealTabActivity.class, SessionJobsTest.RealTabHost.class, SessionJobsTest.RealTabSpec.class, SessionJobsTest.TabContents.class})
public class SettingsJobsTest {
	// Toast text shown after a successful settings job; the waits and asserts compare against it.
	private static final String DONE = "Operacion realizada correctamente.";
	private Context app;
	private PodStub stub;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Turns the global automatic-time setting on for every test, before the sign-in below
		// runs.
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
		// No plates are passed, so nothing is downloaded; tests that need movements store them
		// with storeMovements.
		stub = TestSupport.signedIn(app);
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private Activity settingsTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Selecting the tab at index 5 makes the tab host start the activity registered as
		// "tabSettings", which the next line then looks up by that id.
		main.getTabHost().setCurrentTab(5);
		return main.getLocalActivityManager().getActivity("tabSettings");
	}

	private static <T extends RequestBase> T asUser(T request) {
		request.UsuarioID = Environment.CurrentUser.ID;
		request.DominioID = Environment.CurrentUser.Dominio.ID;
		request.UserName = Environment.CurrentUser.UserName;
		return request;
	}

	/** Stores the plate's movements as downloaded, plus copies under the given ids. */
	private static void storeMovements(long... copies) throws Exception {
		GetMovimientosRequest q = asUser(new GetMovimientosRequest());
		q.Placa = "PBA-1234";
		Gson gson = new Gson();
		List<Movimiento> movs = gson.fromJson(HttpUtil.Post(ServiceMethods.getPodServicesUriFor("/getMovimientos"), gson.toJson(q)), GetMovimientosResponse.class).movimientos;
		for (long id : copies) {
			// The JSON round trip gives an independent clone of the first movement, so changing
			// its ID leaves the original untouched; storeMovements(1004) stores the plate's
			// movements plus such a clone under 1004.
			Movimiento copy = gson.fromJson(gson.toJson(movs.get(0)), Movimiento.class);
			copy.ID = id;
			movs.add(copy);
		}
		MovimientosDataBaseHelper db = new MovimientosDataBaseHelper(RuntimeEnvironment.getApplication());
		db.SaveMovimientos(movs);
		db.close();
	}

	// A set, so the asserts do not depend on the order in which the database returns pending rows.
	private HashSet<Long> pendingIds() {
		HashSet<Long> ids = new HashSet<>();
		MovimientosDataBaseHelper db = new MovimientosDataBaseHelper(app);
		for (Movimiento m : db.GetMovimientosPendientes())
			ids.add(m.ID);
		db.close();
		return ids;
	}

	private static void clearCache(Activity settings) {
		settings.findViewById(R.id.btnClearCache).performClick();
		answerYes();
		// Also stops once the latest dialog is no longer a progress dialog, which covers the
		// branch where the server refuses and no success toast appears.
		TestSupport.waitFor(() -> DONE.equals(ShadowToast.getTextOfLatestToast())
				|| !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
	}

	@Test
	public void j9_signOutForgetsEveryMemoryEntryAndTheNextStartAsksLogin() {
		Activity settings = settingsTab();
		settings.findViewById(R.id.btnCerrarSesion).performClick();
		answerYes();
		assertTrue(settings.isFinishing());
		MemoryDataBaseHelper db = new MemoryDataBaseHelper(app);
		for (String key : new String[] {"runid.user", "runid.catalogs", "runid.selected_environment", "runid.environments", "runid.common.environments"})
			assertNull(key, db.GetMemory(key));
		db.close();

		// Restarts the session state, so MainActivity below starts as it would in a fresh process.
		SessionJobsTest.newProcess();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNotNull(started(LoginActivity.class));
	}

	@Test
	public void j10_updateCatalogsReplacesStoredAndLoadedOnesAndRedrawsLinks() {
		MemoryDataBaseHelper db = new MemoryDataBaseHelper(app);
		// Seeds stored catalogs with no links, and empties the loaded lists, so the links area
		// starts hidden.
		db.SaveMemory("runid.catalogs", "{\"IsOk\":true,\"Links\":[]}");
		Environment.Links = new ArrayList<>();
		Environment.TiposBulto = new ArrayList<>();
		Activity settings = settingsTab();
		LinearLayout links = settings.findViewById(R.id.llLinks);
		assertEquals(View.GONE, links.getVisibility());

		settings.findViewById(R.id.btnActualizarCatalogo).performClick();
		answerYes();
		TestSupport.waitFor(() -> DONE.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, Environment.TiposBulto.size());
		assertEquals(3, links.getChildCount());
		// The stored response now holds two links, while the layout above is expected to hold
		// three children.
		assertEquals(2, new Gson().fromJson(db.GetMemory("runid.catalogs").getContent(app), GetParametrosResponse.class).Links.size());
		db.close();
	}

	@Test
	public void j11_clearCacheDropsOldMessagesAnnulledMovementsAndMarksReceivedOnes() throws Exception {
		storeMovements(1004);
		SaveRecepcionRequest reception = asUser(new SaveRecepcionRequest());
		reception.MotivoID = 1;
		reception.MovimientosToSave = Arrays.asList(new RecepcionToSave(1002, null));
		// Records reception of 1002 on the server only, so clear cache must learn it from there.
		HttpUtil.Post(ServiceMethods.getPodServicesUriFor("/SaveReception"), new Gson().toJson(reception));
		MessagesDataBaseHelper messages = new MessagesDataBaseHelper(app);
		Notification old = messages.Save("Antiguo", "Viejo", "", "", 10);
		// Pushes the first message's registration date far back so clear cache treats it as old.
		messages.getWritableDatabase().execSQL("UPDATE mensajes SET fecha_registro_interno = '20000101_000000' WHERE ID = ?", new Object[] {old.ID});
		Notification recent = messages.Save("Reciente", "Nuevo", "", "", 10);

		clearCache(settingsTab());
		assertEquals(DONE, ShadowToast.getTextOfLatestToast());
		assertNull(messages.Get(old.ID));
		assertNotNull(messages.Get(recent.ID));
		messages.close();
		// 1002 leaves the pending set because it was received, and 1004 is deleted because it was
		// annulled.
		assertEquals(new HashSet<>(Arrays.asList(1001L, 1003L)), pendingIds());
		MovimientosDataBaseHelper movs = new MovimientosDataBaseHelper(app);
		assertFalse(movs.IsThereMovimiento(1004));
		assertTrue(movs.GetMovimiento(1002).RecepcionRealizada);
		movs.close();
	}

	@Test
	public void j12_linksOpenTheWebViewerAndChangePasswordOpensItsScreen() {
		Activity settings = settingsTab();
		LinearLayout links = settings.findViewById(R.id.llLinks);
		// Child 1 of the links layout is expected to be the driver manual entry.
		TextView manual = links.getChildAt(1).findViewById(R.id.btnLink);
		assertEquals("Manual del conductor", manual.getText().toString());
		manual.performClick();
		// The viewer is built from the intent the click started, so its title and URL come from
		// that link.
		WebViewerActivity viewer = Robolectric.buildActivity(WebViewerActivity.class, started(WebViewerActivity.class)).setup().get();
		assertEquals("Manual del conductor", text(viewer, R.id.tvTituloInfoAdicional));
		assertTrue(shadowOf((WebView) viewer.findViewById(R.id.wvContenidoInfoAdicional)).getLastLoadedUrl().endsWith("/help/manual"));

		settings.findViewById(R.id.btnCambiarClave).performClick();
		assertNotNull(started(ChangePasswordActivity.class));
	}

	// ---- clear-cache branches

	@Test
	public void clearCacheKeepsMovementsTheServerDoesNotKnowOrRefusesToAnswerFor() throws Exception {
		storeMovements(9999);
		Activity settings = settingsTab();
		clearCache(settings);
		assertEquals(new HashSet<>(Arrays.asList(1001L, 1002L, 1003L, 9999L)), pendingIds());

		Environment.CurrentUser.ID = 0; // the server refuses the call
		// Clears the earlier success toast so the null check below sees only this run.
		ShadowToast.reset();
		clearCache(settings);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(4, pendingIds().size());
	}
}

package it.normelor.pod;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import it.normelor.pod.account.LoginActivity;
import it.normelor.pod.bdd.MemoryDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.webService.entities.account.Domain;
import podstub.PodStub;

/**
 * Shared test helpers around the backend stand-in (stubs/podstub, data in stubs/seed.json):
 * - environments: "production" (Producción; domains andes, pacifico), "testing" (Pruebas; andes)
 * - users (domain/user/password): andes/jperez/clave123 (jperez@andes.test),
 *   andes/mlopez/temporal1 (DebeCambiarPassword), pacifico/cruiz/clave456
 * - plates: andes PBA-1234 -> 1001, 1002 despacho, 1003 retiro (1004 annulled);
 *   andes GYE-5678 -> 1005 retiro, 1006 despacho; pacifico MNT-4321 -> 2001 despacho
 * - reasons: despacho 1 final (no extras), 2 final (rating + receiver ID), 3 final partial (one
 *   movement, packages, observation, photos), 4/5 not final (observation / photos);
 *   retiro 6 final, 7 final (temperature), 8 not final (observation). Arrival types 1, 2 (obs), 3 (obs + photos)
 * - delivery points 501, 502 (no coordinates) Quito; 503, 504 (no coordinates) Guayaquil; 601 Manta
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the stub and stores its URL as the app's "runid.common.environments"; clears the session statics. */
	public static PodStub startStubAndPoint(Context context) {
		Environment.CurrentUser = null;
		Environment.CurrentServiceEnvironment = null;
		Environment.ServiceEnvironments = null;
		Environment.CategoriasMotivo = null;
		Environment.PrioridadesMovimiento = null;
		Environment.TiposArribo = null;
		Environment.TiposBulto = null;
		Environment.TiposFoto = null;
		Environment.TiposMovimiento = null;
		Environment.Links = null;
		PodStub stub = PodStub.start();
		MemoryDataBaseHelper db = new MemoryDataBaseHelper(context);
		db.SaveMemory("runid.common.environments", new Gson().toJson(stub.runidUrl(), String.class));
		db.close();
		return stub;
	}

	/** Signs in through the real LoginActivity (production environment), as a driver does. */
	public static void signIn(Context context, String domainKey, String user, String password) {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		Spinner spinner = login.findViewById(R.id.domainSpinner);
		waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			if (((Domain) spinner.getAdapter().getItem(i)).DomainKey.equals(domainKey))
				spinner.setSelection(i);
		((TextView) login.findViewById(R.id.etUserName)).setText(user);
		login.mPasswordView.setText(password);
		login.mSignInButton.performClick();
		waitFor(() -> login.isFinishing() || login.mPasswordView.getError() != null);
		assertTrue("sign-in failed: " + login.mPasswordView.getError(), login.isFinishing());
		controller.pause().stop().destroy();
	}

	/** Idles the main looper until cond holds, letting background tasks finish; fails after 20 s. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			assertTrue("condition not met within 20 s", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}

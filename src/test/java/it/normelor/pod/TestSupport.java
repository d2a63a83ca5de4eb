package it.normelor.pod;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import it.normelor.pod.account.LoginActivity;
import it.normelor.pod.bdd.MemoryDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.movimientos.GetMovimientosActivity;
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

	/**
	 * Starts the stub, signs in as andes/jperez and downloads the plates; then forgets the activities
	 * started so far (the sign-in's permission request).
	 */
	public static PodStub signedIn(Context context, String... plates) {
		PodStub stub = startStubAndPoint(context);
		signIn(context, "andes", "jperez", "clave123");
		for (String plate : plates)
			download(plate);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return stub;
	}

	/** Downloads the plate's movements through GetMovimientosActivity, as a driver does. */
	public static void download(String plate) {
		GetMovimientosActivity get = Robolectric.buildActivity(GetMovimientosActivity.class).setup().get();
		((EditText) get.findViewById(R.id.etPlaca)).setText(plate);
		get.findViewById(R.id.btnDescargarMovimientos).performClick();
		waitFor(get::isFinishing);
	}

	/**
	 * As on a device: storage mounted, the public directories (Pictures...) under the external root.
	 * FileProvider keeps its roots in a static cache, while each Robolectric test gets new storage dirs: clear it.
	 */
	public static void storageAsOnADevice() throws Exception {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
		// A camera app too: FotosActivity opens the camera only when one answers ACTION_IMAGE_CAPTURE.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** The host's camera: writes a small JPEG where the activity asked, answers OK; gives the camera's intent. */
	public static Intent shoot(Activity a) throws Exception {
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		try (OutputStream os = a.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		shadowOf(a).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		return camera.intent;
	}

	/** A GPS fix at the given place, with the provider on. */
	public static void gpsFix(Context context, double latitude, double longitude) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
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

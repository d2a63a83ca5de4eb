/*
 * Drives the sign-in, session, password and message screens under Robolectric, with a fresh
 * PodStub for each test, and checks what they show, start and store. Shadows let the real tab code
 * run and build each tab's activity once, so tests reach a tab's activity through tab(). Helpers
 * consume started intents, answer dialogs, clear the static session with newProcess and backdate
 * the stored session with ageSession. Tests combine these helpers to act out restarts of the app.
 */
package it.normelor.pod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import it.normelor.pod.account.ChangePasswordActivity;
import it.normelor.pod.account.ForgetPasswordActivity;
import it.normelor.pod.account.LoginActivity;
import it.normelor.pod.account.RunidEnviromentSelectorActivity;
import it.normelor.pod.bdd.Memory;
import it.normelor.pod.bdd.MemoryDataBaseHelper;
import it.normelor.pod.bdd.MessagesDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.messages.MessageViewerActivity;
import it.normelor.pod.webService.entities.account.Domain;
import it.normelor.pod.webService.entities.account.Usuario;
import it.normelor.pod.webService.response.GetParametrosResponse;
import podstub.PodStub;

/** Session jobs J1-J8 (issue 5) against the stub, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionJobsTest.RealTabActivity.class, SessionJobsTest.RealTabHost.class, SessionJobsTest.RealTabSpec.class, SessionJobsTest.TabContents.class})
public class SessionJobsTest {

	/** Robolectric's TabActivity/TabHost shadows draw no tab indicators; these let the framework's own code run. */
	@Implements(android.app.TabActivity.class)
	public static class RealTabActivity extends org.robolectric.shadows.ShadowActivityGroup {
	}

	@Implements(android.widget.TabHost.class)
	public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
	}

	@Implements(android.widget.TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Robolectric's ActivityThread can't embed tab contents: each tab's activity is built by Robolectric, once per tag. */
	@Implements(android.app.LocalActivityManager.class)
	public static class TabContents {
		/**
		 * Activities started for tab contents, keyed by tab id. A repeated start for a known id
		 * returns the existing activity's window, and getActivity returns null for an id never
		 * started.
		 */
		private final Map<String, Activity> started = new HashMap<>();

		@Implementation
		protected android.view.Window startActivity(String id, Intent intent) {
			// Each new tab activity is created, started and resumed with the tab's own intent; its
			// class is loaded by the name in the intent's component.
			if (!started.containsKey(id))
				started.put(id, Robolectric.buildActivity(ReflectionHelpers.loadClass(getClass().getClassLoader(),
						intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create().start().resume().get());
			return started.get(id).getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.get(id);
		}
	}

	Context app;
	PodStub stub;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
		// Each test gets a fresh stub, which tearDown stops. Nobody is signed in until a test
		// signs in, so MainActivity asks for the login.
		stub = TestSupport.startStubAndPoint(app);
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/** The next started intent for cls (others, such as permission requests, are passed over). */
	static Intent started(Class<?> cls) {
		// Intents for other classes are used up on the way, so a later call cannot see them; null
		// means the queue ran out without a match.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
				return i;
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void answerYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the positive button posted before the test goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A new process: the statics are empty again, the stored memory stays. */
	static void newProcess() {
		// Clears the in-memory session fields, so MainActivity has to rebuild them from the stored
		// memory as it would after a restart.
		Environment.CurrentUser = null;
		Environment.CurrentServiceEnvironment = null;
		Environment.CategoriasMotivo = null;
		Environment.TiposMovimiento = null;
		Environment.Links = null;
	}

	/** Moves the stored session's date the given days back. */
	void ageSession(int days) {
		// Example: 14 days gives 14 * 86,400,000 = 1,209,600,000 ms back, and the L suffix keeps
		// the product in long arithmetic. The update touches only rows whose key_type is
		// runid.user.
		String date = new SimpleDateFormat(Memory.DATE_FORMAT).format(new Date(System.currentTimeMillis() - days * 86400000L));
		MemoryDataBaseHelper db = new MemoryDataBaseHelper(app);
		db.getWritableDatabase().execSQL("UPDATE memories SET sync_date = ? WHERE key_type = 'runid.user'", new Object[] {date});
		db.close();
	}

	static Activity tab(MainActivity main, String title) {
		// Tab activities are registered under "tab" plus the tab title, for example tabHome.
		return main.getLocalActivityManager().getActivity("tab" + title);
	}

	LoginActivity loginWithDomains(ActivityController<LoginActivity> controller, int count) {
		// The domains load after setup, and the wait ends once the spinner's adapter holds the
		// expected count.
		LoginActivity login = controller.setup().get();
		Spinner spinner = login.findViewById(R.id.domainSpinner);
		TestSupport.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == count);
		return login;
	}

	static void signInOn(LoginActivity login, String user, String password) {
		TextView userView = login.findViewById(R.id.etUserName);
		userView.setText(user);
		login.mPasswordView.setText(password);
		login.findViewById(R.id.btnSignIn).performClick();
		// The wait ends when the login finishes or any field error appears, so callers then check
		// which of these outcomes they got.
		TestSupport.waitFor(() -> login.isFinishing() || login.mPasswordView.getError() != null || userView.getError() != null);
	}

	@Test
	public void j1_startWithoutSessionAsksLoginThenShowsTheTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no stored session, MainActivity starts LoginActivity first.
		Intent toLogin = started(LoginActivity.class);
		assertNotNull(toLogin);

		LoginActivity login = loginWithDomains(Robolectric.buildActivity(LoginActivity.class, toLogin), 2);
		signInOn(login, "jperez", "clave123");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The login's result is delivered to MainActivity by hand, since Robolectric does not
		// return it on its own.
		shadowOf((Activity) main).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());

		// After a successful login these six tabs appear in this order.
		String[] titles = {"Home", "Puntos de entrega", "Movimientos", "Rutas", "Sync", "Settings"};
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], ((TextView) main.getTabWidget().getChildTabViewAt(i).findViewById(R.id.title)).getText().toString());
		assertNotNull(tab(main, "Home"));
	}

	@Test
	public void j1_sessionOf14DaysIsRestoredOf15AsksLoginAndCancelEndsTheApp() {
		TestSupport.signIn(app, "andes", "jperez", "clave123");
		// At 14 days the session is still valid: no login is started, and the user, the
		// environment and the movement types are rebuilt from storage.
		ageSession(14);
		newProcess();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(started(LoginActivity.class));
		assertEquals("jperez", Environment.CurrentUser.UserName);
		assertEquals("production", Environment.CurrentServiceEnvironment.Key);
		assertEquals(2, Environment.TiposMovimiento.size());

		// At 15 days the same restart asks for the login again; j8's 12 days left after 3 fits
		// this 15-day limit.
		ageSession(15);
		newProcess();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent toLogin = started(LoginActivity.class);
		assertNotNull(toLogin);
		shadowOf((Activity) main).receiveResult(toLogin, Activity.RESULT_CANCELED, null);
		// A canceled login both finishes MainActivity and kills the process.
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void j2_loginShowsProductionAndAnotherEnvironmentReloadsTheDomains() {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class);
		LoginActivity login = loginWithDomains(controller, 2);
		assertEquals("Producción", text(login, R.id.environmentTextView));
		// The header colour follows the environment, and the test compares it again after the
		// switch below.
		assertEquals(Color.parseColor("#2e7d32"), ((ColorDrawable) login.findViewById(R.id.header).getBackground()).getColor());

		shadowOf(login).clickMenuItem(R.id.action_set_environment);
		assertNotNull(started(RunidEnviromentSelectorActivity.class));
		// The menu item and the button both start the selector; the first intent is only checked
		// to be there, and the second one builds the selector.
		login.findViewById(R.id.btnSeleccionarEnvironment).performClick();
		Intent toSelector = started(RunidEnviromentSelectorActivity.class);
		RunidEnviromentSelectorActivity selector = Robolectric.buildActivity(RunidEnviromentSelectorActivity.class, toSelector).setup().get();
		shadowOf((ListView) selector.findViewById(R.id.lvEnvironments)).performItemClick(1);

		// Pause and resume make the login screen read the chosen environment again and reload its
		// domains, which number one there.
		controller.pause().resume();
		Spinner spinner = login.findViewById(R.id.domainSpinner);
		TestSupport.waitFor(() -> spinner.getAdapter().getCount() == 1);
		assertEquals("Pruebas", text(login, R.id.environmentTextView));
		assertEquals(Color.parseColor("#ef6c00"), ((ColorDrawable) login.findViewById(R.id.header).getBackground()).getColor());
	}

	@Test
	public void j3_domainSpinnerListsTheEnvironmentDomains() {
		LoginActivity login = loginWithDomains(Robolectric.buildActivity(LoginActivity.class), 2);
		Spinner spinner = login.findViewById(R.id.domainSpinner);
		// The spinner row shows the domain's display name, while the item behind it holds the
		// DomainKey.
		assertEquals("Transportes Andes", ((TextView) spinner.getAdapter().getView(0, null, spinner)).getText().toString());
		assertEquals("pacifico", ((Domain) spinner.getAdapter().getItem(1)).DomainKey);
		assertTrue(login.mSignInButton.isEnabled());
	}

	@Test
	public void j4_goodLoginStoresTheUserAndTheCatalogs() {
		LoginActivity login = loginWithDomains(Robolectric.buildActivity(LoginActivity.class), 2);
		Spinner spinner = login.findViewById(R.id.domainSpinner);
		// Index 1 picks the second domain, and that domain's user then signs in.
		spinner.setSelection(1);
		signInOn(login, "cruiz", "clave456");
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		MemoryDataBaseHelper db = new MemoryDataBaseHelper(app);
		// The user and the catalogs are stored as JSON in the memory database under runid.user and
		// runid.catalogs.
		Usuario user = new Gson().fromJson(db.GetMemory("runid.user").getContent(app), Usuario.class);
		GetParametrosResponse catalogs = new Gson().fromJson(db.GetMemory("runid.catalogs").getContent(app), GetParametrosResponse.class);
		db.close();
		assertEquals("Logística Pacífico", user.Dominio.Nombre);
		assertEquals(5, catalogs.CategoriasMotivo.size());
		// The priorities are also loaded into the static Environment, not only stored.
		assertEquals(3, Environment.PrioridadesMovimiento.size());
	}

	@Test
	public void j5_forgotPasswordFromLoginWithTheSelectedDomain() {
		LoginActivity login = loginWithDomains(Robolectric.buildActivity(LoginActivity.class), 2);
		login.findViewById(R.id.btnOlvidoClave).performClick();
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, started(ForgetPasswordActivity.class)).setup().get();
		// The forgot-password screen opens with the key of the selected domain, index 0 here.
		assertEquals("andes", text(forget, R.id.etDominio));
		forget.etUser.setText("jperez");
		forget.etEmail.setText("jperez@andes.test");
		forget.btnResetPassword.performClick();
		TestSupport.waitFor(forget::isFinishing);
	}

	@Test
	public void j6_userWhoMustChangeThePasswordChangesItAndTheFlagClears() {
		TestSupport.signIn(app, "andes", "mlopez", "temporal1");
		Robolectric.buildActivity(MainActivity.class).setup();
		// A user flagged DebeCambiarPassword gets the change-password screen when MainActivity
		// starts.
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, started(ChangePasswordActivity.class)).setup().get();
		assertEquals("López, María", text(change, R.id.tvwUser));
		change.etCurPassword.setText("temporal1");
		change.etNewPassword.setText("nueva123");
		change.etConfirmNewPassword.setText("nueva123");
		change.btnChangePassword.performClick();
		TestSupport.waitFor(change::isFinishing);

		// The flag is cleared both in the in-memory user and in the stored copy.
		assertFalse(Environment.CurrentUser.DebeCambiarPassword);
		MemoryDataBaseHelper db = new MemoryDataBaseHelper(app);
		assertFalse(new Gson().fromJson(db.GetMemory("runid.user").getContent(app), Usuario.class).DebeCambiarPassword);
		db.close();
		// The server took the new password and cleared its flag too.
		TestSupport.signIn(app, "andes", "mlopez", "nueva123");
		assertFalse(Environment.CurrentUser.DebeCambiarPassword);
	}

	@Test
	public void j7_homeListsTheDomainMessagesOpensAndDeletesOne() {
		TestSupport.signIn(app, "andes", "jperez", "clave123");
		MessagesDataBaseHelper messages = new MessagesDataBaseHelper(app);
		// Only the two messages saved with 10 are listed for this user; the one saved with 20 is
		// left out.
		messages.Save("Aviso", "Bodega cerrada", "2031-01-02", "2031-01-01 08:00", 10);
		messages.Save("Ruta", "Cambio de ruta", "2031-01-02", "2031-01-01 09:00", 10);
		messages.Save("Otro", "De otro dominio", "2031-01-02", "2031-01-01 09:30", 20);
		messages.close();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity home = tab(main, "Home");
		LinearLayout rows = home.findViewById(R.id.llMensajes);
		assertEquals(2, rows.getChildCount());
		// Row 0 holds the 09:00 message, so the list shows the later message first.
		rows.getChildAt(0).findViewById(R.id.btnOpen).performClick();
		Intent toViewer = started(MessageViewerActivity.class);
		MessageViewerActivity viewer = Robolectric.buildActivity(MessageViewerActivity.class, toViewer).setup().get();
		assertEquals("Cambio de ruta", text(viewer, R.id.tvMessage));

		viewer.findViewById(R.id.btnEliminar).performClick();
		answerYes();
		assertTrue(viewer.isFinishing());
		// The viewer's result is delivered to the home tab by hand, and the tab then redraws its
		// rows without the deleted message.
		shadowOf(home).receiveResult(toViewer, shadowOf(viewer).getResultCode(), null);
		assertEquals(1, rows.getChildCount());
		assertEquals("Aviso", ((TextView) rows.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void j8_sessionFragmentsShowUserDomainAndDaysLeft() {
		TestSupport.signIn(app, "andes", "jperez", "clave123");
		ageSession(3);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity home = tab(main, "Home");
		assertEquals("Juan Pérez", text(home, R.id.tvCurrentUser));
		assertEquals(" -> Conductor", text(home, R.id.tvCurrentUserProfile));
		assertEquals("Transportes Andes", text(home, R.id.tvCurrentDomainName));
		// Three days into the session leave 15 - 3 = 12 days, the figure shown in the message.
		assertEquals("Quedan 12 dias de sesion activa para el usuario actual.", text(home, R.id.tvDiasDeSesionValidoDelUsuario));

		// Tab index 5 is Settings, and selecting it builds that tab's activity.
		main.getTabHost().setCurrentTab(5);
		Activity settings = tab(main, "Settings");
		assertEquals("jperez", text(settings, R.id.tvCurrentUserUserName));
		assertEquals("Transportes Andes", text(settings, R.id.tvCurrentDomainName));
	}

	@Test
	public void j1_messageOfTheStartIntentOpensOnceAndTheTabsStayOnReturn() {
		TestSupport.signIn(app, "andes", "jperez", "clave123");
		Intent withMessage = new Intent(app, MainActivity.class).putExtra("runid.message.detail", 7L);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, withMessage).setup();
		// The message id in the start intent opens the viewer on the first start; going through
		// stop and restart does not open it again.
		assertNotNull(started(MessageViewerActivity.class));
		controller.pause().stop().restart().resume();
		assertNull(started(MessageViewerActivity.class));
	}

	@Test
	public void j6_loginOfAUserWhoMustChangeThePasswordOpensOneChangeScreen() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Intent toLogin = started(LoginActivity.class);
		LoginActivity login = loginWithDomains(Robolectric.buildActivity(LoginActivity.class, toLogin), 2);
		signInOn(login, "mlopez", "temporal1");
		controller.pause().stop().restart();
		// The login result arrives while MainActivity is stopped. Resuming then starts exactly one
		// change-password screen, since the second lookup finds none.
		shadowOf((Activity) controller.get()).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		controller.resume();
		assertNotNull(started(ChangePasswordActivity.class));
		assertNull(started(ChangePasswordActivity.class));
	}

	@Test
	public void j3_domainsThatFailedToLoadLoadAgainOnResume() {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class);
		LoginActivity login = loginWithDomains(controller, 2);
		// The port is kept so that a new stub can later listen at the same address the app already
		// uses.
		int port = java.net.URI.create(stub.runidUrl()).getPort();
		stub.stop();
		shadowOf(login).clickMenuItem(R.id.action_set_environment);
		RunidEnviromentSelectorActivity selector = Robolectric.buildActivity(RunidEnviromentSelectorActivity.class, started(RunidEnviromentSelectorActivity.class)).setup().get();
		shadowOf((ListView) selector.findViewById(R.id.lvEnvironments)).performItemClick(1);
		controller.pause().resume();
		// The wait ends once no progress dialog is the latest dialog; with no domains loaded,
		// sign-in stays disabled.
		TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertFalse(login.mSignInButton.isEnabled());

		// A stub on the same port lets the next resume load the single domain and enable sign-in.
		stub = PodStub.start(port);
		controller.pause().resume();
		Spinner spinner = login.findViewById(R.id.domainSpinner);
		TestSupport.waitFor(() -> spinner.getAdapter().getCount() == 1);
		assertTrue(login.mSignInButton.isEnabled());
	}

	// ---- rules

	@Test
	public void loginFieldChecksAndServerError() {
		LoginActivity login = loginWithDomains(Robolectric.buildActivity(LoginActivity.class), 2);
		String required = app.getString(R.string.error_field_required);
		signInOn(login, "", "clave123");
		assertEquals(required, ((TextView) login.findViewById(R.id.etUserName)).getError().toString());
		signInOn(login, "jperez", "");
		assertEquals(required, login.mPasswordView.getError().toString());
		// "jpe" gets the invalid-user-name error, not a server message.
		signInOn(login, "jpe", "clave123");
		assertEquals(app.getString(R.string.error_invalid_user_name), ((TextView) login.findViewById(R.id.etUserName)).getError().toString());

		// A wrong password comes back as an error on the password field; the screen stays open and
		// no user is set.
		signInOn(login, "jperez", "incorrecta");
		assertEquals("Usuario o contraseña incorrectos.", login.mPasswordView.getError().toString());
		assertFalse(login.isFinishing());
		assertNull(Environment.CurrentUser);
	}

	@Test
	public void forgotPasswordFieldChecksAndUnknownEmail() {
		loginWithDomains(Robolectric.buildActivity(LoginActivity.class), 2).findViewById(R.id.btnOlvidoClave).performClick();
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, started(ForgetPasswordActivity.class)).setup().get();
		// Each required field is checked on its own: first the user with an email given, then the
		// email with a user given.
		forget.etEmail.setText("jperez@andes.test");
		forget.btnResetPassword.performClick();
		assertEquals(app.getString(R.string.error_field_required), forget.etUser.getError().toString());
		forget.etUser.setText("jperez");
		forget.etEmail.setText("");
		forget.btnResetPassword.performClick();
		assertEquals(app.getString(R.string.error_field_required), forget.etEmail.getError().toString());

		// An email the server does not accept leaves the screen open after the progress dialog has
		// gone.
		forget.etEmail.setText("otro@andes.test");
		forget.btnResetPassword.performClick();
		TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertFalse(forget.isFinishing());
	}

	@Test
	public void newPasswordMustMatchItsConfirmationAndHaveFourCharacters() {
		TestSupport.signIn(app, "andes", "mlopez", "temporal1");
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		String invalid = app.getString(R.string.error_invalid_password);
		change.etCurPassword.setText("temporal1");
		change.etNewPassword.setText("nueva123");
		change.etConfirmNewPassword.setText("nueva124");
		change.btnChangePassword.performClick();
		// A confirmation that differs from the new password gives the invalid-password error on
		// the confirmation field.
		assertEquals(invalid, String.valueOf(change.etConfirmNewPassword.getError()));
		change.etNewPassword.setText("abc");
		change.etConfirmNewPassword.setText("abc");
		change.btnChangePassword.performClick();
		// A matching password of three characters gives the same error.
		assertEquals(invalid, String.valueOf(change.etConfirmNewPassword.getError()));
		change.etConfirmNewPassword.setText("");
		change.btnChangePassword.performClick();
		assertEquals(app.getString(R.string.error_field_required), String.valueOf(change.etConfirmNewPassword.getError()));
	}

	@Test
	public void forgotPasswordWithNoAnswerFromTheServerShowsAnError() {
		loginWithDomains(Robolectric.buildActivity(LoginActivity.class), 2).findViewById(R.id.btnOlvidoClave).performClick();
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, started(ForgetPasswordActivity.class)).setup().get();
		// With this domain key, the request ends in the generic unexpected-error dialog and the
		// screen stays open.
		forget.etDominio.setText("andinos");
		forget.etUser.setText("jperez");
		forget.etEmail.setText("jperez@andes.test");
		forget.btnResetPassword.performClick();
		// The wait accepts either the progress dialog closing or another dialog replacing it as
		// the latest.
		TestSupport.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing() || !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertEquals("Un error inesperado se ha producido durante el proceso.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertFalse(forget.isFinishing());
	}

	String storedEnvironments() {
		MemoryDataBaseHelper db = new MemoryDataBaseHelper(app);
		String content = db.GetMemory("runid.environments").getContent(app);
		db.close();
		return content;
	}

	/** Starts LoginActivity with the next environment list cut to that many characters; waits for its toast. */
	void loginWithCutEnvironments(int cut) {
		stub.cutNextReply.put("GetEnvironmentConfigurations", cut);
		Robolectric.buildActivity(LoginActivity.class).setup();
		TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("No se pudo obtener los ambientes"));
	}

	// An empty environment list from the server leaves the stored one as it was
	@Test
	public void j2_emptyEnvironmentListKeepsTheStoredOne() {
		loginWithDomains(Robolectric.buildActivity(LoginActivity.class), 2);
		String stored = storedEnvironments();
		// An empty reply still brings the toast, but the stored environment JSON stays exactly as
		// it was.
		loginWithCutEnvironments(0);
		assertEquals(stored, storedEnvironments());
	}

	// A list cut short is no JSON: the login screen says so
	@Test
	public void j2_cutEnvironmentListIsReported() {
		loginWithCutEnvironments(20);
		// Twenty characters of the reply are not valid JSON, and with no list loaded earlier in
		// this test, ServiceEnvironments stays null.
		assertNull(Environment.ServiceEnvironments);
	}
}

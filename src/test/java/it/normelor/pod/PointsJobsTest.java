/*
 * Drives the delivery-point tab, a single point's screen, the grouped list and the sync screen
 * under Robolectric, with a PodStub server started for each test. The tests click rows and popup
 * actions. They then check what opened through the intents the application started, mostly by
 * decoding the point id from the JSON extra. guardarPendientes writes processes and a point
 * straight into the local databases, so the sync tests start with pending data. The stub's
 * cutNextReply shortens named replies so that broken answers can be tested.
 */
package it.normelor.pod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.bdd.ProcesoDataBaseHelper;
import it.normelor.pod.bdd.PuntoEntregaDataBaseHelper;
import it.normelor.pod.customViews.SideBar;
import it.normelor.pod.models.Foto;
import it.normelor.pod.models.Posicion;
import it.normelor.pod.models.ProcesoEntregaRetiro;
import it.normelor.pod.models.ProcesoGenerico;
import it.normelor.pod.models.ProcesoNotificacionArribo;
import it.normelor.pod.movimientos.MovimientosSeleccionadosActivity;
import it.normelor.pod.puntoEntrega.PuntoEntregaActivity;
import it.normelor.pod.webService.entities.PuntoEntrega;
import podstub.PodStub;

/**
 * J20-J23 against the in-process stub, with plates PBA-1234 and GYE-5678 downloaded: points 504
 * Bazar Malecón and 503 Ferretería El Puerto (Guayaquil), 502 Farmacia Central and 501 Supermercado
 * La Colina (Quito); groups Ruta Costa (2), Ruta Norte (2), Ruta Sur (1).
 */
@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {

	private PodStub stub;
	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// Automatic time is switched on before every test, so any check of that setting in the
		// screens under test finds it on.
		Settings.Global.putInt(ctx.getContentResolver(), Settings.Global.AUTO_TIME, 1);
		// Signs in against a fresh stub and downloads the two plates named in the class comment;
		// tearDown stops the stub after each test.
		stub = TestSupport.signedIn(ctx, "PBA-1234", "GYE-5678");
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * Runs the tab through its full lifecycle and waits until the pager has created its first two
	 * pages, the ones the tests read before moving to the third.
	 */
	private static PuntosEntregaActivity puntosTab() {
		PuntosEntregaActivity act = Robolectric.buildActivity(PuntosEntregaActivity.class).setup().get();
		TestSupport.waitFor(() -> act.getSupportFragmentManager().getFragments().size() == 2);
		return act;
	}

	/**
	 * Returns the view of the first live fragment of the given class, and fails when the pager has
	 * not created that page yet.
	 */
	private static View page(PuntosEntregaActivity act, Class<?> page) {
		for (Fragment f : act.getSupportFragmentManager().getFragments())
			if (page.isInstance(f))
				return f.getView();
		throw new AssertionError("no page " + page);
	}

	/**
	 * Takes the next intent started from the application and fails unless it targets cls; each
	 * call uses up one started intent.
	 */
	private static Intent next(Class<?> cls) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Decodes the point sent as JSON to PuntoEntregaActivity and returns its DireccionID, which
	 * tells the tests which row was opened.
	 */
	private static long opened() {
		return new Gson().fromJson(next(PuntoEntregaActivity.class).getStringExtra(PuntoEntregaActivity.PUNTO_ENTREGA), PuntoEntrega.class).DireccionID;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Message of the most recently shown alert dialog, used to read both errors and confirmations.
	 */
	private static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Opens the btnAcciones popup, scans the children of its content view for the row whose title
	 * matches, clicks that row and runs pending work. An unknown title fails the test.
	 */
	private static void popup(Activity a, String title) {
		a.findViewById(R.id.btnAcciones).performClick();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup track = (ViewGroup) window.getContentView();
		for (int i = 0; i < track.getChildCount(); i++)
			if (title.equals(((TextView) track.getChildAt(i).findViewById(R.id.tv_action_title)).getText().toString())) {
				track.getChildAt(i).performClick();
				TestSupport.waitFor(() -> true);
				return;
			}
		throw new AssertionError("no action " + title);
	}

	/** Leaves room for one row, so a selection shows as the first visible row. */
	private static void layout(View v) {
		// Exactly 400 by 40 pixels. Laying out again after each SideBar touch lets the list apply
		// the new selection before getFirstVisiblePosition is read.
		v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 400, 40);
	}

	private static void touch(SideBar bar, char letter) {
		// '#' maps to row 0 and the letters follow it, so 'S' is row 19 and the touch lands at y =
		// 19 * 29 + 10 = 561, inside that row.
		int row = letter == '#' ? 0 : letter - 'A' + 1; // SideBar rows are 29 px tall
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, row * 29 + 10, 0));
	}

	// J20: the three pages, each opening the tapped point
	@Test
	public void puntosTabListsPointsAndGroupsThemByCity() {
		PuntosEntregaActivity act = puntosTab();
		ListView sticky = page(act, PuntosEntregaActivity.PuntoEntregaFragment.class).findViewById(R.id.listview_sticky_listview);
		// [B] Bazar [F] Farmacia Ferretería [S] Supermercado
		assertEquals(7, sticky.getAdapter().getCount());
		// With the headers counted, the positions run 0 [B], 1 point 504, 2 [F], 3 point 502, 4
		// point 503.
		sticky.performItemClick(null, 4, 0);
		assertEquals(503, opened());

		ListView list = page(act, PuntosEntregaActivity.SearchableFragment.class).findViewById(R.id.myListView);
		assertEquals(4, list.getCount());
		// The search page has no headers, so its four rows are the points alone, and row 0 is
		// point 504.
		list.performItemClick(null, 0, 0);
		assertEquals(504, opened());

		((ViewPager) act.findViewById(R.id.pager)).setCurrentItem(2);
		// The third page is created only when the pager moves to it, so the test waits for a third
		// fragment.
		TestSupport.waitFor(() -> act.getSupportFragmentManager().getFragments().size() == 3);
		ExpandableListView ciudades = page(act, PuntosEntregaActivity.PuntoEntregaByCityFragment.class).findViewById(R.id.lvCiudadesPuntoEntrega);
		assertEquals(2, ciudades.getExpandableListAdapter().getGroupCount());
		ciudades.expandGroup(1); // Quito: Farmacia Central, Supermercado La Colina
		// Only group 1 is expanded, so the flat positions are 0 Guayaquil, 1 Quito, 2 point 502
		// and 3 point 501.
		ciudades.performItemClick(null, 3, 0);
		assertEquals(501, opened());
	}

	// The search filter, and the SideBar over the rows that the search leaves
	@Test
	public void busquedaFiltraPorEmpresaDireccionReferenciaYCiudadYLaBarraSigueLoMostrado() {
		View search = page(puntosTab(), PuntosEntregaActivity.SearchableFragment.class);
		ListView list = search.findViewById(R.id.myListView);
		EditText box = search.findViewById(R.id.listview_search);
		box.setText("farmacia");
		assertEquals(1, list.getCount());
		// Surrounding spaces and upper case still match point 503's address text.
		box.setText(" 9 DE OCTUBRE ");
		assertEquals(503, ((PuntoEntrega) list.getAdapter().getItem(0)).DireccionID);
		box.setText("plaza"); // Farmacia's reference
		assertEquals(502, ((PuntoEntrega) list.getAdapter().getItem(0)).DireccionID);
		box.setText("zzz");
		assertEquals(View.VISIBLE, search.findViewById(R.id.phoneBookEmptyView).getVisibility());

		box.setText("quito"); // Farmacia Central, Supermercado La Colina
		assertEquals(2, list.getCount());
		SideBar bar = search.findViewById(R.id.sideBar);
		// The list is laid out before the touch and again after it, so the first visible position
		// is read from a fresh layout.
		layout(list);
		touch(bar, 'S');
		layout(list);
		// After the quito filter the rows are point 502 and then point 501, so 'S' puts row 1 on
		// top and 'F' brings row 0 back.
		assertEquals(1, list.getFirstVisiblePosition());
		touch(bar, 'F');
		layout(list);
		assertEquals(0, list.getFirstVisiblePosition());
		list.performItemClick(null, 1, 0);
		assertEquals(501, opened());
	}

	/** Taps the button and answers yes to the question. */
	private static void geoReferenciar(Activity pe) {
		pe.findViewById(R.id.btnPESetGeoReferencia).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> true);
	}

	// J21: geo-reference without and with a fix, navigation, the three hand-offs
	@Test
	public void puntoGeoReferenciaDirigeYEntregaSusMovimientos() {
		page(puntosTab(), PuntosEntregaActivity.PuntoEntregaFragment.class).<ListView>findViewById(R.id.listview_sticky_listview).performItemClick(null, 4, 0);
		PuntoEntregaActivity pe = Robolectric.buildActivity(PuntoEntregaActivity.class, next(PuntoEntregaActivity.class)).setup().get();
		assertEquals("Ferretería El Puerto", text(pe, R.id.tvPuntoEntrega));
		// Before geo-referencing, the point shows the coordinates it was downloaded with.
		assertEquals("-2.1894, -79.8891", text(pe, R.id.tvDireccionGeoReferencia));

		geoReferenciar(pe);
		// No GPS position has been supplied yet, so the first attempt ends in the error dialog.
		assertTrue(dialog().startsWith("No se pudo obtener su posicion actual."));

		// With a position of -2.19, -79.88 the point is updated and shows the new coordinates with
		// their provider. An empty GetAllNotSync shows the change was sent to the stub, not left
		// pending.
		TestSupport.gpsFix(ctx, -2.19, -79.88);
		geoReferenciar(pe);
		TestSupport.waitFor(() -> dialog().equals("1 puntos de entrega actualizados."));
		assertEquals("-2.19,-79.88 (gps)", text(pe, R.id.tvDireccionGeoReferencia));
		PuntoEntregaDataBaseHelper db = new PuntoEntregaDataBaseHelper(ctx);
		assertEquals(0, db.GetAllNotSync().size());
		db.close();

		pe.findViewById(R.id.btnPEDirigeme).performClick();
		// Dirigeme starts a navigation URI built from the updated coordinates, not the downloaded
		// ones.
		assertEquals("waze://?ll=-2.19,-79.88&navigate=yes", shadowOf(pe).getNextStartedActivity().getDataString());

		// Ferretería El Puerto has 1006 (despacho) and 1003 (retiro)
		int[][] casos = {{R.id.btnPERecepcion, 1}, {R.id.btnPERetiro, 1}, {R.id.btnPENotificarArribo, 2}};
		// Each case pairs a button with the number of movements the next screen should list:
		// reception and pickup see one each, and the arrival notice sees both. Every hand-off
		// carries point id 503 under runid.value.key.
		for (int[] caso : casos) {
			pe.findViewById(caso[0]).performClick();
			Intent i = shadowOf(pe).getNextStartedActivityForResult().intent;
			assertEquals(503, i.getLongExtra("runid.value.key", 0));
			Activity sel = Robolectric.buildActivity(MovimientosSeleccionadosActivity.class, i).setup().get();
			assertEquals(caso[1], ((ListView) sel.findViewById(R.id.myListView)).getCount());
		}
	}

	// J22: counts, search, checkboxes, the popup's actions and its error
	@Test
	public void agrupadosCuentaBuscaSeleccionaYEntregaLosGruposMarcados() {
		AgrupadosActivity act = Robolectric.buildActivity(AgrupadosActivity.class).setup().get();
		ListView list = act.findViewById(R.id.lvAgrupados);
		// Three groups show before any filter; nothing is selected yet, so the popup refuses the
		// action with an error.
		assertEquals(3, list.getCount());
		assertEquals("Total: 3, Seleccionados: 0", text(act, R.id.tvTotales));
		popup(act, "Recepción");
		assertEquals("Debe seleccionar al menos un elemento.", dialog());

		EditText box = act.findViewById(R.id.listview_search);
		box.setText("norte");
		assertEquals(1, list.getCount());
		popup(act, "Seleccionar todo"); // only the rows shown
		assertEquals("Total: 3, Seleccionados: 1", text(act, R.id.tvTotales));
		box.setText("");
		// Clearing the filter brings back all rows, and the test waits until the three are
		// children before touching row 2.
		TestSupport.waitFor(() -> list.getChildCount() == 3);
		assertEquals("Total de movimientos: 1", ((TextView) list.getChildAt(2).findViewById(R.id.tvCantidadMovimientos)).getText().toString());
		list.getChildAt(2).findViewById(R.id.selectBox).performClick(); // Ruta Sur
		View root = act.getWindow().getDecorView();
		// The decor view is drawn twice onto an off-screen bitmap and pending work is run before
		// the totals are read. The count of 2 covers the row selected through the filter plus this
		// one.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		root.draw(canvas);
		root.draw(canvas);
		TestSupport.waitFor(() -> true);
		assertEquals("Total: 3, Seleccionados: 2", text(act, R.id.tvTotales));

		popup(act, "Retiro");
		Intent i = next(MovimientosSeleccionadosActivity.class);
		// Retiro passes the selected group names in list order together with the pod.retiro action
		// key, and the selection screen then lists only movement 1003.
		assertEquals(Arrays.asList("Ruta Norte", "Ruta Sur"), Arrays.asList(i.getStringArrayExtra("runid.value.key")));
		assertEquals("pod.retiro", i.getStringExtra("runid.todo.key"));
		Activity sel = Robolectric.buildActivity(MovimientosSeleccionadosActivity.class, i).setup().get();
		assertEquals(1, ((ListView) sel.findViewById(R.id.myListView)).getCount()); // 1003

		popup(act, "Seleccionar nada");
		assertEquals("Total: 3, Seleccionados: 0", text(act, R.id.tvTotales));
		// With the selection cleared, this action is refused in the same way as the first one.
		popup(act, "Notificar arribo");
		assertEquals("Debe seleccionar al menos un elemento.", dialog());
	}

	/**
	 * Writes a real 40 by 30 JPEG into dir so the stored photo points at a readable file, typed
	 * with the pod.foto.seguimiento string and carrying a note.
	 */
	private static Foto foto(File dir) throws Exception {
		File jpeg = new File(dir, "arribo.jpg");
		try (FileOutputStream os = new FileOutputStream(jpeg)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		Foto f = new Foto(jpeg.getAbsolutePath(), "pod.foto.seguimiento");
		f.observaciones = "Portón cerrado";
		return f;
	}

	/**
	 * The same position the geo-reference test supplies as its GPS position.
	 */
	private static Posicion posicion() {
		Posicion p = new Posicion();
		p.Latitude = -2.19;
		p.Longitude = -79.88;
		p.BestProvider = "gps";
		return p;
	}

	/** An arrival with a photo, a pickup and a geo-referenced point, as stored offline; gives the two process ids. */
	private long[] guardarPendientes() throws Exception {
		ProcesoDataBaseHelper procesos = new ProcesoDataBaseHelper(ctx);
		// The arrival covers movement 1005 and carries the photo; the pickup below covers movement
		// 1003.
		ProcesoNotificacionArribo arribo = new ProcesoNotificacionArribo(posicion(), "", new long[] {1005});
		arribo.setSelectedTipoArriboID(3);
		arribo.setObservacionTransportista("Nadie atiende");
		arribo.setFotos(Arrays.asList(foto(ctx.getFilesDir())));
		// Save returns the stored process, and its id later lets the test read the server's reply
		// saved for that process.
		long idArribo = procesos.Save(arribo).getID();
		ProcesoEntregaRetiro retiro = new ProcesoEntregaRetiro(posicion(), "pod.retiro", new long[] {1003});
		retiro.setSelectedMotivoID(6);
		long idRetiro = procesos.Save(retiro).getID();
		procesos.close();
		PuntoEntrega punto = new PuntoEntrega();
		punto.DireccionID = 504;
		punto.DominioID = 10;
		punto.Empresa = "Bazar Malecón";
		punto.GeoLatitud = "-2.19";
		punto.GeoLongitud = "-79.88";
		// Point 504 is stored locally with new coordinates, and the sync screen lists it as the
		// one pending point.
		PuntoEntregaDataBaseHelper puntos = new PuntoEntregaDataBaseHelper(ctx);
		puntos.Save(punto);
		puntos.close();
		return new long[] {idArribo, idRetiro};
	}

	// J23: what was stored offline is listed, then Sincronizar sends each process to its endpoint
	@Test
	public void syncListaLoPendienteYLoEnviaSegunElTipoDeProceso() throws Exception {
		long[] ids = guardarPendientes();
		SyncActivity act = Robolectric.buildActivity(SyncActivity.class).setup().get();
		LinearLayout llProcesos = act.findViewById(R.id.llProcesos);
		// The processes are listed in the order they were saved: first the arrival, then the
		// pickup.
		assertEquals(2, llProcesos.getChildCount());
		assertEquals("Notificación de arribo", ((TextView) llProcesos.getChildAt(0).findViewById(R.id.tvTipoProceso)).getText().toString());
		assertEquals("Retiro en ruta", ((TextView) llProcesos.getChildAt(1).findViewById(R.id.tvTipoProceso)).getText().toString());
		assertEquals("Total: 1", text(act, R.id.tvTotalFotos));
		assertEquals("Bazar Malecón", ((TextView) act.findViewById(R.id.llPuntosEntrega).findViewById(R.id.tvPuntoEntrega)).getText().toString());

		popup(act, "Sincronizar");
		// The sync is over once the first process row has been replaced by the empty-state text,
		// which has no tvTipoProceso.
		TestSupport.waitFor(() -> llProcesos.getChildAt(0).findViewById(R.id.tvTipoProceso) == null);
		for (int ll : new int[] {R.id.llProcesos, R.id.llFotos, R.id.llPuntosEntrega})
			assertEquals("No hay datos pendientes de sincronizar.", ((TextView) ((LinearLayout) act.findViewById(ll)).getChildAt(0)).getText().toString());
		// One photo reached the stub, and each process stored the reply message of its own
		// endpoint.
		assertEquals(1, stub.pictures().size());
		ProcesoDataBaseHelper procesos = new ProcesoDataBaseHelper(ctx);
		ProcesoGenerico enviadoArribo = procesos.Get(ids[0]), enviadoRetiro = procesos.Get(ids[1]);
		procesos.close();
		assertEquals("Notificación registrada.", enviadoArribo.getResponse().Message);
		assertEquals("Proceso registrado.", enviadoRetiro.getResponse().Message);
	}

	// Without a network, or with the server out of reach, nothing stored is lost
	@Test
	public void sinRedOSinServidorLoPendienteSeConserva() throws Exception {
		guardarPendientes();
		SyncActivity act = Robolectric.buildActivity(SyncActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = cm.getActiveNetworkInfo();
		// With no active network, Sincronizar stops with the no-network dialog; the original
		// NetworkInfo is kept so it can be restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		popup(act, "Sincronizar");
		TestSupport.waitFor(() -> dialog().startsWith("No se ha detectado conexiones de red activas."));

		shadowOf(cm).setActiveNetworkInfo(red);
		// With the network back but the stub stopped, the sync runs and fails. The wait ends when
		// its dialog closes, and the process, photo and point counts are all unchanged.
		stub.stop();
		popup(act, "Sincronizar");
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, ((LinearLayout) act.findViewById(R.id.llProcesos)).getChildCount());
		assertEquals("Total: 1", text(act, R.id.tvTotalFotos));
		assertEquals("Total: 1", text(act, R.id.tvTotalPuntosEntrega));
	}

	// The server's replies to both processes are lost (empty bodies): the sync ends and nothing is taken as sent
	@Test
	public void syncConRespuestasVaciasConservaLoPendiente() throws Exception {
		guardarPendientes();
		// A cut of 0 characters turns the next reply of each named endpoint into an empty body.
		stub.cutNextReply.put("SaveProcesoNotificacionArribo", 0);
		stub.cutNextReply.put("SaveProcesoEntregaRecepcion", 0);
		SyncActivity act = Robolectric.buildActivity(SyncActivity.class).setup().get();
		popup(act, "Sincronizar");
		// The point goes first and is sent; the lists are drawn again when the sync ends.
		TestSupport.waitFor(() -> act.findViewById(R.id.llPuntosEntrega).findViewById(R.id.tvPuntoEntrega) == null);
		// A failure thrown out of the background work would end the task as cancelled.
		assertFalse("Operacion cancelada por el usuario.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, ((LinearLayout) act.findViewById(R.id.llProcesos)).getChildCount());
		MovimientosDataBaseHelper db = new MovimientosDataBaseHelper(ctx);
		// Movement 1003, covered by the pickup, is still not marked Sincronizado.
		assertFalse(db.GetMovimientoFromJSON(1003).Sincronizado);
		db.close();
	}
}

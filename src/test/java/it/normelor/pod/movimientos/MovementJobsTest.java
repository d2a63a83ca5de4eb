/*
 * Walks the movement screens end to end against the in-process stub: download from Home, the
 * two-page movements tab, the row viewer and info screens, the typed selection and its process;
 * then checks the rules underneath on the local database and the search. Screens are chained by
 * consuming the intent each one started and building the next activity from it, so the helpers
 * must run in the order the screens open. Lists filled after setup are waited for before rows are
 * touched, and pause then resume makes a screen read its data again.
 */
package it.normelor.pod.movimientos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import it.normelor.pod.AgrupadosActivity;
import it.normelor.pod.HomeActivity;
import it.normelor.pod.MovimientosV2Activity;
import it.normelor.pod.R;
import it.normelor.pod.TestSupport;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.movimientos.process.PrioridadesActivity;
import it.normelor.pod.webService.entities.Movimiento;
import podstub.PodStub;

/**
 * Movement jobs J13-J17 through the app's own screens against the in-process stub (andes/jperez,
 * plate PBA-1234: 1001 despacho Alta, 1002 despacho, 1003 retiro; 1004 annulled), then the rules
 * they rest on: the search filter, the type filter of the selection, a download not resetting a
 * received movement.
 */
@RunWith(RobolectricTestRunner.class)
public class MovementJobsTest {

	private Context ctx;
	private PodStub stub;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// Signed in without a plate; each test downloads the plate itself, through Home or
		// TestSupport.download.
		stub = TestSupport.signedIn(ctx);
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, so each started screen can be taken only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Draws twice, so a tapped select box runs both halves of its flip. */
	private static void flip(View row, View root) {
		row.findViewById(R.id.selectBox).performClick();
		// Math.max keeps the bitmap at least 1x1, since a root not yet laid out reports zero size
		// and Bitmap.createBitmap rejects zero.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
		root.draw(canvas);
		root.draw(canvas);
		TestSupport.waitFor(() -> true);
	}

	private static View pageView(MovimientosV2Activity act, Class<?> page) {
		// Returns the view of the first fragment that is an instance of the page class, searching
		// every fragment the support manager holds.
		for (Fragment f : act.getSupportFragmentManager().getFragments())
			if (page.isInstance(f))
				return f.getView();
		throw new AssertionError("no page " + page);
	}

	private static MovimientosV2Activity startTab() {
		MovimientosV2Activity act = Robolectric.buildActivity(MovimientosV2Activity.class).setup().get();
		// The tab is usable once both pages, the searchable list and the grouped list, are
		// attached.
		TestSupport.waitFor(() -> act.getSupportFragmentManager().getFragments().size() == 2);
		return act;
	}

	private static void popup(View root, String title) {
		root.findViewById(R.id.btnAcciones).performClick();
		// The actions popup is found as the application's latest popup window; its content view
		// holds one row per action, matched by the title text.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		ViewGroup track = (ViewGroup) window.getContentView();
		for (int i = 0; i < track.getChildCount(); i++) {
			View row = track.getChildAt(i);
			if (title.equals(((TextView) row.findViewById(R.id.tv_action_title)).getText().toString())) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no action " + title);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Typing into the search box filters the list's adapter; the same ListView is returned so
	 * callers read the filtered count from it.
	 */
	private ListView listAfterSearch(View page, String term) {
		((EditText) page.findViewById(R.id.listview_search)).setText(term);
		return (ListView) page.findViewById(R.id.myListView);
	}

	// J13: Home's download button, the plate, the local database and JSON files, the count on Home
	@Test
	public void downloadFromHomeStoresThePlatesPendingMovements() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		ActivityController<AgrupadosActivity> groups = Robolectric.buildActivity(AgrupadosActivity.class).setup();
		// Both screens are built before the download so the later pause and resume show counts
		// changing from empty.
		assertEquals("0", text(home.get().getWindow().getDecorView(), R.id.tvMovimientosPendientes));
		home.get().findViewById(R.id.btnDescargarMovimientos).performClick();
		GetMovimientosActivity get = next(home.get(), GetMovimientosActivity.class);

		get.findViewById(R.id.btnDescargarMovimientos).performClick();
		TestSupport.waitFor(() -> true);
		assertFalse("an empty plate is refused", get.isFinishing());

		((EditText) get.findViewById(R.id.etPlaca)).setText("PBA-1234");
		get.findViewById(R.id.btnDescargarMovimientos).performClick();
		TestSupport.waitFor(get::isFinishing);
		// Three movements arrive; the annulled 1004 is not among them.
		assertEquals("Movimientos descargados 3", ShadowToast.getTextOfLatestToast());
		// Each movement is also written as JSON under Movs/<id>/ in the app's files directory.
		assertTrue(new File(ctx.getFilesDir(), "Movs/1003/movimiento.json").exists());

		home.pause().resume();
		assertEquals("3", text(home.get().getWindow().getDecorView(), R.id.tvMovimientosPendientes));
		// The grouped screen reads its total again on resume.
		groups.pause().resume();
		assertEquals("Total: 2, Seleccionados: 0", text(groups.get().getWindow().getDecorView(), R.id.tvTotales));
	}

	// J14: both pages, search and counter, flip checkbox, the QuickAction popup
	@Test
	public void movimientosTabListsSearchesSelectsAndOffersActions() {
		TestSupport.download("PBA-1234");
		MovimientosV2Activity act = startTab();
		View flat = pageView(act, MovimientosV2Activity.SearchableFragment.class);
		View grouped = pageView(act, MovimientosV2Activity.GroupedFragment.class);
		ListView list = (ListView) flat.findViewById(R.id.myListView);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Alta", ((Movimiento) list.getAdapter().getItem(0)).Prioridad.Nombre); // lowest weight first
		assertEquals("Total: 3, Seleccionados: 0", text(flat, R.id.tvTotales));
		assertEquals(3, ((ExpandableListView) grouped.findViewById(R.id.lvClientesMovimientos)).getExpandableListAdapter().getGroupCount());
		assertEquals("Total: 3, Seleccionados: 0", text(grouped, R.id.tvTotales));

		// With nothing checked, the action shows an error dialog and starts no screen.
		popup(flat, "Recepción");
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Debe seleccionar al menos un movimiento.", shadowOf(error).getMessage().toString());
		assertNull(shadowOf(act).getNextStartedActivity());

		listAfterSearch(flat, "farmacia");
		assertEquals(1, list.getAdapter().getCount());
		// The selection counter follows the filtered rows, while tvTotales keeps counting all
		// three.
		assertEquals("1", text(flat, R.id.tvContadorSeleccion));
		// The row must exist as a child view before its select box can be clicked.
		TestSupport.waitFor(() -> list.getChildCount() == 1);
		flip(list.getChildAt(0), list);
		assertEquals("Total: 3, Seleccionados: 1", text(flat, R.id.tvTotales));
		assertEquals("1", text(flat, R.id.tvContadorSeleccion));

		// Clearing the search restores all three rows before the bulk actions.
		listAfterSearch(flat, "");
		popup(flat, "Seleccionar todo");
		for (int i = 0; i < 3; i++)
			assertTrue(((Movimiento) list.getAdapter().getItem(i)).isChecked());
		assertEquals("Total: 3, Seleccionados: 3", text(flat, R.id.tvTotales));
		popup(flat, "Seleccionar nada");
		assertFalse(((Movimiento) list.getAdapter().getItem(0)).isChecked());
		assertEquals("Total: 3, Seleccionados: 0", text(flat, R.id.tvTotales));
		popup(flat, "Seleccionar todo");
		popup(flat, "Retiro");
		// The Retiro action sends all three checked ids; the selection screen then lists only the
		// one retiro, as selectionKeepsOnlyTheChosenType shows.
		Intent sel = shadowOf(act).getNextStartedActivity();
		assertEquals(MovimientosSeleccionadosActivity.class.getName(), sel.getComponent().getClassName());
		assertEquals("pod.retiro", sel.getStringExtra("runid.todo.key"));
		assertEquals(3, sel.getLongArrayExtra("runid.value.key").length);
	}

	// J15 + J16: a row opens the viewer; the info badge, the additional info screens; the priority bar
	@Test
	public void rowOpensViewerInfosAndPriority() {
		TestSupport.download("PBA-1234");
		MovimientosV2Activity act = startTab();
		// Searching by the reference leaves a single row at child 0.
		ListView list = listAfterSearch(pageView(act, MovimientosV2Activity.SearchableFragment.class), "FAC-001-1001");
		TestSupport.waitFor(() -> list.getChildCount() == 1);
		shadowOf(list).performItemClick(0);
		MovimientoViewerActivity viewer = next(act, MovimientoViewerActivity.class);
		View v = viewer.getWindow().getDecorView();
		// The viewer shows the movement's fields; an unreceived movement shows 'Pendiente' as its
		// reception date.
		assertEquals("FAC-001-1001", text(v, R.id.tvReferencia));
		assertEquals("Supermercado La Colina", text(v, R.id.tvCliente));
		assertEquals("Rutas", text(v, R.id.lblAgrupador));
		assertEquals("Pendiente", text(v, R.id.tvFechaRecepcion));
		assertEquals(2, ((LinearLayout) v.findViewById(R.id.llBultos)).getChildCount());

		// With two additional infos the badge opens the list screen; the second entry opens in a
		// WebView.
		v.findViewById(R.id.tvInfoAdicional).performClick();
		InfosAdicionalesActivity infos = next(viewer, InfosAdicionalesActivity.class);
		LinearLayout rows = (LinearLayout) infos.findViewById(R.id.llInfos);
		assertEquals(2, rows.getChildCount());
		rows.getChildAt(1).performClick();
		InfoAdicionalViewerActivity html = next(infos, InfoAdicionalViewerActivity.class);
		assertEquals("Instrucciones", text(html.getWindow().getDecorView(), R.id.tvTituloInfoAdicional));
		assertTrue(html.findViewById(R.id.wvContenidoInfoAdicional) instanceof WebView);

		// The priority bar on the same row opens the priority screen for Alta.
		list.getChildAt(0).findViewById(R.id.vPrioridad).performClick();
		PrioridadesActivity prio = next(act, PrioridadesActivity.class);
		assertEquals("Alta", text(prio.getWindow().getDecorView(), R.id.tvPrioridad));

		// a single additional info goes straight to its viewer, as plain text
		listAfterSearch(pageView(act, MovimientosV2Activity.SearchableFragment.class), "FAC-001-1002");
		TestSupport.waitFor(() -> list.getChildCount() == 1);
		list.getChildAt(0).findViewById(R.id.tvInfoAdicional).performClick();
		// With one info the list screen finishes at once and starts the viewer itself, so the
		// viewer is taken from that screen.
		InfosAdicionalesActivity one = next(act, InfosAdicionalesActivity.class);
		assertTrue(one.isFinishing());
		InfoAdicionalViewerActivity plain = next(one, InfoAdicionalViewerActivity.class);
		assertNotNull(plain.findViewById(R.id.tvInfoAdicionalContenido));
	}

	// J17: popup Recepción -> selection of that type pre-checked; uncheck; Aceptar -> process; OK closes; tab refreshes
	@Test
	public void selectionConfirmsIntoTheProcessAndRefreshesTheTab() {
		TestSupport.download("PBA-1234");
		ActivityController<MovimientosV2Activity> tab = Robolectric.buildActivity(MovimientosV2Activity.class).setup();
		MovimientosV2Activity act = tab.get();
		TestSupport.waitFor(() -> act.getSupportFragmentManager().getFragments().size() == 2);
		View grouped = pageView(act, MovimientosV2Activity.GroupedFragment.class);
		// Select all on the grouped page checks all three before the typed action.
		popup(grouped, "Seleccionar todo");
		assertEquals("Total: 3, Seleccionados: 3", text(grouped, R.id.tvTotales));
		popup(grouped, "Recepción");
		MovimientosSeleccionadosActivity sel = next(act, MovimientosSeleccionadosActivity.class);
		ListView list = (ListView) sel.findViewById(R.id.myListView);
		// Recepción keeps only the two despacho movements, both still checked.
		assertEquals("Recepción en ruta", text(sel.getWindow().getDecorView(), R.id.tvTitulo));
		assertEquals("Total: 2, Seleccionados: 2", text(sel.getWindow().getDecorView(), R.id.tvTotales));
		TestSupport.waitFor(() -> list.getChildCount() > 0);
		flip(list.getChildAt(0), list);
		assertEquals("Total: 2, Seleccionados: 1", text(sel.getWindow().getDecorView(), R.id.tvTotales));

		// Aceptar starts the process for the one movement still checked.
		sel.findViewById(R.id.btnSiguienteAceptar).performClick();
		Intent process = shadowOf(sel).getNextStartedActivity();
		assertEquals(EntregaRetiroProcessActivity.class.getName(), process.getComponent().getClassName());
		assertEquals("pod.despacho", process.getStringExtra("runid.todo.key"));
		long[] ids = process.getLongArrayExtra("runid.value.key");
		assertEquals(1, ids.length);

		// the process stores the movement as received, then answers OK
		MovimientosDataBaseHelper db = new MovimientosDataBaseHelper(ctx);
		Movimiento done = db.GetMovimiento(ids[0]);
		done.RecepcionRealizada = true;
		db.SaveMovimiento(done);
		db.close();
		// Delivering RESULT_OK to the selection screen makes it finish with RESULT_OK itself.
		shadowOf(sel).receiveResult(process, Activity.RESULT_OK, new Intent());
		assertTrue(sel.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());

		// On resume the tab reloads: the received movement drops out of both pages and the checks
		// are cleared.
		tab.pause().resume();
		View flat = pageView(act, MovimientosV2Activity.SearchableFragment.class);
		assertEquals(2, ((ListView) flat.findViewById(R.id.myListView)).getAdapter().getCount());
		assertEquals("Total: 2, Seleccionados: 0", text(grouped, R.id.tvTotales));
	}

	// Rule: the search matches any listed field, ignoring case; the counter follows the listed rows
	@Test
	public void searchFilterMatchesEveryFieldIgnoringCase() {
		TestSupport.download("PBA-1234");
		View flat = pageView(startTab(), MovimientosV2Activity.SearchableFragment.class);
		// Each pair is a search term and the row count, also the counter text, expected for it.
		String[][] cases = { { "ruta norte", "2" }, { "SUR", "1" }, { "guayaquil", "1" }, { "alta", "1" },
				{ "GD-100", "2" }, { "bodega posterior", "1" }, { "zzz", "0" } };
		for (String[] c : cases) {
			ListView list = listAfterSearch(flat, c[0]);
			assertEquals(c[0], Integer.parseInt(c[1]), list.getAdapter().getCount());
			assertEquals(c[0], c[1], text(flat, R.id.tvContadorSeleccion));
		}
		// After the last term, 'zzz', no rows remain and the empty view shows.
		assertEquals(View.VISIBLE, flat.findViewById(R.id.emptyView).getVisibility());
	}

	// Rule: the selection lists only the chosen type (none for arrival) and Aceptar picks the process
	@Test
	public void selectionKeepsOnlyTheChosenType() {
		TestSupport.download("PBA-1234");
		long[] all = { 1001, 1002, 1003 };
		String[] todo = { "pod.despacho", "pod.retiro", "" };
		int[] listed = { 2, 1, 3 };
		Class<?>[] process = { EntregaRetiroProcessActivity.class, EntregaRetiroProcessActivity.class, NotificacionArriboProcessActivity.class };
		for (int i = 0; i < todo.length; i++) {
			Intent intent = new Intent(ctx, MovimientosSeleccionadosActivity.class).putExtra("runid.from.key", "runid.from.movimientos")
					.putExtra("runid.todo.key", todo[i]).putExtra("runid.value.key", all);
			MovimientosSeleccionadosActivity sel = Robolectric.buildActivity(MovimientosSeleccionadosActivity.class, intent).setup().get();
			// Every listed movement starts checked, so Total and Seleccionados match.
			assertEquals(todo[i], "Total: " + listed[i] + ", Seleccionados: " + listed[i], text(sel.getWindow().getDecorView(), R.id.tvTotales));
			sel.findViewById(R.id.btnSiguienteAceptar).performClick();
			Intent started = shadowOf(sel).getNextStartedActivity();
			assertEquals(process[i].getName(), started.getComponent().getClassName());
			// All listed ids go to the process.
			assertEquals(listed[i], started.getLongArrayExtra("runid.value.key").length);
		}
	}

	// Rule: downloading again updates rather than duplicates, and keeps a locally received movement received
	@Test
	public void downloadAgainKeepsALocallyReceivedMovementReceived() {
		TestSupport.download("PBA-1234");
		MovimientosDataBaseHelper db = new MovimientosDataBaseHelper(ctx);
		// Marking 1002 received locally leaves 1001 and 1003 pending.
		Movimiento m = db.GetMovimiento(1002);
		m.RecepcionRealizada = true;
		db.SaveMovimiento(m);
		assertEquals(2, db.GetNumberOfPendingMovements());

		// A second download of the same plate must neither add rows nor overwrite the local
		// received flag.
		TestSupport.download("PBA-1234");
		assertEquals(2, db.GetNumberOfPendingMovements());
		assertTrue(db.ReceptionIsDoneLocalDataBase(1002));
		assertEquals(2, db.GetMovimientosPendientes().size());
		db.close();
	}

	// Rule: with a search typed, checked rows it hides still go to the process, and a row tapped
	// after coming back opens the movement it shows
	@Test
	public void selectionWithASearchTypedSendsAllCheckedAndOpensTheTappedRow() {
		TestSupport.download("PBA-1234");
		Intent intent = new Intent(ctx, MovimientosSeleccionadosActivity.class).putExtra("runid.from.key", "runid.from.movimientos")
				.putExtra("runid.todo.key", "pod.despacho").putExtra("runid.value.key", new long[] { 1001, 1002, 1003 });
		ActivityController<MovimientosSeleccionadosActivity> c = Robolectric.buildActivity(MovimientosSeleccionadosActivity.class, intent).setup();
		MovimientosSeleccionadosActivity sel = c.get();
		// pod.despacho lists 1001 and 1002, both checked; 'alta' hides one of them.
		ListView list = listAfterSearch(sel.getWindow().getDecorView(), "alta");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Total: 2, Seleccionados: 2", text(sel.getWindow().getDecorView(), R.id.tvTotales));
		sel.findViewById(R.id.btnSiguienteAceptar).performClick();
		// Both checked ids are sent, including the one the search hides.
		assertEquals(2, shadowOf(sel).getNextStartedActivity().getLongArrayExtra("runid.value.key").length);

		// After pause and resume, row 1 is clicked; the viewer must get the ID of the movement the
		// adapter holds at that position.
		c.pause().resume();
		shadowOf(list).performItemClick(1);
		Intent viewer = shadowOf(sel).getNextStartedActivity();
		assertEquals(((Movimiento) list.getAdapter().getItem(1)).ID, viewer.getLongExtra("runid.pod.movimientoID", 0));
	}
}

/*
 * Robolectric tests check the older reception flow from the screens' side. They build movement
 * lists in a hosted MovimientosFragment, search and select rows, split a mixed selection by
 * movement type, and check what reception and arrival screens refuse. They also check the device's
 * stored arrival time and a cancelled camera shot. The static helpers item, items, host and rows
 * build the shared fixtures and read the lists back, and setUp resets state before each test.
 */
package it.normelor.pod.recepciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import it.normelor.pod.R;
import it.normelor.pod.TestSupport;
import it.normelor.pod.arribos.NotificarArriboActivity;
import it.normelor.pod.bdd.ArriboDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.customViews.MovimientosFragment;
import it.normelor.pod.models.ItemListaModel;
import it.normelor.pod.photo.TakePicturesActivity;
import it.normelor.pod.recepciones.activities.MovimientosSeleccionMovimientosActivity;
import it.normelor.pod.recepciones.activities.RecepcionActivity;
import it.normelor.pod.recepciones.activities.ViewBotoneraOpcionesActivity;
import it.normelor.pod.webService.entities.HistorialArriboToSave;
import it.normelor.pod.webService.request.NotificarArriboRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** Rules the older reception flow rests on: list building, search, selection and hand-offs. */
@RunWith(RobolectricTestRunner.class)
public class OlderFlowRulesTest {

    @Before
    public void setUp() throws Exception {
        // Ending the reception session before each test stops values one test stored from reaching
        // the next; the last test's null check on ARCHIVOS_FOTOS depends on this.
        RecepcionesEnvironment.terminarSessionRecepcion();
        TestSupport.storageAsOnADevice();
    }

    /** A movement row as MovimientosRecepcionesHelper builds it (tipo_lista 1: grouped by priority). */
    static ItemListaModel item(int id, String ref, String cliente, String prioridad, int tipo) {
        // The ref becomes the row's title, which rows reads and the search matches. The id goes in
        // as text and comes back through getId, as the options test checks with 3. The prioridad
        // text becomes the group header, and tipo is the movement type.
        return new ItemListaModel(1, ref, "31", cliente, String.valueOf(id), "Av. Amazonas", "Quito", "3", "", "0", "Ruta", prioridad, tipo);
    }

    static ItemListaModel[] items() {
        // Two type-1 items share the "Alta" group and one type-1009 item sits alone under
        // "Normal", so one fixture gives two headers and a mixed selection to split by type.
        return new ItemListaModel[]{item(1, "FAC-1", "Supermercado La Colina", "Alta", 1),
                item(2, "FAC-2", "Farmacia Central", "Alta", 1), item(3, "FAC-3", "Bazar", "Normal", 1009)};
    }

    static MovimientosFragment host(MovimientosFragment f) {
        // The fragment needs a live activity for getView and lgv to exist; commitNow attaches it
        // synchronously, so both are ready when host returns.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    static List<String> rows(MovimientosFragment f) {
        List<String> r = new ArrayList<>();
        // The adapter's full list is flattened into plain strings, with headers marked by "#" and
        // items by title, so one list comparison checks grouping, order and filtering together.
        for (ItemListaModel m : f.getAdapter().getLista_todos_los_modelos())
            r.add(m.isGroupHeader() ? "#" + m.getCadena_agrupadora() : m.getTitulo());
        return r;
    }

    @Test
    public void givenItemsShowOnceUnderOneHeaderPerGroupAndSearchNarrowsThem() throws Exception {
        MovimientosFragment f = host(MovimientosFragment.newInstance(0, 1, false, items()));
        assertEquals(List.of("#Alta", "FAC-1", "FAC-2", "#Normal", "FAC-3"), rows(f));
        ((EditText) f.getView().findViewById(R.id.txtBusquedaMovimientos)).setText("FAC-2");
        assertEquals(List.of("#Alta", "FAC-2"), rows(f));
    }

    @Test
    public void selectionScreenListStartsAllSelectedHidesCheckboxesWhenOnlyShowingAndSearchIgnoresCase() throws Exception {
        // In this variant all three rows start selected, the select-all box is invisible, and both
        // the generate button and the row checkbox are gone. "colina" finds FAC-1 through its
        // client name "Supermercado La Colina", so the search covers client names and ignores
        // case. No header appears in this list.
        MovimientosFragment f = host(MovimientosFragment.newInstance(10, 1, true, true, true, items()));
        assertEquals(3, f.getAdapter().getLista_modelos_Seleccionados().size());
        assertEquals(View.INVISIBLE, f.getView().findViewById(R.id.chk_tag_all).getVisibility());
        assertEquals(View.GONE, f.getView().findViewById(R.id.btnGenerarRecepcionMovimiento).getVisibility());
        assertEquals(View.GONE, f.getAdapter().getView(0, null, f.lgv).findViewById(R.id.item_lista_check).getVisibility());
        ((EditText) f.getView().findViewById(R.id.txtBusquedaMovimientos)).setText("colina");
        assertEquals(List.of("FAC-1"), rows(f));
    }

    @Test
    public void searchOnTheSelectionScreenKeepsCheckboxesHidden() throws Exception {
        MovimientosFragment f = host(MovimientosFragment.newInstance(10, 1, true, true, true, items()));
        ((EditText) f.getView().findViewById(R.id.txtBusquedaMovimientos)).setText("colina");
        // After the search rebuilds the rows, position 0 is the FAC-1 row, and its checkbox must
        // stay hidden.
        assertEquals(View.GONE, f.getAdapter().getView(0, null, f.lgv).findViewById(R.id.item_lista_check).getVisibility());
    }

    @Test
    public void selectionAfterRotationSendsTheShownList() {
        Intent i = new Intent().putExtra("lista_movimientos", (Parcelable[]) items()).putExtra("tipo_movimiento_id", 1);
        org.robolectric.android.controller.ActivityController<MovimientosSeleccionMovimientosActivity> c = Robolectric.buildActivity(MovimientosSeleccionMovimientosActivity.class, i).setup();
        // recreate stands in for a rotation; idling the main looper lets restored fragment work
        // run before the click, which must still send all three movements.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        c.get().findViewById(R.id.btn_recibir_finalizar).performClick();
        Intent ri = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(RecepcionActivity.class.getName(), ri.getComponent().getClassName());
        assertEquals(3, ri.getParcelableArrayExtra("lista_movimientos").length);
    }

    @Test
    public void htmlTextViewShowsANullTextAsEmpty() {
        it.normelor.pod.customViews.HTMLStyledTextView t = new it.normelor.pod.customViews.HTMLStyledTextView(org.robolectric.RuntimeEnvironment.getApplication());
        // A null text must show as empty rather than fail.
        t.setText(null);
        assertEquals("", t.getText().toString());
    }

    @Test
    public void optionsSplitMixedSelectionByMovementType() {
        ItemListaModel[] sel = items();
        // With both type 1 and type 1009 in the selection, both buttons are enabled. Retiro
        // forwards only the matching item: id 3, with tipo_movimiento_id 1009.
        Intent i = new Intent().putExtra("lista_movimientos", (Parcelable[]) sel).putExtra("agrupador", 1);
        ViewBotoneraOpcionesActivity v = Robolectric.buildActivity(ViewBotoneraOpcionesActivity.class, i).setup().get();
        assertTrue(v.findViewById(R.id.btn_recepcion).isEnabled() && v.findViewById(R.id.btn_retiro).isEnabled());
        v.findViewById(R.id.btn_retiro).performClick();
        Intent retiro = shadowOf(v).getNextStartedActivity();
        assertEquals(MovimientosSeleccionMovimientosActivity.class.getName(), retiro.getComponent().getClassName());
        assertEquals(1009, retiro.getIntExtra("tipo_movimiento_id", 0));
        Parcelable[] enviados = retiro.getParcelableArrayExtra("lista_movimientos");
        assertEquals(1, enviados.length);
        assertEquals(3, ((ItemListaModel) enviados[0]).getId());
    }

    @Test
    public void selectionNeedsAMovementAndKeepsTheListWhenTheReceptionFailed() {
        Intent i = new Intent().putExtra("lista_movimientos", (Parcelable[]) items()).putExtra("tipo_movimiento_id", 1);
        MovimientosSeleccionMovimientosActivity s = Robolectric.buildActivity(MovimientosSeleccionMovimientosActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MovimientosFragment mf = (MovimientosFragment) s.getSupportFragmentManager().findFragmentById(R.id.view_seleccion_movimientos);
        // Unchecking all three rows leaves nothing selected, so the click must start no activity.
        for (int p = 0; p < 3; p++)
            ((CheckBox) mf.getAdapter().getView(p, null, mf.lgv).findViewById(R.id.item_lista_check)).setChecked(false);
        s.findViewById(R.id.btn_recibir_finalizar).performClick();
        assertNull(shadowOf(s).getNextStartedActivity());

        ((CheckBox) mf.getAdapter().getView(0, null, mf.lgv).findViewById(R.id.item_lista_check)).setChecked(true);
        s.findViewById(R.id.btn_recibir_finalizar).performClick();
        Intent ri = shadowOf(s).getNextStartedActivity();
        assertEquals(RecepcionActivity.class.getName(), ri.getComponent().getClassName());
        assertEquals(1, ri.getParcelableArrayExtra("lista_movimientos").length);
        // The returned intent carries a failure message and the movement sent. The selection
        // screen must keep all three rows and show the message in a dialog.
        shadowOf(s).receiveResult(ri, Activity.RESULT_OK, new Intent().putExtra("result", "No se pudo guardar en el servicio.")
                .putExtra("movimientos", new Parcelable[]{items()[0]}));
        assertEquals(3, mf.getAdapter().getCount());
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void receptionIsNotSavedWithoutRatingNameAndSignature() {
        Intent i = new Intent().putExtra("lista_movimientos", new Parcelable[]{items()[0]}).putExtra("tipo_movimiento_id", 1);
        // Nothing has been filled in, so finishing must show a dialog, keep the screen open and
        // start nothing.
        RecepcionActivity r = Robolectric.buildActivity(RecepcionActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        r.findViewById(R.id.btn_recibir_finalizar).performClick();
        assertTrue(!r.isFinishing() && ShadowDialog.getLatestDialog() != null);
        assertNull(shadowOf(r).getNextStartedActivity());
    }

    @Test
    public void arrivalWithoutTypesAsksForOne() {
        // Clearing the arrival types leaves none to choose, so finishing must warn with a toast
        // and keep the activity open.
        Environment.TiposArribo = null;
        Intent i = new Intent().putExtra("lista_movimientos", new Parcelable[]{items()[0]});
        NotificarArriboActivity n = Robolectric.buildActivity(NotificarArriboActivity.class, i).setup().get();
        n.findViewById(R.id.btnFinalizar).performClick();
        assertEquals("Debe seleccionar un Tipo de arribo.", ShadowToast.getTextOfLatestToast());
        assertFalse(n.isFinishing());
    }

    /** The device's copy of an arrival (J26): its time carries the milliseconds and is found by its text. */
    @Test
    public void storedArrivalTimeHasItsMillisecondsAndIsFoundByItsText() throws Exception {
        ArriboDataBaseHelper db = new ArriboDataBaseHelper(RuntimeEnvironment.getApplication());
        // Opening the writable database creates its tables before the insert.
        db.getWritableDatabase();
        HistorialArriboToSave h = new HistorialArriboToSave();
        h.MovimientoID = 1001;
        h.HistorialArriboID = 7;
        NotificarArriboRequest q = new NotificarArriboRequest();
        q.HistorialesToSave = List.of(h);
        // The two clock reads bracket the insert, so the stored time must fall between them. The
        // pattern ends in ".SSS", so a time taken 123 ms into a second parses only if the text
        // ends in ".123".
        long antes = System.currentTimeMillis();
        db.InsertArribo(q);
        long despues = System.currentTimeMillis();
        String fecha = db.GetArribos().get(0).FechaArribo;
        long t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(fecha).getTime();
        assertTrue(fecha, antes <= t && t <= despues);
        // The same text, with movement 1001 and history 7, must find the stored row, so lookups
        // depend on the stored text matching to the millisecond.
        assertTrue(db.IsThereArribo(1001, 7, fecha));
        db.close();
    }

    @Test
    public void cancelledCameraAddsNoPicture() {
        TakePicturesActivity tp = Robolectric.buildActivity(TakePicturesActivity.class).setup().get();
        // Setup starts the camera at once; the test answers that request with a cancel and no
        // data.
        Intent cam = shadowOf(tp).getNextStartedActivity();
        shadowOf(tp).receiveResult(cam, Activity.RESULT_CANCELED, null);
        // A cancelled shot must store no photo list, and accepting afterwards still returns
        // RESULT_OK.
        assertNull(RecepcionesEnvironment.getValorObjeto(RecepcionesEnvironment.ARCHIVOS_FOTOS));
        tp.findViewById(R.id.btn_fotos_aceptar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tp).getResultCode());
    }
}

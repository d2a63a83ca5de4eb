/*
 * Exercises the older reception flow through its real screens. It starts at the movements tab's
 * pager and goes through the options screen, movement selection, reception, arrival, detail and
 * additional information, each built from the intent the previous screen started. Much of what a
 * reception collects lives in the static `RecepcionesEnvironment` session. `setUp` ends that
 * session, and several tests fill it directly instead of going through the rating, signature or
 * photo screens. Checks cover what the stub received, the local SQLite tables, toasts, and whether
 * a progress dialog is left showing.
 */
package it.normelor.pod.recepciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import it.normelor.pod.MovimientosActivity;
import it.normelor.pod.R;
import it.normelor.pod.TestSupport;
import it.normelor.pod.adapters.MovimientosFragmentSlideAdapter;
import it.normelor.pod.adapters.MovimientosItemListaAdapter;
import it.normelor.pod.arribos.NotificarArriboActivity;
import it.normelor.pod.bdd.FotoDataBaseHelper;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.bdd.MovimientosRecepcionesHelper;
import it.normelor.pod.customViews.MovimientosFragment;
import it.normelor.pod.models.ItemListaModel;
import it.normelor.pod.photo.TakePicturesActivity;
import it.normelor.pod.recepciones.activities.FirmaPaintActivity;
import it.normelor.pod.recepciones.activities.MovimientoCalificarFirmarActivity;
import it.normelor.pod.recepciones.activities.MovimientoDetalleActivity;
import it.normelor.pod.recepciones.activities.MovimientosListaInformacionAdicional;
import it.normelor.pod.recepciones.activities.MovimientosListaInformacionAdicionalDetalle;
import it.normelor.pod.recepciones.activities.MovimientosObservacionTransportistaActivity;
import it.normelor.pod.recepciones.activities.MovimientosSeleccionMovimientosActivity;
import it.normelor.pod.recepciones.activities.RecepcionActivity;
import it.normelor.pod.recepciones.activities.ViewBotoneraOpcionesActivity;
import it.normelor.pod.webService.entities.CategoriaMotivo;
import it.normelor.pod.webService.entities.Movimiento;
import it.normelor.pod.webService.entities.Picture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import podstub.PodStub;

/** J24-J27: the older reception flow, from the Recepciones tab's pager to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OlderFlowJobsTest {

    private Context ctx;
    private PodStub stub;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        TestSupport.storageAsOnADevice();
        stub = TestSupport.signedIn(ctx, "PBA-1234");
        // The reception session is shared static state, so it is ended before each test to give
        // every test the same starting point.
        RecepcionesEnvironment.terminarSessionRecepcion();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        // The activity is built through to resumed, and the main looper is drained so work it
        // posted, such as filling lists, has run before the test reads views.
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    static void idle() {
        // Runs every task queued on the main looper right now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, checked to be of the given class. */
    static Intent next(Class<?> c) {
        // Reads the application's queue, so starts made by any activity or fragment show up here
        // in order. Each call removes one start.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + c.getSimpleName(), i);
        // An implicit intent has no component, so for it the action is compared with the expected
        // name instead of a class name.
        assertEquals(c.getName(), i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        return i;
    }

    static MovimientosFragment page(MovimientosActivity a, int n) {
        ViewPager pager = a.findViewById(R.id.pager);
        // After switching the page the looper is drained, so that page's fragment and its list
        // exist before it is taken from the adapter.
        pager.setCurrentItem(n);
        idle();
        return (MovimientosFragment) ((MovimientosFragmentSlideAdapter) pager.getAdapter()).getItem(n);
    }

    static int movimientos(MovimientosItemListaAdapter ad) {
        int n = 0;
        // Group headers are skipped. For example, three movements under two client headers count
        // as 3.
        for (ItemListaModel m : ad.getLista_todos_los_modelos())
            if (!m.isGroupHeader()) n++;
        return n;
    }

    static void noProgressLeft() {
        // Fails if any progress dialog shown during the test is still on screen.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof android.app.ProgressDialog && d.isShowing());
    }

    /** J24 up to the options: searches the first page, selects all and presses the button. */
    private Intent seleccionar(MovimientosActivity a, String filtro) {
        MovimientosFragment f = page(a, 0);
        ((EditText) f.getView().findViewById(R.id.txtBusquedaMovimientos)).setText(filtro);
        // The search text filters the first page, select-all ticks every row left after filtering,
        // and the button must start the options screen next.
        f.getView().findViewById(R.id.chk_tag_all).performClick();
        f.getView().findViewById(R.id.btnGenerarRecepcionMovimiento).performClick();
        return next(ViewBotoneraOpcionesActivity.class);
    }

    /** The host's camera: writes a small JPEG where TakePicturesActivity asked, returns OK, then Aceptar. */
    private TakePicturesActivity tomarFoto() throws Exception {
        TakePicturesActivity tp = start(TakePicturesActivity.class, next(TakePicturesActivity.class));
        // `TakePicturesActivity` launches the camera as soon as it starts, so the next queued
        // start is the capture intent.
        Intent cam = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes through the FileProvider URI; its "pictures" root is <external>/Pictures.
        assertEquals("it.normelor.pod.provider", out.getAuthority());
        // The provider path is turned into a file under external storage. For example,
        // "/pictures/x.jpg" becomes "<external>/Pictures/x.jpg".
        java.io.File f = new java.io.File(android.os.Environment.getExternalStorageDirectory(), out.getPath().replaceFirst("^/pictures/", "Pictures/"));
        // The file must already exist, created by the app before the camera was launched.
        assertTrue(f.exists());
        try (OutputStream os = new java.io.FileOutputStream(f)) {
            // A real 40×30 JPEG at quality 80 is written, so the app finds a decodable image at
            // the path it gave.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, os);
        }
        // The OK result carries no data, so the app has to read the photo from the file it named.
        shadowOf(tp).receiveResult(cam, Activity.RESULT_OK, null);
        tp.findViewById(R.id.btn_fotos_aceptar).performClick();
        return tp;
    }

    @Test
    public void j24_pagerListsPendingSearchesSelectsAndOpensOptions() {
        MovimientosActivity a = start(MovimientosActivity.class, null);
        ViewPager pager = a.findViewById(R.id.pager);
        // The pager has three pages, and the second is titled by client.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Por cliente", pager.getAdapter().getPageTitle(1));
        for (int p = 0; p < 3; p++)
            assertEquals(3, movimientos(page(a, p).getAdapter()));
        // Page 2 is grouped by client: one header per client.
        assertTrue(page(a, 1).getAdapter().getItem(0).isGroupHeader());

        Intent opciones = seleccionar(a, "Norte");
        Parcelable[] sel = opciones.getParcelableArrayExtra("lista_movimientos");
        // The filter "Norte" leaves two movements, and the options intent passes both with a
        // grouping value of 1.
        assertEquals(2, sel.length);
        assertEquals(1, opciones.getIntExtra("agrupador", 0));
        ViewBotoneraOpcionesActivity v = start(ViewBotoneraOpcionesActivity.class, opciones);
        // Both are deliveries (type 1): Retiro is disabled.
        assertFalse(v.findViewById(R.id.btn_retiro).isEnabled());
    }

    @Test
    public void j25_receptionKeepsSessionPostsSaveReceptionAndPicturesAndLeavesSelection() throws Exception {
        Intent opciones = seleccionar(start(MovimientosActivity.class, null), "1001");
        start(ViewBotoneraOpcionesActivity.class, opciones).findViewById(R.id.btn_recepcion).performClick();
        MovimientosSeleccionMovimientosActivity s = start(MovimientosSeleccionMovimientosActivity.class, next(MovimientosSeleccionMovimientosActivity.class));
        s.findViewById(R.id.btn_recibir_finalizar).performClick();
        Intent ri = next(RecepcionActivity.class);
        RecepcionActivity r = start(RecepcionActivity.class, ri);

        r.findViewById(R.id.btn_recibir_editar_bultos).performClick();
        Activity b = start(it.normelor.pod.recepciones.activities.MovimientosCambioBultosActivity.class, next(it.normelor.pod.recepciones.activities.MovimientosCambioBultosActivity.class));
        ((EditText) ((ListView) b.findViewById(R.id.lista_bultos)).getChildAt(0).findViewById(R.id.txt_valor_tipo_bulto_cambio_recepciones_retiros)).setText("8");
        b.findViewById(R.id.btn_recibir_finalizar).performClick();
        r.findViewById(R.id.btn_recibir_agregar_observaciones).performClick();
        MovimientosObservacionTransportistaActivity o = start(MovimientosObservacionTransportistaActivity.class, next(MovimientosObservacionTransportistaActivity.class));
        ((EditText) o.findViewById(R.id.txt_comentario_transportista)).setText("Sin novedad");
        o.findViewById(R.id.btn_recibir_finalizar).performClick();
        r.findViewById(R.id.btn_recibir_capturar_foto).performClick();
        tomarFoto();
        r.findViewById(R.id.btn_recibir_calificar_firmar).performClick();
        MovimientoCalificarFirmarActivity c = start(MovimientoCalificarFirmarActivity.class, next(MovimientoCalificarFirmarActivity.class));
        ((RatingBar) c.findViewById(R.id.calificacion_cliente)).setRating(4);
        ((EditText) c.findViewById(R.id.txt_recepcion_nombre)).setText("Ana Ruiz");
        c.findViewById(R.id.btn_recibir_finalizar).performClick();
        Intent fi = next(FirmaPaintActivity.class);
        FirmaPaintActivity fp = start(FirmaPaintActivity.class, fi);
        fp.findViewById(R.id.btn_recibir_finalizar).performClick();
        // The signature screen was started for a result by the rating screen, so its result is
        // replayed there by hand. The rating screen then finishes.
        shadowOf(c).receiveResult(fi, shadowOf(fp).getResultCode(), shadowOf(fp).getResultIntent());
        assertTrue(c.isFinishing());

        // Before finalizing, the session holds the observation, the edited package count, one
        // photo and the signature file.
        assertEquals("Sin novedad", RecepcionesEnvironment.getValorString(RecepcionesEnvironment.TRANSPORTISTA_OBSERVACION));
        assertEquals(8, (int) ((java.util.Map<Integer, Integer>) RecepcionesEnvironment.getValorObjeto(RecepcionesEnvironment.CANTIDAD_MODIFICADA_BULTOS)).get(1));
        assertEquals(1, ((java.util.List<?>) RecepcionesEnvironment.getValorObjeto(RecepcionesEnvironment.ARCHIVOS_FOTOS)).size());
        assertNotNull(RecepcionesEnvironment.getValorObjeto(RecepcionesEnvironment.ARCHIVO_FIRMA));

        r.findViewById(R.id.btn_recibir_finalizar).performClick();
        // Both pictures are accepted, so both are marked as sent, and the upload's progress closes.
        TestSupport.waitFor(() -> r.isFinishing() && stub.pictures().size() == 2 && new FotoDataBaseHelper(ctx).getFotosNoSincronizadas() == null);
        noProgressLeft();
        Intent res = shadowOf(r).getResultIntent();
        // The reception returns "1" and the received movement 1001, while the selection list still
        // shows that movement.
        assertEquals("1", res.getStringExtra("result"));
        assertEquals(1001, ((ItemListaModel) res.getParcelableArrayExtra("movimientos")[0]).getId());
        assertEquals(1, s.getSupportFragmentManager().getFragments().size());
        MovimientosFragment mf = (MovimientosFragment) s.getSupportFragmentManager().getFragments().get(0);
        assertEquals(1, mf.getAdapter().getCount());
        shadowOf(s).receiveResult(ri, Activity.RESULT_OK, res);
        // Once the selection screen gets that result, its list drops the received movement.
        assertEquals(0, mf.getAdapter().getCount());
        // The device's copy is marked synchronized with the received packages.
        assertTrue(new MovimientosDataBaseHelper(ctx).GetMovimientoFromJSON(1001).Sincronizado);
    }

    /** The seed's categories follow the older flow's numbering: a final withdrawal counts as received. */
    @Test
    public void j25_finalWithdrawalMarksTheMovementReceived() {
        // One withdrawal movement of type 1009 is handed straight to the reception screen, without
        // the selection screen.
        Intent ri = new Intent().putExtra("lista_movimientos", new Parcelable[]{OlderFlowRulesTest.item(1003, "DEV-1003", "Ferretería El Puerto", "Baja", 1009)})
                .putExtra("tipo_movimiento_id", 1009);
        RecepcionActivity r = start(RecepcionActivity.class, ri);
        // For this type the category spinner opens on "Retirado".
        assertEquals("Retirado", ((CategoriaMotivo) ((Spinner) r.findViewById(R.id.combo_categoria_motivo)).getSelectedItem()).Nombre);
        // Rating, receiver name and signed flag are put in the session directly, standing for the
        // rating and signature screens.
        RecepcionesEnvironment.valores_recepcion.put(RecepcionesEnvironment.CLIENTE_CALIFICACION, 4f);
        RecepcionesEnvironment.valores_recepcion.put(RecepcionesEnvironment.CLIENTE_NOMBRE, "Ana Ruiz");
        RecepcionesEnvironment.valores_recepcion.put(RecepcionesEnvironment.CLIENTE_HA_FIRMADO, true);
        r.findViewById(R.id.btn_recibir_finalizar).performClick();
        TestSupport.waitFor(r::isFinishing);
        assertTrue(new MovimientosDataBaseHelper(ctx).GetMovimientoFromJSON(1003).RecepcionRealizada);
    }

    /** The selection screen's movements by address or by guide, id to priority mark. */
    private Map<Integer, Boolean> marcasPrioridad(Intent i) {
        // Forces type 1 and maps each movement row to its priority mark, skipping the group
        // headers.
        MovimientosSeleccionMovimientosActivity s = start(MovimientosSeleccionMovimientosActivity.class, i.putExtra("tipo_movimiento_id", 1));
        MovimientosFragment mf = (MovimientosFragment) s.getSupportFragmentManager().findFragmentById(R.id.view_seleccion_movimientos);
        Map<Integer, Boolean> r = new HashMap<>();
        for (ItemListaModel m : mf.getAdapter().getLista_todos_los_modelos())
            if (!m.isGroupHeader()) r.put(m.getId(), m.isInfo_prioridad());
        return r;
    }

    /** Movements read by address, by guide or as finished receptions: only a priority observation marks priority. */
    @Test
    public void j25_movementsFromTheDatabaseMarkPriorityOnlyWithAPriorityObservation() {
        // 1001 carries "Cliente preferente"; 1002 (address 502, same guide) has no priority observation.
        assertEquals(Map.of(1002, false), marcasPrioridad(new Intent().putExtra("agrupador", 5).putExtra("direccion_id", 502L)));
        // For the guide grouping, the guide is passed as a header model, and both movements under
        // it are listed.
        Parcelable[] guia = {new ItemListaModel("Ruta Norte", false)};
        assertEquals(Map.of(1001, true, 1002, false), marcasPrioridad(new Intent().putExtra("agrupador", 4).putExtra("lista_movimientos", guia)));

        MovimientosRecepcionesHelper db = new MovimientosRecepcionesHelper(ctx);
        // 1002 is stored as received but not synchronized, so it appears in the finished list, and
        // still without a priority mark.
        Movimiento m = db.GetMovimiento(1002);
        m.RecepcionRealizada = true;
        m.Sincronizado = false;
        db.SaveMovimiento(m);
        assertFalse(db.getMovimientosTerminadosPendientesSincronizacion(1).get(0).isInfo_prioridad());
        db.close();
    }

    /** One despacho movement, as the selection screen hands it to RecepcionActivity. */
    private static Intent recepcion1001() {
        return new Intent().putExtra("lista_movimientos", new Parcelable[]{OlderFlowRulesTest.item(1001, "GD-1001", "Supermercado La Colina", "Alta", 1)})
                .putExtra("tipo_movimiento_id", 1);
    }

    @Test
    public void j25_rotatedReceptionKeepsItsMovementAndSession() {
        // The controller is kept so the reception can be recreated in the middle of the test.
        org.robolectric.android.controller.ActivityController<RecepcionActivity> rc = Robolectric.buildActivity(RecepcionActivity.class, recepcion1001()).setup();
        idle();
        // The observation is put in the session before recreation. The check after it shows the
        // value is still there on the new instance.
        RecepcionesEnvironment.valores_recepcion.put(RecepcionesEnvironment.TRANSPORTISTA_OBSERVACION, "Sin novedad");
        rc.recreate();
        idle();
        RecepcionActivity r = rc.get();
        assertEquals("Sin novedad", RecepcionesEnvironment.getValorString(RecepcionesEnvironment.TRANSPORTISTA_OBSERVACION));
        r.findViewById(R.id.btn_recibir_editar_bultos).performClick();
        // After recreation the package button still opens the editor for movement 1001.
        assertEquals(1001, next(it.normelor.pod.recepciones.activities.MovimientosCambioBultosActivity.class).getIntExtra("movimiento_id", 0));
        RecepcionesEnvironment.valores_recepcion.put(RecepcionesEnvironment.CLIENTE_CALIFICACION, 4f);
        RecepcionesEnvironment.valores_recepcion.put(RecepcionesEnvironment.CLIENTE_NOMBRE, "Ana Ruiz");
        RecepcionesEnvironment.valores_recepcion.put(RecepcionesEnvironment.CLIENTE_HA_FIRMADO, true);
        r.findViewById(R.id.btn_recibir_finalizar).performClick();
        TestSupport.waitFor(r::isFinishing);
        // The observation from the session is saved on the stored movement when the reception
        // finishes.
        assertEquals("Sin novedad", new MovimientosDataBaseHelper(ctx).GetMovimientoFromJSON(1001).ObservacionTransporte);
    }

    /** A category with no motivos leaves none to pick and none in the session. */
    @Test
    public void j25_categoryWithoutMotivosClearsTheMotivo() {
        CategoriaMotivo sin = new CategoriaMotivo();
        sin.Id = 9;
        sin.Nombre = "Sin motivos";
        sin.TipoMovimientoKey = "pod.despacho";
        sin.Motivos = new java.util.ArrayList<>();
        // The new category is appended to the global list, so it is the last entry and selecting
        // position count − 1 picks it.
        it.normelor.pod.common.Environment.CategoriasMotivo.add(sin);
        RecepcionActivity r = start(RecepcionActivity.class, recepcion1001());
        Spinner categorias = r.findViewById(R.id.combo_categoria_motivo);
        categorias.setSelection(categorias.getCount() - 1);
        idle();
        Spinner motivos = r.findViewById(R.id.combo_motivo);
        // With no reasons in the category, the reason spinner is empty and disabled, and the
        // session holds no reason.
        assertEquals(0, motivos.getCount());
        assertFalse(motivos.isEnabled());
        assertEquals(null, RecepcionesEnvironment.getValorObjeto(RecepcionesEnvironment.MOTIVO));
    }

    /** Package counts on a list longer than the screen, and a movement that is not stored. */
    @Test
    public void j25_packageCountsAreReadForTheirOwnTypeAfterScrolling() {
        MovimientosDataBaseHelper db = new MovimientosDataBaseHelper(ctx);
        it.normelor.pod.webService.entities.Movimiento m = db.GetMovimientoFromJSON(1001);
        // Forty packages are added with ids 9000–9039 and original quantities 100+k, so package
        // 9039 has 139.
        for (int k = 0; k < 40; k++) {
            it.normelor.pod.webService.entities.BultoMovimiento b = new it.normelor.pod.webService.entities.BultoMovimiento();
            b.ID = 9000 + k;
            b.CantidadOriginal = 100 + k;
            b.TipoBulto = "Tipo " + k;
            m.BultosMovimiento.add(b);
        }
        // The enlarged movement is stored so the package editor loads all forty extra packages.
        db.CreateDirectoryMovimiento(m);
        Intent bultos = new Intent().putExtra("movimiento_id", 1001);
        // Accepted without scrolling: the rows never shown keep their counts.
        start(it.normelor.pod.recepciones.activities.MovimientosCambioBultosActivity.class, bultos).findViewById(R.id.btn_recibir_finalizar).performClick();
        // Accepted without scrolling, the last package keeps its original count of 139 even though
        // its row was never drawn.
        assertEquals(139, ((java.util.Map<?, ?>) RecepcionesEnvironment.getValorObjeto(RecepcionesEnvironment.CANTIDAD_MODIFICADA_BULTOS)).get(9039));

        // Scrolled row by row to the end, so row views are recycled.
        Activity b = start(it.normelor.pod.recepciones.activities.MovimientosCambioBultosActivity.class, bultos);
        ListView lista = b.findViewById(R.id.lista_bultos);
        // Selecting each row in turn and draining the looper scrolls to the end, so row views are
        // reused for later packages.
        for (int p = 0; p < lista.getCount(); p++) {
            lista.setSelection(p);
            idle();
        }
        ((EditText) lista.getChildAt(lista.getChildCount() - 1).findViewById(R.id.txt_valor_tipo_bulto_cambio_recepciones_retiros)).setText("77");
        b.findViewById(R.id.btn_recibir_finalizar).performClick();
        java.util.Map<?, ?> valores = (java.util.Map<?, ?>) RecepcionesEnvironment.getValorObjeto(RecepcionesEnvironment.CANTIDAD_MODIFICADA_BULTOS);
        assertEquals(77, valores.get(9039));
        assertEquals(100, valores.get(9000));

        Activity sin = start(it.normelor.pod.recepciones.activities.MovimientosCambioBultosActivity.class, new Intent().putExtra("movimiento_id", 4321));
        // The editor for a movement that is not stored finishes at once.
        assertTrue(sin.isFinishing());
    }

    @Test
    public void j27_detailWithoutTheMovementExtraKeepsTheCombinedLabel() {
        MovimientoDetalleActivity d = start(MovimientoDetalleActivity.class, new Intent().putExtra("id_movimiento", 1001));
        // Opened with only the id extra, the detail shows the guide code and the combined
        // reception/withdrawal label.
        assertEquals("GD-1001", ((TextView) d.findViewById(R.id.lbl_detalle_movimiento_CodigoMapeo)).getText().toString());
        assertEquals("Recepción / Retiro", ((TextView) d.findViewById(R.id.btn_recibir_finalizar)).getText().toString());
    }

    @Test
    public void j26_arrivalFromOptionsPostsNotificarArriboAndPicture() throws Exception {
        Intent opciones = seleccionar(start(MovimientosActivity.class, null), "Norte");
        start(ViewBotoneraOpcionesActivity.class, opciones).findViewById(R.id.btn_arribo).performClick();
        MovimientosSeleccionMovimientosActivity s = start(MovimientosSeleccionMovimientosActivity.class, next(MovimientosSeleccionMovimientosActivity.class));
        s.findViewById(R.id.btn_recibir_finalizar).performClick();
        Intent ni = next(NotificarArriboActivity.class);
        // Both filtered movements reach the arrival screen.
        assertEquals(2, ni.getParcelableArrayExtra("lista_movimientos").length);
        NotificarArriboActivity n = start(NotificarArriboActivity.class, ni);
        n.findViewById(R.id.btnTakePhoto).performClick();
        TakePicturesActivity tp = tomarFoto();
        // The photo screen's result is replayed into the arrival screen, keyed by the photo
        // screen's own starting intent.
        shadowOf(n).receiveResult(tp.getIntent(), shadowOf(tp).getResultCode(), shadowOf(tp).getResultIntent());
        ((Spinner) n.findViewById(R.id.spnTipoArribo)).setSelection(0); // Llegada a destino
        n.findViewById(R.id.btnFinalizar).performClick();
        TestSupport.waitFor(n::isFinishing);
        assertEquals(1, stub.pictures().size());
        // One picture is uploaded, the success toast is shown, and no progress dialog remains.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Operacion realizada correctamente"));
        noProgressLeft();
    }

    @Test
    public void j26_arrivalWithoutObservationStoresNoneOnTheServer() {
        Intent ni = new Intent().putExtra("lista_movimientos", new Parcelable[]{OlderFlowRulesTest.item(1001, "GD-1001", "Supermercado La Colina", "Alta", 1)});
        NotificarArriboActivity n = start(NotificarArriboActivity.class, ni);
        n.findViewById(R.id.btnFinalizar).performClick();
        TestSupport.waitFor(n::isFinishing);
        // Downloading again reads the movement back from the stub, so the check sees the stored
        // history. Its observation is the empty string.
        TestSupport.download("PBA-1234");
        MovimientosDataBaseHelper db = new MovimientosDataBaseHelper(ctx);
        assertEquals("", db.GetMovimientoFromJSON(1001).HistorialesArribo.get(0).ObservacionTransportista);
        db.close();
    }

    @Test
    public void j27_detailShowsMovementOpensArrivalAndAdditionalInfo() {
        MovimientosFragment f = page(start(MovimientosActivity.class, null), 1);
        ((EditText) f.getView().findViewById(R.id.txtBusquedaMovimientos)).setText("1001");
        MovimientosItemListaAdapter ad = f.getAdapter();
        assertTrue(ad.getItem(0).isGroupHeader());
        // Position 0 is the client header, so the movement's row is built at position 1.
        android.view.View row = ad.getView(1, null, f.lgv);

        row.findViewById(R.id.item_lista_textos).performClick();
        MovimientoDetalleActivity d = start(MovimientoDetalleActivity.class, next(MovimientoDetalleActivity.class));
        assertEquals("Supermercado La Colina", ((TextView) d.findViewById(R.id.lbl_detalle_movimiento_Cliente)).getText().toString());
        assertEquals("GD-1001", ((TextView) d.findViewById(R.id.lbl_detalle_movimiento_CodigoMapeo)).getText().toString());
        assertEquals("Recepción", ((TextView) d.findViewById(R.id.btn_recibir_finalizar)).getText().toString());
        // The back button on this detail screen starts the arrival screen for the shown movement.
        d.findViewById(R.id.btn_recibir_atras).performClick();
        Intent arribo = next(NotificarArriboActivity.class);
        assertEquals(1001, ((ItemListaModel) arribo.getParcelableArrayExtra("lista_movimientos")[0]).getId());

        row.findViewById(R.id.item_lista_info_adicional).performClick();
        MovimientosListaInformacionAdicional l = start(MovimientosListaInformacionAdicional.class, next(MovimientosListaInformacionAdicional.class));
        ListView infos = l.findViewById(R.id.lista_cabeceras_info_adicional);
        // Two additional information headers are listed, and the second opens the detail titled
        // "Instrucciones".
        assertEquals(2, infos.getCount());
        infos.getAdapter().getView(1, null, infos).findViewById(R.id.texto_generico).performClick();
        MovimientosListaInformacionAdicionalDetalle det = start(MovimientosListaInformacionAdicionalDetalle.class, next(MovimientosListaInformacionAdicionalDetalle.class));
        assertEquals("Instrucciones", det.getTitle().toString());
        assertEquals("Llamar al guardia al llegar.", ((TextView) det.findViewById(R.id.lbl_contenido)).getText().toString().trim());
    }

    /** The first picture's reply comes cut short: that picture stays unsent, the next one is marked sent. */
    @Test
    public void j25_aFailedPictureStaysUnsentAndTheNextIsMarkedSent() throws Exception {
        java.util.List<Picture> fotos = new java.util.ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            // Two real JPEG files are written in the files directory, so both uploads have
            // something to send.
            java.io.File f = new java.io.File(ctx.getFilesDir(), name);
            try (OutputStream os = new java.io.FileOutputStream(f)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, os);
            }
            Picture p = new Picture();
            p.path_foto = f.getAbsolutePath();
            fotos.add(p);
        }
        // The stub cuts short its next reply to the picture upload.
        stub.cutNextReply.put("savePictureArribo", 5);
        Intent ri = new Intent().putExtra("lista_movimientos", new Parcelable[]{OlderFlowRulesTest.item(1003, "DEV-1003", "Ferretería El Puerto", "Baja", 1009)})
                .putExtra("tipo_movimiento_id", 1009);
        RecepcionActivity r = start(RecepcionActivity.class, ri);
        RecepcionesEnvironment.valores_recepcion.put(RecepcionesEnvironment.CLIENTE_CALIFICACION, 4f);
        RecepcionesEnvironment.valores_recepcion.put(RecepcionesEnvironment.CLIENTE_NOMBRE, "Ana Ruiz");
        RecepcionesEnvironment.valores_recepcion.put(RecepcionesEnvironment.CLIENTE_HA_FIRMADO, true);
        RecepcionesEnvironment.valores_recepcion.put(RecepcionesEnvironment.ARCHIVOS_FOTOS, fotos);
        r.findViewById(R.id.btn_recibir_finalizar).performClick();
        // Waits for both uploads and for every progress dialog to close.
        TestSupport.waitFor(() -> stub.pictures().size() == 2 && ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
        FotoDataBaseHelper db = new FotoDataBaseHelper(ctx);
        // Exactly one photo row stays unsynchronized, the one whose reply was cut.
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "fotos", "sincronizada = 0"));
        db.close();
    }

    /** The first picture's reply comes empty: only that picture's local rows are kept for a retry. */
    @Test
    public void j26_aFailedPictureKeepsItsRowsAndTheNextIsSaved() throws Exception {
        Intent opciones = seleccionar(start(MovimientosActivity.class, null), "Norte");
        start(ViewBotoneraOpcionesActivity.class, opciones).findViewById(R.id.btn_arribo).performClick();
        MovimientosSeleccionMovimientosActivity s = start(MovimientosSeleccionMovimientosActivity.class, next(MovimientosSeleccionMovimientosActivity.class));
        s.findViewById(R.id.btn_recibir_finalizar).performClick();
        NotificarArriboActivity n = start(NotificarArriboActivity.class, next(NotificarArriboActivity.class));
        java.util.List<Picture> fotos = new java.util.ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            Picture p = new Picture(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "", "");
            // Only a path under the files directory is set, and no file is written there.
            p.path_foto = new java.io.File(ctx.getFilesDir(), name).getAbsolutePath();
            fotos.add(p);
        }
        RecepcionesEnvironment.valores_recepcion.put(RecepcionesEnvironment.ARCHIVOS_FOTOS, fotos);
        // The stub cuts its next picture upload reply.
        stub.cutNextReply.put("savePictureArribo", 0);
        ((Spinner) n.findViewById(R.id.spnTipoArribo)).setSelection(0); // Llegada a destino
        n.findViewById(R.id.btnFinalizar).performClick();
        TestSupport.waitFor(n::isFinishing);
        assertEquals(2, stub.pictures().size());
        // The failed picture keeps its local rows, the saved one none.
        it.normelor.pod.bdd.FotoArriboDataBaseHelper db = new it.normelor.pod.bdd.FotoArriboDataBaseHelper(ctx);
        // The first picture, whose reply failed, must still have local rows, and the second must
        // have none.
        for (int i = 0; i < 2; i++)
            assertEquals(i == 0, android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "foto_arribos", "path = ?", new String[]{fotos.get(i).path_foto}) > 0);
        db.close();
    }
}

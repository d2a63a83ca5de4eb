/*
 * Drives the delivery and withdrawal process end to end under Robolectric against the backend
 * stub. Each step clicks a button, takes the intent the parent started for a result, and builds
 * the child from that intent with `open`. It then feeds the finished child's result back to the
 * parent with `back`, using the request code that `open` recorded. Because `open` and `back` share
 * the `requests` map, every child must pass through `open` before it is handed to `back`.
 * Assertions read the UI, the local movement database and the pictures the stub received.
 */
package it.normelor.pod.movimientos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import it.normelor.pod.R;
import it.normelor.pod.TestSupport;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.models.Foto;
import it.normelor.pod.common.Environment;
import it.normelor.pod.movimientos.process.CalificarActivity;
import it.normelor.pod.movimientos.process.CantidadBultosEditorActivity;
import it.normelor.pod.movimientos.process.EditarBultosActivity;
import it.normelor.pod.movimientos.process.FirmarActivity;
import it.normelor.pod.movimientos.process.FotosActivity;
import it.normelor.pod.movimientos.process.ObservacionActivity;
import it.normelor.pod.movimientos.process.OperationResultActivity;
import it.normelor.pod.movimientos.process.TemperaturaHumedadActivity;
import it.normelor.pod.webService.entities.Movimiento;
import podstub.PodStub;

/**
 * J18 from MovimientosSeleccionadosActivity against the in-process stub: each screen is started
 * from the intent its caller handed on, and its result goes back as the system would return it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessJobTest {

    /**
     * Returned by `TestSupport.signedIn`. Tests read the pictures it received and arm
     * `cutNextReply` on it before saving, and `tearDown` stops it after every test.
     */
    private PodStub stub;
    private Context ctx;
    /**
     * Keyed by the child activity instance, filled by `open` and read by `back`. A child that
     * never went through `open` gives null here, and unboxing that null into the request code
     * throws.
     */
    private final Map<Activity, Integer> requests = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        TestSupport.storageAsOnADevice();
        // Storage is prepared first, then the test signs in with the given code and keeps the stub
        // that sign-in started.
        stub = TestSupport.signedIn(ctx, "PBA-1234");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private Intent proceso(String todo, long... ids) {
        // Starts the process directly, skipping the selection screen. It passes the task key and
        // the movement ids as a long array under the same two extras the selection screen hands
        // on.
        return new Intent(ctx, EntregaRetiroProcessActivity.class).putExtra("runid.todo.key", todo).putExtra("runid.value.key", ids);
    }

    /** Clicks the view and starts the activity that the click asked for a result from. */
    private <T extends Activity> T open(Activity from, int button, Class<T> cls) {
        // A button of 0 means the start was already triggered some other way, such as a list item
        // click or a confirmed dialog, so only the queued intent is taken.
        if (button != 0)
            from.findViewById(button).performClick();
        // Taking the next intent removes it from the queue, so each `open` uses up exactly one
        // start made by the parent.
        ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), req.intent.getComponent().getClassName());
        // `setup()` runs the child through create, start and resume, so its views can be found and
        // filled at once.
        T child = Robolectric.buildActivity(cls, req.intent).setup().get();
        requests.put(child, req.requestCode);
        return child;
    }

    /** Returns the finished child's result to the caller under the request code it was started with. */
    private void back(Activity child, Activity to) {
        // The child must already have finished itself. One still open usually means its Aceptar
        // was refused, and the test fails here instead of passing on an empty result.
        assertTrue(child.isFinishing());
        // Replays the child's result code and data into the parent's `onActivityResult` under the
        // recorded request code, as the system would on return.
        shadowOf(to).callOnActivityResult(requests.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // Called with a condition that already holds, after the selection change, before the test
        // reads the screen again.
        TestSupport.waitFor(() -> true);
    }

    private String finalizar(Activity proc) {
        proc.findViewById(R.id.btnFinalizar).performClick();
        TestSupport.waitFor(() -> true);
        // The latest alert holds either the list of missing data or the save confirmation,
        // depending on what the process still lacks.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Confirms the save and opens the result screen the task leads to. */
    private OperationResultActivity guardar(Activity proc) {
        // The positive button starts the save. The result screen is started only when the save
        // completes, so the test waits for the queued start before opening it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(proc).peekNextStartedActivityForResult() != null);
        return open(proc, 0, OperationResultActivity.class);
    }

    private Movimiento movimiento(long id) {
        // Each read opens and closes its own helper, so every check sees what the save wrote to
        // the database.
        MovimientosDataBaseHelper db = new MovimientosDataBaseHelper(ctx);
        Movimiento m = db.GetMovimientoFromJSON(id);
        db.close();
        return m;
    }

    @Test
    public void recepcionDeVariosMovimientosConFirmaFotoYObservacion() throws Exception {
        // The selection screen is given three despacho ids and a source extra, as the movements
        // tab would pass them.
        MovimientosSeleccionadosActivity sel = Robolectric.buildActivity(MovimientosSeleccionadosActivity.class,
                new Intent(ctx, MovimientosSeleccionadosActivity.class).putExtra("runid.from.key", "runid.from.movimientos")
                        .putExtra("runid.todo.key", "pod.despacho").putExtra("runid.value.key", new long[]{1001, 1002, 1003})).setup().get();
        EntregaRetiroProcessActivity proc = open(sel, R.id.btnSiguienteAceptar, EntregaRetiroProcessActivity.class);
        long[] ids = proc.getIntent().getLongArrayExtra("runid.value.key");
        // The ids are sorted first so the check does not depend on the order the selection screen
        // passes them in. Only 1001 and 1002 reach the process, while 1003 is left out.
        Arrays.sort(ids);
        assertTrue(Arrays.equals(new long[]{1001, 1002}, ids));

        // Several movements: only the categories that allow it (Entregado, No entregado).
        Spinner categorias = proc.findViewById(R.id.spCategoriaMotivo);
        // With two movements only two categories remain, the ones that allow selecting several
        // movements.
        assertEquals(2, categorias.getCount());
        select(proc, R.id.spMotivo, 1); // Entrega con firma: rating, signature and receiver ID
        // Package editing is hidden once the process covers more than one movement.
        assertEquals(View.GONE, proc.findViewById(R.id.btnEditarBultos).getVisibility());
        String msg = finalizar(proc);
        // Finalizing before anything is entered lists every missing requirement in one message
        // instead of saving.
        assertTrue(msg, msg.contains("califique y firme") && msg.contains("numero de identificacion"));

        ObservacionActivity obs = open(proc, R.id.btnAgregarObservacion, ObservacionActivity.class);
        ((EditText) obs.findViewById(R.id.etObservacion)).setText("Recibido en bodega.");
        obs.findViewById(R.id.btnAceptar).performClick();
        back(obs, proc);

        CalificarActivity cal = open(proc, R.id.btnCalificarFirmar, CalificarActivity.class);
        ((EditText) cal.findViewById(R.id.etPersonaRecibe)).setText("Ana Vega");
        ((EditText) cal.findViewById(R.id.etCedulaPersonaRecibe)).setText("1710034065");
        ((RatingBar) cal.findViewById(R.id.rbCalificacion)).setRating(4);
        // Calificar starts the signature screen for a result. The signature's result returns to
        // `cal` first, then `cal` finishes and its result returns to `proc`, in that order.
        FirmarActivity firma = open(cal, R.id.btnSiguiente, FirmarActivity.class);
        View pad = firma.findViewById(R.id.signatureView1);
        long t = SystemClock.uptimeMillis();
        // A down, move, up sequence 10 ms apart draws one stroke, so the pad has content to save
        // when Aceptar is pressed.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 40, 0));
        firma.findViewById(R.id.btnAceptar).performClick();
        back(firma, cal);
        back(cal, proc);

        // The camera opens at once; the host writes the JPEG where it was told and answers OK.
        FotosActivity fotos = open(proc, R.id.btnCapturarFotos, FotosActivity.class);
        // The photo screen launches the camera as soon as it opens. `shoot` answers that launch,
        // and the intent it handles must be an image capture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, TestSupport.shoot(fotos).getAction());
        ObservacionActivity obsFoto = open(fotos, R.id.btnAgregarObservacion, ObservacionActivity.class);
        ((EditText) obsFoto.findViewById(R.id.etObservacion)).setText("Fachada");
        obsFoto.findViewById(R.id.btnAceptar).performClick();
        back(obsFoto, fotos);
        // The observation returned from the child is shown on the photo screen before the photo
        // screen itself is accepted.
        assertEquals("Fachada", ((TextView) fotos.findViewById(R.id.tvObservacion)).getText().toString());
        fotos.findViewById(R.id.btnAceptar).performClick();
        back(fotos, proc);

        // With observation, rating, signature and photo all present, finalizing now shows only the
        // save confirmation.
        assertEquals("Realmente desea guardar los cambios realizados?", finalizar(proc));
        OperationResultActivity res = guardar(proc);
        LinearLayout filas = res.findViewById(R.id.llInfos);
        // Two movements, then the signature and the photo.
        assertEquals(4, filas.getChildCount());
        assertEquals("  :D     CORRECTO", ((TextView) res.findViewById(R.id.tvTitulo)).getText().toString());
        // Two pictures reached the stub, the signature and the photo.
        assertEquals(2, stub.pictures().size());
        for (long id : ids) {
            assertTrue(movimiento(id).RecepcionRealizada);
            assertTrue(movimiento(id).Sincronizado);
        }

        // Closing the result closes the process and the selection, back to the tab.
        res.findViewById(R.id.btnAceptar).performClick();
        back(res, proc);
        assertTrue(proc.isFinishing());
        back(proc, sel);
        assertTrue(sel.isFinishing());
        MovimientosDataBaseHelper db = new MovimientosDataBaseHelper(ctx);
        // Neither processed movement is still pending for despacho after the whole chain has
        // closed.
        assertEquals(0, db.GetMovimientosPendientesPorIDsMovimientos(new long[]{1001, 1002}, "pod.despacho").size());
        db.close();
    }

    @Test
    public void retiroDeUnMovimientoConTemperaturaYBultosEditados() {
        EntregaRetiroProcessActivity proc = Robolectric.buildActivity(EntregaRetiroProcessActivity.class, proceso("pod.retiro", 1003)).setup().get();
        // For a single withdrawal the temperature and humidity button is shown once this reason is
        // picked.
        select(proc, R.id.spMotivo, 1); // Retiro refrigerado: temperature and humidity
        assertEquals(View.VISIBLE, proc.findViewById(R.id.btnAgregarTemperaturaHumedad).getVisibility());

        TemperaturaHumedadActivity th = open(proc, R.id.btnAgregarTemperaturaHumedad, TemperaturaHumedadActivity.class);
        ((EditText) th.findViewById(R.id.etTemperatura)).setText("4.5");
        ((EditText) th.findViewById(R.id.etHumedad)).setText("60");
        th.findViewById(R.id.btnAceptar).performClick();
        back(th, proc);

        EditarBultosActivity bultos = open(proc, R.id.btnEditarBultos, EditarBultosActivity.class);
        ListView lista = bultos.findViewById(R.id.lvDatos);
        // The item click starts the quantity editor, so the next `open` passes 0 instead of a
        // button.
        shadowOf(lista).performItemClick(0);
        CantidadBultosEditorActivity cantidad = open(bultos, 0, CantidadBultosEditorActivity.class);
        ((NumberPicker) cantidad.findViewById(R.id.npCantidadEditada)).setValue(3);
        cantidad.findViewById(R.id.btnAceptar).performClick();
        back(cantidad, bultos);
        bultos.findViewById(R.id.btnAceptar).performClick();
        back(bultos, proc);

        finalizar(proc);
        OperationResultActivity res = guardar(proc);
        assertEquals(1, ((LinearLayout) res.findViewById(R.id.llInfos)).getChildCount());
        Movimiento m = movimiento(1003);
        assertTrue(m.RecepcionRealizada);
        // The edited value of 3 is saved both as the package's received quantity and as the
        // movement's total received.
        assertEquals(3, m.TotalBultosRecibido);
        assertEquals(3, m.BultosMovimiento.get(0).CantidadRecibida);
    }

    /** The slip of issue 8: a reason that allows editing packages, with the editor never opened. */
    @Test
    public void sinAbrirElEditorElMovimientoConservaSusBultos() {
        EntregaRetiroProcessActivity proc = Robolectric.buildActivity(EntregaRetiroProcessActivity.class, proceso("pod.retiro", 1003)).setup().get();
        // The package button is visible for this reason, but it is never pressed in this test.
        assertEquals(View.VISIBLE, proc.findViewById(R.id.btnEditarBultos).getVisibility()); // Retiro completo
        finalizar(proc);
        guardar(proc);
        Movimiento m = movimiento(1003);
        assertNotNull(m.BultosMovimiento);
        // Saving without opening the editor keeps the movement's one package, and its total
        // received is 2.
        assertEquals(1, m.BultosMovimiento.size());
        assertEquals(2, m.TotalBultosRecibido);
        // The viewer lists the packages of the processed movement.
        Robolectric.buildActivity(MovimientoViewerActivity.class,
                new Intent(ctx, MovimientoViewerActivity.class).putExtra("runid.pod.movimientoID", 1003L)).setup();
    }

    /** Recreated by the system (rotation...) after a reason and an observation were entered, the process keeps them. */
    @Test
    public void procesoRecreadoConservaLoIngresado() {
        // The controller is kept so the same activity can be recreated later in the test.
        ActivityController<EntregaRetiroProcessActivity> c = Robolectric.buildActivity(EntregaRetiroProcessActivity.class, proceso("pod.retiro", 1003)).setup();
        select(c.get(), R.id.spMotivo, 1);
        ObservacionActivity obs = open(c.get(), R.id.btnAgregarObservacion, ObservacionActivity.class);
        ((EditText) obs.findViewById(R.id.etObservacion)).setText("Recibido en bodega.");
        obs.findViewById(R.id.btnAceptar).performClick();
        back(obs, c.get());
        // `recreate` gives a new instance. The checks after it read `proc`, not the activity held
        // before recreation.
        EntregaRetiroProcessActivity proc = c.recreate().get();
        TestSupport.waitFor(() -> true);
        assertEquals(1, ((Spinner) proc.findViewById(R.id.spMotivo)).getSelectedItemPosition());
        proc.findViewById(R.id.btnAgregarObservacion).performClick();
        // The kept observation is checked through the extra the process puts on the observation
        // screen's intent when the button is pressed again.
        assertEquals("Recibido en bodega.", shadowOf(proc).getNextStartedActivityForResult().intent.getStringExtra("runid.get.observaciones"));
    }

    /** The system recreates the photo screen while the camera is open: the photo taken still arrives. */
    @Test
    public void fotoTomadaMientrasSeRecreaLaPantallaLlega() throws Exception {
        ActivityController<FotosActivity> c = Robolectric.buildActivity(FotosActivity.class, new Intent(ctx, FotosActivity.class)).setup();
        // The screen is recreated before the camera answers, so the photo arrives at the new
        // instance.
        FotosActivity fotos = c.recreate().get();
        TestSupport.shoot(fotos);
        fotos.findViewById(R.id.btnAceptar).performClick();
        String json = shadowOf(fotos).getResultIntent().getStringExtra(FotosActivity.PROCESS_VALUE_KEY);
        // The result holds a JSON array of `Foto` with exactly one entry, the photo taken.
        assertEquals(1, new Gson().fromJson(json, Foto[].class).length);
    }

    /** A stored signature that can no longer be read: what is signed over it is saved and returned. */
    @Test
    public void firmaIlegibleSeReemplazaPorLaNueva() {
        // The stored signature points to a file that does not exist.
        Intent i = new Intent(ctx, FirmarActivity.class)
                .putExtra(FirmarActivity.PROCESS_VALUE_KEY, new Gson().toJson(new Foto("/no/existe/SIGN_1.jpg", "pod.foto.firma")));
        FirmarActivity firma = Robolectric.buildActivity(FirmarActivity.class, i).setup().get();
        View pad = firma.findViewById(R.id.signatureView1);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A stroke of only down and up is enough for the pad to have something to save.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 80, 40, 0));
        firma.findViewById(R.id.btnAceptar).performClick();
        Foto nueva = new Gson().fromJson(shadowOf(firma).getResultIntent().getStringExtra(FirmarActivity.PROCESS_VALUE_KEY), Foto.class);
        // The returned path names a file that exists, so the new signature was written instead of
        // the unreadable one being kept.
        assertTrue(nueva.rutaFisica, new File(nueva.rutaFisica).isFile());
    }

    /** The server's reply is lost (an empty body): the failure is shown and nothing is marked synced. */
    @Test
    public void unaRespuestaVaciaSeMuestraComoErrorYElMovimientoQuedaPendiente() {
        // The stub cuts its next reply to this save operation.
        stub.cutNextReply.put("SaveProcesoEntregaRecepcion", 0);
        EntregaRetiroProcessActivity proc = Robolectric.buildActivity(EntregaRetiroProcessActivity.class, proceso("pod.retiro", 1003)).setup().get();
        finalizar(proc);
        OperationResultActivity res = guardar(proc);
        // The result screen shows the error title, and the movement is not marked as synchronized.
        assertEquals("  :'(     ERROR", ((TextView) res.findViewById(R.id.tvTitulo)).getText().toString());
        assertFalse(movimiento(1003).Sincronizado);
    }

    /** The server rejects the process (IsOk false, no per-movement results): the movement stays pending. */
    @Test
    public void unRechazoSinResultadosDejaElMovimientoPendiente() {
        // The ID is changed after sign-in, so the save goes out under a user the stub rejects.
        Environment.CurrentUser.ID = 999; // a user the server does not know
        EntregaRetiroProcessActivity proc = Robolectric.buildActivity(EntregaRetiroProcessActivity.class, proceso("pod.retiro", 1003)).setup().get();
        finalizar(proc);
        guardar(proc);
        assertFalse(movimiento(1003).Sincronizado);
    }
}

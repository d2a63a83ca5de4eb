/*
 * Checks the rules of `ProcesoEntregaRetiro` directly, without the screen flow. These are the
 * validation message built from the reason's flags and the movements' own flags, the category
 * filter by movement type and count, and when packages may be edited. `setUp` sets static state
 * that every test reads: a current user in domain 10, three categories in `Environment`, and two
 * stored despacho movements, 501 and 502. The last test builds the quantity editor screen to check
 * its picker bounds for each task type.
 */
package it.normelor.pod.movimientos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.widget.NumberPicker;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.normelor.pod.R;
import it.normelor.pod.bdd.MovimientosDataBaseHelper;
import it.normelor.pod.common.Environment;
import it.normelor.pod.models.Calificacion;
import it.normelor.pod.models.Foto;
import it.normelor.pod.models.ProcesoEntregaRetiro;
import it.normelor.pod.movimientos.process.CantidadBultosEditorActivity;
import it.normelor.pod.webService.entities.BultoMovimiento;
import it.normelor.pod.webService.entities.CategoriaMotivo;
import it.normelor.pod.webService.entities.Motivo;
import it.normelor.pod.webService.entities.Movimiento;
import it.normelor.pod.webService.entities.PrioridadMovimiento;
import it.normelor.pod.webService.entities.PuntoEntrega;
import it.normelor.pod.webService.entities.account.DominioUsuario;
import it.normelor.pod.webService.entities.account.Usuario;

/** The rules J18 rests on: the reason flags in isValid, the category filter, the package editor limits. */
@RunWith(RobolectricTestRunner.class)
public class ProcessRulesTest {

    private Context ctx;

    private static Motivo motivo(int id, boolean... flags) {
        // Every requirement flag takes the first vararg. `motivo(1)` therefore asks for nothing,
        // and `motivo(2, true)` asks for observations, photos, rating, receiver ID and
        // temperature/humidity.
        Motivo m = new Motivo();
        m.ID = id;
        m.DebeIngresarObservaciones = flags.length > 0 && flags[0];
        m.DebeCapturarFotos = flags.length > 0 && flags[0];
        m.DebeSolicitarCalificacion = flags.length > 0 && flags[0];
        m.DebeIngresarPersonaRecibeID = flags.length > 0 && flags[0];
        m.DebeIngresarTemperaturaHumedad = flags.length > 0 && flags[0];
        return m;
    }

    private static CategoriaMotivo categoria(int id, String tipo, boolean multiple, boolean bultos, Motivo... motivos) {
        CategoriaMotivo c = new CategoriaMotivo();
        c.Id = id;
        c.TipoMovimientoKey = tipo;
        c.PermiteSeleccionMultiple = multiple;
        c.PermiteCambioBultos = bultos;
        c.Motivos = Arrays.asList(motivos);
        return c;
    }

    private void guardar(long id, boolean pideDatos) {
        // Stores a despacho movement in domain 10. `pideDatos` sets both per-movement
        // requirements, so 501 needs a receiver ID and temperature/humidity while 502 needs
        // neither.
        Movimiento m = new Movimiento();
        m.ID = id;
        m.DominioID = 10;
        m.KeyTipoMovimiento = "pod.despacho";
        m.PuntoEntrega = new PuntoEntrega();
        m.Prioridad = new PrioridadMovimiento();
        m.DebeIngresarPersonaRecibeID = pideDatos;
        m.DebeIngresarTemperaturaHumedad = pideDatos;
        MovimientosDataBaseHelper db = new MovimientosDataBaseHelper(ctx);
        db.SaveMovimiento(m);
        db.close();
    }

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        Environment.CurrentUser = new Usuario();
        Environment.CurrentUser.Dominio = new DominioUsuario();
        Environment.CurrentUser.Dominio.ID = 10;
        Environment.CurrentUser.Dominio.IDValidator = "id-validator-ec";
        // Category 2 is keyed in upper case, yet the category test expects ids 1 and 2 for
        // "pod.despacho", so the match ignores case. Category 1 allows several movements but no
        // package change, category 2 the opposite, and category 3 is for withdrawals and allows
        // both.
        Environment.CategoriasMotivo = Arrays.asList(
                categoria(1, "pod.despacho", true, false, motivo(1), motivo(2, true)),
                categoria(2, "POD.DESPACHO", false, true, motivo(3)),
                categoria(3, "pod.retiro", true, true, motivo(4)));
        guardar(501, true);
        guardar(502, false);
    }

    @Test
    public void isValidPideLoQueElMotivoYLosMovimientosExigen() throws Exception {
        ProcesoEntregaRetiro p = new ProcesoEntregaRetiro(null, "pod.despacho", new long[]{501, 502});
        // With no reason selected the message asks for one. An empty string means valid, which is
        // what reason 1, with no flags, returns.
        assertEquals("Debe seleccionar un motivo.", p.isValid(ctx));
        p.setSelectedMotivoID(1);
        assertEquals("", p.isValid(ctx));

        p.setSelectedMotivoID(2);
        // Reason 2 requires everything, so one message names every missing item together.
        String msg = p.isValid(ctx);
        for (String falta : new String[]{"califique y firme", "numero de identificacion", "nombre de la persona",
                "al menos una foto", "observaciones del transportista"})
            assertTrue(falta + " in " + msg, msg.contains(falta));

        // The receiver ID is asked only when a movement requires it.
        p.setMovimientosIDs(new long[]{502});
        msg = p.isValid(ctx);
        assertFalse(msg, msg.contains("identificacion"));

        p.setMovimientosIDs(new long[]{501});
        Calificacion c = new Calificacion();
        c.NombreCalificador = "Ana Vega";
        c.CedulaCalificador = "1710034066";
        c.Valor = 4;
        c.FirmaCalificador = new Foto("/firma.jpg", "pod.foto.firma");
        p.setCalificacion(c);
        p.setObservacionTransportista("Sin novedad");
        p.setFotos(Arrays.asList(new Foto("/foto.jpg", "pod.foto.seguimiento")));
        // With everything supplied, only the receiver ID is refused, and the message ends with a
        // newline. The two IDs differ only in their last digit, and the validator named in `setUp`
        // accepts only the second.
        assertEquals("La Identificacion de la persona que recibe no es valida.\n", p.isValid(ctx));
        c.CedulaCalificador = "1710034065";
        assertEquals("", p.isValid(ctx));
    }

    @Test
    public void categoriasDelTipoYSoloLasMultiplesConVariosMovimientos() throws Exception {
        ProcesoEntregaRetiro uno = new ProcesoEntregaRetiro(null, "pod.despacho", new long[]{501});
        List<Integer> ids = new ArrayList<>();
        for (CategoriaMotivo c : uno.getCategoriasProceso("pod.despacho"))
            ids.add(c.Id);
        // For one movement, both despacho categories are offered in id order.
        assertEquals(Arrays.asList(1, 2), ids);

        ProcesoEntregaRetiro varios = new ProcesoEntregaRetiro(null, "pod.despacho", new long[]{501, 502});
        // For two movements only category 1 is left, the one that allows several movements.
        assertEquals(1, varios.getCategoriasProceso("pod.despacho").size());
        assertEquals(1, varios.getCategoriasProceso("pod.despacho").get(0).Id);
    }

    @Test
    public void bultosSoloParaUnMovimientoYHastaLoOriginalEnUnDespacho() throws Exception {
        ProcesoEntregaRetiro p = new ProcesoEntregaRetiro(null, "pod.despacho", new long[]{501});
        p.setSelectedMotivoID(1);
        // Reason 1 belongs to category 1, which allows no package change, so editing is refused.
        // Reason 3 belongs to category 2, which allows it, and its edit carries the single
        // movement's id.
        assertFalse(p.puedeEditarBultos());
        p.setSelectedMotivoID(3);
        assertTrue(p.puedeEditarBultos());
        assertEquals(501, p.getEdicionBultos().MovimientoID);
        // Category 3 allows package changes, but with two movements editing is refused and asking
        // for the edit throws.
        ProcesoEntregaRetiro varios = new ProcesoEntregaRetiro(null, "pod.retiro", new long[]{501, 502});
        varios.setSelectedMotivoID(4);
        assertFalse(varios.puedeEditarBultos());
        try {
            varios.getEdicionBultos();
            fail();
        } catch (Exception expected) {
        }

        BultoMovimiento b = new BultoMovimiento();
        b.CantidadOriginal = 12;
        // Both task types open the editor at the original quantity of 12 with a minimum of 0. A
        // despacho caps the maximum at the original 12, while a withdrawal allows up to 999.
        for (String todo : new String[]{"pod.despacho", "pod.retiro"}) {
            Intent i = new Intent(ctx, CantidadBultosEditorActivity.class).putExtra("runid.todo.key", todo)
                    .putExtra(CantidadBultosEditorActivity.PROCESS_VALUE_KEY, new Gson().toJson(b));
            NumberPicker np = Robolectric.buildActivity(CantidadBultosEditorActivity.class, i).setup().get().findViewById(R.id.npCantidadEditada);
            // A package not counted yet opens at its original quantity.
            assertEquals(12, np.getValue());
            assertEquals(0, np.getMinValue());
            assertEquals(todo.equals("pod.despacho") ? 12 : 999, np.getMaxValue());
        }
    }

    /** A package edit refused by the reason is not kept: asked again it is refused again. */
    @Test
    public void edicionDeBultosRechazadaNoQuedaGuardada() throws Exception {
        ProcesoEntregaRetiro p = new ProcesoEntregaRetiro(null, "pod.despacho", new long[]{501});
        p.setSelectedMotivoID(1);
        // The edit is asked for twice to show that a refusal is not stored. The second call must
        // throw just like the first.
        for (int i = 0; i < 2; i++) {
            try {
                p.getEdicionBultos();
                fail("call " + i);
            } catch (Exception expected) {
            }
        }
    }
}

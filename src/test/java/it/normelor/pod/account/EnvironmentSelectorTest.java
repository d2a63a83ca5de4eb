/*
 * Drives the environment picker screen: the service environment statics are filled before the
 * activity starts, a row is clicked, and the result is checked in the current-environment static,
 * the activity finishing, and the JSON saved in the memory database. tearDown clears the statics
 * again.
 */
package it.normelor.pod.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import it.normelor.pod.R;
import it.normelor.pod.bdd.MemoryDataBaseHelper;
import it.normelor.pod.common.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentSelectorTest {

    @After
    public void tearDown() {
        // Both fields are static, so clearing them keeps the two environments set here out of any
        // later test that reads them.
        Environment.ServiceEnvironments = null;
        Environment.CurrentServiceEnvironment = null;
    }

    /**
     * Builds the web-service Environment entity, which shares its simple name with the imported
     * common Environment class, hence the fully qualified name.
     */
    private static it.normelor.pod.webService.entities.runid.Environment env(String key, String description) {
        it.normelor.pod.webService.entities.runid.Environment e = new it.normelor.pod.webService.entities.runid.Environment();
        e.Key = key;
        e.Description = description;
        return e;
    }

    @Test
    public void pickBecomesCurrentEnvironmentIsSavedAndCloses() {
        it.normelor.pod.webService.entities.runid.Environment production = env("production", "Producción");
        it.normelor.pod.webService.entities.runid.Environment testing = env("testing", "Pruebas");
        Environment.ServiceEnvironments = Arrays.asList(production, testing);
        Environment.CurrentServiceEnvironment = production;

        ActivityController<RunidEnviromentSelectorActivity> controller =
                Robolectric.buildActivity(RunidEnviromentSelectorActivity.class).setup();
        RunidEnviromentSelectorActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.lvEnvironments);
        // Idling the main looper lets anything the activity posted during setup run before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Rows show the Description of each environment.
        assertEquals(2, list.getCount());
        assertEquals("Pruebas", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        // Row 1 is 'Pruebas'; the second idle lets the selection, storage and finish complete
        // before the asserts.
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();

        // assertSame: the list entry object itself must become current, not an equal copy.
        assertSame(testing, Environment.CurrentServiceEnvironment);
        assertTrue(activity.isFinishing());
        // Read back as MainActivity restores it.
        String saved = new MemoryDataBaseHelper(activity).GetMemory("runid.selected_environment").getContent(activity);
        // Only Key is compared, so the check does not depend on how Description is stored.
        assertEquals("testing", new Gson().fromJson(saved, it.normelor.pod.webService.entities.runid.Environment.class).Key);
    }
}

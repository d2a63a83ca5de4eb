package it.normelor.pod;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import it.normelor.pod.account.LoginActivity;
import podstub.PodStub;

@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
	private Context app;
	private PodStub stub;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
		stub = TestSupport.startStubAndPoint(app);
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	@Test
	public void j1_probe() {
		TestSupport.signIn(app, "andes", "jperez", "clave123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(6, main.getTabWidget().getTabCount());
		assertEquals("Rutas", ((TextView) main.getTabWidget().getChildAt(3).findViewById(R.id.title)).getText().toString());
		Activity home = main.getLocalActivityManager().getActivity("tabHome");
		System.out.println("HOME=" + home + " current=" + main.getCurrentActivity());
	}
}

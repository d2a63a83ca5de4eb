package it.normelor.pod;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;
import it.normelor.pod.bdd.MessagesDataBaseHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {SessionJobsTest.RealTabActivity.class, SessionJobsTest.RealTabHost.class, SessionJobsTest.RealTabSpec.class, SessionJobsTest.TabContents.class})
public class TmpSessionShots {
	static void shot(View root, String name) throws Exception {
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("/tmp/s/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
	}
	@Test public void shots() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
		podstub.PodStub stub = TestSupport.startStubAndPoint(app);
		Activity login = Robolectric.buildActivity(it.normelor.pod.account.LoginActivity.class).setup().get();
		android.widget.Spinner sp = login.findViewById(R.id.domainSpinner);
		TestSupport.waitFor(() -> sp.getAdapter() != null && sp.getAdapter().getCount() > 0);
		shot(login.getWindow().getDecorView(), "login");
		TestSupport.signIn(app, "andes", "jperez", "clave123");
		new MessagesDataBaseHelper(app).Save("Aviso", "Bodega cerrada hoy", "", "2031-01-01 08:00", 10);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shot(main.getWindow().getDecorView(), "home");
		main.getTabHost().setCurrentTab(5);
		shot(main.getWindow().getDecorView(), "settings");

		shot(Robolectric.buildActivity(it.normelor.pod.account.ChangePasswordActivity.class).setup().get().getWindow().getDecorView(), "change");
		shot(Robolectric.buildActivity(it.normelor.pod.messages.MessageViewerActivity.class, new android.content.Intent().putExtra("runid.message.detail", 1L)).setup().get().getWindow().getDecorView(), "viewer");
		stub.stop();
	}
}

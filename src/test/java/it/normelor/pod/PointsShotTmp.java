package it.normelor.pod;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;
import it.normelor.pod.movimientos.GetMovimientosActivity;
import it.normelor.pod.movimientos.NotificacionArriboProcessActivity;
import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PointsShotTmp {
	static void shot(Activity a, String name) throws Exception {
		TestSupport.waitFor(() -> true);
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("/tmp/points-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
	}
	@Test public void shots() throws Exception {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		podstub.PodStub stub = TestSupport.startStubAndPoint(ctx);
		TestSupport.signIn(ctx, "andes", "jperez", "clave123");
		for (String placa : new String[] {"PBA-1234", "GYE-5678"}) {
			GetMovimientosActivity get = Robolectric.buildActivity(GetMovimientosActivity.class).setup().get();
			((EditText) get.findViewById(R.id.etPlaca)).setText(placa);
			get.findViewById(R.id.btnDescargarMovimientos).performClick();
			TestSupport.waitFor(get::isFinishing);
		}
		PuntosEntregaActivity p = Robolectric.buildActivity(PuntosEntregaActivity.class).setup().get();
		shot(p, "puntos0");
		((androidx.viewpager.widget.ViewPager) p.findViewById(R.id.pager)).setCurrentItem(1, false);
		shot(p, "puntos1");
		((androidx.viewpager.widget.ViewPager) p.findViewById(R.id.pager)).setCurrentItem(2, false);
		shot(p, "puntos2");
		shot(Robolectric.buildActivity(AgrupadosActivity.class).setup().get(), "agrupados");
		shot(Robolectric.buildActivity(SyncActivity.class).setup().get(), "sync");
		shot(Robolectric.buildActivity(NotificacionArriboProcessActivity.class, new Intent(ctx, NotificacionArriboProcessActivity.class).putExtra("runid.todo.key", "").putExtra("runid.value.key", new long[]{1001})).setup().get(), "arribo");
		shot(Robolectric.buildActivity(it.normelor.pod.puntoEntrega.PuntoEntregaActivity.class, new Intent().putExtra("runid.pod.puntoEntrega", "{\"DireccionID\":503,\"Empresa\":\"Ferretería El Puerto\",\"Ciudad\":\"Guayaquil\",\"Direccion\":\"Av. 9 de Octubre 1200\",\"GeoLatitud\":\"-2.1\",\"GeoLongitud\":\"-79.8\"}")).setup().get(), "punto");
		stub.stop();
	}
}

package it.normelor.pod.popup;

import static org.junit.Assert.*;
import android.app.Activity;
import android.widget.Button;
import android.widget.PopupWindow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class TmpQuickActionListsTest {
    @Test
    public void t() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Button b = new Button(a);
        a.setContentView(b);
        final int[] got = {-1, -1};
        final QuickAction qa = new QuickAction(a, 1);
        ActionItem s = new ActionItem(7, "Siete", a.getResources().getDrawable(it.normelor.pod.R.drawable.ic_refresh));
        s.setSticky(true);
        qa.addActionItem(new ActionItem(5, "Cinco", null));
        qa.addActionItem(s);
        qa.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            public void onItemClick(QuickAction src, int pos, int id) { got[0] = pos; got[1] = id; }
        });
        qa.show(b);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow w; try { java.lang.reflect.Field f = QuickAction.class.getDeclaredField("window"); f.setAccessible(true); w = (PopupWindow) f.get(qa);} catch (Exception e) { throw new RuntimeException(e); }
        assertTrue(w.isShowing());
        android.view.ViewGroup track = (android.view.ViewGroup) w.getContentView();
        assertEquals(2, track.getChildCount());
        track.getChildAt(1).performClick();
        assertEquals(1, got[0]); assertEquals(7, got[1]);
        assertTrue(w.isShowing());
        track.getChildAt(0).performClick();
        assertEquals(5, got[1]);
        assertFalse(w.isShowing());
    }
}

/*
 * Exercises two list helpers over delivery points keyed by company name: the side letter bar that
 * scrolls a plain ListView to the first company starting with the touched letter, and the
 * sticky-header list whose adapter wrapper inserts a header row wherever the first letter changes
 * and maps row positions back to the wrapped adapter. Views are measured and laid out by hand,
 * since nothing attaches them to a window.
 */
package it.normelor.pod.customViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import it.normelor.pod.R;
import it.normelor.pod.adapters.PuntoEntregaRow;
import it.normelor.pod.adapters.PuntoEntregaRowAdapter;
import it.normelor.pod.webService.entities.PuntoEntrega;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickyListTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static List<PuntoEntrega> puntos(String... empresas) {
        List<PuntoEntrega> list = new ArrayList<PuntoEntrega>();
        for (String empresa : empresas) {
            PuntoEntrega p = new PuntoEntrega();
            p.Empresa = empresa;
            list.add(p);
        }
        return list;
    }

    /**
     * A fixed 400x40 layout gives the list real bounds, so a scroll requested by the bar shows up
     * in getFirstVisiblePosition after the next layout.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 400, 40);
    }

    /**
     * y = letterIndex * 29 + 10 lands inside that letter's row; index 2 gives y = 68, between 58
     * and 87.
     */
    private static void touch(SideBar bar, int letterIndex) {
        // SideBar rows are 29 px tall.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, letterIndex * 29 + 10, 0));
    }

    @Test
    public void sideBarJumpsToFirstPointOfTheLetterAndIgnoresMissingLetters() {
        ListView list = new ListView(context);
        // Positions: 0 '3M Andina', 1 'alfa', 2 'Andes', 3 'Beta', 4 'Bravo', 5 'Delta'.
        list.setAdapter(new PuntoEntregaRow(context, puntos("3M Andina", "alfa", "Andes", "Beta", "Bravo", "Delta")));
        layout(list);
        SideBar bar = new SideBar(context);
        bar.setListView(list);

        touch(bar, 2); // 'B'
        layout(list);
        assertEquals(3, list.getFirstVisiblePosition());

        touch(bar, 3); // 'C': no point, the list stays
        layout(list);
        assertEquals(3, list.getFirstVisiblePosition());

        touch(bar, 1); // 'A' matches lower case too
        layout(list);
        assertEquals(1, list.getFirstVisiblePosition());

        touch(bar, 0); // '#': companies not starting with a letter
        layout(list);
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void headerRowsGoBetweenLettersAndClicksReportTheAdaptersPosition() {
        // The list comes from the real layout so the wrapper set up by setAdapter is the one under
        // test.
        View root = LayoutInflater.from(context).inflate(R.layout.fragment_puntos_entrega_sticky, null);
        StickyListHeadersListView list = (StickyListHeadersListView) root.findViewById(R.id.listview_sticky_listview);
        final List<Integer> clicked = new ArrayList<Integer>();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position);
            }
        });
        List<PuntoEntrega> items = puntos("Alfa", "Andes", "Beta");
        PuntoEntregaRowAdapter adapter = new PuntoEntregaRowAdapter(context, items);
        list.setAdapter(adapter);

        StickyListHeadersAdapterWrapper wrapper = (StickyListHeadersAdapterWrapper) list.getAdapter();
        // Rows: [A] Alfa Andes [B] Beta
        assertEquals(5, wrapper.getCount());
        assertTrue(wrapper.isHeader(0));
        assertTrue(wrapper.isHeader(3));
        assertFalse(wrapper.isEnabled(3));
        // Adapter position 2 ('Beta') sits at row 4, after two headers and two items; -1 passes
        // through unchanged.
        assertEquals(4, wrapper.translateAdapterPosition(2));
        assertEquals(-1, wrapper.translateAdapterPosition(-1));

        // Clicks on rows 4 and 2 reach the listener as adapter positions 2 and 1, with the header
        // rows taken out.
        list.performItemClick(null, 4, 0);
        list.performItemClick(null, 2, 0);
        assertEquals(2, (int) clicked.get(0));
        assertEquals(1, (int) clicked.get(1));
        assertEquals(adapter.getItem(2), items.get(2));

        // A change in the adapter's data (as the screen's delayed refresh) maps the rows again.
        items.add(1, puntos("Zeta").get(0));
        adapter.notifyDataSetChanged();
        // Rows: [A] Alfa [Z] Zeta [A] Andes [B] Beta
        assertEquals(8, wrapper.getCount());
        // Zeta, at adapter position 1, is now row 3.
        assertEquals(3, wrapper.translateAdapterPosition(1));
        layout(list);
        // Drawing after the remap runs the sticky header drawing over the new rows; the test only
        // requires that nothing throws.
        list.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 40, android.graphics.Bitmap.Config.ARGB_8888)));
    }
}

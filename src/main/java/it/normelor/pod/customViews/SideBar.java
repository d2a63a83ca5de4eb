/*
 * Draws a vertical index strip of '#' and A to Z beside a ListView and, on touch or drag, scrolls
 * that list to the section of the letter under the finger. setListView must be called first, with
 * a list whose adapter implements SectionIndexer; each touch reads the adapter again.
 */
package it.normelor.pod.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Barra Lateral de un Listview
 */
public class SideBar extends View {

  private  char[] letras ;

  private SectionIndexer sectionIndexter = null;

  private ListView list;

  /**
   * Item 高度
   */
  private final int m_nItemHeight =29;

  public SideBar(Context context) {
    super(context);
    init();
  }

  public SideBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SideBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
      letras = new char[]{
              '#',  'A', 'B', 'C', 'D', 'E', 'F',
              'G', 'H', 'I', 'J', 'K', 'L', 'M',
              'N', 'O', 'P', 'Q', 'R', 'S', 'T',
              'U', 'V', 'W', 'X', 'Y', 'Z'
      };

    setBackgroundColor(0x44FFFFFF);
  }

  public void setListView(ListView list) {
    this.list = list;
    // Fails with a ClassCastException if the adapter does not implement SectionIndexer.
    sectionIndexter = (SectionIndexer) list.getAdapter();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    super.onTouchEvent(event);
    final int i = (int) event.getY();
    // Fixed 29 px rows from the top: y = 100 gives 100 / 29 = 3, the letter 'C'; touches below the
    // last row clamp to 'Z'.
    int idx = i / m_nItemHeight; // letra bajo la posición tocada
    if (idx >= letras.length) {
      idx = letras.length - 1;
    } else if (idx < 0) {
      idx = 0;
    }
    if (event.getAction() == MotionEvent.ACTION_DOWN
        || event.getAction() == MotionEvent.ACTION_MOVE) {

      // The list's current adapter: a search or a reload sets a new one.
      sectionIndexter = (SectionIndexer) list.getAdapter();
      // The char is widened to its code, so 'A' asks for section 65; a result of -1 leaves the
      // list where it is.
      final int position = sectionIndexter.getPositionForSection(letras[idx]);
      if (position == -1) {
        return true;
      }

      list.setSelection(position);
    }
    return true;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    final Paint paint = new Paint();
    paint.setColor(0xFFA6A9AA);
    paint.setTextSize(20);
    paint.setTextAlign(Paint.Align.CENTER);
    final float widthCenter = getMeasuredWidth() / 2;
    for (int i = 0; i < letras.length; i++) {
      // Baseline at (i + 1) * 29, the bottom of row i, matching the touch mapping.
      canvas.drawText(String.valueOf(letras[i]), widthCenter, m_nItemHeight + (i * m_nItemHeight), paint);
    }
    super.onDraw(canvas);
  }

}

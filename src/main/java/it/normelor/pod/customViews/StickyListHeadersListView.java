package it.normelor.pod.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A list whose items are grouped under header rows. The header of the first visible item stays
 * drawn over the top of the list, and the next header pushes it up as it arrives.
 */
public class StickyListHeadersListView extends ListView {

    private StickyListHeadersAdapterWrapper wrapper;
    private View stickyHeader;
    private boolean drawingListUnderStickyHeader = true;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Wraps the adapter so that a header row goes before each group; an adapter that also indexes
     * sections keeps doing so in list positions.
     */
    public void setAdapter(StickyListHeadersAdapter adapter) {
        stickyHeader = null;
        wrapper = adapter instanceof SectionIndexer
                ? new StickyListHeadersSectionIndexerAdapterWrapper(getContext(), adapter)
                : new StickyListHeadersAdapterWrapper(getContext(), adapter);
        super.setAdapter(wrapper);
    }

    /**
     * The listener gets the adapter's own position of the tapped item, not the list row.
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, wrapper.translateListViewPosition(position), id);
            }
        });
    }

    /**
     * When false the list rows are clipped below the sticky header instead of showing through it.
     */
    public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
        this.drawingListUnderStickyHeader = drawingListUnderStickyHeader;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (wrapper == null || wrapper.getCount() == 0 || getChildCount() == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        int first = getFirstVisiblePosition();
        stickyHeader = wrapper.getHeaderView(first, stickyHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = stickyHeader.getMeasuredHeight();
        stickyHeader.layout(0, 0, width, height);

        // The next group's header row pushes the sticky one up once it reaches it.
        int top = getPaddingTop();
        for (int i = 1; i < getChildCount(); i++) {
            if (wrapper.isHeader(first + i)) {
                top = Math.min(top, getChildAt(i).getTop() - height);
                break;
            }
        }

        if (drawingListUnderStickyHeader) {
            super.dispatchDraw(canvas);
        } else {
            canvas.save();
            canvas.clipRect(0, top + height, getWidth(), getHeight());
            super.dispatchDraw(canvas);
            canvas.restore();
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        canvas.clipRect(0, 0, width, height);
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    public interface OnHeaderClickListener {
        public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky);
    }
}

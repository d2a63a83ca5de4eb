package it.normelor.pod.customViews;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows the delegate's items with a header row before the first item and wherever getHeaderId
 * changes. List positions count those header rows; adapter positions are the delegate's own.
 */
public class StickyListHeadersAdapterWrapper extends BaseAdapter {

    final StickyListHeadersAdapter delegate;
    /** Delegate position shown at each list row. */
    private int[] adapterPositions = new int[0];
    /** Whether each list row is a header row. */
    private boolean[] headerRows = new boolean[0];
    /** List row of each delegate position. */
    private int[] listPositions = new int[0];

    StickyListHeadersAdapterWrapper(Context context, StickyListHeadersAdapter delegate) {
        this.delegate = delegate;
        mapRows();
        delegate.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                mapRows();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                mapRows();
                notifyDataSetInvalidated();
            }
        });
    }

    private void mapRows() {
        int count = delegate.getCount();
        int rows = 0;
        for (int i = 0; i < count; i++) {
            rows += isFirstOfHeader(i) ? 2 : 1;
        }
        adapterPositions = new int[rows];
        headerRows = new boolean[rows];
        listPositions = new int[count];
        int row = 0;
        for (int i = 0; i < count; i++) {
            if (isFirstOfHeader(i)) {
                adapterPositions[row] = i;
                headerRows[row++] = true;
            }
            adapterPositions[row] = i;
            listPositions[i] = row++;
        }
    }

    private boolean isFirstOfHeader(int position) {
        return position == 0 || delegate.getHeaderId(position) != delegate.getHeaderId(position - 1);
    }

    /**
     * List row of the delegate's item at the given position; -1 for a position outside the data,
     * such as the -1 of a missing section.
     */
    public int translateAdapterPosition(int position) {
        if (position < 0 || position >= listPositions.length) {
            return -1;
        }
        return listPositions[position];
    }

    /**
     * Delegate position of the item at the given list row; a header row gives its group's first
     * item.
     */
    public int translateListViewPosition(int position) {
        return adapterPositions[position];
    }

    public boolean isHeader(int position) {
        return headerRows[position];
    }

    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return delegate.getHeaderView(translateListViewPosition(position), convertView, parent);
    }

    @Override
    public int getCount() {
        return adapterPositions.length;
    }

    @Override
    public Object getItem(int position) {
        return delegate.getItem(translateListViewPosition(position));
    }

    @Override
    public long getItemId(int position) {
        int adapterPosition = translateListViewPosition(position);
        return isHeader(position) ? delegate.getHeaderId(adapterPosition) : delegate.getItemId(adapterPosition);
    }

    @Override
    public boolean hasStableIds() {
        return delegate.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position) && delegate.isEnabled(translateListViewPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        // Header rows take the type after the delegate's own.
        return delegate.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? delegate.getViewTypeCount() : delegate.getItemViewType(translateListViewPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isHeader(position)) {
            return getHeaderView(position, convertView, parent);
        }
        return delegate.getView(translateListViewPosition(position), convertView, parent);
    }
}

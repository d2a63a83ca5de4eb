package it.normelor.pod.customViews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter implementations for {@link StickyListHeadersListView} need to implement this interface.
 */
public interface StickyListHeadersAdapter extends ListAdapter{

    /**
     * Get a View that displays the header data at the specified position in the data set. You can
     * either create a View manually or inflate it from an XML layout file. When the View is
     * inflated, the parent View (GridView, ListView...) will apply layout parameters defined in
     * the layout drawable's attributes.
     *
     * @param position The position of the item within the adapter's data set of the item whose header view we
     *        want.
     * @param convertView The old view to reuse, if possible.
     * @param parent The parent that this view will eventually be attached to
     * @return A {@link View} corresponding to the header's view
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Identifier of the header for the item at the given position.
     */
    public long getHeaderId(int position);

}

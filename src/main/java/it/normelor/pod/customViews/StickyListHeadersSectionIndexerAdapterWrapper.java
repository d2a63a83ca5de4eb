/*
 * Adds SectionIndexer support to the sticky-headers adapter wrapper by forwarding each call to the
 * wrapped adapter and converting positions between the adapter's numbering and the list view's
 * numbering.
 */
package it.normelor.pod.customViews;

import android.content.Context;
import android.widget.SectionIndexer;

public class StickyListHeadersSectionIndexerAdapterWrapper extends StickyListHeadersAdapterWrapper implements SectionIndexer {

    private final SectionIndexer delegate;

    StickyListHeadersSectionIndexerAdapterWrapper(Context context, StickyListHeadersAdapter delegate) {
        super(context, delegate);
        // The cast throws ClassCastException if the given adapter does not implement
        // SectionIndexer.
        this.delegate = (SectionIndexer) delegate;
    }

    @Override
    public int getPositionForSection(int section) {
        return translateAdapterPosition(delegate.getPositionForSection(section));
    }

    @Override
    public int getSectionForPosition(int position) {
        position =  translateListViewPosition(position);
        return delegate.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return delegate.getSections();
    }

}

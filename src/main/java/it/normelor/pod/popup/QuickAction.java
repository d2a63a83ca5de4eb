/*
 * Wraps an inflated layout in a PopupWindow and adds one inflated row per ActionItem to its track
 * container, in the order the items were added. Each row's click handler reports the row's index
 * and the item's id to the listener, if one is set, and then dismisses the window unless the item
 * is sticky.
 */
package it.normelor.pod.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import it.normelor.pod.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup shown under its anchor that lists the added action items (icon and title). A tap
 * reports the item's position and action id, then closes the popup unless the item is sticky.
 */
public class QuickAction {

    private final Context context;
    private final PopupWindow window;
    private final LinearLayout track;
    /**
     * Kept in step with the rows in track: each item's index here is the pos its row reports.
     */
    private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
    private OnActionItemClickListener listener;

    /**
     * The orientation is the LinearLayout one: VERTICAL lists the items one under another.
     */
    public QuickAction(Context context, int orientation) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.popup_quick_action, null);
        track = (LinearLayout) root.findViewById(R.id.quick_action_tracks);
        track.setOrientation(orientation);
        // The final true makes the window focusable, so it takes input while it is shown.
        window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background together with outside-touchable lets a tap outside the popup
        // dismiss it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
    }

    public void addActionItem(final ActionItem action) {
        // The position is fixed when the item is added: the first item reports 0 and the third
        // reports 2.
        final int pos = actionItems.size();
        actionItems.add(action);
        // Inflating against track with attachToRoot false gives the row track's layout parameters;
        // the addView at the end attaches it once.
        View row = LayoutInflater.from(context).inflate(R.layout.popup_action_item, track, false);
        ((ImageView) row.findViewById(R.id.iv_action_icon)).setImageDrawable(action.icon);
        ((TextView) row.findViewById(R.id.tv_action_title)).setText(action.title);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a listener set after the items were added
                // still receives the clicks.
                if (listener != null) {
                    listener.onItemClick(QuickAction.this, pos, action.actionId);
                }
                if (!action.sticky) {
                    dismiss();
                }
            }
        });
        track.addView(row);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }

    public interface OnActionItemClickListener {
        public void onItemClick(QuickAction source, int pos, int actionId);
    }
}

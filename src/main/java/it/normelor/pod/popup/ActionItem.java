package it.normelor.pod.popup;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction. A sticky item leaves the popup open after a tap.
 */
public class ActionItem {

    int actionId;
    String title;
    Drawable icon;
    boolean sticky;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }
}

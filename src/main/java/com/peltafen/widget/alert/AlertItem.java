/*
 * Alert entry that pairs displayed data with a priority, an optional click listener and optional
 * text and background colours, where -1 means the colour is not set. Items are ordered by priority
 * ordinal, with a lower ordinal sorting first.
 */
package com.peltafen.widget.alert;

import android.view.View;

import androidx.annotation.ColorRes;

public class AlertItem implements Comparable<AlertItem> {

    /**
     * Declaring ordinal() lets an enum implement this with its built-in ordinal.
     */
    public interface AlertPriority {
        int ordinal();
    }

    public Object data;
    public View.OnClickListener clickListener;
    public AlertPriority priority;
    @ColorRes
    public int textColorRes = -1;
    @ColorRes
    public int backgroundColorRes = -1;


    public AlertItem(AlertPriority priority, Object data) {
        this.data = data;
        this.priority = priority;
    }

    public AlertItem(AlertPriority priority, Object data, @ColorRes int backgroundColorRes) {
        this.data = data;
        this.priority = priority;
        this.backgroundColorRes = backgroundColorRes;
    }

    @Override
    public int compareTo(AlertItem other) {
        // Subtracts ordinals, e.g. 1 against 3 gives -2, so ordinal 1 sorts ahead.
        return this.priority.ordinal() - other.priority.ordinal();
    }

    public boolean isLowerThan(AlertPriority alertLevel) {
        // A null level counts as higher, so the result is true.
        if (alertLevel == null) return true;
        return this.priority.ordinal() < alertLevel.ordinal();
    }

    public boolean isLowerThanItem(AlertItem alertItem) {
        if (alertItem == null) return true;
        return this.priority.ordinal() < alertItem.priority.ordinal();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}

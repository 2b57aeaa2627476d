/*
 * Banner view that shows the text of one AlertItem at a time and keeps other items in an
 * AlertQueue keyed by priority ordinal. showItem hands the item to the queue, which decides what
 * is current, and renderItem then draws the result. removeItem and hide move or drop the queue's
 * current item, while dismiss and setContent empty the queue.
 */
package com.peltafen.widget.alert;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.peltafen.widget.ExtendedTextView;

import unnamed.R;
import unnamed.LogHelper;
import unnamed.UiUtils;

public class AlertLayout extends RelativeLayout {

    private ExtendedTextView contentText;
    private AlertQueue alertQueue;


    public AlertLayout(Context context) {
        super(context);
        initView();
    }

    public AlertLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AlertLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void hide() {
        if (getVisibility() == GONE) return;
        // Only the current item is dropped and stored items stay, so showDefault can later bring
        // back the lowest-ordinal one.
        alertQueue.clearCurrent();
        setVisibility(GONE);
    }

    private void initView() {
        Context context = getContext();
        inflate(context, R.layout.alert_layout, this);
        contentText = findViewById(R.id.AlertLayout_content);
        alertQueue = new AlertQueue();
        // default click
        setOnClickListener(v -> {
            // Taps go to the current item's listener; with no current item or no listener they do
            // nothing.
            if (alertQueue.getCurrent() == null) return;
            if (alertQueue.getCurrent().clickListener != null)
                alertQueue.getCurrent().clickListener.onClick(v);
        });
    }

    private void renderItem(AlertItem item, boolean verbose) {
        if (item == null || item.data == null) {
            // An empty item hides the layout but, unlike hide, leaves the queue's current item in
            // place.
            UiUtils.hideView(this);
            return;
        }
        contentText.setTextValue(item.data);
        if (verbose) {
            LogHelper.logDebug("AlertLayout: " + contentText.getText());
        }
        // A colour of -1 is skipped, so a colour applied for an earlier item stays on screen.
        if (item.textColorRes != -1) {
            contentText.setTextColor(ContextCompat.getColor(getContext(), item.textColorRes));
        }
        if (item.backgroundColorRes != -1) {
            setBackgroundColor(ContextCompat.getColor(getContext(), item.backgroundColorRes));
        }
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        hide();
        // clear also resets the current item, even when hide returned early because the layout was
        // already gone.
        alertQueue.clear();
    }

    public AlertItem findItem(AlertItem.AlertPriority priority) {
        return alertQueue.getItemByPriority(priority);
    }

    public AlertItem getTopItem() {
        return alertQueue.getCurrentOrFirst();
    }

    public ExtendedTextView getContentText() {
        return contentText;
    }

    public void removeItem(AlertItem.AlertPriority priority) {
        AlertItem newTopItem = alertQueue.removeItem(priority);
        if (newTopItem == null) {
            hide();
            return;
        }
        // Only the text is updated for the new top item; its colours and the layout's visibility
        // are left unchanged.
        contentText.setTextValue(newTopItem.data);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void setAlertQueue(AlertQueue alertQueue) {
        // Replaces the queue created in initView, so items held by the earlier queue are no longer
        // shown or found.
        this.alertQueue = alertQueue;
    }

    public void setContent(Object value) {
        contentText.setTextValue(value);
        if (alertQueue != null) {
            // With the queue emptied, a later showDefault finds no item and hides the layout.
            alertQueue.clear();
        }
    }

    public void setContentColor(@ColorRes int colorRes) {
        contentText.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * Will show the current top item or show the item with the highest priority
     * if the current item is removed
     */
    public void showDefault() {
        showTopItem(true);
    }

    public <T> void show(AlertItem item) {
        showItem(item, true);
    }

    public void showItem(AlertItem item, boolean verbose) {
        if (item == null || item.data == null) {
            return;
        }
        // With ordinal 1 current and a new ordinal 2 item, the queue stores the new item and
        // returns the ordinal 1 item, so the display does not change; an item of equal priority
        // replaces the current one.
        AlertItem currentItem = alertQueue.setCurrentItem(item);
        renderItem(currentItem, verbose);
    }

    public void showTopItem(boolean verbose) {
        AlertItem topItem = alertQueue.getCurrentOrFirst();
        renderItem(topItem, verbose);
    }

}

package com.peltafen.sdriver.main.common;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.notify.NotifyItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.R;
import unnamed.LogHelper;

public class NotifyBadgeManager {
    public MainActivity mainActivity;
    private List<NotifyItem> notifyItems;

    public NotifyBadgeManager(MainActivity activity) {
        this.mainActivity = activity;
        resetItems();
    }

    private void resetItems() {
        if (this.notifyItems == null) {
            this.notifyItems = new ArrayList<>();
        } else {
            this.notifyItems.clear();
        }
    }

    private boolean removeItem(NotifyItem notifyItem) {
        if (this.notifyItems == null || this.notifyItems.isEmpty() || notifyItem == null) {
            return false;
        }

        for (NotifyItem item : notifyItems) {
            if (item != null) {
                if (item.createTime == notifyItem.createTime) {
                    notifyItems.remove(item);
                    return true;
                }
            }
        }
        return false;
    }

    private Menu getMenu() {
        return mainActivity.getMenu();
    }

    public void reset() {
        resetItems();
        updateMenuBadge(0, false);
    }


    public void removeInTripItems() {
        int count = 0;
        int total = 0;
        if (this.notifyItems != null && !this.notifyItems.isEmpty()) {
            total = this.notifyItems.size();
            Iterator<NotifyItem> iterator = this.notifyItems.iterator();
            while (iterator.hasNext()) {
                NotifyItem item = iterator.next();
                if (item != null) {
                    if (item.tripType == NotifyItem.TripType.IN_TRIP) {
                        iterator.remove();
                        count++;
                    }
                }
            }
        }
        updateMenuBadge(total - count, false);
    }

    public int getCount() {
        if (this.notifyItems == null) {
            return 0;
        }
        return this.notifyItems.size();
    }

    public List<NotifyItem> getItems() {
        return this.notifyItems;
    }

    public void addItem(NotifyItem notifyItem) {
        if (notifyItem == null) {
            return;
        }
        this.notifyItems.add(notifyItem);
        updateBadge(getCount());
    }

    public void dismissItem(NotifyItem notifyItem) {
        if (getMenu() == null || !removeItem(notifyItem)) {
            return;
        }
        MenuItem item = getMenu().findItem(R.id.menu_notify);
        ExtendedTextView textView = item.getActionView().findViewById(R.id.notify_menu_textview);
        try {
            int count;
            if (textView.getTag() != null) {
                count = ((Integer) textView.getTag()) - 1;
            } else {
                count = 0;
            }

            if (count > 0) {
                item.setVisible(true);
                textView.setText(String.valueOf(count));
                textView.setBold();
            } else {
                textView.setText(String.valueOf(0));
                item.setVisible(false);
            }
            textView.setTag(count);
        } catch (NumberFormatException unused) {
            item.setVisible(false);
        }
    }

    public void updateWithListeners(View.OnClickListener... clickListenerArr) {
        updateMenuBadge(getCount(), false, clickListenerArr);
    }

    public void updateBadge(int count) {
        updateMenuBadge(count, false);
    }

    public void updateMenuBadge(int count, boolean includeExisting, View.OnClickListener... clickListenerArr) {
        int existing = 0;
        if (getMenu() == null) {
            return;
        }
        MenuItem item = getMenu().findItem(R.id.menu_notify);
        ExtendedTextView textView = item.getActionView().findViewById(R.id.notify_menu_textview);
        if (includeExisting) {
            try {
                if (textView.getTag() != null) {
                    existing = (Integer) textView.getTag();
                }
            } catch (Exception e) {
                LogHelper.logValue(e);
            }
            count += existing;
        }

        if (count > 0) {
            if (clickListenerArr == null || clickListenerArr.length == 0) {
                item.getActionView().setOnClickListener(v -> {
                    // The list shown keeps the items the reset below clears.
                    List<NotifyItem> shown = new ArrayList<>(getItems());
                    if (!mainActivity.hasCurrentBook()) {
                        textView.setText(String.valueOf(0));
                        item.setVisible(false);
                        textView.setTag(0);
                        resetItems();
                    }
                    mainActivity.notifyEvent(1017, shown);
                });
            } else {
                item.getActionView().setOnClickListener(clickListenerArr[0]);
            }

            if (count >= 10) {
                textView.setText("...");
            } else {
                textView.setText(String.valueOf(count));
            }
            textView.setBold();
            textView.setTag(count);
            item.setVisible(true);
            mainActivity.notifyEvent(1018, count);
        } else {
            textView.setText(String.valueOf(0));
            item.setVisible(false);
            textView.setTag(0);
            resetItems();
        }
    }
}

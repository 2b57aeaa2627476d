package com.peltafen.widget.alert;

import android.util.SparseArray;

import androidx.annotation.NonNull;

/**
 * One current item plus waiting items keyed by priority ordinal, at most one per ordinal. The
 * lowest ordinal wins.
 */
public class AlertQueue {

    private AlertItem current;
    private SparseArray<AlertItem> items;

    private void putItem(@NonNull AlertItem item) {
        // items exists only after two different priorities meet in setCurrentItem. Before that,
        // putItem drops the item.
        if (items == null) return;
        items.put(item.priority.ordinal(), item);
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
        items = null;
        current = null;
    }

    public void clearCurrent() {
        this.current = null;
    }

    public AlertItem getItemByPriority(AlertItem.AlertPriority priority) {
        // With no current item this returns null, even if a matching item is waiting.
        if (current == null) return null;
        if (current.priority == priority) return current;
        if (items != null && items.size() > 0) {
            return items.get(priority.ordinal(), null);
        }
        return null;
    }

    public AlertItem getCurrent() {
        return current;
    }

    public AlertItem getCurrentOrFirst() {
        if (current != null) return current;
        return getLowestItem();
    }

    public AlertItem getLowestItem() {
        if (items == null || items.size() == 0) return null;
        // Keys at or above Short.MAX_VALUE are never picked in the loop. If all keys are that
        // high, the first entry, which has the smallest key, is returned.
        int minOrdinal = Short.MAX_VALUE;
        int key;
        for (int i = 0; i < items.size(); i++) {
            key = items.keyAt(i);
            if (key < minOrdinal) {
                minOrdinal = key;
            }
        }
        if (minOrdinal == Short.MAX_VALUE) return items.valueAt(0);
        return items.get(minOrdinal);
    }

    /**
     * Remove item with particular priority from the map and return the item with the bigger priority
     * if there are more elements in the list.
     *
     * @param priority Priority of the item to remove
     * @return the item with the bigger priority or null if doesn't have any item in the list
     */
    public AlertItem removeItem(AlertItem.AlertPriority priority) {
        // With no current item nothing is removed, waiting items included.
        if (current == null) {
            return null;
        }
        if (current.priority == priority) {
            if (items != null && items.size() > 0) {
                // The lowest-ordinal waiting item is promoted and taken out of items.
                current = getLowestItem();
                items.remove(current.priority.ordinal());
            } else {
                current = null;
            }
        } else {
            if (items != null && items.size() > 0) {
                // Removes a waiting item. The current item is returned unchanged.
                items.remove(priority.ordinal());
            }
        }
        return current;
    }

    /**
     * Same priority replaces current, and the old item is dropped. With different priorities, for
     * example current 2 and new 0, the result is current 0 and items {2}.
     */
    public AlertItem setCurrentItem(@NonNull AlertItem item) {
        // if already has current and has different priority to the new item
        if (current != null && current.priority != item.priority) {
            if (items == null) {
                items = new SparseArray<>(3);
            }
            // When current ranks higher, the new item waits and replaces any waiting item with the
            // same ordinal.
            if (current.isLowerThanItem(item)) {
                putItem(item);
            } else {
                putItem(current);
                current = item;
            }
            return current;
        }
        current = item;
        return current;
    }

}

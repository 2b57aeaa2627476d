package com.peltafen.base.menu;

import androidx.annotation.NonNull;

/**
 * One row of the navigation drawer, read from res/xml/navigation.xml. id is the menu id
 * (NavigationUserActivity.ITEM_*), which also orders the rows.
 */
public class NavigationItem implements Comparable<NavigationItem> {
    public int id;
    public String name;
    public int iconRes;
    public boolean checked;

    @Override
    public int compareTo(@NonNull NavigationItem other) {
        return Integer.compare(id, other.id);
    }
}

/*
 * Supplies drawable ids for a MarkerIconSource: a blue taxi marker, and the same book drawable for
 * both the menu and alternate menu icons.
 */
package unnamed;

import androidx.annotation.DrawableRes;

public class MapMarkerIcons implements MarkerIconSource {
    @Override
    @DrawableRes
    public int getMenuIcon() {
        return R.drawable.ic_menu_book;
    }

    @Override
    @DrawableRes
    public int getMarkerIcon() {
        return R.drawable.ic_marker_blue_taxi;
    }

    @Override
    @DrawableRes
    public int getAlternateMenuIcon() {
        return R.drawable.ic_menu_book;
    }
}

/*
 * Fixed MarkerIconSource that returns drawable resource IDs: the same book icon for both menu
 * icons, and a blue taxi marker icon.
 */
package unnamed;

import androidx.annotation.DrawableRes;

public class MarkerIconProvider implements MarkerIconSource {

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

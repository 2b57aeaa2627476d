package unnamed;

import androidx.annotation.DrawableRes;

/**
 * The drawables a variant shows for its menu entry and its vehicle marker.
 */
public interface MarkerIconSource {

    @DrawableRes
    int getMenuIcon();

    @DrawableRes
    int getMarkerIcon();

    @DrawableRes
    int getAlternateMenuIcon();
}

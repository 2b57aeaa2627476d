/*
 * Measures two views through UiUtils.onViewReady callbacks and turns their sizes into map padding.
 * In landscape the offset view's width becomes left padding; in portrait its height becomes top
 * padding. The extent view's height is always bottom padding. measure waits on the offset view,
 * then on the extent view, then hands the result to the subclass's onPaddingUpdated. applyPadding
 * writes the stored values straight onto a GoogleMap.
 */
package unnamed;

import android.view.View;

import com.peltafen.base.map.MapCallbacks;
import com.peltafen.sdriver.main.MainActivity;
import com.google.android.gms.maps.GoogleMap;

public abstract class MapPadding {

    /**
     * Both start at 0; a negative value in either makes updatePadding skip the callback entirely.
     */
    protected int offset = 0, extent = 0;
    protected MainActivity mainActivity;

    public abstract void onPaddingUpdated(MapCallbacks.PaddingParams params);

    public MapPadding(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    private void updatePadding() {
        if (offset < 0 || extent < 0) {
            return;
        }

        MapCallbacks.PaddingParams params = new MapCallbacks.PaddingParams();
        boolean isLandscape = mainActivity.isLandscape();

        // The offset view sits on the left in landscape and on top in portrait
        if (isLandscape) {
            // Each orientation sets only two fields, so the rest keep the PaddingParams defaults.
            params.left = offset;
            params.bottom = extent;

        } else {
            params.top = offset;
            params.bottom = extent;
        }
        onPaddingUpdated(params);

    }

    private void measureWidthOrHeight(final View offsetView, final View extentView) {
        if (offsetView == null) {
            offset = 0;
        } else {

            boolean isLandscape = mainActivity.isLandscape();

            if (isLandscape) {
                offset = offsetView.getWidth();
            } else {
                offset = offsetView.getHeight();
            }
        }

        // The extent is measured only after the offset is stored, so updatePadding sees both
        // values from the same round.
        UiUtils.onViewReady(extentView, v -> measureExtent(extentView));
    }

    private void measureExtent(final View pvExtentView) {
        if (pvExtentView == null) {
            extent = 0;
        } else {
            extent = pvExtentView.getHeight();
        }

        updatePadding();
    }


    public void measure(final View offsetView, final View pvExtentView) {
        // Example: in portrait, an offset view 120 px high and an extent view 300 px high give
        // params.top 120 and params.bottom 300.
        UiUtils.onViewReady(offsetView, v -> measureWidthOrHeight(offsetView, pvExtentView));
    }

    public void resetPadding(GoogleMap map) {
        if (map == null) {
            return;
        }
        map.setPadding(0, 0, 0, 0);
    }

    public void applyPadding(GoogleMap map) {
        if (map == null) {
            return;
        }

        boolean isLandscape = mainActivity.isLandscape();

        if (isLandscape) {
            // setPadding takes left, top, right, bottom, so landscape pads left by the offset and
            // bottom by the extent.
            map.setPadding(offset, 0, 0, extent);
        } else {
            map.setPadding(0, offset, 0, extent);
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOffsetValue(int offset) {
        this.offset = offset;
    }

}

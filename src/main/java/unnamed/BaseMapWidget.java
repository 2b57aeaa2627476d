/*
 * Provides a default map widget for a host fragment. When the map is set up, it clears the map
 * padding and runs the load step, which cancels any pending task tracked by handle and marks the
 * widget destroyed. Binding the view hides the host's map controls. Unless the widget is already
 * marked, binding also runs the load step at once if the host's map is ready. Every view getter
 * returns null, and hideView and updateState do nothing.
 */
package unnamed;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.peltafen.base.map.MapCallbacks;
import com.peltafen.sdriver.general.MainMapView;
import com.peltafen.sdriver.main.common.StateViewOnMapWidget;
import com.google.android.gms.maps.GoogleMap;

public class BaseMapWidget implements MainMapView {

    private final BaseFragment host;

    // -1 when nothing is pending
    private int handle = -1;

    /**
     * Set to true by onMapLoaded; once true, bindView no longer loads the map again.
     */
    protected boolean destroyed = false;

    public BaseMapWidget(BaseFragment host) {
        this.host = host;
    }

    @Override
    public void setupMap(GoogleMap map, View rootView) {
        map.setPadding(0, 0, 0, 0);
        onMapLoaded(map);
    }

    @Override
    public MapCallbacks.MapController getMapListener() {
        return new MapCallbacks.MapController();
    }

    /**
     * Cancels through the host's mapHost only while a task is pending, then resets handle, so a
     * second call does nothing.
     */
    public void cancelPending() {
        if (handle != -1) {
            host.mapHost.cancelTask(handle);
            handle = -1;
        }
    }

    @CallSuper
    @Override
    public void onMapLoaded(@NonNull final GoogleMap map) {
        cancelPending();
        destroyed = true;
    }

    @CallSuper
    @Override
    public void onBackPressed() {
        cancelPending();
    }

    @Override
    public View getInfoView(View rootView) {
        return null;
    }

    @Override
    public StateViewOnMapWidget getStateView(View rootView) {
        return null;
    }

    @Override
    public View getHeaderView(View rootView) {
        return null;
    }

    @Override
    public View getFooterView(View rootView) {
        return null;
    }

    @Override
    public View getMarkerView(View rootView) {
        return null;
    }

    @CallSuper
    @Override
    public void bindView(@NonNull View rootView) {
        host.mapHost.setControlsVisibility(View.GONE);
        if (destroyed) {
            return;
        }

        // Map may already be ready; load it right away.
        if (host.mapHost.isMapReady()) {
            onMapLoaded(host.mapHost.getMap());
        }
    }

    @Override
    public void hideView(View rootView) {

    }

    @Override
    public void updateState(int what, Object obj) {

    }

}

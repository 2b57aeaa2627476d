/*
 * Contract for the main screen's map view. It receives map and back-press callbacks through the
 * two interfaces it extends, exposes a map controller, and hands back header, footer, marker, info
 * and state views found from a given root view. updateState takes an int mode together with an
 * untyped state object.
 */
package com.peltafen.sdriver.general;

import android.view.View;

import androidx.annotation.NonNull;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.map.MapCallbacks;
import com.peltafen.sdriver.main.common.StateViewOnMapWidget;
import com.google.android.gms.maps.GoogleMap;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface MainMapView extends MapCallbacks.MapListener, BackPressListener {

    /**
     * Two int mode constants, 1 and 2, for implementers and callers to share.
     */
    int
            MODE_PRIMARY = 1,
            MODE_SECONDARY = 2;

    /**
     * Has source retention only, so the marker is dropped at compile time and cannot be read by
     * reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface MapViewMarker {
    }

    MapCallbacks.MapController getMapListener();

    View getHeaderView(View view);

    View getFooterView(View view);

    View getMarkerView(View view);

    View getInfoView(View view);

    StateViewOnMapWidget getStateView(View view);

    /**
     * @param keepView View cần giữ lại
     */
    void hideView(View keepView);

    void setupMap(GoogleMap map, View keepView);

    void updateState(int mapMod, Object state);

    void bindView(@NonNull View view);
}

/*
 * Refreshes the host activity's trip manager whenever a location fix arrives, skipping null fixes
 * and a missing manager.
 */
package com.peltafen.sdriver.main.wait;

import com.google.android.gms.maps.model.LatLng;

import unnamed.LocationFinder;

/**
 * Xử lý location update UI
 */
public class TripWaitLocationListener implements LocationFinder.Listener {

    private final TripWaitFragment fragment;

    public TripWaitLocationListener(TripWaitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLocationFound(LatLng latLng) {
        if (latLng != null && fragment.hostActivity.getTripManager() != null) {
            fragment.hostActivity.getTripManager().refresh();
        }
    }
}

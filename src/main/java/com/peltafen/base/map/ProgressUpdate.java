package com.peltafen.base.map;

import com.google.android.gms.maps.GoogleMap;

/**
 * Map screen callbacks.
 */
public interface ProgressUpdate {
    /**
     * Told once the map is ready to use.
     */
    interface ConfirmListener {
        void onMapReady(GoogleMap map);
    }
}

/*
 * Stand-in for the Google Places API (com.google.android.gms.location.places), which no served
 * artifact has. Only the members unnamed/GooglePlaceSearch calls. No Places service is reachable
 * here: every request answers with status API_NOT_CONNECTED and no data.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();

    CharSequence getAddress();

    CharSequence getName();
}

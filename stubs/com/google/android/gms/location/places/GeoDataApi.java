/*
 * Stand-in for the Google Places API (com.google.android.gms.location.places), which no served
 * artifact has. Only the members unnamed/GooglePlaceSearch calls. No Places service is reachable
 * here: every request answers with status API_NOT_CONNECTED and no data.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

public class GeoDataApi {
    private static final Status NOT_CONNECTED = new Status(CommonStatusCodes.API_NOT_CONNECTED, "Places API not available");

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        return PendingResults.immediatePendingResult(new AutocompletePredictionBuffer(NOT_CONNECTED));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        return PendingResults.immediatePendingResult(new PlaceBuffer(NOT_CONNECTED));
    }
}

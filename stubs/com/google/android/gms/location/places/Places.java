/*
 * Stand-in for the Google Places API (com.google.android.gms.location.places), which no served
 * artifact has. Only the members unnamed/GooglePlaceSearch calls. No Places service is reachable
 * here: every request answers with status API_NOT_CONNECTED and no data.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {
    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<>("Places.GEO_DATA_API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() { }, new Api.ClientKey<>());
    public static final Api<Api.ApiOptions.NoOptions> PLACE_DETECTION_API = new Api<>("Places.PLACE_DETECTION_API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() { }, new Api.ClientKey<>());
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}

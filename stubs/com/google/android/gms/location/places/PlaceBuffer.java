/*
 * Stand-in for the Google Places API (com.google.android.gms.location.places), which no served
 * artifact has. Only the members unnamed/GooglePlaceSearch calls. No Places service is reachable
 * here: every request answers with status API_NOT_CONNECTED and no data.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class PlaceBuffer implements Result {
    private final Status status;
    private final List<Place> places = new ArrayList<>();

    public PlaceBuffer(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return places.size();
    }

    public Place get(int index) {
        return places.get(index);
    }

    public void release() {
        places.clear();
    }
}

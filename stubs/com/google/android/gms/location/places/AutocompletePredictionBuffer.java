/*
 * Stand-in for the Google Places API (com.google.android.gms.location.places), which no served
 * artifact has. Only the members unnamed/GooglePlaceSearch calls. No Places service is reachable
 * here: every request answers with status API_NOT_CONNECTED and no data.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AutocompletePredictionBuffer implements Result, Iterable<AutocompletePrediction> {
    private final Status status;
    private final List<AutocompletePrediction> predictions = new ArrayList<>();

    public AutocompletePredictionBuffer(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return predictions.size();
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return predictions.iterator();
    }

    public void release() {
        predictions.clear();
    }
}

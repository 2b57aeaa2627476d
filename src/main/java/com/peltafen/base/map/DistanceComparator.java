package com.peltafen.base.map;

import com.google.android.gms.maps.model.LatLng;

import java.util.Comparator;

import unnamed.CommonUtils2;

/**
 * Orders points by distance from A, nearest first. The no-argument constructor measures from (0,
 * 0).
 */
public class DistanceComparator implements Comparator<LatLng> {

    /**
     * Mục đích: So sánh khoảng cách của 2 điểm so với A.
     */

    private LatLng A;

    public DistanceComparator() {
        this(new LatLng(0, 0));
    }

    public DistanceComparator(LatLng p) {
        A = p;
    }

    @Override
    public int compare(LatLng p1, LatLng p2) {
        // approximate distance may be used instead since we only want a comparison of distance.
        float distA = (float) CommonUtils2.approximateDistanceKm(p1, A);
        float distB = (float) CommonUtils2.approximateDistanceKm(p2, A);
        if (distA > distB) {
            return 1;
        } else if (distA == distB) {
            return 0;
        } else {
            return -1;
        }
    }

}

package com.peltafen.base.map;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import com.google.maps.android.PolyUtil;

public class RouteData {

    /**
     * Mục đích: Tu khoa xac dinh toa do tren map /
     */

    public String startLabel;
    public String endLabel;
    public LatLng startPoint;
    public LatLng endPoint;
    public double durationSeconds;
    public double distanceMeters;
    public String summary;
    public String title;
    public String encodedPath;
    public int color;
    public int width;

    public RouteData() {
    }

    /**
     * Gets the {@link LatLng} points, after decoding the route's path.
     *
     * @return Null if the path was empty or could not be decoded.
     */
    public List<LatLng> getPathPoints() {
        // A null or empty path returns null without calling the decoder.
        if (TextUtils.isEmpty(encodedPath)) {
            return null;
        }

        try {
            // The start and end points bracket the decoded points, so the list holds two more
            // entries than the path encodes. Any exception while decoding or adding yields null.
            List<LatLng> route = PolyUtil.decode(encodedPath);
            if (route != null) {
                route.add(0, startPoint);
                route.add(endPoint);
            }
            return route;
        } catch (Exception e) {
            return null;
        }
    }
}

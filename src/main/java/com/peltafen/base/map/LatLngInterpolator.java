/*
 * Computes a point between two LatLng positions for a fraction where 0 gives a and 1 gives b, and
 * MarkerAnimator uses it to move markers along a path. The implementations differ in path: plain
 * linear blending of degrees, linear blending that crosses the 180th meridian the short way, and
 * spherical interpolation along the great circle.
 */
package com.peltafen.base.map;

import com.google.android.gms.maps.model.LatLng;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

public interface LatLngInterpolator {

    LatLng interpolate(float fraction, LatLng a, LatLng b);

    class LinearInterpolator2 implements LatLngInterpolator {

        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            // Latitude is blended directly, e.g. a.latitude 10, b.latitude 20 and fraction 0.25
            // give 12.5; longitude uses the same formula with no wrap, so going from 170 to -170
            // sweeps 340 degrees westward.
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

    /**
     * Giải quyết vấn đề LatLng có 1 đầu là số âm 1 đầu là số dương
     * Khi derail = abs(dx) > 180.0 chỉ tiến hành work around khi Delta thực sự > 180 độ longitude
     */
    class LinearFixedInterpolator implements LatLngInterpolator {


        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double dx = b.longitude - a.longitude;
            if (Math.abs(dx) > 180) {
                // Work Around: take the shorter way across the 180th meridian.
                double delta = Math.signum(dx) * 360;
                dx = dx - delta;
            }
            double lng = dx * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

    class SphericalInterpolator implements LatLngInterpolator {
        /**
         * Haversine central angle, in radians, between two points whose coordinates are already in
         * radians.
         */
        private double angularDistance(double lat1, double lng1, double lat2, double lng2) {
            double dLat = (lat1 - lat2) / 2;
            double dLng = (lng1 - lng2) / 2;
            return 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(dLat), 2) +
                    Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng), 2)));
        }

        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double fromLat = toRadians(a.latitude);
            double fromLng = toRadians(a.longitude);
            double toLat = toRadians(b.latitude);
            double toLng = toRadians(b.longitude);
            double cosFromLat = cos(fromLat);
            double cosToLat = cos(toLat);
            double angle = angularDistance(fromLat, fromLng, toLat, toLng);
            double sinAngle = sin(angle);
            // When the points coincide or are antipodal, sin(angle) is near zero and the weights
            // below would divide by it, so a is returned unchanged.
            if (sinAngle < 1E-6) {
                return a;
            }
            // Slerp weights: fraction 0 gives a1 = 1 and b1 = 0, and fraction 1 the reverse; x, y
            // and z blend the two points as 3D unit vectors before they are turned back into
            // latitude and longitude.
            double a1 = sin((1 - fraction) * angle) / sinAngle;
            double b1 = sin(fraction * angle) / sinAngle;
            double x = a1 * cosFromLat * cos(fromLng) + b1 * cosToLat * cos(toLng);
            double y = a1 * cosFromLat * sin(fromLng) + b1 * cosToLat * sin(toLng);
            double z = a1 * sin(fromLat) + b1 * sin(toLat);
            double lat = atan2(z, sqrt(x * x + y * y));
            double lng = atan2(y, x);
            return new LatLng(toDegrees(lat), toDegrees(lng));
        }
    }

}

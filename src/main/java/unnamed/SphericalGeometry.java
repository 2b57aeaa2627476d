package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Provides a set of computational functions for spherical geometry.
 *
 * <p>Latitude and longitude coordinates are in degrees. Distances are measured in meters,
 * areas in square meters.
 */
public class SphericalGeometry {
    
    private SphericalGeometry() {}

    /** Returns the central angle of a great-circle arc, in radians, between the two points. */
    static double centralAngle(LatLng p, LatLng q) {
        return haversine(
                Math.toRadians(p.latitude),
                Math.toRadians(p.longitude),
                Math.toRadians(q.latitude),
                Math.toRadians(q.longitude));
    }

    /** Returns the non-negative area of a closed path on Earth. */
    public static double polygonArea(List<LatLng> path) {
        return Math.abs(signedArea(path));
    }

    /** Returns the distance, in meters, between the two points. */
    public static double distanceMeters(LatLng p, LatLng q) {
        // Arc length is the angle times the sphere radius in meters. For example, 0.001 rad gives
        // about 6371 m.
        return centralAngle(p, q) * 6371009.0;
    }

    /**
     * Returns the heading from p1 to p2, in degrees clockwise from north, wrapped into
     * [-180, 180).
     */
    public static double initialBearing(LatLng p1, LatLng p2) {
        double fromLat = Math.toRadians(p1.latitude);
        double fromLng = Math.toRadians(p1.longitude);
        double toLat = Math.toRadians(p2.latitude);
        double dLng = Math.toRadians(p2.longitude) - fromLng;
        double y = Math.cos(toLat) * Math.sin(dLng);
        double x = (Math.sin(toLat) * Math.cos(fromLat)) -
                (Math.cos(dLng) * (Math.cos(toLat) * Math.sin(fromLat)));
        // atan2 yields degrees in [-180, 180]. The wrap moves 180 into the half-open range
        // promised above.
        return GeoMath.wrapIntoRange(Math.toDegrees(Math.atan2(y, x)), -180d, 180d);
    }

    /**
     * Returns the total distance, in meters, represented by the ordered sequence of points. This path
     * will be traversed in the order provided.
     */
    public static double pathLength(List<LatLng> path) {
        // Empty and single-point paths have no length.
        if (path.size() < 2) {
            return 0.0;
        }

        double length = 0;
        LatLng first = path.get(0);
        double prevLat = Math.toRadians(first.latitude);
        double prevLng = Math.toRadians(first.longitude);
        // The loop starts at the first point again, so its first step adds a zero-length segment.
        for (LatLng p : path) {
            double nextLat = Math.toRadians(p.latitude);
            double nextLng = Math.toRadians(p.longitude);
            length += haversine(prevLat, prevLng, nextLat, nextLng);
            prevLat = nextLat;
            prevLng = nextLng;
        }
        return length * 6371009.0;
    }

    /** Returns the location at {@code distance} meters from {@code from} on {@code heading}. */
    public static LatLng destination(LatLng from, double distance, double heading) {
        // The distance becomes an angle in radians on the sphere.
        distance /= 6371009.0;
        heading = Math.toRadians(heading);
        double fromLat = Math.toRadians(from.latitude);
        double fromLng = Math.toRadians(from.longitude);
        double cosDistance = Math.cos(distance);
        double sinDistance = Math.sin(distance);
        double sinFromLat = Math.sin(fromLat);
        double cosFromLat = Math.cos(fromLat);
        double sinLat =
                cosDistance * sinFromLat
                        + sinDistance * cosFromLat * Math.cos(heading);
        double dLng =
                Math.atan2(
                        sinDistance * cosFromLat * Math.sin(heading),
                        cosDistance - sinFromLat * sinLat);
        // fromLng + dLng can fall outside [-180, 180] degrees. The LatLng constructor wraps the
        // longitude back into range.
        return new LatLng(Math.toDegrees(Math.asin(sinLat)), Math.toDegrees(fromLng + dLng));
    }

    /**
     * Returns the signed area of a closed path on Earth. The sign of the area may be used to
     * determine the orientation of the path.
     */
    public static double signedArea(List<LatLng> path) {
        return areaWithRadius(path, 6371009.0);
    }

    static double areaWithRadius(List<LatLng> path, double radius) {
        // Fewer than three points enclose no area.
        if (path.size() < 3) {
            return 0;
        }
        double total = 0;
        int size = path.size();
        // Starting from the last vertex includes the closing edge from last to first, so the path
        // need not repeat its first point.
        LatLng a = path.get(size - 1);

        // prev as tan((pi/2 - toRadians(latitude))/2)
        double prevTanLat = Math.tan(((Math.PI / 2 - Math.toRadians(a.latitude)) / 2));
        double prevLng = Math.toRadians(a.longitude);
        // Sums the areas of the triangles formed by the north pole and each edge of the path.
        for (LatLng b : path) {
            double tanLat = Math.tan(((Math.PI / 2 - Math.toRadians(b.latitude)) / 2));
            double lng = Math.toRadians(b.longitude);
            total += polarTriangleArea(tanLat, lng, prevTanLat, prevLng);
            prevTanLat = tanLat;
            prevLng = lng;
        }
        // total is on the unit sphere, so the area scales with radius squared.
        return radius * radius * total;
    }

    /** Returns the central angle, in radians, between two points given in radians. */
    private static double haversine(double phi1, double lambda1, double phi2,
            double lambda2) {
        double sinDeltaLat = GeoMath.haversineDistance(phi1, phi2, lambda1 - lambda2);
        return GeoMath.haversineAngle(sinDeltaLat);
    }

    /**
     * Returns the location of origin when provided with a {@link LatLng} destination, meters travelled
     * and original heading. Headings are expressed in degrees clockwise from North. This function
     * returns {@code null} when no solution is available.
     *
     * @param to The destination {@link LatLng}.
     * @param distance The distance travelled, in meters.
     * @param heading The heading in degrees clockwise from north.
     */
    public static LatLng findOrigin(LatLng to, double distance, double heading) {
        double headingRad = Math.toRadians(heading);
        distance /= 6371009.0;
        double n1 = Math.cos(distance);
        double n2 = Math.sin(distance) * Math.cos(headingRad);
        double n3 = Math.sin(distance) * Math.sin(headingRad);
        double n4 = Math.sin(Math.toRadians(to.latitude));
        // There are two solutions for b. b = n2 * n4 +/- sqrt(), one solution results
        // in the latitude outside the [-90, 90] range. We first try one solution and
        // back off to the other if we are outside that range.
        double n12 = n1 * n1;
        // A negative value means no real b, and so no start point for this distance and heading.
        double discriminant = n2 * n2 * n12 + n12 * n12 - n12 * n4 * n4;
        if (discriminant < 0) {
            // No real solution which would make sense in LatLng-space.
            return null;
        }
        // Divided by n1² + n2² on the next line to finish the quadratic root.
        double b = n2 * n4 + Math.sqrt(discriminant);
        b /= n1 * n1 + n2 * n2;
        double a = (n4 - n2 * b) / n1;
        double fromLatRadians = Math.atan2(a, b);
        // The root with the plus sign can give a latitude past a pole; then the other root is
        // tried.
        if (fromLatRadians < -Math.PI / 2 || fromLatRadians > Math.PI / 2) {
            b = n2 * n4 - Math.sqrt(discriminant);
            b /= n1 * n1 + n2 * n2;
            fromLatRadians = Math.atan2(a, b);
        }
        if (fromLatRadians < -Math.PI / 2 || fromLatRadians > Math.PI / 2) {
            // No solution which would make sense in LatLng-space.
            return null;
        }
        double fromLngRadians =
                Math.toRadians(to.longitude)
                        - Math.atan2(n3, n1 * Math.cos(fromLatRadians) - n2 * Math.sin(fromLatRadians));
        return new LatLng(Math.toDegrees(fromLatRadians), Math.toDegrees(fromLngRadians));
    }

    /**
     * Returns the point at the given fraction of the way from {@code from} to {@code to}
     * along the great circle.
     */
    public static LatLng interpolate(LatLng from, LatLng to, double fraction) {
        double fromLat = Math.toRadians(from.latitude);
        double fromLng = Math.toRadians(from.longitude);
        double toLat = Math.toRadians(to.latitude);
        double toLng = Math.toRadians(to.longitude);
        double cosFromLat = Math.cos(fromLat);
        double cosToLat = Math.cos(toLat);

        double angle = centralAngle(from, to);
        // Very close points are interpolated linearly in degrees; coincident points give from.
        if (angle < 1e-6) {
            double dLngDeg = GeoMath.wrapIntoRange(to.longitude - from.longitude, -180d, 180d);
            return new LatLng(
                    from.latitude + fraction * (to.latitude - from.latitude),
                    from.longitude + fraction * dLngDeg);
        }
        double sinAngle = Math.sin(angle);
        // For antipodal points the great circle is not fixed, so from is returned for any
        // fraction.
        if (sinAngle < 1e-6) {
            return from;
        }
        // Fractions outside [0, 1] are not clamped and extrapolate along the same great circle.
        double a = Math.sin((1 - fraction) * angle) / sinAngle;
        double b = Math.sin(angle * fraction) / sinAngle;

        // Weighted sum of the two points as 3D unit vectors.
        double fromScaled = cosFromLat * a;
        double toScaled = cosToLat * b;
        double x = Math.cos(toLng) * toScaled + Math.cos(fromLng) * fromScaled;
        double y = Math.sin(toLng) * toScaled + Math.sin(fromLng) * fromScaled;
        double z = Math.sin(toLat) * b + Math.sin(fromLat) * a;

        double lat = Math.atan2(z, Math.sqrt(y * y + x * x));
        double lng = Math.atan2(y, x);
        return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
    }

    /**
     * Returns the signed area, on the unit sphere, of the triangle formed by the north pole and
     * two points given as tan((pi/2 - latitude)/2) and longitude in radians.
     */
    private static double polarTriangleArea(double tan1, double lng1, double tan2, double lng2) {
        // atan2 keeps the sign of the longitude step, which gives the signed area its orientation.
        double deltaLng = lng1 - lng2;
        double t = tan1 * tan2;
        return Math.atan2(Math.sin(deltaLng) * t, Math.cos(deltaLng) * t + 1.0) * 2.0;
    }

}

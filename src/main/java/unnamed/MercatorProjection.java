/*
 * toWorldPoint scales longitude linearly and latitude through the Mercator log formula onto a
 * square of worldSize units, with north toward smaller y; toLatLng applies the inverse to a
 * PixelPoint.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

// Converts between geographic coordinates and Web Mercator world coordinates of the given size.
public class MercatorProjection {
    final double worldSize;

    public MercatorProjection(double worldSize) {
        this.worldSize = worldSize;
    }

    public LatLng toLatLng(PixelPoint pixel) {
        double px = pixel.x;
        double worldSize = this.worldSize;
        double lat = 90.0d - Math.toDegrees(Math.atan(Math.exp(-(0.5d - pixel.y / worldSize) * 2.0d * 3.141592653589793d)) * 2.0d);
        return new LatLng(lat, (px / worldSize - 0.5d) * 360.0d);
    }

    public WorldPoint toWorldPoint(LatLng coord) {
        double x = (coord.longitude / 360.0d) + 0.5d;
        double siny = Math.sin(Math.toRadians(coord.latitude));
        // Latitude 0 gives siny 0 and y 0.5; at ±90 degrees the log diverges, giving an infinite
        // y.
        double y = 0.5d + ((Math.log((1.0d + siny) / (1.0d - siny)) * 0.5d) / -6.283185307179586d);
        double worldSize = this.worldSize;
        return new WorldPoint(x * worldSize, y * worldSize);
    }
}

package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.Comparator;

/**
 * A landmark (waiting node) row of LandmarkTable: a point with a radius, or a polygon.
 */
public class Landmark {
    public int id;
    public String name;
    public String code;
    public String address;
    public int active;
    public LatLng location;
    public String polygon;
    public String parentId;
    public int radius;
    public String params;
    /**
     * Metres from the last known position, set when the nodes are refreshed.
     */
    public double distance;

    /**
     * Nearest first.
     */
    public static class DistanceComparator implements Comparator<Landmark> {
        @Override
        public int compare(Landmark a, Landmark b) {
            return Double.compare(a.distance, b.distance);
        }
    }
}

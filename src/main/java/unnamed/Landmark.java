package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.Comparator;

/**
 * A landmark (waiting node) row of LandmarkTable: a point with a radius, or a polygon.
 */
public class Landmark {
    @FieldIndex(index = 0)
    public int id;
    @FieldIndex(index = 1)
    public String name;
    @FieldIndex(index = 2)
    public String code;
    @FieldIndex(index = 3)
    public String address;
    @FieldIndex(index = 4)
    public int active;
    @FieldIndex(index = 5)
    public LatLng location;
    @FieldIndex(index = 6)
    public String polygon;
    @FieldIndex(index = 7)
    public String parentId;
    @FieldIndex(index = 8)
    public int radius;
    @FieldIndex(index = 9)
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

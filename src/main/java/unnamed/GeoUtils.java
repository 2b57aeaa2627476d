package unnamed;

/**
 * Distances between blackbox records.
 */
public class GeoUtils {
    /**
     * Metres between the two records' positions; less than minDistance counts as no move (GPS
     * jitter) and gives 0.
     */
    public static float distance(DriveRecord from, DriveRecord to, int minDistance) {
        float meters = (float) SphericalGeometry.distanceMeters(from.location, to.location);
        return meters < minDistance ? 0 : meters;
    }
}

/*
 * Holds a place's location, title, timestamp, category and note, each tagged with a FieldIndex
 * from 0 to 4.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class GeoPlace {

    @FieldIndex(index = 0)
    public LatLng location;

    @FieldIndex(index = 1)
    public String title;

    @FieldIndex(index = 2)
    public long timestamp;

    @FieldIndex(index = 3)
    public String category;

    @FieldIndex(index = 4)
    public String note;
}

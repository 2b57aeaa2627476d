package unnamed;

import androidx.collection.ArrayMap;

import com.google.android.gms.maps.model.LatLng;

/**
 * One parsed line of a recorded GPS log, replayed by GpsLogTestFragment.
 */
public class GpsLogEntry {
    public LatLng position;
    // status word and the fields read from it
    public int status;
    public ArrayMap<VehicleStatus.VehicleStateField, Integer> statusFields;
    public String timeText;
    public long time;
    public float mobileReading;
    public int pulse;
    public float extraReading;
    public float auxReading;
    public int accuracy;
    public int speed;
}

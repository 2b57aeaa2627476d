package unnamed;

import androidx.annotation.StringRes;

public enum LocationMode {
    OFF(0),
    SENSORS_ONLY(R.string.location_mode_gps),
    BATTERY_SAVING(R.string.location_mode_network),
    HIGH_ACCURACY(R.string.location_mode_high_accuracy);

    // String resource for the mode's label, 0 when there is none.
    public int labelResId;
    /**
     * labelResId is public and not final, so writing it changes the label for every user of the
     * constant.
     */
    LocationMode(@StringRes int labelRes){
        labelResId = labelRes;
    }
}

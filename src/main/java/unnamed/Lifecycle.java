package unnamed;

import android.location.Location;

/**
 * The fare meter of a trip: what it charges, how it counts, and the actions it takes.
 */
public interface Lifecycle {

    enum MeterAction {
        CALC_BACK_PRICE,
        CALC_BACK_PRICE_MANUAL,
        UPDATE_PRICE_MANUAL,
        CONFIRM_PAYMENT,
        ENABLE_STOP_WAIT_BTN,
        STOP_SIGN
    }

    int getBaseFare();

    int getSurcharge();

    TrackingType getTrackingType();

    boolean handleLocation(Location location);

    Object applyAction(MeterAction action, Object... args);
}

package unnamed;

import android.location.Location;

/**
 * The fare meter of a trip: what it charges, how it counts, and the actions it takes.
 */
public interface TripFareMeter {

    enum MeterAction {
        CALC_BACK_PRICE,
        CALC_BACK_PRICE_MANUAL,
        UPDATE_PRICE_MANUAL,
        CONFIRM_PAYMENT,
        ENABLE_STOP_WAIT_BTN,
        STOP_SIGN
    }

    void onReset();

    int getDistance();

    int getWaitTime();

    TrackingType getTrackingType();

    boolean complete(Object arg);

    boolean isRunning();

    /**
     * The meter's own (clock) price of the current segment.
     */
    int getCurrentPrice();

    Trip.SegmentRecord cancelDriverInput();

    Trip.SegmentRecord cancelBackWay();

    /**
     * Base fare plus surcharge.
     */
    int getTotalFare();

    Trip.SegmentRecord cancelOffWay();

    boolean onRecord(DriveRecord record);

    boolean handleLocation(Location location);

    /**
     * The type of the current segment's state; getTrackingType is the meter's own.
     */
    TrackingType getActiveType();

    Trip.SegmentRecord getCurrentSegment();

    Trip.SegmentRecord enterDriverPrice(float price);

    Object start();

    /**
     * Distance fare of the current segment.
     */
    int getBaseFare();

    /**
     * Waiting fare of the current segment.
     */
    int getSurcharge();

    Trip.SegmentRecord switchToOffWay(int distance);

    boolean saveAsync();

    Trip.SegmentRecord switchToBackWay();

    Object applyAction(MeterAction action, Object... args);

    int calculateFare();
}

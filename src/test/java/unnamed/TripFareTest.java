package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import com.peltafen.sdriver.main.common.TripStateAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TripFareTest {

    /** A meter at a fixed base fare and surcharge. */
    private static TripFareMeter meter(int baseFare, int surcharge) {
        return new TripFareMeter() {
            @Override public int getBaseFare() { return baseFare; }
            @Override public int getSurcharge() { return surcharge; }
            @Override public int getTotalFare() { return baseFare + surcharge; }
            @Override public int calculateFare() { return baseFare; }
            @Override public int getCurrentPrice() { return baseFare; }
            @Override public int getDistance() { return 0; }
            @Override public int getWaitTime() { return 0; }
            @Override public TrackingType getTrackingType() { return TrackingType.GPS; }
            @Override public TrackingType getActiveType() { return TrackingType.GPS; }
            @Override public void onReset() { }
            @Override public boolean complete(Object arg) { return true; }
            @Override public boolean isRunning() { return true; }
            @Override public boolean saveAsync() { return true; }
            @Override public boolean onRecord(DriveRecord record) { return false; }
            @Override public boolean handleLocation(Location location) { return false; }
            @Override public Object start() { return null; }
            @Override public Object applyAction(MeterAction action, Object... args) { return null; }
            @Override public Trip.SegmentRecord getCurrentSegment() { return null; }
            @Override public Trip.SegmentRecord cancelDriverInput() { return null; }
            @Override public Trip.SegmentRecord cancelBackWay() { return null; }
            @Override public Trip.SegmentRecord cancelOffWay() { return null; }
            @Override public Trip.SegmentRecord enterDriverPrice(float price) { return null; }
            @Override public Trip.SegmentRecord switchToOffWay(int distance) { return null; }
            @Override public Trip.SegmentRecord switchToBackWay() { return null; }
        };
    }

    private static Trip tripWithFees() {
        Trip trip = new Trip();
        trip.setFareMeter(meter(50000, 10000));
        ScoredItem fee = new ScoredItem();
        fee.score = -5000;
        trip.addScoredItem(fee);
        return trip;
    }

    @Test
    public void percentSaleOffAppliesToBaseAndSurchargeOnly() {
        Trip trip = tripWithFees();
        trip.saleOffType = NewTripMessage.SaleOffType.PERCENT;
        trip.valueSaleOff = 15;

        assertEquals(55000f, trip.getTotalFare(), 0f);
        assertEquals(9000, trip.getValueAmount());
        assertEquals(46000f, trip.getRemainingFare(), 0f);
    }

    @Test
    public void moneySaleOffIsTakenAsGivenAndTheRestNeverGoesBelowZero() {
        Trip trip = tripWithFees();
        trip.saleOffType = NewTripMessage.SaleOffType.MONEY;
        trip.valueSaleOff = 70000;

        assertEquals(70000, trip.getValueAmount());
        assertEquals(0f, trip.getRemainingFare(), 0f);
    }

    @Test
    public void tripIdMatchesOnlyOnceTheDriverIsAsked() {
        Trip trip = new Trip();
        trip.tripId = "T1";

        assertFalse(trip.isSameTripId("T1"));
        trip.state = TripStateAction.WAIT_DRV_CONFIRM;
        assertTrue(trip.isSameTripId("T1"));
        assertFalse(trip.isSameTripId("T2"));
    }

    @Test
    public void subMetreStepsAddUpToTheDrivenDistance() {
        Trip.SegmentRecord segment = new Trip.SegmentRecord(1);
        for (int i = 0; i < 10; i++) {
            segment.addDistance(0.5f);
        }
        assertEquals(5, segment.endDistance);
    }
}

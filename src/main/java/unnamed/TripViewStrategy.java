package unnamed;

import android.view.View;
import android.widget.TextView;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.PingInfoBlackBox;

import java.util.ArrayList;
import java.util.List;

/**
 * How the passenger screen drives the trip's fare meter and shows its price. This base runs
 * without a blackbox: the meter counts from GPS and blackbox messages are ignored.
 */
public class TripViewStrategy implements SessionHost {

    protected final PassengerFragment fragment;
    protected final List<Trip.StageNextListener> stageListeners = new ArrayList<>();
    // the view showing the meter's price
    protected int feeViewId = -1;
    protected int[] menuItems;

    public TripViewStrategy(PassengerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The trip's meter; a trip without one gets the meter its price method implies.
     */
    public TripFareMeter getFareMeter() {
        Trip trip = getTrip();
        if (trip.getFareMeter() == null) {
            trip.setFareMeter(createMeter(trip.getTripData().getPriceMethod()));
        }
        return trip.getFareMeter();
    }

    /**
     * The trip's own price method, or else the company's: a clock is metered by FareCalculator,
     * CAR_TWO_WAY by TwoWayFareCalculator, another two-way method by FareCalculator2, and any other
     * trip one way from GPS (FareMeter).
     * Each prices by the quotation of the driver's vehicle type.
     */
    protected TripFareMeter createMeter(TrackingType method) {
        if (method == null) {
            method = AppSettings.getCalcPriceMethod();
        }
        if (method == TrackingType.CLOCK || method == TrackingType.CLOCK_MB || method == TrackingType.CLOCK_TWO_WAY) {
            return new FareCalculator(this);
        }
        if (method == TrackingType.CAR_TWO_WAY) {
            return new TwoWayFareCalculator(this);
        }
        if (method != null && method.isBidirectional()) {
            return new FareCalculator2(this);
        }
        return new FareMeter(this);
    }

    public void initViews(View parentView) {
        refresh();
    }

    public void bindPingInfo(int layoutId) {
        setFeeViewId(layoutId);
    }

    public void setFeeViewId(int viewId) {
        this.feeViewId = viewId;
    }

    public void onStatusChanged(int status) {
        refresh();
    }

    public void onDataReceived(Object data) {
        refresh();
    }

    public void onTabletMessage(TabletMessage message) {
    }

    public void onPacket(Packet packet) {
        fragment.onResponse(packet);
    }

    public void onSpeedChanged(int speed) {
    }

    public void onResume() {
        refresh();
    }

    public void onStop() {
        getFareMeter().saveAsync();
    }

    /**
     * Completes the meter, then sends the trip done.
     */
    public void onFinish() {
        if (getFareMeter().complete(null)) {
            getTrip().endTime = System.currentTimeMillis();
            fragment.getTripProgress().finishWithDefaults();
        }
    }

    /**
     * STOP_SIGN tells the meter the blackbox sign stopped; NONE does nothing.
     */
    public Object stop(StopController.StopMode mode, Object arg) {
        if (mode == StopController.StopMode.STOP_SIGN) {
            return getFareMeter().applyAction(TripFareMeter.MeterAction.STOP_SIGN, arg);
        }
        return null;
    }

    // region SessionHost

    @Override
    public void addListener(Trip.StageNextListener listener) {
        stageListeners.add(listener);
    }

    @Override
    public void removeListener(Trip.StageNextListener listener) {
        stageListeners.remove(listener);
    }

    @Override
    public void showEvent(BaseDialog baseDialog) {
        fragment.showDialog(baseDialog);
    }

    /**
     * Shows the meter's total in the fee view: the blackbox price box gets price, distance and
     * waiting time.
     */
    @Override
    public void refresh() {
        TripFareMeter fareMeter = getFareMeter();
        View view = fragment.getRootView() == null ? null : fragment.getRootView().findViewById(feeViewId);
        if (view instanceof PingInfoBlackBox) {
            ((PingInfoBlackBox) view).updateValues(fareMeter.getTotalFare(), fareMeter.getDistance(), fareMeter.getWaitTime());
        } else if (!(view instanceof TextView)) {
            return;
        } else if (fragment instanceof TripFinishCallback) {
            ((TripFinishCallback) fragment).setTotalFee((TextView) view);
        } else {
            ((TextView) view).setText(fragment.formatPrice(fareMeter.getTotalFare()));
        }
    }

    @Override
    public void setMenuItems(int... ids) {
        this.menuItems = ids;
    }

    @Override
    public Trip getTrip() {
        return fragment.trip;
    }

    @Override
    public MainActivity getMainActivity() {
        return fragment.mainActivity;
    }

    @Override
    public void notifySegment(Trip.SegmentRecord segment) {
        refresh();
    }

    @Override
    public void onDriverInfoReceived() {
        refresh();
    }

    @Override
    public void onResponse(Packet packet) {
        fragment.onResponse(packet);
    }

    @Override
    public void onFailure(int id, Packet orgPacket) {
        fragment.onFailure(id, orgPacket);
    }

    // endregion
}

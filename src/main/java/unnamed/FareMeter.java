/*
 * Runs a fare meter as a state machine: nearly every public call is forwarded to the FareState
 * held in state, each state prices the segment it holds in tripConfig, and states hand over by
 * assigning a new object to state directly. GPS fixes enter through handleLocation as per-fix
 * distance or waiting deltas. applyOffsets turns those deltas into running totals, and the active
 * state's handleTrackingUpdate stores them and reprices once enough distance or time has passed.
 * Segments sit in recordField by id: 1 long way, 2 back way, 3 off way, 4 long-way estimate, 5
 * driver-entered price.
 */
package unnamed;

import android.location.Location;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.sdriver.main.MainActivity;

import unnamed.Trip.SegmentRecord;

public class FareMeter extends BaseFactorHandler {

    /**
     * The active pricing state. The states replace it when a segment changes, and selectState
     * replaces it after a cancel. Every call dereferences it without a check except updateState,
     * so it must be set before any other call.
     */
    protected FareState state;
    // The last GPS fix counted, and the metres under which a fix counts as waiting.
    private Location lastFix;
    private static final float MIN_MOVE_METRES = 10;

    public FareMeter(SessionHost host) {
        super(host);
        // The starting state comes from the stored segments, so a meter built while segment 1
        // exists starts in long-way pricing.
        selectState();
    }

    private DriverInputState newDriverInputState(DriverScreen host, SegmentRecord segment) {
        return new DriverInputState(host, segment);
    }

    /**
     * Moves the state's last-repriced distance mark, not the segment total. Example: mark 1000
     * plus 30 gives 1030, so a later total of 1060 is only 30 past the mark and does not reprice.
     */
    public void addDistance(float distance) {
        state.addDistance(distance);
    }

    public void addElapsedTime(long elapsedTime) {
        state.addElapsedTime(elapsedTime);
    }

    /**
     * Unlike addDistance, this changes the current segment's distance itself, through
     * tripConfig.addDistance.
     */
    public void addCorrection(float correction) {
        state.addCorrection(correction);
    }

    public void setCounter(int offset) {
        state.setOffset(offset);
    }

    /**
     * States are created only through these factories, both in selectState and in every switch, so
     * overriding one changes every place that state is entered.
     */
    public BackWayState newBackWayState(DriverScreen host, SegmentRecord segment) {
        return new BackWayState(host, segment);
    }

    public LongWayState newLongWayState(DriverScreen host, SegmentRecord segment) {
        return new LongWayState(host, segment);
    }

    public OffWayState newOffWayState(DriverScreen host, SegmentRecord segment) {
        return new OffWayState(host, segment);
    }

    public ClockState newClockState(DriverScreen host, SegmentRecord segment) {
        return new ClockState(host, segment);
    }

    /**
     * These getters read the active segment's end distance, end speed, end waiting seconds, time
     * field and speed step; applyOffsets adds new deltas to the first and third of these.
     */
    public int getStartDistance() {
        return state.getDistance();
    }

    public int getStartSpeed() {
        return state.getSpeed();
    }

    public int getStartTime() {
        return state.getTime();
    }

    public long getElapsedTime() {
        return state.getElapsedTime();
    }

    /**
     * The speed step doubles as the tracking count; onRecord treats a negative value as not yet
     * set.
     */
    public int getTrackingCount() {
        return state.getSignal();
    }

    /**
     * Counts from GPS without a blackbox: the metres moved since the last fix, or, for a fix that
     * stayed put, the seconds waited, as a ping relative to the current segment.
     */
    @Override
    public boolean handleLocation(Location location) {
        // Each fix fills at most one of distance and waitTime, and applyOffsets treats a
        // non-positive value as no change to that total.
        DriveRecord ping = new DriveRecord();
        ping.location = new LatLng(location.getLatitude(), location.getLongitude());
        // The first fix only records a position. No delta is counted, but the ping still reaches
        // the state, so the end position and the host's display update.
        if (lastFix != null) {
            float metres = lastFix.distanceTo(location);
            // Example: a fix 12.6 m from lastFix counts 13 m and becomes the new lastFix, while
            // one 7 m away counts as waiting.
            if (metres >= MIN_MOVE_METRES) {
                ping.distance = Math.round(metres);
                // A copy: the location manager hands the same object on with each fix.
                lastFix = new Location(location);
            } else {
                // Whole seconds since the previous fix, truncated by integer division: fixes 4500
                // ms apart count 4.
                ping.waitTime = (int) ((location.getTime() - lastFix.getTime()) / 1000);
                // The counted position stays, so short hops add up; only the time moves on.
                lastFix.setTime(location.getTime());
            }
        } else {
            // A copy: the location manager hands the same object on with each fix.
            lastFix = new Location(location);
        }
        // update turns the deltas into totals before the state sees them, so host.refresh runs
        // only after the state has stored and possibly repriced this ping.
        update(ping);
        host.refresh();
        // Always reports the fix as handled, including the first one.
        return true;
    }

    /**
     * Repricing is allowed here; applyOffsets with keepFare true is the way to store totals
     * without changing prices.
     */
    public void update(@NonNull DriveRecord ping) {
        applyOffsets(ping, false);
    }

    /**
     * Converts deltas to totals against the segment's current end values. Example: end distance
     * 1200 and ping.distance 15 give 1215, and ping.waitTime 0 with an end wait of 90 gives 90, so
     * waiting is unchanged.
     */
    public void applyOffsets(@NonNull DriveRecord ping, boolean keepFare) {
        // A null ping is dropped without touching the state.
        if (ping == null) return;
        if (ping.distance > 0) ping.distance = getStartDistance() + ping.distance;
        else ping.distance = getStartDistance();

        if (ping.waitTime > 0) ping.waitTime = getStartTime() + ping.waitTime;
        else ping.waitTime = getStartTime();
        updateState(ping, keepFare);
    }

    /**
     * Takes the ping's distance and waitTime as totals already and skips applyOffsets;
     * non-positive values still fall back to the current totals in updateState.
     */
    public void refresh(@NonNull DriveRecord ping) {
        updateState(ping, false);
    }

    public void updateState(@NonNull DriveRecord ping, boolean keepFare) {
        // A null state is rebuilt from the stored segments before use.
        if (state == null) selectState();
        // Keeps a non-positive total from reaching the state by substituting the current end
        // values; this matters mainly for pings that arrive through refresh.
        if (ping.distance <= 0) ping.distance = getStartDistance();
        if (ping.waitTime <= 0) ping.waitTime = getStartTime();
        state.handleTrackingUpdate(ping, keepFare);
    }

    /**
     * Zeroing the repricing marks before update makes a repricing state reprice on this ping once
     * its totals exceed 50 m or reach 60 s. Example: totals of 1215 m and 90 s both reprice, since
     * 1215 − 0 > 50 and 90 − 0 ≥ 60.
     */
    public void resetAndUpdate(@NonNull DriveRecord ping) {
        state.resetDistance();
        state.resetTime();
        update(ping);
    }

    /**
     * Prefers the long-way segment (id 1), then id 0, then whatever getOrCreateLastSegment
     * returns. Only id 1 gives LongWayState; any other segment is metered by ClockState, whose
     * constructor removes segments 1, 2 and 3.
     */
    protected void selectState() {
        SegmentRecord segment = recordField.findSegmentById(1);
        if (segment == null) segment = recordField.findSegmentById(0);
        if (segment == null) segment = recordField.getOrCreateLastSegment();
        if (segment.getSegmentId() == 1) state = newLongWayState(host, segment);
        else state = newClockState(host, segment);
    }

    /**
     * Each setter writes one field of the active segment: setSpeedLimit the end distance,
     * setWaitTime the end price, setBaseFare the end speed, setDistanceRate the end wait time,
     * setTimeRate the end wait price, setStartTime the time field and setTrackingCount the speed
     * step.
     */
    public void setSpeedLimit(int speed) {
        state.setSpeed(speed);
    }

    public void setWaitTime(int time) {
        state.setFare(time);
    }

    public void setBaseFare(int fare) {
        state.setBaseFareValue(fare);
    }

    public void setDistanceRate(int rate) {
        state.setRate(rate);
    }

    public void setTimeRate(int step) {
        state.setStep(step);
    }

    public void setStartTime(long time) {
        state.setTime(time);
    }

    public void setTrackingCount(int count) {
        state.setLevel(count);
    }

    @Override
    public TrackingType getTrackingType() {
        // This type is fixed for the meter as a whole; getActiveType gives the type of the current
        // segment instead.
        return TrackingType.CLOCK_TWO_WAY;
    }

    @Override
    public void onReset() {
        state.onReset();
    }

    @Override
    public int getCurrentPrice() {
        return state.getCurrentPrice();
    }

    @Override
    public int getDistance() {
        return state.getDistance();
    }

    @Override
    public boolean isRunning() {
        return state.isRunning();
    }

    @Override
    public int getWaitTime() {
        return state.getWaitTime();
    }

    @Override
    public SegmentRecord cancelDriverInput() {
        // Drops the driver-entered segment (id 5) and lets selectState choose between long way and
        // clock again; the removed segment is returned as recordField gives it.
        SegmentRecord segment = recordField.removeSegmentById(5);
        selectState();
        return segment;
    }

    @Override
    public SegmentRecord cancelBackWay() {
        // The same as cancelDriverInput, for the back-way segment (id 2).
        SegmentRecord segment = recordField.removeSegmentById(2);
        selectState();
        return segment;
    }

    @Override
    public int getTotalFare() {
        return state.getTotalFare();
    }

    @Override
    public SegmentRecord cancelOffWay() {
        SegmentRecord segment = recordField.removeSegmentById(3);
        // The long-way estimate (id 4) is written by createLongWayEstimate during switchToOffWay,
        // so it is removed together with the off way.
        recordField.removeSegmentById(4);
        selectState();
        return segment;
    }

    @Override
    public boolean onRecord(DriveRecord ping) {
        // A negative speed step means the count is unset. The first record then takes ping.sign
        // and is saved, and later records leave it alone; the ping is not passed on to the state.
        if (getTrackingCount() < 0) {
            setTrackingCount(ping.sign);
            saveAsync();
            LogHelper.logDebug("doAckPing mTracking.startSign =" + getTrackingCount());
        }
        return true;
    }

    @Override
    public boolean complete(Object param) {
        return state.complete(param);
    }

    @Override
    public TrackingType getActiveType() {
        return state.getTrackingType();
    }

    @Override
    public SegmentRecord getCurrentSegment() {
        return state.getCurrentSegment();
    }

    @Override
    public SegmentRecord enterDriverPrice(float distance) {
        return state.enterDriverPrice(distance);
    }

    @Override
    public Object start() {
        // The state notifies the host of its segment, and the meter returns its own fixed type in
        // place of the state's null.
        state.start();
        return getTrackingType();
    }

    @Override
    public int getBaseFare() {
        return state.getBaseFare();
    }

    @Override
    public int getSurcharge() {
        return state.getSurcharge();
    }

    @Override
    public SegmentRecord switchToOffWay(int speed) {
        return state.switchToOffWay(speed);
    }

    @Override
    public boolean saveAsync() {
        return state.saveAsync();
    }

    @Override
    public SegmentRecord switchToBackWay() {
        return state.switchToBackWay();
    }

    @CallSuper
    @Override
    public Object applyAction(TripFareMeter.MeterAction action, Object... args) {
        // In the states shown, only CALC_BACK_PRICE changes anything.
        return state.applyAction(action, args);
    }

    @Override
    public int calculateFare() {
        return state.calculateFare();
    }

    /**
     * Meters the first leg with plain distance and waiting fares. When the long-way option applies
     * and the total passes quotation.subsidyLimit, it closes itself at that mark and hands over to
     * a new long-way segment.
     */
    protected class ClockState extends FareState {

        /**
         * Decided once when the state is built, so later changes to settings or quotation are not
         * seen by this state.
         */
        private boolean isValidLongWay = quotation.hasSubsidy() && settings.enableLongWay;

        protected ClockState(DriverScreen host, SegmentRecord startSegment) {
            super(host, startSegment);
            LogHelper.logDebug("isValidLongWay = " + isValidLongWay + ";quotation.subsidyLimit = " + quotation.subsidyLimit);
            // Resets the segment to clock pricing with no quoted time, overtime or quote price.
            tripConfig.setPriceMethod(TrackingType.CLOCK);
            tripConfig.setQuoteTime(false);
            tripConfig.setQuoteOverTime(0);
            tripConfig.setQuotePrice(0);
            tripConfig.setPriority(1);

            // None of the long, back or off way segments survives a return to clock pricing.
            recordField.removeSegmentById(1);
            recordField.removeSegmentById(2);
            recordField.removeSegmentById(3);

            // A missing start falls back to the vehicle's position (where the map is centred, and
            // a map may not be ready yet), and a missing end to the start, so later copies of
            // these locations always have a position.
            if (CommonUtils2.isInvalidLatLng(tripConfig.startLatLng)) {
                tripConfig.setStartLatLng(CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            }
            if (CommonUtils2.isInvalidLatLng(tripConfig.endLatLng)) {
                tripConfig.setEndLatLng(CommonUtils2.copyLatLng(tripConfig.startLatLng));
            }
        }

        @Override
        public boolean handleTrackingUpdate(DriveRecord ping, boolean keepFare) {
            // The totals are stored first, so even a ping that reprices nothing moves the
            // displayed end values and position; the idle count is zeroed on each ping.
            tripConfig.setEndDistance(ping.distance);
            tripConfig.setEndWaitTime(ping.waitTime);
            tripConfig.setEndLatLng(ping.location);
            tripConfig.setEndSpeed(ping.sign);
            tripConfig.setIdleCount(0);
            if (isValidLongWay) {
                int longStartMark = quotation.subsidyLimit;
                // Strictly past the mark, while isLongWayEligible accepts the mark itself.
                // Example: limit 5000 and a ping at 5200 end this segment at 5000, priced there,
                // and hand the same ping to the long-way state.
                if (ping.distance > longStartMark) {
                    // Past the long-way mark: close the clock segment and continue as a long way
                    tripConfig.setEndDistance(longStartMark);
                    tripConfig.setEndPrice(quotation.fareOf(tripConfig.getEndDistance()));
                    tripConfig.setEndWaitPrice(quotation.calcWaitingFare(tripConfig.getEndWaitTime()));
                    // The host sees the closed clock segment before the state switches.
                    host.notifySegment(getCurrentSegment());
                    SegmentRecord longWay = new SegmentRecord(TrackingType.LONG_WAY, 1);
                    longWay.copyFrom(tripConfig);
                    longWay.setStartLatLng(CommonUtils2.copyLatLng(ping.location));
                    longWay.setEndLatLng(CommonUtils2.copyLatLng(ping.location));
                    recordField.replaceSegment(longWay);
                    state = newLongWayState(host, longWay);
                    // The new state's repricing marks start at 0, so it prices this ping at once;
                    // this call then returns without reaching the clock repricing below.
                    state.onRecord(ping);
                    saveAsync();
                    return true;
                }
            }

            // Waiting is repriced only once 60 s have passed since the last repricing mark.
            // keepFare skips both repricings while the totals above are still stored.
            if (!keepFare && ping.waitTime - elapsedTime >= 60) {
                tripConfig.setEndWaitPrice(quotation.calcWaitingFare(tripConfig.getEndWaitTime()));
                elapsedTime = ping.waitTime;
            }
            // Distance is repriced only after more than 50 m: with mark 1000, a total of 1040
            // keeps the old price, and 1051 reprices and moves the mark to 1051.
            if (!keepFare && ping.distance - distance > 50) {
                tripConfig.setEndPrice(quotation.fareOf(tripConfig.getEndDistance()));
                distance = ping.distance;
            }
            host.notifySegment(getCurrentSegment());
            return true;
        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.CLOCK;
        }

        @Override
        public boolean onRecord(DriveRecord ping) {
            return handleTrackingUpdate(ping, false);
        }

        @Override
        public int calculateFare() {
            // Clock pricing has no quota, so the fare is the segment's end price as last repriced.
            return getBaseFare();
        }
    }

    /**
     * Prices only what lies past the segment's start: distance through quotation.subsidyFare plus
     * the start price, and waiting through calcWaitingFare plus the start wait price.
     */
    protected class LongWayState extends FareState {

        protected LongWayState(DriverScreen host, SegmentRecord segment) {
            super(host, segment);
            // Entering the long way drops any back-way or off-way segment, and quoted time follows
            // settings.quota.
            recordField.removeSegmentById(2);
            recordField.removeSegmentById(3);
            tripConfig.setQuoteTime(settings.quota);
            tripConfig.setPriority(2);

        }

        @Override
        public boolean handleTrackingUpdate(DriveRecord ping, boolean keepFare) {
            tripConfig.setEndDistance(ping.distance);
            tripConfig.setEndWaitTime(ping.waitTime);
            tripConfig.setEndLatLng(ping.location);
            tripConfig.setEndSpeed(ping.sign);
            tripConfig.setIdleCount(0);
            if (!keepFare && ping.waitTime - elapsedTime >= 60) {
                // Example: start wait 300 s priced 20 and a total of 420 s give
                // calcWaitingFare(120) + 20.
                tripConfig.setEndWaitPrice(quotation.calcWaitingFare(tripConfig.getEndWaitTime() - tripConfig.getStartWaitTime())
                        + tripConfig.getStartWaitPrice());
                elapsedTime = ping.waitTime;
            }
            if (!keepFare && ping.distance - distance > 50) {
                // Example: start distance 5000 priced P and a total of 5600 give subsidyFare(600)
                // + P.
                tripConfig.setEndPrice(quotation.subsidyFare(tripConfig.getEndDistance() - tripConfig.getStartDistance())
                        + tripConfig.getStartPrice());
                distance = ping.distance;
            }
            host.notifySegment(tripConfig);
            return true;
        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.LONG_WAY;
        }


        @Override
        public boolean onRecord(DriveRecord ping) {
            return handleTrackingUpdate(ping, false);
        }

    }

    /**
     * Holds a fare typed by the driver. handleTrackingUpdate keeps the base no-op, so GPS pings
     * change neither its totals nor its price, and calculateFare reports 0.
     */
    protected class DriverInputState extends FareState {

        protected DriverInputState(DriverScreen host, SegmentRecord segment) {
            super(host, segment);
            // Driver-entered segments never carry quoted time.
            tripConfig.setQuoteTime(false);
            tripConfig.setPriority(5);
        }


        @Override
        public TrackingType getTrackingType() {
            return TrackingType.DRIVER_INPUT;
        }

        @Nullable
        @Override
        public SegmentRecord switchToOffWay(int speed) {
            // Unlike the base version, no off-way segment is made: this driver-input segment is
            // rewritten with the given distance and fares, and the state stays as it is. Segment 4
            // may still be written when long way applies.
            createLongWayEstimate(speed);
            tripConfig.setEndDistance(speed);
            // totalFare applies when the long-way option covers this distance, and fareOf
            // otherwise.
            if (isLongWayEligible(speed)) {
                tripConfig.setEndPrice(quotation.totalFare(speed));
            } else {
                tripConfig.setEndPrice(quotation.fareOf(speed));
            }
            tripConfig.setEndLatLng(CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            // With quota on and long way eligible, waiting is priced from wall-clock milliseconds
            // since recordField.startTime rather than from metered waiting seconds. Otherwise the
            // metered waiting fare is used and any quote is cleared.
            if (isLongWayCharged(speed)) {
                long waitTime = System.currentTimeMillis() - recordField.startTime;
                int waitTimeFare = quotation.waitingFee(speed, waitTime, tripConfig.getEndWaitPrice());
                float waitTimeCharge = quotation.calcQuotaTime(speed, waitTime);
                tripConfig.setQuoteTime(true);
                tripConfig.setQuotePrice(waitTimeFare);
                tripConfig.setQuoteOverTime((int) waitTimeCharge);
            } else {
                int fare = quotation.calcWaitingFare(tripConfig.getEndWaitTime());
                tripConfig.setQuoteTime(false);
                tripConfig.setQuoteOverTime(0);
                tripConfig.setQuotePrice(0);
                tripConfig.setEndWaitPrice(fare);
            }
            return tripConfig;
        }

        @Nullable
        @Override
        public SegmentRecord switchToBackWay() {
            // The back way covers the second half of the distance so far. Example: end distance
            // 8000 gives start 4000 priced by fareOf(4000), and the end price comes from
            // applyDiscount on that start price and 8000.
            SegmentRecord backWay = new SegmentRecord(TrackingType.BACK_WAY, 2);
            int maxDistance = tripConfig.getEndDistance();
            float maxSpeedSoFar = maxDistance * 1f / 2;
            backWay.setStartDistance((int) (maxSpeedSoFar));
            backWay.setEndDistance(maxDistance);
            backWay.setStartPrice(quotation.fareOf(maxSpeedSoFar));
            backWay.setEndPrice(quotation.applyDiscount(backWay.startPrice, tripConfig.endDistance));
            backWay.setIdleCount(tripConfig.getIdleCount());
            // Waiting is carried from this segment's start values, not its end values, so the back
            // way's waiting begins where this segment's began.
            backWay.setStartWaitTime(tripConfig.getStartWaitTime());
            backWay.setEndWaitTime(tripConfig.getStartWaitTime());
            backWay.setStartWaitPrice(tripConfig.getStartWaitPrice());
            backWay.setEndWaitPrice(tripConfig.getStartWaitPrice());
            backWay.setStartLatLng(CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            backWay.setEndLatLng(CommonUtils2.copyLatLng(backWay.startLatLng));

            // The same quota split as switchToOffWay, evaluated at the full distance so far.
            if (isLongWayCharged(maxDistance)) {
                long waitTime = System.currentTimeMillis() - recordField.startTime;
                int waitTimeFare = quotation.waitingFee(maxDistance, waitTime, tripConfig.getEndWaitPrice());
                float waitTimeCharge = quotation.calcQuotaTime(maxDistance, waitTime);
                backWay.setQuoteTime(true);
                backWay.setQuotePrice(waitTimeFare);
                backWay.setQuoteOverTime((int) waitTimeCharge);
            } else {
                int fare = quotation.calcWaitingFare(tripConfig.getEndWaitTime());
                backWay.setQuoteTime(false);
                backWay.setQuoteOverTime(0);
                backWay.setQuotePrice(0);
                backWay.setEndWaitPrice(fare);
            }

            // The quote on the segment being left is cleared, so only the back way carries one;
            // the back way is stored and becomes the state.
            tripConfig.setQuoteOverTime(0);
            tripConfig.setQuotePrice(0);
            recordField.replaceSegment(backWay);
            state = newBackWayState(host, backWay);
            return backWay;
        }

        @Override
        public boolean onRecord(DriveRecord ping) {
            // Records are not counted while a driver price is in force.
            return false;
        }


        @Override
        public int calculateFare() {
            return 0;
        }
    }

    /**
     * Off-way segment that arrives with its distance and price already set. Like the driver-input
     * state, it does not follow GPS pings; it changes only through switchToOffWay, switchToBackWay
     * and calculateFare.
     */
    protected class OffWayState extends FareState {

        protected OffWayState(DriverScreen host, SegmentRecord segment) {
            super(host, segment);
            // Quoted time applies only with quota on and an end distance at or past
            // quotation.subsidyLimit.
            tripConfig.setQuoteTime(settings.quota && tripConfig.endDistance >= quotation.subsidyLimit);
            tripConfig.setPriority(3);

        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.OFF_WAY;
        }

        @Nullable
        @Override
        public SegmentRecord switchToOffWay(int speed) {
            // Re-entering off way rewrites this segment in place, as the driver-input state does.
            createLongWayEstimate(speed);
            tripConfig.setEndDistance(speed);
            if (isLongWayEligible(speed)) {
                tripConfig.setEndPrice(quotation.totalFare(speed));
            } else {
                tripConfig.setEndPrice(quotation.fareOf(speed));
            }
            tripConfig.setEndLatLng(CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            if (isLongWayCharged(speed)) {
                long waitTime = System.currentTimeMillis() - recordField.startTime;
                int waitTimeFare = quotation.waitingFee(speed, waitTime, tripConfig.getEndWaitPrice());
                float waitTimeCharge = quotation.calcQuotaTime(speed, waitTime);
                tripConfig.setQuoteTime(true);
                tripConfig.setQuotePrice(waitTimeFare);
                tripConfig.setQuoteOverTime((int) waitTimeCharge);
            } else {
                int fare = quotation.calcWaitingFare(tripConfig.getEndWaitTime());
                tripConfig.setQuoteTime(false);
                tripConfig.setQuoteOverTime(0);
                tripConfig.setQuotePrice(0);
                tripConfig.setEndWaitPrice(fare);
            }
            return tripConfig;
        }

        @Nullable
        @Override
        public SegmentRecord switchToBackWay() {
            // The same as the driver-input version: half the end distance to the full end
            // distance, with waiting carried from this segment's start.
            SegmentRecord backWay = new SegmentRecord(TrackingType.BACK_WAY, 2);
            int maxDistance = tripConfig.getEndDistance();
            float maxSpeedSoFar = maxDistance * 1f / 2;
            backWay.setStartDistance((int) (maxSpeedSoFar));
            backWay.setEndDistance(maxDistance);
            backWay.setStartPrice(quotation.fareOf(maxSpeedSoFar));
            backWay.setEndPrice(quotation.applyDiscount(backWay.startPrice, tripConfig.endDistance));
            backWay.setIdleCount(tripConfig.getIdleCount());
            backWay.setStartWaitTime(tripConfig.getStartWaitTime());
            backWay.setEndWaitTime(tripConfig.getStartWaitTime());
            backWay.setStartWaitPrice(tripConfig.getStartWaitPrice());
            backWay.setEndWaitPrice(tripConfig.getStartWaitPrice());
            backWay.setStartLatLng(CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            backWay.setEndLatLng(CommonUtils2.copyLatLng(backWay.startLatLng));

            if (isLongWayCharged(maxDistance)) {
                long waitTime = System.currentTimeMillis() - recordField.startTime;
                int waitTimeFare = quotation.waitingFee(maxDistance, waitTime, tripConfig.getEndWaitPrice());
                float waitTimeCharge = quotation.calcQuotaTime(maxDistance, waitTime);
                backWay.setQuoteTime(true);
                backWay.setQuotePrice(waitTimeFare);
                backWay.setQuoteOverTime((int) waitTimeCharge);
            } else {
                int fare = quotation.calcWaitingFare(tripConfig.getEndWaitTime());
                backWay.setQuoteTime(false);
                backWay.setQuoteOverTime(0);
                backWay.setQuotePrice(0);
                backWay.setEndWaitPrice(fare);
            }

            tripConfig.setQuoteOverTime(0);
            tripConfig.setQuotePrice(0);
            recordField.replaceSegment(backWay);
            state = newBackWayState(host, backWay);
            return backWay;
        }

        @Override
        public boolean onRecord(DriveRecord ping) {
            // Records are not counted while off way.
            return false;
        }

        @Override
        public int calculateFare() {
            // Below the long-way limit there is no quota fare. Example: with limit 5000, an end
            // distance of 4200 clears the quote and returns the end price, while 5200 goes to the
            // base quota pricing.
            if (tripConfig.endDistance < quotation.subsidyLimit) {
                tripConfig.setQuoteTime(false);
                tripConfig.setQuotePrice(0);
                tripConfig.setQuoteOverTime(0);
                return getBaseFare();
            }
            return super.calculateFare();
        }
    }

    /**
     * Back-way segment. It follows pings for its totals but reprices only waiting, so its end
     * price stays as set when it was created.
     */
    protected class BackWayState extends FareState {

        public BackWayState(DriverScreen host, SegmentRecord segment) {
            super(host, segment);
            tripConfig.setQuoteTime(settings.quota);
            tripConfig.setPriority(4);


        }

        @Override
        public boolean onRecord(DriveRecord ping) {
            boolean val = handleTrackingUpdate(ping, false);
            return val;
        }

        @Override
        public boolean handleTrackingUpdate(DriveRecord ping, boolean keepFare) {
            tripConfig.setEndWaitTime(ping.waitTime);
            tripConfig.setEndDistance(ping.distance);
            tripConfig.setEndSpeed(ping.sign);
            tripConfig.setEndLatLng(ping.location);
            tripConfig.setIdleCount(0);
            // An elapsedTime of 0 marks a fresh state, so the first ping always prices waiting,
            // and after that every 60 s. Waiting is counted from the segment's start wait time
            // with no start price added, unlike the long way.
            if (!keepFare && (elapsedTime == 0 || ping.waitTime - elapsedTime >= 60)) {
                tripConfig.setEndWaitPrice(quotation.calcWaitingFare(tripConfig.getEndWaitTime() - tripConfig.getStartWaitTime()));
                elapsedTime = ping.waitTime;
            }
            host.notifySegment(tripConfig);
            return true;
        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.BACK_WAY;
        }

        @Override
        public void onReset() {
            // Replaces the base reset: the segments of the activity's current book are written on
            // a new thread, and the call returns before the write finishes.
            new Thread(() -> {
                MainActivity activity = FareMeter.this.activity;
                TripDao.saveSegments(activity, activity.getCurrentBook());
            }).start();
        }

        @Nullable
        @Override
        public SegmentRecord switchToOffWay(int speed) {
            // Builds a fresh off-way segment instead of copying this one. Its start values come
            // from the long-way segment or segment 0 through findPriorState; if neither exists,
            // only end distance, end price and positions are set.
            createLongWayEstimate(speed);
            SegmentRecord offWay = new SegmentRecord(TrackingType.OFF_WAY, 3);
            offWay.setEndDistance(speed);
            if (isLongWayEligible(speed)) {
                offWay.setEndPrice(quotation.totalFare(speed));
            } else {
                offWay.setEndPrice(quotation.fareOf(speed));
            }
            offWay.setStartLatLng(CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            offWay.setEndLatLng(CommonUtils2.copyLatLng(offWay.startLatLng));
            SegmentRecord longWay = findPriorState();
            if (longWay != null) {
                offWay.setStartDistance(longWay.getEndDistance());
                offWay.setStartPrice(longWay.getEndPrice());
                offWay.setStartWaitTime(longWay.getEndWaitTime());
                offWay.setEndWaitTime(longWay.getEndWaitTime());
                offWay.setStartWaitPrice(longWay.getEndWaitPrice());
                offWay.setEndWaitPrice(longWay.getEndWaitPrice());
                offWay.setIdleCount(longWay.getIdleCount());

                if (isLongWayCharged(speed)) {
                    long waitTime = System.currentTimeMillis() - recordField.startTime;
                    // The quota fee uses this back way's end wait price, while the uncharged fare
                    // below uses the prior segment's end wait time.
                    int waitTimeFare = quotation.waitingFee(speed, waitTime, tripConfig.getEndWaitPrice());
                    float waitTimeCharge = quotation.calcQuotaTime(speed, waitTime);
                    offWay.setQuoteTime(true);
                    offWay.setQuotePrice(waitTimeFare);
                    offWay.setQuoteOverTime((int) waitTimeCharge);
                } else {
                    int fare = quotation.calcWaitingFare(longWay.getEndWaitTime());
                    offWay.setQuoteTime(false);
                    offWay.setQuoteOverTime(0);
                    offWay.setQuotePrice(0);
                    offWay.setEndWaitPrice(fare);
                }

                tripConfig.setQuoteOverTime(0);
                tripConfig.setQuotePrice(0);
            }

            // The off way is stored and becomes the state whether or not a prior segment was
            // found.
            recordField.replaceSegment(offWay);
            state = newOffWayState(host, offWay);
            return offWay;
        }
    }

    /**
     * Shared base for every state. It reads and writes the segment in tripConfig, builds the
     * long-way estimate, off-way, back-way and driver-input segments, and prices quota fares.
     * distance and elapsedTime are repricing marks: the total distance and waiting seconds at
     * which a subclass last repriced.
     */
    protected abstract class FareState extends BaseTripHandler implements MeterCallback {
        protected float distance = 0;
        protected long elapsedTime = 0;

        protected FareState(DriverScreen host, SegmentRecord segment) {
            super(host, segment);
        }

        public void addDistance(float distance) {
            this.distance += distance;
        }

        public void addElapsedTime(long elapsedTime) {
            this.elapsedTime += elapsedTime;
        }

        public void addCorrection(float fare) {
            tripConfig.addDistance(fare);
        }

        /**
         * Returns null unless the long-way option covers speed; otherwise it writes segment 4
         * running from segment 0's end to the given distance, priced with totalFare. Segment 0 is
         * read without a null check, so it must exist whenever the estimate is eligible.
         */
        protected SegmentRecord createLongWayEstimate(int speed) {
            float speedRounded = speed;

            if (!isLongWayEligible(speedRounded))
                return null;

            SegmentRecord longWayEstimate = new SegmentRecord(TrackingType.LONG_WAY, 4);
            longWayEstimate.setPriority(2);

            SegmentRecord start = recordField.findSegmentById(0);
            SegmentRecord next = recordField.findSegmentById(1);

            // The estimate ends where the latest segment ends and starts where the first one ended
            if (next != null) {
                longWayEstimate.endWaitTime = next.endWaitTime;
                longWayEstimate.endWaitPrice = next.endWaitPrice;
                longWayEstimate.time = next.time;
                longWayEstimate.costPrice = next.costPrice;
                longWayEstimate.endLatLng = CommonUtils2.copyLatLng(next.endLatLng);
                longWayEstimate.endSpeed = next.endSpeed;
            } else {
                longWayEstimate.endWaitTime = start.endWaitTime;
                longWayEstimate.endWaitPrice = start.endWaitPrice;
                longWayEstimate.time = start.time;
                longWayEstimate.costPrice = start.costPrice;
                longWayEstimate.endLatLng = CommonUtils2.copyLatLng(start.endLatLng);
                longWayEstimate.endSpeed = start.endSpeed;
            }

            longWayEstimate.startDistance = start.endDistance;
            longWayEstimate.endDistance = speed;

            longWayEstimate.startWaitTime = start.endWaitTime;
            longWayEstimate.startWaitPrice = start.endWaitPrice;

            longWayEstimate.startPrice = start.endPrice;
            longWayEstimate.speedStep = start.endSpeed;
            longWayEstimate.startLatLng = CommonUtils2.copyLatLng(start.endLatLng);
            // The end position is then replaced by the vehicle's current position, overriding the
            // copy made above.
            longWayEstimate.endLatLng = CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation);
            longWayEstimate.setEndDistance(speed);

            longWayEstimate.setEndPrice(quotation.totalFare(speedRounded));

            // The estimate exists only when eligible, so this branch depends on settings.quota
            // alone.
            if (isLongWayCharged(speedRounded)) {
                long waitMillis = System.currentTimeMillis() - recordField.startTime;
                int waitFare = quotation.waitingFee(speed, waitMillis, longWayEstimate.getEndWaitPrice());
                float waitSurcharge = quotation.calcQuotaTime(speed, waitMillis);
                longWayEstimate.setQuoteTime(true);
                longWayEstimate.setQuotePrice(waitFare);
                longWayEstimate.setQuoteOverTime((int) waitSurcharge);
            } else {
                int fare = quotation.calcWaitingFare(longWayEstimate.endWaitTime);
                longWayEstimate.setQuoteTime(false);
                longWayEstimate.setQuoteOverTime(0);
                longWayEstimate.setQuotePrice(0);
                longWayEstimate.setEndWaitPrice(fare);
            }

            // The estimate is stored in recordField; cancelOffWay removes it again.
            recordField.replaceSegment(longWayEstimate);
            return longWayEstimate;
        }

        public void setOffset(int offset) {
            tripConfig.setOffsetValue(offset);
        }

        public int getDistance() {
            return tripConfig.getEndDistance();
        }

        public int getSpeed() {
            return tripConfig.getEndSpeed();
        }

        public int getTime() {
            return tripConfig.getEndWaitTime();
        }

        public long getElapsedTime() {
            return tripConfig.getTime();
        }

        /**
         * Tries the long way first, then segment 0, and returns null when neither is stored.
         */
        protected SegmentRecord findPriorState() {
            SegmentRecord prior = recordField.findSegmentById(1);
            if (prior == null)
                prior = recordField.findSegmentById(0);
            return prior;
        }

        public int getSignal() {
            return tripConfig.getSpeedStep();
        }

        protected boolean isReady() {
            return tripConfig.isReady();
        }

        /**
         * Inclusive at the limit: with limit 5000, a distance of 5000 is eligible and 4999 is not.
         */
        protected boolean isLongWayEligible(float speed) {
            return quotation.hasSubsidy()
                    && settings.enableLongWay
                    && speed >= quotation.subsidyLimit;
        }

        /**
         * A charge needs settings.quota on top of eligibility.
         */
        protected boolean isLongWayCharged(float speed) {
            return settings.quota
                    && isLongWayEligible(speed);
        }

        public void resetDistance() {
            // Resetting a mark makes the next ping past the threshold reprice.
            distance = 0;
        }

        public void resetTime() {
            elapsedTime = 0;
        }

        public void setSpeed(int speed) {
            tripConfig.setEndDistance(speed);
        }

        public void setFare(int time) {
            tripConfig.setEndPrice(time);
        }

        public void setBaseFareValue(int fare) {
            tripConfig.setEndSpeed(fare);
        }

        public void setRate(int rate) {
            tripConfig.setEndWaitTime(rate);
        }

        public void setStep(int step) {
            tripConfig.setEndWaitPrice(step);
        }

        public void setTime(long time) {
            tripConfig.setTime(time);
        }

        public void setLevel(int count) {
            tripConfig.setSpeedStep(count);
        }

        @Override
        public SegmentRecord enterDriverPrice(float money) {
            // Starts from a copy of the current segment, then sets distance 0 and an end price of
            // money truncated toward zero (123.9 gives 123), with the current position and no
            // quote or wait price.
            SegmentRecord startSegment = new SegmentRecord(TrackingType.DRIVER_INPUT, 5);
            startSegment.copyFrom(tripConfig);
            startSegment.setEndDistance(0);
            startSegment.setEndPrice((int) money);
            startSegment.setStartLatLng(CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            startSegment.setEndLatLng(CommonUtils2.copyLatLng(startSegment.startLatLng));
            startSegment.setQuoteTime(false);
            startSegment.setQuoteOverTime(0);
            startSegment.setQuotePrice(0);
            startSegment.setEndWaitPrice(0);
            // The segment being left loses its quote too.
            tripConfig.setQuoteOverTime(0);
            tripConfig.setQuotePrice(0);
            recordField.replaceSegment(startSegment);
            state = newDriverInputState(host, startSegment);
            return startSegment;
        }

        @Override
        public Object start() {
            // Only notifies the host and logs; the null it returns is replaced by FareMeter.start.
            host.notifySegment(tripConfig);
            LogHelper.logDebug("Đối tượng tính tiền: " + FareMeter.this.getTrackingType() + "; loại segment: " + state.getActiveType());
            return null;
        }

        @Override
        public int getBaseFare() {
            // The base fare is the segment's end price, whatever last set it.
            return tripConfig.getEndPrice();
        }


        @Override
        @Nullable
        public SegmentRecord switchToOffWay(int speed) {
            // A long-way estimate is stored first when eligible, then an off-way segment copied
            // from the current one with end distance speed.
            createLongWayEstimate(speed);

            SegmentRecord offWay = new SegmentRecord(TrackingType.OFF_WAY, 3);
            offWay.copyFrom(tripConfig);
            offWay.setEndDistance(speed);
            float speedRounded = speed;

            if (isLongWayEligible(speedRounded)) {
                offWay.setEndPrice(quotation.totalFare(speedRounded));
            } else {
                offWay.setEndPrice(quotation.fareOf(speedRounded));
            }
            offWay.setStartLatLng(CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            offWay.setEndLatLng(CommonUtils2.copyLatLng(offWay.startLatLng));

            if (isLongWayCharged(speedRounded)) {
                // This local elapsedTime shadows the field: it holds wall-clock milliseconds since
                // recordField.startTime, not the repricing mark.
                long elapsedTime = System.currentTimeMillis() - recordField.startTime;
                int waitTimeFare = quotation.waitingFee(speed, elapsedTime, tripConfig.getEndWaitPrice());
                float waitTimeCharge = quotation.calcQuotaTime(speed, elapsedTime);
                offWay.setQuoteTime(true);
                offWay.setQuotePrice(waitTimeFare);
                offWay.setQuoteOverTime((int) waitTimeCharge);
            } else {
                int fare = quotation.calcWaitingFare(tripConfig.getEndWaitTime());
                offWay.setQuoteTime(false);
                offWay.setQuoteOverTime(0);
                offWay.setQuotePrice(0);
                offWay.setEndWaitPrice(fare);
            }

            // The segment being left loses its quote, and the off way is stored and becomes the
            // state.
            tripConfig.setQuoteOverTime(0);
            tripConfig.setQuotePrice(0);
            recordField.replaceSegment(offWay);
            state = newOffWayState(host, offWay);
            return offWay;

        }

        @Override
        public boolean saveAsync() {
            // Each call starts a new thread running saveTask and returns true at once, without
            // waiting for the save.
            new Thread(saveTask).start();
            return true;
        }

        @Override
        @Nullable
        public SegmentRecord switchToBackWay() {

            SegmentRecord backWay = new SegmentRecord(TrackingType.BACK_WAY, 2);
            // The same half-distance rule as the subclasses, but starting from copyFrom of the
            // current segment instead of setting waiting fields one by one.
            backWay.copyFrom(tripConfig);
            int maxDistance = tripConfig.getEndDistance();
            float maxSpeedSoFar = maxDistance * 1f / 2;
            backWay.setStartDistance((int) (maxSpeedSoFar));
            backWay.setEndDistance(maxDistance);
            backWay.setStartPrice(quotation.fareOf(maxSpeedSoFar));
            backWay.setEndPrice(quotation.applyDiscount(backWay.startPrice, tripConfig.endDistance));
            backWay.setStartLatLng(CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            backWay.setEndLatLng(CommonUtils2.copyLatLng(backWay.startLatLng));

            if (isLongWayCharged(backWay.getEndDistance())) {
                long waitTime = System.currentTimeMillis() - recordField.startTime;
                int waitTimeFare = quotation.waitingFee(backWay.getEndDistance(), waitTime, tripConfig.getEndWaitPrice());
                float waitTimeCharge = quotation.calcQuotaTime(backWay.getEndDistance(), waitTime);
                backWay.setQuoteTime(true);
                backWay.setQuotePrice(waitTimeFare);
                backWay.setQuoteOverTime((int) waitTimeCharge);
            } else {
                int fare = quotation.calcWaitingFare(tripConfig.getEndWaitTime());
                backWay.setQuoteTime(false);
                backWay.setQuoteOverTime(0);
                backWay.setQuotePrice(0);
                backWay.setEndWaitPrice(fare);
            }

            tripConfig.setQuoteOverTime(0);
            tripConfig.setQuotePrice(0);
            recordField.replaceSegment(backWay);

            state = newBackWayState(host, backWay);
            return backWay;
        }

        @Override
        public Object applyAction(TripFareMeter.MeterAction action, Object... object) {
            // Only CALC_BACK_PRICE acts, and only when no back way (id 2) exists; when one does,
            // null is returned. Otherwise a zero-length back way starts at the current end values
            // and becomes the state, and true is returned, as it is for any other action.
            if (action == TripFareMeter.MeterAction.CALC_BACK_PRICE) {
                if (recordField.findSegmentById(2) != null)
                    return null;
                SegmentRecord backWay = new SegmentRecord(TrackingType.BACK_WAY, 2);
                // Without a current segment, the back way keeps whatever a new SegmentRecord
                // holds.
                if (tripConfig != null) {
                    backWay.setStartDistance(tripConfig.getEndDistance());
                    backWay.setEndDistance(tripConfig.getEndDistance());
                    backWay.setStartWaitTime(tripConfig.getEndWaitTime());
                    backWay.setEndWaitTime(tripConfig.getEndWaitTime());
                    backWay.setStartWaitPrice(tripConfig.getEndWaitPrice());
                    backWay.setEndWaitPrice(tripConfig.getEndWaitPrice());
                    backWay.setIdleCount(tripConfig.getIdleCount());
                    backWay.setStartPrice(tripConfig.getEndPrice());
                    backWay.setEndPrice(tripConfig.getEndPrice());
                    backWay.setSpeedStep(tripConfig.getEndSpeed());
                    backWay.setEndSpeed(tripConfig.getEndSpeed());
                    backWay.setStartLatLng(CommonUtils2.copyLatLng(tripConfig.endLatLng));
                    backWay.setEndLatLng(CommonUtils2.copyLatLng(tripConfig.endLatLng));
                }
                recordField.replaceSegment(backWay);
                state = newBackWayState(host, backWay);
                host.notifySegment(backWay);
                saveAsync();
            }

            return true;
        }

        @Override
        public int calculateFare() {
            // Without quota, the fare is the end price. With quota, it is quotation.waitingFee for
            // the end distance and the wall-clock time since recordField.startTime, and the quote
            // fields are filled to match.
            if (!settings.quota) {
                tripConfig.setQuoteTime(false);
                tripConfig.setQuotePrice(0);
                tripConfig.setQuoteOverTime(0);
                return getBaseFare();
            }
            int speed = tripConfig.endDistance;
            long elapsedTime = System.currentTimeMillis() - recordField.startTime;
            int waitTimeFare = quotation.waitingFee(speed, elapsedTime, tripConfig.getEndWaitPrice());
            float waitTimeCharge = quotation.calcQuotaTime(speed, elapsedTime);
            tripConfig.setQuoteTime(true);
            tripConfig.setQuoteOverTime((int) waitTimeCharge);
            tripConfig.setQuotePrice(waitTimeFare);
            return waitTimeFare;
        }

        /**
         * The default for states that do not follow pings: it stores nothing and returns false, so
         * updateState changes nothing for them.
         */
        public boolean handleTrackingUpdate(DriveRecord ping, boolean keepFare) {
            return false;
        }

        @Override
        public int getDefaultCode() {
            return -1;
        }

        @Override
        public int getFallbackCode() {
            return -1;
        }
    }
}

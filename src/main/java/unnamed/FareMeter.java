package unnamed;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.peltafen.sdriver.main.MainActivity;

import unnamed.Trip.Segment;

/**
 * Meter that hands every call to the current FareState. The states replace one another by
 * assigning the outer state field. Segments are kept by slot number: 1 long way, 2 back way, 3 off
 * way, 4 long-way estimate, 5 driver input. The slot is the second Segment constructor argument.
 */
public abstract class FareMeter extends BaseFactorHandler {

    protected FareState state;

    /**
     * selectState runs before any subclass field initialiser, so an override must not rely on
     * subclass fields. segments and host must already be set by super(host).
     */
    public FareMeter(SessionHost host) {
        super(host);
        selectState();
    }

    private DriverInputState newDriverInputState(DriverScreen host, Segment segment) {
        return new DriverInputState(host, segment);
    }

    public void addDistance(float distance) {
        state.addDistance(distance);
    }

    public void addElapsedTime(long elapsedTime) {
        state.addElapsedTime(elapsedTime);
    }

    public void addCorrection(float correction) {
        state.addCorrection(correction);
    }

    public void setCounter(int offset) {
        state.setOffset(offset);
    }

    public BackWayState newBackWayState(DriverScreen host, Segment segment) {
        return new BackWayState(host, segment);
    }

    public LongWayState newLongWayState(DriverScreen host, Segment segment) {
        return new LongWayState(host, segment);
    }

    public OffWayState newOffWayState(DriverScreen host, Segment segment) {
        return new OffWayState(host, segment);
    }

    public ClockState newClockState(DriverScreen host, Segment segment) {
        return new ClockState(host, segment);
    }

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
        return state.getTotalFare();
    }

    public int getTrackingCount() {
        return state.getSignal();
    }

    public void update(@NonNull DriveRecord ping) {
        applyOffsets(ping, false);
    }

    /**
     * Turns a ping that is relative to the current segment into absolute values. With segment
     * distance 1200 and ping distance 300 the result is 1500; a ping distance of 0 or less becomes
     * 1200. A null ping returns without any change.
     */
    public void applyOffsets(@NonNull DriveRecord ping, boolean keepFare) {
        if (ping == null) return;
        if (ping.distance > 0) ping.distance = getStartDistance() + ping.distance;
        else ping.distance = getStartDistance();

        if (ping.time > 0) ping.time = getStartTime() + ping.time;
        else ping.time = getStartTime();
        updateState(ping, keepFare);
    }

    public void refresh(@NonNull DriveRecord ping) {
        updateState(ping, false);
    }

    /**
     * Expects absolute values, unlike update. A distance or time of 0 or less falls back to the
     * current segment's value, so a ping never moves the segment backwards to zero.
     */
    public void updateState(@NonNull DriveRecord ping, boolean keepFare) {
        if (state == null) selectState();
        if (ping.distance <= 0) ping.distance = getStartDistance();
        if (ping.time <= 0) ping.time = getStartTime();
        state.handleTrackingUpdate(ping, keepFare);
    }

    /**
     * Clears the recompute marks, so the next ping with time of at least 60 recomputes the fare
     * and one with distance over 50 recomputes the amount.
     */
    public void resetAndUpdate(@NonNull DriveRecord ping) {
        state.resetDistance();
        state.resetTime();
        update(ping);
    }

    /**
     * Picks slot 1, then slot 0, then the default segment; getDefaultSegment must not return null.
     * Status 1 resumes a long way. Any other status builds a ClockState, whose constructor takes
     * slots 1 to 3.
     */
    protected void selectState() {
        Segment segment = segments.getSegment(1);
        if (segment == null) segment = segments.getSegment(0);
        if (segment == null) segment = segments.getDefaultSegment();
        if (segment.getStatus() == 1) state = newLongWayState(host, segment);
        else state = newClockState(host, segment);
    }

    /**
     * These setters write to segment fields whose names differ from the method names: speed limit
     * goes to distance, wait time to amount, base fare to sign, distance rate to time, time rate
     * to fare.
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
        return TrackingType.CLOCK_TWO_WAY;
    }

    @Override
    public void onReset() {
        state.onReset();
    }

    @Override
    public int getTotalPrice() {
        return state.getTotalPrice();
    }

    @Override
    public int getTotalDistance() {
        return state.getTotalDistance();
    }

    @Override
    public boolean isActive() {
        return state.isActive();
    }

    @Override
    public int getWaitMinutes() {
        return state.getWaitMinutes();
    }

    /**
     * The slot is taken before selectState so the caller gets back the removed segment. The new
     * state is chosen only from slot 1 or slot 0.
     */
    @Override
    public Segment cancelDriverInput() {
        Segment segment = segments.takeSegment(5);
        selectState();
        return segment;
    }

    @Override
    public Segment cancelBackWay() {
        Segment segment = segments.takeSegment(2);
        selectState();
        return segment;
    }

    @Override
    public int getWaitPrice() {
        return state.getWaitPrice();
    }

    /**
     * Also takes slot 4, the long-way estimate that completeTrip may have saved together with the
     * off way.
     */
    @Override
    public Segment cancelOffWay() {
        Segment segment = segments.takeSegment(3);
        segments.takeSegment(4);
        selectState();
        return segment;
    }

    /**
     * A negative start sign means it is not yet set. Only the first record sets it and starts a
     * save; later records change nothing. The method always returns true.
     */
    @Override
    public boolean handleRecord(DriveRecord ping) {
        if (getTrackingCount() < 0) {
            setTrackingCount(ping.sign);
            runAsync();
            LogHelper.logDebug("doAckPing mTracking.startSign =" + getTrackingCount());
        }
        return true;
    }

    @Override
    public boolean matches(Object param) {
        return false;
    }

    @Override
    public TrackingType getMeterType() {
        return state.getTrackingType();
    }

    @Override
    public Segment getCurrentSegment() {
        return state.getCurrentSegment();
    }

    @Override
    public Segment createDriverInput(float distance) {
        return state.createDriverInput(distance);
    }

    @Override
    public Object start() {
        state.start();
        return getTrackingType();
    }

    @Override
    public int getCurrentFare() {
        return state.getCurrentFare();
    }

    @Override
    public int getExtraPrice() {
        return state.getExtraPrice();
    }

    @Override
    public Segment completeTrip(int speed) {
        return state.completeTrip(speed);
    }

    @Override
    public boolean runAsync() {
        return state.runAsync();
    }

    @Override
    public Segment startReturnTrip() {
        return state.startReturnTrip();
    }

    /**
     * Subclasses must call this so the current state still sees the action.
     */
    @CallSuper
    @Override
    public Object onAction(Lifecycle.MeterAction action, Object... args) {
        return state.onAction(action, args);
    }

    @Override
    public int refreshFare() {
        return state.refreshFare();
    }

    protected class ClockState extends FareState {

        /**
         * Evaluated once per ClockState, so config changes made later do not affect this state.
         */
        private boolean isValidLongWay = store.isLongWayEnabled() && config.longWayEnabled;

        protected ClockState(DriverScreen host, Segment startSegment) {
            super(host, startSegment);
            LogHelper.logDebug("isValidLongWay = " + isValidLongWay + ";main.quotation.longStartMark = " + main.quotation.longStartMark);
            // A clock segment starts uncharged, with no surcharge and no wait fare.
            segment.setType(TrackingType.CLOCK);
            segment.setCharged(false);
            segment.setSurcharge(0);
            segment.setWaitFare(0);
            segment.setKind(1);

            // Entering clock mode drops any long-way, back-way and off-way segment.
            segments.takeSegment(1);
            segments.takeSegment(2);
            segments.takeSegment(3);

            // A missing start falls back to the map centre, and a missing end to the start, so
            // later copies of these locations always have a position.
            if (CommonUtils2.isInvalidLatLng(segment.startLocation)) {
                segment.setStartLocation(CommonUtils2.copyLatLng(mainScreen.mapFragment.center));
            }
            if (CommonUtils2.isInvalidLatLng(segment.endLocation)) {
                segment.setEndLocation(CommonUtils2.copyLatLng(segment.startLocation));
            }
        }

        @Override
        public boolean handleTrackingUpdate(DriveRecord ping, boolean keepFare) {
            segment.setDistance(ping.distance);
            segment.setTime(ping.time);
            segment.setEndLocation(ping.location);
            segment.setSign(ping.sign);
            segment.setIdleCount(0);
            // The test is strict. With a mark of 5000, a ping at 5000 stays on the clock and a
            // ping at 5300 splits. The clock segment is capped at 5000 and priced, then the long
            // way continues from a copy of it. The same ping is passed to the new state. state now
            // refers to the long-way state, so handleRecord and runAsync act on it.
            if (isValidLongWay) {
                int longStartMark = store.longStartMark;
                if (ping.distance > longStartMark) {
                    // Past the long-way mark: close the clock segment and continue as a long way
                    segment.setDistance(longStartMark);
                    segment.setAmount(store.distanceFareOf(segment.getDistance()));
                    segment.setFare(store.fareOf(segment.getTime()));
                    host.notifySegment(getCurrentSegment());
                    Segment longWay = new Segment(TrackingType.LONG_WAY, 1);
                    longWay.copyFrom(segment);
                    longWay.setStartLocation(CommonUtils2.copyLatLng(ping.location));
                    longWay.setEndLocation(CommonUtils2.copyLatLng(ping.location));
                    segments.save(longWay);
                    state = newLongWayState(host, longWay);
                    state.handleRecord(ping);
                    runAsync();
                    return true;
                }
            }

            // Throttled recompute. With the mark at 120, a ping at 170 keeps the old fare and a
            // ping at 180 recomputes it and moves the mark to 180. The amount follows only after
            // the distance grows by more than 50. keepFare skips both, but the raw distance, time
            // and location are still stored.
            if (!keepFare && ping.time - elapsedTime >= 60) {
                segment.setFare(store.fareOf(segment.getTime()));
                elapsedTime = ping.time;
            }
            if (!keepFare && ping.distance - distance > 50) {
                segment.setAmount(store.distanceFareOf(segment.getDistance()));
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
        public boolean handleRecord(DriveRecord ping) {
            return handleTrackingUpdate(ping, false);
        }

        @Override
        public int refreshFare() {
            return getCurrentFare();
        }
    }

    protected class LongWayState extends FareState {

        /**
         * Taking slots 2 and 3 drops stale back-way and off-way segments. Charging follows config.
         */
        protected LongWayState(DriverScreen host, Segment segment) {
            super(host, segment);
            segments.takeSegment(2);
            segments.takeSegment(3);
            segment.setCharged(config.chargeEnabled);
            segment.setKind(2);

        }

        @Override
        public boolean handleTrackingUpdate(DriveRecord ping, boolean keepFare) {
            segment.setDistance(ping.distance);
            segment.setTime(ping.time);
            segment.setEndLocation(ping.location);
            segment.setSign(ping.sign);
            segment.setIdleCount(0);
            // Charges only the part after the segment start and adds the fare carried in from the
            // clock part. With start time 600 and time 900, the result is fareOf(300) plus the
            // start fare.
            if (!keepFare && ping.time - elapsedTime >= 60) {
                segment.setFare(store.fareOf(segment.getTime() - segment.getStartTime())
                        + segment.getStartFare());
                elapsedTime = ping.time;
            }
            if (!keepFare && ping.distance - distance > 50) {
                segment.setAmount(store.distanceOf(segment.getDistance() - segment.getStartDistance())
                        + segment.getStartAmount());
                distance = ping.distance;
            }
            host.notifySegment(segment);
            return true;
        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.LONG_WAY;
        }


        @Override
        public boolean handleRecord(DriveRecord ping) {
            return handleTrackingUpdate(ping, false);
        }

    }

    /**
     * Driver input ignores tracking pings: handleRecord returns false and refreshFare returns 0.
     * It is priced only when completeTrip or startReturnTrip runs.
     */
    protected class DriverInputState extends FareState {

        protected DriverInputState(DriverScreen host, Segment segment) {
            super(host, segment);
            segment.setCharged(false);
            segment.setKind(5);
        }


        @Override
        public TrackingType getTrackingType() {
            return TrackingType.DRIVER_INPUT;
        }

        @Nullable
        @Override
        public Segment completeTrip(int speed) {
            // The argument is used as the trip distance. A long-way estimate is saved to slot 4
            // first, but only when the distance qualifies.
            createLongWayEstimate(speed);
            segment.setDistance(speed);
            if (isLongWayEligible(speed)) {
                segment.setAmount(store.distanceFare(speed));
            } else {
                segment.setAmount(store.timeFare(speed));
            }
            segment.setEndLocation(CommonUtils2.copyLatLng(AppContext.getInstance().segment));
            if (isLongWayCharged(speed)) {
                // The wait time is in milliseconds since the segment store started. The surcharge
                // is truncated to int, so 1234.9 becomes 1234.
                long waitTime = System.currentTimeMillis() - segments.startTime;
                int waitTimeFare = store.waitFare(speed, waitTime, segment.getFare());
                float waitTimeCharge = store.waitSurcharge(speed, waitTime);
                segment.setCharged(true);
                segment.setWaitFare(waitTimeFare);
                segment.setSurcharge((int) waitTimeCharge);
            } else {
                int fare = store.fareOf(segment.getTime());
                segment.setCharged(false);
                segment.setSurcharge(0);
                segment.setWaitFare(0);
                segment.setFare(fare);
            }
            return segment;
        }

        @Nullable
        @Override
        public Segment startReturnTrip() {
            // The back way starts halfway. A distance of 8000 gives a start distance of 4000. A
            // distance of 8001 gives 4000.5: the start distance is truncated to 4000, while
            // distanceToSpeed gets 4000.5.
            Segment backWay = new Segment(TrackingType.BACK_WAY, 2);
            int maxDistance = segment.getDistance();
            float maxSpeedSoFar = maxDistance * 1f / 2;
            backWay.setStartDistance((int) (maxSpeedSoFar));
            backWay.setDistance(maxDistance);
            backWay.setStartAmount(store.distanceToSpeed(maxSpeedSoFar));
            backWay.setAmount(store.blendFare(backWay.startAmount, segment.distance));
            backWay.setIdleCount(segment.getIdleCount());
            // Time and fare restart from the current segment's start values, so BackWayState
            // prices the return from there.
            backWay.setStartTime(segment.getStartTime());
            backWay.setTime(segment.getStartTime());
            backWay.setStartFare(segment.getStartFare());
            backWay.setFare(segment.getStartFare());
            backWay.setStartLocation(CommonUtils2.copyLatLng(AppContext.getInstance().segment));
            backWay.setEndLocation(CommonUtils2.copyLatLng(backWay.startLocation));

            if (isLongWayCharged(maxDistance)) {
                long waitTime = System.currentTimeMillis() - segments.startTime;
                int waitTimeFare = store.waitFare(maxDistance, waitTime, segment.getFare());
                float waitTimeCharge = store.waitSurcharge(maxDistance, waitTime);
                backWay.setCharged(true);
                backWay.setWaitFare(waitTimeFare);
                backWay.setSurcharge((int) waitTimeCharge);
            } else {
                int fare = store.fareOf(segment.getTime());
                backWay.setCharged(false);
                backWay.setSurcharge(0);
                backWay.setWaitFare(0);
                backWay.setFare(fare);
            }

            // Wait fare and surcharge move to the back way, so they are not counted twice. The new
            // segment is saved before the state switches to it.
            segment.setSurcharge(0);
            segment.setWaitFare(0);
            segments.save(backWay);
            state = newBackWayState(host, backWay);
            return backWay;
        }

        @Override
        public boolean handleRecord(DriveRecord ping) {
            return false;
        }


        @Override
        public int refreshFare() {
            return 0;
        }
    }

    protected class OffWayState extends FareState {

        protected OffWayState(DriverScreen host, Segment segment) {
            super(host, segment);
            // Charged only when charging is on and the distance has reached the long-way mark. The
            // check is inclusive.
            segment.setCharged(config.chargeEnabled && segment.distance >= store.longStartMark);
            segment.setKind(3);

        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.OFF_WAY;
        }

        /**
         * Same steps as DriverInputState.completeTrip.
         */
        @Nullable
        @Override
        public Segment completeTrip(int speed) {
            createLongWayEstimate(speed);
            segment.setDistance(speed);
            if (isLongWayEligible(speed)) {
                segment.setAmount(store.distanceFare(speed));
            } else {
                segment.setAmount(store.timeFare(speed));
            }
            segment.setEndLocation(CommonUtils2.copyLatLng(AppContext.getInstance().segment));
            if (isLongWayCharged(speed)) {
                long waitTime = System.currentTimeMillis() - segments.startTime;
                int waitTimeFare = store.waitFare(speed, waitTime, segment.getFare());
                float waitTimeCharge = store.waitSurcharge(speed, waitTime);
                segment.setCharged(true);
                segment.setWaitFare(waitTimeFare);
                segment.setSurcharge((int) waitTimeCharge);
            } else {
                int fare = store.fareOf(segment.getTime());
                segment.setCharged(false);
                segment.setSurcharge(0);
                segment.setWaitFare(0);
                segment.setFare(fare);
            }
            return segment;
        }

        /**
         * Same halfway split as DriverInputState.startReturnTrip.
         */
        @Nullable
        @Override
        public Segment startReturnTrip() {
            Segment backWay = new Segment(TrackingType.BACK_WAY, 2);
            int maxDistance = segment.getDistance();
            float maxSpeedSoFar = maxDistance * 1f / 2;
            backWay.setStartDistance((int) (maxSpeedSoFar));
            backWay.setDistance(maxDistance);
            backWay.setStartAmount(store.distanceToSpeed(maxSpeedSoFar));
            backWay.setAmount(store.blendFare(backWay.startAmount, segment.distance));
            backWay.setIdleCount(segment.getIdleCount());
            backWay.setStartTime(segment.getStartTime());
            backWay.setTime(segment.getStartTime());
            backWay.setStartFare(segment.getStartFare());
            backWay.setFare(segment.getStartFare());
            backWay.setStartLocation(CommonUtils2.copyLatLng(AppContext.getInstance().segment));
            backWay.setEndLocation(CommonUtils2.copyLatLng(backWay.startLocation));

            if (isLongWayCharged(maxDistance)) {
                long waitTime = System.currentTimeMillis() - segments.startTime;
                int waitTimeFare = store.waitFare(maxDistance, waitTime, segment.getFare());
                float waitTimeCharge = store.waitSurcharge(maxDistance, waitTime);
                backWay.setCharged(true);
                backWay.setWaitFare(waitTimeFare);
                backWay.setSurcharge((int) waitTimeCharge);
            } else {
                int fare = store.fareOf(segment.getTime());
                backWay.setCharged(false);
                backWay.setSurcharge(0);
                backWay.setWaitFare(0);
                backWay.setFare(fare);
            }

            segment.setSurcharge(0);
            segment.setWaitFare(0);
            segments.save(backWay);
            state = newBackWayState(host, backWay);
            return backWay;
        }

        @Override
        public boolean handleRecord(DriveRecord ping) {
            return false;
        }

        @Override
        public int refreshFare() {
            // Below the mark an off way never carries wait charges, so they are cleared and the
            // plain fare is returned.
            if (segment.distance < store.longStartMark) {
                segment.setCharged(false);
                segment.setWaitFare(0);
                segment.setSurcharge(0);
                return getCurrentFare();
            }
            return super.refreshFare();
        }
    }

    protected class BackWayState extends FareState {

        public BackWayState(DriverScreen host, Segment segment) {
            super(host, segment);
            segment.setCharged(config.chargeEnabled);
            segment.setKind(4);


        }

        @Override
        public boolean handleRecord(DriveRecord ping) {
            boolean val = handleTrackingUpdate(ping, false);
            return val;
        }

        /**
         * The back-way fare is time-based from the segment start and adds no carried-in fare. The
         * distance is stored but never reprices the amount. A mark of 0 forces a recompute on the
         * first ping whatever its time.
         */
        @Override
        public boolean handleTrackingUpdate(DriveRecord ping, boolean keepFare) {
            segment.setTime(ping.time);
            segment.setDistance(ping.distance);
            segment.setSign(ping.sign);
            segment.setEndLocation(ping.location);
            segment.setIdleCount(0);
            if (!keepFare && (elapsedTime == 0 || ping.time - elapsedTime >= 60)) {
                segment.setFare(store.fareOf(segment.getTime() - segment.getStartTime()));
                elapsedTime = ping.time;
            }
            host.notifySegment(segment);
            return true;
        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.BACK_WAY;
        }

        /**
         * Reset for this state only persists the current booking's segments on a new thread. It
         * does not wait for the save to finish.
         */
        @Override
        public void onReset() {
            new Thread(() -> {
                MainActivity activity = main;
                TripDao.saveSegments(activity, activity.getCurrentBook());
            }).start();
        }

        @Nullable
        @Override
        public Segment completeTrip(int speed) {
            createLongWayEstimate(speed);
            Segment offWay = new Segment(TrackingType.OFF_WAY, 3);
            offWay.setDistance(speed);
            if (isLongWayEligible(speed)) {
                offWay.setAmount(store.distanceFare(speed));
            } else {
                offWay.setAmount(store.timeFare(speed));
            }
            offWay.setStartLocation(CommonUtils2.copyLatLng(AppContext.getInstance().segment));
            offWay.setEndLocation(CommonUtils2.copyLatLng(offWay.startLocation));
            // Start values come from slot 1 or slot 0. With neither, the off way keeps only its
            // distance, amount and locations, and is never marked charged here.
            Segment longWay = findPriorState();
            if (longWay != null) {
                offWay.setStartDistance(longWay.getDistance());
                offWay.setStartAmount(longWay.getAmount());
                offWay.setStartTime(longWay.getTime());
                offWay.setTime(longWay.getTime());
                offWay.setStartFare(longWay.getFare());
                offWay.setFare(longWay.getFare());
                offWay.setIdleCount(longWay.getIdleCount());

                // The charged branch bases the wait fare on this back way's fare, and the other
                // branch on the prior segment's time.
                if (isLongWayCharged(speed)) {
                    long waitTime = System.currentTimeMillis() - segments.startTime;
                    int waitTimeFare = store.waitFare(speed, waitTime, segment.getFare());
                    float waitTimeCharge = store.waitSurcharge(speed, waitTime);
                    offWay.setCharged(true);
                    offWay.setWaitFare(waitTimeFare);
                    offWay.setSurcharge((int) waitTimeCharge);
                } else {
                    int fare = store.fareOf(longWay.getTime());
                    offWay.setCharged(false);
                    offWay.setSurcharge(0);
                    offWay.setWaitFare(0);
                    offWay.setFare(fare);
                }

                segment.setSurcharge(0);
                segment.setWaitFare(0);
            }

            segments.save(offWay);
            state = newOffWayState(host, offWay);
            return offWay;
        }
    }

    /**
     * distance and elapsedTime are per-state marks of the last recompute, not totals. A new state
     * starts both at 0. The add methods raise a mark, which delays the next recompute.
     */
    protected abstract class FareState extends BaseMeterState implements MeterCallback {
        protected float distance = 0;
        protected long elapsedTime = 0;

        protected FareState(DriverScreen host, Segment segment) {
            super(host, segment);
        }

        public void addDistance(float distance) {
            this.distance += distance;
        }

        public void addElapsedTime(long elapsedTime) {
            this.elapsedTime += elapsedTime;
        }

        public void addCorrection(float fare) {
            segment.addCorrection(fare);
        }

        /**
         * Returns null unless the distance qualifies, so the amount below is always
         * distance-based. Slot 0 must exist when the distance qualifies.
         */
        protected Segment createLongWayEstimate(int speed) {
            float speedRounded = speed;

            if (!isLongWayEligible(speedRounded))
                return null;

            Segment longWayEstimate = new Segment(TrackingType.LONG_WAY, 4);
            longWayEstimate.setKind(2);

            Segment start = segments.getSegmentAt(0);
            Segment next = segments.getSegmentAt(1);

            // The estimate ends where the latest segment ends and starts where the first one ended
            if (next != null) {
                longWayEstimate.time = next.time;
                longWayEstimate.fare = next.fare;
                longWayEstimate.note = next.note;
                longWayEstimate.status = next.status;
                longWayEstimate.endLocation = CommonUtils2.copyLatLng(next.endLocation);
                longWayEstimate.sign = next.sign;
            } else {
                longWayEstimate.time = start.time;
                longWayEstimate.fare = start.fare;
                longWayEstimate.note = start.note;
                longWayEstimate.status = start.status;
                longWayEstimate.endLocation = CommonUtils2.copyLatLng(start.endLocation);
                longWayEstimate.sign = start.sign;
            }

            longWayEstimate.startDistance = start.distance;
            longWayEstimate.distance = speed;

            longWayEstimate.startTime = start.time;
            longWayEstimate.startFare = start.fare;

            longWayEstimate.startAmount = start.amount;
            longWayEstimate.startSign = start.sign;
            // The end location copied from slot 1 or slot 0 above is replaced with the current
            // position.
            longWayEstimate.startLocation = CommonUtils2.copyLatLng(start.endLocation);
            longWayEstimate.endLocation = CommonUtils2.copyLatLng(AppContext.getInstance().segment);
            longWayEstimate.setDistance(speed);

            longWayEstimate.setAmount(store.distanceFare(speedRounded));

            if (isLongWayCharged(speedRounded)) {
                long waitMillis = System.currentTimeMillis() - segments.startTime;
                int waitFare = store.waitFare(speed, waitMillis, longWayEstimate.getFare());
                float waitSurcharge = store.waitSurcharge(speed, waitMillis);
                longWayEstimate.setCharged(true);
                longWayEstimate.setWaitFare(waitFare);
                longWayEstimate.setSurcharge((int) waitSurcharge);
            } else {
                int fare = store.fareOf(longWayEstimate.time);
                longWayEstimate.setCharged(false);
                longWayEstimate.setSurcharge(0);
                longWayEstimate.setWaitFare(0);
                longWayEstimate.setFare(fare);
            }

            // The estimate is saved whether or not it is charged. cancelOffWay removes it again.
            segments.save(longWayEstimate);
            return longWayEstimate;
        }

        public void setOffset(int offset) {
            segment.setOffsetValue(offset);
        }

        /**
         * Getters read the bound segment: getSpeed returns its sign, getTotalFare its timestamp
         * and getSignal its start sign.
         */
        public int getDistance() {
            return segment.getDistance();
        }

        public int getSpeed() {
            return segment.getSign();
        }

        public int getTime() {
            return segment.getTime();
        }

        public long getTotalFare() {
            return segment.getTimestamp();
        }

        protected Segment findPriorState() {
            Segment prior = segments.getSegment(1);
            if (prior == null)
                prior = segments.getSegment(0);
            return prior;
        }

        public int getSignal() {
            return segment.getStartSign();
        }

        protected boolean isReady() {
            return segment.isReady();
        }

        /**
         * The bound is inclusive. With a mark of 5000, a distance of 5000 qualifies, while the
         * clock split needs more than 5000.
         */
        protected boolean isLongWayEligible(float speed) {
            return store.isLongWayEnabled()
                    && config.longWayEnabled
                    && speed >= store.longStartMark;
        }

        protected boolean isLongWayCharged(float speed) {
            return config.chargeEnabled
                    && isLongWayEligible(speed);
        }

        public void resetDistance() {
            distance = 0;
        }

        public void resetTime() {
            elapsedTime = 0;
        }

        public void setSpeed(int speed) {
            segment.setDistance(speed);
        }

        public void setFare(int time) {
            segment.setAmount(time);
        }

        public void setBaseFareValue(int fare) {
            segment.setSign(fare);
        }

        public void setRate(int rate) {
            segment.setTime(rate);
        }

        public void setStep(int step) {
            segment.setFare(step);
        }

        public void setTime(long time) {
            segment.setTimestamp(time);
        }

        public void setLevel(int count) {
            segment.setStartSign(count);
        }

        @Override
        public Segment createDriverInput(float money) {
            Segment startSegment = new Segment(TrackingType.DRIVER_INPUT, 5);
            startSegment.copyFrom(segment);
            startSegment.setDistance(0);
            startSegment.setAmount((int) money);
            startSegment.setStartLocation(CommonUtils2.copyLatLng(AppContext.getInstance().segment));
            startSegment.setEndLocation(CommonUtils2.copyLatLng(startSegment.startLocation));
            startSegment.setCharged(false);
            startSegment.setSurcharge(0);
            startSegment.setWaitFare(0);
            startSegment.setFare(0);
            // The old segment gives up its wait charges. The new segment is saved before the state
            // switches to it.
            segment.setSurcharge(0);
            segment.setWaitFare(0);
            segments.save(startSegment);
            state = newDriverInputState(host, startSegment);
            return startSegment;
        }

        /**
         * Returns null; FareMeter.start returns the tracking type instead.
         */
        @Override
        public Object start() {
            host.notifySegment(segment);
            LogHelper.logDebug("Đối tượng tính tiền: " + FareMeter.this.getTrackingType() + "; loại segment: " + state.getMeterType());
            return null;
        }

        @Override
        public int getCurrentFare() {
            return segment.getFare();
        }


        @Override
        @Nullable
        public Segment completeTrip(int speed) {
            // The argument is the distance. The off way copies the current segment and then
            // overrides its price and location.
            createLongWayEstimate(speed);

            Segment offWay = new Segment(TrackingType.OFF_WAY, 3);
            offWay.copyFrom(segment);
            offWay.setDistance(speed);
            float speedRounded = speed;

            if (isLongWayEligible(speedRounded)) {
                offWay.setAmount(store.distanceFare(speedRounded));
            } else {
                offWay.setAmount(store.timeFare(speedRounded));
            }
            offWay.setStartLocation(CommonUtils2.copyLatLng(AppContext.getInstance().segment));
            offWay.setEndLocation(CommonUtils2.copyLatLng(offWay.startLocation));

            if (isLongWayCharged(speedRounded)) {
                long elapsedTime = System.currentTimeMillis() - segments.startTime;
                int waitTimeFare = store.waitFare(speed, elapsedTime, segment.getFare());
                float waitTimeCharge = store.waitSurcharge(speed, elapsedTime);
                offWay.setCharged(true);
                offWay.setWaitFare(waitTimeFare);
                offWay.setSurcharge((int) waitTimeCharge);
            } else {
                int fare = store.fareOf(segment.getTime());
                offWay.setCharged(false);
                offWay.setSurcharge(0);
                offWay.setWaitFare(0);
                offWay.setFare(fare);
            }

            segment.setSurcharge(0);
            segment.setWaitFare(0);
            segments.save(offWay);
            state = newOffWayState(host, offWay);
            return offWay;

        }

        /**
         * Every call starts a new thread; saves are not awaited and may overlap.
         */
        @Override
        public boolean runAsync() {
            new Thread(saveTask).start();
            return true;
        }

        @Override
        @Nullable
        public Segment startReturnTrip() {

            Segment backWay = new Segment(TrackingType.BACK_WAY, 2);
            backWay.copyFrom(segment);
            int maxDistance = segment.getDistance();
            float maxSpeedSoFar = maxDistance * 1f / 2;
            backWay.setStartDistance((int) (maxSpeedSoFar));
            backWay.setDistance(maxDistance);
            backWay.setStartAmount(store.distanceToSpeed(maxSpeedSoFar));
            backWay.setAmount(store.blendFare(backWay.startAmount, segment.distance));
            backWay.setStartLocation(CommonUtils2.copyLatLng(AppContext.getInstance().segment));
            backWay.setEndLocation(CommonUtils2.copyLatLng(backWay.startLocation));

            // The charge test uses the back way's distance, which equals the current segment's
            // distance.
            if (isLongWayCharged(backWay.getDistance())) {
                long waitTime = System.currentTimeMillis() - segments.startTime;
                int waitTimeFare = store.waitFare(backWay.getDistance(), waitTime, segment.getFare());
                float waitTimeCharge = store.waitSurcharge(backWay.getDistance(), waitTime);
                backWay.setCharged(true);
                backWay.setWaitFare(waitTimeFare);
                backWay.setSurcharge((int) waitTimeCharge);
            } else {
                int fare = store.fareOf(segment.getTime());
                backWay.setCharged(false);
                backWay.setSurcharge(0);
                backWay.setWaitFare(0);
                backWay.setFare(fare);
            }

            segment.setSurcharge(0);
            segment.setWaitFare(0);
            segments.save(backWay);

            state = newBackWayState(host, backWay);
            return backWay;
        }

        @Override
        public Object onAction(Lifecycle.MeterAction action, Object... object) {
            // Only one back way may exist. If slot 2 is filled, the action returns null and
            // nothing changes. Every other case returns true.
            if (action == Lifecycle.MeterAction.CALC_BACK_PRICE) {
                if (segments.getSegment(2) != null)
                    return null;
                Segment backWay = new Segment(TrackingType.BACK_WAY, 2);
                // The back way starts at the current values, so its first fare covers no time.
                // With no segment it is saved with default values.
                if (segment != null) {
                    backWay.setStartDistance(segment.getDistance());
                    backWay.setDistance(segment.getDistance());
                    backWay.setStartTime(segment.getTime());
                    backWay.setTime(segment.getTime());
                    backWay.setStartFare(segment.getFare());
                    backWay.setFare(segment.getFare());
                    backWay.setIdleCount(segment.getIdleCount());
                    backWay.setStartAmount(segment.getAmount());
                    backWay.setAmount(segment.getAmount());
                    backWay.setStartSign(segment.getSign());
                    backWay.setSign(segment.getSign());
                    backWay.setStartLocation(CommonUtils2.copyLatLng(segment.endLocation));
                    backWay.setEndLocation(CommonUtils2.copyLatLng(segment.endLocation));
                }
                segments.save(backWay);
                state = newBackWayState(host, backWay);
                host.notifySegment(backWay);
                runAsync();
            }

            return true;
        }

        @Override
        public int refreshFare() {
            // With charging off this returns the plain fare. With charging on it returns only the
            // wait fare, not the fare plus wait.
            if (!config.chargeEnabled) {
                segment.setCharged(false);
                segment.setWaitFare(0);
                segment.setSurcharge(0);
                return segment.getFare();
            }
            int speed = segment.distance;
            long elapsedTime = System.currentTimeMillis() - segments.startTime;
            int waitTimeFare = store.waitFare(speed, elapsedTime, segment.getFare());
            float waitTimeCharge = store.waitSurcharge(speed, elapsedTime);
            segment.setCharged(true);
            segment.setSurcharge((int) waitTimeCharge);
            segment.setWaitFare(waitTimeFare);
            return waitTimeFare;
        }

        /**
         * Base states ignore tracking. Only the clock, long-way and back-way states override this.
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

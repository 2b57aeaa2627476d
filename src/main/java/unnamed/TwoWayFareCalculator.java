package unnamed;

import android.location.Location;

import androidx.annotation.Nullable;

/**
 * Tính theo kiểu 2 giai đoạn với điểm đánh dấu đường dài
 *
 * Giai đoạn đường ngắn lấy tổng số km trong trip, tới khi vượt quá ngưỡng đường dài
 * Giai đoạn đường dài vẫn lấy tổng số km trong trip, nhưng được tính ở giai đoạn đường dài
 */
public class TwoWayFareCalculator extends BaseFactorHandler {

    private BaseSegment currentSegment;
    private PulseValidator pulseValidator;
    private LocationFilter locationFilter;

    /**
     * ensureSegment must run first because the start tick and elapsed time below come from
     * currentSegment.
     */
    public TwoWayFareCalculator(SessionHost host) {
        super(host);
        ensureSegment();
        locationFilter = new LocationFilter(this, recordSet);
        DriveRecord initRecord = null;
        // A sign above zero means the segment already saw pulses, so the validator is seeded with
        // that sign and time. Otherwise it starts with null.
        if (currentSegment.getStartTick() > 0) {
            initRecord = new DriveRecord();
            initRecord.sign = currentSegment.getStartTick();
            initRecord.time = currentSegment.getElapsed();
        }
        pulseValidator = new PulseValidator(this, initRecord);
    }

    private BackWaySegment newBackWaySegment(DriverScreen host, Trip.Segment segment) {
        return new BackWaySegment(host, segment);
    }

    private LongWaySegment newLongWaySegment(DriverScreen host, Trip.Segment segment) {
        return new LongWaySegment(host, segment);
    }

    private OffWaySegment newOffWaySegment(DriverScreen host, Trip.Segment segment) {
        return new OffWaySegment(host, segment);
    }

    private ClockSegment newClockSegment(DriverScreen host, Trip.Segment segment) {
        return new ClockSegment(host, segment);
    }

    /**
     * Builds currentSegment from the last stored trip segment. Once a segment is held, later calls
     * return at once.
     */
    private void ensureSegment() {
        if (currentSegment != null) return;
        Trip.Segment lastSegment = recordField.getLastSegment();
        if (lastSegment == null) {
            // A trip with no segments gets a fresh one.
            lastSegment = recordField.createSegment();
        } else if (lastSegment.getSegmentId() == 3) {
            // Trailing segments 3 and 5 are removed and the lookup repeats on the one before. The
            // switch below then hits default for ids 3 and 5, so the recursive choice stands.
            recordField.removeSegment(3);
            ensureSegment();
        } else if (lastSegment.getSegmentId() == 5) {
            recordField.removeSegment(5);
            ensureSegment();
        }
        LogHelper.logDebug("initCalcMoneySegment --------------------- segmentID: " + lastSegment.getSegmentId());
        // Segment ids: 0 clock, 1 long way, 2 back way
        switch (lastSegment.getSegmentId()) {
            case 0:
                if (!(currentSegment instanceof ClockSegment)) {
                    currentSegment = newClockSegment(host, lastSegment);
                }
                break;

            case 1:
                if (!(currentSegment instanceof LongWaySegment)) {
                    currentSegment = newLongWaySegment(host, lastSegment);
                }
                break;

            case 2:
                if (!(currentSegment instanceof BackWaySegment)) {
                    currentSegment = newBackWaySegment(host, lastSegment);
                }
            default:
                break;
        }
    }

    @Override
    public boolean handleLocation(Location location) {
        return false;
    }

    @Override
    public boolean handleRecord(DriveRecord record) {
        ensureSegment();
        // A negative start sign means unset; the first record fills it and persists the change.
        if (currentSegment.getSegment().getStartSign() < 0) {
            currentSegment.getSegment().setStartSign(record.sign);
            saveAsync();
            LogHelper.logDebug("doAckPing mTracking.startSign =" + currentSegment.getSegment().getStartSign());
        }
        // Pending meters from the location filter are turned into money once and then cleared, so
        // they are not counted again.
        if (locationFilter.pendingMeters > 0) {
            currentSegment.setStartValue(currentSegment.calcFactor((int)locationFilter.pendingMeters));
            locationFilter.pendingMeters = 0;
        }
        locationFilter.process();
        // Only records the validator accepts change totals, elapsed time and the end sign.
        boolean accepted = pulseValidator.acceptPulse(record);
        if (accepted) {
            // Totals are added before the segment sees the record, so the segment reads cumulative
            // values.
            addSegmentTotals(record);
            currentSegment.setElapsed(record.time);
            currentSegment.setEndTick(record.sign);
            currentSegment.handleRecord(record);
        }
        return accepted;
    }

    /**
     * The record gains the segment's meters and, through getEndTick, its stored wait time; e.g.
     * 1200 m in the record plus 300 m gives 1500 m.
     */
    public void addSegmentTotals(DriveRecord record) {
        record.meters += currentSegment.getMeters();
        record.waitTime += currentSegment.getEndTick();
    }

    @Override
    public TrackingType getTrackingType() {
        return TrackingType.CAR_TWO_WAY;
    }

    @Override
    public void flush() {
        currentSegment.flush();
    }

    @Override
    public int getDistance() {
        return currentSegment.getDistance();
    }

    @Override
    public int getWaitTime() {
        return currentSegment.getWaitTime();
    }

    @Override
    public boolean update(Object value) {
        return currentSegment.update(value);
    }

    @Override
    public boolean isRunning() {
        return currentSegment.isRunning();
    }

    @Override
    public int getWaitMoney() {
        return currentSegment.getWaitMoney();
    }

    @Override
    public Trip.Segment cancelLastSegment() {
        Trip.Segment removedSegment = recordField.removeSegment(5);
        ensureSegment();
        return removedSegment;
    }

    @Override
    public Trip.Segment cancelBackWay() {
        Trip.Segment backWaySegment = recordField.removeSegment(2);
        ensureSegment();
        return backWaySegment;
    }

    @Override
    public int getStartMoney() {
        return currentSegment.getStartMoney();
    }

    @Override
    public Trip.Segment cancelOffWay() {
        // Cancelling off-way removes ids 3 and 4 together.
        Trip.Segment offWaySegment = recordField.removeSegment(3);
        recordField.removeSegment(4);
        ensureSegment();
        return offWaySegment;
    }

    @Override
    public TrackingType getSegmentTrackingType() {
        return currentSegment.getTrackingType();
    }

    @Override
    public Trip.Segment getSegment() {
        return currentSegment.getSegment();
    }

    @Override
    public Trip.Segment startSegment(float startMeters) {
        return currentSegment.startSegment(startMeters);
    }

    @Override
    public Object start() {
        currentSegment.start();
        return getTrackingType();
    }

    @Override
    public int getTotal() {
        return currentSegment.getTotal();
    }

    @Override
    public int getExtraMoney() {
        return currentSegment.getExtraMoney();
    }

    @Override
    public Trip.Segment startOffWay(int middleMeters) {
        return currentSegment.startOffWay(middleMeters);
    }

    @Override
    public boolean saveAsync() {
        return currentSegment.saveAsync();
    }

    @Override
    public Trip.Segment endSegment() {
        return currentSegment.endSegment();
    }

    @Override
    public Object perform(FareMeter.MeterAction action, Object... data) {
        // STOP_SIGN resets the pulse validator and never reaches the segment.
        if (action == FareMeter.MeterAction.STOP_SIGN) {
            return pulseValidator.reset();
        }
        return currentSegment.perform(action, data);
    }

    @Override
    public int calculateTotal() {
        return currentSegment.calculateTotal();
    }

    /**
     * Phase 1, priced at the clock rate until the long-way mark.
     */
    private class ClockSegment extends BaseSegment {

        private boolean longWayEnabled;

        private ClockSegment(DriverScreen host, Trip.Segment meterSegment) {
            super(host, meterSegment);
            // Switching to long way needs both the store flag and the config flag.
            longWayEnabled = store.isLongWayEnabled() && config.longWayEnabled;
            LogHelper.logDebug("ShortWay - isEnableLongWay = " + longWayEnabled
                    + ";main.quotation.longStartMark = " + recordField.quotation.longStartMark);
            activeSegment.setTrackingType(TrackingType.CLOCK);
            activeSegment.setLongWay(false);
            activeSegment.setLongWayTime(0);
            activeSegment.setLongWayMoney(0);
            activeSegment.setPhase(1);
            // Segments 1 to 3 are dropped so the clock segment is the only phase left.
            settings.removeSegment(1);
            settings.removeSegment(2);
            settings.removeSegment(3);
            // Invalid coordinates fall back to the origin for the start, and to the start for the
            // end.
            if (CommonUtils2.isInvalidLatLng(activeSegment.startLatLng)) {
                activeSegment.setStartLatLng(CommonUtils2.copyLatLng(store.origin.latLng));
            }
            if (CommonUtils2.isInvalidLatLng(activeSegment.endLatLng)) {
                activeSegment.setEndLatLng(CommonUtils2.copyLatLng(activeSegment.startLatLng));
            }
        }

        @Override
        protected int calcFactor(int bonusMeters) {
            return store.calcClockMoney(bonusMeters);
        }

        @Override
        public boolean handleRecord(DriveRecord record) {
            activeSegment.setMeters(record.meters);
            activeSegment.setWaitTime(record.waitTime);
            activeSegment.setEndLatLng(record.latLng);
            activeSegment.setSign(record.sign);
            activeSegment.setBackWayMeters(0);
            activeSegment.setSurcharge(0);
            activeSegment.setExtraTime(0);
            activeSegment.setExtraMoney(0);
            // Crossing the mark closes the clock phase at exactly longStartMark. With a mark of
            // 30000 and a record at 30500, 30000 m stay here, priced at the clock rate.
            if (longWayEnabled && record.meters > store.longStartMark) {
                activeSegment.setMeters(store.longStartMark);
                activeSegment.setMoney(store.calcClockMoney(activeSegment.getMeters()));
                activeSegment.setWaitMoney(store.calcWaitMoney(activeSegment.getWaitTime()));
                host.onSegmentChanged(getSegment());

                // The long-way segment (id 1) copies the clock values without extras, becomes
                // currentSegment and handles the same record.
                Trip.Segment longWaySegment = new Trip.Segment(TrackingType.LONG_WAY, 1);
                longWaySegment.copyFrom(activeSegment);
                longWaySegment.setExtraMoney(0);
                longWaySegment.setExtraTime(0);

                settings.addSegment(longWaySegment);
                currentSegment = newLongWaySegment(host, longWaySegment);
                currentSegment.handleRecord(record);
                saveAsync();
                return true;
            }
            // Below the mark, only the wait charge and the clock price are refreshed.
            updateElapsed(record);
            activeSegment.setMoney(calcFactor(activeSegment.getMeters()));
            host.onSegmentChanged(getSegment());
            return true;
        }

        @Override
        public void onRecord(DriveRecord record) {
            handleRecord(record);
        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.CLOCK;
        }

        /**
         * The clock phase returns its plain total and never adds a long-way fee.
         */
        @Override
        public int calculateTotal() {
            return getTotal();
        }
    }

    /**
     * Phase 2; creating it removes segments 2 and 3.
     */
    private class LongWaySegment extends BaseSegment {
        private LongWaySegment(DriverScreen host, Trip.Segment meterSegment) {
            super(host, meterSegment);
            settings.removeSegment(2);
            settings.removeSegment(3);
            meterSegment.setLongWay(config.longWayCharged);
            meterSegment.setPhase(2);
        }

        @Override
        protected int calcFactor(int bonusMeters) {
            return store.calcLongWayMoney(bonusMeters, true);
        }

        @Override
        public boolean handleRecord(DriveRecord record) {
            activeSegment.setExtraMoney(0);
            activeSegment.setExtraTime(0);
            activeSegment.setMeters(record.meters);
            activeSegment.setEndLatLng(record.latLng);
            activeSegment.setSign(record.sign);
            activeSegment.setBackWayMeters(0);
            // Wait money grows only when the record's wait time is above the stored one. Each
            // increase adds the charge for the time since the base wait time.
            if (record.waitTime - activeSegment.getWaitTime() > 0) {
                activeSegment.setWaitTime(record.waitTime);
                activeSegment.setWaitMoney(activeSegment.getWaitMoney() + store.calcWaitMoney(activeSegment.getWaitTime() - activeSegment.getBaseWaitTime()));
            }
            activeSegment.setMoney(calcFactor(activeSegment.getMeters()));
            host.onSegmentChanged(activeSegment);
            return true;
        }

        @Override
        public void onRecord(DriveRecord record) {
            handleRecord(record);
        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.LONG_WAY;
        }
    }

    /**
     * Phase 3, priced as base money plus the back-way rate for meters beyond startMeters.
     */
    private class BackWaySegment extends BaseSegment {
        private BackWaySegment(DriverScreen host, Trip.Segment meterSegment) {
            super(host, meterSegment);
            meterSegment.setLongWay(config.longWayCharged);
            meterSegment.setPhase(3);
        }

        @Override
        protected int calcFactor(int bonusMeters) {
            return activeSegment.getBaseMoney() + store.calcBackWayMoney(bonusMeters);
        }

        @Override
        public boolean handleRecord(DriveRecord record) {
            activeSegment.setMeters(record.meters);
            activeSegment.setWaitTime(record.waitTime);
            activeSegment.setEndLatLng(record.latLng);
            activeSegment.setSign(record.sign);
            activeSegment.setBackWayMeters(record.backWayMeters);
            // With 5000 m now and 3000 m at the start, 2000 m are priced at the back-way rate.
            activeSegment.setMoney(calcFactor(activeSegment.meters - activeSegment.startMeters));
            updateElapsed(record);
            host.onSegmentChanged(activeSegment);
            return true;
        }

        @Override
        public void onRecord(DriveRecord record) {
            // The base hook does nothing, so the record is then handled as usual.
            super.onRecord(record);
            handleRecord(record);
        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.BACK_WAY;
        }
    }

    /**
     * Phase 4; long way is flagged only when it is both charged and reached.
     */
    private class OffWaySegment extends BaseSegment {
        private OffWaySegment(DriverScreen host, Trip.Segment meterSegment) {
            super(host, meterSegment);
            meterSegment.setLongWay(isLongWayActive(meterSegment.meters));
            meterSegment.setPhase(4);
        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.OFF_WAY;
        }

        /**
         * The long-way fee stays only while flagged and still at or past the mark. Otherwise the
         * long-way fields are cleared and the plain total is returned.
         */
        @Override
        public int calculateTotal() {
            if (activeSegment.isLongWay() && activeSegment.meters >= store.longStartMark) {
                return super.calculateTotal();
            }
            activeSegment.setLongWay(false);
            activeSegment.setLongWayMoney(0);
            activeSegment.setLongWayTime(0);
            return activeSegment.getTotalMoney();
        }
    }

    /**
     * Shared segment behaviour; activeSegment is the stored trip segment that every setter writes.
     */
    protected abstract class BaseSegment extends BaseMeterState {

        private BaseSegment(DriverScreen host, Trip.Segment meterSegment) {
            super(host, meterSegment);
            LogHelper.logDebug("Khởi tạo loại tính tiền segment " + getClass().getSimpleName());
        }

        /**
         * Default pricing keeps the current money whatever the meters.
         */
        protected int calcFactor(int b) {
            return activeSegment.getMoney();
        }

        public void onRecord(DriveRecord record) {}

        public void setFactor(float baseFactor) {
            activeSegment.setFactor(baseFactor);
        }

        public void setFactorInt(int baseFactor) {
            activeSegment.setFactorInt(baseFactor);
        }

        public int getMeters() {
            return activeSegment.getMeters();
        }

        public int getStartTick() {
            return activeSegment.getSign();
        }

        public void setEndTick(int endTick) {
            activeSegment.setSign(endTick);
        }

        /**
         * Reads the segment's wait time.
         */
        public int getEndTick() {
            return activeSegment.getWaitTime();
        }

        public void setElapsed(long paySpeed) {
            activeSegment.setTime(paySpeed);
        }

        public long getElapsed() {
            return activeSegment.getTime();
        }

        /**
         * Prefers the long-way segment (id 1) and falls back to the clock segment (id 0).
         */
        protected Trip.Segment findSegment() {
            Trip.Segment segment = settings.getSegment(1);
            return segment == null? settings.getSegment(0):segment;
        }

        public int getFlag() {
            return activeSegment.getStartSign();
        }

        /**
         * Stores the value as the wait time.
         */
        public void setFlag(int flag) {
            activeSegment.setWaitTime(flag);
        }

        /**
         * Stores the value as the wait money.
         */
        public void setStartTick(int tick) {
            activeSegment.setWaitMoney(tick);
        }

        /**
         * Reached needs both enable flags and meters at or past the mark; active also needs
         * config.longWayCharged.
         */
        protected boolean isLongWayReached(float meters) {
            return store.isLongWayEnabled() && config.longWayEnabled && meters >= store.longStartMark;
        }

        protected boolean isLongWayActive(float meters) {
            return config.longWayCharged && isLongWayReached(meters);
        }

        public void setStartValue(int startValue) {
            activeSegment.setMoney(startValue);
        }

        public void setStartMeters(int i) {
            activeSegment.setMeters(i);
        }

        /**
         * Stores the value as the start sign.
         */
        public void setTotal(int i) {
            activeSegment.setStartSign(i);
        }

        public void updateElapsed(DriveRecord record) {
            if (record.waitTime - activeSegment.getWaitTime() > 0) {
                activeSegment.setWaitTime(record.waitTime);
                activeSegment.setWaitMoney(activeSegment.getWaitMoney() + store.calcWaitMoney(activeSegment.getWaitTime() - activeSegment.getBaseWaitTime()));
            }
        }

        @Override
        public void flush() {
            saveAsync();
        }

        @Override
        public Object start() {
            host.onSegmentChanged(activeSegment);
            return null;
        }

        @Override
        public int getTotal() {
            return activeSegment.getTotalMoney();
        }

        @Nullable
        @Override
        public Trip.Segment startOffWay(int middleMeters) {
            Trip.Segment segment = new Trip.Segment(TrackingType.OFF_WAY, 3);
            segment.copyFrom(activeSegment);
            segment.setStartLatLng(CommonUtils2.copyLatLng(AppContext.getInstance().lastLatLng));
            segment.setEndLatLng(CommonUtils2.copyLatLng(segment.startLatLng));
            segment.setMeters(middleMeters);
            // Back-way segments keep their own pricing even past the mark.
            if (currentSegment.getTrackingType() != TrackingType.BACK_WAY && isLongWayReached(middleMeters)) {
                segment.setMoney(store.calcLongWayMoney(middleMeters, true));
            } else {
                segment.setMoney(calcFactor(middleMeters - activeSegment.startMeters));
            }
            // The long-way fee uses the time since the trip's start. Without long way, wait money
            // is charged instead.
            if (isLongWayActive(middleMeters)) {
                long offWayElapsedTime = System.currentTimeMillis() - settings.startTime;
                segment.setLongWay(true);
                segment.setLongWayMoney(store.calcLongWayFee(middleMeters, offWayElapsedTime, activeSegment.getTotalMoney()));
                segment.setLongWayTime((int) store.calcLongWayTime(middleMeters, offWayElapsedTime));
            } else {
                segment.setLongWay(false);
                segment.setLongWayTime(0);
                segment.setLongWayMoney(0);
                segment.setWaitMoney(store.calcWaitMoney(activeSegment.getWaitTime()));
            }
            // The fee moves to the off-way segment, so the active one drops its long-way values.
            activeSegment.setLongWayTime(0);
            activeSegment.setLongWayMoney(0);

            settings.addSegment(segment);
            currentSegment = newOffWaySegment(host, segment);
            return segment;
        }

        @Override
        public boolean saveAsync() {
            // Each call starts a new thread and returns true without waiting for the save.
            new Thread(saveTask).start();
            return true;
        }

        @Override
        public boolean handleRecord(DriveRecord record) {
            return false;
        }

        @Nullable
        @Override
        public Trip.Segment endSegment() {
            return null;
        }

        @Override
        public Object perform(FareMeter.MeterAction action, Object... data) {
            // Back price is computed once; an existing segment 2 makes the call return null.
            if (action == FareMeter.MeterAction.CALC_BACK_PRICE) {
                if (settings.getSegment(2) != null) {
                    return null;
                }
                Trip.Segment prevSegment = currentSegment.getSegment();
                // An optional meters override keeps the old value in originalMeters and reprices
                // the previous segment.
                if (data != null && data.length > 0) {
                    int meters = (Integer) data[0];
                    prevSegment.originalMeters = prevSegment.meters;
                    prevSegment.meters = meters;
                    prevSegment.money = calcFactor(meters);
                }
                Trip.Segment backWaySegment = new Trip.Segment(TrackingType.BACK_WAY, 2);
                backWaySegment.copyFrom(prevSegment);

                settings.addSegment(backWaySegment);
                currentSegment = newBackWaySegment(host, backWaySegment);
                host.onSegmentChanged(backWaySegment);
                saveAsync();
                return true;
            }
            // CONFIRM_PAYMENT needs an Integer meter count in data[0].
            if (action == FareMeter.MeterAction.CONFIRM_PAYMENT) {
                startOffWay((Integer) data[0]);
                return true;
            }
            return false;
        }

        @Override
        public int calculateTotal() {
            // When long way is charged and reached, the result is the long-way fee alone, which is
            // also stored on the segment.
            if (config.longWayCharged && isLongWayReached(activeSegment.meters)) {
                int meters = activeSegment.meters;
                long offWayElapsedTime = System.currentTimeMillis() - settings.startTime;
                int tolls = store.calcLongWayFee(meters, offWayElapsedTime, activeSegment.getTotalMoney());
                activeSegment.setLongWay(true);
                activeSegment.setLongWayTime((int) store.calcLongWayTime(meters, offWayElapsedTime));
                activeSegment.setLongWayMoney(tolls);
                return tolls;
            }
            activeSegment.setLongWay(false);
            activeSegment.setLongWayMoney(0);
            activeSegment.setLongWayTime(0);
            return activeSegment.getTotalMoney();
        }
    }
}

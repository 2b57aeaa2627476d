/*
 * Meters a car trip by handing most fare queries and each accepted drive record to one current
 * segment object, chosen from the trip's last stored segment record. The segments are inner
 * classes that share the calculator's currentSegment field and the recordField store. A segment
 * switches the meter by writing a new record to the store and replacing currentSegment. The clock
 * segment hands over to the long-way segment once distance passes the subsidy limit. Back-way and
 * off-way segments are entered through applyAction and switchToOffWay. onRecord ensures a segment
 * before use and moves it only when the pulse validator accepts the record.
 */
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

    /**
     * Set to null by cancelBackWay and cancelOffWay, after which ensureSegment rebuilds it;
     * segment methods replace it when they switch the meter.
     */
    private BaseSegment currentSegment;
    private PulseValidator pulseValidator;
    private LocationFilter locationFilter;

    public TwoWayFareCalculator(SessionHost host) {
        super(host);
        // Must run first: the lines below read the restored segment's start tick and elapsed time.
        ensureSegment();
        locationFilter = new LocationFilter(this, recordField);
        DriveRecord initRecord = null;
        // getStartTick reads the record's end speed. A positive value seeds the validator with a
        // record holding that tick and the stored elapsed time (e.g. tick 42, time 90000);
        // otherwise the validator starts from null.
        if (currentSegment.getStartTick() > 0) {
            initRecord = new DriveRecord();
            initRecord.sign = currentSegment.getStartTick();
            initRecord.time = currentSegment.getElapsed();
        }
        pulseValidator = new PulseValidator(this, initRecord);
    }

    private BackWaySegment newBackWaySegment(DriverScreen host, Trip.SegmentRecord segment) {
        return new BackWaySegment(host, segment);
    }

    private LongWaySegment newLongWaySegment(DriverScreen host, Trip.SegmentRecord segment) {
        return new LongWaySegment(host, segment);
    }

    private OffWaySegment newOffWaySegment(DriverScreen host, Trip.SegmentRecord segment) {
        return new OffWaySegment(host, segment);
    }

    private ClockSegment newClockSegment(DriverScreen host, Trip.SegmentRecord segment) {
        return new ClockSegment(host, segment);
    }

    /**
     * Returns at once while a segment exists, and an empty store gets a record from
     * getOrCreateLastSegment. A trailing record with id 3 (the id switchToOffWay writes) or id 5
     * is removed, and the method recurses on the record beneath it. When that call returns, the
     * switch sees the removed id and falls to default, so the recursion's choice stands. Any id
     * other than 0, 1 or 2 builds no segment.
     */
    private void ensureSegment() {
        if (currentSegment != null) return;
        Trip.SegmentRecord lastSegment = recordField.getLastSegment();
        if (lastSegment == null) {
            lastSegment = recordField.getOrCreateLastSegment();
        } else if (lastSegment.getSegmentId() == 3) {
            recordField.removeSegmentById(3);
            ensureSegment();
        } else if (lastSegment.getSegmentId() == 5) {
            recordField.removeSegmentById(5);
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

    /**
     * Order matters: the segment is ensured, pending filter meters are priced, the filter runs,
     * and only then is the record validated, so a rejected pulse still lets the earlier steps take
     * effect.
     */
    @Override
    public boolean onRecord(DriveRecord record) {
        ensureSegment();
        // A negative speed step marks a segment that has seen no record yet; the first record's
        // sign is stored there and saved at once.
        if (currentSegment.getCurrentSegment().getSpeedStep() < 0) {
            currentSegment.getCurrentSegment().setSpeedStep(record.sign);
            saveAsync();
            LogHelper.logDebug("doAckPing mTracking.startSign =" + currentSegment.getCurrentSegment().getSpeedStep());
        }
        // Held-back meters are priced with the segment's own calcFactor and written as its end
        // price, then zeroed so they count once; e.g. 250 pending meters on a clock segment set
        // the end price to fareOf(250).
        if (locationFilter.pendingMeters > 0) {
            currentSegment.setStartValue(currentSegment.calcFactor((int)locationFilter.pendingMeters));
            locationFilter.pendingMeters = 0;
        }
        locationFilter.process();
        boolean accepted = pulseValidator.acceptPulse(record);
        // Totals are added before the segment sees the record, so segment onRecord reads distance
        // and wait time that already include the stored segment values.
        if (accepted) {
            addSegmentTotals(record);
            currentSegment.setElapsed(record.time);
            currentSegment.setEndTick(record.sign);
            currentSegment.onRecord(record);
        }
        return accepted;
    }

    /**
     * Adds in place: the segment's end distance goes onto record.distance and its end wait time
     * onto record.waitTime; e.g. 300 m on the record with 4500 stored gives 4800.
     */
    public void addSegmentTotals(DriveRecord record) {
        record.distance += currentSegment.getMeters();
        record.waitTime += currentSegment.getEndTick();
    }

    @Override
    public TrackingType getTrackingType() {
        return TrackingType.CAR_TWO_WAY;
    }

    @Override
    public void onReset() {
        currentSegment.onReset();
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
    public boolean complete(Object value) {
        return currentSegment.complete(value);
    }

    @Override
    public boolean isRunning() {
        return currentSegment.isRunning();
    }

    @Override
    public int getCurrentPrice() {
        return currentSegment.getCurrentPrice();
    }

    /**
     * currentSegment stays set, so ensureSegment returns at once and the running segment remains
     * active.
     */
    @Override
    public Trip.SegmentRecord cancelDriverInput() {
        Trip.SegmentRecord removedSegment = recordField.removeSegmentById(5);
        ensureSegment();
        return removedSegment;
    }

    /**
     * The segment is dropped only when a back-way record was removed, so ensureSegment rebuilds it
     * from whichever record is now last.
     */
    @Override
    public Trip.SegmentRecord cancelBackWay() {
        Trip.SegmentRecord backWaySegment = recordField.removeSegmentById(2);
        if (backWaySegment != null) currentSegment = null;
        ensureSegment();
        return backWaySegment;
    }

    @Override
    public int getTotalFare() {
        return currentSegment.getTotalFare();
    }

    /**
     * Also removes the id 4 record; as in cancelBackWay, the segment is rebuilt only when an
     * off-way record existed.
     */
    @Override
    public Trip.SegmentRecord cancelOffWay() {
        Trip.SegmentRecord offWaySegment = recordField.removeSegmentById(3);
        recordField.removeSegmentById(4);
        if (offWaySegment != null) currentSegment = null;
        ensureSegment();
        return offWaySegment;
    }

    @Override
    public TrackingType getActiveType() {
        return currentSegment.getTrackingType();
    }

    @Override
    public Trip.SegmentRecord getCurrentSegment() {
        return currentSegment.getCurrentSegment();
    }

    @Override
    public Trip.SegmentRecord enterDriverPrice(float startMeters) {
        return currentSegment.enterDriverPrice(startMeters);
    }

    /**
     * Returns this calculator's tracking type, not the segment's start result.
     */
    @Override
    public Object start() {
        currentSegment.start();
        return getTrackingType();
    }

    @Override
    public int getBaseFare() {
        return currentSegment.getBaseFare();
    }

    @Override
    public int getSurcharge() {
        return currentSegment.getSurcharge();
    }

    @Override
    public Trip.SegmentRecord switchToOffWay(int middleMeters) {
        return currentSegment.switchToOffWay(middleMeters);
    }

    @Override
    public boolean saveAsync() {
        return currentSegment.saveAsync();
    }

    @Override
    public Trip.SegmentRecord switchToBackWay() {
        return currentSegment.switchToBackWay();
    }

    /**
     * STOP_SIGN resets the pulse validator and returns its result; every other action goes to the
     * current segment.
     */
    @Override
    public Object applyAction(FareMeter.MeterAction action, Object... data) {
        if (action == FareMeter.MeterAction.STOP_SIGN) {
            return pulseValidator.reset();
        }
        return currentSegment.applyAction(action, data);
    }

    @Override
    public int calculateFare() {
        return currentSegment.calculateFare();
    }

    /**
     * Clock-tariff segment. Its constructor marks the record clock-priced with priority 1 and
     * clears the quote fields. It deletes the records with ids 1, 2 and 3. It fills a missing
     * start point from the trip's from-address and a missing end point from the start point.
     */
    private class ClockSegment extends BaseSegment {

        /**
         * Fixed at construction: true only when the quotation has a subsidy and the long-way
         * setting is on.
         */
        private boolean longWayEnabled;

        private ClockSegment(DriverScreen host, Trip.SegmentRecord meterSegment) {
            super(host, meterSegment);
            longWayEnabled = activity.quotation.hasSubsidy() && appSettings.enableLongWay;
            LogHelper.logDebug("ShortWay - isEnableLongWay = " + longWayEnabled
                    + ";main.quotation.subsidyLimit = " + activity.quotation.subsidyLimit);
            tripConfig.setPriceMethod(TrackingType.CLOCK);
            tripConfig.setQuoteTime(false);
            tripConfig.setQuoteOverTime(0);
            tripConfig.setQuotePrice(0);
            tripConfig.setPriority(1);
            recordField.removeSegmentById(1);
            recordField.removeSegmentById(2);
            recordField.removeSegmentById(3);
            if (CommonUtils2.isInvalidLatLng(tripConfig.startLatLng)) {
                tripConfig.setStartLatLng(CommonUtils2.copyLatLng(tripData.fromAddress.location));
            }
            if (CommonUtils2.isInvalidLatLng(tripConfig.endLatLng)) {
                tripConfig.setEndLatLng(CommonUtils2.copyLatLng(tripConfig.startLatLng));
            }
        }

        @Override
        protected int calcFactor(int bonusMeters) {
            return activity.quotation.fareOf(bonusMeters);
        }

        @Override
        public boolean onRecord(DriveRecord record) {
            tripConfig.setEndDistance(record.distance);
            updateElapsed(record);
            tripConfig.setEndLatLng(record.location);
            tripConfig.setEndSpeed(record.sign);
            tripConfig.setBackWayMeters(0);
            tripConfig.setSurcharge(0);
            tripConfig.setExtraTime(0);
            tripConfig.setExtraMoney(0);
            // Strictly above the limit, the meter hands over. The clock record is capped at the
            // limit, priced and notified. A long-way record (id 1) copied from it replaces it in
            // the store, becomes current and reprocesses the same record. E.g. with limit 10000
            // and distance 10400, the clock part stops at fareOf(10000) and the long-way segment
            // prices 10400; at exactly 10000 the clock stays.
            if (longWayEnabled && record.distance > activity.quotation.subsidyLimit) {
                tripConfig.setEndDistance(activity.quotation.subsidyLimit);
                tripConfig.setEndPrice(activity.quotation.fareOf(tripConfig.getEndDistance()));
                tripConfig.setEndWaitPrice(activity.quotation.calcWaitingFare(tripConfig.getEndWaitTime()));
                host.notifySegment(getCurrentSegment());

                Trip.SegmentRecord longWaySegment = new Trip.SegmentRecord(TrackingType.LONG_WAY, 1);
                longWaySegment.copyFrom(tripConfig);
                longWaySegment.setExtraMoney(0);
                longWaySegment.setExtraTime(0);

                recordField.replaceSegment(longWaySegment);
                currentSegment = newLongWaySegment(host, longWaySegment);
                currentSegment.onRecord(record);
                saveAsync();
                return true;
            }
            tripConfig.setEndPrice(calcFactor(tripConfig.getEndDistance()));
            host.notifySegment(getCurrentSegment());
            return true;
        }

        @Override
        public void onPing(DriveRecord record) {
            onRecord(record);
        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.CLOCK;
        }

        /**
         * Returns the stored end price, bypassing the quota branch of the base calculateFare.
         */
        @Override
        public int calculateFare() {
            return getBaseFare();
        }
    }

    /**
     * Long-way segment: its constructor deletes the back-way and off-way records and sets priority
     * 2 and quote time from the quota setting. Pricing uses fareWithLevel on the full end
     * distance, not on the meters since the hand-over.
     */
    private class LongWaySegment extends BaseSegment {
        private LongWaySegment(DriverScreen host, Trip.SegmentRecord meterSegment) {
            super(host, meterSegment);
            recordField.removeSegmentById(2);
            recordField.removeSegmentById(3);
            meterSegment.setQuoteTime(appSettings.quota);
            meterSegment.setPriority(2);
        }

        @Override
        protected int calcFactor(int bonusMeters) {
            return activity.quotation.fareWithLevel(bonusMeters, true);
        }

        @Override
        public boolean onRecord(DriveRecord record) {
            tripConfig.setExtraMoney(0);
            tripConfig.setExtraTime(0);
            tripConfig.setEndDistance(record.distance);
            tripConfig.setEndLatLng(record.location);
            tripConfig.setEndSpeed(record.sign);
            tripConfig.setBackWayMeters(0);
            // Wait money grows only when the record's wait time is above the stored one. Each
            // increase adds only the charge for the newly added wait time.
            if (record.waitTime - tripConfig.getEndWaitTime() > 0) {
                tripConfig.setEndWaitPrice(tripConfig.getEndWaitPrice() + activity.quotation.calcWaitingFare(record.waitTime - tripConfig.getStartWaitTime()) - activity.quotation.calcWaitingFare(tripConfig.getEndWaitTime() - tripConfig.getStartWaitTime()));
                tripConfig.setEndWaitTime(record.waitTime);
            }
            tripConfig.setEndPrice(calcFactor(tripConfig.getEndDistance()));
            host.notifySegment(tripConfig);
            return true;
        }

        @Override
        public void onPing(DriveRecord record) {
            onRecord(record);
        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.LONG_WAY;
        }
    }

    /**
     * Back-way segment, priority 3. Its fare is the record's start price plus discountAmount of
     * the meters since its start distance; e.g. start 8000 m and end 9500 m give startPrice +
     * discountAmount(1500).
     */
    private class BackWaySegment extends BaseSegment {
        private BackWaySegment(DriverScreen host, Trip.SegmentRecord meterSegment) {
            super(host, meterSegment);
            meterSegment.setQuoteTime(appSettings.quota);
            meterSegment.setPriority(3);
        }

        @Override
        protected int calcFactor(int bonusMeters) {
            return tripConfig.getStartPrice() + activity.quotation.discountAmount(bonusMeters);
        }

        @Override
        public boolean onRecord(DriveRecord record) {
            tripConfig.setEndDistance(record.distance);
            updateElapsed(record);
            tripConfig.setEndLatLng(record.location);
            tripConfig.setEndSpeed(record.sign);
            tripConfig.setBackWayMeters(record.backWayMeters);
            tripConfig.setEndPrice(calcFactor(tripConfig.endDistance - tripConfig.startDistance));
            host.notifySegment(tripConfig);
            return true;
        }

        @Override
        public void onPing(DriveRecord record) {
            super.onPing(record);
            onRecord(record);
        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.BACK_WAY;
        }
    }

    /**
     * Off-way segment, priority 4. Quote time is set at construction only when quota is on and the
     * end distance has reached the long-way limit. It keeps the base onRecord, which returns false
     * and changes nothing.
     */
    private class OffWaySegment extends BaseSegment {
        private OffWaySegment(DriverScreen host, Trip.SegmentRecord meterSegment) {
            super(host, meterSegment);
            meterSegment.setQuoteTime(isLongWayActive(meterSegment.endDistance));
            meterSegment.setPriority(4);
        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.OFF_WAY;
        }

        @Override
        public int calculateFare() {
            // Quota pricing holds only while quote time is set and the distance still reaches the
            // limit; otherwise the quotes are cleared and the stored end price is the fare.
            if (tripConfig.isQuoteTime() && tripConfig.endDistance >= activity.quotation.subsidyLimit) {
                return super.calculateFare();
            }
            tripConfig.setQuoteTime(false);
            tripConfig.setQuotePrice(0);
            tripConfig.setQuoteOverTime(0);
            return tripConfig.getEndPrice();
        }
    }

    /**
     * Shared logic over one segment record, tripConfig, with accessors mapped onto fields whose
     * names differ: meters to end distance, start and end tick to end speed and end wait time,
     * flag to end wait time and speed step, start value to end price, and elapsed to time. Methods
     * here replace the outer currentSegment when they switch.
     */
    protected abstract class BaseSegment extends BaseTripHandler {

        private BaseSegment(DriverScreen host, Trip.SegmentRecord meterSegment) {
            super(host, meterSegment);
            LogHelper.logDebug("Khởi tạo loại tính tiền segment " + getClass().getSimpleName());
        }

        /**
         * Ignores the meters and returns the stored end price; segments that price by distance
         * override it.
         */
        protected int calcFactor(int b) {
            return tripConfig.getEndPrice();
        }

        public void onPing(DriveRecord record) {}

        public void setFactor(float baseFactor) {
            tripConfig.setFactor(baseFactor);
        }

        public void setFactorInt(int baseFactor) {
            tripConfig.setFactorInt(baseFactor);
        }

        public int getMeters() {
            return tripConfig.getEndDistance();
        }

        public int getStartTick() {
            return tripConfig.getEndSpeed();
        }

        public void setEndTick(int endTick) {
            tripConfig.setEndSpeed(endTick);
        }

        public int getEndTick() {
            return tripConfig.getEndWaitTime();
        }

        public void setElapsed(long paySpeed) {
            tripConfig.setTime(paySpeed);
        }

        public long getElapsed() {
            return tripConfig.getTime();
        }

        /**
         * Prefers the long-way record (id 1) and falls back to the clock record (id 0); null when
         * neither exists.
         */
        protected Trip.SegmentRecord findSegment() {
            Trip.SegmentRecord segment = recordField.findSegmentById(1);
            return segment == null? recordField.findSegmentById(0):segment;
        }

        public int getFlag() {
            return tripConfig.getSpeedStep();
        }

        public void setFlag(int flag) {
            tripConfig.setEndWaitTime(flag);
        }

        public void setStartTick(int tick) {
            tripConfig.setEndWaitPrice(tick);
        }

        /**
         * Inclusive test: true at exactly the limit, while ClockSegment.onRecord hands over only
         * above it.
         */
        protected boolean isLongWayReached(float meters) {
            return activity.quotation.hasSubsidy() && appSettings.enableLongWay && meters >= activity.quotation.subsidyLimit;
        }

        protected boolean isLongWayActive(float meters) {
            return appSettings.quota && isLongWayReached(meters);
        }

        public void setStartValue(int startValue) {
            tripConfig.setEndPrice(startValue);
        }

        public void setStartMeters(int i) {
            tripConfig.setEndDistance(i);
        }

        public void setTotal(int i) {
            tripConfig.setSpeedStep(i);
        }

        /**
         * Adds only the fare for newly added wait time, measured from the start wait time; e.g.
         * start 0, stored end 60 and record 90 add calcWaitingFare(90) - calcWaitingFare(60).
         * Equal or lower wait time changes nothing.
         */
        public void updateElapsed(DriveRecord record) {
            if (record.waitTime - tripConfig.getEndWaitTime() > 0) {
                tripConfig.setEndWaitPrice(tripConfig.getEndWaitPrice() + activity.quotation.calcWaitingFare(record.waitTime - tripConfig.getStartWaitTime()) - activity.quotation.calcWaitingFare(tripConfig.getEndWaitTime() - tripConfig.getStartWaitTime()));
                tripConfig.setEndWaitTime(record.waitTime);
            }
        }

        @Override
        public void onReset() {
            saveAsync();
        }

        @Override
        public Object start() {
            host.notifySegment(tripConfig);
            return null;
        }

        @Override
        public int getBaseFare() {
            return tripConfig.getEndPrice();
        }

        /**
         * Builds an off-way record (id 3) from this one, placed at the device's current location
         * with end distance middleMeters. It passes the record to replaceSegment and makes it
         * active without saving.
         */
        @Nullable
        @Override
        public Trip.SegmentRecord switchToOffWay(int middleMeters) {
            Trip.SegmentRecord segment = new Trip.SegmentRecord(TrackingType.OFF_WAY, 3);
            segment.copyFrom(tripConfig);
            segment.setStartLatLng(CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            segment.setEndLatLng(CommonUtils2.copyLatLng(segment.startLatLng));
            segment.setEndDistance(middleMeters);
            // Past the limit the long-way rate applies, except when leaving a back way; otherwise
            // this segment's calcFactor prices the meters since the record's start distance.
            if (currentSegment.getTrackingType() != TrackingType.BACK_WAY && isLongWayReached(middleMeters)) {
                segment.setEndPrice(activity.quotation.fareWithLevel(middleMeters, true));
            } else {
                segment.setEndPrice(calcFactor(middleMeters - tripConfig.startDistance));
            }
            // With quota active, the quote price and overtime come from the distance and the time
            // since the trip record's start time; otherwise the quotes are cleared and the wait
            // price is recomputed from the end wait time alone.
            if (isLongWayActive(middleMeters)) {
                long offWayElapsedTime = System.currentTimeMillis() - recordField.startTime;
                segment.setQuoteTime(true);
                segment.setQuotePrice(activity.quotation.waitingFee(middleMeters, offWayElapsedTime, tripConfig.getEndPrice()));
                segment.setQuoteOverTime((int) activity.quotation.calcQuotaTime(middleMeters, offWayElapsedTime));
            } else {
                segment.setQuoteTime(false);
                segment.setQuoteOverTime(0);
                segment.setQuotePrice(0);
                segment.setEndWaitPrice(activity.quotation.calcWaitingFare(tripConfig.getEndWaitTime()));
            }
            // The outgoing record's quote price and overtime are cleared, leaving those values
            // only on the new off-way record.
            tripConfig.setQuoteOverTime(0);
            tripConfig.setQuotePrice(0);

            recordField.replaceSegment(segment);
            currentSegment = newOffWaySegment(host, segment);
            return segment;
        }

        @Override
        public boolean saveAsync() {
            // Each call starts its own thread running saveTask and returns true without waiting
            // for it.
            new Thread(saveTask).start();
            return true;
        }

        @Override
        public boolean onRecord(DriveRecord record) {
            return false;
        }

        @Nullable
        @Override
        public Trip.SegmentRecord switchToBackWay() {
            return null;
        }

        @Override
        public Object applyAction(FareMeter.MeterAction action, Object... data) {
            // Returns null when a back-way record already exists. When data[0] holds meters, the
            // current record's range is moved to run from its old end to those meters and repriced
            // on the full meter value. A back-way record (id 2) copied from it then replaces it,
            // becomes current, and is notified and saved.
            if (action == FareMeter.MeterAction.CALC_BACK_PRICE) {
                if (recordField.findSegmentById(2) != null) {
                    return null;
                }
                Trip.SegmentRecord prevSegment = currentSegment.getCurrentSegment();
                if (data != null && data.length > 0) {
                    int meters = (Integer) data[0];
                    prevSegment.startDistance = prevSegment.endDistance;
                    prevSegment.endDistance = meters;
                    prevSegment.endPrice = calcFactor(meters);
                }
                Trip.SegmentRecord backWaySegment = new Trip.SegmentRecord(TrackingType.BACK_WAY, 2);
                backWaySegment.copyFrom(prevSegment);

                recordField.replaceSegment(backWaySegment);
                currentSegment = newBackWaySegment(host, backWaySegment);
                host.notifySegment(backWaySegment);
                saveAsync();
                return true;
            }
            // Requires data[0] to be an Integer meter value.
            if (action == FareMeter.MeterAction.CONFIRM_PAYMENT) {
                switchToOffWay((Integer) data[0]);
                return true;
            }
            return false;
        }

        @Override
        public int calculateFare() {
            // With quota on and the limit reached, the fare is waitingFee of the distance, the
            // time since the trip record's start and the end price, and the quote fields are
            // filled. Otherwise the quotes are cleared and the end price is returned.
            if (appSettings.quota && isLongWayReached(tripConfig.endDistance)) {
                int meters = tripConfig.endDistance;
                long offWayElapsedTime = System.currentTimeMillis() - recordField.startTime;
                int tolls = activity.quotation.waitingFee(meters, offWayElapsedTime, tripConfig.getEndPrice());
                tripConfig.setQuoteTime(true);
                tripConfig.setQuoteOverTime((int) activity.quotation.calcQuotaTime(meters, offWayElapsedTime));
                tripConfig.setQuotePrice(tolls);
                return tolls;
            }
            tripConfig.setQuoteTime(false);
            tripConfig.setQuotePrice(0);
            tripConfig.setQuoteOverTime(0);
            return tripConfig.getEndPrice();
        }
    }
}

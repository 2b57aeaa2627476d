/*
 * Computes the running trip fare by forwarding every TripFareMeter call to one inner Calculator,
 * chosen from the last segment in the trip's rate table: id 0 uses the meter's clock fare, 1 the
 * long-way fare by level, 2 the discounted back-way fare. Calculators replace the shared
 * calculator field themselves as the trip moves on: the clock one hands over to long way once the
 * distance passes the subsidy limit, and any calculator can switch to off-way (id 3), driver-input
 * (id 5) or back-way segments. The cancel methods remove a segment, null the field and choose
 * again from what is left. onRecord stamps each meter reading and passes it to the current
 * calculator, which validates it, updates its config and notifies the screen.
 */
package unnamed;

import android.location.Location;

import androidx.annotation.Nullable;

import unnamed.Trip.RateTable;
import unnamed.Trip.SegmentRecord;

/**
 * Lớp tính tiền cước
 */
public class FareCalculator2 implements TripFareMeter {
// ------------------------------ FIELDS ------------------------------

    private DriverScreen ride;
    /**
     * Replaced while the program runs: the calculators assign a new instance here when the segment
     * type changes. Every TripFareMeter method below forwards to whichever one is current.
     */
    private Calculator calculator;
    /**
     * Rate table read from the trip once at construction; initSegment picks the calculator from
     * its last segment, and the cancel methods remove segments from it before choosing again.
     */
    private RateTable segmentManager;

    /**
     * Quotation taken from the activity once and used by the inner calculators for distance
     * prices, waiting fees and the subsidy limit.
     */
    private QuotationModel quotation;


    public FareCalculator2(DriverScreen ride) {
        this.ride = ride;
        this.segmentManager = ride.getTrip().getRateTable();
        quotation = ride.getMainActivity().quotation;
        // Must run after segmentManager and quotation are set, because choosing and building a
        // calculator reads both.
        this.initSegment();
    }

// -------------------------- OTHER METHODS --------------------------


    /**
     * Tạo đối tượng cho từng loại tính tiền
     *
     * @param ride    chuyến đi
     * @param segment segment
     * @return doi tuong tinh tien
     */
    private BackWayCalculator createBackWayCalculator(DriverScreen ride, SegmentRecord segment) {
        return new BackWayCalculator(ride, segment);
    }

    private DriverInputCalculator createDriverInputCalculator(DriverScreen ride, SegmentRecord segment) {
        return new DriverInputCalculator(ride, segment);
    }

    private LongWayCalculator createLongWayCalculator(DriverScreen ride, SegmentRecord segment) {
        return new LongWayCalculator(ride, segment);
    }

    private OffWayCalculator createOffWayCalculator(DriverScreen ride, SegmentRecord segment) {
        return new OffWayCalculator(ride, segment);
    }

    private ClockWayCalculator createClockWayCalculator(DriverScreen ride, SegmentRecord segment) {
        return new ClockWayCalculator(ride, segment);
    }

    /**
     * Khởi tạo đối tượng tính tiền theo segment hiện tại
     * - Segment id 3 hoặc 5 bị xóa rồi khởi tạo lại
     */
    private void initSegment() {
        // An existing calculator is kept; the field changes only when a cancel method nulls it
        // first or a calculator replaces itself.
        if (calculator != null) {
            return;
        }
        int segmentID;
        SegmentRecord segment = segmentManager.getLastSegment();
        if (segment == null) {
            // With no segment yet, one is created so there is always a segment to choose from.
            segment = segmentManager.getOrCreateLastSegment();
        } else if (segment.getSegmentId() == 3) {
            // An off-way (3) or driver-input (5) last segment is dropped and the recursive call
            // chooses from the segment below it, e.g. segments [0, 3] → 3 removed, clock
            // calculator built; the outer switch then matches no case because the local segment
            // still carries the removed id.
            segmentManager.removeSegmentById(3);
            initSegment();
        } else if (segment.getSegmentId() == 5) {
            segmentManager.removeSegmentById(5);
            initSegment();
        }
        segmentID = segment.getSegmentId();
        LogHelper.logDebug("initCalcMoneySegment --------------------- segmentID: " + segmentID);
        // Id 0 → clock fare from the meter, 1 → long-way fare by level, 2 → back-way discounted
        // fare.
        switch (segmentID) {
            case 0:
                if (!(calculator instanceof ClockWayCalculator)) {
                    calculator = createClockWayCalculator(ride, segment);
                }
                break;
            case 1:
                if (!(calculator instanceof LongWayCalculator)) {
                    calculator = createLongWayCalculator(ride, segment);
                }
                break;
            case 2:
                if (!(calculator instanceof BackWayCalculator)) {
                    calculator = createBackWayCalculator(ride, segment);
                }
        }
    }

    @Override
    public TrackingType getTrackingType() {
        // Fixed type whatever calculator is active; getActiveType reports the current calculator's
        // own type.
        return TrackingType.TAXI_TWO_WAY;
    }

    @Override
    public void onReset() {
        calculator.onReset();
    }

    @Override
    public int getDistance() {
        return calculator.getDistance();
    }

    @Override
    public int getWaitTime() {
        return calculator.getWaitTime();
    }

    @Override
    public boolean complete(Object other) {
        return calculator.complete(other);
    }

    @Override
    public boolean isRunning() {
        return calculator.isRunning();
    }

    @Override
    public int getCurrentPrice() {
        return calculator.getCurrentPrice();
    }

    @Override
    public SegmentRecord cancelDriverInput() {
        // Removes the driver-input segment and rebuilds the calculator from the remaining last
        // segment; the removed segment is returned.
        SegmentRecord segment = segmentManager.removeSegmentById(5);
        calculator = null;
        initSegment();
        return segment;
    }

    @Override
    public SegmentRecord cancelBackWay() {
        SegmentRecord segment = segmentManager.removeSegmentById(2);
        calculator = null;
        initSegment();
        return segment;
    }

    @Override
    public int getTotalFare() {
        return calculator.getTotalFare();
    }

    @Override
    public SegmentRecord cancelOffWay() {
        // Removes both the off-way segment and the one with id 4, but returns only the segment
        // removed with id 3.
        SegmentRecord segment = segmentManager.removeSegmentById(3);
        segmentManager.removeSegmentById(4);
        calculator = null;
        initSegment();
        return segment;
    }

    @Override
    public boolean onRecord(DriveRecord data) {
        // Builds a calculator first if the field was left null.
        this.initSegment();
        // Overwrites the reading's time with the phone's current time, so the validity checks
        // measure gaps between arrivals.
        data.time = System.currentTimeMillis();
        calculator.setStartTimeMillis(data.time);
        calculator.setStartMark(data.sign);
        return calculator.onRecord(data);
    }

    @Override
    public boolean handleLocation(Location location) {
        // Location fixes are not used; the fare changes only through readings passed to onRecord.
        return false;
    }

    @Override
    public TrackingType getActiveType() {
        return calculator.getTrackingType();
    }

    @Override
    public SegmentRecord getCurrentSegment() {
        return calculator.getCurrentSegment();
    }

    @Override
    public SegmentRecord enterDriverPrice(float money) {
        return calculator.enterDriverPrice(money);
    }

    @Override
    public Object start() {
        // Whatever the calculator's start returns is dropped; callers always get TAXI_TWO_WAY.
        calculator.start();
        return getTrackingType();
    }

    @Override
    public int getBaseFare() {
        return calculator.getBaseFare();
    }

    @Override
    public int getSurcharge() {
        return calculator.getSurcharge();
    }

    @Override
    public SegmentRecord switchToOffWay(int stopTime) {
        // The int is passed on as the distance at which the off-way segment begins.
        return calculator.switchToOffWay(stopTime);
    }

    @Override
    public boolean saveAsync() {
        return calculator.saveAsync();
    }

    @Override
    public SegmentRecord switchToBackWay() {
        return calculator.switchToBackWay();
    }

    @Override
    public Object applyAction(MeterAction meterAction, Object... args) {
        return calculator.applyAction(meterAction, args);
    }

    @Override
    public int calculateFare() {
        return calculator.calculateFare();
    }

// -------------------------- INNER CLASSES --------------------------

    /**
     * Cơ sở tinh tien
     */
    private abstract class Calculator extends BaseTripHandler {

        /**
         * Seconds; a gap longer than this is accepted before the fare, distance and velocity rules
         * are checked.
         */
        protected static final int MAX_DELTA_TIME = 60; // Do chenh lech time cho phep cho ban tin ping gan nhat
        /**
         * Largest fare rise per second of gap in the clock calculator's check, e.g. a 10 s gap
         * allows at most 4000.
         */
        protected static final int MAX_MONEY_PER_SECOND = 400; // Do chenh lech tien theo seconds
        /**
         * Exclusive limit on distance per second between readings: 300 over 10 s gives 30 and
         * passes, 500 gives 50 and fails.
         */
        protected static final int MAX_VELOCITY = 40; // van toc toi da
        /**
         * Gaps of this many seconds or less are rejected.
         */
        protected static final int MIN_DELTA_TIME = 1;


        private Calculator(DriverScreen ride, SegmentRecord segment) {
            super(ride, segment);
            LogHelper.logDebug("Khởi tạo loại tính tiền cho segment id: " + segment.getSegmentId());
        }


        public void setMoney(float money) {
            tripConfig.setEndPrice((int) money);
        }

        public void setTime(int time) {
            tripConfig.setEndWaitTime(time);
        }

        public int getDistance(){
            return tripConfig.getEndDistance();
        }
        public int getTime(){
            return tripConfig.getEndWaitTime();
        }
        public int getPrice(){
            return tripConfig.getEndPrice();
        }

        public long getStartTime(){
            return tripConfig.getStartWaitTime();
        }

        public SegmentRecord getCurrentSegment() {
            // Returns the long-way segment (id 1) when the summary has one, else the clock segment
            // (id 0), even while a back-way, off-way or driver-input calculator is active.
            SegmentRecord segment = tripSummary.findSegmentById(1);
            if (segment == null) {
                return tripSummary.findSegmentById(0);
            }
            return segment;
        }
        public int getWaitTime(){
            return tripConfig.getEndWaitTime();
        }

        public void onPing(DriveRecord data) {

        }

        /**
         * Đồng hồ nẩy hợp lệ
         */
        protected boolean isValidClock(DriveRecord pingData, DriveRecord preData) {
            // With no earlier accepted reading, the first reading is always accepted.
            if (preData == null) {
                LogHelper.logDebug("Invalid xung đồng hồ, currentACKPing = null");
                return true;
            }
            // Seconds between the arrival times stamped in onRecord, e.g. 30500 ms → 30.5.
            float deltaTime = (pingData.time - preData.time) / 1000f;
            // This runs before the sign, distance and velocity rules, so after a long gap a
            // reading passes even with a large jump.
            if (deltaTime > MAX_DELTA_TIME) {
                LogHelper.logDebug("Chấp nhận xung đồng hồ, thời gian giữa 2 bản tin quá lâu, deltaTime: " + deltaTime + "; maxTime: " + MAX_DELTA_TIME);
                LogHelper.logValue(pingData);
                return true;
            }
            if (deltaTime <= MIN_DELTA_TIME) {
                LogHelper.logDebug("Invalid xung đồng hồ, thời gian nhỏ hơn 1s: " + (pingData.time - preData.time) + " milli giây");
                return false;
            }
            if ((pingData.fare < 0) || (pingData.distance < 0)) {
                LogHelper.logDebug("Invalid xung đồng hồ, clockPrice = " + pingData.fare + "; clockDistance = " + pingData.distance);
                return false;
            }
            float deltaDistance = pingData.distance - preData.distance;
            if (deltaDistance < 0) {
                LogHelper.logDebug("Invalid xung đồng hồ, delta distance = : " + deltaDistance + ", pre distance: " + preData.distance);
                return false;
            }
            float velocity = (deltaDistance / (deltaTime));
            if (velocity >= MAX_VELOCITY) {
                LogHelper.logDebug("Invalid xung đồng hồ, vận tốc quá lớn, velocity: " + velocity + "; deltaTime: " + deltaTime);
                return false;
            }
            return true;
        }


        protected boolean isLongWayActive(float distance) {
            // True only when long way is enabled, the quotation has a subsidy and the distance has
            // reached its limit, e.g. limit 20000: 19999 false, 20000 true.
            return appSettings.enableLongWay && quotation.hasSubsidy()
                    && (distance >= quotation.subsidyLimit);
        }

        protected boolean isWaitTimeEnabled(int distance) {
            // Quoted waiting needs the quota setting on top of an active long way.
            return appSettings.quota && isLongWayActive(distance);
        }


        /**
         * Tính cước theo khoảng cách
         *
         * @param distance khoảng cách
         */
        protected abstract float priceForDistance(int distance);

        public void setDistance(int distance) {
            tripConfig.setEndDistance(distance);
        }

        public void setWaitTime(int time) {
            tripConfig.setEndWaitTime(time);
        }

        public void setStartMark(int startMark) {
            tripConfig.setSpeedStep(startMark);
        }

        public void setAmount(int money) {
            tripConfig.setEndWaitTime(money);
        }

        public void setExtraFee(int fee) {
            tripConfig.setEndWaitPrice(fee);
        }

        public void setStartTimeMillis(long startTimeMillis) {
            tripConfig.setTime(startTimeMillis);
        }

        public void setTotalTime(int totalTime) {
            tripConfig.setEndWaitTime(totalTime);
        }


        @Override
        public void onReset() {
            // Reset only saves asynchronously; no values are cleared here.
            saveAsync();
        }

        @Override
        public boolean onRecord(DriveRecord data) {
            // Rejects every reading, so the driver-input and off-way calculators, which keep this
            // version, ignore meter input.
            return false;
        }

        @Override
        public SegmentRecord enterDriverPrice(float money) {
            // Driver-input segment copied from the current config with distance 0, price the
            // entered money truncated (45000.9 → 45000), start and end at the current location,
            // and no quoted or waiting charge.
            SegmentRecord newSegment = new SegmentRecord(TrackingType.DRIVER_INPUT, 5);
            newSegment.copyFrom(tripConfig);
            newSegment.setEndDistance(0);
            newSegment.setEndPrice((int) money);
            newSegment.setStartLatLng(CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            newSegment.setEndLatLng(CommonUtils2.copyLatLng(newSegment.startLatLng));
            newSegment.setQuoteTime(false);
            newSegment.setQuoteOverTime(0);
            newSegment.setQuotePrice(0);
            newSegment.setEndWaitPrice(0);
            // Quote fields are also cleared on the current config so the earlier segment no longer
            // carries them.
            tripConfig.setQuoteOverTime(0);
            tripConfig.setQuotePrice(0);
            tripSummary.replaceSegment(newSegment);
            // From here every forwarded call goes to the driver-input calculator, whose distance
            // price and calculateFare are both zero.
            calculator = createDriverInputCalculator(tripContext, newSegment);
            return newSegment;
        }

        @Override
        public Object start() {
            tripContext.notifySegment(tripConfig);
            return null;
        }

        @Override
        public int getBaseFare() {
            return tripConfig.getEndPrice();
        }

        @Nullable
        @Override
        public SegmentRecord switchToOffWay(int distance) {
            SegmentRecord offSegment = new SegmentRecord(TrackingType.OFF_WAY, 3);

            offSegment.copyFrom(tripConfig);
            offSegment.setStartLatLng(CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            offSegment.setEndLatLng(CommonUtils2.copyLatLng(offSegment.startLatLng));
            // The off-way distance never drops below the distance already reached: a smaller value
            // is raised for pricing while the segment keeps its copied end distance; a larger one
            // becomes the segment's new end.
            if (distance < tripConfig.endDistance) {
                distance = tripConfig.endDistance;
            } else {
                offSegment.setEndDistance(distance);
            }
            // Back way and ordinary trips add this calculator's price for the distance since the
            // segment start to the start price; an active long way prices the whole distance by
            // level instead.
            if (calculator.getTrackingType() == TrackingType.BACK_WAY) {
                offSegment.setEndPrice((int) (tripConfig.startPrice + (priceForDistance(distance - tripConfig.startDistance))));
            } else if (isLongWayActive(distance)) {
                offSegment.setEndPrice(quotation.fareWithLevel(distance, true));
            } else {
                offSegment.setEndPrice((int) (tripConfig.startPrice + (priceForDistance(distance - tripConfig.startDistance))));
            }
            // Quoted waiting counts milliseconds since the trip summary's start; otherwise the
            // quote is cleared and waiting is charged from the accumulated wait time.
            if (isWaitTimeEnabled(distance)) {
                long offTime = System.currentTimeMillis() - tripSummary.startTime;
                offSegment.setQuoteTime(true);
                offSegment.setQuotePrice(quotation.waitingFee(distance, offTime, tripConfig.getEndPrice()));
                offSegment.setQuoteOverTime((int) quotation.calcQuotaTime(distance, offTime));
            } else {
                offSegment.setQuoteTime(false);
                offSegment.setQuoteOverTime(0);
                offSegment.setQuotePrice(0);
                offSegment.setEndWaitPrice(quotation.calcWaitingFare(tripConfig.getEndWaitTime()));
            }
            // Quote values stay only on the new segment; the old config is cleared before the
            // swap.
            tripConfig.setQuoteOverTime(0);
            tripConfig.setQuotePrice(0);
            tripSummary.replaceSegment(offSegment);
            calculator = createOffWayCalculator(tripContext, offSegment);
            return offSegment;
        }


        @Override
        public int calculateFare() {
            // With quota and an active long way the result is the quoted waiting fee, which
            // replaces the end price rather than adding to it, and the quote values are stored;
            // otherwise they are cleared and the end price is returned.
            if (appSettings.quota && isLongWayActive(tripConfig.endDistance)) {
                int currentDistance = tripConfig.endDistance;
                long waitingTime = System.currentTimeMillis() - tripSummary.startTime;
                int waitPrice = quotation.waitingFee(currentDistance, waitingTime, tripConfig.getEndPrice());
                tripConfig.setQuoteTime(true);
                int waitingDistance = (int) (quotation.calcQuotaTime(currentDistance, waitingTime));
                tripConfig.setQuoteOverTime(waitingDistance);
                tripConfig.setQuotePrice(waitPrice);
                return waitPrice;
            } else {
                tripConfig.setQuoteTime(false);
                tripConfig.setQuotePrice(0);
                tripConfig.setQuoteOverTime(0);
                return tripConfig.getEndPrice();
            }
        }

        @Override
        public Object applyAction(MeterAction action, Object... params) {
            if (action == MeterAction.CALC_BACK_PRICE) {
                // The back price is set only once: if a back-way segment (id 2) already exists the
                // action returns null.
                if (tripSummary.findSegmentById(2) != null) {
                    return null;
                }
                SegmentRecord current = calculator.getCurrentSegment();
                // params[0] must be an Integer distance, or the cast fails.
                int distance = (Integer) params[0];
                // The clock or long-way segment is changed in place before it is copied, so both
                // it and the back-way segment end with start = old end, end = given distance and
                // price = priceForDistance of the whole given distance, e.g. old end 8000, given
                // 12000 → start 8000, end 12000.
                current.startDistance = current.endDistance;
                current.endDistance = distance;
                current.endPrice = ((int) (priceForDistance(distance)));
                SegmentRecord backSegment = new SegmentRecord(TrackingType.BACK_WAY, 2);
                backSegment.copyFrom(current);
                tripSummary.replaceSegment(backSegment);
                calculator = createBackWayCalculator(tripContext, backSegment);
                tripContext.notifySegment(backSegment);
                saveAsync();
                return true;
            } else if (action == MeterAction.CONFIRM_PAYMENT) {
                // Payment confirmation closes the trip into an off-way segment at the given
                // distance; any other action returns false.
                int distance = (Integer) params[0];
                switchToOffWay(distance);
                return true;
            }
            return false;
        }

    }

    /**
     * Calculator for a fare typed in by the driver: priority 5, quoted waiting off, no distance
     * price and a calculated fare of 0.
     */
    private class DriverInputCalculator extends Calculator {
        private DriverInputCalculator(DriverScreen ride, SegmentRecord segment) {
            super(ride, segment);
            segment.setQuoteTime(false);
            segment.setPriority(5);
        }

        @Override
        protected float priceForDistance(int distance) {
            return 0;
        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.DRIVER_INPUT;
        }

        @Override
        public int calculateFare() {
            return 0;
        }
    }

    /**
     * Calculator for a trip closed into off-way: priority 4, readings ignored, quoted waiting kept
     * only if it was enabled when the segment was made.
     */
    private class OffWayCalculator extends Calculator {
        private OffWayCalculator(DriverScreen ride, SegmentRecord segment) {
            super(ride, segment);
            segment.setQuoteTime(isWaitTimeEnabled(segment.endDistance));
            segment.setPriority(4);
        }

        @Override
        protected float priceForDistance(int distance) {
            return 0;
        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.OFF_WAY;
        }

        @Override
        public int calculateFare() {
            // The quote is used only while the flag is set and the end distance still reaches the
            // subsidy limit; otherwise the stored end price is the fare.
            if (tripConfig.isQuoteTime() && (tripConfig.endDistance >= quotation.subsidyLimit)) {
                return super.calculateFare();
            } else {
                tripConfig.setQuoteTime(false);
                tripConfig.setQuotePrice(0);
                tripConfig.setQuoteOverTime(0);
                return tripConfig.getEndPrice();
            }
        }
    }

    /**
     * Prices the return leg as start price plus the quotation's discount amount for the distance
     * since the segment start, from validated readings.
     */
    private class BackWayCalculator extends Calculator {

        protected int lastDistance;

        protected long lastTime;


        /**
         * Last accepted reading; null until the first one, which isValidClock accepts unchecked.
         */
        private DriveRecord lastPing;

        private BackWayCalculator(DriverScreen ride, SegmentRecord segment) {
            super(ride, segment);
            segment.setQuoteTime(appSettings.quota);
            segment.setPriority(3);
        }

        @Override
        protected float priceForDistance(int distance) {
            return quotation.discountAmount(distance);
        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.BACK_WAY;
        }

        @Override
        public boolean onRecord(DriveRecord pingData) {
            if (!isValidClock(pingData, lastPing)) {
                return false;
            }
            // The meter's fare goes to end speed, not price; the price comes from distance below.
            tripConfig.setEndDistance(pingData.distance);
            tripConfig.setEndWaitTime(pingData.waitTime);
            tripConfig.setEndSpeed((pingData.fare));
            tripConfig.setEndLatLng(pingData.location);
            tripConfig.setSpeedStep(pingData.sign);
            lastPing = pingData;
            // Reprices on the first reading or when the distance moved more than 50 since the last
            // reprice: last 1000, 1040 keeps the price, 1051 gives startPrice +
            // discountAmount(1051 − startDistance).
            if ((lastDistance == 0) || ((Math.abs(pingData.distance - lastDistance) > 50))) {
                tripConfig.setEndPrice((int) (tripConfig.getStartPrice() + (priceForDistance(tripConfig.endDistance - tripConfig.startDistance))));
                lastDistance = pingData.distance;
            }
            // The waiting fare is recomputed once wait time moves at least 60 from the last
            // update, charging the whole wait since the segment's start wait time.
            if ((lastTime == 0) || ((Math.abs(pingData.waitTime - lastTime) >= 60))) {

                lastTime = pingData.waitTime;
                tripConfig.endWaitPrice = activity.quotation.calcWaitingFare((int) (lastTime - tripConfig.startWaitTime));
            }
            tripContext.notifySegment(tripConfig);
            return true;
        }


    }

    /**
     * Cơ chế tính tiền theo chiều dài
     */
    private class LongWayCalculator extends Calculator {

        protected int lastDistance;

        protected long lastTime;


        private DriveRecord lastPing;

        private LongWayCalculator(DriverScreen ride, SegmentRecord segment) {
            super(ride, segment);
            // Entering long way drops any back-way (2) and off-way (3) segment from the summary.
            tripSummary.removeSegmentById(2);
            tripSummary.removeSegmentById(3);
            segment.setQuoteTime(appSettings.quota);
            segment.setPriority(2);
        }

        @Override
        protected float priceForDistance(int distance) {
            // Prices the whole distance by level, not the part since the segment start; the clock
            // calculator sets the start distance to 0 when handing over.
            return quotation.fareWithLevel(distance, true);
        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.LONG_WAY;
        }

        @Override
        public boolean onRecord(DriveRecord pingData) {
            if (!isValidClock(pingData, lastPing)) {
                return false;
            }
            tripConfig.setEndDistance(pingData.distance);
            tripConfig.setEndWaitTime(pingData.waitTime);
            tripConfig.setEndSpeed((pingData.fare));
            tripConfig.setEndLatLng(pingData.location);
            tripConfig.setSpeedStep(pingData.sign);
            lastPing = pingData;
            // Reprices on the first reading or when distance grew by 50 or more: last 2000, 2049
            // keeps the price, 2050 reprices to fareWithLevel(2050).
            if ((lastDistance == 0 || (pingData.distance - lastDistance) >= 50)) {
                lastDistance = pingData.distance;
                tripConfig.setEndPrice((int) (priceForDistance(tripConfig.getEndDistance())));
            }
            if (lastTime == 0 || (pingData.waitTime - lastTime) >= 60) {
                lastTime = pingData.waitTime;
                tripConfig.endWaitPrice = activity.quotation.calcWaitingFare((int) (lastTime - tripConfig.startWaitTime));
            }
            tripContext.notifySegment(tripConfig);
            return true;
        }

    }

    /**
     * Khoi tao kieu tinh co ban theo đồng hồ
     */
    private class ClockWayCalculator extends Calculator {

        /**
         * Set after a gap over 60 s; lets the next reading's fare mismatch through once.
         */
        private boolean pendingOverride = false;

        /**
         * Evaluated once while the calculator is built, before its constructor body runs; later
         * setting changes don't reach this instance.
         */
        private boolean longWayEnabled = quotation.hasSubsidy() && appSettings.enableLongWay;

        private DriveRecord lastPing;

        private ClockWayCalculator(DriverScreen ride, SegmentRecord segment) {
            super(ride, segment);
            LogHelper.logDebug("ShortWay - isEnableLongWay = " + longWayEnabled + ";main.quotation.subsidyLimit = " + activity.quotation.subsidyLimit);
            // Starting on the clock fare drops any long-way, back-way and off-way segments.
            tripSummary.removeSegmentById(1);
            tripSummary.removeSegmentById(2);
            tripSummary.removeSegmentById(3);
            this.tripConfig.setPriceMethod(TrackingType.CLOCK);
            this.tripConfig.setQuoteTime(false);
            this.tripConfig.setQuoteOverTime(0);
            this.tripConfig.setQuotePrice(0);
            this.tripConfig.setPriority(1);
            // A missing start position falls back to the trip's from-address location, and a
            // missing end position to the start.
            if (CommonUtils2.isInvalidLatLng(this.tripConfig.startLatLng)) {
                this.tripConfig.setStartLatLng(CommonUtils2.copyLatLng(tripData.fromAddress.location));
            }
            if (CommonUtils2.isInvalidLatLng(this.tripConfig.endLatLng)) {
                this.tripConfig.setEndLatLng(CommonUtils2.copyLatLng(this.tripConfig.startLatLng));
            }
        }

        @Override
        protected float priceForDistance(int distance) {
            return quotation.fareOf(distance);
        }

        @Override
        protected boolean isValidClock(DriveRecord pingData, DriveRecord preData) {
            // Base rules run first; a first reading is then accepted and kept as the reference for
            // the next check.
            if (!super.isValidClock(pingData, preData)) {
                return false;
            }
            if (preData == null) {
                lastPing = pingData;
                return true;
            }
            // Whole seconds, truncated: 10999 ms → 10.
            int deltaTime = (int) ((pingData.time - preData.time) / 1000);
            if (deltaTime > 60) { //đứt liên lạc quá lâu
                pendingOverride = true;
                lastPing = pingData;
                return true;
            }
            int deltaMoney = pingData.fare - preData.fare;
            // The fare may not fall and may rise by at most 400 per second, so a 10 s gap allows 0
            // to 4000; a failure right after a long gap is forgiven once.
            if ((deltaMoney < 0) || (deltaMoney > (deltaTime * MAX_MONEY_PER_SECOND))) {
                if (pendingOverride) {
                    pendingOverride = false;
                } else {
                    LogHelper.logDebug("Invalid xung đồng hồ, sai tiền: deltaMoney = " + deltaMoney + "; pre price = " + preData.fare + "; deltaTime = " + deltaTime);
                    return false;
                }

            }
            pendingOverride = false;
            // Only accepted readings become lastPing, so a rejected reading is compared with the
            // last good one next time.
            lastPing = pingData;
            return true;
        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.CLOCK;
        }

        @Override
        public boolean onRecord(DriveRecord pingData) {
            if (!isValidClock(pingData, lastPing)) {
                return false;
            }
            // The clock price is the meter's own fare, with no waiting charge.
            tripConfig.setEndPrice((pingData.fare));
            tripConfig.setEndSpeed((pingData.fare));
            tripConfig.setEndDistance(pingData.distance);
            tripConfig.setEndWaitTime(pingData.waitTime);
            tripConfig.setEndWaitPrice(0);
            tripConfig.setEndLatLng(pingData.location);
            tripConfig.setSpeedStep(pingData.sign);
            tripContext.notifySegment(tripConfig);
            // Passing the subsidy limit (strictly greater) hands over to a long-way segment (id 1)
            // copied from this one with start distance and wait time 0; the new calculator has no
            // last reading, so its first reading is accepted unchecked.
            if (longWayEnabled && (pingData.distance > quotation.subsidyLimit)) {
                SegmentRecord segment1 = new SegmentRecord(TrackingType.LONG_WAY, 1);
                segment1.copyFrom(tripConfig);
                segment1.setStartDistance(0);
                segment1.setStartWaitTime(0);
                tripSummary.replaceSegment(segment1);
                calculator = createLongWayCalculator(tripContext, segment1);
                saveAsync();
            }
            return true;
        }

        @Override
        public int calculateFare() {
            // The meter's last fare is the result; no quoted waiting applies on the clock fare.
            return getBaseFare();
        }
    }
}

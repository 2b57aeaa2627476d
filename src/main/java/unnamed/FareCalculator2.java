package unnamed;

import android.location.Location;

import androidx.annotation.Nullable;

import unnamed.Trip.RecordField;
import unnamed.Trip.Segment;

/**
 * Lớp tính tiền cước
 */
public class FareCalculator2 implements Lifecycle {
// ------------------------------ FIELDS ------------------------------

    private DriverScreen ride;
    /**
     * Replaced while the program runs: the calculators assign a new instance here when the segment
     * type changes. Every Lifecycle method below forwards to whichever one is current.
     */
    private Calculator calculator;
    private RecordField segmentManager;

    private QuotationModel quotation;


    public FareCalculator2(DriverScreen ride) {
        this.ride = ride;
        this.segmentManager = ride.getTrip().getSegments();
        quotation = ride.getMainActivity().quotation;
        // Must run last, because the calculators read quotation and the segment list as they are
        // built.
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
    private BackWayCalculator createBackWayCalculator(DriverScreen ride, Segment segment) {
        return new BackWayCalculator(ride, segment);
    }

    private DriverInputCalculator createDriverInputCalculator(DriverScreen ride, Segment segment) {
        return new DriverInputCalculator(ride, segment);
    }

    private LongWayCalculator createLongWayCalculator(DriverScreen ride, Segment segment) {
        return new LongWayCalculator(ride, segment);
    }

    private OffWayCalculator createOffWayCalculator(DriverScreen ride, Segment segment) {
        return new OffWayCalculator(ride, segment);
    }

    private ClockWayCalculator createClockWayCalculator(DriverScreen ride, Segment segment) {
        return new ClockWayCalculator(ride, segment);
    }

    /**
     * Khởi tạo đối tượng tính tiền theo segment hiện tại
     * - Segment id 3 hoặc 5 bị xóa rồi khởi tạo lại
     */
    private void initSegment() {
        // Once a calculator exists, this never replaces it. Later switches are made by the
        // calculators themselves.
        if (calculator != null) {
            return;
        }
        int segmentID;
        Segment segment = segmentManager.getCurrent();
        if (segment == null) {
            segment = segmentManager.createDefault();
        } else if (segment.getId() == 3) {
            segmentManager.remove(3);
            initSegment();
        } else if (segment.getId() == 5) {
            segmentManager.remove(5);
            initSegment();
        }
        segmentID = segment.getId();
        LogHelper.logDebug("initCalcMoneySegment --------------------- segmentID: " + segmentID);
        // Ids other than 0, 1 and 2 leave calculator unset.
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
    public TrackingType getType() {
        return TrackingType.TAXI_TWO_WAY;
    }

    @Override
    public void refresh() {
        calculator.refresh();
    }

    @Override
    public int getDisplayDistance() {
        return calculator.getDisplayDistance();
    }

    @Override
    public int getDisplayTime() {
        return calculator.getDisplayTime();
    }

    @Override
    public boolean matches(Object other) {
        return calculator.matches(other);
    }

    @Override
    public boolean isActive() {
        return calculator.isActive();
    }

    @Override
    public int getDisplayPrice() {
        return calculator.getDisplayPrice();
    }

    @Override
    public Segment cancelDriverInput() {
        Segment segment = segmentManager.remove(5);
        initSegment();
        return segment;
    }

    @Override
    public Segment cancelBackWay() {
        Segment segment = segmentManager.remove(2);
        initSegment();
        return segment;
    }

    @Override
    public int getTotalPrice() {
        return calculator.getTotalPrice();
    }

    @Override
    public Segment cancelOffWay() {
        // Leaving the off way also drops segment 4. Only the removed segment 3 is returned.
        Segment segment = segmentManager.remove(3);
        segmentManager.remove(4);
        initSegment();
        return segment;
    }

    @Override
    public boolean processPing(DriveRecord data) {
        this.initSegment();
        // The timestamp is overwritten with the arrival time before validation, so the timing
        // checks measure arrival gaps, not time on the device.
        data.timestamp = System.currentTimeMillis();
        calculator.setStartTimeMillis(data.timestamp);
        calculator.setStartMark(data.mark);
        return calculator.processPing(data);
    }

    @Override
    public boolean onLocationChanged(Location location) {
        return false;
    }

    @Override
    public TrackingType getCurrentType() {
        return calculator.getType();
    }

    @Override
    public Segment getSegment() {
        return calculator.getSegment();
    }

    @Override
    public Segment inputPrice(float money) {
        return calculator.inputPrice(money);
    }

    @Override
    public Object start() {
        calculator.start();
        return getType();
    }

    @Override
    public int getFare() {
        return calculator.getFare();
    }

    @Override
    public int getWaitPrice() {
        return calculator.getWaitPrice();
    }

    @Override
    public Segment switchToOffWay(int stopTime) {
        return calculator.switchToOffWay(stopTime);
    }

    @Override
    public boolean notifyUpdate() {
        return calculator.notifyUpdate();
    }

    @Override
    public Segment getLastSegment() {
        return calculator.getLastSegment();
    }

    @Override
    public Object perform(MeterAction meterAction, Object... args) {
        return calculator.perform(meterAction, args);
    }

    @Override
    public int calculateFare() {
        return calculator.calculateFare();
    }

// -------------------------- INNER CLASSES --------------------------

    /**
     * Cơ sở tinh tien
     */
    private abstract class Calculator extends BaseMeterState {

        protected static final int MAX_DELTA_TIME = 60; // Do chenh lech time cho phep cho ban tin ping gan nhat
        protected static final int MAX_MONEY_PER_SECOND = 400; // Do chenh lech tien theo seconds
        protected static final int MAX_VELOCITY = 40; // van toc toi da
        protected static final int MIN_DELTA_TIME = 1;


        private Calculator(DriverScreen ride, Segment segment) {
            super(ride, segment);
            LogHelper.logDebug("Khởi tạo loại tính tiền cho segment id: " + segment.getId());
        }


        public void setMoney(float money) {
            segment.setMoney(money);
        }

        public void setTime(int time) {
            segment.setTime(time);
        }

        public int getDistance(){
            return segment.getTotalDistance();
        }
        public int getTime(){
            return segment.getTime();
        }
        public int getPrice(){
            return segment.getPrice();
        }

        public long getStartTime(){
            return segment.getStartTime();
        }

        protected Segment getCurrentSegment() {
            // The long-way segment (id 1) takes priority over the base clock segment (id 0).
            Segment segment = segments.find(1);
            if (segment == null) {
                return segments.find(0);
            }
            return segment;
        }
        public int getWaitTime(){
            return segment.getWaitTime();
        }

        public void onPing(DriveRecord data) {

        }

        /**
         * Đồng hồ nẩy hợp lệ
         */
        protected boolean isValidClock(DriveRecord pingData, DriveRecord preData) {
            // The first ping has nothing to compare against, so it is always accepted.
            if (preData == null) {
                LogHelper.logDebug("Invalid xung đồng hồ, currentACKPing = null");
                return true;
            }
            // Example: timestamps 10000 and 15000 ms give deltaTime 5 s. A distance gain of 100
            // then gives a velocity of 20, which is below 40 and accepted.
            float deltaTime = (pingData.timestamp - preData.timestamp) / 1000f;
            // After a gap longer than 60 s, the ping is accepted without the distance and velocity
            // checks.
            if (deltaTime > MAX_DELTA_TIME) {
                LogHelper.logDebug("Chấp nhận xung đồng hồ, thời gian giữa 2 bản tin quá lâu, deltaTime: " + deltaTime + "; maxTime: " + MAX_DELTA_TIME);
                LogHelper.logValue(pingData);
                return true;
            }
            // Pings 1 s or less apart are rejected, which also keeps the velocity division below
            // away from zero.
            if (deltaTime <= MIN_DELTA_TIME) {
                LogHelper.logDebug("Invalid xung đồng hồ, thời gian nhỏ hơn 1s: " + (pingData.timestamp - preData.timestamp) + " milli giây");
                return false;
            }
            if ((pingData.clockPrice < 0) || (pingData.clockDistance < 0)) {
                LogHelper.logDebug("Invalid xung đồng hồ, clockPrice = " + pingData.clockPrice + "; clockDistance = " + pingData.clockDistance);
                return false;
            }
            float deltaDistance = pingData.clockDistance - preData.clockDistance;
            // The meter distance may never decrease between accepted pings.
            if (deltaDistance < 0) {
                LogHelper.logDebug("Invalid xung đồng hồ, delta distance = : " + deltaDistance + ", pre distance: " + preData.clockDistance);
                return false;
            }
            float velocity = (deltaDistance / (deltaTime));
            if (velocity >= MAX_VELOCITY) {
                LogHelper.logDebug("Invalid xung đồng hồ, vận tốc quá lớn, velocity: " + velocity + "; deltaTime: " + deltaTime);
                return false;
            }
            return true;
        }


        /**
         * True only when the ride allows long way, the quotation enables it, and the distance has
         * reached longStartMark inclusive.
         */
        protected boolean isLongWayActive(float distance) {
            return ride.allowLongWay && quotation.isLongWayEnabled()
                    && (distance >= quotation.longStartMark);
        }

        protected boolean isWaitTimeEnabled(int distance) {
            return ride.allowWait && isLongWayActive(distance);
        }


        /**
         * Tính cước theo khoảng cách
         *
         * @param distance khoảng cách
         */
        protected abstract float priceForDistance(int distance);

        public void setDistance(int distance) {
            segment.setDistance(distance);
        }

        public void setWaitTime(int time) {
            segment.setPrice(time);
        }

        public void setStartMark(int startMark) {
            segment.setStartMark(startMark);
        }

        public void setAmount(int money) {
            segment.setCurrentTime(money);
        }

        public void setExtraFee(int fee) {
            segment.setExtraFee(fee);
        }

        public void setStartTimeMillis(long startTimeMillis) {
            segment.setStartTimeMillis(startTimeMillis);
        }

        public void setTotalTime(int totalTime) {
            segment.setTotalTime(totalTime);
        }


        @Override
        public void refresh() {
            notifyUpdate();
        }

        @Override
        public boolean processPing(DriveRecord data) {
            return false;
        }

        @Override
        public Segment inputPrice(float money) {
            // The entered amount is truncated to int. The new segment (id 5) starts at distance 0
            // with no wait or extra fee, and the current segment's wait values are cleared.
            Segment newSegment = new Segment(TrackingType.DRIVER_INPUT, 5);
            newSegment.copyFrom(segment);
            newSegment.setDistance(0);
            newSegment.setPrice((int) money);
            newSegment.setStartAddress(CommonUtils2.copy(AppContext.getInstance().currentAddress));
            newSegment.setEndAddress(CommonUtils2.copy(newSegment.startAddress));
            newSegment.setWaitEnabled(false);
            newSegment.setWaitDistance(0);
            newSegment.setWaitPrice(0);
            newSegment.setExtraFee(0);
            segment.setWaitDistance(0);
            segment.setWaitPrice(0);
            segments.add(newSegment);
            // From here on, the driver-input calculator receives every call.
            calculator = createDriverInputCalculator(screen, newSegment);
            return newSegment;
        }

        @Override
        public Object start() {
            screen.onSegmentChanged(segment);
            return null;
        }

        @Override
        public int getFare() {
            return segment.getFare();
        }

        @Nullable
        @Override
        public Segment switchToOffWay(int distance) {
            Segment offSegment = new Segment(TrackingType.OFF_WAY, 3);

            offSegment.copyFrom(segment);
            offSegment.setStartAddress(CommonUtils2.copy(AppContext.getInstance().currentAddress));
            offSegment.setEndAddress(CommonUtils2.copy(offSegment.startAddress));
            // A distance below the segment's own is raised for pricing, but offSegment keeps the
            // distance it copied.
            if (distance < segment.distance) {
                distance = segment.distance;
            } else {
                offSegment.setDistance(distance);
            }
            // Back way and short rides: base price plus price for the distance past startDistance.
            // Long way: long-way price of the whole distance.
            if (calculator.getType() == TrackingType.BACK_WAY) {
                offSegment.setPrice((int) (segment.basePrice + (priceForDistance(distance - segment.startDistance))));
            } else if (isLongWayActive(distance)) {
                offSegment.setPrice(quotation.calculateLongWayPrice(distance, true));
            } else {
                offSegment.setPrice((int) (segment.basePrice + (priceForDistance(distance - segment.startDistance))));
            }
            if (isWaitTimeEnabled(distance)) {
                // Waiting time is measured from the segment list's stopTimeMillis until now.
                long offTime = System.currentTimeMillis() - segments.stopTimeMillis;
                offSegment.setWaitEnabled(true);
                offSegment.setWaitPrice(quotation.calculateWaitPrice(distance, offTime, segment.getFare()));
                offSegment.setWaitDistance((int) quotation.calculateWaitDistance(distance, offTime));
            } else {
                offSegment.setWaitEnabled(false);
                offSegment.setWaitDistance(0);
                offSegment.setWaitPrice(0);
                offSegment.setExtraFee(quotation.calculateFee(segment.getPrice()));
            }
            segment.setWaitDistance(0);
            segment.setWaitPrice(0);
            segments.add(offSegment);
            calculator = createOffWayCalculator(screen, offSegment);
            return offSegment;
        }


        @Override
        public int calculateFare() {
            // With waiting enabled, the wait price is returned on its own. Otherwise the plain
            // fare is returned and the wait fields are cleared.
            if (ride.allowWait && isLongWayActive(segment.distance)) {
                int currentDistance = segment.distance;
                long waitingTime = System.currentTimeMillis() - segments.stopTimeMillis;
                int waitPrice = quotation.calculateWaitPrice(currentDistance, waitingTime, segment.getFare());
                segment.setWaitEnabled(true);
                int waitingDistance = (int) (quotation.calculateWaitDistance(currentDistance, waitingTime));
                segment.setWaitDistance(waitingDistance);
                segment.setWaitPrice(waitPrice);
                return waitPrice;
            } else {
                segment.setWaitEnabled(false);
                segment.setWaitPrice(0);
                segment.setWaitDistance(0);
                return segment.getFare();
            }
        }

        @Override
        public Object perform(MeterAction action, Object... params) {
            if (action == MeterAction.CALC_BACK_PRICE) {
                // Only one back segment (id 2) may exist. A repeat request returns null without
                // changing anything.
                if (segments.find(2) != null) {
                    return null;
                }
                Segment current = calculator.getSegment();
                // params[0] must be an Integer; otherwise the cast or the index fails.
                int distance = (Integer) params[0];
                current.previousDistance = current.distance;
                current.distance = distance;
                // The back price is the price of the full given distance, not of a difference.
                current.backPrice = ((int) (priceForDistance(distance)));
                Segment backSegment = new Segment(TrackingType.BACK_WAY, 2);
                backSegment.copyFrom(current);
                segments.add(backSegment);
                calculator = createBackWayCalculator(screen, backSegment);
                screen.onSegmentChanged(backSegment);
                notifyUpdate();
                return true;
            } else if (action == MeterAction.CONFIRM_PAYMENT) {
                int distance = (Integer) params[0];
                switchToOffWay(distance);
                return true;
            }
            return false;
        }

    }

    private class DriverInputCalculator extends Calculator {
        private DriverInputCalculator(DriverScreen ride, Segment segment) {
            super(ride, segment);
            // Entered prices never charge for waiting, and distance adds nothing (priceForDistance
            // returns 0).
            segment.setWaitEnabled(false);
            segment.setTypeId(5);
        }

        @Override
        protected float priceForDistance(int distance) {
            return 0;
        }

        @Override
        public TrackingType getType() {
            return TrackingType.DRIVER_INPUT;
        }

        @Override
        public int calculateFare() {
            return 0;
        }
    }

    private class OffWayCalculator extends Calculator {
        private OffWayCalculator(DriverScreen ride, Segment segment) {
            super(ride, segment);
            segment.setWaitEnabled(isWaitTimeEnabled(segment.distance));
            segment.setTypeId(4);
        }

        @Override
        protected float priceForDistance(int distance) {
            return 0;
        }

        @Override
        public TrackingType getType() {
            return TrackingType.OFF_WAY;
        }

        @Override
        public int calculateFare() {
            // Waiting is charged only if it was enabled at creation and the distance still reaches
            // longStartMark.
            if (segment.isWaitEnabled() && (segment.distance >= quotation.longStartMark)) {
                return super.calculateFare();
            } else {
                segment.setWaitEnabled(false);
                segment.setWaitPrice(0);
                segment.setWaitDistance(0);
                return segment.getFare();
            }
        }
    }

    private class BackWayCalculator extends Calculator {

        protected int lastDistance;

        protected long lastTime;


        private DriveRecord lastPing;

        private BackWayCalculator(DriverScreen ride, Segment segment) {
            super(ride, segment);
            segment.setWaitEnabled(ride.allowWait);
            segment.setTypeId(3);
        }

        @Override
        protected float priceForDistance(int distance) {
            return quotation.calculateBackWayPrice(distance);
        }

        @Override
        public TrackingType getType() {
            return TrackingType.BACK_WAY;
        }

        @Override
        public boolean processPing(DriveRecord pingData) {
            if (!isValidClock(pingData, lastPing)) {
                return false;
            }
            segment.setDistance(pingData.clockDistance);
            segment.setCurrentTime(pingData.time);
            segment.setClockPrice((pingData.clockPrice));
            segment.setEndAddress(pingData.address);
            segment.setStartMark(pingData.mark);
            lastPing = pingData;
            // The price is recomputed on the first ping, or when the distance has moved by more
            // than 50 either way since the last recompute.
            if ((lastDistance == 0) || ((Math.abs(pingData.clockDistance - lastDistance) > 50))) {
                segment.setPrice((int) (segment.getInitialPrice() + (priceForDistance(segment.distance - segment.startDistance))));
                lastDistance = pingData.clockDistance;
            }
            // The extra fee is refreshed on the first ping, or after the time has changed by at
            // least 60.
            if ((lastTime == 0) || ((Math.abs(pingData.time - lastTime) >= 60))) {

                lastTime = pingData.time;
                segment.extraFee = activity.quotation.calculateFee((int) (lastTime - segment.beginTime));
            }
            screen.onSegmentChanged(segment);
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

        private LongWayCalculator(DriverScreen ride, Segment segment) {
            super(ride, segment);
            // Entering long way drops any back segment (id 2) and off-way segment (id 3).
            segments.remove(2);
            segments.remove(3);
            segment.setWaitEnabled(ride.allowWait);
            segment.setTypeId(2);
        }

        @Override
        protected float priceForDistance(int distance) {
            return quotation.calculateLongWayPrice(distance, true);
        }

        @Override
        public TrackingType getType() {
            return TrackingType.LONG_WAY;
        }

        @Override
        public boolean processPing(DriveRecord pingData) {
            if (!isValidClock(pingData, lastPing)) {
                return false;
            }
            segment.setDistance(pingData.clockDistance);
            segment.setCurrentTime(pingData.time);
            segment.setClockPrice((pingData.clockPrice));
            segment.setEndAddress(pingData.address);
            segment.setStartMark(pingData.mark);
            lastPing = pingData;
            // Unlike back way, only a forward gain of at least 50 triggers a recompute. The price
            // covers the total distance.
            if ((lastDistance == 0 || (pingData.clockDistance - lastDistance) >= 50)) {
                lastDistance = pingData.clockDistance;
                segment.setPrice((int) (priceForDistance(segment.getTotalDistance())));
            }
            if (lastTime == 0 || (pingData.time - lastTime) >= 60) {
                lastTime = pingData.time;
                segment.extraFee = activity.quotation.calculateFee((int) (lastTime - segment.beginTime));
            }
            screen.onSegmentChanged(segment);
            return true;
        }

    }

    /**
     * Khoi tao kieu tinh co ban theo đồng hồ
     */
    private class ClockWayCalculator extends Calculator {

        private boolean pendingOverride = false;

        private boolean longWayEnabled = quotation.isLongWayEnabled() && ride.allowLongWay;

        private DriveRecord lastPing;

        private ClockWayCalculator(DriverScreen ride, Segment segment) {
            super(ride, segment);
            LogHelper.logDebug("ShortWay - isEnableLongWay = " + longWayEnabled + ";main.quotation.longStartMark = " + activity.quotation.longStartMark);
            // The clock calculator resets the ride to its base segment by dropping segments 1 to
            // 3.
            segments.remove(1);
            segments.remove(2);
            segments.remove(3);
            this.segment.setTrackingType(TrackingType.CLOCK);
            this.segment.setWaitEnabled(false);
            this.segment.setWaitDistance(0);
            this.segment.setWaitPrice(0);
            this.segment.setTypeId(1);
            if (CommonUtils2.isEmpty(this.segment.startAddress)) {
                this.segment.setStartAddress(CommonUtils2.copy(session.startPoint.address));
            }
            if (CommonUtils2.isEmpty(this.segment.endAddress)) {
                this.segment.setEndAddress(CommonUtils2.copy(this.segment.startAddress));
            }
        }

        @Override
        protected float priceForDistance(int distance) {
            return quotation.calculateClockPrice(distance);
        }

        @Override
        protected boolean isValidClock(DriveRecord pingData, DriveRecord preData) {
            if (!super.isValidClock(pingData, preData)) {
                return false;
            }
            if (preData == null) {
                lastPing = pingData;
                return true;
            }
            // Whole seconds here, so the allowance below uses truncated time.
            int deltaTime = (int) ((pingData.timestamp - preData.timestamp) / 1000);
            // A long gap arms a one-time pass for the next ping's price jump.
            if (deltaTime > 60) { //đứt liên lạc quá lâu
                pendingOverride = true;
                return true;
            }
            int deltaMoney = pingData.clockPrice - preData.clockPrice;
            // Example: 5 s between pings allows the price to rise by up to 2000 (5 × 400). A drop
            // in price is always out of range.
            if ((deltaMoney < 0) || (deltaMoney > (deltaTime * MAX_MONEY_PER_SECOND))) {
                // The first out-of-range price after a long gap is accepted once, and the pass is
                // cleared.
                if (pendingOverride) {
                    pendingOverride = false;
                } else {
                    LogHelper.logDebug("Invalid xung đồng hồ, sai tiền: deltaMoney = " + deltaMoney + "; pre price = " + preData.clockPrice + "; deltaTime = " + deltaTime);
                    return false;
                }

            }
            pendingOverride = false;
            lastPing = pingData;
            return true;
        }

        @Override
        public TrackingType getType() {
            return TrackingType.CLOCK;
        }

        @Override
        public boolean processPing(DriveRecord pingData) {
            if (!isValidClock(pingData, lastPing)) {
                return false;
            }
            segment.setPrice((pingData.clockPrice));
            segment.setClockPrice((pingData.clockPrice));
            segment.setDistance(pingData.clockDistance);
            segment.setCurrentTime(pingData.time);
            segment.setExtraFee(pingData.fee);
            segment.setEndAddress(pingData.address);
            segment.setStartMark(pingData.mark);
            screen.onSegmentChanged(segment);
            // Strictly above longStartMark, the ride switches to a long-way segment (id 1) counted
            // from distance 0 and time 0. This ping stays priced by the clock.
            if (longWayEnabled && (pingData.clockDistance > quotation.longStartMark)) {
                Segment segment1 = new Segment(TrackingType.LONG_WAY, 1);
                segment1.copyFrom(segment);
                segment1.setStartDistance(0);
                segment1.setBeginTime(0);
                segments.add(segment1);
                calculator = createLongWayCalculator(screen, segment1);
                notifyUpdate();
            }
            return true;
        }

        @Override
        public int calculateFare() {
            return getFare();
        }
    }
}

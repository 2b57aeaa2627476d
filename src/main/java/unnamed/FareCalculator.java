package unnamed;

import android.location.Location;

import androidx.annotation.Nullable;

/**
 * Fare meter whose behaviour depends on a swappable inner state. Every Lifecycle call is forwarded
 * to currentState, and the states replace it themselves when the mode changes. Segments are kept
 * in rateTable and looked up by kind number.
 */
public class FareCalculator implements Lifecycle {

    // region BaseCalcState -->

    protected abstract class BaseCalcState extends BaseMeterState {

        /**
         * Behaviour shared by all meter states: overtime pricing, switching to back-way, off-way
         * and driver-entered pricing, and ping validation. A switch adds a segment to rateTable
         * and replaces FareCalculator.this.currentState, so the calling state is not used
         * afterwards.
         */
        protected static final int MODE_CLOCK = 1;
        protected static final int MAX_MONEY_PER_MINUTE = 600;
        protected static final int MAX_GAP_SECONDS = 60;
        protected static final int MAX_SPEED = 40;

        protected BaseCalcState(DriverScreen context, Trip.Segment activeState) {
            super(context, activeState);
        }

        @Override

        public int getSegmentFare() {
            return this.activeState.getFare();
        }

        @Override
        public int calculateFare() {
            // With overtime off, this clears the segment's overtime fields and returns the plain
            // segment fare. With it on, it first stores the overtime block and price on the
            // segment, then returns the block instead of getSegmentFare.
            if (!this.context.overtimeEnabled) {
                this.activeState.setOvertimeEnabled(false);
                this.activeState.setOvertimeBlock(0);
                this.activeState.setOvertimePrice(0);
            } else {
                int i = this.activeState.endDistance;
                // Elapsed time counts from rateTable.startedAt, so overtime covers the whole trip,
                // not only this segment.
                long elapsed = System.currentTimeMillis() - this.rateTable.startedAt;
                int overtimeBlock = FareCalculator.this.settings.calcOvertimeBlock(i, elapsed, this.activeState.getFare());
                int overtimePrice = (int) FareCalculator.this.settings.calcOvertimePrice(i, elapsed);
                this.activeState.setOvertimeEnabled(true);
                this.activeState.setOvertimePrice(overtimePrice);
                this.activeState.setOvertimeBlock(overtimeBlock);
                return overtimeBlock;
            }
            return this.activeState.getFare();
        }

        /**
         * Prefers the kind 1 segment and falls back to kind 0. Returns null if neither is in the
         * table.
         */
        protected Trip.Segment findLastWaySegment() {
            Trip.Segment segment = FareCalculator.this.rateTable.findByKind(1);
            if (segment == null) {
                segment = FareCalculator.this.rateTable.findByKind(0);
            }
            return segment;
        }

        @Override
        public Trip.Segment enterDriverPrice(float f) {
            Trip.Segment segment = new Trip.Segment(TrackingType.DRIVER_INPUT, 5);
            segment.setPrevious(this.activeState);

            segment.setDistance(0);
            segment.setPrice((int) f);
            segment.setStartLocation(CompareUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            segment.setEndLocation(CompareUtils2.copyLatLng(segment.startLocation));
            segment.setOvertimeEnabled(false);
            segment.setOvertimeBlock(0);
            segment.setOvertimePrice(0);
            segment.setEndTimeFee(0);
            // Trả về state theo pp nhập liệu
            this.activeState.setOvertimeBlock(0);
            this.activeState.setOvertimePrice(0);
            // The segment must be in the table before the state switch. cancelDriverInput later
            // removes it by kind 5.
            FareCalculator.this.rateTable.add(segment);
            FareCalculator.this.currentState = createDriverInputState(this.context, segment);
            return segment;
        }

        @Override
        public Object start() {
            context.updateSegment(activeState);
            LogHelper.logDebug("CalcPriceByGoWay - Đối tượng tính tiền: " + getType());
            return null;
        }

        @Override
        @Nullable
        public Trip.Segment switchToBackWay() {
            Trip.Segment segment = new Trip.Segment(TrackingType.BACK_WAY, 2);
            segment.setPrevious(this.activeState);
            int i = this.activeState.getDistance();
            float f = (i * 1.0f) / 2.0f;
            segment.setStartDistance((int) f);
            segment.setDistance(i);
            segment.setStartPrice(FareCalculator.this.settings.calcHalfWayPrice(f));
            segment.setPrice(FareCalculator.this.settings.calcBackWayPrice(segment.startPrice, this.activeState.endDistance));
            segment.setStartLocation(CompareUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            segment.setEndLocation(CompareUtils2.copyLatLng(segment.startLocation));

            // Overtime applies only when long-way pricing covers the full distance. Otherwise a
            // time fee based on the active segment's end time is charged instead.
            if (isOvertimeApplicable(segment.getDistance())) {
                long elapsed = System.currentTimeMillis() - this.rateTable.startedAt;
                int overtimeBlock = FareCalculator.this.settings.calcOvertimeBlock(segment.getDistance(), elapsed, this.activeState.getFare());
                int overtimePrice = (int) FareCalculator.this.settings.calcOvertimePrice(segment.getDistance(), elapsed);
                segment.setOvertimeEnabled(true);
                segment.setOvertimeBlock(overtimeBlock);
                segment.setOvertimePrice(overtimePrice);
            } else {
                int timeFee = FareCalculator.this.settings.calcTimeFee(this.activeState.getEndTime());
                segment.setOvertimeEnabled(false);
                segment.setOvertimeBlock(0);
                segment.setOvertimePrice(0);
                segment.setEndTimeFee(timeFee);
            }

            // The outgoing segment's overtime is zeroed at every switch, so only the newest
            // segment carries overtime.
            this.activeState.setOvertimeBlock(0);
            this.activeState.setOvertimePrice(0);

            FareCalculator.this.rateTable.add(segment);
            FareCalculator.this.currentState = createBackWayState(this.context, segment);
            return segment;
        }

        @Override
        @Nullable
        public Trip.Segment switchToOffWay(int i) {
            addLongWaySegment(i);
            Trip.Segment segment = new Trip.Segment(TrackingType.OFF_WAY, 3);
            segment.setPrevious(this.activeState);
            segment.setDistance(i);
            if (isLongWay(i)) {
                segment.setPrice(FareCalculator.this.settings.calcLongWayPrice((float) i));
            } else {
                segment.setPrice(FareCalculator.this.settings.calcPrice((float) i));
            }
            segment.setStartLocation(CompareUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            segment.setEndLocation(CompareUtils2.copyLatLng(segment.startLocation));

            if (isOvertimeApplicable(i)) {
                long elapsed = System.currentTimeMillis() - this.rateTable.startedAt;
                int overtimeBlock = FareCalculator.this.settings.calcOvertimeBlock(i, elapsed, this.activeState.getFare());
                int overtimePrice = (int) FareCalculator.this.settings.calcOvertimePrice(i, elapsed);
                segment.setOvertimeEnabled(true);
                segment.setOvertimeBlock(overtimeBlock);
                segment.setOvertimePrice(overtimePrice);
            } else {
                int timeFee = FareCalculator.this.settings.calcTimeFee(this.activeState.getEndTime());
                segment.setOvertimeEnabled(false);
                segment.setOvertimeBlock(0);
                segment.setOvertimePrice(0);
                segment.setEndTimeFee(timeFee);
            }

            this.activeState.setOvertimeBlock(0);
            this.activeState.setOvertimePrice(0);
            FareCalculator.this.rateTable.add(segment);
            FareCalculator.this.currentState = createOffWayState(this.context, segment);
            return segment;
        }


        /**
         * Records the long-way portion as its own segment, from the kind 0 segment's end distance
         * up to time. End readings come from the kind 1 segment when present, else from kind 0.
         * Returns null without touching the table when long-way pricing does not apply. The kind 0
         * segment is read without a null check, so it must exist.
         */
        public Trip.Segment addLongWaySegment(int time) {
            if (!isLongWay(time)) return null;
            Trip.Segment currentSegment = new Trip.Segment(  TrackingType.LONG_WAY,  4);
            currentSegment.setStage(2);
            Trip.Segment clockSegment = this.rateTable.getByKind(0);
            Trip.Segment priceSegment = this.rateTable.getByKind(1);
            if (priceSegment != null) {
                currentSegment.endTime = priceSegment.endTime;
                currentSegment.endClockPrice = priceSegment.endClockPrice;
                currentSegment.endValue = priceSegment.endValue;
                currentSegment.endStatus = priceSegment.endStatus;
                currentSegment.endLocation = CompareUtils2.copyLatLng(priceSegment.endLocation);
                currentSegment.endTimeFee = priceSegment.endTimeFee;
            } else {
                currentSegment.endTime = clockSegment.endTime;
                currentSegment.endClockPrice = clockSegment.endClockPrice;
                currentSegment.endValue = clockSegment.endValue;
                currentSegment.endStatus = clockSegment.endStatus;
                currentSegment.endLocation = CompareUtils2.copyLatLng(clockSegment.endLocation);
                currentSegment.endTimeFee = clockSegment.endTimeFee;
            }
            currentSegment.startDistance = clockSegment.endDistance;
            currentSegment.endDistance = time;
            currentSegment.startTime = clockSegment.endTime;
            currentSegment.startClockPrice = clockSegment.endClockPrice;
            currentSegment.startPrice = clockSegment.endPrice;
            currentSegment.startTimeFee = clockSegment.endTimeFee;
            currentSegment.startLocation = CompareUtils2.copyLatLng(clockSegment.endLocation);
            // Replaces the end location copied above with the current position.
            currentSegment.endLocation = CompareUtils2.copyLatLng(AppContext.getInstance().currentLocation);
            currentSegment.setDistance(time);
            currentSegment.setPrice(FareCalculator.this.settings.calcLongWayPrice((float) time));
            if (isOvertimeApplicable(time)) {
                long millisecond = System.currentTimeMillis() - this.rateTable.startedAt;
                // Overtime here is based on this segment's own fare, not the active segment's.
                int overtimeInBlock = FareCalculator.this.settings.calcOvertimeBlock(time, millisecond, currentSegment.getFare());
                int overtimePrice = (int) FareCalculator.this.settings.calcOvertimePrice(time, millisecond);
                currentSegment.setOvertimeEnabled(true);
                currentSegment.setOvertimeBlock(overtimeInBlock);
                currentSegment.setOvertimePrice(overtimePrice);
            } else {
                int fareOnDistance = FareCalculator.this.settings.calcTimeFee(currentSegment.endTime);
                currentSegment.setOvertimeEnabled(false);
                currentSegment.setOvertimePrice(0);
                currentSegment.setOvertimeBlock(0);
                currentSegment.setEndTimeFee(fareOnDistance);
            }

            FareCalculator.this.rateTable.add(currentSegment);
            return currentSegment;
        }

        /**
         * Filters meter pings; receivedAt must be set on both records and gaps are measured in
         * seconds. The order of checks matters. A gap over 60 s is accepted before the price,
         * distance and speed checks run, so any reading after a long pause passes. With no
         * previous ping, the reading is accepted.
         */
        protected boolean isValidPing(DriveRecord record, DriveRecord pre) {
            if (pre == null) {
                LogHelper.logDebug("Invalid xung đồng hồ, currentACKPing = null");
                return true;
            }

            float deltaTime = (record.receivedAt - pre.receivedAt) / 1000.f;
            if (deltaTime > 60.f) {
                LogHelper.logDebug("Chấp nhận xung đồng hồ, thời gian giữa 2 bản tin quá lâu, deltaTime: " + deltaTime + "; maxTime: " + 60);
                LogHelper.logValue(record);
                return true;
            }
            // Pings 1 s or less apart are rejected, which also keeps the speed division below away
            // from a near-zero divisor.
            if (deltaTime <= 1) {
                LogHelper.logDebug("Invalid xung đồng hồ, thời gian nhỏ hơn 1s: " + (record.receivedAt - pre.receivedAt) + " milli giây");
                return false;
            }
            if (record.price < 0 || record.distance < 0) {
                LogHelper.logDebug("Invalid xung đồng hồ, clockPrice = " + record.price + "; clockDistance = " + record.distance);
                return false;
            }

            float deltaDistance = record.distance - pre.distance;
            if (deltaDistance < 0) {
                LogHelper.logDebug("Invalid xung đồng hồ, delta distance = : " + deltaDistance + ", pre distance: " + pre.distance);
                return false;
            }

            // Speed is in distance units per second. For example, 300 over 10 s gives 30 and
            // passes; 400 over 10 s gives 40 and is rejected.
            float velocity = deltaDistance / deltaTime;

            if (velocity >= 40) {
                LogHelper.logDebug("Invalid xung đồng hồ, vận tốc quá lớn, velocity: " + velocity + "; deltaTime: " + deltaTime);
                return false;
            }

            return true;
        }

        /**
         * True only when long-way is enabled on the screen, long-way pricing is configured, and
         * the argument is at or above longWayDistance.
         */
        protected boolean isLongWay(float time) {
            return this.context.longWayEnabled && FareCalculator.this.settings.hasLongWayPricing() && time >= ((float) FareCalculator.this.settings.longWayDistance);
        }

        /**
         * Implies isLongWay, so overtime never applies below longWayDistance.
         */
        protected boolean isOvertimeApplicable(int time) {
            return this.context.overtimeEnabled && isLongWay(time);
        }

        @Override
        public Object perform(MeterAction meterAction, Object... objArr) {
            // Adds a back-way segment at most once. If a kind 2 segment already exists, it returns
            // null and changes nothing. Every other action returns TRUE.
            if (meterAction == MeterAction.CALC_BACK_PRICE) {
                if (this.rateTable.findByKind(2) != null) {
                    return null;
                }

                // Create the return state
                Trip.Segment segment = new Trip.Segment(TrackingType.BACK_WAY, 2);
                Trip.Segment backWayState = this.activeState;

                if (backWayState != null) {
                    segment.startPrice = backWayState.endPrice;
                    segment.endPrice = this.meterConfig.quotation.calcBackWayPrice(segment.startPrice, backWayState.endDistance);

                    // The new segment starts and ends at the active segment's end, so it has zero
                    // length until readings arrive.
                    segment.startDistance = segment.endDistance = backWayState.endDistance;
                    segment.startTime = segment.endTime = backWayState.endTime;

                    segment.setStartLocation(AppContext.getInstance().currentLocation);
                    segment.setEndLocation(segment.startLocation);
                }

                this.trip.getSegments().add(segment);

                FareCalculator.this.currentState = createBackWayState(this.context, segment);
                this.context.updateSegment(segment);
                notifyChanged();
                return Boolean.TRUE;
            }
            return Boolean.TRUE;
        }
    }

    // endregion

    // region LongWayState -->

    protected class LongWayState extends BaseCalcState {

        /**
         * State used once distance passes longWayDistance. The price is the segment's startPrice
         * plus a long-way increment, recomputed in distance and time steps rather than on every
         * ping.
         */
        protected int lastDistanceSent;
        protected long lastTimeSent;

        private DriveRecord previousPing;

        protected LongWayState(DriverScreen context, Trip.Segment activeState) {
            super(context, activeState);
            initLongWay();
        }

        /**
         * Entering long-way mode drops any kind 2 and kind 3 segments.
         */
        private void initLongWay() {
            rateTable.removeByKind(2);
            rateTable.removeByKind(3);

            this.activeState.setOvertimeEnabled(context.overtimeEnabled);
            activeState.setStage(2);
        }

        @Override
        public TrackingType getType() {
            return TrackingType.LONG_WAY;
        }

        @Override
        public boolean onRecord(DriveRecord record) {
            // receivedAt is stamped here as well, because isValidPing reads it.
            record.receivedAt = System.currentTimeMillis();
            if (!isValidPing(record, previousPing)) return false;
            this.activeState.setDistance(record.distance);
            this.activeState.setEndTime(record.duration);
            this.activeState.setClockPrice(record.price);
            this.activeState.setEndLocation(record.location);
            this.activeState.setMeterStatus(record.status);
            // Only accepted pings become the baseline, so a rejected reading does not shift the
            // next delta.
            previousPing = record;

            // Tính lại giá cước
            int lastDistance = lastDistanceSent;
            // Recomputes on the first ping, then whenever distance has grown by 50 since the last
            // recompute. Starting from 1200, a reading of 1240 keeps the old price and 1250
            // updates it. While the last sent distance stays 0, it recomputes on every ping.
            if (lastDistance == 0 || record.distance - lastDistance >= 50) {
                this.lastDistanceSent = record.distance;
                this.activeState.endPrice = this.activeState.startPrice + this.meterConfig.quotation.calcLongWayIncrement(record.distance - this.activeState.startDistance);
            }
            int time = record.duration;
            long timeL = lastTimeSent;
            // The time fee uses the same stepping, every 60 of duration. The fee covers only the
            // time since the segment's startTime.
            if (timeL == 0 || time - timeL >= 60) {
                this.lastTimeSent = time;
                this.activeState.endTimeFee = this.meterConfig.quotation.calcTimeFee(time - this.activeState.startTime);
            }
            context.updateSegment(activeState);
            return true;
        }

        @Override
        public Object perform(MeterAction meterAction, Object... objArr) {
            // objArr[0] must be an Integer distance; the price for it is returned without changing
            // the segment. UPDATE_PRICE_MANUAL expects [distance, price] as Integers and
            // overwrites both.
            if (meterAction == MeterAction.CALC_BACK_PRICE_MANUAL) {
                return this.meterConfig.quotation.calcLongWayIncrement((((Integer) objArr[0]).intValue() - this.activeState.startDistance)) + this.activeState.startPrice;

            } else if (meterAction == MeterAction.UPDATE_PRICE_MANUAL) {
                this.activeState.setDistance(((Integer) objArr[0]).intValue());
                this.activeState.setPrice(((Integer) objArr[1]).intValue());
                return Boolean.TRUE;
            }
            return super.perform(meterAction, objArr);
        }
    }

    // endregion

    // region ClockState -->

    protected class ClockState extends BaseCalcState {

        // region Field

        private boolean overtimeFlag = false;
        /**
         * Read once when the state is built, so later changes to the pricing or the screen flag do
         * not affect this state. The clock state follows the meter's own price and distance until
         * the switch to long-way.
         */
        private boolean clockEnabledAtStart = this.meterConfig.quotation.hasLongWayPricing() && this.context.longWayEnabled;
        private DriveRecord preClockAck;

        protected ClockState(DriverScreen context, Trip.Segment activeState) {
            super(context, activeState);
            initClock();
        }

        /**
         * Entering clock mode drops kinds 1, 2 and 3 and resets the segment to CLOCK with no
         * overtime. Invalid locations are filled from the trip start point.
         */
        private void initClock() {
            FareCalculator.this.rateTable.removeByKind(1);
            rateTable.removeByKind(2);
            rateTable.removeByKind(3);

            this.activeState.setType(TrackingType.CLOCK);
            this.activeState.setOvertimeEnabled(false);
            this.activeState.setOvertimePrice(0);
            this.activeState.setOvertimeBlock(0);
            this.activeState.setStage(1);

            if (CompareUtils2.isInvalidLatLng(this.activeState.startLocation)) {
                this.activeState.setStartLocation(CompareUtils2.copyLatLng(this.trip.startPoint.latLng));
            }
            if (CompareUtils2.isInvalidLatLng(this.activeState.endLocation)) {
                this.activeState.setEndLocation(CompareUtils2.copyLatLng(this.activeState.startLocation));
            }
        }

        // endregion

        // region Override methods

        @Override
        public TrackingType getType() {
            return TrackingType.CLOCK;
        }

        @Override
        public boolean onRecord(DriveRecord ack) {
            if (!isValidPing(ack, preClockAck)) {
                return false;
            }

            this.activeState.setPrice(ack.price);
            this.activeState.setClockPrice(ack.price);
            this.activeState.setDistance(ack.distance);
            this.activeState.setEndTime(ack.duration);
            this.activeState.setEndTimeFee(0);
            this.activeState.setEndLocation(ack.location);
            this.activeState.setMeterStatus(ack.status);
            this.context.updateSegment(this.activeState);
            // The baseline is updated only after the ping passes.
            this.preClockAck = ack;

            // Switches once distance is strictly greater than longWayDistance, whereas isLongWay
            // uses at-or-above. The new kind 1 segment starts at this reading, so long-way
            // increments count from here.
            if (clockEnabledAtStart && ack.distance > FareCalculator.this.settings.longWayDistance) {
                Trip.Segment newSegment = new Trip.Segment(TrackingType.LONG_WAY, 1);
                newSegment.setDistance(newSegment.startDistance = ack.distance);
                newSegment.setEndTime(newSegment.startTime = ack.duration);
                newSegment.setPrice(ack.price);
                newSegment.setClockPrice(ack.price);
                newSegment.startPrice = ack.price;
                newSegment.setStartLocation(CompareUtils2.copyLatLng(ack.location));
                newSegment.setEndLocation(CompareUtils2.copyLatLng(ack.location));
                this.trip.getSegments().add(newSegment);
                FareCalculator.this.currentState = createLongWayState(this.context, newSegment);
                notifyChanged();
            }
            return true;
        }

        @Override
        public int calculateFare() {
            return getSegmentFare();
        }

        /**
         * Adds a money check on top of the base checks. Seconds are truncated to int here. A 60.5
         * s gap passes the base check's early exit but counts as 60 here, so the money check still
         * runs, with a cap of 36000.
         */
        @Override
        protected boolean isValidPing(DriveRecord currentACKPing, DriveRecord pre) {
            if (!super.isValidPing(currentACKPing, pre)) return false;
            if (pre == null) return true;

            int deltaTime = (int) ((currentACKPing.receivedAt - pre.receivedAt) / 1000L);
            if (deltaTime > 60) {
                // After a gap over 60 s, the next ping also skips the money check once, and then
                // the flag clears.
                overtimeFlag = true;
                return true;
            }

            // The price may rise by at most 600 per second, so a 5 s gap allows 3000. A drop in
            // price is rejected.
            int maxOffsetPrice = deltaTime * 600;
            int deltaMoney = currentACKPing.price - pre.price;
            if ((deltaMoney < 0 || deltaMoney > maxOffsetPrice) && !overtimeFlag) {
                LogHelper.logDebug("Invalid xung đồng hồ, sai tiền: deltaMoney = " + deltaMoney + "; " + "pre price = " + pre.price + "; " + "deltaTime = " + deltaTime);
                return false;
            }
            if (overtimeFlag) {
                overtimeFlag = false;
            }
            return true;
        }

        @Override
        public Object perform(MeterAction meterAction, Object... objArr) {
            if (meterAction == MeterAction.CALC_BACK_PRICE_MANUAL) {
                // The back price is derived from the given distance alone, through the quotation
                // model.
                return this.meterConfig.quotation.calcManualBackPrice(((Integer) objArr[0]).intValue());
            } else if (meterAction == MeterAction.UPDATE_PRICE_MANUAL) {
                this.activeState.setDistance(((Integer) objArr[0]).intValue());
                this.activeState.setPrice(((Integer) objArr[1]).intValue());
                return Boolean.TRUE;
            }
            return super.perform(meterAction, objArr);
        }
    }

    // endregion

    // region OffWayState -->


    protected class OffWayState extends BaseCalcState {

        /**
         * An off-way segment has a fixed distance and price, and meter readings are ignored.
         * Overtime is enabled only when isOvertimeApplicable holds for its end distance.
         */
        protected OffWayState(DriverScreen context, Trip.Segment state) {
            super(context, state);
            // Init
            state.setOvertimeEnabled(isOvertimeApplicable(state.endDistance));
            state.setOvertimeBlock(0);
            state.setOvertimePrice(0);
            state.setStage(3);
        }

        @Override
        public int calculateFare() {
            // The overtime fare needs both the flag and a distance at or above longWayDistance.
            // Otherwise the plain segment fare is returned.
            if (this.activeState.isOvertimeEnabled() && this.activeState.endDistance >= FareCalculator.this.settings.longWayDistance) {
                return super.calculateFare();
            }
            return getSegmentFare();
        }

        @Override
        public boolean onRecord(DriveRecord record) {
            return false;
        }

        @Override
        public TrackingType getType() {
            return TrackingType.OFF_WAY;
        }

        @Override
        @Nullable
        public Trip.Segment switchToBackWay() {
            Trip.Segment segment = new Trip.Segment(TrackingType.BACK_WAY,  2);

            int l = this.activeState.getDistance();
            float f = (l * 1.0f) / 2.0f;

            segment.setStartDistance((int) f);
            segment.setDistance(l);
            segment.setStartPrice(FareCalculator.this.settings.calcHalfWayPrice(f));
            segment.setPrice(FareCalculator.this.settings.calcBackWayPrice(segment.startPrice, this.activeState.endDistance));
            segment.setClockPrice(this.activeState.getClockPrice());
            segment.setStartTime(this.activeState.getDuration());
            segment.setEndTime(this.activeState.getDuration());
            segment.setStartTimeFee(this.activeState.getTimeFee());
            segment.setEndTimeFee(this.activeState.getTimeFee());
            segment.setStartLocation(CompareUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            segment.setEndLocation(CompareUtils2.copyLatLng(segment.startLocation));

            if (isOvertimeApplicable(l)) {
                long elapsed = System.currentTimeMillis() - this.rateTable.startedAt;
                int overtimeBlock = FareCalculator.this.settings.calcOvertimeBlock(l, elapsed, this.activeState.getFare());
                int overtimePrice = (int) FareCalculator.this.settings.calcOvertimePrice(l, elapsed);
                segment.setOvertimeEnabled(true);
                segment.setOvertimeBlock(overtimeBlock);
                segment.setOvertimePrice(overtimePrice);
            } else {
                int timeFee = FareCalculator.this.settings.calcTimeFee(this.activeState.getEndTime());
                segment.setOvertimeEnabled(false);
                segment.setOvertimeBlock(0);
                segment.setOvertimePrice(0);
                segment.setEndTimeFee(timeFee);
            }

            this.activeState.setOvertimeBlock(0);
            this.activeState.setOvertimePrice(0);
            FareCalculator.this.rateTable.add(segment);
            FareCalculator.this.currentState = createBackWayState(this.context, segment);
            return segment;
        }

        @Override
        @Nullable
        public Trip.Segment switchToOffWay(int i) {
            addLongWaySegment(i);
            this.activeState.setDistance(i);
            if (isLongWay(i)) {
                this.activeState.setPrice(FareCalculator.this.settings.calcLongWayPrice((float) i));
            } else {
                this.activeState.setPrice(FareCalculator.this.settings.calcPrice((float) i));
            }
            this.activeState.setEndLocation(CompareUtils2.copyLatLng(AppContext.getInstance().currentLocation));

            if (isOvertimeApplicable(i)) {
                long elapsed = System.currentTimeMillis() - this.rateTable.startedAt;
                int overtimeBlock = FareCalculator.this.settings.calcOvertimeBlock(i, elapsed, this.activeState.getFare());
                int overtimePrice = (int) FareCalculator.this.settings.calcOvertimePrice(i, elapsed);
                this.activeState.setOvertimeEnabled(true);
                this.activeState.setOvertimeBlock(overtimeBlock);
                this.activeState.setOvertimePrice(overtimePrice);
            } else {
                int timeFee = FareCalculator.this.settings.calcTimeFee(this.activeState.getEndTime());
                this.activeState.setOvertimeEnabled(false);
                this.activeState.setOvertimePrice(0);
                this.activeState.setOvertimeBlock(0);
                this.activeState.setEndTimeFee(timeFee);
            }

            return this.activeState;
        }
    }

    // endregion

    // region DriverInputState -->

    protected class DriverInputState extends BaseCalcState {

        /**
         * The driver-entered price ignores readings, and calculateFare returns 0.
         */
        protected DriverInputState(DriverScreen context, Trip.Segment activeState) {
            super(context, activeState);
            // Init value
            activeState.setOvertimeEnabled(false);
            activeState.setOvertimeBlock(0);
            activeState.setOvertimePrice(0);
            activeState.setStage(5);
        }

        @Override
        public boolean onRecord(DriveRecord record) {
            return false;
        }

        @Override
        public int calculateFare() {
            return 0;
        }

        @Override
        public TrackingType getType() {
            return TrackingType.DRIVER_INPUT;
        }

        @Nullable
        @Override
        public Trip.Segment switchToOffWay(int i) {
            addLongWaySegment(i);
            this.activeState.setDistance(i);
            if (isLongWay(i)) {
                this.activeState.setPrice(FareCalculator.this.settings.calcLongWayPrice((float) i));
            } else {
                this.activeState.setPrice(FareCalculator.this.settings.calcPrice((float) i));
            }
            this.activeState.setEndLocation(CompareUtils2.copyLatLng(AppContext.getInstance().currentLocation));

            if (isOvertimeApplicable(i)) {
                long elapsed = System.currentTimeMillis() - this.rateTable.startedAt;
                int overtimeBlock = FareCalculator.this.settings.calcOvertimeBlock(i, elapsed, this.activeState.getFare());
                int overtimePrice = (int) FareCalculator.this.settings.calcOvertimePrice(i, elapsed);
                this.activeState.setOvertimeEnabled(true);
                this.activeState.setOvertimeBlock(overtimeBlock);
                this.activeState.setOvertimePrice(overtimePrice);
            } else {
                int timeFee = FareCalculator.this.settings.calcTimeFee(this.activeState.getEndTime());
                this.activeState.setOvertimeEnabled(false);
                this.activeState.setOvertimePrice(0);
                this.activeState.setOvertimeBlock(0);
                this.activeState.setEndTimeFee(timeFee);

            }

            return this.activeState;
        }

        @Nullable
        @Override
        public Trip.Segment switchToBackWay() {
            Trip.Segment segment = new Trip.Segment(TrackingType.BACK_WAY,  2);

            int l = this.activeState.getDistance();
            float p = (l * 1.0f) / 2.0f;

            segment.setStartDistance((int) p);
            segment.setDistance(l * 1);
            segment.setStartPrice(FareCalculator.this.settings.calcHalfWayPrice(p));
            segment.setPrice(FareCalculator.this.settings.calcBackWayPrice(segment.startPrice, this.activeState.endDistance));
            segment.setClockPrice(this.activeState.getClockPrice());
            segment.setStartTime(this.activeState.getDuration());
            segment.setEndTime(this.activeState.getDuration());
            segment.setStartTimeFee(this.activeState.getTimeFee());
            segment.setEndTimeFee(this.activeState.getTimeFee());
            segment.setStartLocation(CompareUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            segment.setEndLocation(CompareUtils2.copyLatLng(segment.startLocation));

            if (isOvertimeApplicable(l)) {
                long elapsed = System.currentTimeMillis() - this.rateTable.startedAt;
                int overtimeBlock = FareCalculator.this.settings.calcOvertimeBlock(l, elapsed, this.activeState.getFare());
                int overtimePrice = (int) FareCalculator.this.settings.calcOvertimePrice(l, elapsed);
                segment.setOvertimeEnabled(true);
                segment.setOvertimeBlock(overtimeBlock);
                segment.setOvertimePrice(overtimePrice);
            } else {
                int timeFee = FareCalculator.this.settings.calcTimeFee(this.activeState.getEndTime());
                segment.setOvertimeEnabled(false);
                segment.setOvertimeBlock(0);
                segment.setOvertimePrice(0);
                segment.setEndTimeFee(timeFee);
            }

            this.activeState.setOvertimePrice(0);
            this.activeState.setOvertimeBlock(0);
            FareCalculator.this.rateTable.add(segment);
            FareCalculator.this.currentState = createBackWayState(this.context, segment);
            return segment;
        }
    }

    // endregion

    // region BackWayState -->

    protected class BackWayState extends BaseCalcState {
        /**
         * Follows meter readings without isValidPing. Overtime follows the screen flag.
         */
        protected BackWayState(DriverScreen context, Trip.Segment activeState) {
            super(context, activeState);
            activeState.setOvertimeEnabled(this.context.overtimeEnabled);
            activeState.setStage(4);
        }

        protected long lastSentTime;

        @Override
        public TrackingType getType() {
            return TrackingType.BACK_WAY;
        }

        @Override
        public boolean onRecord(DriveRecord record) {
            this.activeState.setEndTime(record.duration);
            this.activeState.setDistance(record.distance);
            this.activeState.setClockPrice(record.price);
            this.activeState.setEndLocation(record.location);

            int time = record.duration;
            long timeL = lastSentTime;
            // The time fee is recomputed on the first reading and then every 60 of duration,
            // counting from the segment's startTime. Distance and clock price update on every
            // reading.
            if (timeL == 0 || time - timeL >= 60) {
                this.lastSentTime = time;
                this.activeState.setEndTimeFee(this.meterConfig.quotation.calcTimeFee(time - this.activeState.startTime));
            }

            context.updateSegment(activeState);
            return true;
        }

        @Override
        @Nullable
        public Trip.Segment switchToOffWay(int i) {
            addLongWaySegment(i);

            Trip.Segment segment = new Trip.Segment(TrackingType.OFF_WAY, 3);
            segment.setDistance(i);
            if (isLongWay(i)){
                segment.setPrice(FareCalculator.this.settings.calcLongWayPrice((float) i));
            } else {
                segment.setPrice(FareCalculator.this.settings.calcPrice((float) i));
            }
            segment.setStartLocation(CompareUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            segment.setEndLocation(CompareUtils2.copyLatLng(segment.startLocation));

            // The off-way segment continues from the kind 1 segment, or kind 0 if there is none,
            // not from the back-way segment. One of them must exist, since it is dereferenced. Its
            // getFare becomes both the start and end time fee.
            Trip.Segment backWaySegment = findLastWaySegment();

            segment.setStartDistance(backWaySegment.getDistance());
            segment.setStartPrice(backWaySegment.getPrice());
            segment.setStartTime(backWaySegment.getEndTime());
            segment.setEndTime(backWaySegment.getEndTime());
            segment.setStartTimeFee(backWaySegment.getFare());
            segment.setEndTimeFee(backWaySegment.getFare());
            segment.setClockPrice(backWaySegment.getClockPrice());

            if (isOvertimeApplicable(i)) {
                long elapsed = System.currentTimeMillis() - this.rateTable.startedAt;
                int overtimeBlock = FareCalculator.this.settings.calcOvertimeBlock(i, elapsed, this.activeState.getFare());
                int overtimePrice = (int) FareCalculator.this.settings.calcOvertimePrice(i, elapsed);
                segment.setOvertimeEnabled(true);
                segment.setOvertimeBlock(overtimeBlock);
                segment.setOvertimePrice(overtimePrice);

            } else {
                int timeFee = FareCalculator.this.settings.calcTimeFee(backWaySegment.getEndTime());
                segment.setOvertimeEnabled(false);
                segment.setOvertimeBlock(0);
                segment.setOvertimePrice(0);
                segment.setEndTimeFee(timeFee);

            }
            this.activeState.setOvertimeBlock(0);
            this.activeState.setOvertimePrice(0);
            FareCalculator.this.rateTable.add(segment);
            FareCalculator.this.currentState = createOffWayState(this.context, segment);
            return segment;
        }
    }

    // endregion

    // region Constructor

    public FareCalculator(DriverScreen driverScreen) {
        // Segments and quotation are read once here; resetState picks the initial state.
        this.context = driverScreen;
        this.rateTable = driverScreen.getTrip().getSegments();
        this.settings = driverScreen.getMeterConfig().quotation;
        resetState();
    }

    // endregion

    // region Protected fields

    protected DriverScreen context;
    protected Trip.RecordField rateTable;
    protected QuotationModel settings;
    protected Lifecycle currentState;

    // endregion

    // region Protected methods

    protected void resetState() {
        // Picks the state from the table: a kind 1 segment means long-way; otherwise clock mode on
        // kind 0 or, failing that, on the current segment. s is dereferenced unchecked, so one of
        // these lookups must yield a segment. Every cancel calls this to return to a meter state.
        Trip.Segment s = this.rateTable.findByKind(1);
        if (s == null) s = this.rateTable.findByKind(0);
        if (s == null) s = this.rateTable.getCurrent();
        if (s.getKind() == 1) {
            currentState = createLongWayState(this.context, s);
        } else {
            currentState = createClockState(this.context, s);
        }
    }

    protected ClockState createClockState(DriverScreen context, Trip.Segment state) {
        return new ClockState(context, state);
    }

    protected LongWayState createLongWayState(DriverScreen context, Trip.Segment state) {
        return new LongWayState(context, state);
    }

    protected OffWayState createOffWayState(DriverScreen context, Trip.Segment state) {
        return new OffWayState(context, state);
    }

    protected BackWayState createBackWayState(DriverScreen context, Trip.Segment state) {
        return new BackWayState(context, state);
    }

    private DriverInputState createDriverInputState(DriverScreen context, Trip.Segment state) {
        return new DriverInputState(context, state);
    }

    // endregion

    // region Lifecycle methods

    @Override
    public void stop() {
        currentState.stop();
    }

    @Override
    public int getCurrentDistance() {
        return currentState.getCurrentDistance();
    }

    @Override public int getTotalDistance() {
        return currentState.getTotalDistance();
    }

    @Override
    public TrackingType getType() {
        // Always returns the calculator's own type; getActiveType reports the inner state's type.
        return TrackingType.CLOCK_TWO_WAY;
    }
    
    
    @Override
    public boolean accept(Object obj) {
        return currentState.accept(obj);
    }

    @Override
    public boolean isRunning() {
        return currentState.isRunning();
    }
    
    @Override
    public int getCurrentPrice() {
        return currentState.getCurrentPrice();
    }
    
    @Override
    public Trip.Segment cancelDriverInput() {
        Trip.Segment t = this.rateTable.removeByKind(5);
        this.resetState();
        return t;
    }

    @Override
    public Trip.Segment cancelBackWay() {
        Trip.Segment t = this.rateTable.removeByKind(2);
        this.resetState();
        return t;
    }

    @Override
    public int getTotalFare() {
        return currentState.getTotalFare();
    }

    @Override
    public Trip.Segment cancelOffWay() {
        Trip.Segment segment = this.rateTable.removeByKind(3);
        // Removing kind 4 as well undoes the long-way segment that switchToOffWay may have added.
        this.rateTable.removeByKind(4);
        resetState();
        return segment;
    }

    @Override
    public boolean onRecord(DriveRecord record) {
        // Creates the state lazily and stamps receivedAt before delegating. Returns true even when
        // the ping was rejected.
        if (this.currentState == null) resetState();
        record.receivedAt = System.currentTimeMillis();
        this.currentState.onRecord(record);
        return true;
    }

    @Override
    public boolean onLocation(Location b) {
        return false;
    }

    @Override
    public TrackingType getActiveType() {
        return this.currentState.getType();
    }

    @Override
    public Trip.Segment getCurrentSegment() {
        return this.currentState.getCurrentSegment();
    }

    @Override
    public Trip.Segment enterDriverPrice(float f) {
        return this.currentState.enterDriverPrice(f);
    }

    @Override public Object start() {
        this.currentState.start();
        // Returns this calculator's type, not the state's result.
        return getType();
    }

    @Override
    public int getSegmentFare() {
        return this.currentState.getSegmentFare();
    }

    @Override
    public int getWaitingFare() {
        return this.currentState.getWaitingFare();
    }

    @Override
    public Trip.Segment switchToOffWay(int i) {
        return this.currentState.switchToOffWay(i);
    }

    @Override
    public boolean notifyChanged() {
        return this.currentState.notifyChanged();
    }

    @Override
    public Trip.Segment switchToBackWay() {
        return this.currentState.switchToBackWay();
    }

    @Override
    public Object perform(MeterAction meterAction, Object... objArr) {
        return this.currentState.perform(meterAction, objArr);
    }

    @Override
    public int calculateFare() {
        return this.currentState.calculateFare();
    }

    // endregion

}

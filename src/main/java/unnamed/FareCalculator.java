/*
 * Turns meter readings and driver commands into priced trip segments by passing most TripFareMeter
 * calls to whichever BaseCalcState subclass is current. Each state edits its own
 * Trip.SegmentRecord. A switch to back-way, off-way or driver-entered pricing builds a new
 * segment, stores it in the shared rate table with replaceSegment and installs the matching state
 * in currentState. resetState rebuilds the state from the rate table alone: a kind 1 segment gives
 * LongWayState, and otherwise the kind 0 or last segment gives ClockState. The cancel methods
 * remove segments by kind and then call resetState.
 */
package unnamed;

import android.location.Location;

import androidx.annotation.Nullable;

/**
 * Fare meter whose behaviour depends on a swappable inner state. Every TripFareMeter call is forwarded
 * to currentState, and the states replace it themselves when the mode changes. Segments are kept
 * in rateTable and looked up by kind number.
 */
public class FareCalculator implements TripFareMeter {

    // region BaseCalcState -->

    protected abstract class BaseCalcState extends BaseTripHandler {

        protected static final int MODE_CLOCK = 1;
        /**
         * isValidPing and ClockState.isValidPing use literals equal to these three limits, so
         * changing a constant alone does not change which readings are accepted.
         */
        protected static final int MAX_MONEY_PER_MINUTE = 600;
        protected static final int MAX_GAP_SECONDS = 60;
        protected static final int MAX_SPEED = 40;

        protected BaseCalcState(DriverScreen context, Trip.SegmentRecord tripConfig) {
            super(context, tripConfig);
        }

        /**
         * Reports the end price of the segment this state drives, with no quota or waiting
         * component added.
         */
        @Override

        public int getBaseFare() {
            return this.tripConfig.getEndPrice();
        }

        /**
         * With quota off, clears the segment's quote fields and returns its end price. With quota
         * on, it prices the quota from the end distance and the milliseconds since the trip start,
         * stores that price and the overtime figure on the segment, and returns the quota price
         * instead of the end price.
         */
        @Override
        public int calculateFare() {
            if (!this.appSettings.quota) {
                this.tripConfig.setQuoteTime(false);
                this.tripConfig.setQuotePrice(0);
                this.tripConfig.setQuoteOverTime(0);
            } else {
                int i = this.tripConfig.endDistance;
                // Elapsed time is measured from tripSummary.startTime, not from the start of this
                // segment.
                long elapsed = System.currentTimeMillis() - this.tripSummary.startTime;
                int overtimeBlock = FareCalculator.this.settings.waitingFee(i, elapsed, this.tripConfig.getEndPrice());
                int overtimePrice = (int) FareCalculator.this.settings.calcQuotaTime(i, elapsed);
                this.tripConfig.setQuoteTime(true);
                this.tripConfig.setQuoteOverTime(overtimePrice);
                this.tripConfig.setQuotePrice(overtimeBlock);
                return overtimeBlock;
            }
            return this.tripConfig.getEndPrice();
        }

        /**
         * Returns the kind 1 segment from the rate table, falling back to kind 0; returns null
         * when neither is stored.
         */
        protected Trip.SegmentRecord findLastWaySegment() {
            Trip.SegmentRecord segment = FareCalculator.this.rateTable.findSegmentById(1);
            if (segment == null) {
                segment = FareCalculator.this.rateTable.findSegmentById(0);
            }
            return segment;
        }

        /**
         * Replaces metered pricing with a fixed driver-entered fare. The new kind 5 segment copies
         * the current one, then gets zero end distance, the entered price and the current location
         * at both ends, with quota and wait fee cleared.
         */
        @Override
        public Trip.SegmentRecord enterDriverPrice(float f) {
            Trip.SegmentRecord segment = new Trip.SegmentRecord(TrackingType.DRIVER_INPUT, 5);
            segment.copyFrom(this.tripConfig);

            segment.setEndDistance(0);
            // The cast truncates toward zero, so an entered 12345.9 is stored as 12345.
            segment.setEndPrice((int) f);
            segment.setStartLatLng(CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            segment.setEndLatLng(CommonUtils2.copyLatLng(segment.startLatLng));
            segment.setQuoteTime(false);
            segment.setQuotePrice(0);
            segment.setQuoteOverTime(0);
            segment.setEndWaitPrice(0);
            // Trả về state theo pp nhập liệu
            this.tripConfig.setQuotePrice(0);
            this.tripConfig.setQuoteOverTime(0);
            // After the segment is stored and currentState is swapped, later meter calls reach
            // DriverInputState, which ignores readings and reports 0 from calculateFare.
            FareCalculator.this.rateTable.replaceSegment(segment);
            FareCalculator.this.currentState = createDriverInputState(this.tripContext, segment);
            return segment;
        }

        /**
         * Pushes the current segment to the screen before any reading arrives.
         * FareCalculator.start ignores the null result and returns its own tracking type.
         */
        @Override
        public Object start() {
            context.notifySegment(tripConfig);
            LogHelper.logDebug("CalcPriceByGoWay - Đối tượng tính tiền: " + getTrackingType());
            return null;
        }

        /**
         * Prices a return leg as a new kind 2 segment that copies the current one and covers the
         * second half of its distance, then makes BackWayState current.
         */
        @Override
        @Nullable
        public Trip.SegmentRecord switchToBackWay() {
            Trip.SegmentRecord segment = new Trip.SegmentRecord(TrackingType.BACK_WAY, 2);
            segment.copyFrom(this.tripConfig);
            int i = this.tripConfig.getEndDistance();
            // Example: end distance 9001 gives f = 4500.5; the start distance is truncated to
            // 4500, while fareOf receives 4500.5.
            float f = (i * 1.0f) / 2.0f;
            segment.setStartDistance((int) f);
            segment.setEndDistance(i);
            segment.setStartPrice(FareCalculator.this.settings.fareOf(f));
            // The discount is looked up with the full end distance of the current segment, not the
            // half used for the start price.
            segment.setEndPrice(FareCalculator.this.settings.applyDiscount(segment.startPrice, this.tripConfig.endDistance));
            segment.setStartLatLng(CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            segment.setEndLatLng(CommonUtils2.copyLatLng(segment.startLatLng));

            // With both quota and long way active, the segment carries a quota price based on trip
            // time. Otherwise it carries no quota and a waiting fee computed from the current
            // segment's end wait time.
            if (isOvertimeApplicable(segment.getEndDistance())) {
                long elapsed = System.currentTimeMillis() - this.tripSummary.startTime;
                int overtimeBlock = FareCalculator.this.settings.waitingFee(segment.getEndDistance(), elapsed, this.tripConfig.getEndPrice());
                int overtimePrice = (int) FareCalculator.this.settings.calcQuotaTime(segment.getEndDistance(), elapsed);
                segment.setQuoteTime(true);
                segment.setQuotePrice(overtimeBlock);
                segment.setQuoteOverTime(overtimePrice);
            } else {
                int timeFee = FareCalculator.this.settings.calcWaitingFare(this.tripConfig.getEndWaitTime());
                segment.setQuoteTime(false);
                segment.setQuotePrice(0);
                segment.setQuoteOverTime(0);
                segment.setEndWaitPrice(timeFee);
            }

            // The old segment's quote figures are zeroed, so the new segment is the only one
            // carrying them.
            this.tripConfig.setQuotePrice(0);
            this.tripConfig.setQuoteOverTime(0);

            FareCalculator.this.rateTable.replaceSegment(segment);
            // From here on, readings and commands go to the back-way state that holds the new
            // segment.
            FareCalculator.this.currentState = createBackWayState(this.tripContext, segment);
            return segment;
        }

        /**
         * Prices an off-way stop at distance i as a new kind 3 segment copied from the current
         * one. First, addLongWaySegment records a kind 4 segment if i reaches the subsidy limit.
         */
        @Override
        @Nullable
        public Trip.SegmentRecord switchToOffWay(int i) {
            addLongWaySegment(i);
            Trip.SegmentRecord segment = new Trip.SegmentRecord(TrackingType.OFF_WAY, 3);
            segment.copyFrom(this.tripConfig);
            segment.setEndDistance(i);
            // At or past the subsidy limit the whole distance is priced by totalFare; below it, by
            // fareOf.
            if (isLongWay(i)) {
                segment.setEndPrice(FareCalculator.this.settings.totalFare((float) i));
            } else {
                segment.setEndPrice(FareCalculator.this.settings.fareOf((float) i));
            }
            segment.setStartLatLng(CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            segment.setEndLatLng(CommonUtils2.copyLatLng(segment.startLatLng));

            if (isOvertimeApplicable(i)) {
                long elapsed = System.currentTimeMillis() - this.tripSummary.startTime;
                int overtimeBlock = FareCalculator.this.settings.waitingFee(i, elapsed, this.tripConfig.getEndPrice());
                int overtimePrice = (int) FareCalculator.this.settings.calcQuotaTime(i, elapsed);
                segment.setQuoteTime(true);
                segment.setQuotePrice(overtimeBlock);
                segment.setQuoteOverTime(overtimePrice);
            } else {
                int timeFee = FareCalculator.this.settings.calcWaitingFare(this.tripConfig.getEndWaitTime());
                segment.setQuoteTime(false);
                segment.setQuotePrice(0);
                segment.setQuoteOverTime(0);
                segment.setEndWaitPrice(timeFee);
            }

            this.tripConfig.setQuotePrice(0);
            this.tripConfig.setQuoteOverTime(0);
            FareCalculator.this.rateTable.replaceSegment(segment);
            FareCalculator.this.currentState = createOffWayState(this.tripContext, segment);
            return segment;
        }


        /**
         * Only when isLongWay(time) holds, stores a kind 4 segment with priority 2 that runs from
         * the kind 0 segment's end to distance time and is priced by totalFare. Otherwise it
         * returns null and changes nothing. The parameter is used as a distance throughout.
         */
        public Trip.SegmentRecord addLongWaySegment(int time) {
            if (!isLongWay(time)) return null;
            Trip.SegmentRecord currentSegment = new Trip.SegmentRecord(  TrackingType.LONG_WAY,  4);
            currentSegment.setPriority(2);
            // Both lookups go through tripSummary, while the result is stored in the rate table. A
            // kind 0 segment is required here, since its fields are read unconditionally below.
            Trip.SegmentRecord clockSegment = this.tripSummary.findSegmentById(0);
            Trip.SegmentRecord priceSegment = this.tripSummary.findSegmentById(1);
            // Wait time, speed, cost and wait fee come from the kind 1 segment when it is present,
            // else from the kind 0 segment.
            if (priceSegment != null) {
                currentSegment.endWaitTime = priceSegment.endWaitTime;
                currentSegment.endSpeed = priceSegment.endSpeed;
                currentSegment.time = priceSegment.time;
                currentSegment.costPrice = priceSegment.costPrice;
                currentSegment.endLatLng = CommonUtils2.copyLatLng(priceSegment.endLatLng);
                currentSegment.endWaitPrice = priceSegment.endWaitPrice;
            } else {
                currentSegment.endWaitTime = clockSegment.endWaitTime;
                currentSegment.endSpeed = clockSegment.endSpeed;
                currentSegment.time = clockSegment.time;
                currentSegment.costPrice = clockSegment.costPrice;
                currentSegment.endLatLng = CommonUtils2.copyLatLng(clockSegment.endLatLng);
                currentSegment.endWaitPrice = clockSegment.endWaitPrice;
            }
            // The start side always comes from the kind 0 segment, so the long-way span begins
            // where clock pricing ended.
            currentSegment.startDistance = clockSegment.endDistance;
            currentSegment.endDistance = time;
            currentSegment.startWaitTime = clockSegment.endWaitTime;
            currentSegment.speedStep = clockSegment.endSpeed;
            currentSegment.startPrice = clockSegment.endPrice;
            currentSegment.startWaitPrice = clockSegment.endWaitPrice;
            currentSegment.startLatLng = CommonUtils2.copyLatLng(clockSegment.endLatLng);
            // The end location is the device's current location, replacing the one copied above.
            currentSegment.endLatLng = CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation);
            currentSegment.setEndDistance(time);
            currentSegment.setEndPrice(FareCalculator.this.settings.totalFare((float) time));
            // isLongWay already holds here, so the quota branch depends only on the quota setting.
            // Otherwise the waiting fee is recomputed from the copied end wait time.
            if (isOvertimeApplicable(time)) {
                long millisecond = System.currentTimeMillis() - this.tripSummary.startTime;
                int overtimeInBlock = FareCalculator.this.settings.waitingFee(time, millisecond, currentSegment.getEndPrice());
                int overtimePrice = (int) FareCalculator.this.settings.calcQuotaTime(time, millisecond);
                currentSegment.setQuoteTime(true);
                currentSegment.setQuotePrice(overtimeInBlock);
                currentSegment.setQuoteOverTime(overtimePrice);
            } else {
                int fareOnDistance = FareCalculator.this.settings.calcWaitingFare(currentSegment.endWaitTime);
                currentSegment.setQuoteTime(false);
                currentSegment.setQuoteOverTime(0);
                currentSegment.setQuotePrice(0);
                currentSegment.setEndWaitPrice(fareOnDistance);
            }

            FareCalculator.this.rateTable.replaceSegment(currentSegment);
            return currentSegment;
        }

        /**
         * Filters meter readings, whose times are in milliseconds and are converted to seconds. A
         * reading more than 60 s after the previous one is accepted with no further checks, and
         * one 1 s or less after it is rejected. Any other reading needs a non-negative fare and
         * distance, a distance no lower than before, and a speed under 40 distance units per
         * second.
         */
        protected boolean isValidPing(DriveRecord record, DriveRecord pre) {
            // The first reading has nothing to compare with and is accepted.
            if (pre == null) {
                LogHelper.logDebug("Invalid xung đồng hồ, currentACKPing = null");
                return true;
            }

            float deltaTime = (record.time - pre.time) / 1000.f;
            // After a long gap the fare, distance and speed checks are skipped, so a large jump is
            // taken as it is.
            if (deltaTime > 60.f) {
                LogHelper.logDebug("Chấp nhận xung đồng hồ, thời gian giữa 2 bản tin quá lâu, deltaTime: " + deltaTime + "; maxTime: " + 60);
                LogHelper.logValue(record);
                return true;
            }
            // Example: readings 800 ms apart give a deltaTime of 0.8 and are rejected. Exactly
            // 1000 ms is also rejected, since the test is <= 1.
            if (deltaTime <= 1) {
                LogHelper.logDebug("Invalid xung đồng hồ, thời gian nhỏ hơn 1s: " + (record.time - pre.time) + " milli giây");
                return false;
            }
            if (record.fare < 0 || record.distance < 0) {
                LogHelper.logDebug("Invalid xung đồng hồ, clockPrice = " + record.fare + "; clockDistance = " + record.distance);
                return false;
            }

            float deltaDistance = record.distance - pre.distance;
            if (deltaDistance < 0) {
                LogHelper.logDebug("Invalid xung đồng hồ, delta distance = : " + deltaDistance + ", pre distance: " + pre.distance);
                return false;
            }

            // Example: 100 distance units over 5 s gives 20 and passes; 250 over 5 s gives 50 and
            // is rejected.
            float velocity = deltaDistance / deltaTime;

            if (velocity >= 40) {
                LogHelper.logDebug("Invalid xung đồng hồ, vận tốc quá lớn, velocity: " + velocity + "; deltaTime: " + deltaTime);
                return false;
            }

            return true;
        }

        /**
         * True only when long way is enabled in the app settings, the quotation has a subsidy and
         * the distance reaches subsidyLimit; a distance equal to the limit counts.
         */
        protected boolean isLongWay(float time) {
            return this.appSettings.enableLongWay && FareCalculator.this.settings.hasSubsidy() && time >= ((float) FareCalculator.this.settings.subsidyLimit);
        }

        /**
         * Quota pricing needs both the quota setting and a long-way distance.
         */
        protected boolean isOvertimeApplicable(int time) {
            return this.appSettings.quota && isLongWay(time);
        }

        /**
         * Handles CALC_BACK_PRICE by opening a zero-length back-way segment at the current point.
         * Any other action returns TRUE without effect.
         */
        @Override
        public Object applyAction(MeterAction meterAction, Object... objArr) {
            if (meterAction == MeterAction.CALC_BACK_PRICE) {
                // A back-way segment already in the trip summary blocks a second one; the null
                // result signals that nothing changed.
                if (this.tripSummary.findSegmentById(2) != null) {
                    return null;
                }

                // Create the return state
                Trip.SegmentRecord segment = new Trip.SegmentRecord(TrackingType.BACK_WAY, 2);
                Trip.SegmentRecord backWayState = this.tripConfig;

                // When the current segment is null, the kind 2 segment is stored with only its
                // constructor defaults.
                if (backWayState != null) {
                    segment.startPrice = backWayState.endPrice;
                    segment.endPrice = this.activity.quotation.applyDiscount(segment.startPrice, backWayState.endDistance);

                    // Start and end distance are equal, and so are start and end wait time, so the
                    // leg begins at the current reading with zero length. Its end price is the
                    // current end price after applyDiscount.
                    segment.startDistance = segment.endDistance = backWayState.endDistance;
                    segment.startWaitTime = segment.endWaitTime = backWayState.endWaitTime;

                    segment.setStartLatLng(AppContext.getInstance().currentLocation);
                    segment.setEndLatLng(segment.startLatLng);
                }

                // The segment goes into tripData's rate table and the state becomes BackWayState.
                // The screen is notified before the trip is saved.
                this.tripData.getRateTable().replaceSegment(segment);

                FareCalculator.this.currentState = createBackWayState(this.tripContext, segment);
                this.tripContext.notifySegment(segment);
                saveAsync();
                return Boolean.TRUE;
            }
            return Boolean.TRUE;
        }
    }

    // endregion

    // region LongWayState -->

    protected class LongWayState extends BaseCalcState {

        /**
         * Distance and wait time at the last recalculation. A value of 0 means none has happened
         * yet, so the first accepted reading always triggers both.
         */
        protected int lastDistanceSent;
        protected long lastTimeSent;

        /**
         * Last accepted reading, used as the baseline by isValidPing; rejected readings do not
         * replace it.
         */
        private DriveRecord previousPing;

        protected LongWayState(DriverScreen context, Trip.SegmentRecord tripConfig) {
            super(context, tripConfig);
            initLongWay();
        }

        /**
         * Entering long way drops any kind 2 and kind 3 segments, discarding earlier back-way and
         * off-way pricing.
         */
        private void initLongWay() {
            rateTable.removeSegmentById(2);
            rateTable.removeSegmentById(3);

            // Quota display follows the quota setting. Priority 2 matches the kind 4 segment built
            // by addLongWaySegment.
            this.tripConfig.setQuoteTime(appSettings.quota);
            tripConfig.setPriority(2);
        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.LONG_WAY;
        }

        /**
         * Accepts a reading only if isValidPing passes, and returns false for a rejected one. An
         * accepted reading's distance, wait time, fare (as end speed), location and status (as
         * cost price) are copied onto the segment.
         */
        @Override
        public boolean onRecord(DriveRecord record) {
            // Re-stamps the reading with the current time, overwriting the stamp
            // FareCalculator.onRecord has just applied.
            record.time = System.currentTimeMillis();
            if (!isValidPing(record, previousPing)) return false;
            this.tripConfig.setEndDistance(record.distance);
            this.tripConfig.setEndWaitTime(record.waitTime);
            this.tripConfig.setEndSpeed(record.fare);
            this.tripConfig.setEndLatLng(record.location);
            this.tripConfig.setCostPrice(record.status);
            previousPing = record;

            // Tính lại giá cước
            int lastDistance = lastDistanceSent;
            // The fare is recomputed only after at least 50 more distance units. Example: last
            // recalculation at 2000, start distance 1500 and start price 10000. A reading at 2030
            // changes nothing, while one at 2060 sets the end price to 10000 + subsidyFare(560).
            if (lastDistance == 0 || record.distance - lastDistance >= 50) {
                this.lastDistanceSent = record.distance;
                this.tripConfig.endPrice = this.tripConfig.startPrice + this.activity.quotation.subsidyFare(record.distance - this.tripConfig.startDistance);
            }
            int time = record.waitTime;
            long timeL = lastTimeSent;
            // The wait fee is recomputed once wait time has grown by 60 since the last
            // recalculation, using only the wait time accrued since this segment started.
            if (timeL == 0 || time - timeL >= 60) {
                this.lastTimeSent = time;
                this.tripConfig.endWaitPrice = this.activity.quotation.calcWaitingFare(time - this.tripConfig.startWaitTime);
            }
            // The screen is notified on every accepted reading, even when neither price changed.
            context.notifySegment(tripConfig);
            return true;
        }

        /**
         * Both manual actions cast their arguments to Integer, so any other argument type throws
         * ClassCastException.
         */
        @Override
        public Object applyAction(MeterAction meterAction, Object... objArr) {
            if (meterAction == MeterAction.CALC_BACK_PRICE_MANUAL) {
                // Quotes a fare for the distance in objArr[0] without storing it: the start price
                // plus subsidyFare of the distance beyond the segment start.
                return this.activity.quotation.subsidyFare((((Integer) objArr[0]).intValue() - this.tripConfig.startDistance)) + this.tripConfig.startPrice;

            } else if (meterAction == MeterAction.UPDATE_PRICE_MANUAL) {
                // Overwrites the end distance and end price with objArr[0] and objArr[1]. The next
                // accepted reading overwrites the distance again.
                this.tripConfig.setEndDistance(((Integer) objArr[0]).intValue());
                this.tripConfig.setEndPrice(((Integer) objArr[1]).intValue());
                return Boolean.TRUE;
            }
            return super.applyAction(meterAction, objArr);
        }
    }

    // endregion

    // region ClockState -->

    protected class ClockState extends BaseCalcState {

        // region Field

        private boolean overtimeFlag = false;
        /**
         * Evaluated once, when the state is built, so later setting changes neither enable nor
         * disable the switch to long way.
         */
        private boolean clockEnabledAtStart = this.activity.quotation.hasSubsidy() && this.appSettings.enableLongWay;
        /**
         * Last accepted reading. The first reading after construction is always accepted.
         */
        private DriveRecord preClockAck;

        protected ClockState(DriverScreen context, Trip.SegmentRecord tripConfig) {
            super(context, tripConfig);
            initClock();
        }

        /**
         * Clock pricing discards kinds 1, 2 and 3, leaving a single metered segment with quota
         * cleared and priority 1.
         */
        private void initClock() {
            FareCalculator.this.rateTable.removeSegmentById(1);
            rateTable.removeSegmentById(2);
            rateTable.removeSegmentById(3);

            this.tripConfig.setPriceMethod(TrackingType.CLOCK);
            this.tripConfig.setQuoteTime(false);
            this.tripConfig.setQuoteOverTime(0);
            this.tripConfig.setQuotePrice(0);
            this.tripConfig.setPriority(1);

            // Missing coordinates fall back to the trip's fromAddress location for the start, and
            // to the start for the end.
            if (CommonUtils2.isInvalidLatLng(this.tripConfig.startLatLng)) {
                this.tripConfig.setStartLatLng(CommonUtils2.copyLatLng(this.tripData.fromAddress.location));
            }
            if (CommonUtils2.isInvalidLatLng(this.tripConfig.endLatLng)) {
                this.tripConfig.setEndLatLng(CommonUtils2.copyLatLng(this.tripConfig.startLatLng));
            }
        }

        // endregion

        // region Override methods

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.CLOCK;
        }

        /**
         * Takes the meter's fare as the end price with no wait fee added, and moves to long-way
         * pricing once the distance passes the subsidy limit.
         */
        @Override
        public boolean onRecord(DriveRecord ack) {
            if (!isValidPing(ack, preClockAck)) {
                return false;
            }

            this.tripConfig.setEndPrice(ack.fare);
            this.tripConfig.setEndSpeed(ack.fare);
            this.tripConfig.setEndDistance(ack.distance);
            this.tripConfig.setEndWaitTime(ack.waitTime);
            this.tripConfig.setEndWaitPrice(0);
            this.tripConfig.setEndLatLng(ack.location);
            this.tripConfig.setCostPrice(ack.status);
            this.tripContext.notifySegment(this.tripConfig);
            this.preClockAck = ack;

            // The test is strictly greater than subsidyLimit, whereas isLongWay accepts equality.
            // Example: with a limit of 5000, a reading at 5000 stays on the clock and one at 5001
            // switches.
            if (clockEnabledAtStart && ack.distance > FareCalculator.this.settings.subsidyLimit) {
                Trip.SegmentRecord newSegment = new Trip.SegmentRecord(TrackingType.LONG_WAY, 1);
                // The chained assignments give the new kind 1 segment equal start and end values,
                // so long-way pricing counts only distance and wait time after this reading.
                newSegment.setEndDistance(newSegment.startDistance = ack.distance);
                newSegment.setEndWaitTime(newSegment.startWaitTime = ack.waitTime);
                newSegment.setEndPrice(ack.fare);
                newSegment.setEndSpeed(ack.fare);
                newSegment.startPrice = ack.fare;
                newSegment.setStartLatLng(CommonUtils2.copyLatLng(ack.location));
                newSegment.setEndLatLng(CommonUtils2.copyLatLng(ack.location));
                this.tripData.getRateTable().replaceSegment(newSegment);
                // The LongWayState constructor removes kinds 2 and 3; the code shown here does not
                // remove the kind 0 clock segment.
                FareCalculator.this.currentState = createLongWayState(this.tripContext, newSegment);
                saveAsync();
            }
            return true;
        }

        /**
         * Clock pricing never adds a quota price.
         */
        @Override
        public int calculateFare() {
            return getBaseFare();
        }

        /**
         * Adds a fare-rate check to the base filter: the fare may not drop, nor rise by more than
         * 600 per whole second of gap. The check is skipped for a reading after a gap over 60 s
         * and for the next reading that passes the base filter.
         */
        @Override
        protected boolean isValidPing(DriveRecord currentACKPing, DriveRecord pre) {
            if (!super.isValidPing(currentACKPing, pre)) return false;
            // A null previous reading was already accepted by the base check, and there is no fare
            // to compare.
            if (pre == null) return true;

            // Integer division truncates, so a gap of 4999 ms counts as 4 s.
            int deltaTime = (int) ((currentACKPing.time - pre.time) / 1000L);
            if (deltaTime > 60) {
                overtimeFlag = true;
                return true;
            }

            // Example: a 5 s gap allows a fare rise of up to 3000; a rise of 3500, or any drop, is
            // rejected.
            int maxOffsetPrice = deltaTime * 600;
            int deltaMoney = currentACKPing.fare - pre.fare;
            if ((deltaMoney < 0 || deltaMoney > maxOffsetPrice) && !overtimeFlag) {
                LogHelper.logDebug("Invalid xung đồng hồ, sai tiền: deltaMoney = " + deltaMoney + "; " + "pre price = " + pre.fare + "; " + "deltaTime = " + deltaTime);
                return false;
            }
            // The flag is cleared once a reading reaches this point, so it exempts only one
            // reading after the long gap.
            if (overtimeFlag) {
                overtimeFlag = false;
            }
            return true;
        }

        @Override
        public Object applyAction(MeterAction meterAction, Object... objArr) {
            if (meterAction == MeterAction.CALC_BACK_PRICE_MANUAL) {
                // Quotes roundedSubsidyFare for the distance in objArr[0] measured from zero.
                // LongWayState instead measures from the segment start and adds the start price.
                return this.activity.quotation.roundedSubsidyFare(((Integer) objArr[0]).intValue());
            } else if (meterAction == MeterAction.UPDATE_PRICE_MANUAL) {
                this.tripConfig.setEndDistance(((Integer) objArr[0]).intValue());
                this.tripConfig.setEndPrice(((Integer) objArr[1]).intValue());
                return Boolean.TRUE;
            }
            return super.applyAction(meterAction, objArr);
        }
    }

    // endregion

    // region OffWayState -->


    protected class OffWayState extends BaseCalcState {

        /**
         * Off-way pricing is fixed at creation: quota display depends on the end distance, the
         * quote figures start at zero and the priority is 3.
         */
        protected OffWayState(DriverScreen context, Trip.SegmentRecord state) {
            super(context, state);
            // Init
            state.setQuoteTime(isOvertimeApplicable(state.endDistance));
            state.setQuotePrice(0);
            state.setQuoteOverTime(0);
            state.setPriority(3);
        }

        /**
         * Quota pricing applies only when the segment is flagged for quota and its end distance
         * reaches subsidyLimit; otherwise the stored end price is the fare.
         */
        @Override
        public int calculateFare() {
            if (this.tripConfig.isQuoteTime() && this.tripConfig.endDistance >= FareCalculator.this.settings.subsidyLimit) {
                return super.calculateFare();
            }
            return getBaseFare();
        }

        /**
         * Meter readings are ignored, so the off-way distance and price stay as set until a switch
         * or a cancel.
         */
        @Override
        public boolean onRecord(DriveRecord record) {
            return false;
        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.OFF_WAY;
        }

        /**
         * Unlike the base version, the new kind 2 segment does not copy the off-way one. Only end
         * speed and wait time and wait fee are carried over before the second half of the distance
         * is priced.
         */
        @Override
        @Nullable
        public Trip.SegmentRecord switchToBackWay() {
            Trip.SegmentRecord segment = new Trip.SegmentRecord(TrackingType.BACK_WAY,  2);

            int l = this.tripConfig.getEndDistance();
            float f = (l * 1.0f) / 2.0f;

            segment.setStartDistance((int) f);
            segment.setEndDistance(l);
            segment.setStartPrice(FareCalculator.this.settings.fareOf(f));
            segment.setEndPrice(FareCalculator.this.settings.applyDiscount(segment.startPrice, this.tripConfig.endDistance));
            // Wait time and wait fee carry into both ends of the new segment; the non-quota branch
            // below then replaces the end wait fee.
            segment.setEndSpeed(this.tripConfig.getEndSpeed());
            segment.setStartWaitTime(this.tripConfig.getEndWaitTime());
            segment.setEndWaitTime(this.tripConfig.getEndWaitTime());
            segment.setStartWaitPrice(this.tripConfig.getEndWaitPrice());
            segment.setEndWaitPrice(this.tripConfig.getEndWaitPrice());
            segment.setStartLatLng(CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            segment.setEndLatLng(CommonUtils2.copyLatLng(segment.startLatLng));

            if (isOvertimeApplicable(l)) {
                long elapsed = System.currentTimeMillis() - this.tripSummary.startTime;
                int overtimeBlock = FareCalculator.this.settings.waitingFee(l, elapsed, this.tripConfig.getEndPrice());
                int overtimePrice = (int) FareCalculator.this.settings.calcQuotaTime(l, elapsed);
                segment.setQuoteTime(true);
                segment.setQuotePrice(overtimeBlock);
                segment.setQuoteOverTime(overtimePrice);
            } else {
                int timeFee = FareCalculator.this.settings.calcWaitingFare(this.tripConfig.getEndWaitTime());
                segment.setQuoteTime(false);
                segment.setQuotePrice(0);
                segment.setQuoteOverTime(0);
                segment.setEndWaitPrice(timeFee);
            }

            this.tripConfig.setQuotePrice(0);
            this.tripConfig.setQuoteOverTime(0);
            FareCalculator.this.rateTable.replaceSegment(segment);
            FareCalculator.this.currentState = createBackWayState(this.tripContext, segment);
            return segment;
        }

        /**
         * A repeated off-way switch reprices the existing off-way segment in place. No new segment
         * or state is created, and the same segment object is returned.
         */
        @Override
        @Nullable
        public Trip.SegmentRecord switchToOffWay(int i) {
            addLongWaySegment(i);
            this.tripConfig.setEndDistance(i);
            if (isLongWay(i)) {
                this.tripConfig.setEndPrice(FareCalculator.this.settings.totalFare((float) i));
            } else {
                this.tripConfig.setEndPrice(FareCalculator.this.settings.fareOf((float) i));
            }
            // Only the end location moves to the current location; the start location stays.
            this.tripConfig.setEndLatLng(CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation));

            if (isOvertimeApplicable(i)) {
                long elapsed = System.currentTimeMillis() - this.tripSummary.startTime;
                int overtimeBlock = FareCalculator.this.settings.waitingFee(i, elapsed, this.tripConfig.getEndPrice());
                int overtimePrice = (int) FareCalculator.this.settings.calcQuotaTime(i, elapsed);
                this.tripConfig.setQuoteTime(true);
                this.tripConfig.setQuotePrice(overtimeBlock);
                this.tripConfig.setQuoteOverTime(overtimePrice);
            } else {
                int timeFee = FareCalculator.this.settings.calcWaitingFare(this.tripConfig.getEndWaitTime());
                this.tripConfig.setQuoteTime(false);
                this.tripConfig.setQuoteOverTime(0);
                this.tripConfig.setQuotePrice(0);
                this.tripConfig.setEndWaitPrice(timeFee);
            }

            return this.tripConfig;
        }
    }

    // endregion

    // region DriverInputState -->

    protected class DriverInputState extends BaseCalcState {

        /**
         * The driver-entered segment has quota off and priority 5.
         */
        protected DriverInputState(DriverScreen context, Trip.SegmentRecord tripConfig) {
            super(context, tripConfig);
            // Init value
            tripConfig.setQuoteTime(false);
            tripConfig.setQuotePrice(0);
            tripConfig.setQuoteOverTime(0);
            tripConfig.setPriority(5);
        }

        /**
         * Readings are ignored, so the meter never changes the entered price.
         */
        @Override
        public boolean onRecord(DriveRecord record) {
            return false;
        }

        /**
         * Reports no extra fare; the entered amount is the segment's end price, read through
         * getBaseFare.
         */
        @Override
        public int calculateFare() {
            return 0;
        }

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.DRIVER_INPUT;
        }

        /**
         * Like OffWayState.switchToOffWay, this edits the segment in place, and the state stays
         * DriverInputState.
         */
        @Nullable
        @Override
        public Trip.SegmentRecord switchToOffWay(int i) {
            addLongWaySegment(i);
            this.tripConfig.setEndDistance(i);
            if (isLongWay(i)) {
                this.tripConfig.setEndPrice(FareCalculator.this.settings.totalFare((float) i));
            } else {
                this.tripConfig.setEndPrice(FareCalculator.this.settings.fareOf((float) i));
            }
            this.tripConfig.setEndLatLng(CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation));

            if (isOvertimeApplicable(i)) {
                long elapsed = System.currentTimeMillis() - this.tripSummary.startTime;
                int overtimeBlock = FareCalculator.this.settings.waitingFee(i, elapsed, this.tripConfig.getEndPrice());
                int overtimePrice = (int) FareCalculator.this.settings.calcQuotaTime(i, elapsed);
                this.tripConfig.setQuoteTime(true);
                this.tripConfig.setQuotePrice(overtimeBlock);
                this.tripConfig.setQuoteOverTime(overtimePrice);
            } else {
                int timeFee = FareCalculator.this.settings.calcWaitingFare(this.tripConfig.getEndWaitTime());
                this.tripConfig.setQuoteTime(false);
                this.tripConfig.setQuoteOverTime(0);
                this.tripConfig.setQuotePrice(0);
                this.tripConfig.setEndWaitPrice(timeFee);

            }

            return this.tripConfig;
        }

        /**
         * Builds the back-way segment as OffWayState.switchToBackWay does, carrying over end speed
         * and wait time and wait fee from the driver-input segment.
         */
        @Nullable
        @Override
        public Trip.SegmentRecord switchToBackWay() {
            Trip.SegmentRecord segment = new Trip.SegmentRecord(TrackingType.BACK_WAY,  2);

            int l = this.tripConfig.getEndDistance();
            float p = (l * 1.0f) / 2.0f;

            segment.setStartDistance((int) p);
            segment.setEndDistance(l * 1);
            segment.setStartPrice(FareCalculator.this.settings.fareOf(p));
            segment.setEndPrice(FareCalculator.this.settings.applyDiscount(segment.startPrice, this.tripConfig.endDistance));
            segment.setEndSpeed(this.tripConfig.getEndSpeed());
            segment.setStartWaitTime(this.tripConfig.getEndWaitTime());
            segment.setEndWaitTime(this.tripConfig.getEndWaitTime());
            segment.setStartWaitPrice(this.tripConfig.getEndWaitPrice());
            segment.setEndWaitPrice(this.tripConfig.getEndWaitPrice());
            segment.setStartLatLng(CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            segment.setEndLatLng(CommonUtils2.copyLatLng(segment.startLatLng));

            if (isOvertimeApplicable(l)) {
                long elapsed = System.currentTimeMillis() - this.tripSummary.startTime;
                int overtimeBlock = FareCalculator.this.settings.waitingFee(l, elapsed, this.tripConfig.getEndPrice());
                int overtimePrice = (int) FareCalculator.this.settings.calcQuotaTime(l, elapsed);
                segment.setQuoteTime(true);
                segment.setQuotePrice(overtimeBlock);
                segment.setQuoteOverTime(overtimePrice);
            } else {
                int timeFee = FareCalculator.this.settings.calcWaitingFare(this.tripConfig.getEndWaitTime());
                segment.setQuoteTime(false);
                segment.setQuotePrice(0);
                segment.setQuoteOverTime(0);
                segment.setEndWaitPrice(timeFee);
            }

            this.tripConfig.setQuoteOverTime(0);
            this.tripConfig.setQuotePrice(0);
            FareCalculator.this.rateTable.replaceSegment(segment);
            FareCalculator.this.currentState = createBackWayState(this.tripContext, segment);
            return segment;
        }
    }

    // endregion

    // region BackWayState -->

    protected class BackWayState extends BaseCalcState {
        /**
         * Quota display follows the quota setting, and the priority is 4.
         */
        protected BackWayState(DriverScreen context, Trip.SegmentRecord tripConfig) {
            super(context, tripConfig);
            tripConfig.setQuoteTime(this.appSettings.quota);
            tripConfig.setPriority(4);
        }

        /**
         * Wait time at the last wait-fee recalculation; 0 means none has happened yet.
         */
        protected long lastSentTime;

        @Override
        public TrackingType getTrackingType() {
            return TrackingType.BACK_WAY;
        }

        /**
         * Readings are applied without isValidPing, and the end price is never changed. Only
         * distance, wait time, speed, location and wait fee follow the meter.
         */
        @Override
        public boolean onRecord(DriveRecord record) {
            this.tripConfig.setEndWaitTime(record.waitTime);
            this.tripConfig.setEndDistance(record.distance);
            this.tripConfig.setEndSpeed(record.fare);
            this.tripConfig.setEndLatLng(record.location);

            int time = record.waitTime;
            long timeL = lastSentTime;
            // Example: start wait time 100, last recalculation at 300. A reading with wait time
            // 350 changes nothing, while one at 360 sets the wait fee to calcWaitingFare(260).
            if (timeL == 0 || time - timeL >= 60) {
                this.lastSentTime = time;
                this.tripConfig.setEndWaitPrice(this.activity.quotation.calcWaitingFare(time - this.tripConfig.startWaitTime));
            }

            context.notifySegment(tripConfig);
            return true;
        }

        /**
         * Prices an off-way stop at distance i from scratch after calling addLongWaySegment, then
         * makes OffWayState current.
         */
        @Override
        @Nullable
        public Trip.SegmentRecord switchToOffWay(int i) {
            addLongWaySegment(i);

            Trip.SegmentRecord segment = new Trip.SegmentRecord(TrackingType.OFF_WAY, 3);
            segment.setEndDistance(i);
            if (isLongWay(i)){
                segment.setEndPrice(FareCalculator.this.settings.totalFare((float) i));
            } else {
                segment.setEndPrice(FareCalculator.this.settings.fareOf((float) i));
            }
            segment.setStartLatLng(CommonUtils2.copyLatLng(AppContext.getInstance().currentLocation));
            segment.setEndLatLng(CommonUtils2.copyLatLng(segment.startLatLng));

            // The off-way segment continues from the kind 1 segment, or kind 0 if there is none,
            // not from the back-way segment. One of them must exist, since it is dereferenced. Its
            // end time fee becomes both the start and end time fee.
            Trip.SegmentRecord backWaySegment = findLastWaySegment();

            segment.setStartDistance(backWaySegment.getEndDistance());
            segment.setStartPrice(backWaySegment.getEndPrice());
            segment.setStartWaitTime(backWaySegment.getEndWaitTime());
            segment.setEndWaitTime(backWaySegment.getEndWaitTime());
            segment.setStartWaitPrice(backWaySegment.getEndWaitPrice());
            segment.setEndWaitPrice(backWaySegment.getEndWaitPrice());
            segment.setEndSpeed(backWaySegment.getEndSpeed());

            if (isOvertimeApplicable(i)) {
                long elapsed = System.currentTimeMillis() - this.tripSummary.startTime;
                // The quota price is computed against the back-way segment's end price, not the
                // off-way segment's.
                int overtimeBlock = FareCalculator.this.settings.waitingFee(i, elapsed, this.tripConfig.getEndPrice());
                int overtimePrice = (int) FareCalculator.this.settings.calcQuotaTime(i, elapsed);
                segment.setQuoteTime(true);
                segment.setQuotePrice(overtimeBlock);
                segment.setQuoteOverTime(overtimePrice);

            } else {
                // This waiting fee replaces the end wait fee copied above.
                int timeFee = FareCalculator.this.settings.calcWaitingFare(backWaySegment.getEndWaitTime());
                segment.setQuoteTime(false);
                segment.setQuotePrice(0);
                segment.setQuoteOverTime(0);
                segment.setEndWaitPrice(timeFee);

            }
            this.tripConfig.setQuotePrice(0);
            this.tripConfig.setQuoteOverTime(0);
            FareCalculator.this.rateTable.replaceSegment(segment);
            FareCalculator.this.currentState = createOffWayState(this.tripContext, segment);
            return segment;
        }
    }

    // endregion

    // region Constructor

    public FareCalculator(DriverScreen driverScreen) {
        // Binds to the trip's rate table and the main activity's quotation, then picks the
        // starting state from the table.
        this.context = driverScreen;
        this.rateTable = driverScreen.getTrip().getRateTable();
        this.settings = driverScreen.getMainActivity().quotation;
        resetState();
    }

    // endregion

    // region Protected fields

    protected DriverScreen context;
    /**
     * Read and written by the states. Its contents decide which state resetState restores.
     */
    protected Trip.RateTable rateTable;
    /**
     * Quotation used for fare, discount, waiting and quota calculations in most state methods.
     */
    protected QuotationModel settings;
    /**
     * State that receives the delegated calls; it is replaced by the states themselves and by
     * resetState.
     */
    protected TripFareMeter currentState;

    // endregion

    // region Protected methods

    protected void resetState() {
        // Prefers the kind 1 segment, then kind 0, then whatever getOrCreateLastSegment returns,
        // so a trip that reached long way resumes in long way.
        Trip.SegmentRecord s = this.rateTable.findSegmentById(1);
        if (s == null) s = this.rateTable.findSegmentById(0);
        if (s == null) s = this.rateTable.getOrCreateLastSegment();
        // Only kind 1 leads to LongWayState. Any other segment is priced by the clock, whose
        // constructor then removes kinds 1, 2 and 3.
        if (s.getSegmentId() == 1) {
            currentState = createLongWayState(this.context, s);
        } else {
            currentState = createClockState(this.context, s);
        }
    }

    /**
     * The protected factories can be overridden to substitute state subclasses;
     * createDriverInputState is private and cannot.
     */
    protected ClockState createClockState(DriverScreen context, Trip.SegmentRecord state) {
        return new ClockState(context, state);
    }

    protected LongWayState createLongWayState(DriverScreen context, Trip.SegmentRecord state) {
        return new LongWayState(context, state);
    }

    protected OffWayState createOffWayState(DriverScreen context, Trip.SegmentRecord state) {
        return new OffWayState(context, state);
    }

    protected BackWayState createBackWayState(DriverScreen context, Trip.SegmentRecord state) {
        return new BackWayState(context, state);
    }

    private DriverInputState createDriverInputState(DriverScreen context, Trip.SegmentRecord state) {
        return new DriverInputState(context, state);
    }

    // endregion

    // region TripFareMeter methods

    @Override
    public void onReset() {
        // No null check is made; the constructor sets currentState through resetState.
        currentState.onReset();
    }

    @Override
    public int getDistance() {
        return currentState.getDistance();
    }

    @Override public int getWaitTime() {
        return currentState.getWaitTime();
    }

    /**
     * Always CLOCK_TWO_WAY for the meter as a whole; getActiveType reports the current state's
     * type.
     */
    @Override
    public TrackingType getTrackingType() {
        return TrackingType.CLOCK_TWO_WAY;
    }
    
    
    @Override
    public boolean complete(Object obj) {
        return currentState.complete(obj);
    }

    @Override
    public boolean isRunning() {
        return currentState.isRunning();
    }
    
    @Override
    public int getCurrentPrice() {
        return currentState.getCurrentPrice();
    }
    
    /**
     * Each cancel removes its segments by kind and rebuilds the state from what is left, returning
     * the segment given back by removeSegmentById.
     */
    @Override
    public Trip.SegmentRecord cancelDriverInput() {
        Trip.SegmentRecord t = this.rateTable.removeSegmentById(5);
        this.resetState();
        return t;
    }

    @Override
    public Trip.SegmentRecord cancelBackWay() {
        Trip.SegmentRecord t = this.rateTable.removeSegmentById(2);
        this.resetState();
        return t;
    }

    @Override
    public int getTotalFare() {
        return currentState.getTotalFare();
    }

    /**
     * Cancelling off-way also removes the kind 4 segment that switchToOffWay may have added.
     */
    @Override
    public Trip.SegmentRecord cancelOffWay() {
        Trip.SegmentRecord segment = this.rateTable.removeSegmentById(3);
        this.rateTable.removeSegmentById(4);
        resetState();
        return segment;
    }

    /**
     * Stamps the reading with the current time and forwards it. The state's accept or reject
     * result is dropped, and true is always returned.
     */
    @Override
    public boolean onRecord(DriveRecord record) {
        // A missing state is rebuilt from the rate table before forwarding.
        if (this.currentState == null) resetState();
        record.time = System.currentTimeMillis();
        this.currentState.onRecord(record);
        return true;
    }

    /**
     * Location updates are not used for pricing here.
     */
    @Override
    public boolean handleLocation(Location b) {
        return false;
    }

    @Override
    public TrackingType getActiveType() {
        return this.currentState.getTrackingType();
    }

    @Override
    public Trip.SegmentRecord getCurrentSegment() {
        return this.currentState.getCurrentSegment();
    }

    @Override
    public Trip.SegmentRecord enterDriverPrice(float f) {
        return this.currentState.enterDriverPrice(f);
    }

    /**
     * Starts the current state, then returns the meter's own tracking type rather than the state's
     * result.
     */
    @Override public Object start() {
        this.currentState.start();
        return getTrackingType();
    }

    @Override
    public int getBaseFare() {
        return this.currentState.getBaseFare();
    }

    @Override
    public int getSurcharge() {
        return this.currentState.getSurcharge();
    }

    @Override
    public Trip.SegmentRecord switchToOffWay(int i) {
        return this.currentState.switchToOffWay(i);
    }

    @Override
    public boolean saveAsync() {
        return this.currentState.saveAsync();
    }

    @Override
    public Trip.SegmentRecord switchToBackWay() {
        return this.currentState.switchToBackWay();
    }

    /**
     * Action handling depends on the state: ClockState and LongWayState add the manual price
     * actions, and all states handle CALC_BACK_PRICE through BaseCalcState.
     */
    @Override
    public Object applyAction(MeterAction meterAction, Object... objArr) {
        return this.currentState.applyAction(meterAction, objArr);
    }

    @Override
    public int calculateFare() {
        return this.currentState.calculateFare();
    }

    // endregion

}

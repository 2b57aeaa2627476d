/*
 * Turns timestamped pulse-count readings into per-interval distance and wait time. processSignal
 * compares each reading with lastSignal. The pair must be at least one second apart, and a rise in
 * count is converted by toSpeed and checked against the configured maximum velocity. An accepted
 * reading becomes the new lastSignal. Readings that are too fast collect in pendingSignals. Bad
 * readings are counted by recordInvalid, which drops lastSignal after ten, so the next good
 * reading starts afresh through owner.onFirstPulse.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Bộ dịch chuyển tốc độ từ số đếm xung.
 */
public class SignalTracker {
    public static final int MIN_INTERVAL_MS = 1000;

    private AppSettings.ConfigData config;
    protected int factor;
    /**
     * Số lần liên tiếp tín hiệu không hợp lệ.
     */
    private int validCount;

    private BaseFactorHandler owner;

    /**
     * Signals rejected for too high a velocity; once more than three have
     * collected they are processed pairwise and the newest becomes the last signal.
     */
    private List<DriveRecord> pendingSignals;
    private DriveRecord lastSignal;
    protected boolean signalValid;
    protected long accumulatedTime;
    protected float accumulatedSpeed;

    public SignalTracker(final BaseFactorHandler owner,
                         final DriveRecord previousBlackBoxSign) {
        this.owner = owner;
        factor = AppPreferences.getFactorXung();
        LogHelper.logDebug("factorXung= " + factor);

        config = getConfig();
        // A reading carried over from before lets the first new reading be measured against it,
        // not treated as a first pulse.
        this.lastSignal = previousBlackBoxSign;

        if (lastSignal != null) {
            LogHelper.logDebug("CalcPriceBySignBlackBox lấy lại thời gian và xung = " + this.lastSignal.sign + ";time = " + this.lastSignal.time);
        }
    }


    private boolean processSignalPair(DriveRecord pre, DriveRecord next, boolean checkVelocity) {
        float deltaXung = next.sign - pre.sign;

        long deltaTime = next.time - pre.time;
        // Pairs under 1000 ms apart are rejected without queueing and without counting as invalid.
        if (deltaTime < 1000) {
            LogHelper.logDebug("processXung Thời gian nhỏ hơn 1s: " + deltaTime);
            return false;
        }

        // A falling count is accepted unmeasured, so the newer reading still becomes lastSignal.
        if (deltaXung < 0) {
            LogHelper.logDebug("processXung deltaXung < 0: " + "next.bbSign = " + next.sign + ";pre.bbSign = " + pre.sign);
            // CO~ thê^r'? => ko xu? li'
            return true;
        } else if (deltaXung == 0) {
            accumulatedTime += deltaTime;
            // Standing time accumulates and drops back to 0 once it passes 60000 ms.
            if (accumulatedTime > 60 * 1000L) {
                accumulatedTime = 0;
            }
            next.waitTime = QuotationModel.toSeconds(deltaTime);
            return true;
        } else {
            // Example: with factor 500, a rise of 10 pulses gives 10 * 1000 / 500 = 20.
            float distance = toSpeed(deltaXung);
            if (!isVelocityAllowed(distance, deltaTime)) {
                // When a queued batch is replayed, checkVelocity is false, so a rejected reading
                // is not queued a second time.
                if (checkVelocity) {
                    queueSignal(next);
                }
                return false;
            }

            next.distance = (int) distance;

            accumulatedSpeed += distance;
            // The running distance drops back to 0 once it passes 50.
            if (accumulatedSpeed > 50) {
                accumulatedSpeed = 0;
            }

            return true;
        }
    }

    private void queueSignal(DriveRecord next) {
        if (pendingSignals == null) {
            pendingSignals = new ArrayList<>(3);
        }
        pendingSignals.add(next);
        int size = pendingSignals.size();
        // On the fourth queued reading, each consecutive pair is run through processSignalPair.
        // This can set distances, add to the accumulators and count invalid readings. The newest
        // reading then becomes lastSignal, even though processSignal still returns false for it.
        if (size > 3) {
            LogHelper.logDebug("isCorrectlySignalByVelocity > 3 size = " + pendingSignals.size());
            for (int i = 0; i < pendingSignals.size() - 1; i++) {
                final DriveRecord pre = pendingSignals.get(i);
                final DriveRecord next2 = pendingSignals.get(i + 1);

                processSignalPair(pre, next2, false);
            }
            pendingSignals.clear();
            setLastSignal(next);
        }
    }

    private boolean isVelocityAllowed(float distance, long deltaTime) {
        // Velocity is distance per second. Example: 20 over 2000 ms gives 10, rejected when
        // maxAllowVelocity is 10 or less.
        float v = distance / (deltaTime / 1000.0f);

        if (v >= config.maxAllowVelocity) {
            LogHelper.logDebug("isCorrectlySignalByVelocity 1 distance: " + distance + "; maxAllowVelocity: " + config.maxAllowVelocity + "; V = " + v + ";deltaTime = " + deltaTime);

            recordInvalid();

            return false;
        } else {
            return true;
        }
    }

    private void setLastSignal(DriveRecord sign) {
        lastSignal = sign;
        signalValid = true;
    }

    private void recordInvalid() {
        ++validCount;
        // On the tenth invalid reading the tracker forgets lastSignal and resets the count.
        if (validCount >= 10) {
            lastSignal = null;
            signalValid = false;
            validCount = 0;
        }
    }

    public synchronized boolean processSignal(DriveRecord ackPing) {
        if (!checkFactor()) {
            recordInvalid();
            return false;
        }

        if (ackPing.sign <= 0) {
            recordInvalid();

            LogHelper.logDebug("processXung: validSignNumber = " + validCount + ";ackPing.bbSign = " + ackPing.sign);

            return false;
        }

        if (lastSignal == null) {
            setLastSignal(ackPing);
            // The first usable reading is only stored and reported to the owner, because there is
            // nothing to measure it against.
            owner.onFirstPulse();
            return true;
        } else {
            if (processSignalPair(lastSignal, ackPing, true)) {
                setLastSignal(ackPing);
                // An accepted pair clears the invalid count, so only consecutive failures reach
                // the limit of ten.
                validCount = 0;
                return true;
            } else {
                return false;
            }
        }
    }


    protected float toSpeed(float v) {
        return v * 1000.0f / factor;
    }


    public AppSettings.ConfigData getConfig() {
        if (config == null) {
            // The config is loaded lazily, and a default ConfigData is used when none is stored.
            config = AppSettings.getConfigData();

            if (config == null) {
                config = new AppSettings.ConfigData();
            }
        }
        return config;
    }


    public DriveRecord getLastSignal() {
        return lastSignal;
    }

    public float getAccumulatedSpeed() {
        return accumulatedSpeed;
    }

    public long getAccumulatedTime() {
        return accumulatedTime;
    }

    public Object clearState() {
        lastSignal = null;
        signalValid = false;
        validCount = 0;
        // This always returns null.
        return null;
    }

    /**
     * @return the signalValid
     */
    public boolean isSignalValid() {
        return signalValid;
    }

    public boolean checkFactor() {
        // A non-positive factor is read again from preferences before each reading, and readings
        // are refused until it becomes positive, since toSpeed divides by it.
        if (factor <= 0) {
            factor = AppPreferences.getFactorXung();

            if (factor <= 0) {
                LogHelper.logDebug("isValidateFactorXung factorXung <= 0: ");
                return false;
            }
        }

        return true;
    }

    public void clearLastSignal() {
        lastSignal = null;
    }


    public void setAccumulatedSpeed(float accumulatedSpeed) {
        this.accumulatedSpeed = accumulatedSpeed;
    }
}

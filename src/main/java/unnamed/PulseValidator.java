/*
 * Screens successive pulse readings (DriveRecord with a sign counter and a time) and turns counter
 * growth into distance, using a factor read from AppPreferences. acceptPulse is the synchronized
 * entry point. It checks factor and sign, adopts the first reading as lastPulse, and otherwise
 * compares each new reading with lastPulse through processPulse. Readings rejected for speed go to
 * pulseHistory; once it holds more than three, they are replayed in pairs and the newest becomes
 * lastPulse. invalidCount counts failures, and ten of them turn valid false.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class PulseValidator {
    public static final int MIN_INTERVAL_MS = 1000;
    private BaseFactorHandler callback;
    protected float distance;
    protected boolean valid;
    private int invalidCount;
    protected long elapsed;
    protected int factor;
    private DriveRecord lastPulse;
    private AppSettings.ConfigData config;
    private List<DriveRecord> pulseHistory;

    public PulseValidator(BaseFactorHandler handler, DriveRecord data) {
        callback = handler;
        factor = AppPreferences.getFactorXung();
        LogHelper.logDebug(CommonUtils.newBuilder("factorXung= ").append(factor).toString());
        // config is still null at this point, so loadConfig fetches the AppSettings data and falls
        // back to a default ConfigData when none exists.
        config = loadConfig();
        lastPulse = data;
        if (data != null) {
            LogHelper.logDebug(CommonUtils.newBuilder("CalcPriceBySignBlackBox lấy lại thời gian và xung = ").append(lastPulse.sign)
                    .append(";time = ").append(lastPulse.time).toString());
        }
    }

    private boolean processPulse(DriveRecord pre, DriveRecord next, boolean addHistory) {
        long deltaTime = next.time - pre.time;
        // Readings less than a second apart are refused without touching the history or
        // invalidCount.
        if (deltaTime < 1000) {
            LogHelper.logDebug("processXung Thời gian nhỏ hơn 1s: " + deltaTime);
            return false;
        }
        float deltaSignal = next.sign - pre.sign;
        // A decreasing counter still returns true, so acceptPulse takes it as the new lastPulse
        // and resets invalidCount.
        if (deltaSignal < 0.0f) {
            LogHelper.logDebug(CommonUtils.newBuilder("processXung deltaXung < 0: next.bbSign = ").append(next.sign).append(";pre.bbSign = ").append(pre.sign)
                    .toString());
            return true;
        } else if (deltaSignal == 0.0f) {
            elapsed += deltaTime;
            if (elapsed > 60) {
                elapsed = 0;
            }
            next.waitTime = QuotationModel.toSeconds(deltaTime);
            return true;
        } else {
            // Example: with factor 500 and a counter growth of 10, calcDistance gives 10*1000/500
            // = 20. Over 2000 ms that is 20/2 = 10 per second, which is accepted only if it is
            // below config.maxAllowVelocity.
            float stepDistance = calcDistance(deltaSignal);
            if (isVelocityValid(stepDistance, deltaTime)) {
                next.distance = (int) stepDistance;
                distance += stepDistance;
                if (distance > 50.0f) {
                    distance = 0.0f;
                }
                return true;
            } else if (addHistory) {
                addToHistory(next);
                return false;
            } else {
                return false;
            }
        }
    }

    private void addToHistory(DriveRecord record) {
        if (pulseHistory == null) {
            pulseHistory = new ArrayList<>(3);
        }
        pulseHistory.add(record);
        // On the fourth rejected reading, the three consecutive pairs are replayed with addHistory
        // false, so they cannot re-enter the history. Pairs that pass add their distance, then the
        // newest record becomes lastPulse and valid turns true, although acceptPulse still returns
        // false.
        if (pulseHistory.size() > 3) {
            LogHelper.logDebug(CommonUtils.newBuilder("isCorrectlySignalByVelocity > 3 size = ").append(pulseHistory.size()).toString());
            int i = 0;
            while (i < pulseHistory.size() - 1) {
                processPulse(pulseHistory.get(i), pulseHistory.get(i + 1), false);
                i++;
            }
            pulseHistory.clear();
            setLastPulse(record);
        }
    }

    private boolean isVelocityValid(float stepDistance, long deltaTime) {
        float velocity = stepDistance / (((float) deltaTime) / 1000.0f);
        if (velocity < config.maxAllowVelocity) {
            return true;
        }
        LogHelper.logDebug("isCorrectlySignalByVelocity 1 distance: " + stepDistance + "; maxAllowVelocity: " + config.maxAllowVelocity + "; V = " + velocity + ";deltaTime = " + deltaTime);
        recordInvalid();
        return false;
    }

    private void setLastPulse(DriveRecord record) {
        lastPulse = record;
        valid = true;
    }

    private void recordInvalid() {
        invalidCount++;
        // This is reached after ten failures with no successful acceptPulse between them, and the
        // counter then restarts from zero.
        if (invalidCount >= 10) {
            valid = false;
            invalidCount = 0;
        }
    }

    public synchronized boolean acceptPulse(DriveRecord newPulse) {
        if (!validateFactor()) {
            recordInvalid();
            return false;
        } else if (newPulse.sign <= 0) {
            recordInvalid();
            LogHelper.logDebug("processXung: validSignNumber = " + invalidCount + ";ackPing.bbSign = " + newPulse.sign);
            return false;
        } else if (lastPulse == null) {
            setLastPulse(newPulse);
            // The callback fires only when no earlier reading exists, either from the constructor
            // or from a previous call. That first reading is accepted with no checks beyond factor
            // and sign.
            callback.onFirstPulse();
            return true;
        } else if (!processPulse(lastPulse, newPulse, true)) {
            return false;
        } else {
            setLastPulse(newPulse);
            invalidCount = 0;
            return true;
        }
    }

    protected float calcDistance(float signalDelta) {
        return (signalDelta * 1000.0f) / ((float) factor);
    }

    public AppSettings.ConfigData loadConfig() {
        if (config == null) {
            config = AppSettings.getConfigData();
            if (config == null) {
                config = new AppSettings.ConfigData();
            }
        }
        return config;
    }

    public DriveRecord getLastPulse() {
        return lastPulse;
    }

    public float getDistance() {
        return distance;
    }

    public long getElapsed() {
        return elapsed;
    }

    public Object reset() {
        valid = false;
        invalidCount = 0;
        return null;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean validateFactor() {
        // The preference is reread while factor is not positive, so a factor stored after
        // construction is picked up before calcDistance divides by it.
        if (factor > 0) {
            return true;
        }
        factor = AppPreferences.getFactorXung();
        if (factor > 0) {
            return true;
        }
        LogHelper.logDebug("isValidateFactorXung factorXung <= 0: ");
        return false;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}

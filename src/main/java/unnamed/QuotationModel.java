/*
 * Computes fares from a tariff configuration. load() first reads per-level prices from levelJson,
 * then builds an opening step, the later distance steps, subsidy steps, and start and waiting
 * rules. These come either from the JSON in rulesJson or from the space-separated formula string.
 * The fare methods walk those step lists, charging each covered distance at feePerKm per SCALE
 * units, and most round results up to a multiple of startRule.startDistance. load() must run
 * before any fare or rounding method, because firstStep and startRule stay null until then.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class QuotationModel {

    public static final int PUBLIC_SCALE = 1000;
    @FieldIndex(index = 0)
    public int calcType;
    @FieldIndex(index = 1)
    public int vehicleType;
    // Round-trips through stepLimitsString and parseStepLimits as a semicolon-separated list.
    @FieldIndex(index = 2)
    public List<Integer> stepLimits;
    @FieldIndex(index = 3)
    public long startTime;
    @FieldIndex(index = 4)
    public long endTime;
    @FieldIndex(index = 5)
    public String formula;
    @FieldIndex(index = 6)
    public int discountPercent;
    @FieldIndex(index = 7)
    public int multiplier;
    /**
     * Bao gồm Open, Level1, Level2, Level3
     */
    @FieldIndex(index = 8)
    public String levelJson;
    /**
     * Bao gồm Congthuc, CongthucTrogia, BuocNhay, GioCho
     */
    @FieldIndex(index = 9)
    public String rulesJson;

    @FieldIndex(index = 10)
    public int speedKmPerHour;
    @FieldIndex(index = 11)
    public int moneyPerMinute;
    // formula fields
    private StartRule startRule;
    // Read by calcWaitingFare and waitingPerMinute; stays null until a rule parser or
    // waitingPerMinute creates it.
    public WaitingRule waitRule;
    private static final int SCALE = 1000;
    private static final int DEFAULT_SCALE = 1000;
    private static final String LIST_SEPARATOR = ";";
    private static final String RULES_KEY = "Congthuc";
    private static final String SUBSIDY_RULES_KEY = "CongthucTrogia";
    private static final String START_KEY = "BuocNhay";
    private static final String WAIT_KEY = "GioCho";
    private static final String LEVEL_KEY = "lv";
    private static final String FROM_KEY = "kf";
    private static final String END_KEY = "kt";
    private static final String PRICE_KEY = "p";
    // Distance steps after the opening one; sumSteps relies on them being contiguous and in
    // ascending order.
    private ArrayList<FareStep> steps = new ArrayList<>();
    // Per-level prices from levelJson; the formula path reads them to price every non-opening
    // step.
    private ArrayMap<FareLevel, Integer> levelFares = new ArrayMap<>(5);
    // Distance where subsidy pricing starts, taken from the first subsidy rule's "kf"; it stays 0
    // when no subsidy rules were loaded.
    public int subsidyLimit;
    private ArrayList<FareStep> subsidySteps = new ArrayList<>();
    // Opening step: distances up to its toValue cost exactly its feePerKm.
    private FareStep firstStep;

    private void parseStepFormula(String formula) throws BluetoothWriteException {
        // Only the text between the first "(" and the next ")" is used, split on commas into
        // groups of four: from, to, price and a fourth value that is never read.
        int open = formula.indexOf("(");
        int close = formula.indexOf(")", open);
        String config = formula.substring(open + 1, close);
        String[] stepConfig = config.split(",");
        // Leftover values that do not fill a whole group of four are ignored.
        int count = stepConfig.length / 4;
        final int minStepConfigCount = 2;
        if (count <= minStepConfigCount - 1) {
            throw new IllegalArgumentException(CommonUtils.concat("Sai công thức bảng giá ( ít nhất phải có 2 đoạn tính tiền là Open, next): ", formula));
        }
        FareStep prev = null;
        for (int i = 0; i < count; i++) {
            FareStep fee = new FareStep();
            fee.fromValue = CommonUtils2.parseIntSafe(stepConfig[i * 4]);
            String to = stepConfig[i * 4 + 1];
            // A "to" containing "###" makes the step open-ended.
            if (to.contains("###")) {
                fee.toValue = Integer.MAX_VALUE;
            } else {
                fee.toValue = CommonUtils2.parseIntSafe(to);
            }
            // Groups past the fourth reuse LEVEL3.
            if (i >= FareLevel.values().length) {
                fee.level = FareLevel.values()[FareLevel.values().length - 1];
            } else {
                fee.level = FareLevel.values()[i];
            }
            // For example "(0,1000,10000,x,1000,###,12000,x)" gives an OPEN step from 0 to 1000
            // priced 10000 from the text. It also gives a LEVEL1 step from 1000 upward, whose
            // price comes from levelFares and not from the 12000 in the text.
            if (prev == null || fee.level == FareLevel.OPEN) {
                fee.feePerKm = CommonUtils2.parseIntSafe(stepConfig[i * 4 + 2]);
                firstStep = fee;
            } else {
                // Each step must start exactly where the previous one ended, or the formula is
                // rejected.
                if (prev.toValue != fee.fromValue)
                    throw new IllegalArgumentException("Sai giá trị của công thức: giá trị tiếp theo không bằng giá trị trước");
                fee.feePerKm = levelFareOf(fee);
                steps.add(fee);
            }
            prev = fee;
        }
        if (steps.size() == 0)
            throw new BluetoothWriteException("Công thức tính giá ít nhất 1 khoảng tính giá (trừ giá mở cửa)");
    }

    // The first array entry becomes the opening step and the rest become distance steps, which are
    // then ordered by their "lv" threshold.
    private void loadRules(JSONArray rulesRoot) throws JSONException {
        int len = rulesRoot.length();
        boolean isOpen = true;
        for (int i = 0; i < len; i++) {
            JSONObject detail = rulesRoot.getJSONObject(i);
            FareStep fee = new FareStep();
            fee.threshold = detail.getInt(LEVEL_KEY);
            fee.fromValue = detail.getInt(FROM_KEY);
            fee.toValue = detail.getInt(END_KEY);
            fee.feePerKm = detail.getInt(PRICE_KEY);
            if (isOpen) {
                firstStep = fee;
                isOpen = false;
            } else {
                steps.add(fee);
            }
        }
        Collections.sort(steps);
    }

    private void loadStartRule(JSONObject startRule) {
        this.startRule = new StartRule();
        try {
            this.startRule.startDistance = startRule.getInt("j");
            this.startRule.startWait = startRule.getInt("w");
            // The catch also handles this throw, so a missing key and a non-positive value both
            // end in the 1000/1000 fallback.
            if (this.startRule.startDistance <= 0 || this.startRule.startWait <= 0)
                throw new IllegalArgumentException("Bước nhảy khởi tạo phải có giá trị lớn hơn 0");
        } catch (Exception e) {
            LogHelper.logDebug(e.getMessage());
            this.startRule.startDistance = SCALE;
            this.startRule.startWait = SCALE;
        }
    }

    private void loadWaitRule(JSONObject waitRule) {
        this.waitRule = new WaitingRule();
        try {
            this.waitRule.startOffset = waitRule.getInt("f");
            this.waitRule.intervalSeconds = waitRule.getInt("m"); // kiểu int
            this.waitRule.toleranceSeconds = waitRule.getInt("n"); // kiểu int
        } catch (Exception e) {
            LogHelper.logDebug(e.getMessage());
            this.waitRule.startOffset = 3;
            this.waitRule.intervalSeconds = 2 * 60;
            this.waitRule.toleranceSeconds = 2;
        }
    }

    // The first entry's "kf" becomes subsidyLimit, and every range is shifted down by it. For
    // example entries 30000–50000 and 50000–80000 give a limit of 30000 and steps 0–20000 and
    // 20000–50000, which are then sorted by "lv".
    private void loadSubsidyRules(JSONArray rulesRoot) throws JSONException {
        int len = rulesRoot.length();
        boolean isBase = false;
        for (int i = 0; i < len; i++) {
            JSONObject detail = rulesRoot.getJSONObject(i);
            FareStep fee = new FareStep();
            fee.threshold = detail.getInt(LEVEL_KEY);
            if (!isBase) {
                subsidyLimit = detail.getInt(FROM_KEY);
                fee.fromValue = 0;
                isBase = true;
            } else {
                fee.fromValue = detail.getInt(FROM_KEY) - subsidyLimit;
            }
            fee.toValue = detail.getInt(END_KEY) - subsidyLimit;
            fee.feePerKm = detail.getInt(PRICE_KEY);
            subsidySteps.add(fee);
        }
        Collections.sort(subsidySteps);
    }

    private void loadLevels() throws JSONException {
        if (TextUtils.isEmpty(levelJson))
            return;
        JSONObject levels = new JSONObject(levelJson);
        // Open and Level1 are mandatory, and getInt throws if either is missing.
        levelFares.put(FareLevel.OPEN, levels.getInt(FareLevel.OPEN.getLabel()));
        int level1 = levels.getInt(FareLevel.LEVEL1.getLabel());
        levelFares.put(FareLevel.LEVEL1, level1);
        int level2 = getLevelValue(levels, FareLevel.LEVEL2);
        levelFares.put(FareLevel.LEVEL2, level2 != 0 ? level2 : level1);
        int level3 = getLevelValue(levels, FareLevel.LEVEL3);
        // A missing or zero level takes the next lower level's price. For example Level1 8000 with
        // Level2 absent and Level3 0 gives 8000 for both.
        levelFares.put(FareLevel.LEVEL3, level3 != 0 ? level3 : (level2 != 0 ? level2 : level1));
    }

    private void parseStartRule(String formula) {
        this.startRule = new StartRule();
        try {
            int open = formula.indexOf("(");
            int close = formula.indexOf(")", open);
            String config = formula.substring(open + 1, close);
            String[] timerParts = config.split(",");
            // Values are decimal numbers scaled by 1000, so "(0.5,1)" yields startDistance 500 and
            // startWait 1000.
            startRule.startDistance = (int) (Float.valueOf(timerParts[0]) * SCALE);
            startRule.startWait = (int) (Float.valueOf(timerParts[1]) * SCALE);
            if (startRule.startDistance <= 0 || startRule.startWait <= 0)
                throw new IllegalArgumentException("Bước nhảy khởi tạo phải có giá trị lớn hơn 0");
        } catch (Exception e) {
            LogHelper.logDebug(e.getMessage());
            startRule.startDistance = SCALE;
            startRule.startWait = SCALE;
        }
    }

    private void parseWaitRule(String waitingConfig) {
        this.waitRule = new WaitingRule();
        try {
            int open = waitingConfig.indexOf("(");
            int close = waitingConfig.indexOf(")", open);
            String config = waitingConfig.substring(open + 1, close);
            String[] timerParts = config.split(",");
            waitRule.startOffset = Integer.parseInt(timerParts[0]);
            waitRule.intervalSeconds = Integer.parseInt(timerParts[1]);
            waitRule.toleranceSeconds = Integer.parseInt(timerParts[2]);
        } catch (Exception e) {
            LogHelper.logDebug(e.getMessage());
            waitRule.startOffset = 3;
            waitRule.intervalSeconds = 2 * 60;
            waitRule.toleranceSeconds = 2;
        }
    }

    // Static variant of roundUpStep; a null model rounds to multiples of 1000, so 12345 becomes
    // 13000. A non-null model must already have a startRule.
    public static int roundUpToStep(QuotationModel model, int amount) {
        if (amount <= 0)
            return 0;
        int scale = DEFAULT_SCALE;
        if (model != null) {
            scale = model.startRule.startDistance;
        }
        int rem = amount % scale;
        return rem != 0 ? (amount - rem + scale) : amount;
    }

    public static List<Integer> parseStepLimits(String stepConfig) {
        if (TextUtils.isEmpty(stepConfig))
            return null;
        // String.split drops trailing empty parts, so the trailing ";" written by stepLimitsString
        // parses back cleanly; any non-integer part throws NumberFormatException.
        String[] parts = stepConfig.split(LIST_SEPARATOR);
        ArrayList<Integer> list = new ArrayList<>();
        for (String value : parts) {
            list.add(Integer.parseInt(value));
        }
        return list;
    }

    public boolean isEnabled() {
        // Always true, so applyDiscount always takes its percentage branch.
        return true;
    }

    // Adds a full step width for every step the value passes and a partial width for the step
    // containing it, then stops. With steps 1000–5000 at 10000 and 5000–MAX at 8000, a value of
    // 7000 gives 40000 + 16000 = 56000. The value is truncated to int first.
    private synchronized int sumSteps(float value, ArrayList<FareStep> sources) {
        int sum = 0;
        for (FareStep fee : sources) {
            if (value <= fee.toValue) {
                int fromDist = ((int) value) - fee.fromValue;
                sum += stepFee(fromDist, fee);
                break;
            }
            sum += stepFee(fee.toValue - fee.fromValue, fee);
        }
        return sum;
    }

    private int stepFee(int distance, FareStep fee) {
        // A value below the step's fromValue gives a negative distance and so contributes nothing.
        if (distance < 0)
            return 0;
        // The distance is counted in SCALE units per priced unit, and the result is truncated.
        return (int) ((distance * 1.0f / SCALE) * fee.feePerKm);
    }

    public static int toSeconds(long milliSeconds) {
        // The cast to int happens before the division, so the millisecond value must fit in an
        // int.
        return ((int) milliSeconds) / 1000;
    }

    private void parseFormulaParts() throws BluetoothWriteException {
        // The parts are expected in the order steps, waiting and start. The two rule parsers fall
        // back to defaults on bad text, while the step parser throws.
        String[] formulaParts = formula.split(" ");
        if (formulaParts.length < 3)
            throw new IllegalArgumentException(CommonUtils.newBuilder("Công thức tính tiền sai thành phần: ").append(formula).toString());
        parseStartRule(formulaParts[2].trim());
        parseWaitRule(formulaParts[1].trim());
        parseStepFormula(formulaParts[0].trim());
    }

    private void parseJsonRules() throws JSONException {
        if (TextUtils.isEmpty(rulesJson))
            throw new IllegalArgumentException(CommonUtils.newBuilder("Công thức tính tiền sai thành phần: ").append(rulesJson).toString());
        JSONObject rulesRoot = new JSONObject(rulesJson);
        // getJSONObject and getJSONArray throw if any of the four sections is absent.
        loadStartRule(rulesRoot.getJSONObject(START_KEY));
        loadWaitRule(rulesRoot.getJSONObject(WAIT_KEY));
        loadRules(rulesRoot.getJSONArray(RULES_KEY));
        loadSubsidyRules(rulesRoot.getJSONArray(SUBSIDY_RULES_KEY));
        // Scaled only on the JSON path; the formula path leaves multiplier as stored.
        multiplier *= SCALE;
    }

    private int getLevelValue(JSONObject levels, FareLevel fareLevel) {
        // A missing label yields 0, which loadLevels treats as "use the lower level".
        int value = 0;
        try {
            value = levels.getInt(fareLevel.getLabel());
        } catch (JSONException e) {
            LogHelper.logDebug(e.getMessage());
        }
        return value;
    }

    private int levelFareOf(FareStep fee) {
        if (levelFares != null) {
            Integer value = levelFares.get(fee.level);
            if (value != null)
                return value;
        }
        // 0 when levelJson was empty, so formula steps then cost nothing beyond the opening fare.
        return 0;
    }

    public boolean hasSubsidy() {
        return subsidyLimit > 0 && !CommonUtils2.isEmptyList(subsidySteps);
    }

    public String stepLimitsString() {
        if (stepLimits == null || stepLimits.isEmpty())
            return "";
        StringBuilder sb = new StringBuilder();
        for (Integer value : stepLimits) {
            sb.append(value).append(LIST_SEPARATOR);
        }
        return sb.toString();
    }

    public int roundUpStep(int amount) {
        if (amount <= 0)
            return 0;
        // Relies on startRule being set by load(); the parsers keep startDistance above 0, so the
        // modulo is defined.
        int stepDis = startRule.startDistance;
        int rem = amount % stepDis;
        return rem != 0 ? (amount - rem + stepDis) : amount;
    }

    public synchronized int applyDiscount(int fromAmount, int fromRawDistance) {
        if (isEnabled()) {
            // The result is the amount plus its discounted value: 10000 with discountPercent 10
            // gives 9000 + 10000 = 19000.
            return (int) (fromAmount * (1.0f * 100 - discountPercent) / 100 + fromAmount);
        } else {
            return (int) (1.0f * fromRawDistance * discountPercent / SCALE + fromAmount);
        }
    }

    public synchronized int discountAmount(int amount) {
        // Divides by SCALE, not 100, so 10000 with discountPercent 10 gives 100.
        return (int) (1.0f * amount * discountPercent / SCALE);
    }

    public synchronized int fareForDistance(float distance) {
        // Distances before the opening step cost nothing, and any distance inside it costs the
        // flat opening fee.
        if (distance < firstStep.fromValue)
            return 0;
        else if (distance <= firstStep.toValue) // trong khoảng open của từng đt
            return firstStep.feePerKm;
        else {
            int moneyByKm = 0;
            moneyByKm += firstStep.feePerKm; // gia mo cua cho cac truong hop
            moneyByKm += sumSteps(distance, steps);
            return moneyByKm;
        }
    }

    /**
     * tiền trợ giá không tính theo bậc giá
     */
    public synchronized int subsidyFare(float distance) {
        return sumSteps(distance, subsidySteps);
    }

    public synchronized int fareWithLevel(float distance, boolean hasMoneyOpen) {
        if (hasMoneyOpen)
            return firstStep.feePerKm + sumSteps(distance - firstStep.toValue, subsidySteps);
        else
            return sumSteps(distance, subsidySteps);
    }

    public synchronized int roundedSubsidyFare(float distance) {
        return roundUpStep(sumSteps(distance, subsidySteps));
    }

    public synchronized int roundedFare(float distance, boolean hasMoneyOpen) {
        return roundUpStep(fareWithLevel(distance, hasMoneyOpen));
    }

    public synchronized int fareOf(float distance) {
        if (distance <= 0)
            return 0;
        return fareForDistance(distance);
    }

    public synchronized int totalFare(float distance) {
        if (distance <= 0)
            return 0;
        // Below subsidyLimit the normal steps apply. Otherwise the normal fare up to the limit is
        // added to the subsidy fare on the excess. For example, with a limit of 30000 and a
        // distance of 35000, subsidy steps price the last 5000.
        if (distance < subsidyLimit) {
            return fareOf(distance);
        }
        return fareForDistance(subsidyLimit) + subsidyFare(distance - subsidyLimit);
    }

    public synchronized int waitingFee(int speed, long waitTime, int scale) {
        // The scale argument is not read; the result is the chargeable seconds times the
        // per-minute rate, rounded up to the start step.
        float waitingTime2Money = calcQuotaTime(speed, waitTime);
        if (waitingTime2Money > 0) {
            return roundUpStep((int) (waitingTime2Money / 60f * moneyPerMinute));
        }
        return 0;
    }

    public synchronized float calcQuotaTime(int oldKmPerHour, long oldWaitingTime/*milli-seconds*/) {
        // A zero speed or zero rate disables waiting charges, and this is logged only on every
        // fifth call.
        if (speedKmPerHour == 0 || moneyPerMinute == 0) {
            LogHelper.logEveryNth("calcQuotaTime", 5, "calcQuotaMoney: kmPerHour = " + speedKmPerHour + "; moneyPerMinute = " + moneyPerMinute);
            return 0;
        }
        float waitTimeInMinutes = oldWaitingTime / (1000f * 60);
        // For example 600000 ms is 10 minutes; with oldKmPerHour 500 and speedKmPerHour 10,
        // 60×500/10000 = 3 minutes are deducted, leaving 7 minutes or 420 seconds.
        float quotaTimeInMinutes = waitTimeInMinutes - (60f * oldKmPerHour / (1000f * speedKmPerHour));
        float quotaTimeInSeconds = quotaTimeInMinutes * 60f;
        return quotaTimeInSeconds;
    }

    public synchronized int discountedAmount(int amount) {
        // Keeps the percentage after the discount, so 10000 with 10 becomes 9000 before rounding.
        return roundUpStep((int) (amount * (1.0f * 100 - discountPercent) / 100));
    }

    public synchronized int roundedAmount(int amount, int fromRawDistance) {
        return roundUpStep(applyDiscount(amount, fromRawDistance));
    }

    public synchronized int roundedDistanceFare(float distance) {
        return roundUpStep(fareForDistance(distance));
    }

    public synchronized int fareForDistanceWithSubsidy(float distance) {
        if (distance <= 0)
            return 0;
        int moneyByKm = 0;
        if (distance < subsidyLimit) {
            moneyByKm = fareForDistance(distance);
        } else {
            moneyByKm = fareForDistance(subsidyLimit);
            int subsidyMoneyByKm = sumSteps(distance - subsidyLimit, subsidySteps);
            moneyByKm += subsidyMoneyByKm;
        }
        return moneyByKm;
    }

    // the opening fare
    public int getPostage() {
        Integer value = levelFares.get(FareLevel.OPEN);
        return value != null ? value : 0;
    }

    // the waiting fare of one minute
    public int getWaitPostage() {
        return moneyPerMinute;
    }

    public int getLevel1Value() {
        int level1 = 0;
        if (levelFares != null) {
            Integer value = levelFares.get(FareLevel.LEVEL1);
            if (value != null)
                return value;
        }
        return level1;
    }

    public int calcWaitingFare(int oldWaitingInSeconds) {
        if (waitRule == null) {
            LogHelper.logDebug("Chưa khởi tạo công thưc giờ chờ hoặc chưa có thời gian chờ");
            return 0;
        }
        if (oldWaitingInSeconds == 0)
            return 0;
        // With the defaults, 400 seconds becomes 397 after the offset, which is 3 full intervals
        // of 120 with 37 seconds left. That remainder is above the tolerance of 2, so the result
        // is 4 × 1000 = 4000. A total below one interval charges nothing.
        int timeForCal = oldWaitingInSeconds - waitRule.startOffset;
        if (timeForCal < waitRule.intervalSeconds)
            return 0;
        int oldWaitingMoney = timeForCal / waitRule.intervalSeconds;
        int remWaitingTime = timeForCal % waitRule.intervalSeconds;
        if (remWaitingTime > waitRule.toleranceSeconds) {
            oldWaitingMoney++;
        }
        return oldWaitingMoney * 1000;
    }

    public int waitingPerMinute() {
        if (waitRule == null) {
            LogHelper.logDebug("Lỗi mất thông tin khởi tạo công thưc giờ chờ");
            waitRule = new WaitingRule();
        }
        // A 120-second interval gives 500.
        float seconds = 60000f / waitRule.intervalSeconds;
        return (int) Math.ceil(seconds);
    }

    public void load(AppFlavor appFlavor, boolean singleFormula) throws JSONException, BluetoothWriteException {
        // Levels must load first, because parseStepFormula prices its steps from levelFares.
        loadLevels();
        // JSON rules win unless a single formula is requested or rulesJson is empty; the fallback
        // needs formula to be non-null.
        if (!singleFormula && !TextUtils.isEmpty(rulesJson)) {
            parseJsonRules();
        } else {
            parseFormulaParts();
        }
    }

    public static class FareStep implements Comparable<FareStep> {
        public int fromValue;
        public int toValue;
        public int feePerKm;
        public FareLevel level; // open,lv1, lv2, lv3
        public int threshold;
        @Deprecated
        public float oldRate;
        @Deprecated
        public float oldFee;

        @Override
        public int compareTo(@NonNull FareStep fee) {
            // Only the JSON loaders set threshold, so only their step lists are sorted by it.
            return CommonUtils2.compareAscending(this.threshold, fee.threshold);
        }
    }

    public static class StartRule {

        /**
         * Used as the rounding granularity in roundUpStep and roundUpToStep.
         */
        public int startDistance;
        public int startWait;
    }

    public static class WaitingRule {

        /**
         * These defaults match the fallbacks used when waiting-rule parsing fails.
         */
        public int startOffset = 3;
        public int intervalSeconds = 2 * 60;
        public int toleranceSeconds = 2;
    }

    public enum FareLevel {
        OPEN("Open"), LEVEL1("Level1"), LEVEL2("Level2"), LEVEL3("Level3");
        String label;

        FareLevel(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}

/*
 * Represents one trip the driver handles, on top of the received trip message: it adds a local
 * state, a fare meter, scored items, an estimate and a rate table that records the driven route
 * and its priced segments. startTrip and restoreTrip copy the message fields in by reflection and
 * save the trip through TripDao. The state setters write to TripDao only when the state really
 * changes. The invite count and the status and event bit sets live both in fields and in
 * AppPreferences: each setter writes through, and loadPreferenceState reads them back. attach must
 * run before getDriverInfo or TripDetail.getVehicle, because both read the activity's session.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.util.Pair;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.map.MapCallbacks;
import com.peltafen.model.parcelable.Address;
import com.peltafen.model.parcelable.ReloginModel;
import com.peltafen.sdriver.main.common.DriverOption;
import com.peltafen.sdriver.main.common.ReloginStatus;
import com.peltafen.sdriver.main.common.RequestCountdownTimer;
import com.peltafen.sdriver.main.common.TripRequestType;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.TripStateAction;
import com.peltafen.sdriver.main.wait.TripWaitInput;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields declared by the superclass (tripId, fromAddress, json, saleOffType and the rest) are
 * filled by copyFieldsFrom. The fields declared below are never written by that copy and keep
 * their values across startTrip and restoreTrip, apart from the state, relogin status and start
 * time those methods set explicitly.
 */
public class Trip extends NewTripMessage {
    /**
     * These three counters are mirrored in AppPreferences. Every setter writes the new value
     * through, and loadPreferenceState overwrites the fields with the stored values. tripStatus
     * and eventState are bit sets, read and changed only through BitOps.
     */
    private int inviteTimes;
    private int tripStatus;
    private int eventState;
    /**
     * Parsed lazily from json by getTripData and cached here. setTripLabel changes the cached
     * object and serializes it back into json.
     */
    private TripData tripData;
    private Estimate estimate;
    private List<ScoredItem> scoredItems;
    private TripFareMeter fareMeter;
    public int tripVersion;
    public ExtraInfo extraInfo;
    /**
     * Stays -1 until updateBlackboxBookId gets a successful write from TripDao.
     */
    public int blackboxBookId = -1;
    public TripStateAction state;
    public ReloginStatus reloginStatus;
    public static final int NOT_SET = -1;
    /**
     * Each map holds at most one entry per key, so putting a second packet or message of the same
     * type replaces the first.
     */
    private final ArrayMap<MessageType, Packet> packets;
    private final ArrayMap<MessageType, BaseMessage> messages;
    /**
     * Running countdown timers keyed by action code; startTimer adds them, and stopTimer and
     * clearTimers cancel and remove them.
     */
    private final ArrayMap<String, RequestCountdownTimer> timers;
    /**
     * Created empty by the constructor; setRateTable can swap in a restored one.
     */
    private RateTable rateTable;
    /**
     * In milliseconds. startTrip stamps the current time, and restoreTrip derives it from the
     * server's start seconds. getTimeoutMillis and getDurationEndMillis count from here, and
     * TripDetail measures the duration from here to endTime.
     */
    public long startTime;
    public long endTime;
    public static final int KIND_FIVE = 5;
    public static final int KIND_FOUR = 4;
    public static final int KIND_THREE = 3;
    public static final int KIND_TWO = 2;
    public static final int KIND_ONE = 1;
    public static final int MAX_UNSIGNED_SHORT = 65535;
    public static final int STATUS_NONE = 0;
    public static final int STATUS_FIVE = 5;
    public static final int STATUS_FOUR = 4;
    public static final int STATUS_THREE = 3;
    public static final int STATUS_TWO = 2;
    public static final int STATUS_ONE = 1;
    public static final String EMPTY_STRING = "";

    /**
     * Retained in source only and declares no members, so nothing reads it at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusDef {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface KindDef {}

    /**
     * A named run of points that sorts by its order field only; the name and the points play no
     * part in comparisons. Points stay in the order addPoint was called.
     */
    public static class PathGroup implements Comparable<PathGroup> {
        public String name;
        public List<LatLng> points = new ArrayList<>();
        public int order;

        public PathGroup(int order) {
            this.order = order;
        }

        public void addPoint(LatLng point) {
            points.add(point);
        }

        @Override
        public int compareTo(@NonNull PathGroup other) {
            return CommonUtils2.compareAscending(order, other.order);
        }
    }

    /**
     * Records the driven route and the fare segments of a trip. New GPS points go into the
     * pathPoints buffer, and compressPath folds a full buffer into encodedPolyline, so the whole
     * route is always the decoded polyline followed by the buffer. Segments are kept in a list
     * that replaceSegment and fromJson re-sort by segmentId. toJson and fromJson round-trip the
     * route and the segments, while toJsonWithTrip writes a second format that fromJson cannot
     * read back.
     */
    public static class RateTable {
        private List<LatLng> pathPoints;
        private static final String POLYLINE_KEY = "pll";
        private static final String POLYLINE_POINTS_KEY = "pllp";
        private static final String MANUAL_OFFSET_KEY = "mso";
        private static final String  END_TIME_KEY= "et";
        private static final String START_TIME_KEY = "st";
        private static final String MANUAL_START_OFFSET_KEY = "maso";
        private static final String SEGMENT_OVERRIDE_TYPE_KEY = "sot";
        private static final String SEGMENT_OVERRIDE_VALUE_KEY = "sov";
        private static final String SEGMENTS_KEY = "sms";
        /**
         * Never null after construction, because the constructor calls ensureSegments and nothing
         * assigns null afterwards.
         */
        private ArrayList<SegmentRecord> segments;
        // points kept in the buffer before they are folded into the encoded polyline
        private static final int MAX_PATH_POINTS = 300;
        @SerializedField(name = END_TIME_KEY)
        public long endTime;
        @SerializedField(name = START_TIME_KEY)
        public long startTime = -1;
        /**
         * The fare and the promotion money last shown on the payment screen.
         */
        public float fare;
        public int promotion;
        /**
         * Written only by toJsonWithTrip; fromJson does not read the offsets back, so they keep
         * their values (0 on a new table) after a load.
         */
        public float manualStartOffset;
        public float manualOffset;
        /**
         * Starts empty. Decoding an empty polyline gives an empty list, so compressPath and
         * buildRoute also work before the first fold.
         */
        public String encodedPolyline = "";

        /**
         * Empty input gives a new empty list, but a non-empty document without SEGMENTS_KEY makes
         * getJSONArray throw JSONException to the caller. Each array entry is parsed on its own,
         * so a bad entry is logged and dropped while the others are kept. Unlike fromJson, which
         * orders by segmentId, the result here is ordered by priority.
         */
        public static List<SegmentRecord> parseSegments(String fieldSegments) throws JSONException {
            if (TextUtils.isEmpty(fieldSegments)) {
                return new ArrayList<>();
            }

            JSONObject jsSegments = new JSONObject(fieldSegments);
            JSONArray jsonArray = jsSegments.getJSONArray(SEGMENTS_KEY);
            ArrayList<SegmentRecord> segmentsResults = new ArrayList<>();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        String jsonSegment = jsonArray.getString(i);
                        if (!TextUtils.isEmpty(jsonSegment)) {
                            SegmentRecord segment = new SegmentRecord();
                            segment.loadFromJson(jsonSegment);
                            segmentsResults.add(segment);
                        }
                    } catch (JSONException ex) {
                        LogHelper.logDebug("getSegmentsFromJson: " + ex.getMessage());
                    }
                }
            }

            // sort by priority asc
            Collections.sort(segmentsResults, (t2, t1) -> t2.priority - t1.priority);

            return segmentsResults;
        }

        /**
         * Keyed by segmentId. When two entries share an id, the one put later wins, and that is
         * the one later in ascending priority order. For example, id 2 with priority 1 and id 2
         * with priority 4 leave the priority-4 record in the map.
         */
        public static ArrayMap<Integer, SegmentRecord> parseSegmentMap(String fieldSegments) throws JSONException {
            List<SegmentRecord> segments = parseSegments(fieldSegments);
            ArrayMap<Integer, SegmentRecord> results = new ArrayMap<>();
            for (SegmentRecord item : segments) {
                results.put(item.segmentId, item);
            }
            return results;
        }

        /**
         * The list is only created when missing; an existing list and its contents are kept.
         */
        private void ensureSegments() {
            if (segments == null) {
                segments = new ArrayList<>(1);
            }
        }

        public RateTable() {
            ensureSegments();
        }

        /**
         * Points that CommonUtils2.isInvalidLatLng rejects are dropped, and the buffer is created
         * on the first accepted point. Nothing here folds the buffer; compressPath has to be
         * called for that.
         */
        public void addPathPoint(LatLng pathPoint) {
            if (CommonUtils2.isInvalidLatLng(pathPoint)) {
                return;
            }
            if (pathPoints == null) {
                pathPoints = new ArrayList<>();
            }
            pathPoints.add(pathPoint);
        }

        /**
         * Drops only the segments; the route polyline and the buffered points stay.
         */
        public void clearSegments() {
            segments.clear();
        }

        /**
         * Empty input leaves the table untouched. Otherwise POLYLINE_KEY, POLYLINE_POINTS_KEY,
         * END_TIME_KEY, START_TIME_KEY and SEGMENTS_KEY must all be present: the get calls throw
         * JSONException for a missing key, and fields read before that point have already been
         * overwritten. For this reason, output from toJsonWithTrip, which has no polyline keys,
         * fails at the first read. Parsed segments are appended to the existing list rather than
         * replacing it.
         */
        public void fromJson(String json) throws JSONException {

            if (TextUtils.isEmpty(json)) {
                return;
            }

            JSONObject jsonObject = new JSONObject(json);
            encodedPolyline = jsonObject.getString(POLYLINE_KEY);
            // toJson writes an empty string for an empty buffer, and decoding that gives an empty
            // list, so after a load pathPoints is non-null.
            pathPoints = PolyUtil.decode(jsonObject.getString(POLYLINE_POINTS_KEY));
            endTime = jsonObject.getLong(END_TIME_KEY);
            startTime = jsonObject.getLong(START_TIME_KEY);
            JSONArray jsonArray = jsonObject.getJSONArray(SEGMENTS_KEY);
            ensureSegments();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        String jsonSegment = jsonArray.getString(i);
                        if (!TextUtils.isEmpty(jsonSegment)) {
                            SegmentRecord segment = new SegmentRecord();
                            segment.loadFromJson(jsonSegment);
                            segments.add(segment);
                        }
                    } catch (JSONException ex) {
                        LogHelper.logDebug("fromJson: " + ex.getMessage());
                    }
                }
                // Sorts by SegmentRecord.compareTo, which compares segmentId only.
                Collections.sort(segments);
            }
        }

        /**
         * Reads the segment last in list order, which after replaceSegment or fromJson is the one
         * with the highest segmentId. With no segments it returns 0.
         */
        public int getLastEndDistance() {
            SegmentRecord lastSegment = getLastSegment();
            if (lastSegment == null) {
                return 0;
            }
            return lastSegment.endDistance;
        }

        /**
         * Returns the last element in list order without searching, so the result depends on the
         * list having been sorted by segmentId.
         */
        @Nullable
        public SegmentRecord getLastSegment() {
            if (segments == null || segments.size() == 0) {
                return null;
            }

            return segments.get(segments.size() - 1);
        }

        /**
         * Returns -1 when there are no segments, a value no record created by
         * getOrCreateFirstSegment or getOrCreateLastSegment carries, because both create id 0.
         */
        public int getLastSegmentId() {
            SegmentRecord lastSegment = getLastSegment();
            if(lastSegment == null ) {
                return -1;
            }
            return lastSegment.getSegmentId();
        }

        /**
         * The comparison is strict, so among equal priorities the first in list order wins. For
         * example, priorities 2, 5, 5 return the first record with 5.
         */
        @Nullable
        public SegmentRecord getHighestPrioritySegment() {

            if (segments == null || segments.size() == 0) {
                return null;
            }

            SegmentRecord result = null;
            for (SegmentRecord segment : segments) {
                if (result == null ||
                        result.priority < segment.priority) {
                    result = segment;
                }
            }
            return result;
        }

        /**
         * Every segment whose id is not 0, and every null entry, is removed from the list. After
         * that, an id-0 record is created if none is left. For example, ids [0, 1, 2] become [0],
         * and ids [1, 2] become a fresh [0]. The result is always the element at index 0.
         */
        public SegmentRecord getOrCreateFirstSegment() {
            if (segments.size() == 0) {
                replaceSegment(new SegmentRecord(0));
            } else {
                Iterator itr = segments.iterator();
                while (itr.hasNext()) {
                    SegmentRecord item = (SegmentRecord) itr.next();
                    if (item != null && item.getSegmentId() == 0)
                        continue;
                    itr.remove();
                }

                if (segments.size() == 0) {
                    replaceSegment(new SegmentRecord(0));
                }
            }

            return segments.get(0);
        }

        /**
         * Creates an id-0 record only when the list is empty; otherwise the existing last segment
         * is returned unchanged.
         */
        public SegmentRecord getOrCreateLastSegment() {
            SegmentRecord lastSegment = getLastSegment();
            if (lastSegment == null) {
                lastSegment = new SegmentRecord(0);
                replaceSegment(lastSegment);
            }
            return lastSegment;
        }

        /**
         * Returns the live buffer, so changes the caller makes show up in the table. It is null
         * until the first accepted point, setPathPoints or fromJson.
         */
        public List<LatLng> getPathPoints() {
            return pathPoints;
        }

        public SegmentRecord findSegment(int segmentId) {
            return findSegmentById(segmentId);
        }

        /**
         * Returns the first match in list order, skipping null entries. It returns null when the
         * list is empty or no record has the id.
         */
        public SegmentRecord findSegmentById(int segmentId) {
            if (CommonUtils2.isEmptyList(segments)) {
                return null;
            }
            SegmentRecord result = null;
            for (SegmentRecord item : segments) {
                if (item == null || item.getSegmentId() != segmentId) {
                    continue;
                }
                result = item;
                break;
            }
            return result;
        }

        public ArrayList<SegmentRecord> getSegments() {
            return segments;
        }

        /**
         * True when any non-null segment has segmentId 1.
         */
        public boolean hasPrimarySegment() {
            if (CommonUtils2.isEmptyList(segments)) {
                return false;
            }
            boolean result = false;
            for (SegmentRecord item : segments) {
                if (item == null || item.getSegmentId() != 1) {
                    continue;
                }
                result = true;
                break;
            }
            return result;
        }

        /**
         * Removes only the first record with the id. If no record matches, it returns null and the
         * list is unchanged.
         */
        public SegmentRecord removeSegmentById(int segmentId) {
            if (CommonUtils2.isEmptyList(segments)) {
                return null;
            }
            SegmentRecord result = null;

            for (int i = 0; i < segments.size(); i++) {
                SegmentRecord segment = segments.get(i);
                if (segment != null && segment.getSegmentId() == segmentId) {
                    result = segments.remove(i);
                    break;
                }
            }
            return result;
        }

        /**
         * Needs a non-null buffer. Once the buffer holds 300 or more points, they are all appended
         * to the decoded polyline, which is then re-encoded. The buffer restarts with only the
         * last point, so that point ends the folded polyline and also starts the new buffer. For
         * example, 300 buffered points add 300 points to the polyline, leave 1 in the buffer and
         * return true; 299 points change nothing and return false.
         */
        public boolean compressPath() {
            if (pathPoints.size() >= MAX_PATH_POINTS) {
                LatLng lastPoint = pathPoints.get(pathPoints.size() - 1);
                List<LatLng> decodedPoints = PolyUtil.decode(encodedPolyline);
                decodedPoints.addAll(pathPoints);
                encodedPolyline = PolyUtil.encode(decodedPoints);
                pathPoints = new ArrayList<>();
                pathPoints.add(lastPoint);
                return true;
            }

            return false;
        }

        /**
         * The whole driven route of the trip, folded and buffered points together, as an encoded
         * polyline.
         */
        public String buildRoute(Trip trip) {
            List<LatLng> points = PolyUtil.decode(encodedPolyline);
            if (pathPoints != null) {
                points.addAll(pathPoints);
            }
            return PolyUtil.encode(points);
        }

        /**
         * Nothing is recorded: no folded route and no buffered points.
         */
        public boolean isCleared() {
            return TextUtils.isEmpty(encodedPolyline) && CommonUtils2.isEmptyList(pathPoints);
        }

        /**
         * Keeps the caller's list itself, so later addPathPoint and compressPath calls work on
         * that same list.
         */
        public void setPathPoints(List<LatLng> points) {
            pathPoints = points;
        }

        /**
         * Removes at most one existing record with the same id, adds the new one, and then
         * re-sorts by segmentId. This keeps the ids unique as long as all changes come through
         * this method, and it keeps getLastSegment pointing at the highest id.
         */
        public void replaceSegment(@NonNull SegmentRecord segment) {
            removeSegmentById(segment.segmentId);
            segments.add(segment);
            Collections.sort(segments);
        }

        /**
         * Writes the format fromJson reads. The buffer is encoded separately from the folded
         * polyline, and an empty buffer becomes an empty string. fare, promotion and the manual
         * offsets are not written, and null segment entries are skipped.
         */
        public String toJson() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(POLYLINE_KEY, encodedPolyline);
            String encodedPoints = CommonUtils2.isEmptyList(pathPoints) ? EMPTY_STRING : PolyUtil.encode(pathPoints);
            jsonObject.put(POLYLINE_POINTS_KEY, encodedPoints);
            jsonObject.put(END_TIME_KEY, endTime);
            jsonObject.put(START_TIME_KEY, startTime);

            if (segments != null) {
                JSONArray segmentArray = new JSONArray();
                for (int i = 0; i < segments.size(); i++) {
                    SegmentRecord segment = segments.get(i);
                    if (segment == null) {
                        continue;
                    }
                    segmentArray.put(segment.toJson());
                }
                jsonObject.put(SEGMENTS_KEY, segmentArray);
            }
            return jsonObject.toString();
        }

        /**
         * This is a separate format from toJson. It has no polyline keys, and it adds the manual
         * offsets and, when trip is given, the trip's value mode and amount. The mode is stored as
         * its enum ordinal, so reordering the SaleOffType constants changes what earlier output
         * means. It returns null if any put fails.
         */
        @Nullable
        public String toJsonWithTrip(Trip trip) {

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(END_TIME_KEY, endTime);
                jsonObject.put(START_TIME_KEY, startTime);
                jsonObject.put(MANUAL_START_OFFSET_KEY, this.manualStartOffset);
                jsonObject.put(MANUAL_OFFSET_KEY, this.manualOffset);
                if (trip != null) {
                    // When a trip is given, its saleOffType must be non-null, since ordinal() is
                    // called on it. Only JSONException is caught here.
                    jsonObject.put(SEGMENT_OVERRIDE_TYPE_KEY, trip.saleOffType.ordinal());
                    jsonObject.put(SEGMENT_OVERRIDE_VALUE_KEY, trip.valueSaleOff);
                }

                if (segments != null) {
                    JSONArray segmentArray = new JSONArray();
                    for (int i = 0; i < segments.size(); i++) {
                        SegmentRecord segment = segments.get(i);
                        if (segment == null) {
                            continue;
                        }
                        segmentArray.put(segment.toJson());
                    }
                    jsonObject.put(SEGMENTS_KEY, segmentArray);
                }

                return jsonObject.toString();

            } catch (JSONException ex) {
                LogHelper.logDebug("toJsonDone - Lỗi khi parse json done: " + ex.getMessage());
            }
            return null;
        }
    }

    /**
     * One priced stage of the trip. The start fields hold the values where the stage began, and
     * the end fields hold the running totals since the trip start. getOffSeatDistance and
     * getOffSeatMoney give the stage's own share as end minus start. toJson and loadFromJson move
     * the fields LocationConverter.collectSerializedFields returns under their annotation names,
     * plus the two positions as strings.
     */
    public static class SegmentRecord implements Comparable<SegmentRecord> {


        @SerializedField(name = "id")
        private int segmentId;

        public LatLng startLatLng;
        public LatLng endLatLng;

        @SerializedField(name = "sd")
        public int startDistance;

        @SerializedField(name = "ed")
        public int endDistance;

        @SerializedField(name = "swt")
        public int startWaitTime;

        @SerializedField(name = "ewt")
        public int endWaitTime;

        @SerializedField(name = "es")
        public int endSpeed;

        /**
         * -1 until it is set or copied from the previous segment's endSpeed in copyFrom.
         */
        @SerializedField(name = "ss")
        public int speedStep = -1;

        @SerializedField(name = "t")
        public long time;

        @SerializedField(name = "sp")
        public int startPrice;

        @SerializedField(name = "ep")
        public int endPrice;

        @SerializedField(name = "swtp")
        public int startWaitPrice;

        @SerializedField(name = "ewtp")
        public int endWaitPrice;

        @SerializedField(name = "cp")
        public int costPrice ;

        /**
         * Read by parseSegments for ordering and by getHighestPrioritySegment; compareTo ignores
         * it.
         */
        @SerializedField(name = "prt")
        public int priority = 0;

        /**
         * Holds the code of a TrackingType, set by setPriceMethod or by the two-argument
         * constructor.
         */
        @SerializedField(name = "mcp")
        public int trackingCode ;

        @SerializedField(name = "iqt")
        public boolean quoteTime;

        @SerializedField(name = "qtp")
        public int quotePrice;

        @SerializedField(name = "qot")
        public int quoteOverTime;

        @SerializedField(name = "rd")
        public int roundDistance = 0;

        public void setEndLatLng(LatLng endLatLng) {
            this.endLatLng = endLatLng;
        }

        public void setEndPrice(int endPrice) {
            this.endPrice = endPrice;
        }

        /**
         * Prices the cumulative endDistance, not the stage's own distance. Without a calc the
         * price becomes 0.
         */
        public void setEndPriceByDistance(QuotationModel calc) {
            if (calc == null ) {
                this.endPrice = 0;
                return;
            }
            this.endPrice = calc.fareForDistance(endDistance);
        }

        public void setEndSpeed(int endSpeed) {
            this.endSpeed = endSpeed;
        }

        public void setEndWaitTime(int endWaitTime) {
            this.endWaitTime = endWaitTime;
        }

        public void setEndWaitPrice(int endWaitPrice) {
            this.endWaitPrice = endWaitPrice;
        }

        /**
         * Prices the cumulative endWaitTime through calc.calcWaitingFare. Without a calc the
         * waiting price becomes 0.
         */
        public void setEndWaitPriceByTime(QuotationModel calc) {
            if (calc == null ) {
                this.endWaitPrice = 0;
                return;
            }
            this.endWaitPrice = calc.calcWaitingFare(endWaitTime);
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setQuoteTime(boolean quoteTime) {
            this.quoteTime = quoteTime;
        }

        public void setQuoteOverTime(int quoteOverTime) {
            this.quoteOverTime = quoteOverTime;
        }

        public void setQuotePrice(int quotePrice) {
            this.quotePrice = quotePrice;
        }

        /**
         * Starts this record where endPoint ended. Each start value and its matching end value
         * both take endPoint's end value, so the new stage begins with zero own distance, wait and
         * price. For example, an endPoint with endDistance 1200 gives startDistance = endDistance
         * = 1200 and getOffSeatDistance 0. segmentId, priority, the quote fields, trackingCode and
         * the idle count are left as they were. A null endPoint changes nothing.
         */
        public void copyFrom(SegmentRecord endPoint) {
            if (endPoint == null) {
                return;
            }

            startDistance = endPoint.endDistance;
            endDistance = startDistance;

            startWaitTime = endPoint.endWaitTime;
            endWaitTime = startWaitTime;

            startWaitPrice = endPoint.endWaitPrice;
            endWaitPrice = startWaitPrice;

            // speedStep takes the previous endSpeed, and endSpeed then mirrors it.
            speedStep = endPoint.endSpeed;
            endSpeed = speedStep;

            time = endPoint.time;

            // The order matters here: startPrice copies the endPrice just taken from endPoint.
            endPrice = endPoint.endPrice;
            startPrice = endPrice;

            costPrice = endPoint.costPrice;

            // Both positions are made from endPoint's end position through
            // CommonUtils2.copyLatLng.
            startLatLng = CommonUtils2.copyLatLng(endPoint.endLatLng);
            endLatLng = CommonUtils2.copyLatLng(endPoint.endLatLng);
        }

        public void setSegmentId(int segmentId) {
            this.segmentId = segmentId;
        }

        public void setStartDistance(int startDistance) {
            this.startDistance = startDistance;
        }

        public void setStartLatLng(LatLng startLatLng) {
            this.startLatLng = startLatLng;
        }

        public void setStartPrice(int startPrice) {
            this.startPrice = startPrice;
        }

        public void setSpeedStep(int speedStep) {
            this.speedStep = speedStep;
        }

        public void setStartWaitTime(int startWaitTime) {
            this.startWaitTime = startWaitTime;
        }

        public void setStartWaitPrice(int startWaitPrice) {
            this.startWaitPrice = startWaitPrice;
        }

        /**
         * Each collected field is read by reflection. Null values are skipped, and a field that
         * fails to read or put is logged and left out while the rest are still written. The
         * positions are written as strings; if the start position fails, the end position is not
         * attempted.
         */
        public JSONObject toJson() {

            List<Pair<SerializedField, Field>> serializedFields = getSerializedFields(SegmentRecord.class);
            JSONObject result = new JSONObject();
            for (Pair<SerializedField, Field> serializedField : serializedFields) {


                try {
                    Object value = serializedField.second.get(this);
                    if (value == null) {
                        continue;
                    }
                    result.put(serializedField.first.name(), value);
                } catch (Exception ex) {
                    LogHelper.logDebug(ex.getMessage());
                }
            }

            try {
                result.put(START_LNG_KEY, LocationConverter.toLatLngString(startLatLng));
                result.put(END_LNG_KEY, LocationConverter.toLatLngString(endLatLng));
            } catch (Exception ex) {
                LogHelper.logDebug(ex.getMessage());
            }

            return result;
        }

        /**
         * The fraction of a metre carried between addDistance calls. It is not annotated and
         * copyFrom does not touch it, so it starts at 0 in every new or loaded record.
         */
        private float distanceRemainder;

        /**
         * Whole metres go into endDistance and the fraction is carried over to later calls. For
         * example, 100 + 0.7 stays 100 until another 0.3 arrives, so repeated sub-metre deltas
         * accumulate. Non-positive deltas are ignored.
         */
        public void addDistance(float deltaDistance) {
            if (deltaDistance > 0) {
                distanceRemainder += deltaDistance;
                // The sum is positive here, so the cast truncates down to the whole metres and
                // leaves a remainder in [0, 1).
                int wholeMeters = (int) distanceRemainder;
                endDistance += wholeMeters;
                distanceRemainder -= wholeMeters;
            }
        }

        /**
         * Adds to the cumulative waiting time; zero or negative deltas are ignored.
         */
        public void addWaitTime(int deltaWaitingTime) {
            if (deltaWaitingTime > 0) {
                endWaitTime += deltaWaitingTime;
            }
        }

        /**
         * Same pattern as setEndPriceByDistance, but priced through calc.roundedDistanceFare.
         * Without a calc the price becomes 0.
         */
        public void setEndPriceRounded(QuotationModel calc) {
            if (calc == null ) {
                this.endPrice = 0;
                return;
            }
            this.endPrice = calc.roundedDistanceFare(endDistance);
        }

        /**
         * Computes exactly what setEndWaitPriceByTime computes.
         */
        public void setEndWaitPriceRounded(QuotationModel calc) {
            if (calc == null ) {
                this.endWaitPrice = 0;
                return;
            }
            this.endWaitPrice = calc.calcWaitingFare(endWaitTime);
        }

        /**
         * Orders by segmentId only, so two records with the same id compare as equal.
         */
        @Override
        public int compareTo(@NonNull SegmentRecord o) {
            return CommonUtils2.compareAscending(segmentId, o.segmentId);
        }

        /**
         * Static and shared by all records. It is filled on the first call with the class given
         * then, and later calls return it whatever class they pass.
         */
        private static List<Pair<SerializedField, Field>> fieldCache;
        private static final String START_LNG_KEY = "slng";
        private static final String END_LNG_KEY = "elng";

        private static List<Pair<SerializedField, Field>> getSerializedFields(Class srcClass) {
            if (fieldCache != null) {
                return fieldCache;
            }

            fieldCache = LocationConverter.collectSerializedFields(srcClass);
            return fieldCache;
        }

        /**
         * Empty input returns null and leaves the record unchanged; otherwise the record itself is
         * returned. A key missing from the JSON makes get throw, and a value the field cannot take
         * makes Field.set throw; both are caught and logged, and the field keeps its current
         * value. The positions are read afterwards from their own keys, and a missing start
         * position also skips the end position.
         */
        public SegmentRecord loadFromJson(String json) throws JSONException {

            if (TextUtils.isEmpty(json)) {
                return null;
            }

            List<Pair<SerializedField, Field>> serializedFields = getSerializedFields(SegmentRecord.class);
            JSONObject jsonObject = new JSONObject(json);
            for (Pair<SerializedField, Field> serializedField : serializedFields) {
                try{
                    Object value = jsonObject.get(serializedField.first.name());
                    if (value == null) {
                        continue;
                    }
                    serializedField.second.set(this, value);
                } catch (Exception ex) {
                    LogHelper.logDebug(ex.getMessage());
                }
            }

            try {
                String startLatLngStr = jsonObject.getString(START_LNG_KEY);
                startLatLng = LocationConverter.fromLatLngString(startLatLngStr);
                String endLatLngStr = jsonObject.getString(END_LNG_KEY);
                endLatLng = LocationConverter.fromLatLngString(endLatLngStr);
            } catch (Exception ex) {
                LogHelper.logDebug(ex.getMessage());
            }

            return this;
        }


        public int getCostPrice() {
            return costPrice;
        }

        public int getEndDistance() {
            return endDistance;
        }

        public int getEndPrice() {
            return endPrice;
        }
        public int getEndSpeed() {
            return endSpeed;
        }
        public int getEndWaitTime() {
            return endWaitTime;
        }
        public int getEndWaitPrice() {
            return endWaitPrice;
        }

        public long getTime() {
            return time;
        }

        public int getSegmentId() {

            return segmentId;
        }

        public int getStartDistance() {
            return startDistance;
        }

        public int getStartPrice() {
            return startPrice;
        }

        public int getSpeedStep() {
            return speedStep;
        }
        public int getStartWaitTime() {
            return startWaitTime;
        }
        public int getStartWaitPrice() {
            return startWaitPrice;
        }

        /**
         * Distance price plus waiting price at the end of the stage, both cumulative; for example,
         * 45000 + 5000 = 50000.
         */
        public int getEndTotalPrice() {
            return endPrice + endWaitPrice;
        }


        public boolean isQuoteTime() {
            return quoteTime;
        }

        /**
         * Stores only the type's code, so the record keeps an int rather than the TrackingType
         * itself.
         */
        public void setPriceMethod(TrackingType tracking) {
            trackingCode = tracking.getCode();
        }

        public void setCostPrice(int costPrice) {
            this.costPrice = costPrice;
        }

        public void setEndDistance(int endDistance) {
            this.endDistance = endDistance;
        }

        /**
         * Pings in a row without movement; a moving ping sets it back to 0 and a new segment
         * takes it over.
         */
        private int idleCount;
        /**
         * Offset the meter applies to this segment (FareMeter.setOffset).
         */
        private int offsetValue;

        public int getIdleCount() {
            return idleCount;
        }

        public void setIdleCount(int idleCount) {
            this.idleCount = idleCount;
        }

        public void setOffsetValue(int offsetValue) {
            this.offsetValue = offsetValue;
        }

        /**
         * A segment is ready to be priced once it has its start position.
         */
        public boolean isReady() {
            return !CommonUtils2.isInvalidLatLng(startLatLng);
        }

        /**
         * Fare factor of this segment (two-way pricing); setFactorInt takes it as a whole number.
         */
        public float factor;
        /**
         * Metres driven back on a two-way trip, and the extras the record carried.
         */
        public int backWayMeters;
        public int surcharge;
        public int extraTime;
        public int extraMoney;
        /**
         * The price and waiting price the driver entered by hand; -1 when the meter priced it.
         */
        public int manualPrice = -1;
        public int manualWaitingPrice = -1;

        public void setFactor(float factor) {
            this.factor = factor;
        }

        /**
         * The int is widened to float, so 2 becomes 2.0.
         */
        public void setFactorInt(int factor) {
            this.factor = factor;
        }

        public void setBackWayMeters(int backWayMeters) {
            this.backWayMeters = backWayMeters;
        }

        public void setSurcharge(int surcharge) {
            this.surcharge = surcharge;
        }

        public void setExtraTime(int extraTime) {
            this.extraTime = extraTime;
        }

        public void setExtraMoney(int extraMoney) {
            this.extraMoney = extraMoney;
        }

        /**
         * Any value of 0 or more counts as manual, so a manual price of 0 still counts.
         * manualWaitingPrice is not checked here.
         */
        public boolean isManualPrice() {
            return manualPrice >= 0;
        }

        /**
         * Distance driven in this segment alone (off-seat segment), not counted from the trip start.
         */
        public int getOffSeatDistance() {
            return endDistance - startDistance;
        }

        /**
         * The price added during this stage alone; for example, startPrice 30000 and endPrice
         * 42000 give 12000.
         */
        public int getOffSeatMoney() {
            return endPrice - startPrice;
        }

        public SegmentRecord(TrackingType tracking, int code) {
            trackingCode = tracking.getCode();
            segmentId = code;
        }

        public SegmentRecord(int code) {
            segmentId = code;
        }

        /**
         * Used by parseSegments and fromJson, where loadFromJson then fills the id and the other
         * fields.
         */
        private SegmentRecord() {
        }

    }

    /**
     * Bit flags for tripStatus, handed to the status methods as BitOps.BitFlag. The value is also
     * returned as the code. Both constants use the one-argument constructor, so their size is 1.
     */
    public enum StatusFlag implements BitOps.BitFlag {
        BLACKBOX_DISCONNECT(1),
        AUTO_CREATE_TRIP(2);

        private int value;
        private int size;

        StatusFlag(int value) {
            this.value = value;
            this.size = 1;
        }

        StatusFlag(int value, int size) {
            this.value = value;
            this.size = size;
        }

        @Override
        public int getValue() {
            return value;
        }

        @Override
        public int getCode() {
            return value;
        }
    }

    /**
     * Each field carries SerializedField with isParamType set. A price of -1 means none was given,
     * and hasPrice checks for that. clone is Object.clone, so it copies the fields shallowly.
     */
    public static class Estimate implements Cloneable {
        @SerializedField(isParamType = true, name = "distance")
        public float distance;
        @SerializedField(isParamType = true, name = "minPrice")
        public float minPrice = -1.0F;
        @SerializedField(isParamType = true, name = "maxPrice")
        public float maxPrice = -1.0F;
        @SerializedField(isParamType = true, name = "polyline")
        public String polyline = "";
        @SerializedField(isParamType = true, name = "type")
        public int type;

        public Estimate() {
        }

        public Estimate(int type) {
            this.type = type;
        }

        /**
         * A minimum price of 0 or less gives 0, and a percent of 0 or less gives the price
         * unchanged. Otherwise the percent is added on top; for example, 40000 with 10 gives 4000
         * + 40000 = 44000.
         */
        public float getMinPriceWithPercent(int percent) {
            float price = minPrice;
            if (price <= 0.0F) {
                return 0.0F;
            }
            if (percent <= 0) {
                return price;
            }
            return percent * price / 100.0F + price;
        }

        /**
         * Returns null rather than an empty list when there is no polyline.
         */
        public List<LatLng> getPolylinePoints() {
            if (TextUtils.isEmpty(polyline)) {
                return null;
            }
            return PolyUtil.decode(polyline);
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public boolean hasPrice() {
            return maxPrice > 0.0F || minPrice > 0.0F;
        }

        /**
         * The route's estimated cost as shown, and the cost as first received (-1 when none).
         */
        public float price;
        public float rawCost;
        /**
         * Code of the trip this estimate was made for; empty until the server gives one.
         */
        public String tripCode;

        /**
         * The cost raised by the configured percent factor.
         */
        public float applyRate(int cost, int percent) {
            // The int cost is widened to float before the percent is added.
            return addPercent(cost, percent);
        }

        /**
         * For example, 50000 with 20 gives 10000 + 50000 = 60000. A zero or negative percent
         * returns the price unchanged.
         */
        public float addPercent(float price, int percent) {
            if (percent <= 0) {
                return price;
            }
            return percent * price / 100.0F + price;
        }
    }

    /**
     * Kind of trip; it picks the waiting screen shown once the trip is over.
     */
    public enum Type {
        NORMAL;

        public TripWaitInput getWaitingMode(MainActivity activity, Trip trip) {
            return activity.getPresenter().buildTripWaitInput();
        }
    }

    public Type type = Type.NORMAL;
    /**
     * The state held before the last change the server made (updateFromRelogin).
     */
    public TripStateAction lastState;
    /**
     * Data handed to the doing screen with update code 60: the trip code the server last gave
     * (a relogin's token), which names a missed trip; empty before any.
     */
    public Object runningInfo = "";
    /**
     * When the driver's confirmation window closes, in ms; 0 until setRemainTime.
     */
    private long confirmExpireTime;

    /**
     * The offer's own timeout unless setRemainTime moved it.
     */
    public long getConfirmExpireTime() {
        return confirmExpireTime > 0 ? confirmExpireTime : getTimeoutMillis();
    }

    /**
     * Multiplying by 1000L makes the arithmetic long, so large second counts do not overflow int.
     * For example, 30 seconds sets the expiry to now + 30000 ms.
     */
    public void setRemainTime(int remainSeconds) {
        confirmExpireTime = System.currentTimeMillis() + remainSeconds * 1000L;
    }

    /**
     * Status code the server gave the trip; above 0 a removal of the trip is reported with it.
     */
    public int statusCode;
    /**
     * The driver's remark on the trip, sent again with a relogin.
     */
    public String remark;
    /**
     * Money the fixed-price trip was agreed at, shown on the trip screens when set.
     */
    public int pingMoney;

    public String getTripId() {
        return tripId;
    }

    /**
     * Timers are tied to the state code they were started for.
     */
    public int getRequestId() {
        return getStateCode();
    }

    public boolean isOngoing() {
        return isActive();
    }

    public boolean isActiveBook() {
        return isActive();
    }

    /**
     * The passenger is on board from DOING on.
     */
    public boolean isCaughtUser() {
        return isDoingOrLater();
    }

    /**
     * Trips the passenger booked in the user app carry a notice for the driver.
     */
    public boolean needAlertUser() {
        return unitSource == UnitSource.USER;
    }

    public boolean hasPingMoney() {
        return pingMoney > 0;
    }

    /**
     * The sale-off as shown: a percent, or an amount of money; null without a sale-off.
     */
    public String getSaleText() {
        // For example, a PERCENT sale-off of 15 gives "15%"; other modes show the amount through
        // CommonUtils2.formatNumber.
        if (!hasSaleOff()) {
            return null;
        }
        if (saleOffType == SaleOffType.PERCENT) {
            return valueSaleOff + "%";
        }
        return CommonUtils2.formatNumber(valueSaleOff);
    }

    /**
     * Refreshes distance, the metres from the driver's position to the pick-up.
     */
    public void updateDistance(Context context, User user, LatLng currentLatLng) {
        // Left unchanged when the position or the pick-up location is missing. The cast truncates
        // the metres, so 1234.9 becomes 1234.
        if (currentLatLng != null && hasFromAddress() && fromAddress.location != null) {
            distance = (int) SphericalGeometry.distanceMeters(currentLatLng, fromAddress.location);
        }
    }

    public void onPacket(Packet packet) {
        putPacket(packet);
    }

    public Packet findPacket(MessageType type) {
        return getPacket(type);
    }

    public void dispatch(BaseMessage message) {
        putMessage(message);
    }

    /**
     * The message of that type sent for this trip and not done yet.
     */
    public BaseMessage getPendingMessage(MessageType type) {
        BaseMessage message = getMessage(type);
        // Returns null both when no message of that type is stored and when the stored one is
        // marked done.
        return message != null && !message.done ? message : null;
    }

    /**
     * A trip restored from the server takes the status counters kept on this device.
     */
    public void prepareTrip() {
        // Overwrites the invite count and both bit sets with the values stored in AppPreferences.
        loadPreferenceState();
    }

    public int getOprWaitTime() {
        return getTimeoutSeconds();
    }

    public long getOprWaitingTimeExt(Context context) {
        // The trip's timeout seconds plus the OPERATOR_CONFIRM_PLUS_TIMEOUT resource value.
        return getOperatorConfirmTimeout(context);
    }

    /**
     * Listens for the fare moving on to its next stage (segment); DriverScreen keeps these.
     */
    public interface StageNextListener {
    }

    /**
     * Where a trip's estimate came from; DRIVER is the driver's own route.
     */
    public enum EstimateSource {
        DRIVER
    }

    /**
     * Estimate type asked for when the driver creates the trip (ManualTripInput.estimateType).
     */
    public int estimateType;

    /**
     * The driver's details sent with a trip the driver creates (DriverInitTrip.driverName).
     */
    public String driverInfo;

    /**
     * The blackbox started its own record of this trip under bookId.
     */
    public boolean onBlackBoxTripCreated(Context context, int bookId) {
        return updateBlackboxBookId(context, bookId);
    }

    /**
     * Fits the map to the driver, the pick-up and the drop-off.
     */
    public void showOnMap(MapCallbacks mapView, LatLng currentLatLng) {
        fitAllPoints(mapView, currentLatLng);
    }

    /**
     * A new trip has no id, is WAITING, has no relogin status, and has empty packet, message and
     * timer maps and an empty rate table.
     */
    public Trip() {
        tripId = null;
        state = TripStateAction.WAITING;
        reloginStatus = ReloginStatus.NONE;
        pendingCount = 0;
        packets = new ArrayMap<>();
        messages = new ArrayMap<>();
        timers = new ArrayMap<>();
        rateTable = new RateTable();
    }

    // region <<< Trip Management >>>
    public boolean startTrip(BaseActivity context, NewTripMessage newTrip, long tripInfoVersion) {
        this.copyFieldsFrom(newTrip);
        state = TripStateAction.WAITING;
        reloginStatus = ReloginStatus.NONE;
        startTime = System.currentTimeMillis();
        return TripDao.saveTrip(context, this, tripInfoVersion) != -1;
    }

    /**
     * Nothing changes when the relogin carries no valid trip info or no valid trip data. Otherwise
     * the message fields are copied, the state is taken from the relogin status code, and the trip
     * is saved.
     */
    public void restoreTrip(BaseActivity context, ReloginModel loginResponse, long tripVersion) {

        // Written with the package name because the import of ReloginStatus from another package
        // shadows this package's class of the same name.
        unnamed.ReloginStatus tripInfo = loginResponse.tripInfo;
        if (tripInfo == null || !tripInfo.valid) {
            return;
        }

        NewTripMessage trData = tripInfo.data;
        if (trData == null || !trData.isValid()) {
            return;
        }
        copyFieldsFrom(tripInfo.data);
        state = TripStateAction.fromCode(loginResponse.status);
        // The server's start seconds become milliseconds, then the stored server time delta is
        // subtracted. For example, 1000 s with a delta of 2000 ms gives 998000 ms.
        startTime = trData.startSeconds * 1000L - SessionPrefs.getServerTimeDelta();
        TripDao.saveTrip(context, this, tripVersion);
    }

    public void clearTimers() {
        // Walking backwards keeps the remaining indices valid while each entry is removed. Every
        // timer is cancelled, and the map ends up empty.
        for (int i = timers.size() - 1; i >= 0; i--) {
            RequestCountdownTimer countdownTimer = timers.removeAt(i);
            if (countdownTimer == null) {
                continue;
            }
            countdownTimer.cancel();
        }
    }

    /**
     * The relogin token becomes both the trip id and runningInfo. When the received state differs,
     * the old state moves to lastState and the change is saved. When it is the same, there is no
     * database write and lastState is kept.
     */
    public void updateFromRelogin(Context context, ReloginModel loginResponse) {
        tripId = loginResponse.token;
        runningInfo = loginResponse.token;
        reloginStatus = ReloginStatus.fromCode(loginResponse.flag);

        TripStateAction receivedState = TripStateAction.fromCode(loginResponse.status);
        if (this.state != receivedState) {
            lastState = state;
            state =  receivedState;
            TripDao.updateStatusFromTrip(context, this);
        }
    }
    // endregion

    public List<ScoredItem> getScoredItems() {
        return scoredItems;
    }

    // region Time/Timer Utilities
    public long getDurationEndMillis() {
        // startTime plus the duration converted to milliseconds; for example, a 600-second
        // duration adds 600000 ms.
        return startTime + getDurationSeconds() * 1000;
    }

    public long getTimeoutMillis() {
        return startTime + getTimeoutSeconds() * 1000;
    }
    // endregion <<< Time/Timer Utilities >>>

    public int getStateCode() {
        // A null state counts as WAITING, so isActive is safe before a state is set. The is-checks
        // below read state directly and need it to be non-null.
        return (state != null ? state.getCode() : TripStateAction.WAITING.getCode());
    }

    // region <<< Calculate Fare Management >>>
    public void setScoredItems(List<ScoredItem> scoredItems) {
        this.scoredItems = scoredItems;
    }

    public TripFareMeter getFareMeter() {
        return fareMeter;
    }

    public void setFareMeter(TripFareMeter fareMeter) {
        this.fareMeter = fareMeter;
    }

    public Estimate getEstimate() {
        return this.estimate;
    }

    public Estimate setEstimate(Estimate estimate) {
        this.estimate = estimate;
        return this.estimate;
    }

    /**
     * The list is created on the first add.
     */
    public boolean addScoredItem(ScoredItem scoredItem) {
        if (scoredItems == null) {
            scoredItems = new ArrayList<>();
        }
        return scoredItems.add(scoredItem);
    }

    /**
     * Adds the scores as they are, so negative scores lower the total. No items give 0.
     */
    public float sumScores() {
        float result = 0;

        if (scoredItems != null) {
            for (ScoredItem it : scoredItems) {
                result += it.score;
            }
        }
        return result;
    }

    /**
     * Requires fareMeter to be non-null. The total is base plus surcharge plus the sum of scores,
     * floored at zero. For example, 50000 + 10000 − 5000 = 55000, and any negative total becomes
     * 0.
     */
    public float getTotalFare() {
        int initialFare = fareMeter.getBaseFare();
        float fareAfterSurcharge = fareMeter.getSurcharge() + initialFare;
        float totalFare = fareAfterSurcharge + sumScores();

        return totalFare < 0 ? 0 : totalFare;
    }

    /**
     * In PERCENT mode the percentage applies to base fare plus surcharge only, not to scored
     * items, and integer division truncates. For example, (50000 + 10001) * 15 / 100 = 9000.
     * Requires fareMeter to be non-null.
     */
    public int getValueAmount() {
        if (this.saleOffType == SaleOffType.PERCENT) {
            int initialFare = fareMeter.getBaseFare();
            return (fareMeter.getSurcharge() + initialFare) * valueSaleOff / 100;
        }

        return valueSaleOff;
    }

    /**
     * In PERCENT mode this is a float share of the given total with no truncation. Otherwise
     * valueSaleOff is returned whatever totalFare is.
     */
    public float resolveValue(float totalFare) {
        if (this.saleOffType == SaleOffType.PERCENT) {
            return (totalFare * valueSaleOff) / 100;
        }

        return valueSaleOff;
    }

    /**
     * Total fare minus the discount from getValueAmount, floored at 0. For example, 55000 − 9000 =
     * 46000, and a discount above the total gives 0. Both calls need fareMeter to be non-null.
     */
    public float getRemainingFare() {
        float result = getTotalFare() - getValueAmount();
        if (result < 0) {
            result = 0;
        }
        return result;
    }

    // endregion <<End Calculate Fare Management>>

    // region * <<< Message/Packet Management >>>
    public void putPacket(Packet packet) {
        // Keyed by the packet's message type, so a newer packet of the same type replaces the
        // older one.
        packets.put(packet.messageType, packet);
    }

    public void putMessage(@NonNull BaseMessage message) {
        if (messages != null) {
            messages.put(message.getMessageType(), message);
        }
    }

    public Packet getPacket(MessageType idmsg) {
        return packets.get(idmsg);
    }

    public BaseMessage getMessage(MessageType idmsg) {
        return messages.get(idmsg);
    }
    // endregion <<End Message/Packet Management>>

    // region ~ <<< Trip Status Management >>>
    public void setDoing(Context context) {
        if (this.state != TripStateAction.DOING) {
            this.state =  TripStateAction.DOING;
            TripDao.updateStatusFromTrip(context, this);
        }
    }

    public void setGoing(Context context) {
        if (this.state != TripStateAction.GOING) {
            this.state =  TripStateAction.GOING;
            TripDao.updateStatusFromTrip(context, this);
        }
    }

    /**
     * Like the other state setters, it writes to TripDao only when the state changes, so repeating
     * a state causes no database write.
     */
    public void setState(Context context, TripStateAction newState) {
        if (this.state != newState) {
            this.state = newState;
            TripDao.updateStatusFromTrip(context, this);
        }
    }

    /**
     * A trip is active once it is past WAITING.
     */
    public boolean isActive() {
        return getStateCode() > TripStateAction.WAITING.getCode();
    }

    public boolean isCancelled() {
        return this.reloginStatus == ReloginStatus.CANCEL_TRIP;
    }

    public boolean isDoingOrLater() {
        return this.state.getCode() >= TripStateAction.DOING.getCode();
    }


    public boolean isGoing() {
        return this.state.getCode() == TripStateAction.GOING.getCode();
    }

    public boolean isWaitDriverConfirm() {
        return this.state.getCode() == TripStateAction.WAIT_DRV_CONFIRM.getCode();
    }

    public boolean isAtLeastWaitDriverConfirm() {
        return this.state.getCode() >= TripStateAction.WAIT_DRV_CONFIRM.getCode();
    }

    public boolean isWaiting() {
        return this.state.getCode() == TripStateAction.WAITING.getCode();
    }

    public boolean isWaitOperatorConfirm() {
        return this.state.getCode() == TripStateAction.WAIT_OPR_CONFIRM.getCode();
    }

    public boolean isGoingOrLater() {
        return this.state.getCode() >= TripStateAction.GOING.getCode();
    }

    /**
     * Returns false for a null or empty id and before WAIT_DRV_CONFIRM; otherwise the ids are
     * compared exactly. Every false result logs both ids.
     */
    public boolean isSameTripId(String tripId) {
        boolean result = tripId != null && !tripId.isEmpty() && isAtLeastWaitDriverConfirm();
        if (result) {
            result = tripId.equals(this.tripId);
        }
        if (!result) {
            LogHelper.logDebug("isEqual current tripID = " + this.tripId + "; received TripID = " + tripId);
        }
        return result;
    }

    /**
     * The first call decides the cached value. An empty json gives a blank TripData. A parse error
     * or a null parse result gives a blank TripData holding the raw json in rawJson. Later calls
     * return the cache even if json changes.
     */
    public TripData getTripData() {
        if (tripData != null) {
            return tripData;
        } else if (this.json == null || this.json.isEmpty()) {
            tripData = new TripData();
            return tripData;
        }

        try {
            tripData = new GsonBuilder().create().fromJson(this.json, TripData.class);
        } catch (JsonSyntaxException ex) {
            tripData = null;
        }
        if (tripData == null) {
            tripData = new TripData();
            tripData.rawJson = this.json;
        }
        return tripData;
    }
    /**
     * The label goes into the cached TripData, which is then serialized back into json. If
     * serialization throws, the exception is swallowed and json keeps its earlier text, while the
     * cache keeps the new label.
     */
    public void setTripLabel(String label) {
        getTripData().label = label;
        try {

            this.json = new GsonBuilder().create().toJson(getTripData());
        } catch (Exception ex) {
        }

    }

    /**
     * Zeroes the fields and the three stored keys together. apply writes the preferences
     * asynchronously, after the fields are already zero.
     */
    public void resetStatusCounters() {
        inviteTimes = 0;
        tripStatus = 0;
        eventState = 0;
        SharedPreferences.Editor editor = AppPreferences.getPreferences().edit();
        editor.putInt("INVITE_TIMES", 0);
        editor.putInt("TRIP_STATUS", 0);
        editor.putInt("EVENT_STATE", 0);
        editor.apply();
    }
    public void setWaitDriverConfirm(Context context) {
        if (this.state != TripStateAction.WAIT_DRV_CONFIRM) {
            this.state =  TripStateAction.WAIT_DRV_CONFIRM;
            TripDao.updateStatusFromTrip(context, this);
        }
    }

    public void setWaitOperatorConfirm(Context context) {
        if (this.state != TripStateAction.WAIT_OPR_CONFIRM) {
            this.state =  TripStateAction.WAIT_OPR_CONFIRM;
            TripDao.updateStatusFromTrip(context, this);
        }
    }

    // endregion <<End Trip Status Management>>

    // region <<< Stop Timer/Timer Utilities >>>
    public void startTimer(String actionCode, RequestCountdownTimer timer) {
        // A null timer is ignored. A second timer under the same code replaces the first in the
        // map, and stopTimer or clearTimers then reaches only the newer one.
        if (timer == null) {
            return;
        }
        timers.put(actionCode, timer);
        timer.start();
    }

    /**
     * An unknown code does nothing.
     */
    public void stopTimer(String actionCode) {
        CountDownTimer timer = timers.remove(actionCode);
        if (timer != null) {
            timer.cancel();
        }
    }

    // endregion

    public boolean updateBlackboxBookId(Context context, int blackboxBookId) {
        // The field changes only after TripDao reports a successful write, so a failed write
        // leaves the old book id.
        if (TripDao.updateBlackboxBookId(context, blackboxBookId)) {
            this.blackboxBookId = blackboxBookId;
            return true;
        }
        return false;
    }

    /**
     * True when BitOps counts any of the event's bits as set in eventState.
     */
    public boolean hasEventFlag(TripRequestType anEvent) {
        return BitOps.countFlags(anEvent, this.eventState) > 0;
    }

    public int countStatusFlags(BitOps.BitFlag flags) {
        return BitOps.countFlags(flags, this.tripStatus);
    }

    public boolean hasStatusFlag(BitOps.BitFlag flags) {
        return BitOps.countFlags(flags, this.tripStatus) > 0;
    }

    public boolean hasScoredItems() {
        return this.scoredItems != null && !this.scoredItems.isEmpty();
    }

    public int getInviteTimes() {
        return this.inviteTimes;
    }

    /**
     * A locked trip is left as it is. The pick-up comes from the stored trip when it has one.
     * Otherwise a placeholder is built at the current position, or at (0, 0) without one, with an
     * address text formatted from the coordinates. The stored counters are loaded in both cases.
     */
    public void initFromDb(Context context, User user, LatLng currentLatLng) {
        if (this.isLocked()) {
            return;
        }

        NewTripMessage dbTripInfo = TripDao.getTripById(context, tripId);
        if (dbTripInfo != null && dbTripInfo.fromAddress != null) {
            this.fromAddress = dbTripInfo.fromAddress;
        } else {
            this.fromAddress = new Address();
            LatLng initialLatLng = currentLatLng != null ? currentLatLng : new LatLng(0, 0);

            this.fromAddress.location = initialLatLng;
            this.fromAddress.address =
                    context.getResources().getString(R.string.location_name_by_latlng,
                            initialLatLng.latitude,
                            initialLatLng.longitude);
        }
        loadPreferenceState();
    }

    /**
     * Changes the status bits through BitOps and writes the whole bit set to AppPreferences at
     * once.
     */
    public void setStatusValue(BitOps.BitFlag status, int value) {
        this.tripStatus = BitOps.setBitsValue(status, this.tripStatus, value);
        AppPreferences.setTripStatus(this.tripStatus);
    }

    public void setStatusFlag(BitOps.BitFlag status, boolean value) {
        this.tripStatus = BitOps.setBitFlag(status, this.tripStatus, value);
        AppPreferences.setTripStatus(this.tripStatus);
    }

    /**
     * Same write-through pattern as the status setters, but for eventState.
     */
    public void setEventValue(TripRequestType event, int value) {
        this.eventState = BitOps.setBitsValue(event, this.eventState, value);
        AppPreferences.setEventState(this.eventState);
    }

    public void setEventFlag(TripRequestType event, boolean value) {
        this.eventState = BitOps.setBitFlag(event, this.eventState, value);
        AppPreferences.setEventState(this.eventState);
    }

    public void setInviteTimes(int inviteTimes) {

        this.inviteTimes = inviteTimes;
        AppPreferences.setInviteTimes(this.inviteTimes);
    }

    public void loadPreferenceState() {
        this.inviteTimes = AppPreferences.getInviteTimes();
        this.tripStatus = AppPreferences.getTripStatus();
        this.eventState = AppPreferences.getEventState();
    }

    public enum CancelSource {
        NONE, USER, DRIVER;
    }

    public RateTable getRateTable() {
        return this.rateTable;
    }

    public void setRateTable(RateTable rateTable) {
        this.rateTable = rateTable;
    }

    // region <<< Detail Fare GPS Tracking >>>
    public List<LatLng> getRoutePoints() {
        // Returns null without an estimate polyline. The pick-up is put first, and the drop-off is
        // put last when present, so a 10-point polyline gives 12 points. fromAddress must be
        // non-null when a polyline exists.
        if (this.estimate == null || TextUtils.isEmpty(this.estimate.polyline)) {
            return null;
        }

        List<LatLng> decodedPoints = PolyUtil.decode(this.estimate.polyline);
        decodedPoints.add(0, this.fromAddress.location);
        if (this.toAddress != null) {
            decodedPoints.add(this.toAddress.location);
        }

        return decodedPoints;
    }

    public void zoomToPoint(MapCallbacks mapView, LatLng mcLatLng) {
        zoomToPoints(mapView, mcLatLng, null);
    }
    /**
     * Adds the current position, the pick-up and the drop-off, each only when valid. It does
     * nothing if the map is not ready or no point is valid. Exceptions from the map are logged and
     * not rethrown.
     */
    public void fitAllPoints(MapCallbacks mapView, LatLng mcLatLng) {
        if (!mapView.isReady()) {
            return;
        }

        try {
            ArrayList<LatLng> points = new ArrayList<>();
            if (!CommonUtils2.isInvalidLatLng(mcLatLng)) {
                points.add(mcLatLng);
            }
            if (this.fromAddress != null
                    && !CommonUtils2.isInvalidLatLng(this.fromAddress.location)) {
                points.add(this.fromAddress.location);
            }

            if (this.toAddress != null
                    && !CommonUtils2.isInvalidLatLng(this.toAddress.location)) {
                points.add(this.toAddress.location);
            }


            if (!points.isEmpty()) {
                mapView.fitBounds(points);
            }

        } catch (Exception ex) {
            LogHelper.logDebugError("", ex);
        }
    }

    /**
     * Unlike fitAllPoints, the position and the pick-up location are added without a validity
     * check. The callback is passed on to the map unchanged.
     */
    public void zoomToPoints(MapCallbacks mapView, LatLng mcLatLng, GoogleMap.CancelableCallback cc) {
        if (!mapView.isReady()) {
            return;
        }

        try {
            ArrayList<LatLng> points = new ArrayList<>();
            points.add(mcLatLng);
            if (this.fromAddress != null) {
                points.add(this.fromAddress.location);
            }

            mapView.fitBoundsWithCallback(points, cc);

        } catch (Exception ex) {
            LogHelper.logDebugError("", ex);
        }
    }

    public long getOperatorConfirmTimeout(Context context) {
        long time = getTimeoutSeconds() + context.getResources().getInteger(R.integer.OPERATOR_CONFIRM_PLUS_TIMEOUT);
        return time;
    }

    // copies every non-final field declared by the superclass from the given trip
    public void copyFieldsFrom(NewTripMessage anTrip) {
        // Only field names that the runtime class of anTrip declares itself are tried. Each name
        // is looked up on NewTripMessage, and a name it lacks throws NoSuchFieldException, which is
        // logged and skipped. Trip's own fields (state, reloginStatus, startTime and the rest) are
        // never written here. Only final fields are filtered out, so static non-final fields with
        // matching names are copied as well.
        Field[] originFields = anTrip.getClass().getDeclaredFields();
        // Trip's superclass is NewTripMessage, so only fields declared on that class are looked
        // up, not fields of its own superclasses.
        Class superClass = Trip.class.getSuperclass();
        for (Field originField : originFields) {
            String fieldName = originField.getName();
            try {
                Field targetField = superClass.getDeclaredField(fieldName);
                if (targetField == null || Modifier.isFinal(targetField.getModifiers())) {
                    continue;
                }
                Object value = originField.get(anTrip);
                targetField.set(this, value);
            } catch (Exception ex) {
                Log.e("", "",  ex);
            }
        }
    }


    // endregion



    /**
     * The main screen the trip is shown on; set by attach.
     */
    private MainActivity activity;

    /**
     * Must be called before getDriverInfo or TripDetail.getVehicle, which read the activity's
     * session.
     */
    public void attach(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Address the vehicle status reports for this trip.
     */
    public String address;

    public boolean hasAddress() {
        return !TextUtils.isEmpty(address);
    }

    /**
     * How the passenger paid, sent with the trip upload.
     */
    public int paymentType;

    /**
     * The customer the invoice of this trip is made out to, and the customer's id.
     */
    public CustomerInfo invoiceInfo;
    public long customerId;

    /**
     * Route figures of the estimate, sent with the contract price.
     */
    public EstimateInfo estimateInfo;

    public static class EstimateInfo {
        public int distance;
        public int duration;
        public LatLng pickupPoint;
        public LatLng dropPoint;
    }

    /**
     * The driver takes the payment step by step.
     */
    public boolean isStepMode() {
        // Decided by the trip's own options through isOptionEnabled.
        return isOptionEnabled(DriverOption.DRIVER_STEP_PAYING);
    }

    /**
     * An electronic invoice needs the customer's details.
     */
    public boolean isCustomerInfoRequired() {
        return isOptionEnabled(DriverOption.EXPORT_ELECTRONIC_INVOICE);
    }

    /**
     * The trip's extra data; its options say whether the passenger is a VIP.
     */
    public TripData getOptions() {
        return getTripData();
    }

    /**
     * The trip came with an estimated price.
     */
    public boolean hasCostEstimate() {
        // Needs an estimate with a price above 0; a price of 0 or a missing estimate gives false.
        return estimate != null && estimate.price > 0;
    }

    public RateTable getRouteInfo() {
        return rateTable;
    }

    /**
     * The meter's reading of this trip; null before the meter is set.
     */
    public TripMeter getTripMeter() {
        // Each call builds a new wrapper around the live meter, so its readings always reflect the
        // meter's current values.
        return fareMeter == null ? null : new TripMeter(fareMeter);
    }

    public static class TripMeter {
        private final TripFareMeter meter;

        TripMeter(TripFareMeter meter) {
            this.meter = meter;
        }

        public TrackingType getCalcMoneyType() {
            return meter.getTrackingType();
        }

        public float getSpeed() {
            Trip.SegmentRecord segment = meter.getCurrentSegment();
            // The current segment's endSpeed, or 0 when the meter has no current segment.
            return segment != null ? segment.endSpeed : 0;
        }

        /**
         * Metres the meter counted; the extra distance is that of the current off-seat segment.
         */
        public float getBaseDistance() {
            return meter.getDistance();
        }

        public float getExtraDistance() {
            Trip.SegmentRecord segment = meter.getCurrentSegment();
            // Only a current segment with id 2 adds extra distance; for example, start 5000 and
            // end 6200 give 1200. Any other id, or no segment, gives 0.
            return segment != null && segment.getSegmentId() == 2 ? segment.getOffSeatDistance() : 0;
        }

        public float getHeading() {
            return AppContext.getInstance().heading;
        }

        public float getAccuracy() {
            return AppContext.getInstance().getGpsAccuracy();
        }
    }

    /**
     * Figures of the finished trip, sent with the finish request.
     */
    public TripDetail getTripDetail() {
        // Wraps this trip without copying it, so the values are read at the moment each getter is
        // called.
        return new TripDetail(this);
    }

    public static class TripDetail {
        private final Trip trip;

        TripDetail(Trip trip) {
            this.trip = trip;
        }

        public int getDistance() {
            // Needs the trip's fareMeter to be set.
            return trip.fareMeter.getDistance();
        }

        /**
         * Seconds from the start of the trip to its end.
         */
        public int getDuration() {
            // Integer division truncates; for example, 125500 ms gives 125 seconds.
            return (int) ((trip.endTime - trip.startTime) / 1000);
        }

        public int getTotalPrice() {
            // The float total is cast down, dropping any fraction.
            return (int) trip.getTotalFare();
        }

        public int getDiscount() {
            return trip.getValueAmount();
        }

        /**
         * The vehicle is the logged-in driver's.
         */
        public User getVehicle() {
            return trip.activity.getSession();
        }
    }

    public static class DriverInfo {
        public String code;
    }

    /**
     * The driver of this trip: the code is the driver's login name.
     */
    public DriverInfo getDriverInfo() {
        DriverInfo info = new DriverInfo();
        // Reads the user name from the attached activity's session.
        info.code = activity.getSession().userName;
        return info;
    }
}

package unnamed;

import android.text.TextUtils;

import com.peltafen.model.parcelable.Address;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

/**
 * A trip offered by the dispatch server (NEW_TRIP), and the data part of Trip, which extends it:
 * Trip.copyFieldsFrom copies every field declared here.
 */
public class NewTripMessage extends BaseMessage {

    public enum SaleOffType {
        MONEY, PERCENT
    }

    public enum UnitSource {
        USER, OPERATOR, GUEST_FROM_DRIVER, WEB_MANAGER
    }

    public enum OperatorType {
        ASSIGN_DRIVER, SEQUENTIALLY, PARALLEL_NEAREST_PRIORITY
    }

    public enum UserType {
        NORMAL
    }

    public enum SortCriteria {
        DISTANCE
    }

    public enum DisplayMode {
        ADDRESS, DISTANCE, ADDRESS_DISTANCE
    }

    /**
     * The fields of the options word as the developer bit view shows them: each driver option bit
     * (see DriverOption) and the two-bit calc type. getValueType is the enum a field holds, or null
     * for a plain number.
     */
    public enum BitField implements FieldSpec {
        ENABLE_CALL_BTN(0, 1, null),
        ENABLE_DRIVER_NOTIFY(1, 1, null),
        DRIVER_STEP_PAYING(3, 1, null),
        ENABLE_INVITE(4, 1, null),
        ENABLE_KEEP_USER(5, 1, null),
        ASK_PHONE(6, 1, null),
        DO_MISS_TRIP(7, 1, null),
        ACCEPT_PROMOTION_CODE(8, 1, null),
        ENABLE_TIMER_ALLOW_CATCH_OUT(9, 1, null),
        SLOW_CATCHED_WARNING(10, 1, null),
        NOTICE_DRIVER_GONE(11, 1, null),
        ENABLE_SHOW_PHONE_VIP_USER(12, 1, null),
        AUTO_CREATE_TRIP(13, 1, null),
        ENABLE_CALC_WAIT_TIME_GPS(14, 1, null),
        TURN_OFF_BLACKBOX(15, 1, null),
        CAR_FINISH_TRIP_FROM_BLACKBOX(16, 1, null),
        SENT_CAUGHT_USER(17, 1, null),
        MANUAL_TRIP_SUCCESS(18, 1, null),
        OPERATOR_CONFIRM_BACK_WAY(19, 1, null),
        ASK_CANCEL_TRIP_OPERATOR(20, 1, null),
        USER_MISS_CAR(21, 1, null),
        UPDATE_CUSTOMER_INFO(22, 1, null),
        DISABLE_UPDATE_CUSTOMER_INFO(23, 1, null),
        EXPORT_ELECTRONIC_INVOICE(24, 1, null),
        CAR_CALC_TYPE(25, 2, CalcType.class);

        private final int offset;
        private final int length;
        private final Class<? extends Enum> valueType;

        BitField(int offset, int length, Class<? extends Enum> valueType) {
            this.offset = offset;
            this.length = length;
            this.valueType = valueType;
        }

        @Override
        public int getOffset() {
            return offset;
        }

        @Override
        public int getLength() {
            return length;
        }

        public Class<? extends Enum> getValueType() {
            return valueType;
        }
    }

    /**
     * Settings of several bits kept in options above the driver options (bits 0 to 24): getValue
     * is the mask, getCode the first bit.
     */
    public enum CalcKey implements BitOps.BitFlag {
        CAR_CALC_TYPE(3, 25);

        private final int value;
        private final int code;

        CalcKey(int value, int code) {
            this.value = value;
            this.code = code;
        }

        @Override
        public int getValue() {
            return value;
        }

        @Override
        public int getCode() {
            return code;
        }
    }

    /**
     * Values of CalcKey.CAR_CALC_TYPE.
     */
    public enum CalcType {
        CAR_CALC_FIX_PRICE(1), CAR_CALC_AUTO_PRICE(2);

        private final int code;

        CalcType(int code) {
            this.code = code;
        }

        /**
         * Null for a code no type has, 0 (unset) included.
         */
        public static CalcType fromCode(int code) {
            for (CalcType type : values()) {
                if (type.code == code) return type;
            }
            return null;
        }
    }

    /**
     * Extra data of the trip, kept as JSON text in json.
     */
    public static class TripData {
        public String label;
        public String note;
        public TrackingType priceMethod;
        /**
         * The text json held when it could not be parsed.
         */
        public String rawJson;

        public TrackingType getPriceMethod() {
            return priceMethod;
        }

        /**
         * The passenger is a VIP.
         */
        public boolean vip;

        public boolean isEnabled() {
            return vip;
        }
    }

    /**
     * The trip's note, kept in note as JSON.
     */
    public static class Note {
        @SerializedName("c")
        public String content;
    }

    @FieldIndex(index = 0)
    public String tripId;
    @FieldIndex(index = 1)
    public Address fromAddress;
    @FieldIndex(index = 2)
    public Address toAddress;
    @FieldIndex(index = 3)
    public String phone;
    @FieldIndex(index = 4)
    public SaleOffType saleOffType = SaleOffType.MONEY;
    /**
     * Money, or a percent of the fare in PERCENT mode.
     */
    @FieldIndex(index = 5)
    public int valueSaleOff;
    @FieldIndex(index = 6)
    public UnitSource unitSource = UnitSource.USER;
    @FieldIndex(index = 7)
    public OperatorType operatorType = OperatorType.ASSIGN_DRIVER;
    @FieldIndex(index = 8)
    public int serviceCode;
    @FieldIndex(index = 9)
    public SortCriteria sortCriteria = SortCriteria.DISTANCE;
    @FieldIndex(index = 10)
    public int searchCount;
    @FieldIndex(index = 11)
    public int price;
    @FieldIndex(index = 12)
    public byte priority;
    @FieldIndex(index = 13)
    public byte bookType;
    @FieldIndex(index = 14)
    public String landmarkName;
    @FieldIndex(index = 15)
    public UserType userType = UserType.NORMAL;
    @FieldIndex(index = 16)
    public DisplayMode displayMode = DisplayMode.ADDRESS;
    @FieldIndex(index = 17)
    public String json;
    @FieldIndex(index = 18)
    public long startSeconds;
    @FieldIndex(index = 19)
    public int durationSeconds;
    @FieldIndex(index = 20)
    public int timeoutSeconds;
    @FieldIndex(index = 21)
    public boolean locked;
    /**
     * Driver options, one bit per option code.
     */
    @FieldIndex(index = 22)
    public int options;
    /**
     * Metres from the driver to the pick-up.
     */
    @FieldIndex(index = 23)
    public int distance;

    public short time;
    public long updateDate;
    public boolean isReceivedCall;
    public String bookId;
    public String route;
    public int pendingCount;
    /**
     * When the trip was created here, in milliseconds.
     */
    public long createdTime;
    /**
     * JSON of a Note; plain text is read as the note's content.
     */
    public String note;

    @Override
    public MessageType getType() {
        return MessageType.NEW_TRIP;
    }

    /**
     * A trip needs its id.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(tripId);
    }

    public boolean isOptionEnabled(BitOps.Option option) {
        return BitOps.hasFlag(options, 1 << option.getCode());
    }

    public void setOption(BitOps.Option option, boolean enabled) {
        int mask = 1 << option.getCode();
        options = enabled ? BitOps.setFlag(options, mask) : BitOps.clearFlag(options, mask);
    }

    public void setOption(CalcKey key, int value) {
        options = BitOps.setBitsValue(key, options, value);
    }

    public CalcType getCalcType() {
        return CalcType.fromCode((options >>> CalcKey.CAR_CALC_TYPE.getCode()) & CalcKey.CAR_CALC_TYPE.getValue());
    }

    /**
     * A trip at a price fixed beforehand, not metered.
     */
    public boolean isFixedTrip() {
        return getCalcType() == CalcType.CAR_CALC_FIX_PRICE;
    }

    public boolean isOperatorUnit() {
        return unitSource == UnitSource.OPERATOR;
    }

    public boolean hasSaleOff() {
        return valueSaleOff > 0;
    }

    /**
     * A pick-up with its address (a manual trip starts with the location alone, until the lookup).
     */
    public boolean hasFromAddress() {
        return fromAddress != null && !fromAddress.isAddressEmpty();
    }

    public boolean hasToAddress() {
        return toAddress != null;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    /**
     * Never null: empty note gives a blank Note, text that is not a Note's JSON becomes its content.
     */
    public Note getNote() {
        Note result = null;
        if (!TextUtils.isEmpty(note)) {
            try {
                result = new Gson().fromJson(note, Note.class);
            } catch (JsonSyntaxException ex) {
                result = null;
            }
            if (result == null) {
                result = new Note();
                result.content = note;
            }
        }
        return result != null ? result : new Note();
    }

    public void setNote(String content) {
        Note value = getNote();
        value.content = content;
        note = new Gson().toJson(value);
    }
}

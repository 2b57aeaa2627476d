package unnamed;

import android.text.TextUtils;

import com.peltafen.model.parcelable.Address;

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
     * Metres from pick-up to drop-off.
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

    public boolean isOperatorUnit() {
        return unitSource == UnitSource.OPERATOR;
    }

    public boolean hasSaleOff() {
        return valueSaleOff > 0;
    }

    public boolean hasFromAddress() {
        return fromAddress != null;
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
}

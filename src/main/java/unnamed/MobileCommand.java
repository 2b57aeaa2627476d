/*
 * Holds the fields of one trip command; the FieldIndex annotations give fields 0 to 15 a fixed
 * position, while tripCode has none. A new command has no trip id (UNSET) and the offline status
 * code until these are set.
 */
package unnamed;

import com.peltafen.sdriver.main.common.TripStateAction;

public class MobileCommand {

    public static final int UNSET = -1;

    /**
     * hasTripId treats -1, the UNSET value, as having no trip.
     */
    @FieldIndex(index = 0)
    public int tripId = UNSET;

    @FieldIndex(index = 1)
    public int status = TripStateAction.OFFLINE.getCode();

    @FieldIndex(index = 2)
    public String customerName;

    @FieldIndex(index = 3)
    public boolean isShared;

    @FieldIndex(index = 4)
    public int distanceMeters;

    @FieldIndex(index = 5)
    public int durationSeconds;

    @FieldIndex(index = 6)
    public int fareAmount;

    @FieldIndex(index = 7)
    public boolean isPaid;

    @FieldIndex(index = 8)
    public String note;

    @FieldIndex(index = 9)
    public int vehicleTypeId;

    @FieldIndex(index = 10)
    public int passengerCount;

    @FieldIndex(index = 11)
    public String pickupAddress;

    @FieldIndex(index = 12)
    public byte paymentMethod;

    @FieldIndex(index = 13)
    public int rating;

    @FieldIndex(index = 14)
    public String destinationAddress;

    @FieldIndex(index = 15)
    public int seatCount;

    public String tripCode;

    /**
     * Codes fall in bands by stage: 21, then 51 to 59, then 71, then 81.
     */
    public static enum Status {

        /* SẴN SÀNG */
        WAIT_READY_BUSY(21),

        /* ĐANG ĐI */
        GOING_CANCEL(51),// Hủy cuốc
        GOING_OTHER_INVITE(52),// Cuốc khác
        GOING_OTHER(59),// Cuốc khác

        /* THỰC HIỆN */
        DOING(71),// Thực hiện

        /* THANH TOÁN */
        PAYMENT(81);// Thanh toán

        public int value;

        Status(int value) {
            this.value = value;
        }
    }

    public static enum Level {

        LEVEL1(1),
        LEVEL2(2),
        LEVEL3(3);

        private int value;

        Level(int v) {
            value = v;
        }

        /**
         * Maps by position rather than by the stored value, so it relies on LEVELn being declared
         * n-th: 2 gives values[1], which is LEVEL2, and out-of-range input such as 0 or 4 falls
         * back to LEVEL1.
         */
        public static Level fromValue(int v) {
            Level[] values = values();
            if (v > 0 && v <= values.length)
                return values[v - 1];

            return LEVEL1;
        }

        public int getValue() {
            return value;
        }
    }

    public static enum Role {

        DRIVER(1), // Tài xế
        OPERATOR(2); // Điều hành

        public int value;

        Role(int value) {
            this.value = value;
        }
    }

    /**
     * True only while status equals the offline code, which is also the default status.
     */
    public boolean isOffline() {
        return status == TripStateAction.OFFLINE.getCode();
    }

    public boolean hasTripId() {
        return tripId != -1;
    }

    public MobileCommand() {

    }

    public MobileCommand(int status) {
        this.status = status;
    }

}

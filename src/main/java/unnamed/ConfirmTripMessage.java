/*
 * Trip-confirmation message built through its Builder. It carries a trip code, a manual flag, a
 * status, a location and a signal as fields numbered 0 to 4 by FieldIndex. It reports CONFIRM_TRIP
 * as its type, expects ACK_CONFIRM_TRIP back, asks to run in the UI and uses the trip code as its
 * id. The timeout is not indexed and defaults to 20.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class ConfirmTripMessage extends BaseMessage implements Identifiable {
    @FieldIndex(index = 0)
    public String tripCode;
    @FieldIndex(index = 1)
    public boolean manual;
    // Giá trị ordinal của TripStatus
    @FieldIndex(index = 2)
    public byte status;
    @FieldIndex(index = 3)
    public LatLng location;
    @FieldIndex(index = 4)
    public byte signal;

    public int timeout = DEFAULT_TIMEOUT;
    public static final int DEFAULT_TIMEOUT = 20;

    /**
     * Only each constant's ordinal is stored in status, so reordering or inserting constants
     * changes the byte values of existing statuses.
     */
    public enum TripStatus {
        NONE, IN_TRIP, TIME_OUT, NOT_BLUETOOTH, SETTING, LOGOUT, MANUAL_TRIP, BUSY;
    }

    @Override
    public String getId() {
        return tripCode;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public MessageType getType() {
        return MessageType.CONFIRM_TRIP;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_CONFIRM_TRIP;
    }

    @Override
    public ExecutionMode getExecutionMode() {
        return ExecutionMode.DO_IN_UI;
    }

    private ConfirmTripMessage(Builder builder) {
        this.tripCode = builder.tripCode;
        this.manual = builder.manual;
        // status must be set on the Builder before build, because a null status fails at
        // ordinal().
        this.status = (byte) builder.status.ordinal();
        this.location = builder.location;
        // Narrowing to byte keeps only the low 8 bits, so a signal of 200 becomes -56.
        this.signal = (byte) builder.signal;
        this.timeout = builder.timeout;
    }

    public static class Builder {

        private String tripCode;
        private boolean manual;
        private int signal;
        public TripStatus status;
        private LatLng location;
        private int timeout = ConfirmTripMessage.DEFAULT_TIMEOUT;

        public Builder setTripCode(String tripCode) {
            this.tripCode = tripCode;
            return this;
        }

        public Builder setManual(boolean manual) {
            this.manual = manual;
            return this;
        }

        public Builder setSignal(int signal) {
            this.signal = signal;
            return this;
        }

        public Builder setStatus(TripStatus status) {
            this.status = status;
            return this;
        }

        public Builder setLocation(LatLng location) {
            this.location = location;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public ConfirmTripMessage build() {
            return new ConfirmTripMessage(this);
        }
    }
}

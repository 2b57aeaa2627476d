package unnamed;

/**
 * ACK_CONFIRM_TRIP: ackCode is an AckType code; message is the server's text, if any.
 */
public class ConfirmTripAck {
    @FieldIndex(index = 0)
    public int ackCode;
    @FieldIndex(index = 1)
    public String message;

    public enum AckType {
        SELECTED(0, R.string.trip_confirm_ack_selected),
        NOT_SELECTED(1, R.string.trip_confirm_ack_not_selected),
        CANCEL_SUCCESSFUL(2, R.string.trip_confirm_reject_successful);

        private final int code;
        private final int messageResId;

        AckType(int code, int messageResId) {
            this.code = code;
            this.messageResId = messageResId;
        }

        public int getCode() {
            return code;
        }

        public int getMessageResId() {
            return messageResId;
        }
    }
}

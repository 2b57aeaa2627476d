package unnamed;

/**
 * CONFIRM_REMOVE_BOOK: the driver's reply to REMOVE_BOOK, naming the trip it dropped.
 */
public class CancelTripMessage extends BaseMessage {
    @FieldIndex(index = 0)
    public String tripId;

    public CancelTripMessage(String tripId) {
        this.tripId = tripId;
    }

    @Override
    public MessageType getType() {
        return MessageType.CONFIRM_REMOVE_BOOK;
    }
}

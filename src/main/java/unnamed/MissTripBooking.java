package unnamed;

/**
 * MISS_TRIP: the driver reports that the passenger of the trip did not come; answered by
 * ACK_MISS_TRIP. It belongs to its trip, which keeps it pending until the ack comes.
 */
public class MissTripBooking extends BaseMessage implements Identifiable {
    @FieldIndex(index = 0)
    public String tripId;
    @FieldIndex(index = 1)
    public String deviceId;
    @FieldIndex(index = 2)
    public String bookId;
    @FieldIndex(index = 3)
    public boolean finishBookWhenMiss;

    public MissTripBooking(String tripId, String deviceId) {
        this.tripId = tripId;
        this.deviceId = deviceId;
    }

    @Override
    public String getId() {
        return tripId;
    }

    @Override
    public MessageType getType() {
        return MessageType.MISS_TRIP;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_MISS_TRIP;
    }
}

package unnamed;

/**
 * Payload of ACK_BLACKBOX_TRIP: whether the box started the trip, and its book id for it.
 */
public class StartTripResponse {
    @FieldIndex
    public boolean success;

    @FieldIndex(index = 1)
    public int data;

    public boolean isSuccess() {
        return success;
    }
}

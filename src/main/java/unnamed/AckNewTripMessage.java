package unnamed;

/**
 * Gói tin comfirm đã nhận được yêu cầu khởi tạo chuyến đi mới
 */
public class AckNewTripMessage extends BaseMessage implements Identifiable {

  /**
   * Sets only the trip id; startTime and endTime stay 0.
   */
  public AckNewTripMessage(String tripId) {
    this.tripId = tripId;
  }

  public AckNewTripMessage(String tripId, long startTime, long endTime) {
    this.tripId = tripId;
    this.startTime = startTime;
    this.endTime = endTime;
  }

  /**
   * No index is given here, while the time fields use 1 and 2.
   */
  @FieldIndex
  public String tripId;

  @FieldIndex(index = 1)
  public long startTime;
  @FieldIndex(index = 2)
  public long endTime;

  @Override
  public String getId() {
    return tripId;
  }

  @Override
  public MessageType getType() {
    return MessageType.ACK_NEW_TRIP;
  }
}

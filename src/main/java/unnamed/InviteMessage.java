package unnamed;

/**
 * INVITE: asks the operator to invite the user of the trip; inviteCount counts the invites sent.
 */
public class InviteMessage extends BaseMessage {
    @FieldIndex(index = 0)
    public String tripId;
    @FieldIndex(index = 1)
    public String deviceId;
    @FieldIndex(index = 2)
    public byte inviteCount;

    public InviteMessage(String tripId, String deviceId) {
        this.tripId = tripId;
        this.deviceId = deviceId;
    }

    @Override
    public MessageType getType() {
        return MessageType.INVITE;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_INVITE;
    }
}

package unnamed;

/**
 * A payload that TabletMessage.toBytes can send to the blackbox: its message code and id.
 */
public interface ISendMessage {
    int getMessageCode();

    TabletMessageType getMessageId();
}

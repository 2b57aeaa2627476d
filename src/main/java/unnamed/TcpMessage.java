package unnamed;

/**
 * A dispatch message whose sender is told how the send went.
 */
public abstract class TcpMessage extends BaseMessage {

    public void setOnSentListener(Packet.SendCallback listener) {
        setSendCallback(listener);
    }
}

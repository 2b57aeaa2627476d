package unnamed;

/**
 * EventBus event carrying a request for BlackBoxService to send to the blackbox.
 */
public class MessageEvent {
    private BaseEventSource source;

    public MessageEvent(BaseEventSource source) {
        this.source = source;
    }

    public BaseEventSource getSource() {
        return source;
    }

    public void setRequest(BaseEventSource source) {
        this.source = source;
    }
}

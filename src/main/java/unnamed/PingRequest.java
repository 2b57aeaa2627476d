package unnamed;

/**
 * The MessageEvent BlackBoxController posts for its requests.
 */
public class PingRequest extends MessageEvent {
    public PingRequest(BaseEventSource request) {
        super(request);
    }
}

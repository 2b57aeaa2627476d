package unnamed;

/**
 * A MessageHandler that keeps the received-trip screen whose views it updates.
 */
public abstract class FragmentViewUpdater implements MessageHandler {

    protected final ReceivedTripFragment fragment;

    public FragmentViewUpdater(ReceivedTripFragment fragment) {
        this.fragment = fragment;
    }
}

package unnamed;

import com.peltafen.sdriver.main.MainActivity;

/**
 * Watches the blackbox while the driver goes to the pickup: a trip started on the meter means the
 * user is in the car.
 */
public class CatchedUserTracker {

    private final MainActivity activity;

    public CatchedUserTracker(MainActivity activity) {
        this.activity = activity;
    }

    public void onTrackingUpdate(TabletMessage message) {
        if (message.getMessageId() != TabletMessageType.EVENT_STATE_TRIP) {
            return;
        }
        // A disabled event is ignored.
        if (((DataReplyPayload) message.getPayload()).enabled) {
            activity.getPresenter().setUserCaught(true);
        }
    }
}

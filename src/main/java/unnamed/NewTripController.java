package unnamed;

import android.content.Context;

import com.peltafen.sdriver.main.MainActivity;

/**
 * Takes a new trip offer (NEW_TRIP) on a waiting screen: stores it as the current book, acks it
 * to the server and shows the screen of its state.
 */
public class NewTripController {

    private final MainActivity activity;

    public NewTripController(MainActivity activity) {
        this.activity = activity;
    }

    public void handleNewTrip(Packet packet) {
        NewTripMessage message = (NewTripMessage) packet.getRawMessage();
        Trip trip = new Trip();
        if (!trip.startTrip(activity, message, activity.getSession().id)) {
            return;
        }
        // The offer waits for the driver's answer until its own timeout.
        trip.createdTime = System.currentTimeMillis();
        trip.setWaitDriverConfirm(activity);
        activity.setCurrentBook(trip);
        activity.sendTcpMessageNoCheck(new AckNewTripMessage(trip.tripId));
        trip.state.perform(activity, trip, false);
    }

    public static String formatDistance(Context context, float meters) {
        return CommonUtils2.formatDistanceMeters(meters);
    }
}

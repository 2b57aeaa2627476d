/*
 * Passes the fragment unchanged to TripMessageHandler's constructor.
 */
package unnamed;

public class ServiceHostView extends TripMessageHandler {

    public ServiceHostView(PassengerTripFinishFragment fragment) {
        super(fragment);
    }

}

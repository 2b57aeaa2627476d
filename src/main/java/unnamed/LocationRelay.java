/*
 * Sends the map centre through LocationInfoMessage, tagging each send with an increasing number.
 * onResult passes the returned Address to the fragment only when its number matches the latest
 * send. If sends 1 and 2 go out and reply 1 arrives late, it is ignored.
 */
package unnamed;

import com.peltafen.model.parcelable.Address;
import com.google.android.gms.maps.model.LatLng;

public class LocationRelay implements RequestCallback {

    private PassengerFragment view;

    private LocationInfoMessage sender;

    protected int sequence = 0;

    public LocationRelay(PassengerFragment fragment) {
        this.view = fragment;
        this.sender = new LocationInfoMessage(this);
    }

    public void sendLocation(LatLng mapCenter) {
        int sq = ++sequence;
        sender.sendLocation(sq, mapCenter);
    }

    @Override
    public void onResult(int sq, Object message) {
        if (sequence == sq) {
            view.setDestination((Address) message);
        }
    }

}

package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * A driver command whose details travel as JSON in data, such as the ready/busy request.
 */
public class CommandMessage extends TripCommand {
    @FieldIndex(index = 3)
    public String data;

    public CommandMessage(int commandId, String tripId, LatLng location) {
        super(commandId, tripId, location);
    }

    /**
     * Body of the busy command: the trip the driver is busy with, or no trip and no reason.
     */
    public static class BusyRequest {
        public int tripId;
        public String customerName;
        public boolean noReason;

        public BusyRequest(int tripId, String customerName, boolean noReason) {
            this.tripId = tripId;
            this.customerName = customerName;
            this.noReason = noReason;
        }
    }
}

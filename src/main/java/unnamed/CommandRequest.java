package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * A driver command chosen from the command list, with the driver's note (the command's name, or
 * the comment typed for "other").
 */
public class CommandRequest extends TripCommand {
    @FieldIndex(index = 3)
    public String note;

    public CommandRequest(String tripId, int commandId, LatLng location) {
        super(commandId, tripId, location);
    }

    public CommandRequest(String tripId, MobileCommand command, LatLng location) {
        this(tripId, command.tripId, location);
        note = command.tripCode;
    }
}

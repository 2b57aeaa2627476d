package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Sends a profile id to GET_MANY_TRIPS and gets back the pick-up points of recent trips.
 */
public class TripsRequest extends BaseRequest<TripsRequest.TripsParams, TripsRequest.TripsResponse> {

    public TripsRequest(ResponseCallback<TripsResponse> callback) {
        super(callback);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.GET_MANY_TRIPS;
    }

    public int execute(TripsParams params) {
        return executeWithData(params);
    }

    public static class TripsParams {
        @FieldIndex(index = 0)
        public int profileId;

        public TripsParams(int profileId) {
            this.profileId = profileId;
        }
    }

    public static class TripsResponse {
        @FieldIndex(index = 0)
        public List<TripPoint> trips;
    }

    public static class TripPoint {
        @FieldIndex(index = 0)
        public LatLng coordinate;
    }
}

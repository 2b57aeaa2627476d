package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Sends a profile id to GET_VEHICLES_ONLINE and gets back the locations of the vehicles online.
 */
public class VehicleRequest extends BaseRequest<VehicleRequest.VehiclesParams, VehicleRequest.VehiclesResponse> {

    public VehicleRequest(ResponseCallback<VehiclesResponse> callback) {
        super(callback);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.GET_VEHICLES_ONLINE;
    }

    public int execute(VehiclesParams params) {
        return executeWithData(params);
    }

    public static class VehiclesParams {
        @FieldIndex(index = 0)
        public int profileId;

        public VehiclesParams(int profileId) {
            this.profileId = profileId;
        }
    }

    public static class VehiclesResponse {
        @FieldIndex(index = 0)
        public List<VehicleItem> vehicles;
    }

    public static class VehicleItem {
        @FieldIndex(index = 0)
        public LatLng location;
        @FieldIndex(index = 1)
        public String name;
        @FieldIndex(index = 2)
        public String state;
    }
}

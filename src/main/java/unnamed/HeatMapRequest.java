/*
 * Request bound to the GET_HIT_MAP_DATA command. It sends HeatMapParams (zoom, start and end
 * time), and its callback is typed to a HeatMapResponse that holds a list of HeatPoint values.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class HeatMapRequest extends BaseRequest<HeatMapRequest.HeatMapParams, HeatMapRequest.HeatMapResponse> {

    public HeatMapRequest(ResponseCallback<HeatMapResponse> callback) {
        super(callback);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.GET_HIT_MAP_DATA;
    }

    @Override
    public int getTimeout() {
        return 30000;
    }

    public int execute(HeatMapParams params) {
        // Delegates to executeWithData from BaseRequest and returns its int result unchanged.
        return executeWithData(params);
    }


    public static class HeatMapResponse {
        @FieldIndex(index = 0)
        public List<HeatPoint> points;

    }

    public static class HeatMapParams {
        /**
         * The FieldIndex values number these fields 0, 1 and 2, independent of declaration order.
         */
        @FieldIndex(index = 0)
        public int zoom;
        @FieldIndex(index = 1)
        public long startTime;
        @FieldIndex(index = 2)
        public long endTime;
    }

    public static class HeatPoint {
        @FieldIndex(index = 0)
        public LatLng location;

        @FieldIndex(index = 2)
        public int weight;
    }

}

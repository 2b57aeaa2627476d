package unnamed;

import java.util.List;

/**
 * Loads a driver's violations in a time range, one page at a time.
 */
public class ViolateLoader extends BaseRequest<ViolateLoader.LoadRequest, ViolateLoader.LoadResult> {

    public ViolateLoader(ResponseCallback<LoadResult> callback) {
        super(callback);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.GET_DRIVER_VIOLATION_HISTORIES;
    }

    public int load(LoadRequest request) {
        return executeWithData(request);
    }

    public static class LoadRequest {
        @FieldIndex(index = 0)
        public int driverId;

        @FieldIndex(index = 1)
        public String name;

        @FieldIndex(index = 2)
        public long startTime;

        @FieldIndex(index = 3)
        public long endTime;

        @FieldIndex(index = 4)
        public int page = 1;

        public LoadRequest(String name, int driverId) {
            this.name = name;
            this.driverId = driverId;
        }
    }

    public static class LoadResult extends RecordBase {
        @FieldIndex(index = 0)
        public List<ViolationItem> items;
    }

    public static class ViolationItem {
        // Seconds, server time.
        @FieldIndex(index = 0)
        public long timestamp;

        @FieldIndex(index = 1)
        public String violationType;

        @FieldIndex(index = 2)
        public String address;
    }
}

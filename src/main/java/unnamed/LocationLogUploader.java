package unnamed;

/**
 * Sends a location error (a rejected fix or a GPS loss) with the fixes around it to
 * LOCATION_ERROR_LOG. No one waits for the reply.
 */
public class LocationLogUploader extends BaseRequest<LocationLogUploader.Record, LocationLogUploader.Result> {

    /**
     * One fix; time in seconds.
     */
    public static class Point {
        @FieldIndex(index = 0)
        public float latitude;
        @FieldIndex(index = 1)
        public float longitude;
        @FieldIndex(index = 2)
        public float accuracy;
        @FieldIndex(index = 3)
        public float speed;
        @FieldIndex(index = 4)
        public long time;
    }

    /**
     * errorType is the ordinal of LocationRejectReason.
     */
    public static class Record {
        @FieldIndex(index = 0)
        public int vehicleId;
        @FieldIndex(index = 1)
        public String deviceId;
        @FieldIndex(index = 2)
        public int errorType;
        @FieldIndex(index = 3)
        public long deltaTime;
        @FieldIndex(index = 4)
        public float distance;
        @FieldIndex(index = 5)
        public float velocity;
        @FieldIndex(index = 6)
        public float accuracy;
        @FieldIndex(index = 7)
        public Point previous;
        @FieldIndex(index = 8)
        public Point current;
        @FieldIndex(index = 9)
        public String session;
    }

    public static class Result {
        @FieldIndex(index = 0)
        public int resultCode;
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.LOCATION_ERROR_LOG;
    }

    public void upload(Record record) {
        executeWithData(record);
    }
}

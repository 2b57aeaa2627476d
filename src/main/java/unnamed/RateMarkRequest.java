package unnamed;

import java.util.List;

/**
 * Loads one page of the driver's rating points between startTime and endTime.
 */
public class RateMarkRequest extends BaseRequest<RateMarkRequest.RequestParams, RateMarkRequest.RateMarkResponse> {

    public RateMarkRequest(ResponseCallback<RateMarkResponse> callback) {
        super(callback);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.GET_RATING_HISTORY;
    }

    public static class RequestParams {
        @FieldIndex(index = 0)
        public String vehicleInfo;
        @FieldIndex(index = 1)
        public int userId;
        /**
         * Seconds, server time.
         */
        @FieldIndex(index = 2)
        public long startTime;
        @FieldIndex(index = 3)
        public long endTime;
        @FieldIndex(index = 4)
        public int page = 1;

        public RequestParams(String vehicleInfo, int userId) {
            this.vehicleInfo = vehicleInfo;
            this.userId = userId;
        }
    }

    public static class RateMarkResponse {
        @FieldIndex(index = 0)
        public float totalPoints;
        @FieldIndex(index = 1)
        public List<RateMarkItem> items;
    }

    /**
     * The points one trip gave or took.
     */
    public static class RateMarkItem {
        /**
         * Key of the trip for the detail request.
         */
        @FieldIndex(index = 0)
        public String transferType;
        /**
         * Server time in seconds.
         */
        @FieldIndex(index = 1)
        public long timestamp;
        @FieldIndex(index = 2)
        public String address;
        @FieldIndex(index = 3)
        public float point;
        @FieldIndex(index = 4)
        public float totalPoint;
        @FieldIndex(index = 5)
        public int statusCode;

        /**
         * Trip outcome by the server's code, as in TripStatus.
         */
        public enum ItemStatus {
            DONE(1, R.color.green_main, R.string.trip_status_done),
            CANCEL(2, R.color.red_main, R.string.trip_status_cancel);

            private final int code;
            private final int colorRes;
            private final int label;

            ItemStatus(int code, int colorRes, int label) {
                this.code = code;
                this.colorRes = colorRes;
                this.label = label;
            }

            /**
             * Null for a code no status has.
             */
            public static ItemStatus fromCode(int code) {
                for (ItemStatus status : values()) {
                    if (status.code == code) return status;
                }
                return null;
            }

            public int getColorRes() {
                return colorRes;
            }

            public int getLabel() {
                return label;
            }
        }
    }
}

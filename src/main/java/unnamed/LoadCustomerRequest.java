package unnamed;

import java.util.List;

/**
 * Loads the customer saved for a trip from GET_TRIP_CUSTOMER: the main fields and the extra rows.
 */
public class LoadCustomerRequest extends BaseRequest<LoadCustomerRequest.Params, LoadCustomerRequest.Result> {

    public LoadCustomerRequest(ResponseCallback<Result> callback) {
        super(callback);
    }

    @Override
    public NamedItem getEndpoint() {
        return RequestCommand.GET_TRIP_CUSTOMER;
    }

    public int execute(Params params) {
        return executeWithData(params);
    }

    public static class Params {
        @FieldIndex(index = 0)
        public String tripId;
        @FieldIndex(index = 1)
        public long userId;

        public Params(String tripId, long userId) {
            this.tripId = tripId;
            this.userId = userId;
        }
    }

    public static class Result {
        @FieldIndex(index = 0)
        public String fullName;
        @FieldIndex(index = 1)
        public String phone;
        @FieldIndex(index = 2)
        public String address;
        @FieldIndex(index = 3)
        public String email;
        @FieldIndex(index = 4)
        public List<ExportedRecord> records;
    }
}

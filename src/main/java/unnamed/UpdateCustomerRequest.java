package unnamed;

import java.util.List;

/**
 * Saves the customer of a trip at UPDATE_TRIP_CUSTOMER: the main fields and the extra rows.
 */
public class UpdateCustomerRequest extends BaseRequest<UpdateCustomerRequest.Params, UpdateCustomerRequest.Result> {

    public UpdateCustomerRequest(ResponseCallback<Result> callback) {
        super(callback);
    }

    @Override
    public NamedItem getEndpoint() {
        return RequestCommand.UPDATE_TRIP_CUSTOMER;
    }

    public int execute(Params params) {
        return executeWithData(params);
    }

    public static class Params {
        @FieldIndex(index = 0)
        public String tripId;
        @FieldIndex(index = 1)
        public long userId;
        @FieldIndex(index = 2)
        public String fullName;
        @FieldIndex(index = 3)
        public String phone;
        @FieldIndex(index = 4)
        public String address;
        @FieldIndex(index = 5)
        public String email;
        @FieldIndex(index = 6)
        public List<ExportedRecord> records;

        public Params(String tripId, long userId) {
            this.tripId = tripId;
            this.userId = userId;
        }
    }

    public static class Result {
        @FieldIndex(index = 0)
        public boolean success;
    }
}

package unnamed;

/**
 * Asks the company API for the driver's trip that is finished but not paid (GET_UNPAID_TRIP). A
 * tripId of 0 or less means there is none.
 */
public class UnpaidTripRequest extends BaseRequest<UnpaidTripRequest.Params, UnpaidTripRequest.Result> {

    public static class Params {
        @FieldIndex(index = 0)
        public int companyId;
        @FieldIndex(index = 1)
        public String vehiclePlate;
        @FieldIndex(index = 2)
        public String userName;
    }

    public static class Result {
        @FieldIndex(index = 0)
        public int tripId;
    }

    public UnpaidTripRequest(ResponseCallback<Result> callback) {
        super(callback);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.GET_UNPAID_TRIP;
    }

    public int send(User user) {
        Params params = new Params();
        params.companyId = user.profile.id;
        params.vehiclePlate = user.vehiclePlate;
        params.userName = user.userName;
        return executeWithData(params);
    }
}

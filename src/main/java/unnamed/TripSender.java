package unnamed;

/**
 * Sends a worked trip to UPLOAD_WORKED_TRIP, with the driver and vehicle it belongs to.
 */
public class TripSender extends BaseRequest<TripSender.Params, TripSender.Response> {

    public TripSender(ResponseCallback<Response> callback) {
        super(callback);
    }

    @Override
    public NamedItem getEndpoint() {
        return RequestCommand.UPLOAD_WORKED_TRIP;
    }

    public int send(Params params) {
        return executeWithData(params);
    }

    public static class Params {
        @FieldIndex(index = 0)
        public TripUpload trip;
        @FieldIndex(index = 1)
        public String vehiclePlate;
        @FieldIndex(index = 2)
        public int companyId;
        @FieldIndex(index = 3)
        public String driverCode;

        public Params(TripUpload trip) {
            this.trip = trip;
        }
    }

    public static class Response {
        @FieldIndex(index = 0)
        public boolean success;
    }
}

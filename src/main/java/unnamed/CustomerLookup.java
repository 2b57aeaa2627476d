package unnamed;

/**
 * Asks GET_CUSTOMER_INFO for the invoice customer the server keeps under a customer id.
 */
public class CustomerLookup extends BaseRequest<CustomerLookup.Request, CustomerLookup.Result> {

    public CustomerLookup(ResponseCallback<Result> callback) {
        super(callback);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.GET_CUSTOMER_INFO;
    }

    public int execute(Request request) {
        return executeWithData(request);
    }

    public static class Request {
        @FieldIndex(index = 0)
        public long customerId;
        @FieldIndex(index = 1)
        public long userId;

        public Request(long customerId, long userId) {
            this.customerId = customerId;
            this.userId = userId;
        }
    }

    public static class Result {
        @FieldIndex(index = 0)
        public String name;
        @FieldIndex(index = 1)
        public String email;
        @FieldIndex(index = 2)
        public String taxCode;
    }
}

package unnamed;

import java.util.List;

/**
 * Asks GET_OPERATOR_FEE for the company's operator fees, one page at a time.
 */
public class OperatorFeeApi extends BaseRequest<OperatorFeeApi.Request, OperatorFeeApi.Response> {

    public OperatorFeeApi(ResponseCallback<Response> callback) {
        super(callback);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.GET_OPERATOR_FEE;
    }

    public int execute(Request request) {
        return executeWithData(request);
    }

    public static class Request {
        @FieldIndex(index = 0)
        public int companyId;
        @FieldIndex(index = 1)
        public String language;
        @FieldIndex(index = 2)
        public int page = 1;
        @FieldIndex(index = 3)
        public int pageSize;

        public Request(int companyId, String language) {
            this.companyId = companyId;
            this.language = language;
        }
    }

    public static class Response {
        @FieldIndex(index = 0)
        public List<OperatorFee> items;
    }
}

package unnamed;

/**
 * Asks RECHARGE_WALLET for a QR code that tops up the driver's wallet by the given amount.
 */
public class RechargeRequest extends BaseRequest<RechargeRequest.Params, RechargeRequest.Result> {

    public RechargeRequest(ResponseCallback<Result> callback) {
        super(callback);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.RECHARGE_WALLET;
    }

    public int execute(Params params) {
        return executeWithData(params);
    }

    public static class Params {
        @FieldIndex(index = 0)
        public int accountId;
        @FieldIndex(index = 1)
        public String language;
        @FieldIndex(index = 2)
        public String vehicleInfo;
        @FieldIndex(index = 3)
        public int amount;
    }

    public static class Result {
        @FieldIndex(index = 0)
        public boolean success;
        @FieldIndex(index = 1)
        public String message;
        // Address of the QR image, and the label put in its saved file name.
        @FieldIndex(index = 2)
        public String qrData;
        @FieldIndex(index = 3)
        public String qrLabel;
    }
}

package unnamed;

/**
 * Asks GET_QR_CODE for the QR code a passenger scans to pay the trip, and the amount it charges.
 */
public class QrCodeRequest extends BaseRequest<QrCodeRequest.QrCodeRequestBuilder, QrCodeRequest.QrCodeResponse> {

    public QrCodeRequest(ResponseCallback<QrCodeResponse> callback) {
        super(callback);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.GET_QR_CODE;
    }

    public int send(QrCodeRequestBuilder builder) {
        return executeWithData(builder);
    }

    public static class QrCodeRequestBuilder {
        @FieldIndex(index = 0)
        public int accountId;
        @FieldIndex(index = 1)
        public String token;
        @FieldIndex(index = 2)
        public String tripId;
        @FieldIndex(index = 3)
        public long userId;

        public QrCodeRequestBuilder(int accountId, String token) {
            this.accountId = accountId;
            this.token = token;
        }
    }

    public static class QrCodeResponse {
        // address of the QR code image
        @FieldIndex(index = 0)
        public String qrCode;
        @FieldIndex(index = 1)
        public float amount;
    }
}

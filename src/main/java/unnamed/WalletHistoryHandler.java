/*
 * Handles the GET_WALLET_HISTORY request. On success it deserializes the response bytes into a new
 * ScoreResult and reports it with SUCCESS. On failure it reports the exception with FAILURE.
 */
package unnamed;

public class WalletHistoryHandler extends ByteResponseRequest {

    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    private RequestCallback listener;

    public WalletHistoryHandler(RequestCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Exception error) {
        this.listener.onResult(FAILURE, error);
    }

    @Override
    public void onSuccess(byte[] response) {
        ScoreResult json = null;
        // A null response still reports SUCCESS, but with a null result.
        if (response != null) json = (ScoreResult) ByteSerializer.deserializeInto(new ScoreResult(), response);
        this.listener.onResult(SUCCESS, json);
    }

    @Override
    public RequestCommand getRequestType() {
        return RequestCommand.GET_WALLET_HISTORY;
    }
}

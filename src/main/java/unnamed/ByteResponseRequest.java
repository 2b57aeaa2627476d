package unnamed;

/**
 * A company API call whose subclass reads the answer bytes itself: onSuccess gets them (null when
 * empty), onFailure the error. The endpoint is getRequestType.
 */
public abstract class ByteResponseRequest extends BaseRequest<Object, byte[]> {

    public abstract void onFailure(Exception error);

    public abstract void onSuccess(byte[] response);

    public abstract RequestCommand getRequestType();

    @Override
    public NamedItem getEndpoint() {
        return getRequestType();
    }

    public int load(Object data) {
        return executeWithData(data);
    }

    @Override
    protected void deliverSuccess(int requestId, byte[] response) {
        onSuccess(response);
    }

    @Override
    protected void deliverError(int requestId, Throwable error) {
        onFailure(error instanceof Exception ? (Exception) error : new Exception(error));
    }
}

package unnamed;

/**
 * A company API call whose answer goes to onBytes as the decoded bytes, or null when it fails.
 */
public abstract class RawRequest extends BaseRequest<Object, byte[]> {

    public abstract void onBytes(byte[] data);

    public int execute(Object data) {
        return executeWithData(data);
    }

    @Override
    protected void deliverSuccess(int requestId, byte[] response) {
        onBytes(response);
    }

    @Override
    protected void deliverError(int requestId, Throwable error) {
        onBytes(null);
    }
}

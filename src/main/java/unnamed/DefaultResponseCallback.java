package unnamed;

/**
 * ResponseCallback whose onStart and onError do nothing, so subclasses override only what they need.
 */
public abstract class DefaultResponseCallback<T> implements ResponseCallback<T> {
    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onError(int requestId, Throwable error) {
    }
}

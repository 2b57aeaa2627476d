package unnamed;

/**
 * Outcome of one RequestTask: the decoded data or the error, and the task's request id.
 */
public class TaskResult<T> {
    public int id;
    private T data;
    private Throwable error;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }
}

/*
 * Runs POST requests as RequestTasks and routes their results to a ResponseCallback. submit and
 * executeWithParam create a task with this object as its listener, keep it in requests under its
 * request id and execute it; the execute* helpers all go through submit with a retry count and a
 * cacheable flag. onResponse drops the finished task and calls the callback's onStart, then
 * onError or onSuccess. cancelAll cancels the tasks still held.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

public abstract class BaseRequest<Data, Response> implements RequestTask.ResponseListener<Response> {
    @Nullable
    private SparseArray<RequestTask<Data, Response>> requests;
    private NamedItem endpoint;
    private Data data;
    protected ResponseCallback<Response> callback;

    public BaseRequest(ResponseCallback<Response> callback) {
        this.callback = callback;
    }

    public BaseRequest() {
    }

    public NamedItem getEndpoint() {
        return endpoint;
    }

    /**
     * The name comes from the endpoint field when it has a non-empty name, otherwise from
     * getEndpoint(), which subclasses override; e.g. TripSegmentRequest.executeWithData leaves the
     * field null and so gets GET_TRIP_SEGMENT_BY_BOOK_ID.
     */
    private HttpRequest createParam(int retryCount, boolean cacheable) {
        HttpRequest param = new HttpRequest();
        param.setUrl(getApiUrl());
        NamedItem ep = endpoint;
        String name;
        if (ep != null && !TextUtils.isEmpty(ep.getName()))
            name = endpoint.getName();
        else
            name = getEndpoint().getName();
        param.setName(name);
        param.setMethod(HttpRequest.Method.POST);
        param.setTimeout(getTimeout());
        param.setCacheable(cacheable);
        param.setRetryCount(retryCount);
        return param;
    }

    public int getTimeout() {
        return 10 * 1000;
    }

    @Override
    @MainThread
    public synchronized void onResponse(int requestId, TaskResult<Response> response) {
        if (requests != null && requests.size() > 0) {
            requests.remove(requestId);
        }
        // onStart is sent only once the response arrives, right before the result.
        notifyStart(requestId);
        if (response.hasError()) {
            String m = response.getError().getMessage();
            String error = "doRequest không nhận được dữ liệu từ server: " + m;
            Log.e("BAProtocol", error);
            deliverError(requestId, response.getError());
        } else {
            // An exception from deliverSuccess, such as one thrown by the callback, is reported
            // through onError instead.
            try {
                deliverSuccess(requestId, response.getData());
            } catch (Exception e) {
                deliverError(requestId, e);
            }
        }
    }

    public void cancelAll() {
        if (requests != null && requests.size() > 0) {
            for (int i = 0; i < requests.size(); i++) {
                // cancelAll itself removes no entries from requests.
                requests.valueAt(i).cancel(true);
            }
        }
    }

    public Data getData() {
        return data;
    }

    public BaseRequest setData(Data data) {
        this.data = data;
        return this;
    }

    public BaseRequest setCallback(ResponseCallback<Response> callback) {
        this.callback = callback;
        return this;
    }

    public BaseRequest setEndpoint(NamedItem endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public int executeCurrent() {
        // Resends the stored data with retry count 1.
        return submit(null, data, 1, true);
    }

    public int executeWithData(Data data) {
        return submit(null, data, 1, true);
    }

    public int executeRepeated(Data data, int n) {
        return submit(null, data, n, true);
    }

    public int executeWithEndpoint(NamedItem ep, Data data) {
        return submit(ep, data, 1, true);
    }

    public int executeWithFlags(Data data, int n, boolean flag) {
        return submit(null, data, n, flag);
    }

    public int submit(NamedItem ep, Data data, int n, boolean cacheable) {
        // Both fields are overwritten on every call, so the endpoint becomes ep, which is null for
        // every execute* helper except executeWithEndpoint.
        this.endpoint = ep;
        this.data = data;
        if (requests == null)
            requests = new SparseArray<>(1);
        RequestTask<Data, Response> task = new RequestTask<>(this, data);
        requests.put(task.getRequestId(), task);
        task.execute(createParam(n, cacheable));
        return task.getRequestId();
    }

    /**
     * Uses the caller's HttpRequest as given and leaves the endpoint and data fields as they were.
     */
    public int executeWithParam(Data data, HttpRequest param) {
        if (requests == null)
            requests = new SparseArray<>(1);
        RequestTask<Data, Response> task = new RequestTask<>(this, data);
        requests.put(task.getRequestId(), task);
        task.execute(new HttpRequest[]{param});
        return task.getRequestId();
    }

    protected void deliverSuccess(int requestId, Response response) {
        if (callback != null) {
            callback.onSuccess(requestId, response);
        }
    }

    protected void deliverError(int requestId, Throwable error) {
        if (callback != null) {
            callback.onError(requestId, error);
        }
    }

    protected void notifyStart(int requestId) {
        if (callback != null) {
            callback.onStart(requestId);
        }
    }

    public String getApiUrl() {
        return DebugUtils.getBaseUrl() + "/api";
    }

    public String getTag() {
        return "Param";
    }
}

package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the JSON API calls: the call's config and request, the JSON POST, and the filters and
 * callbacks that runRequest reports to.
 */
public abstract class HttpAction<TRequest, TResult> {
    /**
     * Start time of each call in flight, by API name.
     */
    protected static final Map<String, Long> lastRequestTimes = new ConcurrentHashMap<>();

    public static class Config {
        public String baseUrl;
        public String apiName;
        public String encryptionKey;
        public int retries = 1;
        public boolean logDisabled;
    }

    public interface ResultFilter<T> {
        boolean filter(ApiResult<T> result);
    }

    public Config config = new Config();
    public TRequest request;
    protected long timestamp;
    public ResultFilter<TResult> successFilter;
    public ResultFilter<TResult> failureFilter;
    public ResultCallback2<ApiResult<TResult>> successCallback;
    public ResultCallback2<TResult> resultCallback;
    public ResultCallback<Integer, ApiResult<TResult>> errorCallback;
    public Callback cancelCallback;

    public abstract String getApiName();

    protected abstract void runRequest(RequestTask<TResult, HttpAction<TRequest, TResult>> task);

    protected void postSuccess(ApiResult<TResult> result) {
        successCallback.onResult(result);
    }

    protected void postResult(TResult data) {
        if (resultCallback != null) resultCallback.onResult(data);
    }

    protected void postError(int code, ApiResult<TResult> result) {
        if (errorCallback != null) errorCallback.onResult(code, result);
    }

    protected void postCancel() {
        if (cancelCallback != null) cancelCallback.call();
    }

    protected void logParam(String tag, String msg) {
        LogHelper.logDebug(tag + ": " + msg);
    }

    /**
     * Posts the JSON to baseUrl/apiName and returns the response body.
     */
    protected byte[] postJson(String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(config.baseUrl + "/" + config.apiName).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream os = connection.getOutputStream();
            os.write(json.getBytes("UTF-8"));
            os.close();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            StreamUtils.copyStream(in, body, null);
            in.close();
            return body.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The second type argument of the subclass, or null when it cannot be read.
     */
    protected Class<TResult> getResultClass() {
        try {
            return (Class<TResult>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];
        } catch (Exception e) {
            return null;
        }
    }
}

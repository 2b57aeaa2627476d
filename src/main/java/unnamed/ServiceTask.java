/*
 * Runs one HTTP exchange off the main thread. doInBackground serializes the first parameter (a
 * byte array passes as is), encodes it with or without the cipher, asks the callback to build the
 * request and sends it with retries. onPostExecute hands the response bytes to the callback, or
 * null on failure.
 */
package unnamed;

import android.os.AsyncTask;

public class ServiceTask extends AsyncTask<Object, Void, ResultHolder<byte[]>> {
    private ServiceCallback<byte[]> callback;
    /**
     * Every constructor overwrites this; the one-argument constructor sets it to 1.
     */
    private int retryCount = 3;
    public boolean useCipher = true;

    public ServiceTask(ServiceCallback<byte[]> callback) {
        this(callback, 1, true);
    }

    /**
     * Each call spends one attempt, and a BluetoothWriteException triggers a recursive retry. Once
     * the count reaches 0, the result carries a NO_RESULT_ERROR exception, so with retryCount 2
     * and two failures the third call returns that error. Any other exception stops retrying and
     * returns rs as it stands.
     */
    private ResultHolder<byte[]> requestWithRetry(HttpRequest request, boolean useCipher) {
        ResultHolder<byte[]> rs = new ResultHolder<byte[]>();
        if (retryCount > 0) {
            retryCount--;
            try {
                // POST requests are built with a body and all other requests as GET requests; the
                // reply is decoded with the same cipher setting used for encoding.
                rs.setValue(StreamUtils.decodeResponse(request.getMethod() == HttpRequest.Method.POST
                        ? StreamUtils.buildPostBody(request) : StreamUtils.buildGetRequest(request), useCipher));
            } catch (Exception e) {
                if (e instanceof BluetoothWriteException) {
                    rs.setException(e);
                    return requestWithRetry(request, useCipher);
                }
            }

        } else {
            rs.setException(new BluetoothWriteException(ConnectionError.NO_RESULT_ERROR));
        }
        return rs;
    }

    @Override
    protected ResultHolder<byte[]> doInBackground(Object... params) {
        // Missing or empty parameters return null, which onPostExecute passes to the callback as
        // null.
        if (params == null || params.length == 0) return null;
        try {
            Object param = params[0];
            byte[] bytes = param instanceof byte[] ? (byte[]) param : ByteSerializer.serialize(param);
            String commandData = StreamUtils.encodeBytes(bytes, useCipher);
            HttpRequest httpRequest = callback.createRequest(commandData);
            return requestWithRetry(httpRequest, useCipher);
        } catch (Exception e) {
            LogHelper.logDebugError("ServiceTaskResult ====", e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(ResultHolder<byte[]> rs) {
        try {
            if (rs == null) {
                LogHelper.logDebug("doRequest không nhận được dữ liệu từ server: result =  null");
                callback.onResult(null);
                return;
            }
            // A result with an exception or no value is reported as null, so the callback sees no
            // difference between failure kinds.
            if (rs.hasException() || rs.getValue() == null) {
                LogHelper.logDebug("doRequest không nhận được dữ liệu từ server: " + rs.getException());
                callback.onResult(null);
                return;
            }
            callback.onResult(rs.getValue());
        } catch (Exception e) {
            LogHelper.logDebugError("", e);
        }
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public ServiceTask(ServiceCallback<byte[]> callback, int retries) {
        this(callback, retries, true);
    }

    public ServiceTask(ServiceCallback<byte[]> callback, int retries, boolean useCipher) {
        this.callback = callback;
        this.retryCount = retries;
        this.useCipher = useCipher;
    }
}

/*
 * AsyncTask that sends one HttpRequest in the background and passes the result to a listener on
 * the UI thread. data is serialized, or taken as-is when it is a byte array, then encoded with the
 * request key and added as the "Param" parameter. The reply is decoded and, when possible,
 * deserialized into the Response class. Every task gets a distinct id from a shared counter, and
 * the listener receives it.
 */
package unnamed;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import java.lang.reflect.ParameterizedType;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestTask<Data, Response> extends AsyncTask<HttpRequest, Void, TaskResult<Response>> {

  public static final String PARAM_KEY = "Param";
  private static final AtomicInteger ID_GENERATOR = new AtomicInteger();
  private int requestId;
  private Data data;

  private ResponseListener<Response> listener;

  public interface ResponseListener<T> {
    void onResponse(int id, TaskResult<T> response);
  }

  public RequestTask(@NonNull ResponseListener<Response> listener, Data data) {
    this.listener = listener;
    this.requestId = ID_GENERATOR.incrementAndGet();
    this.data = data;
  }

  /**
   * A BluetoothWriteException retries with one fewer try, and other exceptions are returned as
   * errors. When the count reaches 0, a timeout error is returned instead. For example, with 3
   * tries and two write failures, the count goes 3→2→1 and the third attempt runs; if it fails
   * too, 1→0 gives a timeout.
   */
  private TaskResult<Response> executeRequest(HttpRequest httpRequest) {
    TaskResult response = new TaskResult();
    if (httpRequest.getRetryCount() > 0) {
      try {
        byte[] responeBytes = StreamUtils.decodeResponse(httpRequest.getMethod() == HttpRequest.Method.POST ? StreamUtils.buildPostBody(httpRequest) : StreamUtils.buildGetRequest(
            httpRequest), httpRequest.getKey());
        Class<Response> clazz = getResponseClass();

        if (clazz != null) {
          response.setData(ByteSerializer.deserialize(clazz, responeBytes));
        } else {
          response.setData(responeBytes);
        }
      } catch (Exception e) {
        httpRequest.setRetryCount(httpRequest.getRetryCount() - 1);
        if (httpRequest.getRetryCount() <= 0) {
          response.setError(new BluetoothWriteException(ConnectionError.TIMEOUT_CONNECTION));
        } else if (e instanceof BluetoothWriteException) {
          return executeRequest(httpRequest);
        } else {
          response.setError(e);
        }
      }
    } else {
      response.setError(new BluetoothWriteException(ConnectionError.TIMEOUT_CONNECTION));
    }
    return response;
  }

  /**
   * @return Response class as Generic Parameters
   */
  private Class<Response> getResponseClass() {
    try {
      // Reads the second type argument of the listener class's generic superclass. If that is not
      // possible, the exception is logged and null makes the raw bytes become the result data.
      ParameterizedType type = (ParameterizedType) listener.getClass().getGenericSuperclass();
      return (Class) type.getActualTypeArguments()[1];
    } catch (Exception e) {
      LogHelper.logDebugError("", e);
    }
    return null;
  }

  @Override
  protected TaskResult<Response> doInBackground(HttpRequest... requests) {
    if (requests != null && requests.length != 0) {
      HttpRequest httpRequest = requests[0];

      try {
        byte[] postData = data instanceof byte[] ? (byte[]) data
            : ByteSerializer.serialize(data);
        httpRequest.addParam(PARAM_KEY,
            StreamUtils.encodeBytes(postData, httpRequest.getKey()));
        return executeRequest(httpRequest);
      } catch (Exception e) {
        LogHelper.logDebugError("", e);
      }
    }
    // Null means there were no requests or building the request failed. onPostExecute turns it
    // into an error result.
    return null;
  }

  public Data getData() {
    return data;
  }

  public int getRequestId() {
    return requestId;
  }

  @Override
  protected void onPostExecute(TaskResult<Response> response) {
    if (response == null) {
      response = new TaskResult<>();
      response.setError(new IllegalStateException("Request could not be built"));
    }
    // Stamps the id on the result so callers can match it even when they only keep the TaskResult.
    response.id = requestId;
    listener.onResponse(requestId, response);
  }
}

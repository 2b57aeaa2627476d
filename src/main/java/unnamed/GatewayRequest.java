package unnamed;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks a gateway for the server config: posts the request type and client info as JSON to the url
 * and hands the ServerConfig it answers to onSuccess, or the error code and message to onFailure.
 * onSuccess starts the request.
 */
public class GatewayRequest extends AsyncTask<Void, Void, ServerConfig> {
    private int requestType;
    private ClientInfo requestInfo;
    private String url;
    private ResultCallback<Integer, String> failureCallback;
    private ResultCallback2<ServerConfig> successCallback;
    private int errorCode;
    private String errorMessage;

    public GatewayRequest setRequestType(int requestType) {
        this.requestType = requestType;
        return this;
    }

    public GatewayRequest setRequestInfo(ClientInfo requestInfo) {
        this.requestInfo = requestInfo;
        return this;
    }

    public GatewayRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public GatewayRequest onFailure(ResultCallback<Integer, String> callback) {
        this.failureCallback = callback;
        return this;
    }

    public GatewayRequest onSuccess(ResultCallback2<ServerConfig> callback) {
        this.successCallback = callback;
        execute();
        return this;
    }

    @Override
    protected ServerConfig doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream os = connection.getOutputStream();
            JsonObject body = new JsonObject();
            body.addProperty("RequestType", requestType);
            body.add("RequestInfo", new Gson().toJsonTree(requestInfo));
            os.write(body.toString().getBytes("UTF-8"));
            os.close();
            errorCode = connection.getResponseCode();
            if (errorCode != HttpURLConnection.HTTP_OK) {
                errorMessage = connection.getResponseMessage();
                return null;
            }
            InputStream in = connection.getInputStream();
            String json = StreamUtils.readString(in);
            in.close();
            return new Gson().fromJson(json, ServerConfig.class);
        } catch (Exception e) {
            errorMessage = e.getMessage();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(ServerConfig config) {
        if (config != null) {
            successCallback.onResult(config);
        } else if (failureCallback != null) {
            failureCallback.onResult(errorCode, errorMessage);
        }
    }
}

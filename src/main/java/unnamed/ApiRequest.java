/*
 * Sends one encrypted, serialized request and decodes the reply, retrying on any failure, then
 * reports the outcome through the callbacks that HttpAction provides. sendRequest encodes the
 * request once: ByteSerializer bytes, then encryption with the config key, then a JSON envelope.
 * It posts that envelope until a reply deserializes, and each failure permanently consumes one of
 * config.retries. runRequest is the task entry point. When logging is enabled it uses the shared
 * lastRequestTimes map as a per-API-name busy marker, so a second request for the same name is
 * cancelled while the first is in flight. It then routes the result through the two filters to
 * postError, postSuccess or postResult.
 */
package unnamed;

import com.google.gson.Gson;

public abstract class ApiRequest<TRequest, TResult> extends HttpAction<TRequest, TResult> {
    public TResult sendRequest(Object requestObject) throws ApiException {
        RequestEnvelope envelope = new RequestEnvelope();
        // The envelope is built once outside the loop, so every retry resends the identical
        // encrypted bytes.
        byte[] rawData = ByteSerializer.serialize(requestObject);
        envelope.data = StreamUtils.encrypt(rawData, this.config.encryptionKey);
        Gson gson = new Gson();
        String requestJson = gson.toJson(envelope);

        // retries lives on the shared config and is decremented below, so the count is not
        // restored between calls. With retries=3, two failures leave 2 and then 1, and the third
        // failure reaches 0 and throws.
        while (this.config.retries > 0) {
            RequestLog log = new RequestLog();
            if (!this.config.logDisabled) {
                log.baseUrl = this.config.baseUrl;
                log.apiName = this.config.apiName;
            }

            try {
                if (!this.config.logDisabled) {
                    log.requestJson = gson.toJson(requestObject);
                    logParam("TAG-API Byte Request", this.config.baseUrl + "/" + this.config.apiName + "?" + log.requestJson);
                }

                byte[] encryptedResp = postJson(requestJson);
                byte[] decryptedResp = StreamUtils.decrypt(encryptedResp, this.config.encryptionKey);
                Class<TResult> resultClass = getResultClass();
                if (resultClass != null) {
                    Object result = ByteSerializer.deserialize(resultClass, decryptedResp);
                    if (!this.config.logDisabled) {
                        log.responseJson = gson.toJson(result);
                        String tag = "TAG-API Byte Response";
                        String msg = this.config.apiName + " = " + log.responseJson;
                        logParam(tag, msg);
                    }

                    return (TResult) result;
                }

                // With no result class, this throws inside the try, so the catch counts it as a
                // failed attempt like a network or decode error.
                throw new Exception("Không định nghĩa đối tượng để chuyển đổi");
            } catch (Exception e) {
                if (!this.config.logDisabled) {
                    log.responseJson = this.config.apiName + " = " + e.getMessage();
                    logParam("TAG-API Byte Response Exception", log.responseJson);
                }
                --this.config.retries;
                if (this.config.retries == 0) {
                    // Thrown from the catch block, so it leaves the method immediately rather than
                    // looping again.
                    throw new ApiException(2147483638);
                }
            }
        }
        // Reached only when retries was already zero or negative on entry, so no attempt was made.
        String tag = "TAG-API Byte";
        String msg = "Request nhiều lần không có giá trị";
        logParam(tag, msg);
        throw new ApiException(2147483638, "Request nhiều lần không có giá trị");
    }

    @Override
    protected void runRequest(RequestTask<TResult, HttpAction<TRequest, TResult>> task) {
        timestamp = System.currentTimeMillis();
        String apiName = this.getApiName();
        if (!this.config.logDisabled) {
            // The busy check only runs when logging is enabled, so with logging off duplicate
            // requests are not cancelled.
            if (!lastRequestTimes.containsKey(apiName)) {
                lastRequestTimes.put(apiName, timestamp);
            } else {
                this.postCancel();
                return;
            }
        }

        try {
            TResult obj = sendRequest(request);
            ApiResult<TResult> apiResult = new ApiResult<>();
            apiResult.code = 0;
            apiResult.data = obj;
            // A true successFilter turns a decoded reply into an error with its own code. It also
            // clears the busy marker itself, because it returns before the common cleanup at the
            // end.
            if (successFilter != null && successFilter.filter(apiResult)) {
                apiResult.code = 2147483645;
                postError(2147483645, apiResult);
                if (!this.config.logDisabled) {
                    lastRequestTimes.remove(apiName);
                }
                return;
            }

            // postSuccess is used only when successCallback and failureFilter are both set and the
            // filter accepts. Otherwise the plain data goes to postResult.
            if (successCallback != null && failureFilter != null && failureFilter.filter(apiResult)) {
                postSuccess(apiResult);
                if (!this.config.logDisabled) {
                    lastRequestTimes.remove(apiName);
                }
                return;
            }

            postResult(apiResult.data);
        } catch (ApiException ex) {
            // The ApiException's code is passed through, so retry exhaustion reports the code set
            // in sendRequest. Any other exception reports Integer.MAX_VALUE.
            int errCode = ex.code;
            postError(errCode, new ApiResult<>(errCode, "Không lấy được dữ liệu từ server"));
        } catch (Exception ex) {
            postError(Integer.MAX_VALUE, new ApiResult<>(Integer.MAX_VALUE, "Không lấy được dữ liệu từ server"));
        }

        // Clears the busy marker after a plain result or an error, so the next request with this
        // API name can run.
        if (!this.config.logDisabled) {
            lastRequestTimes.remove(apiName);
        }
    }
}

package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to the company HTTP API: url + "/" + name, with form parameters, timeout and retry count.
 */
public class HttpRequest {
    public enum Method {
        GET,
        POST
    }

    private String url;
    private String name;
    private Method method = Method.POST;
    private int timeout;
    private boolean cacheable;
    private int retryCount;
    /**
     * Whether the parameter and the response are enciphered (StreamUtils.encodeBytes).
     */
    private boolean key = true;
    private final Map<String, String> params = new LinkedHashMap<>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean getKey() {
        return key;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }
}

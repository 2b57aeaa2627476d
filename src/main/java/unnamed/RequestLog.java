package unnamed;

/**
 * What one ApiRequest attempt sent and got back, for the log.
 */
public class RequestLog {
    public String baseUrl;
    public String apiName;
    public String requestJson;
    public String responseJson;
}

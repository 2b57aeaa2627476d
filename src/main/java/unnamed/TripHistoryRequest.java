package unnamed;

/**
 * Trip history page request (GET_TRIP_HISTORY), for servers at version 7 or above.
 */
public class TripHistoryRequest extends BaseRequest<TripHistoryQuery, TripHistoryResult> {

    public TripHistoryRequest(ResponseCallback<TripHistoryResult> callback) {
        super(callback);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.GET_TRIP_HISTORY;
    }

    public int send(TripHistoryQuery query) {
        return executeWithData(query);
    }
}

package unnamed;

import com.peltafen.base.map.RouteData;

/**
 * Asks ESTIMATE_ROUTE for the route between the two points and its estimated fare; the listener
 * gets the caller's request id with a RouteData (the fare in width), or null when it failed.
 */
public class EstimateTask extends BaseRequest<EstimateRequestBuilder, EstimateTask.Result> implements ResponseCallback<EstimateTask.Result> {
    private final RequestCallback listener;
    private int requestId;
    private EstimateRequestBuilder request;

    public EstimateTask(RequestCallback listener) {
        this.listener = listener;
        setCallback(this);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.ESTIMATE_ROUTE;
    }

    public void execute(int requestId, EstimateRequestBuilder request) {
        this.requestId = requestId;
        this.request = request;
        executeWithData(request);
    }

    @Override
    public void onStart(int id) {
    }

    @Override
    public void onSuccess(int id, Result response) {
        RouteData route = new RouteData();
        route.startPoint = request.origin;
        route.endPoint = request.destination;
        route.distanceMeters = response.distance;
        route.durationSeconds = response.duration;
        route.encodedPath = response.polyline;
        route.width = response.price;
        listener.onResult(requestId, route);
    }

    @Override
    public void onError(int id, Throwable error) {
        listener.onResult(requestId, null);
    }

    public static class Result {
        // meters
        @FieldIndex(index = 0)
        public int distance;
        // seconds
        @FieldIndex(index = 1)
        public int duration;
        @FieldIndex(index = 2)
        public String polyline;
        @FieldIndex(index = 3)
        public int price;
    }
}

package unnamed;

/**
 * ESTIMATE_ROUTE for the route only, without a fare.
 */
public class DirectionTask extends EstimateTask {

    public DirectionTask(RequestCallback listener) {
        super(listener);
    }

    @Override
    public void execute(int requestId, EstimateRequestBuilder request) {
        super.execute(requestId, request.setRequestType(EstimateRequestBuilder.RequestType.ONLY_DIRECTION.ordinal()));
    }
}

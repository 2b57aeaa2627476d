package unnamed;

/**
 * Finishes a trip over the company HTTP API (DRIVER_TRIP_V3), used offline or when the dispatch
 * server did not answer.
 */
public class DoneRequestTask extends BaseRequest<DoneRequestTask.Builder, DoneRequestTask.DoneResult> {

    public DoneRequestTask(ResponseCallback<DoneResult> callback) {
        super(callback);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.DRIVER_TRIP_V3;
    }

    public int execute(Builder builder) {
        return executeWithData(builder);
    }

    /**
     * The finished trip and the driver's session.
     */
    public static class Builder {
        @FieldIndex(index = 0)
        public long sessionId;
        @FieldIndex(index = 1)
        public String token;
        @FieldIndex(index = 2)
        public String deviceId;
        @FieldIndex(index = 3)
        public FinishRequest done;

        public Builder(FinishRequest done) {
            this.done = done;
        }
    }

    public static class DoneResult {
        @FieldIndex(index = 0)
        public boolean success;
    }
}

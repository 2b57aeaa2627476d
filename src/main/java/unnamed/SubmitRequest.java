package unnamed;

/**
 * Sends a SurveySubmission; the listener gets a SelectableRecord (selected = accepted), or null
 * when the call fails.
 */
public class SubmitRequest extends RawRequest {
    private RequestCallback listener;

    public SubmitRequest(RequestCallback l) {
        this.listener = l;
    }

    @Override
    public void onBytes(byte[] data) {
        SelectableRecord result = null;
        if (data != null) {
            result = (SelectableRecord) ByteSerializer.deserializeInto(new SelectableRecord(), data);
        }
        listener.onResult(0, result);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.SEND_SURVEY;
    }
}

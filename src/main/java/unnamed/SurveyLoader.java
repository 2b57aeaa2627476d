package unnamed;

/**
 * Loads the survey for a SurveyQuery; the listener gets a SurveyData, or null when the call fails.
 */
public class SurveyLoader extends RawRequest {
    private RequestCallback listener;

    public SurveyLoader(RequestCallback l) {
        this.listener = l;
    }

    @Override
    public void onBytes(byte[] data) {
        SurveyData result = null;
        if (data != null) {
            result = (SurveyData) ByteSerializer.deserializeInto(new SurveyData(), data);
        }
        listener.onResult(0, result);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.GET_SURVEY;
    }
}

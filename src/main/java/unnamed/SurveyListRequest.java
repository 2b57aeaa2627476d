package unnamed;

import java.util.List;

/**
 * Loads the surveys of a branch; the listener gets a SurveyListResult, or null when the call fails.
 */
public class SurveyListRequest extends RawRequest {
    private RequestCallback listener;

    public SurveyListRequest(RequestCallback l) {
        this.listener = l;
    }

    @Override
    public void onBytes(byte[] data) {
        SurveyListResult result = null;
        if (data != null) {
            result = (SurveyListResult) ByteSerializer.deserializeInto(new SurveyListResult(), data);
        }
        listener.onResult(0, result);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.GET_SURVEY_LIST;
    }

    public class ListParams {
        @FieldIndex(index = 0)
        public String surveyCode;
        @FieldIndex(index = 1)
        public int branchId;

        public ListParams(String surveyCode, int branchId) {
            this.surveyCode = surveyCode;
            this.branchId = branchId;
        }
    }

    public static class SurveyListResult {
        @FieldIndex(index = 0)
        public List<SurveyItem> items;
    }
}

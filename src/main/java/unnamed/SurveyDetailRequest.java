package unnamed;

import java.util.List;

/**
 * Loads the questions of one survey; the listener gets a DetailResult, or null when the call fails.
 */
public class SurveyDetailRequest extends RawRequest {
    private RequestCallback listener;

    public SurveyDetailRequest(RequestCallback l) {
        this.listener = l;
    }

    @Override
    public void onBytes(byte[] data) {
        DetailResult result = null;
        if (data != null) {
            result = (DetailResult) ByteSerializer.deserializeInto(new DetailResult(), data);
        }
        listener.onResult(0, result);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.GET_SURVEY_DETAIL;
    }

    public class DetailParams {
        @FieldIndex(index = 0)
        public int surveyId;
        @FieldIndex(index = 1)
        public String surveyCode;
        @FieldIndex(index = 2)
        public int branchId;

        public DetailParams(int surveyId, String surveyCode, int branchId) {
            this.surveyId = surveyId;
            this.surveyCode = surveyCode;
            this.branchId = branchId;
        }
    }

    public static class DetailResult {
        @FieldIndex(index = 0)
        public List<QuestionItem> questions;
    }
}

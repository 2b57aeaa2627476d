package unnamed;

import java.util.List;

/**
 * A filled survey as sent by SubmitRequest.
 */
public class SurveySubmission {
    @FieldIndex(index = 0)
    public int surveyId;
    @FieldIndex(index = 1)
    public String surveyCode;
    @FieldIndex(index = 2)
    public List<QuestionAnswer> answers;
    @FieldIndex(index = 3)
    public int branchId;

    public SurveySubmission(int surveyId, String surveyCode, List<QuestionAnswer> answers, int branchId) {
        this.surveyId = surveyId;
        this.surveyCode = surveyCode;
        this.answers = answers;
        this.branchId = branchId;
    }
}

package unnamed;

import java.util.List;

/**
 * The survey open to a driver, with its questions.
 */
public class SurveyData {
    @FieldIndex(index = 0)
    public int surveyId;
    @FieldIndex(index = 1)
    public String title;
    @FieldIndex(index = 2)
    public boolean active;
    @FieldIndex(index = 3)
    public List<QuestionItem> questions;
}

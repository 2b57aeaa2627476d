package unnamed;

import java.util.List;

/**
 * The answers to one survey question.
 */
public class QuestionAnswer {
    @FieldIndex(index = 0)
    public int questionId;
    @FieldIndex(index = 1)
    public List<Answer> answers;

    public QuestionAnswer(int questionId, List<Answer> answers) {
        this.questionId = questionId;
        this.answers = answers;
    }
}

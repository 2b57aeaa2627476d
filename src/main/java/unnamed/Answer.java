package unnamed;

/**
 * The answer to one option of a survey question; a comment question sends option 0 with its text.
 */
public class Answer {
    @FieldIndex(index = 0)
    public int optionId;
    @FieldIndex(index = 1)
    public boolean selected;
    @FieldIndex(index = 2)
    public String comment;

    public Answer(int optionId, boolean selected, String comment) {
        this.optionId = optionId;
        this.selected = selected;
        this.comment = comment;
    }
}

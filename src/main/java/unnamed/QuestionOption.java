package unnamed;

/**
 * One answer option of a survey question. Options sort by ascending sortOrder.
 */
public class QuestionOption implements Comparable<QuestionOption> {
    @FieldIndex(index = 0)
    public int optionId;
    @FieldIndex(index = 1)
    public String label;
    @FieldIndex(index = 2)
    public boolean commentNeeded;
    @FieldIndex(index = 3)
    public boolean defaultSelected;
    @FieldIndex(index = 4)
    public int sortOrder;
    // typed text of the option; read-only surveys receive the stored answer here
    @FieldIndex(index = 5)
    public String comment;
    public boolean selected;
    public int backgroundColor;

    @Override
    public int compareTo(QuestionOption o) {
        return CommonUtils2.compareAscending(this.sortOrder, o.sortOrder);
    }
}

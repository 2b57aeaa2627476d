package unnamed;

/**
 * One survey of the survey list; ordered by start time, newest first.
 */
public class SurveyItem implements Comparable<SurveyItem> {
    @FieldIndex(index = 0)
    public int surveyId;
    @FieldIndex(index = 1)
    public String title;
    /**
     * Seconds.
     */
    @FieldIndex(index = 2)
    public long startTime;
    @FieldIndex(index = 3)
    public long endTime;
    @FieldIndex(index = 4)
    public boolean completed;

    @Override
    public int compareTo(SurveyItem other) {
        return Long.compare(other.startTime, startTime);
    }
}

package unnamed;

/**
 * MISS_CAR: the passenger of the trip reports that the car did not come.
 */
public class MissCarMessage {
    @FieldIndex(index = 0)
    public String tripId;
    @FieldIndex(index = 1)
    public String bookId;
}

package unnamed;

/**
 * REMOVE_BOOK: the operator removed the trip from the driver, with an optional text.
 */
public class RemoveBookMessage {
    @FieldIndex(index = 0)
    public String bookNumber;
    @FieldIndex(index = 1)
    public String message;
}

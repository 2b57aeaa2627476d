package unnamed;

/**
 * Holds a TabletMessageType in a public field that can be reassigned.
 */
public class ReaderWrapper {

    public TabletMessageType reader;

    public ReaderWrapper(TabletMessageType reader) {
        this.reader = reader;
    }

}

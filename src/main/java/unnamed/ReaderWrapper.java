package unnamed;

/**
 * Holds a BarcodeReader in a public field that can be reassigned.
 */
public class ReaderWrapper {

    public BarcodeReader reader;

    public ReaderWrapper(BarcodeReader reader) {
        this.reader = reader;
    }

}

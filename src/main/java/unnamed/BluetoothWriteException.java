package unnamed;

/**
 * A failed send or receive, to a blackbox or a server, with its ConnectionError when one is known.
 */
public class BluetoothWriteException extends Exception {
    public ConnectionError error;

    public BluetoothWriteException(String message) {
        super(message);
    }

    public BluetoothWriteException(ConnectionError error) {
        this(error, error.name());
    }

    public BluetoothWriteException(ConnectionError error, String message) {
        super(message);
        this.error = error;
    }
}

/*
 * IOException subclass, so any handler that catches IOException also catches it. It can be created
 * with or without a message.
 */
package unnamed;

import java.io.IOException;

public class NetworkException extends IOException {

    private static final long serialVersionUID = 3500547241659379952L;

    public NetworkException() {
    }

    public NetworkException(String msg) {
        super(msg);
    }
}

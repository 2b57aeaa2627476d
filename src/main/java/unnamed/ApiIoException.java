/*
 * A checked IOException subtype that carries an optional message and adds no state of its own.
 */
package unnamed;

import java.io.IOException;

public class ApiIoException extends IOException {
    
    private static final long serialVersionUID = 6006765264250543945L;
    
    public ApiIoException() {
        super();
    }
    
    public ApiIoException(String message) {
        super(message);
    }
    
}

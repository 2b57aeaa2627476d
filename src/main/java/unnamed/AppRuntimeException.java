/*
 * An unchecked exception that carries a message and optionally a cause, which it exposes through
 * the standard getCause and an extra accessor.
 */
package unnamed;

public class AppRuntimeException extends RuntimeException {
    
    private static final long serialVersionUID = 5563335279583210658L;
    
    public AppRuntimeException(String message) {
        super(message);
    }
    
    @Deprecated
    public Throwable getLegacyCause() {
        return super.getCause();
    }
    
    public AppRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}

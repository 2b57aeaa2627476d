package unnamed;

/**
 * Whether a message belongs to a logged-in session (SESSION_KEY) or is sent before one exists.
 */
public enum SessionKeyMode {
    SESSION_KEY,
    NOT_SESSION_KEY
}

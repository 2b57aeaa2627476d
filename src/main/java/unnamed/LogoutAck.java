package unnamed;

/**
 * ACK_LOGOUT: whether the server closed the driver's session.
 */
public class LogoutAck {
    @FieldIndex(index = 0)
    public boolean success;
}

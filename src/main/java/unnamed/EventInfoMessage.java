package unnamed;

/**
 * Payload of the box's EVENT_INFO: the result of the box's own check of the driver's ref id.
 */
public class EventInfoMessage {
    public static final int RESULT_LOGOUT_ERROR = 1;

    @FieldIndex(index = 0)
    public int result;

    /**
     * @return true when the box rejected the ref id and logged the driver out
     */
    public boolean isLogoutError() {
        return result == RESULT_LOGOUT_ERROR;
    }
}

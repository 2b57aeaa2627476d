package unnamed;

import android.text.TextUtils;

/**
 * Payload of the box's EVENT_INFO: a driver card read by the blackbox, its RFID and the result of
 * the box's own check of it; the driver's language is the app's own (not on the wire).
 */
public class CardData {
    public static final int RESULT_LOGOUT_ERROR = 1;

    @FieldIndex(index = 0)
    public int result;

    @FieldIndex(index = 1)
    public String rfId;

    public String language;

    public boolean isValid() {
        return !TextUtils.isEmpty(rfId) && !isLogoutError();
    }

    /**
     * @return true when the box rejected the ref id and logged the driver out
     */
    public boolean isLogoutError() {
        return result == RESULT_LOGOUT_ERROR;
    }
}

package unnamed;

import android.text.TextUtils;

/**
 * A driver card read by the blackbox: its RFID and the driver's language.
 */
public class CardData {
    public String rfId;
    public String language;

    public boolean isValid() {
        return !TextUtils.isEmpty(rfId);
    }
}

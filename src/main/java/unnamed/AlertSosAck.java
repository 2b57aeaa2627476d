package unnamed;

import android.renderscript.Element;

/**
 * ACK_ALERT_SOS: answers an SOS or traffic-jam alert; type says which.
 */
public class AlertSosAck {
    @FieldIndex(index = 0)
    public RequestType type;

    @FieldLength(length = Element.DataType.SIGNED_8)
    public enum RequestType {
        SOS, TRAFFIC_JAM
    }
}

package unnamed;

import android.renderscript.Element;

/**
 * REQUEST_SEND_LOG: the server asks the app to upload one kind of report.
 */
public class RequestSendLogMessage {
    @FieldIndex(index = 0)
    public LogType type;

    @FieldLength(length = Element.DataType.SIGNED_8)
    public enum LogType {
        LOGFILE, CURRENT_APP, COMMAND, VESION_DATA, SHOT_SCREEN, SETTING, TRIP_INFO, VEHICLE_TYPE
    }
}

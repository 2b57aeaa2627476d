package unnamed;

import android.renderscript.Element;

import java.util.List;

/**
 * ACK_UPDATE_LINEUP_STATE: the server's view of the driver's lineup nodes. messageType 1 means
 * the lineup was turned off for the driver, 2 a landmark error; an empty node list clears all.
 */
public class NodeMessage {
    @FieldIndex(index = 0)
    public int messageType;
    @FieldIndex(index = 1)
    public String message;
    @FieldIndex(index = 2)
    public List<NodeInfo> nodes;

    public boolean isClearAll() {
        return nodes == null || nodes.isEmpty();
    }

    @FieldLength(length = Element.DataType.SIGNED_8)
    public enum DependantType {
        NO_DEPENDANT
    }

    /**
     * One node: its landmark code, MemberState flags, place in the queue and timer.
     */
    public static class NodeInfo {
        @FieldIndex(index = 0)
        public String code;
        @FieldIndex(index = 1)
        public int state;
        @FieldIndex(index = 2)
        public int order;
        @FieldIndex(index = 3)
        public DependantType dependantType;
        @FieldIndex(index = 4)
        public String notification;
        @FieldIndex(index = 5)
        public String timerJson;
    }
}

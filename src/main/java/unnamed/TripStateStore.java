package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * UPDATE_LINEUP_STATE: the nodes the driver holds, by landmark code, with each one's request state
 * and timer. ready stays true until the server's first lineup answer has been applied.
 */
public class TripStateStore extends BaseMessage {
    @FieldIndex(index = 0)
    public boolean ready;
    @FieldIndex(index = 1)
    public List<Entry> entries = new ArrayList<>();

    @Override
    public MessageType getType() {
        return MessageType.UPDATE_LINEUP_STATE;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_UPDATE_LINEUP_STATE;
    }

    public Entry findEntry(String code) {
        for (Entry entry : entries) {
            if (entry.code.equals(code)) {
                return entry;
            }
        }
        return null;
    }

    public void addEntry(Entry entry) {
        entries.add(entry);
    }

    public void removeEntry(String code) {
        Entry entry = findEntry(code);
        if (entry != null) {
            entries.remove(entry);
        }
    }

    public void clearEntries() {
        entries.clear();
    }

    /**
     * One node, in the order of the server's NodeMessage.NodeInfo.
     */
    public static class Entry {
        @FieldIndex(index = 0)
        public String code;
        // MemberState flags of the node request
        @FieldIndex(index = 1)
        public int state;
        @FieldIndex(index = 2)
        public String timerJson;

        public Entry(int state, String code) {
            this.state = state;
            this.code = code;
        }
    }
}

package com.peltafen.sdriver.main.wait;

import android.util.SparseBooleanArray;

import com.peltafen.widget.alert.AlertItem;

public class WaitStateFlags {

    /**
     * lưu trữ các trạng thái của đối tượng trên màn hình
     */
    protected final SparseBooleanArray stateFlags;

    public WaitStateFlags() {
        // Keys are Priority ordinals. 4 is only the initial capacity; the constructor stores seven
        // flags.
        stateFlags = new SparseBooleanArray(4);

        setEnabled(TripWaitFlag.BB_HAS_USER, true);
        setEnabled(TripWaitFlag.FAR_VEHICLE_PRIORITY, true);
        setEnabled(TripWaitFlag.BB_CONNECT_STATE, true);
        setEnabled(TripWaitFlag.LOCK_TRIP, true);
        setEnabled(TripWaitFlag.CLOCK_CONNECTION, true);
        setEnabled(TripWaitFlag.REQUIRE_JOIN_NODE, true);
        setEnabled(TripWaitFlag.GET_LOST_TRIP, true);
    }

    /**
     * @return true nếu flag được enabled, ngược lại là false
     */
    public boolean isEnabled(AlertItem.AlertPriority flag) {
        // A flag that was never stored reads as false.
        return stateFlags.get(flag.ordinal());
    }

    /**
     * @return true nếu tất cả flag đều enabled, ngược lại là false
     */
    public boolean allEnabled() {
        // Only stored flags are checked. A Priority that was never put does not make this return
        // false.
        for (int i = 0; i < stateFlags.size(); i++) {
            if (!stateFlags.valueAt(i)) {
                return false;
            }
        }
        return true;
    }

    public void setEnabled(AlertItem.AlertPriority flag, boolean enabled) {
        stateFlags.put(flag.ordinal(), enabled);
    }

    /**
     * Sets the gate as setEnabled does: false closes it.
     */
    public void setFlag(AlertItem.AlertPriority flag, boolean enabled) {
        setEnabled(flag, enabled);
    }

    /**
     * @return true when no raised flag blocks ready
     */
    public boolean isClear() {
        return allEnabled();
    }
}

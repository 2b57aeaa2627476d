/*
 * Keeps the app-wide connection, GPS, guest, hardware and work-mode states in one static map keyed
 * by small integer constants, and a separate lock mode for each instance. Static getters read the
 * map with a fallback and refill it with defaults whenever it is empty. The instance setters store
 * a new value and, only when it differs, pass an event code and the value to
 * MainActivity.notifyEvent. The methods at the end map server and plugin terms onto these setters.
 */
package com.peltafen.sdriver.main;

import android.net.NetworkInfo;
import android.renderscript.Element;

import androidx.annotation.StringRes;

import com.peltafen.module.blackbox.BlackboxState;

import java.util.concurrent.ConcurrentHashMap;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.FieldLength;
import unnamed.LogHelper;
import unnamed.BitOps;
import unnamed.ScreenMode;
import unnamed.UpdateStateAck;

public class BlackboxStatusManager {

    private static final int KEY_NETWORK = 1; //int Network.State
    private static final int KEY_SEAT = 2; //int State
    private static final int KEY_DRIVER_GUEST = 3; //int State
    private static final int KEY_HARDWARE = 4; //int BlackboxState
    private static final int KEY_BLACKBOX_GUEST = 7;
    private static final int KEY_WORK_MODE = 8;
    /**
     * Values are enum ordinals or plain codes; since the map is static, all instances and static
     * callers share it.
     */
    private static final ConcurrentHashMap<Integer, Integer> states = new ConcurrentHashMap();
    private MainActivity activity;

    @FieldLength(length = Element.DataType.SIGNED_8)
    public enum WaitAlertType {
        /**
         * NONE carries 0 instead of a string resource, and FAR_VEHICLE and FAR_VEHICLE_BY_CLIENT
         * share the same message.
         */
        NONE(0),
        FAR_VEHICLE(R.string.wait_alert_device_far_vehicle),
        FAR_VEHICLE_BY_BB(R.string.wait_alert_device_far_vehicle_by_blackbox),
        FAR_VEHICLE_BY_CLIENT(R.string.wait_alert_device_far_vehicle);

        private int messageRes;

        WaitAlertType(@StringRes int msg) {

            messageRes = msg;
        }

        public int getMessageRes() {
            return messageRes;
        }

    }

    /**
     * Only the ordinals are stored in the map: NO_GUEST is 0 and HAS_GUEST is 1.
     */
    public enum GuestState {
        NO_GUEST, HAS_GUEST, DISCONNECTED, CONNECTED
    }

    private int mode;

    public BlackboxStatusManager(MainActivity activity) {
        this.activity = activity;

        // The lock mode starts from the stored preference, so it survives restarts, unlike the
        // map.
        mode = AppPreferences.getUpdateLockStatus();

        // Constructing a manager resets the shared map, dropping any state set before it.
        initDefaults();
    }

    public static int getHardwareState() {
        return getState(KEY_HARDWARE, BlackboxState.HW_TURN_OFF.ordinal());
    }

    public static int getBlackboxGuest() {
        return getState(KEY_BLACKBOX_GUEST, GuestState.NO_GUEST.ordinal());
    }

    public static int getDriverGuest() {
        return getState(KEY_DRIVER_GUEST, GuestState.NO_GUEST.ordinal());
    }

    public static int getWorkMode() {
        return getState(KEY_WORK_MODE, 1);
    }

    public static int getSeat() {
        return getState(KEY_SEAT, 2);
    }

    /**
     * @return the ordinal of a {@link NetworkInfo.State},
     * {@link NetworkInfo.State#DISCONNECTED} when none is stored
     */
    public static int getNetworkState() {
        return getState(KEY_NETWORK, NetworkInfo.State.DISCONNECTED.ordinal());
    }

    // the plugin (blackbox) link state, as the hardware state
    public static int getConnectionState() {
        return getHardwareState();
    }

    // the user's keep-screen-on choice
    public static ScreenMode getScreenMode() {
        return AppPreferences.getKeepScreenUser();
    }

    /**
     * The returned map is the live shared one, so callers see and can change every state.
     */
    public static ConcurrentHashMap<Integer, Integer> getStates() {
        if (states.size() == 0) {
            initDefaults();
        }
        return states;
    }

    /**
     * The fallback applies only when the key has no entry, since an empty map is refilled with all
     * six defaults first.
     */
    private static int getState(int key, int defaultValue) {
        Integer state = getStates().get(key);
        return state == null ? defaultValue : state;
    }

    private static void initDefaults() {
        states.put(KEY_DRIVER_GUEST, GuestState.NO_GUEST.ordinal());
        states.put(KEY_HARDWARE, BlackboxState.HW_TURN_OFF.ordinal());
        states.put(KEY_SEAT, 1);
        states.put(KEY_NETWORK, NetworkInfo.State.DISCONNECTED.ordinal());
        states.put(KEY_BLACKBOX_GUEST, GuestState.NO_GUEST.ordinal());
        states.put(KEY_WORK_MODE, 0);
    }

    public static boolean isBlackboxConnected() {
        return getStates().get(KEY_HARDWARE) == BlackboxState.BLACKBOX_CONNECTED.ordinal();
    }

    public static boolean isNetworkConnected() {
        return getStates().get(KEY_NETWORK) == NetworkInfo.State.CONNECTED.ordinal();
    }

    public static boolean isSeatReady() {
        return getSeat() == 4;
    }

    public static boolean hasDriverGuest() {
        return getStates().get(KEY_DRIVER_GUEST) == GuestState.HAS_GUEST.ordinal();
    }

    /**
     * The blackbox guest is set with event 22 only when it changes, while the driver guest is
     * always overwritten without an event.
     */
    private void setDriverGuest(int index) {
        updateState(KEY_BLACKBOX_GUEST, index, 22);
        states.put(KEY_DRIVER_GUEST, index);
    }

    public synchronized void setNetworkState(NetworkInfo.State state) {
        updateState(KEY_NETWORK, state.ordinal(), 20);
    }

    /**
     * Event 1006 fires only on a real change; passing the same mode twice notifies once.
     */
    public synchronized void setMode(int mode) {
        if (this.mode == mode) {
            return;
        }

        this.mode = mode;
        activity.notifyEvent(1006, mode);
    }

    public int getMode() {
        return mode;
    }

    public boolean isAssistActive() {
        int mode = getMode();
        // True when the mode has bit 2 or bit 4 set: mode 6 gives true, mode 1 gives false.
        return BitOps.hasFlag(mode, 2) || BitOps.hasFlag(mode, 4);
    }

    public synchronized boolean updateState(int key, int updateState, int eventType) {
        return updateStateNotify(key, updateState, eventType, true);
    }

    /**
     * Returns true only when the value changed: with the seat at 1, setSeat(4) stores 4, sends
     * event 21 with value 4 and returns true, and a second setSeat(4) returns false. setNotify
     * false stores the value silently.
     */
    public synchronized boolean updateStateNotify(int key, int updateState, int eventType, boolean setNotify) {
        Integer currentState = states.get(key);
        if (currentState != updateState) {
            Integer state = states.put(key, updateState);
            if (setNotify)
                activity.notifyEvent(eventType, updateState);
            return true;
        }
        return false;
    }

    public synchronized void setHardwareState(BlackboxState hwState) {
        updateState(KEY_HARDWARE, hwState.ordinal(), 24);
    }

    public synchronized void setGuestState(GuestState state) {
        setDriverGuest(state.ordinal());
    }

    public synchronized void setGuest(boolean hasGuest) {
        setDriverGuest(hasGuest ? GuestState.HAS_GUEST.ordinal() : GuestState.NO_GUEST.ordinal());
    }

    /**
     * Ignored while a blackbox is connected, because the guest state then comes from the device.
     * Key 1 means a guest and any other value means none; event 22 fires only on change.
     */
    public void onGuestChanged(int key) {
        if (activity.isBlackBoxConnected()) {
            return;
        }

        int guest = key == 1 ? GuestState.HAS_GUEST.ordinal() : GuestState.NO_GUEST.ordinal();

        Integer currentState = states.get(KEY_BLACKBOX_GUEST);
        if (currentState == guest) {
            return;
        }
        Integer state = states.put(KEY_BLACKBOX_GUEST, guest);

        LogHelper.logDebug("Có khách từ server: " + (key == 1 ? "Có khách" : "Không khách") + "; BLACKBOX_GUEST = "+states.get(KEY_BLACKBOX_GUEST));
        activity.notifyEvent(22, guest);
    }

    public void setWorkMode(int workMode) {
        setWorkModeNotify(workMode, true);
    }

    public void setWorkModeNotify(int workMode, boolean notify) {
        // Work-mode changes use event 29; AlertController's constructor passes notify false to
        // restore a saved mode without an event.
        updateStateNotify(KEY_WORK_MODE, workMode, 29, notify);
    }

    public synchronized void setSeat(int value) {
        updateState(KEY_SEAT, value, 21);
    }

    // the operator link state, as the network state
    public void setConnectionState(NetworkInfo.State state) {
        setNetworkState(state);
    }

    // GPS status: 1 started, 2 lost, 4 fix (seat ready)
    public void setConnectionStatus(int status) {
        setSeat(status);
    }

    // the lock mode from the server's state ack
    public void updateMode(int mode) {
        setMode(mode);
    }

    // lock bits of the mode: 1 go to lock, 2 auto lock, 4 manual lock, 32/64 blackbox, 128/256 wallet
    public int getFlags() {
        return getMode();
    }

    public boolean isDriverLocked() {
        return isAssistActive();
    }

    // the guest state from the server's state ack
    public void updateState(int state) {
        onGuestChanged(state);
    }

}

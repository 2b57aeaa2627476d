/*
 * Watches a lost server connection, retries it, and escalates from periodic warnings to a timeout
 * event. Each checkDisconnect call marks a relogin as in progress and makes one reconnect attempt
 * through processRelogin. A failure is timed from the first failure of the run, and success sends
 * the relogin request and clears that timing. UI work is posted as messages to a Handler on the
 * activity's main looper and runs in handleMessage. reset() clears all state, including the
 * in-progress flag that checkDisconnect raises.
 */
package com.peltafen.sdriver.main;

import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.peltafen.base.base.AlertHelper;

import unnamed.LogHelper;
import unnamed.AppSettings;
import unnamed.CommonUtils;
import unnamed.ConnectionManager;
import unnamed.DebugUtils;
import unnamed.ReloginRequest;
import unnamed.ServerAddress;
import unnamed.TcpConnection;

public class DisconnectWatchdog implements Handler.Callback {
    private static final int MSG_SET_DISCONNECTED = 1;
    private static final int MSG_DISCONNECT_TIMEOUT = 2;
    private static final int MSG_ALERT_DISCONNECT = 3;

    private MainActivity activity;
    protected Handler handler;
    public boolean reloginInProgress;
    public final int disconnectAlertTimer;
    /**
     * Stamped with the start time on the first failure of a run, so no warning plays until
     * disconnectAlertTimer ms after that failure.
     */
    private long lastAlertTime;
    /**
     * Zero means no failure run is being timed; the first failure stamps it, and both the timeout
     * and a successful reconnect set it back to zero.
     */
    private long disconnectedSince = 0;
    private ServerAddress session;
    /**
     * 5 × 60 × 1000 = 300000 ms of continuous failure before the timeout event is raised.
     */
    public static final int RELOGIN_TIMEOUT_MS = 5 * 60 * 1000;

    public DisconnectWatchdog(MainActivity activity) {
        this.activity = activity;
        this.reloginInProgress = false;
        // Bound to the main looper so handleMessage touches the activity on the main thread, even
        // when checkDisconnect runs on a worker thread.
        this.handler = new Handler(activity.getMainLooper(), this);
        // Compared against millisecond differences in checkDisconnect, so it is read as a period
        // in milliseconds.
        this.disconnectAlertTimer = AppSettings.getInt("DISCONNECT_ALERT_TIMER");
    }

    /**
     * Returns false at once when the device has no network, leaving the connection alone;
     * otherwise it drops the current connection, registers a new one that carries the old session
     * key, and returns whether that one connected.
     */
    private boolean processRelogin(ReloginRequest msg) {
        if (!activity.isNetworkConnected()) {
            LogHelper.logDebug(CommonUtils.newBuilder("ProcessRelogin: Kết nối mạng đã bị ngắt TCPManager ID ==== ")
                    .append(ConnectionManager.getInstance().getId())
                    .append("; Disconnected time: ").append(disconnectedSince)
                    .toString());
            return false;
        } else {
            // The address is fetched on the first attempt and reused on every later one.
            if (session == null) {
                session = DebugUtils.getServerAddress();
            }
            ConnectionManager.getInstance().disconnect();
            TcpConnection tcp = ConnectionManager.register(new TcpConnection(ConnectionManager.getInstance().sessionKey));
            boolean success = tcp.connect(session.getHost(), session.getPort());
            return success;
        }
    }

    public void reset() {
        disconnectedSince = 0;
        lastAlertTime = 0;
        reloginInProgress = false;
    }

    /**
     * Every path returns true, including the timeout and a caught exception; reloginInProgress is
     * raised here and is cleared only by reset().
     */
    public synchronized boolean checkDisconnect(ReloginRequest initialRequest) {
        reloginInProgress = true;
        // Posted before the attempt so the screen already shows the disconnected state while the
        // blocking reconnect runs.
        handler.sendEmptyMessage(MSG_SET_DISCONNECTED);

        try {
            boolean reconnected = processRelogin(initialRequest);

            if (!reconnected) {
                long now = System.currentTimeMillis();
                if (disconnectedSince == 0) {
                    disconnectedSince = now;
                    lastAlertTime = now;
                }
                long durationDisconnect = now - disconnectedSince;
                // A failure at 0 ms starts the run, and a failure at 300001 ms exceeds the limit
                // and raises the timeout event.
                if (durationDisconnect > RELOGIN_TIMEOUT_MS) {
                    // Cleared so that the next failure starts a new five-minute window.
                    disconnectedSince = 0;
                    handler.sendEmptyMessage(MSG_DISCONNECT_TIMEOUT);
                    return true;
                }
                // With a 60000 ms timer and failures at 0, 30000 and 70000 ms, only the failure at
                // 70000 ms plays a warning, and it moves lastAlertTime forward.
                if ((now - lastAlertTime) > disconnectAlertTimer) {
                    lastAlertTime = now;
                    handler.sendEmptyMessage(MSG_ALERT_DISCONNECT);
                }
            } else {
                // On success the original relogin request goes out over the activity's connection
                // and the timing state is cleared; reloginInProgress stays set.
                activity.getTcpConnection().sendMessage(initialRequest);
                lastAlertTime = 0;
                disconnectedSince = 0;
            }
        } catch (Exception e) {
            LogHelper.logDebugError("", e);
        }
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SET_DISCONNECTED:
                activity.getOperatorInfo().setConnectionState(NetworkInfo.State.DISCONNECTED);
                break;
            case MSG_ALERT_DISCONNECT:
                activity.hideAlertPanel();
                if (AppSettings.getBoolean("ALERT_DISCONNECT_NETWORK_GPS")) {
                    AlertHelper.playDisconnectWarning(activity);
                }
                break;
            case MSG_DISCONNECT_TIMEOUT:
                // event code for a disconnect that lasted past the timeout
                activity.notifyEvent(1011, null);
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}

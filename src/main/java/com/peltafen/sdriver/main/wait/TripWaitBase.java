/*
 * Abstract base for waiting-screen handlers that react to black-box messages. The constructor
 * stores the app profile and the black-box configuration. onEvent then sends each incoming
 * message, by id, to one hook that the subclass implements; onAckStart is the only optional hook.
 * Ids other than the five listed are ignored.
 */
package com.peltafen.sdriver.main.wait;

import com.peltafen.module.blackbox.BlackBoxConfig;
import com.peltafen.sdriver.main.MainActivity;

import unnamed.AckInfoMessage;
import unnamed.AppSettings;
import unnamed.BaseEventHandler;
import unnamed.DefaultNetworkRequest;
import unnamed.TabletMessage;
import unnamed.TripEventBase;

public abstract class TripWaitBase extends TripEventBase implements BaseEventHandler {

    protected BlackBoxConfig.BlackBoxInfo connectionState;
    protected DefaultNetworkRequest clockInfo;
    protected MainActivity mainActivity;

    //region Lưu trữ các thuộc tính, settings của app, cấu hình của hộp đen
    protected AppSettings.Profile settings;


    //endregion
    public TripWaitBase(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        // isPreferenceEnabled reads from this stored profile.
        settings = AppSettings.getProfile();
        connectionState = BlackBoxConfig.getBlackBoxInfo(mainActivity);
    }

    //region Event hộp đen
    @Override
    public <T> void onDataReceived(T data) {

    }

    // Nhận về thông báo từ hộp đen
    @Override
    public synchronized void onEvent(TabletMessage message) {

        // Synchronized, so one instance handles one message at a time; only ACK_INFO has its
        // payload cast here, and the other hooks receive the whole message.
        switch (message.messageId) {
            case ACK_PING:
                onAckPing(message);
                break;

            case ACK_START:
                onAckStart(message);
                break;

            case ACK_INFO:
                onAckInfo((AckInfoMessage) message.getPayload());
                break;

            case EVENT_INFO:
                onEventInfo(message);
                break;
            case EVENT_STATE_TRIP:
                onEventStateTrip(message);
                break;
        }
    }
    //endregion

    public boolean isPreferenceEnabled() {
        return settings.preferenceEnabled;
    }
    //region Override by subclass

    public abstract void onAckInfo(AckInfoMessage ackInfoMessage);

    public abstract void onAckPing(TabletMessage message);

    public void onAckStart(TabletMessage message) {

    }

    public abstract void onEventInfo(TabletMessage message);

    public abstract void onEventStateTrip(TabletMessage message);
    //endregion


    public abstract DefaultNetworkRequest getClockInfo(int type);

    @Override
    public boolean isActive() {
        // Active means the configuration captured in the constructor has the clock enabled.
        return connectionState.isClockEnabled();
    }

    @Override
    protected void refreshTripState() {
        // Trip-state refreshes are handed to the activity.
        mainActivity.updateTripState();
    }

}

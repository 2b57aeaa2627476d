/*
 * Android service that owns at most one BlackBoxConnection and bridges EventBus traffic to it.
 * onStartCommand registers on the bus and, given an intent, builds the connection once, choosing a
 * TCP or Bluetooth LE implementation from the stored black box config. Missing or unsupported
 * config posts HW_TURN_OFF status events and stops the service. Service events start the link,
 * shut it down or pass to the connection, and message events carry outgoing payloads. Task removal
 * and destroy hand off to the connection before the service ends.
 */
package com.peltafen.module.blackbox;

import static com.peltafen.module.blackbox.BlackboxState.HW_TURN_OFF;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import unnamed.BaseEventSource;
import unnamed.BluetoothLeService;
import unnamed.LogHelper;
import unnamed.MessageEvent;
import unnamed.ServiceEvent;
import unnamed.TcpBlackBoxConnection;

/**
 * Service quản lý kết nối với thiết bị BlackBox.
 */
public class BlackBoxService extends Service {
    private BlackBoxConnection connection;

    @Override
    public IBinder onBind(Intent i) {
        // Binding is not supported; the service is only started.
        return null;
    }

    private void shutdown() {
        unregisterBus();
        stopSelf();
    }

    /**
     * Khởi động kết nối đến hộp đen dựa trên intent
     */
    private void startConnection(Intent intent) {
        // A later start intent is ignored while a connection exists.
        if (connection != null) {
            return;
        }
        BlackBoxConfig.BlackBoxInfo blackboxInfo = BlackBoxConfig.getBlackBoxInfo(this);
        if (blackboxInfo == null || TextUtils.isEmpty(blackboxInfo.address)) {
            // Chưa cấu hình kết nối với blackbox
            EventBusHelper.postStatusEvent(new BlackBoxStatus(HW_TURN_OFF, 128));
            EventBusHelper.postStatusEvent(new BlackBoxStatus(HW_TURN_OFF, 262144));
            stopSelf();
            return;
        }
        // isNrf is also checked in the outer condition, so an NRF device is accepted even when
        // hasValidType is false; it gets the TCP connection, and other valid types get BLE.
        if (blackboxInfo.hasValidType() || blackboxInfo.isNrf()) {
            // Tùy theo chế độ dùng TcpBlackBoxConnection hay BluetoothLeService
            if (blackboxInfo.isNrf()) {
                connection = new TcpBlackBoxConnection(this, intent);
            } else {
                connection = new BluetoothLeService(this, intent);
            }
            connection.handleIntent(intent);
        } else {
            EventBusHelper.postStatusEvent(new BlackBoxStatus(HW_TURN_OFF, 524288));
            stopSelf();
        }
    }

    /**
     * Hủy đăng ký EventBus
     */
    public void unregisterBus() {
        EventBusHelper.unregisterSubscriber(this);
    }

    /**
     * Khởi động lại ứng dụng
     */
    public void restartApp() {
        LogHelper.logDebug("BlackBoxService: tự động bật lại app");
        Intent intent = this.getBaseContext().getPackageManager().getLaunchIntentForPackage(this.getBaseContext().getPackageName());
        // Launches the app in a new task and clears any existing one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        unregisterBus();
        // The connection is torn down after the bus is released, so no bus event reaches it during
        // teardown.
        if (connection != null) {
            connection.onDestroy();
            connection = null;
        }
        LogHelper.logDebug("BlackBoxService onDestroy ###############################");
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(ServiceEvent cmd) {
        switch (cmd.type) {
            case START_CONNECTION:
                startConnection((Intent) cmd.data);
                break;
            case STOP_SERVICE:
                // STOP_SERVICE announces a turned-off status before shutting down;
                // ACTIVITY_DESTROY shuts down silently.
                EventBusHelper.postStatusEvent(new BlackBoxStatus(HW_TURN_OFF, 262144));
                shutdown();
                break;
            case ACTIVITY_DESTROY:
                shutdown();
                break;
            default:
                if (connection != null) {
                    connection.handleEvent(cmd);
                }
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int id) {
        LogHelper.logDebugFor(BlackBoxService.class, "Service onStartCommand......");
        // Runs on every start command; the helper skips duplicate registration.
        EventBusHelper.registerSubscriber(this);
        if (intent != null) {
            // Chỉ khởi động 1 lần duy nhất
            startConnection(intent);
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        if (connection != null) {
            connection.handleTaskRemoved(intent);
        }
        // stopSelf leads to onDestroy, which then destroys the connection.
        shutdown();
        LogHelper.logDebug("BlackBoxService onTaskRemoved ###############################");
        super.onTaskRemoved(intent);
    }

    /**
     * Xử lý sự kiện gửi dữ liệu tới thiết bị ngoài
     */
    @SuppressWarnings("unused")
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(MessageEvent event) {
        // Outgoing messages are dropped while no connection exists.
        if (connection == null) {
            return;
        }
        BaseEventSource source = event.getSource();
        if (source == null) {
            return;
        }
        connection.sendMessage(source);
    }
}

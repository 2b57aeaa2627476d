/*
 * Static helpers that MainActivity calls to talk to the server and to alert the driver. They cover
 * the version check, a one-time background send of app info, trip lookups on start, bluetooth
 * registration and the unpaid-trip check. They also send far-vehicle alerts, play sounds and
 * vibration, and copy state-ack values into the session stats and the RunningTrip singleton.
 * Results return through callbacks, or through LiveData observed with the activity as lifecycle
 * owner. saveTripData stores the RunningTrip values that sendFarVehicleAlert later reads back,
 * converting units in both directions.
 */
package com.peltafen.sdriver.main;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;
import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProviders;

import com.peltafen.base.base.AlertHelper;
import com.peltafen.module.blackbox.BlackBoxConfig;
import com.peltafen.sdriver.login.LoginFailureAction;
import com.peltafen.sdriver.login.WorkedTranferData;

import unnamed.AppContext;
import unnamed.AppPreferences;
import unnamed.R;
import unnamed.AppSettings;
import unnamed.BluetoothRegistration;
import unnamed.ResponseCallback;
import unnamed.CheckVersionRequest;
import unnamed.CommonUtils2;
import unnamed.ConfigPacketHandler;
import unnamed.ConfirmDialog;
import unnamed.LoadingDialogHelper;
import unnamed.FarVehicleAlert;
import unnamed.LogHelper;
import unnamed.MessageType;
import unnamed.RequestCallback;
import unnamed.ResultCallback2;
import unnamed.RunningTrip;
import unnamed.ServerBlackBox;
import unnamed.SessionPrefs;
import unnamed.SettingItem;
import unnamed.DefaultResponseCallback;
import unnamed.ToastUtil;
import unnamed.TripCheck;
import unnamed.MobileCommand;
import unnamed.UnpaidTripRequest;
import unnamed.UpdateStateAck;
import unnamed.User;

/**
 * Helper utilities for MainActivity.
 */
public class MainHelpers {
    /**
     * Shows a loading dialog and sends the check request. onStart hides the dialog, so it stays up
     * only until the request starts. The caller's callback runs only in the no-new-version branch,
     * after the user confirms; the error and link-problem paths end in a toast or a dialog.
     */
    public static void checkForUpdate(MainActivity activity, ResultCallback2<Pair<CheckVersionRequest.CheckVersionStatus, CheckVersionRequest.CheckVersionResponse>> callback) {
        LoadingDialogHelper.showLoading(activity);
        CheckVersionRequest.CheckVersionParams params = new CheckVersionRequest.CheckVersionParams();
        // The app's version code goes in screenHeight, and onSuccess compares it with
        // response.statusCode.
        params.screenHeight = activity.getVersionCode();
        params.deviceId = activity.getSession().deviceId;
        params.platform = (byte) activity.getPlatform().getCode();
        params.versionCode = activity.getSession().profile.id;
        params.screenWidth = 2;
        LogHelper.logValue(params);
        new CheckVersionRequest(new ResponseCallback<CheckVersionRequest.CheckVersionResponse>() {
            @Override
            public void onStart(int requestId) {
                LoadingDialogHelper.hideLoading(activity);
            }

            @Override
            public void onError(int requestId, Throwable t) {
                // The loading dialog is hidden in onStart, not here.
                ToastUtil.showToastNoBackground(activity, R.string.setting_check_update_fail);
            }

            @Override
            public void onSuccess(int requestId, CheckVersionRequest.CheckVersionResponse response) {
                // With a version code of 120, a statusCode of 120 or less shows the no-new-version
                // dialog. A statusCode of 121 moves on to check response.message as the download
                // link: it must be non-empty, an APK file, and an http or https URL, in that
                // order.
                if (params.screenHeight >= response.statusCode) {
                    new ConfirmDialog.Builder().setMessage(activity.getString(R.string.setting_check_update_no_new_version, activity.getVersionName())).setOnConfirm(view -> {
                        activity.dismissAllDialogs();
                        if (callback != null) {
                            callback.onResult(new Pair<>(CheckVersionRequest.CheckVersionStatus.NOT_NEW_VERSION, response));
                        }
                    }).show(activity);
                }else if(TextUtils.isEmpty(response.message)){
                    new ConfirmDialog.Builder().setMessage(R.string.setting_check_update_link_emplty).show(activity);
                }else if(!CommonUtils2.isApkFile(response.message)){
                    new ConfirmDialog.Builder().setMessage(activity.getString(R.string.setting_check_update_link_not_apk, response.message)).show(activity);
                }else if(!URLUtil.isHttpUrl(response.message) && !URLUtil.isHttpsUrl(response.message)){
                    new ConfirmDialog.Builder().setMessage(activity.getString(R.string.setting_check_update_link_invalidate_link, response.message)).show(activity);
                }else{
                    // Only a link that passes every check reaches the activity's transfer
                    // handling. The message is passed as the link and downloadLink as the title.
                    WorkedTranferData data = new WorkedTranferData();
                    data.listener = LoginFailureAction.CHECK_UPDATE_APP;
                    data.message = response.message;
                    data.title = response.downloadLink;
                    activity.processWorkedTransfer(data);
                }
            }
        }).execute(params);
    }

    /**
     * Starts a background sync of app info if not already sent.
     */
    public static void startBackgroundSync(MainActivity activity) {
        // The sent flag is read on the calling thread but set only when the send reports a result.
        // Until then, a second call starts another thread and another send.
        if (AppPreferences.isSendInstalledApps()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ConfigPacketHandler(new RequestCallback() {
                    @Override
                    public <T> void onResult(int requestId, T result) {
                        AppPreferences.setSendInstalledApps(true);
                    }
                }).sendAppInfo(activity, activity.getSession());
            }
        }).start();
    }

    public static boolean isTripAllowed(MainActivity activity) {
        return activity.getSession().isPrivileged() || AppPreferences.isEnableBlackbox();
    }

    /**
     * Returns true if the user is privileged or the config is enabled.
     */
    public static boolean isEnabledFor(User user, AppSettings.BlackboxConfig cfg) {
        return user.isPrivileged() || cfg.enableBluetooth;
    }

    /**
     * Loads the current trip on start and opens it when one exists.
     */
    public static void checkTripOnStart(MainActivity activity) {
        // Runs without a loading dialog and with an empty tracking id. The last-check time is
        // recorded only when a trip with a positive id comes back, and that trip is then opened.
        MainHelpers.loadTripInfo(activity, false, "", new ResultCallback2<Pair<TripCheck.Result, String>>() {
            @Override
            public void onResult(Pair<TripCheck.Result, String> result) {
                if (result.first != null && result.first.tripId > 0) {
                    AppPreferences.setLastTripCheckTime(System.currentTimeMillis());
                    activity.showTrip(result.first.tripId);
                }
            }
        });
    }

    public static void loadTripInfo(MainActivity activity, boolean isShowLoadingDialog, final String trackingId, final ResultCallback2<Pair<TripCheck.Result, String>> callback){
        TripCheck.CheckViewModel viewModel = ViewModelProviders.of(activity).get(TripCheck.CheckViewModel.class);
        TripCheck.Request request = new TripCheck.Request();
        request.companyId = activity.getSession().profile.id;
        request.deviceId = activity.getSession().deviceId;
        // Shifts the device clock by the stored server offset and converts the result to seconds.
        // For example, an offset of 2000 ms and a clock of 1,000,000,000,000 ms give
        // 1,000,000,002.
        long timeStamp = SessionPrefs.getServerTimeDelta();
        request.timestamp = (timeStamp + System.currentTimeMillis())/1000L;
        request.trackingId = trackingId;
        request.showLoading = isShowLoadingDialog;
        request.vehicleId = activity.getSession().vehicleId;
        // The tracking id is paired with each result so the caller can match replies. The callback
        // runs for every value the LiveData emits while the activity's lifecycle allows.
        viewModel.load(request).observe(activity, result -> {
            if (callback != null) {
                callback.onResult(new Pair<>(result, trackingId));
            }
        });
    }

    /**
     * Registers bluetooth details to server when not yet registered.
     */
    public static void registerBluetooth(MainActivity activity) {
        final BlackBoxConfig.BlackBoxInfo info = BlackBoxConfig.getBlackBoxInfo(activity);
        // Runs only for a known address that is not yet marked registered. After a non-null
        // response the flag is saved, so later calls skip the request.
        if (!info.registered && info.hasAddress()) {
            LogHelper.logDebug("registryBluetooth Đăng ký thông tin bluetooth lên server");
            final BluetoothRegistration.Builder req = new BluetoothRegistration.Builder(activity.getSession());
            req.address = info.address;
            req.name = info.deviceName;
            // The device code is the second underscore-separated part of the name. For example,
            // "BB_1234_X" gives "1234", and a name without an underscore gives "".
            String[] tempArr = req.name.split("_");
            if (tempArr.length>=2) {
                req.deviceCode = tempArr[1];
            } else {
                req.deviceCode = "";
            }
            BluetoothRegistration.RegistrationViewModel viewModel = ViewModelProviders.of(activity).get(BluetoothRegistration.RegistrationViewModel.class);
            viewModel.register(req).observe(activity, response -> {
                if (response == null) {
                    return;
                }
                LogHelper.logDebug("registryBluetooth Đăng ký thành công");
                info.registered = true;
                BlackBoxConfig.setBluetoothConfig(activity, info);
            });
        }
    }

    public static void fetchTripStatus(MainActivity activity) {
        UnpaidTripRequest getUnPaidTrip = new UnpaidTripRequest(new DefaultResponseCallback<UnpaidTripRequest.Result>() {
            @Override
            public void onSuccess(int reqId, UnpaidTripRequest.Result result) {
                int tripId = result.tripId;
                // A trip id of zero or less means there is no unpaid trip, so nothing opens.
                if (tripId <= 0) {
                    return;
                }
                activity.showTrip(tripId);
            }
        });
        getUnPaidTrip.send(activity.getSession());
    }

    public static void sendFarVehicleAlert(MainActivity activity, int speedStatus, float bearing, AppSettings.FarVehicleConfig config) {

        // Without a network connection the alert is dropped, not queued.
        if (!BlackboxStatusManager.isNetworkConnected()) {
            LogHelper.logDebug("sendAlertDriverFarVehicle6245: Mất kết nối ");
            return;
        }
        RunningTrip runningTrip = RunningTrip.getInstance();
        FarVehicleAlert alert = new FarVehicleAlert(speedStatus);
        alert.destination = runningTrip.destination;
        alert.speed = runningTrip.speed;
        // RunningTrip holds the duration and award time in milliseconds, as saveTripData stores
        // them, so both are divided back to seconds here. For example, a response duration of 90
        // is stored as 90000 and sent as 90.
        alert.duration = runningTrip.duration / 1000L;
        alert.distance = runningTrip.distance;
        alert.position = AppContext.getInstance().currentLocation;
        alert.timestamp = runningTrip.awardTime / 1000L;
        alert.bearing = bearing;
        alert.description = config.description;
        activity.getMessageSender().sendMessage(alert);
    }

    public static void showAlert(MainActivity activity, MobileCommand info, MessageType messageType) {
        if (info == null) return;

        AlertHelper.playAlert(activity, 5, new long[]{0L, 5000L});
        // A fareAmount equal to the LEVEL1 value gets a blocking dialog, and any other value only
        // a toast. Either way, the app is woken with the message type's name.
        if (info.fareAmount == MobileCommand.Level.LEVEL1.getValue()) {
            activity.showAppDialog(new ConfirmDialog(activity, info.customerName));
        } else {
            ToastUtil.showCommandToast(activity, info.customerName);
        }
        activity.showWakeApp(messageType.name());
    }


    public static void playSound(MainActivity activity, @RawRes int resourceId) {
        playSoundWithListener(activity, resourceId, null);
    }

    /**
     * The sound plays only when SELECTED_SOUND_MAPS holds an entry keyed by the resource's entry
     * name whose value is a true string. A missing map or entry keeps it silent. The completion
     * listener is handed only to playSound, so it is not passed on when the sound is off. The wake
     * call runs in every case.
     */
    public static void playSoundWithListener(MainActivity activity, @RawRes int resourceId, MediaPlayer.OnCompletionListener onCompletionListener) {
        String resourceName = activity.getResources().getResourceEntryName(resourceId);
        boolean enabled = false;
        SimpleArrayMap<String, SettingItem> settingMaps = AppSettings.getMap("SELECTED_SOUND_MAPS");
        if (settingMaps != null) {
            SettingItem item = settingMaps.get(resourceName);
            if (item != null) {
                enabled = CommonUtils2.isTrueString(item.getValue());
            }
        }
        if (enabled) {
            AlertHelper.playSound(activity, resourceId, 4, new long[]{0L, 3000L, 1000L}, onCompletionListener);
        }
        activity.showWakeApp(resourceName);
    }

    public static void notifyWithVibration(MainActivity activity, @NonNull MessageType messageType) {
        AlertHelper.playAlert(activity, 4, new long[]{0L, 3000L, 1000L});
        activity.showWakeApp(messageType.name());
    }

    public static void applyTripSettings(MainActivity activity, UpdateStateAck response) {
        // Writes the ack's counters into the object returned by getStats, field by field.
        User.DriverStats stats = activity.getSession().getStats();
        stats.rank = response.rank;
        stats.completeTrips = response.completeTrips;
        stats.cancelTrips = response.cancelTrips;
        stats.onlineTime = response.onlineTime;
        stats.rateMark = response.rateMark;
    }

    public  static void saveTripData(UpdateStateAck response, long timeAward) {
        RunningTrip runningTrip = RunningTrip.getInstance();
        runningTrip.destination = response.destination;
        runningTrip.speed = response.speed;
        runningTrip.distance = response.distance;
        // The response duration is turned into milliseconds, the unit sendFarVehicleAlert divides
        // back out. The same award time goes to ServerBlackBox along with the response.
        runningTrip.duration = response.duration * 1000L;
        runningTrip.awardTime = timeAward;
        runningTrip.state = response.state;
        ServerBlackBox.getInstance().update(response, timeAward);
    }
}

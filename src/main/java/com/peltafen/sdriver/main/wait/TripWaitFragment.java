/*
 * Runs the driver's waiting screen: it shows status alerts, and it decides whether the driver may
 * switch between ready and off-duty. Layout and most display work go to a ScreenView strategy,
 * chosen in onCreate from the flags of the TripWaitInput argument. Alerts are kept per priority in
 * alertLayout, and alertGate keeps a matching enabled flag; a disabled flag makes canReady refuse
 * the ready toggle. Events from the activity, the black box and the network arrive through
 * onValueChanged, onEvent, onResponse and the status callbacks, which route them to the handlers
 * built in onViewCreated. The call order matters: onCreate, then beforeInit (which runs
 * onViewCreated), then initViews, then afterViewInit, because each step uses fields set by the
 * step before.
 */
package com.peltafen.sdriver.main.wait;

import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.base.BleSupport;
import com.peltafen.base.net.NetBroadcastReceiver;
import com.peltafen.module.blackbox.BlackboxState;
import com.peltafen.sdriver.general.ActivityNavigator;
import com.peltafen.sdriver.general.InfoType;
import com.peltafen.sdriver.general.SoundModeHelper;
import com.peltafen.sdriver.login.LoginFailureAction;
import com.peltafen.sdriver.main.BlackboxStatusManager;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainHelpers;
import com.peltafen.sdriver.main.SessionHolder;
import com.peltafen.sdriver.main.common.FarVehicleChecker;
import com.peltafen.sdriver.main.common.Refreshable;
import com.peltafen.sdriver.main.common.Resettable;
import com.peltafen.sdriver.main.common.TripStateAction;
import com.peltafen.sdriver.main.wait.aroundtrip.AroundTripLayout;
import com.peltafen.sdriver.survey.SurveyDataModel;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.alert.AlertItem;
import com.peltafen.widget.alert.AlertLayout;
import com.peltafen.widget.notify.NotifyCommandLayout;
import com.peltafen.widget.notify.NotifyDetailFragment;
import com.peltafen.widget.notify.NotifyItem;

import java.util.List;

import unnamed.AppContext;
import unnamed.AppPreferences;
import unnamed.R;
import unnamed.AppSettings;
import unnamed.BaseDialog;
import unnamed.BasicWaitScreen;
import unnamed.BlackBoxController;
import unnamed.BlackBoxListener;
import unnamed.CommonUtils;
import unnamed.CommonUtils2;
import unnamed.CompactWaitScreen;
import unnamed.ConfirmDialog;
import unnamed.FakeGpsMessage;
import unnamed.LocationMode;
import unnamed.LogHelper;
import unnamed.MainScreenFragment;
import unnamed.NearLostWaitScreen;
import unnamed.Packet;
import unnamed.PrimaryPresenter;
import unnamed.ScreenView;
import unnamed.StatusTable;
import unnamed.TabletMessage;
import unnamed.ToastUtil;
import unnamed.TripWaitPanel;
import unnamed.TripWaitRow;
import unnamed.UiUtils;
import unnamed.UpdateStateAck;
import unnamed.WaitAlertScreen;
import unnamed.WaitEventListener;
import unnamed.WaitScreenMapHandler;
import unnamed.WaitStatusPresenter;

/**
 * Phòng chờ cho tài xế.
 */
public class TripWaitFragment extends MainScreenFragment implements BackPressListener, WaitEventListener,
        BlackBoxController.SpeedListener, Refreshable, Resettable, BlackBoxListener {
    private static final int CLICK_LIMIT = 5; //--- kiểm tra fake GPS sau mỗi số lần nhận dữ liệu này
    public boolean rateMarkEnabled;
    protected boolean fakeLocationEnabled;
    /**
     * Created once by ensureReadyController; its callback toggles the ready state after a busy
     * command is handled.
     */
    private TripWaitBusyController readyController;
    @Nullable
    public IconTextButton stateWorkingButton;
    protected AroundTripLayout aroundTripLayout;
    protected AlertLayout alertLayout;
    public AppSettings.WaitTripConfig tripSettings;
    private boolean lockDriverEnabled;
    private boolean walletEnabled;
    /**
     * The last operator lock status this screen saw; it is loaded from AppPreferences in
     * onViewCreated and compared with each new status in onTripStatusChanged.
     */
    private int lastTripStatus;
    private AppSettings.FakeLocationAppsConfig mockLocationConfig;
    /**
     * Starts at -1 and is reset to -1 in onResume, so the first poll tick after that sets it to 0
     * and runs the fake GPS check at once.
     */
    protected int clickCount = -1;
    protected TripWaitInput tripWaitInput;
    public TripWaitMessageHandler tripInfoHandler;
    /**
     * Built in onCreate, before the layout exists, because the layout resource id comes from it;
     * almost every display call in this class goes through it.
     */
    protected ScreenView waitStrategy;
    public TripWaitBase tripStateHandler;
    public IconTextButton hotlinePaymentButton;
    public IconTextButton hotlineNumberButton;
    /**
     * Holds one enabled flag per alert priority; lock alerts set their flag false, and canReady
     * reads the flags. It is replaced by initPresenter on each afterViewInit.
     */
    public WaitStateFlags alertGate;

    /**
     * Receives far-vehicle results through updateClock; it is created at the end of onViewCreated,
     * so updateClock must not run before that.
     */
    private FarVehiclePriorityHandler clockHandler;
    /**
     * Receives connection status through onStatusUpdate; like clockHandler, it exists only once
     * onViewCreated has finished.
     */
    private ClockConnectionHandler statusHandler;

    /**
     * The input travels in the arguments bundle under "tripWaitInput", and onCreate reads it back
     * from there to pick the wait strategy.
     */
    public static TripWaitFragment newInstance(TripWaitInput info) {
        TripWaitFragment fragment = new TripWaitFragment();
        fragment.setArguments(buildInputBundle(info));
        return fragment;
    }

    /**
     * Builds WAITING arguments that carry the given state in the third slot and no "tripWaitInput"
     * entry.
     */
    public static Bundle buildBundle(int state) {
        return BaseFragment.createArguments(TripStateAction.WAITING.getCode(), -1, state, -1, true);
    }

    protected static Bundle buildInputBundle(TripWaitInput info) {
        Bundle bundle = BaseFragment.createArguments(TripStateAction.WAITING.getCode(), -1, -1, -1, true);
        bundle.putParcelable("tripWaitInput", info);
        return bundle;
    }

    /**
     * The new target is the opposite of the current session state. For example, if active is true,
     * pendingReady becomes false, applyReadyState(false) shows the off-duty toast, and the session
     * is then saved through StatusTable.
     */
    private void toggleReadyState() {
        activity.getSession().pendingReady = !activity.getSession().active;
        setReadyStatusAndNotify(activity.getSession().pendingReady);
        StatusTable.save(activity, activity.getSession());
    }

    @Override
    public void markReturned(BaseFragment fragment) {
        super.markReturned(fragment);
        // The base class marks the fragment first; the strategy is then told which fragment to
        // move to.
        waitStrategy.navigateTo(fragment);
    }

    @Override
    public void onSpeedChanged(int speed) {
        // tripStateHandler maps the speed to clock info, which is pushed to the black box on every
        // speed change.
        activity.getBlackBox().setClockInfo(tripStateHandler.getClockInfo(speed));
    }

    /**
     * Trace of the counter: -1 becomes 0 and triggers a check; 1 to 4 do nothing; 5 resets it to 0
     * and checks again. So a check runs on the first tick and on every fifth tick after that.
     */
    @Override
    public void onPollTick(Object info) {
        waitStrategy.onData(info);
        clickCount++;
        if (clickCount >= CLICK_LIMIT || clickCount == 0) {
            clickCount = 0;
            checkFakeGps();
        }
    }

    @Override
    protected void afterViewInit(View view) {
        // alertGate has to exist before the calls below, since onGuestChanged and the other status
        // handlers call showLockAlert or clearAlert, and both of those use it.
        initPresenter();
        waitStrategy.setLoading(activity.getSession().pendingReady);
        // Each of these calls reads the last value the static managers or the activity already
        // hold, so the screen shows the current state without waiting for the next event.
        onGuestChanged(BlackboxStatusManager.getBlackboxGuest());
        updateClock(FarVehicleChecker.getLastFarState());
        onNetworkType(NetBroadcastReceiver.getNetworkType(activity));
        onTripStatusChanged(activity.getOperatorInfo().getFlags());
        activity.getNotificationQueue().reset();
        onStatusUpdate(BlackboxStatusManager.getWorkMode());
        // The base class step runs only after the alerts and the ready state have been seeded.
        super.afterViewInit(view);
        checkAppUpdate();
    }

    protected void showAlert(@NonNull AlertItem item) {
        alertLayout.show(item);
    }

    protected void showAlertWithFlag(@NonNull AlertItem item, boolean flag) {
        alertLayout.showItem(item, flag);
    }

    /**
     * Disables the gate for this priority and then forces the driver off: setReadyBlocked with
     * false always leads to applyReadyState(false).
     */
    protected void showLockAlert(@NonNull AlertItem item) {
        showAlert(item);
        alertGate.setEnabled(item.priority, false);
        setReadyBlocked(item.priority, false);
    }

    /**
     * Keeps the gate enabled, so the driver is warned but not blocked; the ready state is then
     * re-applied from pendingReady.
     */
    protected void showWarningAlert(@NonNull AlertItem item) {
        showAlert(item);
        alertGate.setEnabled(item.priority, true);
        setReadyBlocked(item.priority, activity.getSession().pendingReady);
    }

    /**
     * Re-enables the gate for this priority. If the driver had asked to be ready, ready is
     * restored only when alertGate.allEnabled() is true.
     */
    protected void clearAlert(@NonNull AlertItem.AlertPriority priority) {
        alertLayout.removeItem(priority);
        alertGate.setEnabled(priority, true);
        setReadyBlocked(priority, activity.getSession().pendingReady);
    }

    /**
     * Despite its name, this creates nothing; it looks up the alert currently held for the
     * priority.
     */
    public AlertItem buildAlert(AlertItem.AlertPriority priority) {
        return alertLayout.findItem(priority);
    }

    /**
     * A TripWaitNotifyDialog already on top is reused for a non-null item; in any other case a new
     * dialog is made. The item is always passed with code 0.
     */
    public void showNotification(NotifyItem item) {
        BaseDialog dialog = activity.getTopDialog();
        if (item == null || !(dialog instanceof TripWaitNotifyDialog)) {
            dialog = new TripWaitNotifyDialog(activity);
        }
        dialog.onValueChanged(0, item);
        activity.showAppDialog(dialog);
    }

    /**
     * The alert opens the notification settings on Oreo or later, and the app details screen on
     * older systems.
     */
    public void checkNotificationChannel() {
        if (!UiUtils.areNotificationsEnabledFor(activity, "com.peltafen.sdriver.channel_01")) {
            String message = activity.getString(R.string.disable_notify_alert);
            AlertItem alert = new AlertItem(TripWaitFlag.DISABLE_NOTIFY, message);
            alert.clickListener = v -> {
                if (BleSupport.isOreoOrLater()) {
                    UiUtils.openNotificationSettings(activity);
                } else {
                    UiUtils.openAppDetails(activity);
                }
            };
            alertLayout.show(alert);
        } else {
            alertLayout.removeItem(TripWaitFlag.DISABLE_NOTIFY);
        }
    }

    /**
     * A connected black box removes the alert. Location OFF returns early and leaves any current
     * alert unchanged. High accuracy mode, or session flag 8, removes the alert. Any other mode
     * shows an alert that names that mode.
     */
    public void checkLocationMode() {
        boolean boxConnected = activity.isBlackBoxConnected();
        if (boxConnected) {
            alertLayout.removeItem(TripWaitFlag.LOCATION_MODE_PRIORITY);
            return;
        }
        LocationMode locationMode = UiUtils.getLocationMode(activity);
        if (locationMode == LocationMode.OFF) {
            return;
        }
        boolean lowAccuracy = locationMode != LocationMode.HIGH_ACCURACY;
        if (!lowAccuracy || activity.getSession().hasFlag(8)) {
            alertLayout.removeItem(TripWaitFlag.LOCATION_MODE_PRIORITY);
        } else {
            String message = activity.getString(R.string.location_mode_locating_method,
                    getString(locationMode.labelResId));
            AlertItem alert = new AlertItem(TripWaitFlag.LOCATION_MODE_PRIORITY, message);
            alert.clickListener = v -> UiUtils.openLocationSettings(activity);
            alertLayout.show(alert);
        }
    }

    /**
     * A connected black box takes priority here too: the alert is removed whether or not power
     * saving is on.
     */
    public void checkPowerSaveMode() {
        boolean boxConnected = activity.isBlackBoxConnected();
        if (boxConnected) {
            alertLayout.removeItem(TripWaitFlag.POWER_SAVE_MODE);
            return;
        }
        if (UiUtils.isPowerSaveMode(activity)) {
            String message = activity.getString(R.string.power_save_mode_alert);
            AlertItem alert = new AlertItem(TripWaitFlag.POWER_SAVE_MODE, message);
            alert.clickListener = v -> UiUtils.openBatterySaverSettings(activity);
            alertLayout.show(alert);
        } else {
            alertLayout.removeItem(TripWaitFlag.POWER_SAVE_MODE);
        }
    }

    /**
     * While Do Not Disturb is on, the method returns and leaves any alert as it is. If the app can
     * set Do Not Disturb, the alert is removed; otherwise an alert links to the settings.
     */
    public void checkDoNotDisturb() {
        if (activity.isDoNotDisturbOn()) {
            return;
        }
        if (SoundModeHelper.canSetDoNotDisturb(activity)) {
            alertLayout.removeItem(TripWaitFlag.DO_NOT_DISTURB);
            return;
        }
        String message = activity.getString(R.string.do_not_disturb_alert);
        AlertItem alert = new AlertItem(TripWaitFlag.DO_NOT_DISTURB, message);
        alert.clickListener = v -> SoundModeHelper.openDndSettings(activity);
        alertLayout.show(alert);
    }

    /**
     * initViews overrides the base's own sequence, so onViewCreated is run here, before it: the
     * views bound there use the settings and handlers set in onViewCreated.
     */
    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        onViewCreated(view);
    }

    @Override
    public void initViews(View view) {
        // These binds rely on waitStrategy, the settings and tripInfoHandler, all set in
        // onViewCreated. alertLayout is assigned only at the end, so none of these binds may use
        // it.
        bindDriverName(view);
        bindCarType(view);
        bindHotlineLayout(view);
        bindCreateTripButton(view);
        bindAroundTrip(view);
        stateWorkingButton = view.findViewById(R.id.state_working);
        if (stateWorkingButton != null) {
            stateWorkingButton.setOnClickListener(this::onReadyClick);
        }
        waitStrategy.applyViewState(view);
        alertLayout = view.findViewById(R.id.home_alert_view);
    }

    /**
     * Synchronized with the other ready-state methods. When the busy command setting is on and a
     * controller exists, the command goes out only while the network is connected, and the toggle
     * happens in the controller's callback. Otherwise the state is toggled directly.
     */
    public synchronized void onReadyClick(View view) {
        ToastUtil.cancelToast();
        if (!canReady()) {
            return;
        }
        boolean sendBc = activity.getBooleanRes(R.bool.ALLOW_SENT_READY_BUSY_COMMAND_TO_OPERATOR);
        if (sendBc && readyController != null) {
            if (!BlackboxStatusManager.isNetworkConnected()) {
                ToastUtil.showToastNoBackground(activity, R.string.no_connected_operator);
                return;
            }
            ensureReadyController();
            readyController.sendBusy();
        } else {
            toggleReadyState();
        }
    }

    /**
     * Only blocked affects the result. With false, the state becomes not ready; with true, the
     * state becomes ready only when every gate flag is enabled. For example, blocked true with one
     * lock alert active gives applyReadyState(false).
     */
    public synchronized void setReadyBlocked(AlertItem.AlertPriority priority, boolean blocked) {
        applyReadyState(blocked ? alertGate.allEnabled() : blocked);
    }

    /**
     * Returns false and does nothing when the value is unchanged, so callers skip the toast and
     * the TCP status refresh.
     */
    public synchronized boolean applyReadyState(boolean ready) {
        if (CommonUtils2.isEqualBoolean(activity.getSession().active, ready)) {
            return false;
        }
        activity.getSession().active = ready;
        waitStrategy.setLoading(ready);
        activity.getTcpConnection().refreshStatus();
        return true;
    }

    /**
     * The toast reflects the session state after the change: ready or off duty.
     */
    public synchronized void setReadyStatusAndNotify(boolean ready) {
        if (!applyReadyState(ready)) {
            return;
        }
        if (activity.getSession().active) {
            ToastUtil.showToastNoBackground(activity, "Thiết bị đang ở trạng thái \"Sẵn Sàng\"");
        } else {
            ToastUtil.showToastNoBackground(activity, "Thiết bị đang ở trạng thái \"Đã Nghỉ\"");
        }
    }

    /**
     * Feature flags are read once for each view creation, so a settings change takes effect only
     * when the view is created again.
     */
    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        TripWaitNotifier.cancelNotification(activity);
        fakeLocationEnabled = AppSettings.getBoolean("ENABLE_FAKE_LOCATION");
        mockLocationConfig = AppSettings.getFakeLocationAppsConfig();
        lockDriverEnabled = AppSettings.getBoolean("ENABLE_LOCK_DRIVER");
        walletEnabled = AppSettings.getBoolean("ENABLE_WALLET");
        lastTripStatus = AppPreferences.getUpdateLockStatus();
        tripSettings = AppSettings.getWaitTripConfig();
        rateMarkEnabled = AppSettings.getBoolean("ENABLE_RATE_MARK");
        activity.showMenuIcon();
        activity.setItemActive(1, true);
        activity.updateTitle();
        activity.setToolbarVisibility(View.VISIBLE);
        activity.refreshMenu();
        waitStrategy.refresh();
        // Copies the wanted state into the session directly, so no toast is shown and no TCP
        // refresh is made here.
        activity.getSession().active = activity.getSession().pendingReady;
        initTripInfo();
        initStatusHandler();
        // tripInfoHandler and tripStateHandler are built first, because the views bound later and
        // the event callbacks use them.
        ensureReadyController();
        statusHandler = new ClockConnectionHandler(this);
        clockHandler = new FarVehiclePriorityHandler(this);
    }

    /**
     * The alert is shown when tripMode is 0, or when the user is online and the black box is not
     * connected; in every other case it is cleared. A null black box counts as connected here. For
     * example: tripMode 1, online, box disconnected gives the lock alert.
     */
    public void checkBlackBoxState(int tripMode) {
        boolean hasUser = activity.getSession() != null && activity.getSession().isOnline();
        boolean disconnected = activity.getBlackBox() != null && !activity.getBlackBox().isConnected();
        BlackboxState turnOff = BlackboxState.HW_TURN_OFF;
        if (tripMode != 0 && (!hasUser || !disconnected)) {
            clearAlert(TripWaitFlag.BB_CONNECT_STATE);
        } else {
            AlertItem alert = new AlertItem(TripWaitFlag.BB_CONNECT_STATE,
                    R.string.wait_alert_not_receive_trip_not_connect_bb);
            alert.clickListener = v -> {
                activity.rebootBlackBox();
            };
            showLockAlert(alert);
        }
    }

    /**
     * Does nothing unless driver locking is enabled. Flag 1 shows a confirm dialog only when the
     * status differs from the previous one. Flags 4 and 2 each raise a LOCK_TRIP lock alert, and
     * flag 2 is handled after flag 4.
     */
    public void handleLockAlerts(int status, int flag) {
        if (!lockDriverEnabled) {
            return;
        }
        if (CommonUtils.hasBit(status, 1)) {
            if (status != flag) {
                activity.showAppDialog(new ConfirmDialog(activity, R.string.lock_going_to_alert));
            }
        }
        if (CommonUtils.hasBit(status, 4)) {
            activity.resetAlerts();
            showLockAlert(new AlertItem(TripWaitFlag.LOCK_TRIP, R.string.lock_operator_locked_alert));
        }
        if (CommonUtils.hasBit(status, 2)) {
            activity.resetAlerts();
            AlertItem alert = new AlertItem(TripWaitFlag.LOCK_TRIP, R.string.lock_alert_layout_text);
            alert.clickListener = v -> activity.getPresenter().openLockHistory();
            showLockAlert(alert);
        }
    }

    public void updateClock(int state) {
        clockHandler.onFarVehicleResult(state);
    }

    @Override
    protected void createPrimaryBackHandler() {
        backPressListener = new PrimaryPresenter(this);
    }

    @Override
    protected void createMapBackHandler() {
        backPressListener = new WaitScreenMapHandler(this);
    }

    /**
     * Checks flag 1 only, so it returns true even when a flag checked earlier in
     * createWaitStrategy picked another screen.
     */
    @Override
    public boolean isBasicMode() {
        return tripWaitInput.hasFlag(1);
    }

    @Override
    public void onMenuItemClick(MainActivity activity, @NonNull MenuItem item) {
        super.onMenuItemClick(activity, item);
        // The heat map opens only when the vehicle-online map setting is on, and it opens after
        // the base menu handling.
        if (AppSettings.getMapVehicleOnlineConfig().online) {
            ActivityNavigator.openHeatMap(activity);
        }
    }

    @Override
    public synchronized void onEvent(TabletMessage message) {
        // Messages are dropped once the fragment is marked returned, or before onViewCreated has
        // built tripStateHandler.
        if (isReturned || tripStateHandler == null) {
            return;
        }
        tripStateHandler.onEvent(message);
    }

    @Override
    public synchronized void onFailure(int code, Packet packet) {
        if (tripInfoHandler != null) {
            tripInfoHandler.onFailure(code, packet);
        }
    }

    public void onGuestChanged(int state) {
        // The state is an ordinal; HAS_GUEST blocks ready through a lock alert, and any other
        // state clears that alert.
        BlackboxStatusManager.GuestState guestState = (BlackboxStatusManager.GuestState)
                CommonUtils2.fromOrdinal(BlackboxStatusManager.GuestState.class, state);
        if (guestState == BlackboxStatusManager.GuestState.HAS_GUEST) {
            showLockAlert(new AlertItem(TripWaitFlag.BB_HAS_USER, R.string.vehicle_online_on_trip));
        } else {
            clearAlert(TripWaitFlag.BB_HAS_USER);
        }
    }

    public void bindCreateTripButton(View view) {
        IconTextButton button = view.findViewById(R.id.trip_wait_create_driver_trip);
        if (button == null) {
            return;
        }
        if (AppSettings.getBoolean("ENABLE_CREATE_DRIVER_TRIP")) {
            button.setIconResource(activity.getAppFlavor().getMarkerIcon());
            button.setVisibility(View.VISIBLE);
            // Location loss is checked at click time, not at bind time, so the button follows the
            // current location state.
            button.setOnClickListener(v -> {
                boolean disabled = AppContext.getInstance().isLocationLost();
                if (disabled) {
                    ToastUtil.showToastNoBackground(activity, R.string.trip_wait_not_location_when_create_trip);
                } else {
                    activity.getPresenter().openManualTrip();
                }
            });
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Here a null black box counts as not connected, so an online session with no black box object
     * shows the lock alert.
     */
    public void checkBlackBoxConnection(int tripMode) {
        boolean hasUser = activity.getSession() != null && activity.getSession().isOnline();
        boolean connected = activity.getBlackBox() != null && activity.getBlackBox().isConnected();
        if (hasUser && !connected) {
            AlertItem alert = new AlertItem(TripWaitFlag.BB_CONNECT_STATE,
                    R.string.wait_alert_not_receive_trip_not_connect_bb);
            alert.clickListener = v -> {
                activity.rebootBlackBox();
            };
            showLockAlert(alert);
        } else {
            clearAlert(TripWaitFlag.BB_CONNECT_STATE);
        }
    }

    /**
     * Status 0 means unlocked. If driver locking is enabled and the previous status had flag 2 or
     * 4, an unlock dialog is shown, and the LOCK_TRIP alert is cleared. Any other status runs the
     * lock, black box and wallet handlers in that order, and all of them use LOCK_TRIP.
     */
    public void handleLockStatus(int status, int lastStatus) {
        if (status == 0) {
            if (lockDriverEnabled && (CommonUtils.hasBit(lastStatus, 2) || CommonUtils.hasBit(lastStatus, 4))) {
                activity.showAppDialog(new ConfirmDialog(activity, R.string.lock_open_lock_alert));
            }
            clearAlert(TripWaitFlag.LOCK_TRIP);
            return;
        }
        handleLockAlerts(status, lastStatus);
        handleBlackBoxLoss(status);
        handleWalletStatus(status);
    }

    /**
     * Flag 64 (black box lost) blocks ready; otherwise flag 32 (black box nearly lost) only warns
     * and leaves the ready state to pendingReady.
     */
    public void handleBlackBoxLoss(int status) {
        if (CommonUtils.hasBit(status, 64)) {
            activity.resetAlerts();
            showLockAlert(new AlertItem(TripWaitFlag.LOCK_TRIP, R.string.lock_when_lost_blackbox));
        } else if (CommonUtils.hasBit(status, 32)) {
            activity.resetAlerts();
            showWarningAlert(new AlertItem(TripWaitFlag.LOCK_TRIP, R.string.lock_when_near_lost_blackbox));
        }
    }

    @Override
    public void onRefresh() {
        // Closes the activity when the session no longer has flag 16.
        if (!activity.getSession().hasFlag(16)) {
            activity.finish();
        }
    }

    /**
     * Applies only when the wallet is enabled. Flag 256 blocks ready, and flag 128 only warns;
     * both alerts open the wallet when tapped.
     */
    public void handleWalletStatus(int status) {
        if (!walletEnabled) {
            return;
        }
        if (CommonUtils.hasBit(status, 256)) {
            activity.resetAlerts();
            AlertItem alert = new AlertItem(TripWaitFlag.LOCK_TRIP, R.string.lock_when_error_min_wallet);
            alert.clickListener = v -> {
                activity.getPresenter().openWallet();
            };
            showLockAlert(alert);
        } else if (CommonUtils.hasBit(status, 128)) {
            activity.resetAlerts();
            AlertItem alert = new AlertItem(TripWaitFlag.LOCK_TRIP, R.string.lock_when_warning_min_wallet);
            alert.clickListener = v -> {
                activity.getPresenter().openWallet();
            };
            showWarningAlert(alert);
        }
    }

    /**
     * An empty or missing number makes this do nothing; no call is started.
     */
    protected void callHotline() {
        String hotline = AppSettings.getValue("HOTLINE_NUMBER");
        if (TextUtils.isEmpty(hotline)) {
            return;
        }
        dialPhone(hotline);
    }

    public void dialPhone(String hotline) {
        UiUtils.dialPhone(activity, hotline);
    }

    public void callPayment() {
        String phone = AppSettings.getValue("TTDH_PHONE");
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        UiUtils.dialPhone(activity, phone);
    }

    public void bindDriverName(View view) {
        View textView = view.findViewById(R.id.driver_name);
        if (textView == null) {
            return;
        }
        // The cast assumes the layout's driver_name view is an ExtendedTextView.
        ExtendedTextView nameView = (ExtendedTextView) textView;
        nameView.setBold();
        nameView.setText(activity.getSession().profile.name);
    }

    protected void bindAroundTrip(View view) {
        aroundTripLayout = view.findViewById(R.id.TripWaitFragment_around_trip_layout);
        if (aroundTripLayout == null) {
            return;
        }
        if (activity.getBooleanRes(R.bool.ENABLE_SHOW_AROUND_TRIP)) {
            // Binding needs tripInfoHandler, so this must run after initTripInfo.
            aroundTripLayout.bind(activity, tripInfoHandler);
        } else {
            aroundTripLayout.setVisibility(View.GONE);
        }
    }

    public void checkFakeGps() {
        boolean disabled = fakeLocationEnabled;
        // Skipped when the fake location setting is on or the app is ready.
        if (disabled || activity.isAppReady()) {
            return;
        }
        // Apps in the allowed list are left out; if no mock location app remains, no alert is
        // shown and nothing is sent.
        List<ApplicationInfo> apps = UiUtils.listMockLocationAppsExcluding(activity, mockLocationConfig.allowedApps);
        if (CommonUtils2.isEmptyList(apps)) {
            return;
        }
        // The lock alert blocks ready. The message sent over TCP carries the resource delay, the
        // current location and a JSON list of the apps found; its retry listener leaves the app
        // with the mock location error code.
        activity.resetAlerts();
        showLockAlert(new AlertItem(TripWaitFlag.FAKE_GPS, R.string.trip_wait_fake_gps_alert_model));
        int delay = activity.getIntegerRes(R.integer.TRIP_WAIT_DEVICE_USE_FAKE_LOCATION);
        FakeGpsMessage message = new FakeGpsMessage(delay, "", AppContext.getInstance().currentLocation);
        message.appsJson = UiUtils.getAppsJson(activity, apps);
        message.setRetryListener(v -> {
            activity.leaveWithErrorCode(LoginFailureAction.ENABLE_MOCK_LOCATION);
            return false;
        });
        activity.sendTcpMessageWithResource(message, R.string.trip_wait_sent_fake_gps_command_wait_alert);
    }

    public void bindHotlineLayout(View view) {
        LinearLayout hotlineLayout = view.findViewById(R.id.TripWaitFragment_hotline_layout);
        if (hotlineLayout == null) {
            return;
        }
        // With no configured list, the strategy's own panel layout is inflated and its two hotline
        // buttons are bound; otherwise a recycler list is used.
        hotlineLayout.setVisibility(View.VISIBLE);
        List<AppSettings.HotlineNumber> numbers = AppSettings.getHotlineNumbers(activity);
        if (CommonUtils2.isEmptyList(numbers)) {
            LayoutInflater.from(activity).inflate(waitStrategy.getLayoutResource(), hotlineLayout);
            bindHotlinePanel(hotlineLayout);
        } else {
            LinearLayout.inflate(activity, R.layout.trip_wait_hotline_recyclerview, hotlineLayout);
            bindHotlineList(hotlineLayout);
        }
    }

    @Override
    public boolean accept(int event, Location location) {
        // Every location event is handed to the strategy and reported as accepted.
        waitStrategy.acceptLocation(event, location);
        return true;
    }

    public void ensureReadyController() {
        if (readyController == null) {
            TripWaitFragment fragment = this;
            // The lambda calls toggleReadyState on this fragment when the controller finishes
            // handling a busy command.
            readyController = new TripWaitBusyController(activity, () -> fragment.toggleReadyState());
        }
    }

    public TripWaitBusyController getReadyController() {
        return readyController;
    }

    public void bindHotlinePanel(View view) {
        String phone = AppSettings.getValue("HOTLINE_NUMBER");
        String paymentPhone = AppSettings.getValue("HOTLINE_PAYMENT");
        // The panel is hidden only when both numbers are empty; if either is set, each button
        // binds on its own.
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(paymentPhone)) {
            view.setVisibility(View.GONE);
            return;
        }
        bindHotlineNumber(view);
        bindPaymentHotline(view);
    }

    @Override
    public synchronized <T> void onValueChanged(int code, T data) {
        // The type of data depends on the code: 22 and 26 give an Integer guest or far-vehicle
        // state, 25 checks the relogin limit, 1006 gives lock flags, 1016 a NotifyItem, 1002 an
        // options menu helper, and 1017 a list of NotifyItem. A code paired with the wrong type
        // throws ClassCastException.
        if (code == 22) {
            onGuestChanged((Integer) data);
        } else if (code == 26) {
            updateClock((Integer) data);
        } else if (code == 25) {
            if (tripInfoHandler != null) {
                tripInfoHandler.checkReloginLimit();
            }
        } else if (code == 1006) {
            onTripStatusChanged((Integer) data);
        } else if (code == 1016) {
            onNotice((NotifyItem) data);
        } else if (code == 1002) {
            waitStrategy.handleEvent((MainActivity.OptionsMenuHelper) data);
        } else if (code == 1017) {
            ((NotifyCommandLayout) activity.findViewById(R.id.notify_command_layout)).setItemsAndShow((List<NotifyItem>) data, true);
        }
    }

    protected ScreenView createWaitStrategy(TripWaitInput info) {
        // The first matching flag wins, in the order 4, 2, 8, 16, 1, 32. For example, flags 1 and
        // 4 together give TripWaitPanel. No match gives WaitStatusPresenter.
        if (info.hasFlag(4)) {
            return new TripWaitPanel(this);
        } else if (info.hasFlag(2)) {
            return new WaitAlertScreen(this);
        } else if (info.hasFlag(8)) {
            return new CompactWaitScreen(this);
        } else if (info.hasFlag(16)) {
            return new TripWaitRow(this);
        } else if (info.hasFlag(1)) {
            return new BasicWaitScreen(this);
        } else if (info.hasFlag(32)) {
            return new NearLostWaitScreen(this);
        }
        return new WaitStatusPresenter(this);
    }

    /**
     * Returns null when the layout or the button is missing; with an empty number it returns
     * whatever hotlineNumberButton already held.
     */
    @Deprecated
    public IconTextButton bindHotlineSupport(View view) {
        View hotlineLayout = view.findViewById(R.id.TripWaitFragment_hotline_support_kt);
        if (hotlineLayout == null) {
            return null;
        }
        String phone = AppSettings.getValue("HOTLINE_NUMBER");
        if (!TextUtils.isEmpty(phone)) {
            hotlineLayout.setVisibility(View.VISIBLE);
            hotlineNumberButton = view.findViewById(R.id.trip_number_hotline);
            if (hotlineNumberButton == null) {
                return null;
            }
            waitStrategy.setTextValue(hotlineNumberButton.getTextView(), phone);
        } else {
            hotlineLayout.setVisibility(View.GONE);
        }
        return hotlineNumberButton;
    }

    /**
     * With an empty number, the support view is hidden and the field is returned unchanged, which
     * may be null.
     */
    public IconTextButton bindHotlineNumber(View view) {
        String phone = AppSettings.getValue("HOTLINE_NUMBER");
        if (!TextUtils.isEmpty(phone)) {
            hotlineNumberButton = view.findViewById(R.id.trip_number_hotline);
            if (hotlineNumberButton == null) {
                return null;
            }
            waitStrategy.setTextValue(hotlineNumberButton.getTextView(), phone);
        } else {
            View hotlineSupport = view.findViewById(R.id.TripWaitFragment_hotline_support_kt);
            hotlineSupport.setVisibility(View.GONE);
        }
        return hotlineNumberButton;
    }

    public IconTextButton bindPaymentHotline(View view) {
        String phone = AppSettings.getValue("HOTLINE_PAYMENT");
        if (!TextUtils.isEmpty(phone)) {
            hotlinePaymentButton = view.findViewById(R.id.trip_payment_hotline);
            if (hotlinePaymentButton == null) {
                return null;
            }
            // The payment number is set as hint text, while the hotline number is set as text
            // value.
            waitStrategy.setHintText(hotlinePaymentButton.getTextView(), phone);
        } else {
            View hotlineSupport = view.findViewById(R.id.TripWaitFragment_hotline_support_payment);
            hotlineSupport.setVisibility(View.GONE);
        }
        return hotlinePaymentButton;
    }

    public void checkAppUpdate() {
        LogHelper.logDebug("loadAppApi IS_UPDATE ===" + activity.getSession().hasFlag(128));
        // The alert needs both the SessionHolder switch and session flag 128; tapping it closes
        // all dialogs and runs the update check with an empty callback.
        if (!SessionHolder.getInstance().enabled || !activity.getSession().hasFlag(128)) {
            alertLayout.removeItem(TripWaitFlag.UPDATE_APP);
            return;
        }
        AlertItem alert = new AlertItem(TripWaitFlag.UPDATE_APP, activity.getString(R.string.setting_check_update_trip_wait_alert));
        alert.clickListener = v -> {
            activity.dismissAllDialogs();
            MainHelpers.checkForUpdate(activity, data -> {
            });
        };
        alertLayout.show(alert);
    }

    public void bindHotlineList(View view) {
        List<AppSettings.HotlineNumber> numbers = AppSettings.getHotlineNumbers(activity);
        RecyclerView hotlineRecyclerview = view.findViewById(R.id.TripWaitFragment_listview_hotline);
        if (CommonUtils2.isEmptyList(numbers)) {
            UiUtils.hideView(hotlineRecyclerview);
            return;
        }
        // Both entries are inserted at index 0, so the final order is the hotline, then the
        // payment line, then the configured numbers.
        String payHotLine = AppSettings.getValue("HOTLINE_PAYMENT");
        if (!TextUtils.isEmpty(payHotLine)) {
            AppSettings.HotlineNumber number = new AppSettings.HotlineNumber(activity.getString(R.string.wait_hotline_payment_1), payHotLine);
            numbers.add(0, number);
        }
        String hotLine = AppSettings.getValue("HOTLINE_NUMBER");
        if (!TextUtils.isEmpty(hotLine)) {
            AppSettings.HotlineNumber number = new AppSettings.HotlineNumber(activity.getString(R.string.wait_hotline_kt), hotLine);
            numbers.add(0, number);
        }
        // Landscape uses a two-column grid and portrait a single column.
        RecyclerView.LayoutManager manager = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                new GridLayoutManager(hotlineRecyclerview.getContext(), 2) : new LinearLayoutManager(hotlineRecyclerview.getContext());
        hotlineRecyclerview.setLayoutManager(manager);
        TripWaitHotlineAdapter adapter = new TripWaitHotlineAdapter(activity, false, numbers);
        hotlineRecyclerview.setAdapter(adapter);
    }

    @Override
    public void onHeaderChanged(int event, int data) {
        // Only data is used, as a title resource; the event is ignored.
        waitStrategy.setTitleRes(data);
    }

    public void initPresenter() {
        // A new gate replaces any earlier one, so flags from an earlier view are not kept.
        alertGate = new WaitStateFlags();
    }

    public void initTripInfo() {
        tripInfoHandler = new TripWaitMessageHandler(this);
    }

    public void bindCarType(View view) {
        ExtendedTextView carTypeText = view.findViewById(R.id.car_type);
        if (carTypeText == null) {
            return;
        }
        String carType = getString(R.string.car_type_unknown);
        // Without a vehicle type, the unknown car type string is shown.
        if (activity.getSession().vehicleType != null) {
            carType = activity.getSession().vehicleType.getDisplayName();
        }
        waitStrategy.setExtendedText(carTypeText, carType);
    }

    public void onNetworkType(NetBroadcastReceiver.NetworkType type) {
        // Only GSM shows the alert; any other network type removes it.
        if (type != NetBroadcastReceiver.NetworkType.GSM) {
            alertLayout.removeItem(TripWaitFlag.NETWORK_TYPE);
            return;
        }
        AlertItem alert = new AlertItem(TripWaitFlag.NETWORK_TYPE,
                R.string.wait_alert_device_network_type_gsm);
        alertLayout.show(alert);
        activity.resetAlerts();
    }

    public void onNotice(NotifyItem item) {
        if (item == null) {
            return;
        }
        // A count-first request shows only a confirm dialog. Confirming dismisses the item, stores
        // the current time as the last article time and opens the article, and no notification
        // dialog is shown.
        if (item.timeMode == NotifyItem.TimeMode.COUNT_FIRST_REQUEST) {
            new ConfirmDialog.Builder()
                    .setMessage(R.string.alert_article_number)
                    .setOnConfirm(view -> {
                        activity.getNotificationQueue().dismissItem(item);
                        AppPreferences.setLastArticleTime(System.currentTimeMillis());
                        activity.getPresenter().openArticle();
                    })
                    .setButtonText(R.string.btn_see_notify)
                    .show(activity);
            return;
        }
        int level = item.level;
        InfoType notice = InfoType.NOTICE;
        // Level 0 opens the item's detail, and level 3 opens a survey; other levels get no click
        // action here.
        if (level == 0) {
            item.clickAction = v -> {
                activity.showFragmentDialog(NotifyDetailFragment.newInstance(item.title, null));
                activity.getNotificationQueue().dismissItem(item);
            };
        } else {
            InfoType survey = InfoType.SURVEY;
            if (level == 3) {
                item.clickAction = v -> {
                    SurveyDataModel data = new SurveyDataModel();
                    data.surveyCode = activity.getSession().vehicleInfo;
                    data.branchId = activity.getSession().profile.id;
                    try {
                        data.title = item.content;
                        // The survey id is parsed from the title; a title that is not a number
                        // gives id 0, while the content is still kept as the title.
                        data.surveyId = Integer.valueOf(item.title);
                    } catch (Exception ex) {
                        data.surveyId = 0;
                    }
                    activity.getPresenter().openSurveyWithModel(data);
                    activity.getNotificationQueue().dismissItem(item);
                };
            }
        }
        showNotification(item);
    }

    public void initStatusHandler() {
        tripStateHandler = new TripWaitBBConnectClock(this);
    }

    @Override
    public void reset() {
        // Screen-on and status bar style are restored from the manager's current values.
        activity.setScreenOn(BlackboxStatusManager.getScreenMode());
        activity.setStatusBarPrimary(BlackboxStatusManager.getSeat());
    }

    /**
     * The gates are checked in a fixed order, and the first one that fails shows its toast and
     * returns false.
     */
    protected synchronized boolean canReady() {
        if (!alertGate.isEnabled(TripWaitFlag.LOCK_TRIP)) {
            // For LOCK_TRIP, the toast is picked from the operator flags: 64 means the black box
            // is lost, 256 means a wallet error, and anything else gives the general lock message.
            boolean isLostBB = CommonUtils.hasBit(activity.getOperatorInfo().getFlags(), 64);
            if (isLostBB) {
                ToastUtil.showToastNoBackground(activity, R.string.lock_logout_alert_lost_bb);
            } else {
                boolean warning = CommonUtils.hasBit(activity.getOperatorInfo().getFlags(), 256);
                if (warning) {
                    ToastUtil.showToastNoBackground(activity, R.string.lock_when_error_min_wallet_alert);
                } else {
                    ToastUtil.showToastNoBackground(activity, R.string.lock_logout_alert);
                }
            }
            return false;
        }
        if (!alertGate.isEnabled(TripWaitFlag.BB_HAS_USER)) {
            ToastUtil.showToastNoBackground(activity, R.string.trip_wait_has_guest_alert);
            return false;
        }
        if (!alertGate.isEnabled(TripWaitFlag.BB_CONNECT_STATE)) {
            ToastUtil.showToastNoBackground(activity, R.string.trip_wait_disallow_ready_when_not_blackbox);
            return false;
        }
        // The clock connection gate is skipped when the state handler's settings say to ignore it.
        if (!tripStateHandler.settings.ignoreClockConnection
                && !alertGate.isEnabled(TripWaitFlag.CLOCK_CONNECTION)) {
            ToastUtil.showToastNoBackground(activity, R.string.trip_wait_disallow_ready_when_not_clock_connection);
            return false;
        }
        if (!alertGate.isEnabled(TripWaitFlag.FAR_VEHICLE_PRIORITY)) {
            ToastUtil.showToastNoBackground(activity, R.string.trip_wait_disallow_ready_when_far_car);
            return false;
        }
        if (!alertGate.isEnabled(TripWaitFlag.REQUIRE_JOIN_NODE)) {
            ToastUtil.showToastNoBackground(activity, R.string.trip_wait_disallow_ready_when_out_region_node);
            return false;
        }
        // Only in busy command mode does a network disconnect block ready.
        if (activity.getBooleanRes(R.bool.ALLOW_SENT_READY_BUSY_COMMAND_TO_OPERATOR)) {
            if (!BlackboxStatusManager.isNetworkConnected()) {
                ToastUtil.showToastNoBackground(activity, R.string.no_connected_operator);
                return false;
            }
        }
        return true;
    }

    /**
     * Left empty so this screen binds no toolbar of its own.
     */
    @Override
    public void bindToolbar(View view) {
    }

    @Override
    public void onBackPressed() {
        // The listener is set by createPrimaryBackHandler or createMapBackHandler; if none is set,
        // back is ignored.
        if (backPressListener != null) {
            backPressListener.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments from newInstance; the parcelable decides which strategy and layout are
        // used.
        tripWaitInput = getArguments().getParcelable("tripWaitInput");
        waitStrategy = createWaitStrategy(tripWaitInput);
        layoutResId = waitStrategy.getLayoutId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // These settings can change outside the app, so they are checked again on every resume.
        checkLocationMode();
        checkPowerSaveMode();
        checkNotificationChannel();
        checkDoNotDisturb();
        clickCount = -1;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passes the stop to the strategy after the base class handles it.
        waitStrategy.onStop();
    }

    @Override
    public synchronized void onResponse(Packet packet) {
        // Ignored until initTripInfo has run.
        if (tripInfoHandler != null) {
            tripInfoHandler.onResponse(packet);
        }
    }

    @Override
    public void onBlackBoxEvent(int event, int data) {
        // While the black box is not ready, the message is hidden rather than shown.
        if (!activity.isBlackBoxReady()) {
            waitStrategy.showToast(View.GONE);
            return;
        }
        activity.resetAlerts();
        waitStrategy.showMessage(data);
    }

    @Override
    public void onStatusUpdate(int state) {
        // Needs statusHandler, so this must not run before onViewCreated.
        statusHandler.onConnectionStatus(state);
    }

    public void onDataReceived(UpdateStateAck data) {
        waitStrategy.showItem(data);
    }

    @Override
    public void onLayoutChanged(int event, int data) {
        waitStrategy.setLayoutType(data);
    }

    protected void onTripStatusChanged(int status) {
        // The previous status is passed in before it is replaced, so handleLockStatus can see a
        // change. For example: from 4 to 0, the unlock dialog shows (if locking is enabled), the
        // alert clears, and 0 is stored.
        handleLockStatus(status, lastTripStatus);
        if (lastTripStatus != status) {
            lastTripStatus = status;
            // Written only when the status changed, so repeated equal statuses cause no write.
            AppPreferences.setUpdateLockStatus(status);
        }
    }
}

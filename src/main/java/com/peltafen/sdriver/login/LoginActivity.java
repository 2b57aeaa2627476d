/*
 * Runs the driver login screen. onCreate loads the stored driver row, restores saved credentials
 * when no row exists yet, fills the user-name, password and plate inputs, and switches the screen
 * into one of two states depending on whether a trip is open and the session is available. The
 * login button and the keyboard's Go action both call startLogin, a fixed chain of checks in which
 * each failing check shows its own dialog and stops the chain; when every check passes, a
 * LoginTask is executed. onLoginResponse, onReloginResponse and onLoginSuccess handle the server's
 * acknowledgement. The methods share the session User, currentTrip and the inputLayouts map, and
 * many failure paths disconnect the shared TcpClient.
 */
package com.peltafen.sdriver.login;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.BleSupport;
import com.peltafen.base.base.KeyboardVisibilityWatcher;
import com.peltafen.model.parcelable.LoginModel;
import com.peltafen.model.parcelable.ReloginModel;
import com.peltafen.module.blackbox.BlackBoxConfig;
import com.peltafen.module.blackbox.BlackBoxService;
import com.peltafen.module.blackbox.BlackBoxServiceModel;
import com.peltafen.module.blackbox.EventBusHelper;
import com.peltafen.sdriver.general.ActivityNavigator;
import com.peltafen.sdriver.general.ScreenRoute;
import com.peltafen.sdriver.general.SoundModeHelper;
import com.peltafen.sdriver.getstart.ScreenLoadActivity;
import com.peltafen.sdriver.login.restrictapp.FakedLocationAppActivity;
import com.peltafen.sdriver.login.restrictapp.RequieUninstallAppActivity;
import com.peltafen.sdriver.main.SessionHolder;
import com.peltafen.sdriver.main.common.DriverOption;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.ImageEditTextLayout;
import com.peltafen.widget.image.RecyclingImageView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import unnamed.AppConstants;
import unnamed.AppContext;
import unnamed.AppPreferences;
import unnamed.AppSettings;
import unnamed.BaseDialog;
import unnamed.BitOps;
import unnamed.ByteSerializer;
import unnamed.ResponseCallback;
import unnamed.CommonUtils;
import unnamed.CommonUtils2;
import unnamed.CompanyTable;
import unnamed.ConfirmDialog;
import unnamed.CredentialStore;
import unnamed.DebugUtils;
import unnamed.DeviceConfigRequest;
import unnamed.DeviceType;
import unnamed.DialogBuilder;
import unnamed.LoadingDialogHelper;
import unnamed.LocationMode;
import unnamed.LogHelper;
import unnamed.LoginAck;
import unnamed.LoginCacheHelper;
import unnamed.LoginRequest;
import unnamed.PostSyncAction;
import unnamed.R;
import unnamed.ResultCallback2;
import unnamed.ServerAddress;
import unnamed.StatusTable;
import unnamed.SyncRetryDialog;
import unnamed.TabletMessage;
import unnamed.TcpClient;
import unnamed.ThreeButtonDialog;
import unnamed.ToastUtil;
import unnamed.Trip;
import unnamed.TripDao;
import unnamed.TripSender;
import unnamed.TripUpload;
import unnamed.UiUtils;
import unnamed.User;

/**
 * Màn hình đăng nhập ứng dụng.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener,
        KeyboardVisibilityWatcher.KeyboardVisibilityListener {

    /**
     * Trip read from TripDao in onCreate; null means no trip is open. Together with the session's
     * availability it decides isSessionInactive. setInWorkState clears it, and uploadWorkedTrip
     * sends it to the server.
     */
    protected Trip currentTrip;

    private IconTextButton loginButton;

    /**
     * Input fields keyed by their view resource id, filled by bindInputLayout. checkInputNotEmpty
     * and setInputsEnabled iterate over every entry, while createSession and buildLoginRequest
     * read single fields by id.
     */
    protected SparseArray<ImageEditTextLayout> inputLayouts;

    private KeyboardVisibilityWatcher keyboardHandler;

    /**
     * Update dialog built and shown in onLoginSuccess from the acknowledgement's app update data.
     */
    private DownloadAppDialog loginTask;

    /**
     * Set only when checkSessionOnOtherApp finds a conflicting package, so that onActivityResult
     * can forward results to the dialog it opened.
     */
    private ConfirmAppDialog sessionConflictTask;

    /**
     * Driver row loaded in onCreate. Most methods dereference it and its companyInfo, which is why
     * onCreate stops before building the views when either is missing.
     */
    private User session;

    /**
     * False until the first do-not-disturb prompt is shown. After that, later failures show the
     * three-button dialog instead.
     */
    private boolean dndRequested = false;

    /**
     * Plays the same first-prompt versus later-prompt role for the overlay permission that
     * dndRequested plays for do-not-disturb.
     */
    private boolean overlayRequested = false;

    /**
     * True when the stored row has id 0. It triggers credential restore in onCreate, makes
     * createSession mark the new row as a first login, and moves the fake-location check from
     * startLogin to onLoginResponse.
     */
    private boolean isNewSession = false;

    /**
     * Created only in onLoginReady, when the blackbox is enabled and paired. It receives every
     * TabletMessage delivered to onEvent.
     */
    private CardLoginHandler cardLoginHandler;

    /* Hàm kiểm tra cấu hình Android Go của thiết bị */
    private void checkDeviceConfig() {
        // Checks the network first so that no request is built while offline; the toast is the
        // only feedback in that case.
        if (!isNetworkConnected()) {
            ToastUtil.showToastNoBackground(this, R.string.confirm_not_network);
            return;
        }

        // Read once and captured by the callbacks, so the dialog names the account that was
        // checked even if the field changes while the request runs.
        final String userName = inputLayouts.get(R.id.login_user_name)
                                            .getText();

        new DeviceConfigRequest().showProgress(true, this)
                .setProgressMessage("Đang kiểm tra cấu hình cho thiết bị Android Go")
                .withParams(new DeviceConfigRequest.DriverCodeRequest(userName))
                .onFailure(result -> ToastUtil.showToastNoBackground(this,
                        null != result ? result.message
                                : "Không kiểm tra được quyền trên hệ thống"))
                .onError((c, result) -> ToastUtil.showToastNoBackground(this,
                        null != result ? result.message
                                : "Không kiểm tra được quyền trên hệ thống"))
                .onSuccess(result -> {
                    int deviceType = result.deviceType;
                    // Only device type 3 is accepted. Any other value, for example 1, shows the
                    // contact-admin dialog and login does not continue.
                    if (3 != deviceType) {
                        new ConfirmDialog.Builder()
                                .setMessage("Thiết bị chưa được cấu hình là hệ điều hành Android Go từ hệ thống cho tài khoản \""
                                        + userName
                                        + "\". Liên hệ quản trị để cấu hình cho thiết bị này")
                                .setButtonText(R.string.btn_dismiss)
                                .show(this);
                    } else {
                        // Stores the type as a DeviceType found by its ordinal, then reruns
                        // startLogin from its first check.
                        AppPreferences.setAdminSystemType((DeviceType) CommonUtils2.fromOrdinal(DeviceType.class, deviceType));
                        startLogin();
                    }
                });
    }

    /* A low-RAM device must be configured as Android Go before login; otherwise the system is asked. */
    private boolean checkDeviceConfigPassed() {
        // Devices that do not report low RAM, or where the service is unavailable, pass without
        // asking the server.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager != null && manager.isLowRamDevice() && !isAndroidGo()) {
            checkDeviceConfig();
            return false;
        }
        return true;
    }

    /* Login needs the dispatch server address. */
    private boolean checkNetworkConfigPassed() {
        // With no server address the only way out is the restart dialog.
        if (null == DebugUtils.getServerAddress()) {
            showLoginFailRestart(R.string.login_alert_false);
            return false;
        }
        return true;
    }

    /**
     * Sends the open trip with a loading dialog and reports the outcome through the callback. The
     * callback gets true only when the server answers with success. Choosing the negative button
     * in the retry dialog gives false, while choosing retry calls this method again with the same
     * params, so sending repeats until it succeeds or the user gives up.
     */
    private void trySendCurrentTripWhenReloginFail(final TripSender.Params request,
                                                   final ResultCallback2<Boolean> callback) {
        // Hiện dialog thông báo đang gửi chuyến.
        LoadingDialogHelper.showLoading(this, R.string.login_send_trip_when_relogin_fail_alert);
        TripSender sender = new TripSender(new ResponseCallback<TripSender.Response>() {
            @Override
            public void onStart(int requestId) {
                // The loading dialog is closed as soon as the sender reports onStart.
                LoadingDialogHelper.hideLoading(LoginActivity.this);
            }

            @Override
            public void onError(int requestId, Throwable e) {
                showRetry();
            }

            @Override
            public void onSuccess(int requestId, TripSender.Response response) {
                LogHelper.logLabeledValue("trySentCurrentTripWhenReloginFail Response:", response);

                // A null or unsuccessful response is handled the same way as a transport error.
                if (null == response || !response.success) {
                    showRetry();
                } else {
                    if (null != callback) {
                        callback.onResult(true);
                    }
                }
            }

            private void showRetry() {
                new DialogBuilder.Builder()
                        .setMessage(R.string.login_send_trip_when_relogin_fail_alert_fail)
                        .setNegativeListener(v -> {
                            if (null != callback) {
                                callback.onResult(false);
                            }
                        })
                        .setPositiveText(R.string.btn_retry)
                        .setPositiveListener(v -> trySendCurrentTripWhenReloginFail(request, callback))
                        .show(LoginActivity.this);
            }
        });
        sender.send(request);
    }

    /**
     * Builds a new User row from the current inputs and the acknowledgement's profile, then
     * inserts it into StatusTable. The inserted id is the success signal: onLoginResponse requires
     * id > 0, while onReloginResponse rejects only -1.
     */
    private User createSession(LoginAck loginAck) {
        final String bsx = inputLayouts.get(R.id.login_bsx)
                                       .getText();
        // The plate comparison ignores case, so entering "ab123" against a stored "AB123" keeps
        // the stored bluetooth config.
        if (!bsx.equalsIgnoreCase(this.session.vehiclePlate)) {
            // A different plate removes the BLUETOOTH_CONFIG entry from both stores, so the new
            // plate does not reuse the value kept under that key.
            AppPreferences.removeKey("BLUETOOTH_CONFIG");
            BlackBoxConfig.removeKey(getApplicationContext(), "BLUETOOTH_CONFIG");
        }

        User account = new User();
        account.vehiclePlate = bsx;
        account.userName = inputLayouts.get(R.id.login_user_name)
                                       .getText();
        account.password = inputLayouts.get(R.id.login_password)
                                       .getText();
        // The new row starts as not available; setInWorkState is the place that sets it back to
        // available.
        account.setAvailable(false);
        // firstLogin stays true once set: it is true for a new session or when the previous row
        // was already a first login.
        account.firstLogin = isNewSession || this.session.firstLogin;
        account.lastUpdate = System.currentTimeMillis();
        account.applyProfile(loginAck);
        account.id = StatusTable.insert(this, account);
        return account;
    }

    /**
     * Hàm kiểm tra quyền cho phép Không được làm phiền (DND) của ứng dụng.
     */
    private boolean checkDoNotDisturbPermission() {

        if (SoundModeHelper.hasDndAccess(this)) {
            return true;
        }

        if (isAndroidGo()) {
            return true;
        }

        if (!dndRequested) {
            dndRequested = true;
            new ConfirmDialog.Builder()
                    .setMessage(R.string.permission_require_do_not_disturb_on_nougat)
                    .setButtonText(R.string.permission_btn_setting)
                    .setOnConfirm(v -> SoundModeHelper.openDndSettings(this))
                    .show(this);
        } else {
            new ThreeButtonDialog(this, R.string.permission_require_do_not_disturb_on_nougat_1)
                    .setFirstButton(R.string.btn_check_system, v -> checkDeviceConfig())
                    .setSecondButton(R.string.btn_restart, v -> restartApp())
                    .setThirdButton(R.string.btn_setting, v -> SoundModeHelper.openDndSettings(this))
                    .show();
        }
        return false;
    }

    /* Hàm kiểm tra quyền Overlay. */
    private boolean checkOverlayPermission() {
        // The overlay requirement applies only when BLE is supported and no session is active; in
        // every other case the method returns true without prompting.
        if (BleSupport.isSupported() && isSessionInactive()) {
            if (isAndroidGo()) {
                return true;
            }
            // When overlays are not allowed, the method shows either the first simple prompt or
            // the later three-button dialog and returns false.
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                if (!overlayRequested) {
                    overlayRequested = true;
                    new ConfirmDialog.Builder().setMessage(R.string.permission_settings_can_write_dislay_over_load)
                                                    .setButtonText(R.string.btn_setting)
                                                    .setOnConfirm(v -> UiUtils.requestOverlayPermission(this))
                                                    .show(this);
                } else {
                    new ThreeButtonDialog(this, R.string.permission_settings_can_write_dislay_over_load_1)
                            .setFirstButton(R.string.btn_check_system, v -> checkDeviceConfig())
                            .setSecondButton(R.string.btn_restart, v -> restartApp())
                            .setThirdButton(R.string.btn_setting, v -> UiUtils.requestOverlayPermission(this))
                            .show();
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true when login must stop. The setting holds semicolon-separated package names; for
     * example "a.b;c.d" is checked as "a.b" and "c.d". The first exact, case-sensitive match among
     * installed apps opens the uninstall screen. An empty or missing setting never blocks login.
     */
    private boolean checkRequiredUninstallApp() {
        String uninstallApps = AppSettings.getValue("REQUIRED_UNINSTALL_APP");
        if (TextUtils.isEmpty(uninstallApps)) {
            return false;
        }

        List<ApplicationInfo> appInfos = UiUtils.getInstalledApps(this);
        String[] pkgNames = uninstallApps.split(";");

        for (String pkgName : pkgNames) {
            for (ApplicationInfo appInfo : appInfos) {
                if (appInfo.packageName.equals(pkgName)) {
                    startActivity(new Intent(this, RequieUninstallAppActivity.class));
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Shows a single toast and stops at the first empty field, even when several fields are empty.
     */
    private boolean checkInputNotEmpty() {
        for (int i = 0; i < inputLayouts.size(); i++) {
            ImageEditTextLayout inputTxtLayout = inputLayouts.valueAt(i);
            if (inputTxtLayout.getText()
                              .isEmpty()) {
                ToastUtil.showToastNoBackground(this, R.string.login_alert_empty);
                return false;
            }
        }

        return true;
    }

    /**
     * Hiển thị thông báo lỗi đăng nhập và ngắt kết nối tới Server
     */
    protected void showLoginFail(Object message) {
        showLoginFailWithAction(message, null);
    }

    /**
     * The click listener may be null, as it is when called from showLoginFail. The TCP disconnect
     * happens right after the dialog is shown.
     */
    protected <T> void showLoginFailWithAction(T message, View.OnClickListener clickListener) {
        LogHelper.logDebug("loginFail >>>>>>>>>>>>>>>>>>>>>>>");
        showAppDialog(new ConfirmDialog(this, message, clickListener));

        // hủy hết giao dịch TCP hiện tại
        TcpClient.getInstance()
                 .disconnect();
    }

    /**
     * Hàm quay về màn Đăng nhập khi phát hiện Login key chuyến hiện tại hết hạn.
     */
    protected void showLoginFailNotSessionKey() {
        // Runs in this order: drop the TCP link, delete the stored trip, reset to the work state
        // (which also clears currentTrip), then rerun the whole login check chain.
        LogHelper.logDebug("loginFailNotSessionKey >>>>>>>>>>>>>>>>>>>>>>>");

        // hủy hết giao dịch TCP hiện tại
        TcpClient.getInstance()
                 .disconnect();
        // xóa chuyến hiện tại
        if (null != currentTrip) {
            TripDao.deleteTripById(getApplicationContext(), currentTrip.tripId);
        }
        // về màn đăng nhập
        setInWorkState(null);
        startLogin();
    }

    /* Hiển thị dialog hỏi lại nếu đăng nhập không thành công */
    protected void showRetryDialog(Object message, final boolean offlineMode) {
        // The positive button leads to exitApp and the registration screen; the negative button
        // only sets the retry label.
        new DialogBuilder.Builder().setMessage(message)
                                   .setPositiveListener(v -> exitApp(offlineMode))
                                   .setPositiveText(R.string.btn_registry)
                                   .setNegativeText(R.string.btn_login_retry)
                                   .show(this);
        // hủy hết giao dịch TCP hiện tại
        TcpClient.getInstance()
                 .disconnect();
    }

    protected void showErrorAlert(Object message, boolean offlineMode) {
        new ConfirmDialog.Builder().setMessage(message)
                                        .setOnConfirm(v -> exitApp(offlineMode))
                                        .show(this);
        // hủy hết giao dịch TCP hiện tại
        TcpClient.getInstance()
                 .disconnect();
    }

    /**
     * A new session has not yet passed the fake-location check, because startLogin skips it for
     * new sessions, so it is checked here. If fake location is found, the saved row becomes the
     * session (keeping the old company info), the TCP link is dropped and the screen returns to
     * the logged-out state. If none is found, the main screen opens with SessionHolder enabled.
     */
    protected void onLoginResponse(LoginAck loginAck) {
        User account = createSession(loginAck);

        if (account.id > 0L) {
            // Credentials are saved only after the row insert succeeds.
            CredentialStore.saveCredentials(LoginActivity.this, account);
            CredentialStore.clearPrefs();

            if (isNewSession && checkFakeLocation(false)) {
                account.companyInfo = this.session.companyInfo;
                this.session = account;
                // hủy hết giao dịch TCP hiện tại
                TcpClient.getInstance()
                         .disconnect();
                setLoggedOutState(null);
            } else {
                // Thực hiện chuyển form
                LoginModel mode = new LoginModel();
                mode.driverName = loginAck.driverName;
                mode.companyName = loginAck.companyName;
                mode.notice = loginAck.notice;

                // Đến màn hình chính
                SessionHolder.getInstance().enabled = true;
                startMainActivity(mode);
            }
        } else {
            // Báo lỗi sql
            showLoginFail(R.string.login_wrong_update_user);
        }
    }

    /**
     * Hàm hiển thị thông báo lỗi đăng nhập và ngắt kết nối tới Server. Nút xác nhận bấm sẽ khởi động
     * lại ứng dụng.
     */
    protected <T> void showLoginFailRestart(T message) {
        LogHelper.logDebug("loginFail >>>>>>>>>>>>>>>>>>>>>>>");
        new DialogBuilder.Builder().setMessage(message)
                                   .setPositiveText(R.string.btn_restart)
                                   .setPositiveListener(v -> restartApp())
                                   .show(this);
        // hủy hết giao dịch TCP hiện tại
        TcpClient.getInstance()
                 .disconnect();
    }

    // Nạp giao diện màn hình
    protected void initViews() {
        setupLogo();
        // khai báo các inputLayout

        inputLayouts = new SparseArray<>();
        bindInputLayout(R.id.login_user_name, getUserName());
        // mật khẩu mặc định là ký tự *
        bindInputLayout(R.id.login_password, getPassword()).getEditText()
                                                             .setTransformationMethod(new PasswordTransformationMethod());
        bindInputLayout(R.id.login_bsx, getVehiclePlate());

        // Đăng nhập
        loginButton = findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);

        // Bản quyền và phiên bản ứng dụng
        ExtendedTextView tvCopyright = findViewById(R.id.about_copyright);
        tvCopyright.setText(getString(R.string.about_copyright));
        tvCopyright.append(" - ");
        tvCopyright.append(UiUtils.getVersionName(this));

        tvCopyright.setOnClickListener(v -> ActivityNavigator.openDeveloperGuarded(this));

        // When isAppReady is true, the server address is shown as host:port. If no user name is
        // stored, all three fields are filled with "review_placeholder". Binding the same ids
        // again replaces the map entries, so the map still holds three fields.
        if (isAppReady()) {
            ExtendedTextView tvDebugIP = findViewById(R.id.debug_show_ip);
            if (null != tvDebugIP) {
                tvDebugIP.setVisibility(View.VISIBLE);
                ServerAddress server = DebugUtils.getServerAddress();
                if (null != server) {
                    tvDebugIP.setText(server.getHost());
                    tvDebugIP.append(":");
                    tvDebugIP.append(String.valueOf(server.getPort()));
                }
            }

            if (TextUtils.isEmpty(getUserName())) {
                bindInputLayout(R.id.login_user_name, "review_placeholder");
                bindInputLayout(R.id.login_password, "review_placeholder");
                bindInputLayout(R.id.login_bsx, "review_placeholder");
            }
        }

        // Hiển thị hotline
        updateHotline((ExtendedTextView) findViewById(R.id.login_hotline));

        // Sự kiện ẩn, hiện bàn phím ảo
        View rootView = findViewById(R.id.login_root_view);
        keyboardHandler = new KeyboardVisibilityWatcher(rootView);
        keyboardHandler.setListener(this);
        // cấu hình mặc định để ẩn bàn phím khi màn hình đăng nhập hiển thị
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Lấy thông tin phiên được truyền vào, nếu không có thì tạo mới.
        Parcelable parcelableExtra = getIntent().getParcelableExtra("AVAILABLE_SESSION");
        final WorkedTranferData oldSession;
        if (null != parcelableExtra) {
            oldSession = (WorkedTranferData) parcelableExtra;
        } else {
            oldSession = new WorkedTranferData();
            oldSession.listener = LoginFailureAction.START_APP;
        }

        LogHelper.logDebug(CommonUtils.newBuilder("LoginActivity WorkedTranferData: leaveAccountType = ")
                                      .append(oldSession.listener)
                                      .toString());

        // The names are misleading: setInWorkState enables the inputs and labels the button "in
        // work", while setLoggedOutState disables them and labels it "login". Each state hands the
        // prior data to a different dispatch method.
        if (isSessionInactive()) {
            // Theo dữ liệu mới đăng ký:
            setInWorkState(oldSession);
        } else {
            // Theo session đăng nhập hiện tại.
            setLoggedOutState(oldSession);
        }
    }

    /**
     * Xóa dữ liệu đăng nhập, thoát về màn Đăng ký lái xe.
     */
    public void exitApp(boolean offlineTrip) {
        CompanyTable.deleteAll(getApplicationContext());
        AppPreferences.setRegisterDevice(false);

        User user = new User();
        user.setAvailable(true);
        user.lastUpdate = System.currentTimeMillis();
        StatusTable.save(getApplicationContext(), user);

        ActivityNavigator.openRegister(this, offlineTrip);
        finish();
    }

    /* Hàm đăng nhập lại. */
    protected void relogin(ReloginModel reloginModel) {
        // Unlike onLoginResponse, this sets SessionHolder to disabled before opening the main
        // screen.
        SessionHolder.getInstance().enabled = false;
        startMainActivity(reloginModel);
    }

    /**
     * Hàm kiểm tra hồ sơ lái đang sử dụng trên phiên làm việc khác.
     */
    public boolean checkSessionOnOtherApp() {
        if (!isSessionInactive()) {
            return false;
        }

        AppSettings.RequiredInstallConfig config = AppSettings.getRequiredInstallConfig();

        if (config.active && !config.packageName.equalsIgnoreCase(getPackageName())) {
            sessionConflictTask = new ConfirmAppDialog(this, config);
            sessionConflictTask.show();
            return true;
        }
        return false;
    }

    /**
     * Hàm kiểm tra giờ hệ thống với giờ server
     */
    public boolean checkServerTimeDiff(long serverTime) {
        // The server time is shifted by fixed offsets before comparing. For example, with
        // config.time 60, a 90000 ms gap gives 90 > 60 and blocks login. A 60999 ms gap divides to
        // 60 and passes. A negative config.time turns the check off.
        long correctTime = serverTime - 25200000L + 2000L;
        long systemTime = System.currentTimeMillis();

        AppSettings.VerifyTimeConfig config = AppSettings.getVerifyTime();

        // Không kiểm tra thời gian
        if (config.time < 0) {
            return true;
        }

        long diff = Math.abs(systemTime - correctTime);

        //diff in second unit.
        if ((diff / 1000) > config.time) {
            // ẩn dialog đang hiển thị
            LoadingDialogHelper.hideLoading(LoginActivity.this);
            new ConfirmDialog.Builder().setMessage(getString(R.string.diff_time_app_with_server,
                    CommonUtils2.formatDateTimeSeconds(correctTime),
                    CommonUtils2.formatDateTimeSeconds(systemTime)))
                                            .setOnConfirm(v -> {
                                                LoadingDialogHelper.hideLoading(LoginActivity.this);
                                                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                                intent.putExtra("SERVER_TIME", serverTime);
                                                // Opens date settings with request code 2014 and the
                                                // server time as an extra. onActivityResult checks
                                                // again only if the result intent carries a positive
                                                // SERVER_TIME.
                                                startActivityForResult(intent, 2014);
                                            })
                                            .setButtonText(R.string.btn_setting)
                                            .show(this);
            TcpClient.getInstance()
                     .disconnect();
            return false;
        }
        return true;
    }

    /* Hàm xử lý sau khi đăng nhập lại thành công. */
    protected void onReloginResponse(LoginAck loginAck) {
        // Only id -1 counts as failure here. On success the new row replaces the session, and a
        // fresh START_APP transfer is dispatched through the logged-out state.
        final User account = createSession(loginAck);
        if (account.id == -1L) {
            // Báo lỗi sql
            showLoginFail(R.string.login_wrong_update_user);
        } else {
            account.companyInfo = this.session.companyInfo;
            this.session = account;

            WorkedTranferData oldSession = new WorkedTranferData();
            oldSession.listener = LoginFailureAction.START_APP;

            setLoggedOutState(oldSession);
        }
    }

    /**
     * Returns true when login must stop. The ENABLE_FAKE_LOCATION setting turns both checks off.
     * The system mock-location setting is checked first; after that, any installed mock-location
     * app that is not in the allowed list also blocks login.
     */
    public boolean checkFakeLocation(boolean offlineTrip) {
        // Kiểm tra nguồn location
        if (AppSettings.getBoolean("ENABLE_FAKE_LOCATION")) {
            return false;
        }
        // 1. Mock location
        if (UiUtils.isMockLocationEnabled(this)) {
            new ConfirmDialog.Builder().setMessage(R.string.login_error_require_disable_mock_location)
                                            .setOnConfirm(v -> UiUtils.openDeveloperSettings(this))
                                            .show(this);
            return true;
        }

        // 2. App fake location
        if (!CommonUtils2.isEmpty(UiUtils.listMockLocationAppsExcluding(this, AppSettings.getFakeLocationAppsConfig().allowedApps))) {
            new ConfirmDialog.Builder().setMessage(R.string.login_error_require_uninstall_app_fake_location)
                                            .setOnConfirm(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The uninstall screen receives the offline flag,
                                                    // driver code, plate and company id of the current
                                                    // session.
                                                    Intent intent = new Intent(LoginActivity.this, FakedLocationAppActivity.class);
                                                    intent.putExtra("IS_WORKOUT", offlineTrip);
                                                    intent.putExtra("DRIVER_CODE", session.userName);
                                                    intent.putExtra("VEHICLE_PLATE", session.vehiclePlate);
                                                    intent.putExtra("COMPANY_ID", session.companyInfo.id);
                                                    startActivity(intent);
                                                }
                                            })
                                            .show(this);
            return true;
        }

        return false;
    }

    /**
     * Bật hoặc tắt tất cả inputs trong màn hình đăng nhập.
     */
    protected void setInputsEnabled(boolean enabled) {
        // Only the EditText inside each layout is toggled, so the layout's other views keep their
        // state.
        for (int i = 0; i < inputLayouts.size(); i++) {
            ImageEditTextLayout inputTxtLayout = inputLayouts.valueAt(i);
            EditText inputTxt = inputTxtLayout.getEditText();
            inputTxt.setEnabled(enabled);
        }
    }

    /**
     * The order matters because each check that fails shows its own dialog and returns.
     * checkSessionOnOtherApp, checkRequiredUninstallApp and checkFakeLocation use the opposite
     * sense: true means stop. Several dialogs call startLogin again, such as location acceptance
     * and a passed device check, so the chain always reruns from the top.
     */
    protected void startLogin() {
        if (checkSessionOnOtherApp()) {
            return;
        }

        if (!checkLegalPackageName()) {
            return;
        }

        if (!checkDeviceConfigPassed()) {
            return;
        }

        if (!checkNetworkConfigPassed()) {
            return;
        }

        if (!checkLocationMode()) {
            return;
        }

        if (checkRequiredUninstallApp()) {
            return;
        }

        if (!checkInputNotEmpty()) {
            return;
        }

        if (!checkDoNotDisturbPermission()) {
            return;
        }

        if (!checkOverlayPermission()) {
            return;
        }

        // The network is checked again here, after the permission dialogs, just before the request
        // is built.
        if (!isNetworkConnected()) {
            ToastUtil.showToastNoBackground(this, R.string.confirm_not_network);
            return;
        }

        // New sessions skip this check here; onLoginResponse runs it after the server replies.
        if (!isNewSession && checkFakeLocation(false)) {
            return;
        }

        new LoginTask(this, new LoginMessageHandler(this)).execute();
    }

    public void loadData() {
        downloadData(null);
    }

    /**
     * A null value keeps the field's current text. Registering this class as editor listener makes
     * the keyboard's Go action start login, and put replaces any earlier entry with the same id.
     */
    protected ImageEditTextLayout bindInputLayout(int resId, String data) {
        ImageEditTextLayout inputLayout = findViewById(resId);
        if (data != null) {
            inputLayout.setText(data);
        }
        inputLayout.setEditorActionListener(this);
        inputLayouts.put(resId, inputLayout);
        return inputLayout;
    }

    /**
     * Nạp dữ liệu từ server.
     */
    public void downloadData(SyncRetryDialog.SyncListener listener) {
        // Wraps the caller's listener so the hotline is refreshed after every completed sync. A
        // null listener is allowed.
        SyncRetryDialog syncTask = new SyncRetryDialog(this, getSession(), new SyncRetryDialog.SyncListener() {
            @Override
            public void onComplete(BaseDialog dialog, Object result) {
                updateHotline((ExtendedTextView) findViewById(R.id.login_hotline));
                if (null != listener) {
                    listener.onComplete(dialog, result);
                }
            }

            @Override
            public void onRetry(BaseDialog dialog) {
                if (null != listener) {
                    listener.onRetry(dialog);
                }
            }
        });

        // A separate completion hook runs PostSyncAction. The dialog is registered with
        // showAppDialog before startSync begins.
        syncTask.setCompleteListener((dialog, result) -> {
            PostSyncAction action = new PostSyncAction(LoginActivity.this);
            action.run();
        });

        showAppDialog(syncTask);
        syncTask.startSync();
    }

    /**
     * Hàm cập nhật số hotline.
     */
    protected void updateHotline(ExtendedTextView hotlineView) {
        // The server setting takes priority over the bundled string, and the view is hidden only
        // when both are empty. A null view is tolerated when setting the text.
        String hotlineNumber = AppSettings.getValue("HOTLINE_NUMBER");
        if (TextUtils.isEmpty(hotlineNumber)) {
            hotlineNumber = getString(R.string.HOTLINE_NUMBER);
        }

        if (!TextUtils.isEmpty(hotlineNumber)) {
            UiUtils.showView(hotlineView);
            if (null != hotlineView) {
                hotlineView.setText(getString(R.string.login_hotline, hotlineNumber));
            }
        } else {
            UiUtils.hideView(hotlineView);
        }
    }

    /**
     * Khởi chạy màn hình chính sau khi đăng nhập.
     */
    protected void startMainActivity(Parcelable mode) {
        // CLEAR_TOP together with NEW_TASK opens the main screen with the model under "Message",
        // and finish removes the login screen.
        Intent intent = new Intent(this, ScreenRoute.MAIN.getActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Message", mode);
        startActivity(intent);

        finish();
    }

    /**
     * Called from onCreate before setContentView, so it must not touch views. It subscribes this
     * screen to the event bus and starts the blackbox service with the session's plate and xnCode.
     */
    public void onLoginReady() {
        // With the blackbox on and a box paired, a card held to the box's reader starts the login.
        if (AppPreferences.isEnableBlackbox() && BlackBoxConfig.getBlackBoxInfo(this).hasAddress()) {
            cardLoginHandler = new CardLoginHandler(this);
            EventBusHelper.registerSubscriber(this);
            BlackBoxServiceModel serviceModel = new BlackBoxServiceModel();
            serviceModel.vehiclePlate = session.vehiclePlate;
            serviceModel.xnCode = session.companyInfo.xnCode;
            startService(new Intent(this, BlackBoxService.class).putExtra("KEY_TRANSFER", serviceModel));
        }
    }

    /**
     * Nhận về thông báo từ hộp đen
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TabletMessage event) {
        // Events arrive on the main thread and are all passed to the card handler.
        cardLoginHandler.handleEvent(event);
    }

    public void setupLogo() {
        RecyclingImageView logoImageView = findViewById(R.id.login_logo);
        // Phones get a square logo sized from the dimension resource, while tablets keep the
        // layout's own size.
        if (!isTablet()) {
            int size = getDimensionPixel(R.dimen.login_logo);
            logoImageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        }
    }

    /**
     * Reads the inputs at the time of the call, takes the company fields and session key from the
     * session, and fixes appVersion at 53 and autoLogin at true.
     */
    public LoginRequest buildLoginRequest() {
        LoginRequest request = new LoginRequest();
        request.deviceId = UiUtils.getDeviceId(this);
        request.vehiclePlate = inputLayouts.get(R.id.login_bsx)
                                           .getText();
        request.userName = inputLayouts.get(R.id.login_user_name)
                                       .getText();
        request.password = inputLayouts.get(R.id.login_password)
                                       .getText();

        request.companyCode = session.companyInfo.code;
        request.companyName = session.companyInfo.name;
        request.autoLogin = true;
        request.appVersion = 53;
        request.sessionKey = session.getSessionKey();
        request.flavor = (byte) getAppFlavor().getId();
        request.osVersion = Build.VERSION.RELEASE;
        request.companyId = session.companyInfo.id;

        // Là thiết bị android.
        request.platform = 2;

        return request;
    }

    /**
     * Xử lý đăng nhập thành công, hiển thị thông báo cập nhật.
     */
    public void onLoginSuccess(LoginAck loginAck) {
        // The key goes to both the session and ByteSerializer, which is then used for later
        // messages.
        session.setSessionKey(loginAck.sessionKey);
        ByteSerializer.setSessionKey(loginAck.sessionKey);

        // A row is inserted only when the session has no stored id.
        if (session.id <= 0L) {
            createSession(loginAck);
        }

        loginTask = new DownloadAppDialog(LoginActivity.this, loginAck.appUpdate, null, true);
        loginTask.reshow();
    }

    protected String getPassword() {
        return session.password;
    }

    public void uploadWorkedTrip(final ResultCallback2<Boolean> callback) {
        // No open trip and no network both report true right away, so the caller continues as if
        // nothing needed sending.
        if (null == currentTrip) {
            if (null != callback) {
                callback.onResult(true);
            }
            return;
        }

        if (!isNetworkConnected()) {
            if (null != callback) {
                callback.onResult(true);
            }
            return;
        }

        final Trip.RateTable dataField = currentTrip.getRateTable();
        // When segment 4 exists, segments 4 and 1 are removed and segment 4's record is put back
        // with id 1. For example, ids [1, 2, 4] end up as 2 plus a record with id 1 holding
        // segment 4's data.
        final Trip.SegmentRecord backupSegment = dataField.findSegment(4);

        if (null != backupSegment) {
            dataField.removeSegmentById(4);
            dataField.removeSegmentById(1);
            backupSegment.setSegmentId(1);
            dataField.replaceSegment(backupSegment);
        }

        TripUpload tripUploadRequest = new TripUpload(currentTrip.tripId, session.id);
        tripUploadRequest.status = currentTrip.state;
        tripUploadRequest.setStartTime(currentTrip.startTime);
        tripUploadRequest.paymentType = currentTrip.paymentType;

        int blackboxEvent = tripUploadRequest.eventFlags;
        // Each flag bit is set or cleared from the matching trip option, starting from the
        // request's existing flags.
        blackboxEvent = BitOps.setBitFlag(Trip.StatusFlag.BLACKBOX_DISCONNECT, blackboxEvent, currentTrip.isOptionEnabled(DriverOption.TURN_OFF_BLACKBOX));
        blackboxEvent = BitOps.setBitFlag(Trip.StatusFlag.AUTO_CREATE_TRIP, blackboxEvent, currentTrip.isOptionEnabled(DriverOption.AUTO_CREATE_TRIP));
        tripUploadRequest.eventFlags = blackboxEvent;

        tripUploadRequest.recordData = dataField.toJsonWithTrip(currentTrip);
        tripUploadRequest.priceMethod = AppSettings.getInt("METHOD_OF_CALC_PRICE");

        // Totals come from the last segment, using manual price and manual waiting price when that
        // segment is marked manual. With no segments every total is sent as zero.
        Trip.SegmentRecord lastSegment = dataField.getLastSegment();
        if (null != lastSegment) {
            tripUploadRequest.distance = lastSegment.getEndDistance();
            tripUploadRequest.duration = lastSegment.getEndWaitTime();
            tripUploadRequest.price = lastSegment.isManualPrice() ? lastSegment.manualPrice : lastSegment.getEndPrice();
            tripUploadRequest.waitingPrice = lastSegment.isManualPrice() ? lastSegment.manualWaitingPrice : lastSegment.getEndWaitPrice();
            tripUploadRequest.totalPrice = lastSegment.getEndTotalPrice();

        } else {
            tripUploadRequest.distance = 0;
            tripUploadRequest.duration = 0;
            tripUploadRequest.price = 0;
            tripUploadRequest.waitingPrice = 0;
            tripUploadRequest.totalPrice = 0;
        }

        TripSender.Params params = new TripSender.Params(tripUploadRequest);
        User session = this.session;
        params.vehiclePlate = session.vehiclePlate;
        params.companyId = session.companyInfo.id;
        params.driverCode = session.userName;

        trySendCurrentTripWhenReloginFail(params, callback);
    }

    @Override
    public void onKeyboardHidden() {
        if (isTablet() && !isLandscape()) {
            return;
        }

        findViewById(R.id.driver_login_title).setVisibility(View.VISIBLE);
        findViewById(R.id.about_copyright_layout).setVisibility(View.VISIBLE);
    }

    protected String getUserName() {
        return session.userName;
    }

    protected String getVehiclePlate() {
        return session.vehiclePlate;
    }

    protected void setLoggedOutState(WorkedTranferData prev) {
        // The previous screen's data is dispatched through its first action.
        loginButton.setText(R.string.btn_login);
        setInputsEnabled(false);
        if (null != prev) {
            prev.dispatchFirst(this);
        }
    }

    /**
     * Thiết lập màn hình trong phiên ứng dụng, chưa đăng nhập thông tin hồ sơ lái xe, hoặc quá hạn
     * đăng nhập lâu.
     */
    protected void setInWorkState(WorkedTranferData prev) {
        // The row is saved only when its availability actually changes.
        if (!session.isAvailable()) {
            session.setAvailable(true);
            StatusTable.save(this, session);
        }
        // Clearing the stored work state and currentTrip makes isSessionInactive depend on the
        // session's availability alone.
        AppPreferences.clearWorkState();
        currentTrip = null;

        loginButton.setText(R.string.btn_in_work);
        setInputsEnabled(true);
        if (null != prev) {
            // Thực hiện sự kiện khi trả lại form đăng ký.
            prev.dispatchSecond(this);
        }
    }

    public boolean checkLocationMode() {
        // Any mode other than high accuracy blocks login unless the user accepted it earlier.
        // Choosing "allow" stores the acceptance and reruns startLogin, while "settings" only
        // opens the location settings.
        if (UiUtils.getLocationMode(getApplicationContext()) != LocationMode.HIGH_ACCURACY) {
            if (AppPreferences.isLocationModeAccepted()) {
                return true;
            }
            new DialogBuilder.Builder().setMessage(R.string.location_mode_gps_alert)
                    .setPositiveListener(view -> {
                        AppPreferences.setLocationModeAccepted(true);
                        startLogin();
                    })
                    .setPositiveText(R.string.btn_allow)
                    .setNegativeText(R.string.btn_setting)
                    .setNegativeListener(view -> UiUtils.openLocationSettings(LoginActivity.this))
                    .show(LoginActivity.this);

            return false;
        }
        return true;
    }

    public boolean checkLegalPackageName() {
        // The setting writes dots as '#'; for example "com#x#y" becomes "com.x.y". When isAppReady
        // is true, ".test" is appended before the exact comparison. An empty setting always
        // passes, and a mismatch shows a dialog that closes the app.
        String legalPackageName = AppSettings.getValue("LEGAL_APP_PACKAGE_NAME");
        if (TextUtils.isEmpty(legalPackageName)) {
            return true;
        }

        legalPackageName = legalPackageName.replaceAll("#", ".");

        // Thêm hậu tố cho package bản test.
        if (isAppReady()) {
            legalPackageName = CommonUtils.concat(legalPackageName, ".test");
        }
        String realPackageName = getPackageName();

        LogHelper.logDebug("Package hiện tại: " + realPackageName);
        LogHelper.logDebug("Package cấu hình: " + legalPackageName);

        if (legalPackageName.equals(realPackageName)) {
            return true;
        }

        new ConfirmDialog.Builder().setMessage(R.string.login_ilegal_package_name)
                .setButtonText(R.string.btn_ok)
                .setOnConfirm(v -> UiUtils.closeApp(this))
                .show(this);
        return false;
    }

    public User getSession() {
        return session;
    }

    public boolean isSessionInactive() {
        // Inactive means no open trip and a session row marked available.
        return null == currentTrip && this.session.isAvailable();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are checked in a fixed order: overlay settings, 173 for do-not-disturb, 171 for
        // fake location, then 2014 for time. A check that passes closes all dialogs and returns.
        if (requestCode == AppConstants.REQUEST_APP_SETTINGS && checkOverlayPermission()) {
            dismissAllDialogs();
            return;
        }
        if (requestCode == 173 && checkDoNotDisturbPermission()) {
            dismissAllDialogs();
            return;
        }
        // If fake location is still found, the method returns before the result reaches
        // sessionConflictTask.
        if (requestCode == 171 && checkFakeLocation(false)) {
            return;
        }
        if (requestCode == 2014 && null != data) {
            long serverTime = data.getLongExtra("SERVER_TIME", 0);
            if (serverTime > 0) {
                checkServerTimeDiff(serverTime);
            }
        }

        // Every result that did not return early is also passed to the conflict dialog when one
        // exists.
        if (sessionConflictTask != null) {
            sessionConflictTask.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.login_btn) {
            startLogin();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the splash screen has not launched, the app restarts and nothing below runs.
        if (!ScreenLoadActivity.launched) {
            restartApp();
            return;
        }

        // Hủy mọi giao dịch TCP đang còn
        TcpClient.getInstance()
                 .disconnect();

        // Background apps are killed using the configured kill list and not-kill list.
        UiUtils.killBackgroundApps(this, AppSettings.getKilledApps(), AppSettings.getNotKilledApps());
        setStatusBarColor2(ContextCompat.getColor(this, R.color.toolbar_header_color));

        // Lấy thông tin người lái xe
        try {
            // ưu tiên lấy thông tin lấy được trên DB
            session = StatusTable.loadUser(this);
            // A stored id of 0 means no row exists yet, so the credentials are restored:
            // CredentialStore first, and the login cache as a fallback, which is then reset.
            isNewSession = session.id == 0;
            if (isNewSession) {
                if (!CredentialStore.loadCredentials(LoginActivity.this, session)) {
                    LoginCacheHelper.loadCredentials(LoginActivity.this, session);
                    LoginCacheHelper.reset();
                }
            }
        } catch (Exception e) {
            // A load failure leaves the screen with no layout and only the restart dialog.
            showAppDialog(new ConfirmDialog(this,
                    "Lỗi khi lấy thông tin của người dùng, yêu cầu khởi động lại ứng dụng",
                    v -> restartApp()));
            return;
        }

        // A missing companyInfo also stops before the layout is set, because later code
        // dereferences it.
        if (session.companyInfo == null) {
            showAppDialog(new ConfirmDialog(this, R.string.error_load_company_sql));
            return;
        }

        // The stored session key is set before onLoginReady and before any request can be built.
        // onResume sets it again.
        ByteSerializer.setSessionKey(session.getSessionKey());

        // override by subclass
        onLoginReady();

        setContentView(R.layout.login_activity);

        // Lấy chuyến hiện tại.
        currentTrip = TripDao.getCurrentTrip(this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        if (keyboardHandler != null) {
            keyboardHandler.removeListener(this);
        }
        // The subscriber is unregistered even when onLoginReady never registered it.
        EventBusHelper.unregisterSubscriber(this);
        if (cardLoginHandler != null) {
            cardLoginHandler.cancelCardRead();
        }

        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only IME_ACTION_GO is consumed; other actions return false to keep the default handling.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            startLogin();
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The && stops at the overlay check, so do-not-disturb is checked only after overlay
        // passes, and dialogs are closed only when both pass.
        boolean success = checkOverlayPermission()
                && checkDoNotDisturbPermission();
        if (success) {
            dismissAllDialogs();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session stays null when loading throws in onCreate, so the key is restored only when
        // one exists.
        if (this.session != null) {
            ByteSerializer.setSessionKey(this.session.getSessionKey());
        }
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        if (isTablet() && !isLandscape()) {
            return;
        }

        findViewById(R.id.driver_login_title).setVisibility(View.GONE);
        findViewById(R.id.about_copyright_layout).setVisibility(View.GONE);
    }
}

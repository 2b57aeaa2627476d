/*
 * Runs the loading screen at app start. onCreate picks a splash layout, notes the start time,
 * disconnects the TCP client, and runs startUp once LocationPermissionFlow has handled storage
 * permissions. startUp applies the stored screen rotation, then creates or migrates the database
 * and checks the app version, and may fetch gateway host settings. navigateAfterLoad applies the
 * host settings and opens login when a device or company is already registered, otherwise
 * register. It keeps the splash up for at least 3 seconds from the start time. applyOrientation
 * must set isUpgrade before checkLibsVersion reads it; left false, every launch is treated as a
 * fresh install.
 */
package com.peltafen.sdriver.getstart;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.AlertHelper;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.module.blackbox.BlackBoxConfig;
import com.peltafen.sdriver.general.ActivityNavigator;
import com.peltafen.sdriver.general.ScreenRoute;
import com.peltafen.widget.image.RecyclingImageView;

import java.io.File;

import unnamed.AppInfo;
import unnamed.AppPreferences;
import unnamed.R;
import unnamed.AppSettings;
import unnamed.AdditionalFeeTable;
import unnamed.AdditionalFeeTypeTable;
import unnamed.AdvertisementTable;
import unnamed.CompanyTable;
import unnamed.CustomerTable;
import unnamed.StatusTable;
import unnamed.DatabaseHelper;
import unnamed.DebugUtils;
import unnamed.GatewayConfigHelper;
import unnamed.HostDao;
import unnamed.HostInfo;
import unnamed.HostType;
import unnamed.LocationPermissionFlow;
import unnamed.LogHelper;
import unnamed.QuotationTable;
import unnamed.RouteTable;
import unnamed.TcpClient;
import unnamed.TripDao;
import unnamed.UiUtils;
import unnamed.User;
import unnamed.SyncDao;

public class ScreenLoadActivity extends BaseActivity {
    /**
     * Set true in each onCreate and never cleared in this class.
     */
    public static boolean launched = false;
    /**
     * SystemClock.elapsedRealtime at onCreate, used to hold the splash for a minimum of 3 seconds.
     */
    protected long startTime;
    protected boolean hasSavedDomain = false;
    /**
     * True when the database already existed; checkLibsVersion uses it to choose between migration
     * and fresh creation.
     */
    protected boolean isUpgrade = false;
    protected FrameLayout container;
    /**
     * Created in onCreate; both permission result callbacks forward to it.
     */
    private LocationPermissionFlow permissionHelper;

    /**
     * The login/register choice is fixed when this runs, not when the post fires. For the delay,
     * an elapsed 1200 ms gives a 1800 ms wait and an elapsed 3500 ms gives none.
     */
    private void navigateAfterLoad(HostInfo hostInfo) {
        applyServerConfig(hostInfo);
        LogHelper.logDebug("Tcp = " + DebugUtils.getTcpHost() + ":" + DebugUtils.getTcpPort());
        boolean ready = isDataReady();
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        long delay = elapsed >= 3000 ? 0 : 3000 - elapsed;
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (ready) {
                ActivityNavigator.openLogin(this);
            } else {
                ActivityNavigator.openRegister(this, true);
            }
            finish();
        }, delay);
    }


    /**
     * A null host falls back to the stored CompanyMinor entry. If that is missing too, the server
     * addresses stay unchanged. serverUrl is replaced only when the host supplies a non-empty
     * value.
     */
    private void applyServerConfig(HostInfo hostInfo) {
        if (hostInfo == null) {
            hostInfo = HostDao.findByKey(this, HostType.CompanyMinor);
        }
        if (hostInfo != null) {
            DebugUtils.setServerAddresses(hostInfo.httpDomain, hostInfo.webDomain, hostInfo.tcpDomain, hostInfo.tcpPort);
            if (!TextUtils.isEmpty(hostInfo.serverUrl))
                AppInfo.config.serverUrl = hostInfo.serverUrl;
        }
    }

    @Override
    public void applyOrientation() {
        // The database check comes before anything else in startup can create the database;
        // otherwise every launch would look like an upgrade.
        isUpgrade = DatabaseHelper.databaseExists(getApplicationContext());
        initLibraries();
        super.applyOrientation();
    }

    @Override
    public int getContainerId() {
        return R.id.screen_load_fragment_container;
    }

    /**
     * The new version is saved only when onAppVersionChanged returns true, so a false return
     * repeats the check on the next launch. An equal or lower version does nothing.
     */
    public void checkAppVersion() {
        int oldVersion = AppPreferences.getAppVersion();
        int newVersion = UiUtils.getAppVersionCode(getApplicationContext());

        LogHelper.logDebug("App new Version: " + newVersion + "; App old Version = " + oldVersion + "; Package:" + getPackageName());

        if (newVersion > oldVersion)
            if (onAppVersionChanged(oldVersion, newVersion)) {
                AppPreferences.setAppVersion(newVersion);
            }
    }

    /**
     * A fresh install creates the database, reports an upgrade from 0 to 53 and stores 53 without
     * running migrateData. An upgrade from a stored 50 runs only the below-51 migration step. If
     * onLibsUpgrade then returns false, the app restarts and 53 is not stored, so the next launch
     * retries. checkAppVersion is called only in the upgrade branch.
     */
    public void checkLibsVersion() {
        LogHelper.logDebug("DriverLibs version code = 53;DriverLibs version name = 2.5.3");
        if (!isUpgrade) {
            DatabaseHelper.createIfAbsent(getApplicationContext());
            onLibsUpgrade(0, 53);
            AppPreferences.setAppLibsVersion(53);
        } else {
            int oldLibsVersion = AppPreferences.getAppLibsVersion();
            if (53 > oldLibsVersion) {
                migrateData(this, oldLibsVersion);
                if (onLibsUpgrade(oldLibsVersion, 53)) {
                    AppPreferences.setAppLibsVersion(53);
                } else {
                    restartApp();
                }
            }
            // A leftover download file is deleted, and its saved path is cleared only when the
            // delete succeeds. Any error is logged and does not stop startup.
            try {
                String filePath = AppPreferences.getPathFileDownload();
                if (!TextUtils.isEmpty(filePath)) {
                    File cacheFile = new File(filePath);
                    if (cacheFile.delete()) {
                        AppPreferences.setPathFileDownload("");
                    }
                }
            } catch (Exception e) {
                LogHelper.logDebug(e.getMessage());
            }
            checkAppVersion();
        }
    }

    /**
     * Once the registered flag is stored as true, the company table is not queried again.
     * Otherwise the row count decides the result, and it is stored either way.
     */
    public boolean isDataReady() {
        hasSavedDomain = AppPreferences.isRegisterDevice();
        if (!hasSavedDomain) {
            hasSavedDomain = (CompanyTable.countRows(this) > 0);
            AppPreferences.setRegisterDevice(hasSavedDomain);
        }
        return hasSavedDomain;
    }

    /**
     * Uses the same 3-second minimum as navigateAfterLoad, measured from the given start.
     * CLEAR_TOP drops activities above the target if it is already in the stack.
     */
    protected void navigateTo(ScreenRoute route, long startTime) {
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        long delay = elapsed >= 3000 ? 0 : 3000 - elapsed;

        new Handler().postDelayed(() -> {
            Intent intent = new Intent(getApplicationContext(), route.getActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }, delay);
    }

    public void initLibraries() {
        AppSettings.reload(getApplicationContext());
    }

    /**
     * The fragment replaces whatever splash onCreate set up. checkLibsVersion must finish before
     * navigation reads the company table and host data.
     */
    public void startUp() {
        LogHelper.loggingEnabled = true;

        replaceFragment(LoadScreenFragment.newInstance());

        applyScreenRotation();
        onPrepare();
        checkLibsVersion();

        boolean enableGateway = getBooleanRes(R.bool.ENABLE_BA_GATE_WAY);
        if (enableGateway) {
            // On success the sync rows are deleted and a new available status, stamped with the
            // current time, is saved. Navigation follows whatever the outcome, using the host the
            // callback supplies.
            GatewayConfigHelper.fetchGateway1Config(this, (success, hostInfo) -> {
                if (success) {
                    SyncDao.deleteAll(this);
                    User user = new User();
                    user.setAvailable(true);
                    user.lastUpdate = System.currentTimeMillis();
                    StatusTable.save(this, user);
                    LogHelper.logDebug("Đã xóa version đồng bộ khi chuyển domain");
                }
                navigateAfterLoad(hostInfo);
            });
        } else {
            navigateAfterLoad(null);
        }

    }

    /**
     * Overridable hook that clears the SyncDao rows and returns true, so checkAppVersion always
     * saves the new version.
     */
    public boolean onAppVersionChanged(int oldVersion, int newVersion) {
        LogHelper.logDebug("Xóa dữ liệu ở bản VesionDataDAO khi thay đổi version app result = " + SyncDao.deleteAll(getApplicationContext()));
        return true;
    }

    /**
     * Returns true in this class, so the restart branch of checkLibsVersion is reached only
     * through an override.
     */
    public boolean onLibsUpgrade(int oldVersion, int newVersion) {
        LogHelper.logDebug("onUpgradeLibsVersion: newVersion: " + newVersion + "; oldVersion = " + oldVersion);
        return true;
    }

    /**
     * Does nothing without write-settings access. When the current USER_ROTATION differs from the
     * stored one, auto-rotation is switched on, the rotation written, and auto-rotation switched
     * off again, leaving the screen locked. getInt without a default throws when the setting is
     * absent; the catch logs that and any other error.
     */
    public void applyScreenRotation() {

        try {
            if (!UiUtils.canWriteSettings(getApplicationContext())) {
                return;
            }

            int rotationScreen = AppPreferences.getScreenRotation();
            Log.d("rotationScreen", "rotationScreen rotation ==" + rotationScreen);

            ContentResolver contentResolver = getContentResolver();
            int mUserRotation = Settings.System.getInt(contentResolver, Settings.System.USER_ROTATION);
            Log.d("", "setRotationScreenFromSettings: USER_ROTATION = " + mUserRotation);

            if (mUserRotation != rotationScreen) {
                Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1);
                Settings.System.putInt(contentResolver, Settings.System.USER_ROTATION, rotationScreen);
                Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0);
            }
        } catch (Exception e) {
            Log.d("rotationScreen", e.getMessage());
        }

    }

    /**
     * The new layout loads a logo and a background image. The old layout loads one image chosen by
     * orientation and returns when that view is missing.
     */
    public void loadSplashImage() {
        if (getBooleanRes(R.bool.ENABLE_NEW_LOADSCREEN)) {

            RecyclingImageView logo = findViewById(R.id.splash_screen_logo);
            RecyclingImageView backgroud = findViewById(R.id.splash_screen_background);

            logo.loadImageFromRes(R.string.splash_screen_logo);
            backgroud.loadImageFromRes(R.string.splash_screen_background);
        } else {
            RecyclingImageView splashView = findViewById(R.id.splash_screen);
            if (splashView == null) return;
            if (isLandscape()) {
                splashView.loadImageFromRes(R.string.splash_screen_url_landscape);
            } else {
                splashView.loadImageFromRes(R.string.splash_screen_url_portrait);
            }
        }
    }

    /**
     * The steps are cumulative thresholds, each run when the stored version is below it. From
     * version 7, for example, the steps below 8, 9, 12, 15, 17, 29, 50 and 51 run in that order.
     * The below-9 step copies the black box settings from AppPreferences into BlackBoxConfig,
     * skipping a connection type of 0 and a disabled Bluetooth config.
     */
    public void migrateData(BaseActivity activity, int oldVersion) {
        if (oldVersion < 4) {
            TripDao.recreateTable(activity);
            AppPreferences.setSendInstalledApps(false);
        }

        if (oldVersion < 5) {
            CustomerTable.recreateTable(activity);
            SyncDao.addParamsColumn(activity);
        }

        if (oldVersion < 6) {
            TripDao.recreateTable(activity);
        }

        if (oldVersion < 7) {
            AdditionalFeeTable.recreateTable(activity);
            AdditionalFeeTypeTable.recreateTable(activity);
        }

        if (oldVersion < 8) {
            AdvertisementTable.recreateTable(activity);
        }

        if (oldVersion < 9) {
            int connectionType = AppPreferences.getBlackboxConnectionType(activity);
            if (connectionType != 0) {
                BlackBoxConfig.setConnectionType(activity, connectionType);
            }

            AppPreferences.BluetoothConfig config = AppPreferences.getBluetoothConfig();
            if (config.enabled) {
                BlackBoxConfig.BlackBoxInfo info = new BlackBoxConfig.BlackBoxInfo();
                info.deviceType = config.type;
                info.address = config.macAddress;
                info.deviceName = config.name;
                BlackBoxConfig.setBluetoothConfig(activity, info);
            }
        }

        if (oldVersion < 12) {
            StatusTable.recreateTable(activity);
            TripDao.recreateTable(activity);
        }

        if (oldVersion < 15) {
            AppPreferences.removeKey("HTTP_ADDRESS");
        }

        if (oldVersion < 17) {
            AppPreferences.setEnableBlackbox(BlackBoxConfig.getConnectionType(activity) == 1);
        }
        if (oldVersion < 29) {
            TripDao.addSegmentsColumn(activity);
            QuotationTable.addExtendColumns(activity);
        }
        if (oldVersion < 50) {
            RouteTable.recreateTable(activity);
        }

        if (oldVersion < 51) {
            HostDao.recreateTable(activity);
        }
    }

    /**
     * Does not call super, so the back key cannot leave the loading screen.
     */
    @Override
    public void onBackPressed() {
        /**
         * Turn off BACK button
         */
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Picks one of three splash setups from the boolean resources. The new layout and the old
     * layout also load the splash images, while the V2 option shows LoadScreenFragment. startUp is
     * deferred until the storage permission flow calls back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launched = true;
        setStatusBarColor2(ContextCompat.getColor(this, R.color.toolbar_header_color));
        setContentView(R.layout.loadscreen_activity_new_layout_v3);
        container = findViewById(getContainerId());
        Log.e("ScreenLoadActivity", "ScreenLoadActivity =>>>>>>>>>>>>>>");
        if (getBooleanRes(R.bool.ENABLE_NEW_LOADSCREEN)) {
            FrameLayout.inflate(this, R.layout.loadscreen_activity_new_layout, container);
            loadSplashImage();
        } else {
            if (getBooleanRes(R.bool.ENABLE_NEW_LOADSCREEN_V2)) {
                replaceFragment(LoadScreenFragment.newInstance());
            } else {
                FrameLayout.inflate(this, R.layout.loadscreen_activity, container);
                loadSplashImage();
            }
        }

        AlertHelper.dismissNotification(getApplicationContext());

        startTime = SystemClock.elapsedRealtime();

        TcpClient.getInstance().disconnect();

        permissionHelper = new LocationPermissionFlow(this);
        permissionHelper.ensureStoragePermissions(this::startUp);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Empty hook that startUp runs after applying the rotation and before checkLibsVersion.
     */
    public void onPrepare() {
    }
}

/*
 * Base activity for the app's screens. In onCreate it sets the music volume stream, the soft-input
 * mode, the locale, a screen-size bucket, the status-bar colour, the orientation, the stored
 * volume, the font scale and the total memory. It then tracks one current fragment, a SparseArray
 * of BaseDialog keyed by instance count, and a FilterableArrayMap of dialog fragments keyed by
 * tag. Subclasses supply the fragment container through getContainerId. The stopped flag, set in
 * onStop and cleared in onResume, lets scheduleWakeApp decide whether to relaunch the app through
 * an alarm.
 */
package com.peltafen.base.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.BoolRes;
import androidx.annotation.IdRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peltafen.application.Application;
import com.peltafen.base.map.MapCallbacks;
import com.peltafen.base.map.PlayServicesUpdateDialog;
import com.google.android.gms.maps.GoogleMap;

import java.util.List;
import java.util.Locale;

import unnamed.AppFlavor;
import unnamed.AppPreferences;
import unnamed.R;
import unnamed.BaseDialog;
import unnamed.BaseDialogFragment;
import unnamed.CommonUtils;
import unnamed.CommonUtils2;
import unnamed.DeviceType;
import unnamed.FilterableArrayMap;
import unnamed.Language;
import unnamed.LocationSettingsHelper;
import unnamed.LogHelper;
import unnamed.ScreenMode;
import unnamed.ThemeUtils;
import unnamed.ToastUtil;
import unnamed.UiUtils;

/**
 * Implements ValueCallback with an empty onValueChanged. Implements MapListener by storing the map
 * and forwarding it to the current fragment when that fragment can take it.
 */
@SuppressLint("InlinedApi")
public abstract class BaseActivity extends AppCompatActivity implements ValueCallback, MapCallbacks.MapListener {
    /**
     * Locale code that setVietnameseLocale forces, whatever language preference is recorded.
     */
    public static final String LANGUAGE_VI = "vi";
    public static final String TRANSFER_ACTIVITY_KEY = "TRANSFER_ACTIVITY";

    protected Application application;
    /**
     * Per-activity key/value store, created lazily by putExtra with capacity 1. clearExtras
     * empties it but leaves the object, so it is never set back to null.
     */
    public ArrayMap<String, Object> extras;

    /**
     * True between onStop and the next onResume. It starts false, so a freshly created activity
     * counts as running.
     */
    private boolean stopped = false;
    /**
     * Set by the first back press and reset by a delayed post after R.integer.DELAY_EXIT_APP
     * milliseconds. While it is true, the next back press exits.
     */
    protected boolean exitPending = false;
    /**
     * Set by applyOrientation; true only for a stored rotation of ROTATION_90 or ROTATION_270.
     */
    protected boolean landscape = false;

    /**
     * Null until onMapLoaded runs; isMapReady reports exactly that.
     */
    protected GoogleMap googleMap;
    protected BackPressListener backPressHandler;
    /**
     * Keyed by BaseDialog.getInstanceCount and created lazily in showAppDialog. showAppDialog
     * dismisses and clears earlier entries before it adds a new one.
     */
    protected SparseArray<BaseDialog> dialogs;
    /**
     * The last fragment committed through commitFragment. removeFragment and removeCurrentFragment
     * do not reset it, so after them it still refers to the removed fragment.
     */
    protected BaseFragment currentFragment;
    /**
     * Keyed by dialog tag or class name. It is set back to null when it becomes empty or when all
     * entries are dismissed, so every reader null-checks it first.
     */
    protected FilterableArrayMap<String, BaseDialogFragment> dialogFragments;

    /**
     * Music-stream volume read once in onCreate. setVolume only stores the number; it does not
     * change the system volume.
     */
    public int volume = 0;
    /**
     * Stays -1 until onCreate fills it, and becomes 0 when ActivityManager is unavailable.
     */
    public long totalMemoryMb = -1;
    private ScreenSize screenSize;

    /**
     * Buckets chosen by detectScreenSize from the physical screen diagonal in inches.
     */
    public enum ScreenSize {
        SMALL, MIDDLE, LARGE, WIDE
    }

    /**
     * Returns 0, which is not a view id, so addFrameContent finds no container here. Fragment
     * transactions also need a non-zero container id, so subclasses must override this before
     * calling replaceFragment.
     */
    public int getContainerId() {
        return 0;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public ActivityComponent getComponent() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the manifest's application class to be this Application type;
        // otherwise it throws ClassCastException.
        this.application = (Application) getApplication();

        // The hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        enableSoftInputAdjust();
        // Runs on every creation and applies the language setLanguage recorded ("vi" when none).
        setLanguageWithoutRestart(AppPreferences.getLocaleRecord());
        // Must run before any isTablet call, because screenSize stays null until here and isTablet
        // would return false.
        detectScreenSize();
        setStatusBarPrimary();
        applyOrientation();

        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audio != null) {
            // Only stored if the audio service exists; otherwise volume keeps its default of 0.
            setVolume(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        updateFontScale();
        totalMemoryMb = getTotalMemoryMb();
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Logs are flushed each time the activity leaves the screen.
        stopped = true;
        LogHelper.flush();
    }

    /**
     * Records the choice even when the language is unchanged. Only when the current locale's
     * language differs does it update resources and restart the app. For example, choosing vi
     * while already in vi only saves the choice and returns.
     */
    public void setLanguage(Language language) {
        AppPreferences.setLocaleRecord(language);
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration newConfig = resources.getConfiguration();
        if (newConfig.locale.getLanguage().equals(language.getCode())) {
            return;
        }
        // Mutates the live Configuration returned by getResources, then pushes it back with
        // updateConfiguration.
        newConfig.locale = new Locale(language.getCode());
        resources.updateConfiguration(newConfig, metrics);
        restartApp();
    }

    /**
     * Always applies the locale, with no comparison and no restart. Views inflated earlier keep
     * their old text, which is why onCreate calls it before subclasses inflate layouts.
     */
    public void setLanguageWithoutRestart(Language language) {
        AppPreferences.setLocaleRecord(language);
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration newConfig = resources.getConfiguration();
        newConfig.locale = new Locale(language.getCode());
        resources.updateConfiguration(newConfig, metrics);
    }

    /**
     * The TAXI fallback covers calls made before onCreate assigns application.
     */
    public AppFlavor getAppFlavor() {
        if (application != null) {
            return application.getAppType();
        }
        return AppFlavor.TAXI;
    }

    /**
     * LARGE starts at 6.5 inches and WIDE at 7 inches of diagonal.
     */
    public boolean isTablet() {
        return screenSize == ScreenSize.WIDE || screenSize == ScreenSize.LARGE;
    }

    /**
     * Pixel counts divided by dots per inch give the size in inches. For example, 1080x1920 at 420
     * dpi gives 2.571 by 4.571 inches, a diagonal of sqrt(6.612 + 20.898) ≈ 5.245, so the bucket
     * is MIDDLE.
     */
    private void detectScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float width = metrics.widthPixels / metrics.xdpi;
        float height = metrics.heightPixels / metrics.ydpi;
        double diagonal = Math.sqrt(width * width + height * height);
        if (diagonal >= 7) {
            screenSize = ScreenSize.WIDE;
        } else if (diagonal >= 6.5) {
            screenSize = ScreenSize.LARGE;
        } else if (diagonal >= 5) {
            screenSize = ScreenSize.MIDDLE;
        } else {
            screenSize = ScreenSize.SMALL;
        }
    }

    /**
     * The rotation comes from stored preferences, not the sensor. ROTATION_0, ROTATION_180 and any
     * other value all lock the screen to portrait.
     */
    public void applyOrientation() {
        int rotation = AppPreferences.getScreenRotation();
        landscape = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void updateFontScale() {
        Configuration configuration = getResources().getConfiguration();
        // Reads the system FONT_SCALE setting, falling back to the base context's current font
        // scale when the setting is missing.
        configuration.fontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE, getBaseContext().getResources().getConfiguration().fontScale);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Text density follows the font scale. For example, 1.15 × 2.625 gives a scaledDensity of
        // 3.01875.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Unlike setLanguage, this does not record a preference, so the next onCreate restores the
     * recorded language.
     */
    public void setVietnameseLocale() {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = new Locale(LANGUAGE_VI);
        resources.updateConfiguration(config, metrics);
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * A null fragment is a no-op and leaves currentFragment unchanged. The old fragment is told it
     * was left via markReturned before it is removed. Removal and replacement are two separately
     * committed transactions, and the new fragment is tagged with its class name. currentFragment
     * is updated at once, even though both commits run asynchronously.
     */
    private void commitFragment(final BaseFragment baseFragment, int containerId, final BaseFragment.OnFragmentReadyListener listener) {
        if (baseFragment == null) {
            return;
        }
        if (currentFragment != null) {
            currentFragment.markReturned(baseFragment);
        }
        // The listener is attached before the commit, so it is already in place when the
        // fragment's lifecycle starts.
        baseFragment.setOnFragmentReadyListener(listener);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            fragmentTransaction.remove(currentFragment);
            // commitAllowingStateLoss lets this run after onSaveInstanceState, at the cost of the
            // change possibly being lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(containerId, baseFragment, baseFragment.getClass().getName());
        fragmentTransaction.commitAllowingStateLoss();
        currentFragment = baseFragment;
    }

    public void replaceFragment(BaseFragment newFragment) {
        commitFragment(newFragment, getContainerId(), null);
    }

    public void replaceFragment(BaseFragment newFragment, final BaseFragment.OnFragmentReadyListener listener) {
        commitFragment(newFragment, getContainerId(), listener);
    }

    /**
     * Does not touch currentFragment; callers that need it cleared must do so themselves.
     */
    public void removeFragment(BaseFragment baseFragment) {
        if (baseFragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(baseFragment);
        transaction.commitAllowingStateLoss();
    }

    public void removeCurrentFragment() {
        removeFragment(currentFragment);
    }

    /**
     * <p>Bật màn hình nếu đang tắt và đặt các cờ của Window để hiện ứng dụng.</p>
     */
    @SuppressLint({"Wakelock", "NewApi"})
    public void turnOnScreen() {
        // Stays false if the PowerManager call throws, so the window flags below are still added
        // in that case.
        boolean isScreenOn = false;
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                LogHelper.logDebug("Không hỗ trợ dịch vụ: POWER_SERVICE. turnOnScreen PowerManager = null");
                // This return, and the one after a null wake lock, also skip the window flags
                // below.
                return;
            }
            // Chooses between isInteractive and the older isScreenOn, based on BleSupport's
            // version check.
            if (BleSupport.isKitKatWatchOrAbove()) {
                isScreenOn = pm.isInteractive();
            } else {
                isScreenOn = pm.isScreenOn();
            }
            // Nếu màn hình tắt, bật nó lên
            if (!isScreenOn) {
                // ACQUIRE_CAUSES_WAKEUP lights the screen when the lock is acquired.
                // ON_AFTER_RELEASE keeps it lit for a while after the immediate release that
                // follows.
                PowerManager.WakeLock wakeLock = pm.newWakeLock(
                        PowerManager.FULL_WAKE_LOCK |
                                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                PowerManager.ON_AFTER_RELEASE, "MyApp::MyWakelockTag");
                if (wakeLock == null) {
                    LogHelper.logDebug("Không khởi tạo được PowerManager.WakeLock");
                    return;
                }
                wakeLock.acquire(); // Kích hoạt màn hình
                wakeLock.release(); // Giải phóng WakeLock sau khi màn hình sáng
            }
        } catch (Exception e) {
            LogHelper.logValue(e);
        }

        // Cập nhật các cờ của Window để đảm bảo rằng màn hình sẽ hoạt động với ứng dụng
        if (!isScreenOn) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    /**
     * Returns true only when the activity is not stopped, meaning it is already in front.
     * Otherwise it wakes the screen, schedules an immediate alarm that opens mainActivity with the
     * sub value as the NAVIGATION_FORWARD extra, and returns false. It also returns false when
     * AlarmManager is missing or an exception occurs.
     */
    public boolean scheduleWakeApp(String sub, Class<? extends Activity> mainActivity) {
        try {
            if (!isStopped()) {
                return true;
            }
            turnOnScreen();
            Intent intent = new Intent(this, mainActivity);
            // With SINGLE_TOP, an instance already at the top of the stack receives the intent
            // through onNewIntent instead of being recreated.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("NAVIGATION_FORWARD", sub);
            // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one
            // PendingIntent, and each call overwrites the extra.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                LogHelper.logDebug("Không khởi tạo được AlarmManager");
                return false;
            }
            if (BleSupport.isKitKatOrAbove()) {
                // The trigger time is now, so the alarm fires at once; RTC_WAKEUP lets it fire
                // even while the device sleeps.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);
            }
        } catch (Exception e) {
            CommonUtils.logException(e, CommonUtils.newBuilder("Lỗi khi showWakeApp, ex: "));
        }
        return false;
    }

    public void enableSoftInputAdjust() {
        // The window pans instead of resizing when the keyboard opens, and the keyboard starts
        // hidden on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public boolean hasMapFragment() {
        // Checks only that the current fragment's view is ready; it does not check that the
        // fragment holds a map.
        return currentFragment != null && currentFragment.isViewReady;
    }

    public int showAppDialog(BaseDialog dialog) {
        return showAppDialog(dialog, null);
    }

    public int getIntegerRes(@IntegerRes int resId) {
        return getResources().getInteger(resId);
    }

    public boolean getBooleanRes(@BoolRes int resId) {
        return getResources().getBoolean(resId);
    }

    public int getDimensionPixel(int resId) {
        // Truncates toward zero; for example, 10.7px becomes 10.
        return (int) getResources().getDimension(resId);
    }

    @Override
    public void onBackPressed() {
        // When a handler is set, it consumes the press entirely, so there is no toast and no exit.
        if (backPressHandler != null) {
            backPressHandler.onBackPressed();
        } else {
            if (!exitPending) {
                ToastUtil.showToastNoBackground(this, R.string.exit_app_alert);
                exitPending = true;
                // For example, the first press shows the toast. A second press within
                // DELAY_EXIT_APP milliseconds clears extras and finishes; a later press starts
                // over. The Handler uses the calling thread's looper.
                new Handler().postDelayed(() -> exitPending = false, getIntegerRes(R.integer.DELAY_EXIT_APP));
            } else {
                clearExtras();
                super.onBackPressed();
            }
        }
    }

    public void setBackPressHandler(BackPressListener handler) {
        this.backPressHandler = handler;
    }

    /**
     * Hiển thị dialog ở basactivity
     *
     * @param dialog   đối tượng dialog
     * @param listener lắng nghe sự kiện của dialog hiện thị
     * @return trả về Id của dialog hiện thị, bằng ID của dialog
     */
    public int showAppDialog(BaseDialog dialog, BaseDialog.ShowListener listener) {
        if (isFinishing()) {
            LogHelper.logDebug("showDialog: Activity is Finishing..................");
            return -1;
        }
        if (dialog == null) {
            LogHelper.logDebug("showDialog: đối tượng truyền vào null");
            return -1;
        }
        // The id is the dialog's instance count, so showing the same object again yields the same
        // id.
        int id = dialog.getInstanceCount();
        try {
            BaseDialog baseDialog = getDialog(id);
            // An already showing dialog is returned as is, and the new listener is not applied.
            if (baseDialog != null && baseDialog.isShowing()) {
                return id;
            }
            // Every other tracked dialog is dismissed first, so only one BaseDialog shows at a
            // time.
            dismissAllDialogs();
            if (dialogs == null) {
                dialogs = new SparseArray<>(1);
            }
            dialogs.put(id, dialog);
            dialog.setActivity(this);
            dialog.showDialog(listener);
        } catch (Exception e) {
            // An exception after the put leaves the dialog in the array, and the id is still
            // returned.
            LogHelper.logDebugError("showDialog Lỗi chưa tạo xong activity", e);
        }
        return id;
    }

    public BaseDialog getTopDialog() {
        if (!CommonUtils2.isEmptySparseArray(dialogs)) {
            // SparseArray orders entries by key, so this returns the dialog with the largest id,
            // not necessarily the last one shown.
            return dialogs.valueAt(dialogs.size() - 1);
        }
        return null;
    }

    public BaseDialog getDialog(int id) {
        if (CommonUtils2.isEmptySparseArray(dialogs)) {
            return null;
        }
        return dialogs.get(id);
    }

    public BaseDialogFragment getTopDialogFragment() {
        if (dialogFragments == null || dialogFragments.size() == 0) {
            return null;
        }
        return dialogFragments.valueAt(dialogFragments.size() - 1);
    }

    /**
     * Does nothing while the activity is finishing. An exception mid-loop skips clear, leaving the
     * remaining entries tracked.
     */
    public void dismissAllDialogs() {
        if (CommonUtils2.isEmptySparseArray(dialogs)) {
            return;
        }
        if (isFinishing()) {
            LogHelper.logDebug("dismissDialog: Activity is Finishing..................");
            return;
        }
        try {
            for (int i = 0; i < dialogs.size(); i++) {
                BaseDialog baseDialog = dialogs.valueAt(i);
                if (baseDialog != null) {
                    baseDialog.dismissDialog();
                }
            }
            dialogs.clear();
        } catch (Exception e) {
            LogHelper.logDebugError("dismissDialog Lỗi chưa tạo xong activity", e);
        }
    }

    public void dismissDialogFragments() {
        if (isFinishing()) {
            LogHelper.logDebug("showDialog: Activity is Finishing..................");
            return;
        }
        try {
            if (dialogFragments != null && dialogFragments.size() > 0) {
                dialogFragments.forEachValueByKey(dialog -> dialog.dismissAllowingStateLoss());
            }
            // The map is dropped even when it was already empty, so the next show call recreates
            // it.
            dialogFragments = null;
        } catch (Exception e) {
            LogHelper.logDebugError("showDialogFragment Lỗi chưa tạo xong activity", e);
        }
    }

    public void dismissLastDialogFragment() {
        if (isFinishing()) {
            LogHelper.logDebug("showDialog: Activity is Finishing..................");
            return;
        }
        try {
            if (dialogFragments != null && dialogFragments.size() > 0) {
                // Only the entry at the last index is removed and dismissed; the others stay
                // tracked and shown.
                BaseDialogFragment last = dialogFragments.removeAt(dialogFragments.size() - 1);
                last.dismissAllowingStateLoss();
                if (dialogFragments.size() == 0) {
                    dialogFragments = null;
                }
            }
        } catch (Exception e) {
            LogHelper.logDebugError("showDialogFragment Lỗi chưa tạo xong activity", e);
        }
    }

    public void dismissDialogByTag(String tag) {
        if (isFinishing()) {
            LogHelper.logDebug("showDialog: Activity is Finishing..................");
            return;
        }
        // A null or empty tag is ignored without touching the map.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        try {
            if (dialogFragments != null && dialogFragments.size() > 0) {
                BaseDialogFragment last = dialogFragments.remove(tag);
                last.dismissAllowingStateLoss();
                if (dialogFragments.size() == 0) {
                    dialogFragments = null;
                }
            }
        } catch (Exception e) {
            LogHelper.logDebugError("showDialogFragment Lỗi chưa tạo xong activity", e);
        }
    }

    /**
     * Replaces only the last tracked dialog fragment, then adds this one under its getDialogTag
     * key. It returns the tag from showDialog, or null when the activity is finishing or an error
     * occurs. A second fragment with the same tag replaces the earlier map entry.
     */
    public String showFragmentDialog(@NonNull BaseDialogFragment fragment) {
        if (isFinishing()) {
            LogHelper.logDebug("showDialog: Activity is Finishing..................");
            return null;
        }
        String tag = null;
        try {
            dismissLastDialogFragment();
            if (dialogFragments == null) {
                dialogFragments = new FilterableArrayMap<>(1);
            }
            dialogFragments.put(fragment.getDialogTag(), fragment);
            FragmentManager fm = getSupportFragmentManager();
            tag = fragment.showDialog(fm);
        } catch (Exception e) {
            LogHelper.logDebugError("showDialogFragment Lỗi chưa tạo xong activity", e);
        }
        return tag;
    }

    public void showFragmentDialogTagged(@NonNull BaseDialogFragment fragment) {
        if (isFinishing()) {
            LogHelper.logDebug("showDialog: Activity is Finishing..................");
            return;
        }
        try {
            dismissLastDialogFragment();
            if (dialogFragments == null) {
                dialogFragments = new FilterableArrayMap<>(1);
            }
            // Keyed by class name, so a second instance of the same class replaces the map entry
            // for the first.
            dialogFragments.put(fragment.getClass().getName(), fragment);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Added without a container id, so the fragment shows only as a dialog and has no
            // place in the layout.
            fragmentTransaction.add(fragment, fragment.getClass().getName());
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            LogHelper.logDebugError("showDialogFragment Lỗi chưa tạo xong activity", e);
        }
    }

    /**
     * Unlike the other show methods, it does not dismiss anything first, so it stacks on top of
     * existing dialog fragments.
     */
    public void showFragmentDialogSilent(@NonNull BaseDialogFragment fragment) {
        if (isFinishing()) {
            LogHelper.logDebug("showDialog: Activity is Finishing..................");
            return;
        }
        try {
            if (dialogFragments == null) {
                dialogFragments = new FilterableArrayMap<>(1);
            }
            dialogFragments.put(fragment.getDialogTag(), fragment);
            FragmentManager fm = getSupportFragmentManager();
            fragment.showDialog(fm);
        } catch (Exception e) {
            LogHelper.logDebugError("showDialogFragment Lỗi chưa tạo xong activity", e);
        }
    }

    /**
     * A connecting network counts as connected. On failure it shows R.string.no_network, whereas
     * checkNetworkOrNotify uses R.string.confirm_not_network.
     */
    public static boolean checkNetworkConnected(Activity activity) {
        ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        ToastUtil.showToastNoBackground(activity, R.string.no_network);
        return false;
    }

    public Object getExtra(String key) {
        if (extras != null) {
            return extras.get(key);
        } else {
            return null;
        }
    }

    public void putExtra(String key, Object value) {
        if (extras == null) {
            extras = new ArrayMap<>(1);
        }
        extras.put(key, value);
    }

    /**
     * The default is returned when extras is null or the key is absent. The cast is
     * unchecked and erased, so a wrong type is not caught here and fails later at the caller's
     * assignment.
     */
    public <T> T getExtraOrDefault(String key, T defaultValue) {
        // A key that is present but mapped to null returns null, not the default.
        if (extras != null && extras.containsKey(key)) {
            try {
                return (T) extras.get(key);
            } catch (Exception e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public void removeExtra(String key) {
        if (extras != null) {
            extras.remove(key);
        }
    }

    public void clearExtras() {
        if (extras != null) {
            extras.clear();
        }
    }

    @Override
    public synchronized <T> void onValueChanged(int observableId, T value) {

    }

    public String getVersionName() {
        // Returns "" when package lookup fails; versionName itself may also be null.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.logDebug(e.getMessage());
        }
        return version;
    }

    public int getVersionCode() {
        // Falls back to 1 when package lookup fails.
        int version = 1;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.logDebug(e.getMessage());
        }
        return version;
    }

    public void setScreenOn(ScreenMode screenMode) {
        // Any mode other than SCREEN_ON clears the keep-screen-on flag.
        if (screenMode == ScreenMode.SCREEN_ON) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public boolean checkNetworkOrNotify() {
        if (!isNetworkConnected()) {
            ToastUtil.showToastNoBackground(this, R.string.confirm_not_network);
            return false;
        }
        return true;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onMapLoaded(GoogleMap googleMap) {
        LogHelper.logDebug("MainActivity onMapLoaded................. ");
        // The map is always stored. It is forwarded only when the current fragment's view is ready
        // and that fragment is a MapListener; otherwise the fragment must read it later through
        // getGoogleMap.
        this.googleMap = googleMap;
        if (hasMapFragment() && currentFragment instanceof MapCallbacks.MapListener) {
            ((MapCallbacks.MapListener) currentFragment).onMapLoaded(googleMap);
        }
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public Application getAppInstance() {
        return application;
    }

    public boolean isMapReady() {
        return googleMap != null;
    }

    public boolean isAppReady() {
        return application != null && application.isReady();
    }

    /**
     * Returns -1 for a negative id, no dialogs, a finishing activity, a successful dismissal, or
     * an unknown id. It returns the id only when dismissal throws.
     */
    public int dismissDialogById(int id) {
        if (id < 0) {
            return -1;
        }
        if (CommonUtils2.isEmptySparseArray(dialogs)) {
            return -1;
        }
        if (isFinishing()) {
            LogHelper.logDebug("dismissDialog: Activity is Finishing..................");
            return -1;
        }
        try {
            BaseDialog baseDialog = getDialog(id);
            if (baseDialog != null) {
                baseDialog.dismissDialog();
                dialogs.remove(id);
            }
            return -1;
        } catch (Exception e) {
            LogHelper.logDebugError("dismissDialogById Lỗi chưa tạo xong activity", e);
            return id;
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * The activity finishes first. After 1000 ms the launch intent starts a new task that clears
     * the old one, and overridePendingTransition(0, 0) suppresses the animation.
     */
    public void restartApp() {
        finish();
        new Handler().postDelayed(() -> {
            Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            overridePendingTransition(0, 0);
            startActivity(i);
        }, 1000);
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    public void sendEvent(Object event) {
        // Needs application to be set by onCreate; the event is posted only when an environment
        // exists.
        if (application.getEnvironment() != null) {
            application.getEnvironment().post(event);
        }
    }

    /**
     * The generic return type lets callers assign the view without a cast.
     */
    public <T extends View> T findView(@IdRes int id) {
        return findViewById(id);
    }

    public void setBackgroundColor(View view) {
        // NavigationBackActivity overrides this with white.
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.main_bg));
    }

    @SuppressLint("NewApi")
    public void setStatusBarColor2(int color) {
        // Returns early when BleSupport's version check fails. Clearing FLAG_TRANSLUCENT_STATUS is
        // needed for the solid colour to show.
        if (!BleSupport.isLollipopOrAbove()) {
            return;
        }
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    public void setStatusBarPrimary() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Uses the theme's primary_color attribute, falling back to the R.color.primary_color
            // resource. Unlike setStatusBarColor2, it does not clear the translucent flag.
            window.setStatusBarColor(ThemeUtils.resolveColor(this, R.attr.primary_color, R.color.primary_color));
        }
    }

    /**
     * Replaces all children of the container with the given view, sized to fill it. Does nothing
     * when no container is found, as with id 0.
     */
    public void addFrameContent(View contentView) {
        FrameLayout container = findViewById(getContainerId());
        if (container == null) {
            return;
        }
        container.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(contentView, params);
    }

    /**
     * Scans the fragment manager's list from the end and returns the last BaseFragment it finds,
     * independently of the currentFragment field. It logs that fragment with an empty tag.
     */
    public BaseFragment findCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null) {
            return null;
        }
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment instanceof BaseFragment) {
                Log.e("", fragment.toString());
                return (BaseFragment) fragment;
            }
        }
        return null;
    }

    public boolean ensureMapPermission() {
        PlayServicesUpdateDialog playServicesUpdateDialog = new PlayServicesUpdateDialog(this);
        // Actually checks Play Services usability. When unusable, it shows the update dialog and
        // returns false.
        if (playServicesUpdateDialog.isPlayServicesUsable()) {
            return true;
        }
        playServicesUpdateDialog.show();
        return false;
    }

    public boolean checkLocationEnabled() {
        boolean isLocationEnabled = false;
        if (BleSupport.isKitKatOrAbove()) {
            isLocationEnabled = UiUtils.isLocationEnabled(getApplicationContext());
        } else {
            isLocationEnabled = UiUtils.isGpsEnabled(getApplicationContext());
        }
        // Returns the state from before the prompt, so the caller sees false even if the user then
        // enables location.
        if (!isLocationEnabled) {
            LocationSettingsHelper helper = new LocationSettingsHelper(this);
            helper.showPrompt();
        }
        return isLocationEnabled;
    }

    public long getTotalMemoryMb() {
        ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (actManager != null) {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            // Bytes divided by 1048576 gives MiB; for example, 2147483648 bytes gives 2048.
            return memInfo.totalMem / 1048576L;
        }
        return 0;
    }

    public boolean isAndroidGo() {
        // Read from a stored admin setting, not from the device itself.
        return AppPreferences.getAdminSystemType() == DeviceType.AndroidGo;
    }

    public boolean isLandscape() {
        return landscape;
    }

}

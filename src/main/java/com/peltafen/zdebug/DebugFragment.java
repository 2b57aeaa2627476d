/*
 * Debug settings screen. beforeInit stores the host activity, and initViews then wires each row of
 * the layout. Most rows open another debug fragment through the activity's replaceFragment. Two
 * rows flip developer mode or dark theme and restart the app, and one row starts an automatic
 * screenshot run. That row recreates a folder in Downloads and gives a ScreenshotPoller a new
 * Handler, an empty per-state map and the folder. The poller calls back into saveScreenshot and
 * reads the package-visible activity field. A back press returns to backTarget when it is set, and
 * otherwise hands off to MainActivity's presenter.
 */
package com.peltafen.zdebug;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.login.DownloadAppDialog;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.SettingItemView;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.AppTheme;
import unnamed.BlackboxMessageFragment;
import unnamed.CheckBlackBoxMessageFragment;
import unnamed.DebugUtils;
import unnamed.GpsFareCalcFragment;
import unnamed.GpsLogTestFragment;
import unnamed.LogHelper;
import unnamed.QuotationFragment;
import unnamed.SignalFareCalcFragment;
import unnamed.ToastUtil;

public class DebugFragment extends BaseFragment implements BackPressListener {
    /**
     * The fragment that onBackPressed swaps back to. newInstance leaves it null, and then a back
     * press is routed to MainActivity's presenter instead.
     */
    public BaseFragment backTarget;
    /**
     * Assigned in beforeInit, so every click handler, applyColors and saveScreenshot need
     * beforeInit to have run first. It is package-private because ScreenshotPoller reads it
     * directly.
     */
    BaseActivity activity;

    /**
     * Saves the whole window (the decor view), not just the current fragment, as "<index>.png" in
     * directory. Returns false if there is no current fragment, if it has no view, or if any
     * exception is thrown.
     */
    final boolean saveScreenshot(File directory, int index) {
        if (activity.getCurrentFragment() == null
            || activity.getCurrentFragment().getView() == null
        ) {
            return false;
        }

        try {
            // The decor view's root covers the whole window, so the PNG includes system-drawn
            // areas and every fragment on screen.
            View rootView = this.activity.getWindow().getDecorView().getRootView();
            rootView.setDrawingCacheEnabled(true);
            // The cache is copied before it is disabled, because Android's
            // setDrawingCacheEnabled(false) drops the cached bitmap that getDrawingCache returned.
            Bitmap createBitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);
            // The index becomes the file name, so the poller's shotIndex 1, 2, 3 gives 1.png,
            // 2.png, 3.png.
            File file = new File(directory, String.valueOf(index) + ".png");
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value of 100 for this format.
            createBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            Log.e("TAG", "Lỗi khi chụp ảnh màn hình: " + e.getMessage());
            return false;
        }
    }

    /**
     * Called from initViews after beforeInit, so activity is already set when these listeners are
     * created. The three bind calls go first, and the navigation rows after them.
     */
    private void setupViews(View view) {
        bindEnableDebug(view);
        bindCaptureScreen(view);
        bindThemeSwitch(view);
        // This row is only made visible here and gets no click listener.
        View viewDev = findView(R.id.setting_developer);
        viewDev.setVisibility(View.VISIBLE);
        viewDev = findView(R.id.setting_create_trip_auto);
        viewDev.setOnClickListener(view2 -> activity.replaceFragment(ManualTripFragment2.newInstance(false)));
        viewDev.setVisibility(View.VISIBLE);

        findView(R.id.setting_show_ip_address).setOnClickListener(view2 -> activity.replaceFragment(ServerSettingsFragment.newInstance()));
        findView(R.id.setting_open_vehicle_type).setOnClickListener(view2 -> activity.replaceFragment(VehiclePriceFragment.newInstance()));
        findView(R.id.setting_command).setOnClickListener(view2 -> activity.replaceFragment(SettingResourceFragment.newInstance()));
        findView(R.id.setting_view_config).setOnClickListener(view2 -> activity.replaceFragment(SettingEntryFragment.newInstance()));
        findView(R.id.setting_view_landmark).setOnClickListener(view2 -> activity.replaceFragment(LandmarkFragment.newInstance()));
        findView(R.id.setting_version_data).setOnClickListener(view2 -> activity.replaceFragment(VersionDataFragment.newInstance()));
        findView(R.id.setting_acronym_data).setOnClickListener(view2 -> activity.replaceFragment(SettingValueFragment.newInstance()));
        findView(R.id.setting_text_to_speech).setOnClickListener(view2 -> activity.replaceFragment(TextToSpeechFragment.newInstance()));
        findView(R.id.setting_play_audio).setOnClickListener(view2 -> activity.replaceFragment(SoundTestFragment.newInstance()));
        findView(R.id.setting_quotation).setOnClickListener(view2 -> activity.replaceFragment(QuotationFragment.newInstance()));
        findView(R.id.setting_addtional_fee_type).setOnClickListener(view2 -> activity.replaceFragment(SettingFlagFragment.newInstance()));
        viewDev = findView(R.id.setting_calc_money_by_signal);
        viewDev.setOnClickListener(view2 -> activity.replaceFragment(SignalFareCalcFragment.newInstance()));
        viewDev.setVisibility(View.VISIBLE);
        viewDev = findView(R.id.setting_calc_money_by_location);
        viewDev.setOnClickListener(view2 -> activity.replaceFragment(GpsLogTestFragment.newInstance()));
        viewDev.setVisibility(View.VISIBLE);
        viewDev = findView(R.id.setting_calc_money_by_gps);
        viewDev.setOnClickListener(view2 -> activity.replaceFragment(GpsFareCalcFragment.newInstance()));
        viewDev.setVisibility(View.VISIBLE);
        viewDev = findView(R.id.zdebug_CheckBackBoxMessageFragment);
        viewDev.setOnClickListener(view2 -> activity.replaceFragment(CheckBlackBoxMessageFragment.newInstance()));
        viewDev.setVisibility(View.VISIBLE);
        findView(R.id.setting_check_vehicle_state).setOnClickListener(view2 -> activity.replaceFragment(BlackboxStatusFragment.newInstance()));
        findView(R.id.setting_show_message_blackbox).setOnClickListener(view2 -> activity.replaceFragment(BlackboxMessageFragment.newInstance()));
        findView(R.id.setting_check_bit_status).setOnClickListener(view2 -> activity.replaceFragment(StatusDetailFragment.newInstance()));
        findView(R.id.setting_check_bit_status_blackbox).setOnClickListener(view2 -> activity.replaceFragment(BitFlagFragment.newInstance()));
        findView(R.id.setting_user_info).setOnClickListener(view2 -> activity.replaceFragment(ProfileInfoFragment.newInstance()));
        findView(R.id.zdebug_draw_user_and_bb_polyline_from_logfile).setOnClickListener(view2 -> activity.replaceFragment(DrawPolylineLogFileFragment.newInstance()));
        findView(R.id.zdebug_vehicle_online).setOnClickListener(view2 -> activity.replaceFragment(VehicleOnlineFragment.newInstance()));
        findView(R.id.setting_check_bit_route_type).setOnClickListener(view2 -> activity.replaceFragment(BitStatusFragment.newInstance()));
        findView(R.id.zdebug_update_ack_status).setOnClickListener(view2 -> activity.replaceFragment(FarVehicleTestFragment.newInstance()));
        findView(R.id.zdebug_disconnected_clock).setOnClickListener(view2 -> activity.replaceFragment(DebugClockFragment.newInstance()));
        findView(R.id.zdebug_direction_api).setOnClickListener(view2 -> activity.replaceFragment(CheckDirectionFragment.newInstance()));
        findView(R.id.zdebug_download_apk).setOnClickListener(view2 -> {
        });
        // The link is built for display only. For package com.example.app it ends in
        // "/UploadApk/com.example.app.apk" after DebugUtils.getBaseUrl().
        String filePath = DebugUtils.getBaseUrl() + "/UploadApk/" + activity.getPackageName() + ".apk";
        SettingItemView download = (SettingItemView) findView(R.id.zdebug_download_apk_by_link);
        download.setTexts("Download Link APK: ", filePath);
        download.descView.setVisibility(View.VISIBLE);
        // A click opens DownloadAppDialog and does not pass filePath, so the text shown and the
        // download action are independent.
        download.setOnClickListener(view2 -> {
            //Download app
            new DownloadAppDialog(activity).reshow();
        });
        findView(R.id.zdebug_utils).setOnClickListener(v -> activity.replaceFragment(DebugUtilsFragment.newInstance()));
    }

    /**
     * Same as createWithTarget(null): back presses then go to MainActivity's presenter.
     */
    public static DebugFragment newInstance() {
        return createWithTarget(null);
    }

    /**
     * The title and layout go into the arguments bundle through
     * BaseFragment.createArgsWithController. The back target is kept only as a field.
     */
    public static DebugFragment createWithTarget(BaseFragment target) {
        DebugFragment fragment = new DebugFragment();
        fragment.setArguments(BaseFragment.createArgsWithController(R.string.zdev_title,
                R.layout.zdebug_fragment));
        fragment.backTarget = target;
        return fragment;
    }

    /**
     * Selected rows get the positive color with a checked icon; unselected rows get dark gray with
     * an empty checkbox.
     */
    private void updateCheckedState(SettingItemView item, boolean isSelected) {
        if (isSelected) {
            applyColors(item, R.color.positive_btn_bg, R.drawable.ic_checked);
        } else {
            applyColors(item, R.color.gray_dark_sub, R.drawable.ic_check_box);
        }
    }

    /**
     * The color is resolved against activity, so this must not run before beforeInit.
     */
    private void applyColors(SettingItemView item, int colorResId, @DrawableRes int res) {
        item.setIconTint(ContextCompat.getColor(activity, colorResId));
        item.setIconRes(res);
    }

    /**
     * Each click starts its own poller with a fresh Handler and map, so the map and the handler's
     * queue are not shared between runs.
     */
    private void bindCaptureScreen(View view2) {
        SettingItemView getScreenshotAuto = view2.findViewById(R.id.zdebug_capture_screen);
        getScreenshotAuto.setOnClickListener(view -> {
            ToastUtil.showToastNoBackground(activity, "Chế độ này sẽ chụp cho tới khi kết thúc cuốc. Vui lòng đặt cuốc");
            // The output folder is "DriverCHPlay" under the public Downloads directory. The same
            // folder is emptied on every start, so earlier screenshots are lost.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "DriverCHPlay");
            if (file.isDirectory() && file.exists()) {
                String[] children = file.list();
                // Deletion goes one level deep: only the folder's direct children are deleted
                // before the folder itself.
                for (int i = 0; i < children.length; i++) {
                    new File(file, children[i]).delete();
                }
                file.delete();
            }
            // The folder is recreated so that saveScreenshot can write into it.
            file.mkdirs();
            // A Handler built with no arguments uses the current thread's looper. Since this runs
            // in a click callback, every poll runs on the main thread.
            Handler handler = new Handler();
            ArrayMap<Integer, Boolean> capturedStates = new ArrayMap<>();
            // With 60 ticks 3000 ms apart, and the first tick at 3 s, tick 61 comes at about 183 s
            // and ends the run unless it has already stopped.
            final ScreenshotPoller poller = new ScreenshotPoller(
                    this,
                    60,
                    handler,
                    3000,
                    capturedStates,
                    file
            );
            handler.postDelayed(poller, 3000);
        });
    }

    /**
     * Reads the stored developer flag to set the icon. A click flips and stores the flag, updates
     * the icon, then restarts the app so the new mode takes effect.
     */
    public SettingItemView bindEnableDebug(View view2) {
        SettingItemView customInfo = view2.findViewById(R.id.zdebug_enable_debug);
        updateCheckedState(customInfo, AppPreferences.isDeveloper());
        customInfo.setOnClickListener((view) -> {
            boolean b = !AppPreferences.isDeveloper();
            AppPreferences.setDeveloper(b);
            updateCheckedState(customInfo, b);
            activity.restartApp();
        });
        return customInfo;
    }

    @Override
    public void initViews(View view) {
        setupViews(view);
    }

    /**
     * The host must be a BaseActivity, or the cast throws.
     */
    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        activity = (BaseActivity) getActivity();
    }

    /**
     * Only logs the result; no request code is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.logDebug("DebugFragment onActivityResult requestCode = " + requestCode + ";"
                + "resultCode = " + resultCode + ";data = " + data);
    }

    @Override
    public void onBackPressed() {
        // If a target was given, it is shown in place of this fragment. Otherwise the back press
        // does nothing unless the host is a MainActivity.
        if (this.backTarget != null) {
            this.activity.replaceFragment(this.backTarget);
        } else {
            BaseActivity baseActivity = this.activity;
            if (baseActivity instanceof MainActivity) {
                ((MainActivity) baseActivity).getPresenter().handleBackPressed();
            }
        }
    }

    /**
     * The enclosing theme layout is hidden, but the dark-theme item inside it is still bound.
     */
    public void bindThemeSwitch(View view) {
        view.findViewById(R.id.setting_change_theme_layout).setVisibility(View.GONE);
        SettingItemView item = view.findViewById(R.id.setting_change_theme_dark_app);
        boolean isSelected = AppPreferences.getTheme() == AppTheme.THEME_DARK;
        updateCheckedState(item, isSelected);
        // The theme is read once, when the view is bound. This value never goes stale, because
        // every click restarts the app.
        boolean finalIsSelected = isSelected;
        item.setOnClickListener((view2) -> {
            if (finalIsSelected) {
                AppPreferences.setThemeUser(AppTheme.THEME_LIGHT);
            } else {
                AppPreferences.setThemeUser(AppTheme.THEME_DARK);
            }
            activity.restartApp();
        });
    }

}

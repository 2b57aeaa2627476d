/*
 * Builds the settings screen: toggles for screen-on, always-play audio and text-to-speech, a
 * blackbox Bluetooth entry, log upload, data sync, background-app cleanup and a version check.
 * beforeInit sets up the toolbar and setting mode and loads featureFlags. bindAllItems reads
 * featureFlags, so beforeInit must run first. Each toggle writes its new value to AppPreferences
 * and redraws its icon through updateToggleState. onClick handles log upload, sync and RAM
 * clearing. onActivityResult forwards results to the TTS dialog and finishes the always-play
 * toggle after the user returns from the Do Not Disturb settings.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.general.SoundModeHelper;
import com.peltafen.sdriver.main.MainHelpers;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.SettingItemView;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SettingFragment extends TripFragmentBase implements View.OnClickListener, BackPressListener,
    com.peltafen.base.base.ActivityResultCallback {
    /**
     * Set only when the user starts enabling TTS, so onActivityResult can forward results to it.
     */
    protected TtsManager ttsDialog;
    /**
     * Null until beforeInit loads it; bindScreenOnItem and bindAlwaysPlayAudio read it directly.
     */
    private AppSettings.SettingTempleConfig featureFlags;

    /**
     * The arguments carry the title and layout resource ids through createArgsWithController.
     */
    public static SettingFragment newInstance() {
        SettingFragment settingFrag = new SettingFragment();
        Bundle args = BaseFragment.createArgsWithController(R.string.setting_title,
            R.layout.setting_fragment);
        settingFrag.setArguments(args);
        return settingFrag;
    }

    @Override
    protected ConfirmTripMessage.TripStatus defaultMode() {
        return ConfirmTripMessage.TripStatus.SETTING;
    }

    /**
     * Flips the stored always-play flag. Turning it on needs Do Not Disturb access unless the
     * device is Android Go. Without that access, it shows a dialog that opens the DND settings and
     * returns with nothing changed. Turning it off skips the access check. For example, a stored
     * false with access granted becomes true, and the icon, the preference and the volume mode all
     * follow.
     */
    protected void toggleAlwaysPlayAudio() {
        boolean alwaysPlay = AppPreferences.isAlwaysPlayAudio();
        if (!alwaysPlay) {
            if (!activity.isAndroidGo() && !SoundModeHelper.hasDndAccess(activity)) {
                new DialogBuilder.Builder().setMessage(R.string.permission_require_do_not_disturb_on_nougat)
                        .setPositiveListener(v1 -> {
                            SoundModeHelper.openDndSettings(activity);
                        })
                        .setPositiveText(R.string.btn_ok)
                        .setNegativeText(R.string.btn_dismiss).show(activity);

                // The preference stays as it was; onActivityResult calls this method again for
                // request code 173.
                return;
            }
            SoundModeHelper.canSetDoNotDisturb(activity);
        }
        alwaysPlay = !alwaysPlay;
        SettingItemView alwaysPlayAudio = (SettingItemView) findView(R.id.setting_alway_play_audio);
        updateToggleState(alwaysPlayAudio, alwaysPlay);
        AppPreferences.setAlwaysPlayAudio(alwaysPlay);
        SoundModeHelper.applyVolumeMode(activity, alwaysPlay);
    }

    /**
     * Selected items use the positive colour with the checked icon; unselected ones use
     * gray_dark_sub with the empty box.
     */
    protected void updateToggleState(SettingItemView item, boolean isSelected) {
        if (isSelected) {
            setItemState(item, R.color.positive_btn_bg, R.drawable.ic_checked);
        } else {
            setItemState(item, R.color.gray_dark_sub, R.drawable.ic_check_box);
        }
    }

    private void setItemState(SettingItemView item, int normal,
                                @DrawableRes int drawableID) {
        item.setIconTint(ContextCompat.getColor(activity, normal));
        item.setIconRes(drawableID);
    }

    /**
     * Builds an email whose subject carries the plate and whose body lists the session's driver,
     * vehicle and login fields.
     */
    private void sendErrorReport() {
        String appName = activity.session.plate;
        String subject = CommonUtils.newBuilder("[Report Error] ").append(appName).toString();

        String bodyText = CommonUtils.newBuilder("Thông tin lái xe: \n" + " mã lái xe: ")
            .append(activity.session.id)
            .append("\n" + "tên lái xe: ")
            .append(activity.session.firstName)
            .append("\n" + "Số điện thoại: ")
            .append(activity.session.phone)
            .append("\nThông tin xe: biển số xe: ")
            .append(activity.session.plate)
            .append("\n" + "số hiệu: ")
            .append(activity.session.vehicleId)
            .append("\n" + "Thông tin tài khoản: tên đăng nhập: ")
            .append(activity.session.userName)
            .toString();
        // SEND_MULTIPLE is used because EXTRA_STREAM is given a list of file URIs.
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        emailIntent.setType("plain/text");

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"reports@company.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);

        try {
            // Attaches only files in the log file's folder whose names start with the current date
            // formatted as dd-MM-yyyy; with no log file, the email is sent without attachments.
            if (LogHelper.logFile != null) {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                String strDate = dateFormat.format(c.getTime());
                ArrayList<Uri> uris = new ArrayList<>();
                for (File file : LogHelper.logFile.getParentFile().listFiles()) {
                    if (file.isFile() && file.getName().startsWith(strDate)) {
                        uris.add(Uri.fromFile(file));
                    }
                }
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            startActivity(Intent.createChooser(emailIntent, "Gửi báo cáo lỗi qua Gmail"));
        } catch (Exception e) {
            // Any failure while collecting files or starting the chooser is logged and no email is
            // sent.
            CommonUtils.logException(e, CommonUtils.newBuilder("SettingFragment - sentReportError "));
        }
    }

    /**
     * Uploads every file in each subfolder of the log folder to the log server configured in
     * AppPreferences. Each file that uploads is deleted locally, and a toast reports success or
     * failure per file. It returns early when there is no network.
     */
    private void sendLogFilesViaFtp() {
        try {
            LogHelper.flush(); // commit file cuối cùng để gửi lên server
            if (!activity.checkNetworkOrNotify()) {
                return;
            }
            ConnectionConfig config = AppPreferences.getLogServerConfig();
            final FtpUploadTask connector = new FtpUploadTask(config);
            connector.listener = new FtpUploadTask.Listener() {
                @Override
                public void onFailure(Object uploadObj) {
                    ToastUtil.showToastNoBackground(activity, CommonUtils.newBuilder("Lỗi khi gửi file: ")
                        .append(uploadObj.toString()).toString());
                }

                @Override
                public boolean upload(RemoteFileClient client, ConnectionConfig config) {
                    try {
                        String folderPath = UiUtils.getExternalFilesFolder(activity).toString() + "/" + UiUtils.getLogFolderName(activity);
                        File logFolder = new File(folderPath);
                        for (File folderChild : logFolder.listFiles()) {
                            LogHelper.logDebug("folderChild = " + folderChild.getName());
                            if (folderChild.isDirectory()) {
                                // The remote directory mirrors the local subfolder, "/<log folder
                                // name>/<subfolder>"; plain files lying directly in the log folder
                                // are not uploaded.
                                connector.setRemoteDirectory("/" + UiUtils.getLogFolderName(activity) + "/" + folderChild.getName());
                                // get file
                                File[] files = folderChild.listFiles();
                                for (File fileChild : files) {
                                    try {
                                        if (fileChild.isFile()) {
                                            // For example, plate "P1", vehicle id "V7" and file
                                            // "a.log" give the remote name "P1_V7_a.log".
                                            String remoteName = activity.getSession().plate + "_" + activity.getSession().vehicleId
                                                    + "_" + fileChild.getName();
                                            FileInputStream stream = new FileInputStream(fileChild);
                                            boolean sendResult = client.uploadFile(remoteName, stream);
                                            // The stream is closed before the result is checked,
                                            // so the local file can be deleted afterwards.
                                            stream.close();
                                            LogHelper.logDebug(
                                                "SendFileViewFTP : Send file: " + fileChild.getName() + "; trạng thái: " + sendResult);
                                            if (sendResult) {
                                                this.onSuccess(fileChild.getName());
                                                LogHelper.logDebug("file.getName() = " + fileChild.getName());
                                                LogHelper.logDebug("LogFile.fileName = " + LogHelper.logFileName);
                                                // When the uploaded file is the active log file,
                                                // LogHelper.deleteLogFile runs before the file
                                                // itself is deleted.
                                                if (fileChild.getName().equalsIgnoreCase(LogHelper.logFileName)) {
                                                    LogHelper.deleteLogFile();
                                                }

                                                boolean del = fileChild.delete();
                                                if (!del) {
                                                    LogHelper.logDebug("folderChild file.getPath()= " + fileChild.getPath());
                                                }
                                            } else {
                                                this.onFailure(fileChild.getName());
                                            }
                                        }
                                    } catch (Exception e) {
                                        LogHelper.logDebug("Exception: " + e.getMessage());
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        LogHelper.logDebug(ex.getMessage());
                    }

                    // Returns true whatever happened to each file; per-file outcomes are reported
                    // only through onSuccess and onFailure.
                    return true;
                }


                @Override
                public void onSuccess(Object uploadObj) {
                    ToastUtil.showToastNoBackground(activity, CommonUtils.newBuilder("Gửi file thành công:  ").append(uploadObj.toString()).toString());
                }
            };
            // Started only after the listener is assigned, so the upload can call back into it.
            connector.start();
        } catch (Exception e) {
            ToastUtil.showToastNoBackground(activity, "Gửi không thành công");
            LogHelper.logValue(e);
        }
    }

    /**
     * The report item is always shown, and its click goes to onClick, which uploads logs over FTP.
     */
    protected void bindReportErrorItem(View rootView) {
        View reportBug = rootView.findViewById(R.id.setting_sent_report_error);
        reportBug.setOnClickListener(this);
        reportBug.setVisibility(View.VISIBLE);
    }

    protected void bindSyncDataItem(View rootView) {
        View syncDateBtn = rootView.findViewById(R.id.setting_sync_data_btn);
        syncDateBtn.setOnClickListener(this);
    }

    @Override
    public void initViews(View rootView) {
        // Blackbox and other sections are bound after the common items.
        bindAllItems(rootView);
        bindBlackboxSection(rootView);
        bindOtherSection(rootView);
    }

    /**
     * Init all variable here.
     */
    @Override
    public void beforeInit(View rootView) {
        super.beforeInit(rootView);
        activity.showBackArrow();
        activity.setToolbarVisibility(View.VISIBLE); // support toolbar
        activity.setActionButtonVisibility(View.VISIBLE);
        activity.setSettingMode(true);
        featureFlags = AppSettings.getSettingTempleConfig();
        // Hidden during normal use; the sync flow sets it to false while syncing and back to true
        // when sync finds no data or needs a retry.
        setHidden(true);
    }

    protected void openBlackboxSettings() {
        activity.showBlackboxSetting();
    }

    @Override
    public void onBackPressed() {
        // Clears the setting mode that beforeInit turned on before the screen closes.
        activity.setSettingMode(false);
        activity.closeSettingScreen();
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.setting_sent_report_error) {
            sendLogFilesViaFtp();
        } else if (viewID == R.id.setting_sync_data_btn) {
            // A completed sync with data asks for confirmation, then clears all settings and
            // restarts the app. A sync without data, or a retry, shows a toast and sets hidden
            // back to true.
            setHidden(false);
            SyncRetryDialog syncRetryDialog = new SyncRetryDialog(activity, activity.getSession(), new SyncRetryDialog.SyncListener() {
                @Override
                public void onComplete(BaseDialog dialog, Object result) {
                    SyncRetryDialog calling = (SyncRetryDialog) dialog;
                    if (calling.synced) {
                        View.OnClickListener clickListener = (v) -> {
                            AppSettings.clearAll();
                            calling.getActivity().restartApp();
                        };
                        ConfirmDialog.Builder builder = new ConfirmDialog.Builder();
                        builder.setMessage(R.string.sync_has_data)
                                .setOnConfirm(clickListener).show(SettingFragment.this.activity);
                    } else {
                        ToastUtil.showToastNoBackground(SettingFragment.this.activity, R.string.sync_not_data);
                        setHidden(true);
                    }
                }

                @Override
                public void onRetry(BaseDialog dialog) {
                    dialog.dismissDialog();
                    ToastUtil.showToastNoBackground(SettingFragment.this.activity, R.string.sync_not_complete);
                    setHidden(true);
                }
            });
            // The dialog is shown before startSync so that onComplete and onRetry have a visible
            // dialog to act on.
            activity.showAppDialog(syncRetryDialog);
            syncRetryDialog.startSync();
        } else if (viewID == R.id.setting_clear_ram) {
            // Kills background apps except those listed by AppSettings.getNotKilledApps.
            UiUtils.killBackgroundApps(activity, null, AppSettings.getNotKilledApps());
            ToastUtil.showToastNoBackground(activity, "Bạn đã thực hiện thành công");
        }
    }

    protected void bindOtherSection(View rootView) {
        View otherLayout = rootView.findViewById(R.id.setting_other_layout);
        // The section is shown only when the TTS item was bound, that is, when its flag is on.
        if (bindTextToSpeech(rootView)) {
            otherLayout.setVisibility(View.VISIBLE);
        } else {
            otherLayout.setVisibility(View.GONE);
        }
    }

    protected void bindBlackboxSection(View rootView) {
        View blackboxGroup = rootView.findViewById(R.id.setting_blackbox_connection_layout);
        AppSettings.BlackboxConfig config = AppSettings.getBlackboxConfig();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The blackbox group is hidden when the device has no Bluetooth adapter or when
        // MainHelpers.isEnabledFor rejects the session and config.
        if (adapter == null || !MainHelpers.isEnabledFor(activity.getSession(), config)) {
            blackboxGroup.setVisibility(View.GONE);
            return;
        }
        blackboxGroup.setVisibility(View.VISIBLE);
        SettingItemView bluetoothItem = rootView.findViewById(R.id.setting_enable_bb_bluetooth);
        bluetoothItem.setVisibility(View.VISIBLE);
        // The icon reflects MainHelpers.isTripAllowed, not a stored preference, and the unchecked
        // state uses gray_main instead of updateToggleState's colour.
        if (MainHelpers.isTripAllowed(activity)) {
            setItemState(bluetoothItem, R.color.positive_btn_bg, R.drawable.ic_checked);
        } else {
            setItemState(bluetoothItem, R.color.gray_main, R.drawable.ic_check_box);
        }

        // Clicking only opens the blackbox settings; this icon is redrawn only when the section is
        // bound again.
        bluetoothItem.setOnClickListener((View.OnClickListener) view -> {
            openBlackboxSettings();
        });
    }

    protected void bindVersionCheck(View rootView) {
        View checkUpgradeItem = rootView.findViewById(R.id.setting_check_version);
        checkUpgradeItem.setVisibility(View.VISIBLE);
        checkUpgradeItem.setOnClickListener(v -> {
            // The update check is passed an empty callback, so its result is ignored here.
            MainHelpers.checkForUpdate(activity, (p) -> {
            });
        });
        ExtendedTextView versionName = rootView.findViewById(R.id.setting_check_version_name);
        versionName.setTextValue(activity.getVersionName());
    }

    protected void bindClearRam(View rootView) {
        View clearRam = rootView.findViewById(R.id.setting_clear_ram);
        clearRam.setOnClickListener(this);
    }

    protected void bindCheckApplication(View rootView) {
        View checkApplication = rootView.findViewById(R.id.setting_check_application);
        // The check-application item is always hidden.
        checkApplication.setVisibility(View.GONE);
    }

    public void bindAllItems(View rootView) {
        // bindScreenOnItem and bindAlwaysPlayAudio run first and need featureFlags from
        // beforeInit.
        bindScreenOnItem(rootView);
        bindAlwaysPlayAudio(rootView);
        bindClearRam(rootView);
        bindCheckApplication(rootView);
        bindSyncDataItem(rootView);
        bindReportErrorItem(rootView);
        bindVersionCheck(rootView);
    }

    protected void bindAlwaysPlayAudio(View rootView) {
        // Found through findView instead of rootView, like the screen-on item.
        SettingItemView itemView = (SettingItemView) findView(R.id.setting_alway_play_audio);
        if (!featureFlags.alwaysPlayAudioEnabled) {
            UiUtils.hideView(itemView);
            return;
        }
        UiUtils.showView(itemView);
        updateToggleState(itemView, AppPreferences.isAlwaysPlayAudio());
        itemView.setOnClickListener(view -> {
            toggleAlwaysPlayAudio();
        });
    }

    public SettingItemView bindScreenOnItem(View rootView) {
        SettingItemView screenOnItem = (SettingItemView) findView(R.id.setting_screen_on_btn);
        if (!featureFlags.screenOnEnabled) {
            UiUtils.hideView(screenOnItem);
            return screenOnItem;
        }
        UiUtils.showView(screenOnItem);
        // The box is checked only when the stored mode is SCREEN_ON.
        updateToggleState(screenOnItem, AppPreferences.getKeepScreenUser() == ScreenMode.SCREEN_ON);
        screenOnItem.setOnClickListener(view -> {
                ScreenMode currentValue = AppPreferences.getKeepScreenUser();
                // Any stored value other than SCREEN_ON switches to SCREEN_ON; for example,
                // SCREEN_OFF becomes SCREEN_ON, and SCREEN_ON becomes SCREEN_OFF.
                ScreenMode newValue = currentValue == ScreenMode.SCREEN_ON
                    ? ScreenMode.SCREEN_OFF
                    : ScreenMode.SCREEN_ON;
                updateToggleState(screenOnItem, newValue == ScreenMode.SCREEN_ON);
                AppPreferences.setKeepScreenUser(newValue);
                activity.setScreenOn(newValue);
            }
        );
        return screenOnItem;
    }

    protected boolean bindTextToSpeech(View rootView) {
        // When the ENABLE_SETTING_TEXT_TO_SPEECH flag is off, the item is left unbound and the
        // false result hides the whole other section.
        if (!AppSettings.getBoolean("ENABLE_SETTING_TEXT_TO_SPEECH")) {
            return false;
        }
        SettingItemView ttsItem = rootView.findViewById(R.id.setting_enable_tts);
        ttsItem.setVisibility(View.VISIBLE);
        boolean isEnable = AppPreferences.isEnableTextToSpeech();

        updateToggleState(ttsItem, isEnable);
        // The pico-language note is appended only when the package named by TTS_PACKAGE_PICO is
        // installed.
        if (UiUtils.isPackageInstalled(activity, getString(R.string.TTS_PACKAGE_PICO))) {
            ttsItem.descView
                    .append(getString(R.string.setting_support_language_tts_pico_alert));
        }
        ttsItem.setOnClickListener(view -> {
            // Disabling happens at once through setTtsEnabled; enabling opens a TtsManager dialog
            // instead, whose init listener gets this fragment and the item.
            if (AppPreferences.isEnableTextToSpeech()) {
                setTtsEnabled(ttsItem, false);
            } else {
                ttsDialog = new TtsManager(activity);
                ttsDialog.setOnCloseListener((closeView) -> ttsDialog.close());
                ttsDialog.initListener = new TtsInitListener(this, ttsItem);
                ttsDialog.show();
            }
        });
        return true;
    }

    /**
     * Saves the value and redraws the icon before asking for a restart, so the new value is kept
     * even if the user does not confirm.
     */
    public void setTtsEnabled(SettingItemView item, boolean isEnabled) {
        AppPreferences.setEnableTextToSpeech(isEnabled);
        updateToggleState(item, isEnabled);
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder();
        builder.setMessage(R.string.setting_require_restart_app)
                .setOnConfirm((view) -> {
                    activity.restartApp();
                })
                .show(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to the TTS dialog once one has been created.
        if (ttsDialog != null) {
            ttsDialog.handleActivityResult(requestCode, resultCode, data);
        }
        LogHelper.logDebug("requestCode ==" + requestCode + ";resultCode ==" + resultCode);
        if (requestCode == 173) {
            // toggleAlwaysPlayAudio checks access again, so if access is still missing it shows
            // the permission dialog once more.
            if (SoundModeHelper.hasDndAccess(activity)) {
                SoundModeHelper.canSetDoNotDisturb(activity);
            }
            toggleAlwaysPlayAudio();
        }

    }
}

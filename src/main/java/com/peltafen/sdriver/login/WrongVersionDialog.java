/*
 * Tells the user the installed version is rejected and offers either a store update or a server
 * download, then installs the APK. Each show method writes the message, button texts and listeners
 * into fields and calls showAppDialog. onDialogCreated then copies those fields onto the views
 * that initDialog found. A server download goes through UpdateRequest with credentials from
 * callback and returns through DownloadResultCallback to onDownloaded, which installs the APK and
 * posts an ongoing notification. A tap on that notification reaches
 * WrongVersionNotifier.handleIntent, which rebuilds response from the intent and repeats
 * onDownloaded.
 */
package com.peltafen.sdriver.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.peltafen.base.base.AlertHelper;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.BleSupport;
import com.peltafen.widget.ExtendedTextView;

import java.io.File;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.BaseDialog;
import unnamed.DownloadResponse;
import unnamed.LogHelper;
import unnamed.LoginCallback;
import unnamed.RequestCallback;
import unnamed.ToastUtil;
import unnamed.UiUtils;
import unnamed.UpdateRequest;
import unnamed.User;

public class WrongVersionDialog extends BaseDialog {

    private ExtendedTextView positiveButton;
    private ExtendedTextView negativeButton;
    private ExtendedTextView contentView;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    /**
     * Content for the next show; the message and the two button texts may be a string resource id
     * or text.
     */
    private Object message;
    private DownloadResponse response;
    private Object negativeText;
    private Object positiveText;
    private boolean allowUpdateStore;
    private WrongVersionNotifier notifier;
    /**
     * Passed when returning to the main choice: hides the store button unless store updates are
     * allowed.
     */
    private BaseDialog.ShowListener retryAction = new BaseDialog.ShowListener() {
        @Override
        public void onShown(BaseDialog dialog) {
            updateButtonVisibility();
        }
    };

    /**
     * Used by the retry, install and open-folder states, which always need the positive button
     * visible.
     */
    private BaseDialog.ShowListener showAction = new BaseDialog.ShowListener() {
        @Override
        public void onShown(BaseDialog dialog) {
            positiveButton.setVisibility(View.VISIBLE);
        }
    };

    protected BaseActivity activity;
    protected LoginCallback<String, String, User> callback;

    /**
     * Intent extra keys for the notification; VERSION_APP_KEY is read only by this class.
     */
    private static final String VERSION_APP_KEY = "WRONG_VERSION_VERSION_APP_KEY";
    public static final String FILE_PATH_KEY = "WRONG_VERSION_FILE_PATH_KEY";

    public WrongVersionDialog(BaseActivity activity,
                              LoginCallback<String, String, User> callback) {
        super(activity, R.layout.dialog_wrong_version_app, false);
        this.activity = activity;
        this.callback = callback;

        allowUpdateStore = activity.getBooleanRes(R.bool.UPDATE_SOFTWARE_ALLOW_UPDATE_STORE);
        notifier = new WrongVersionNotifier();
    }

    private void updateButtonVisibility() {
        if (allowUpdateStore) {
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the main choice: the positive button opens the store page, and the negative one
     * dismisses and starts the server download. Only fields change here; the views pick them up on
     * the next show.
     */
    public void configureButtons() {
        message = R.string.about_version_app_alert;
        positiveText = R.string.btn_update_chplay;
        negativeText = R.string.btn_update_server;

        positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.openMarketDetails(activity, activity.getPackageName());
            }
        };

        negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                startDownload();
            }
        };
    }

    public void setMessage(Object message){
        this.message = message;
    }

    public void reshow() {
        activity.showAppDialog(this, retryAction);
    }

    /**
     * Retry returns to the main choice through configureButtons; exit only dismisses.
     */
    public void showRetryError(Object message) {
        positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                configureButtons();
                activity.showAppDialog(WrongVersionDialog.this, retryAction);
            }
        };
        positiveText = R.string.btn_retry;
        negativeText = R.string.btn_exit;
        negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        };
        this.message = message;
        activity.showAppDialog(this, showAction);
    }

    /**
     * State after the installer was cancelled: update re-runs installApk on the same response, and
     * exit goes back to the main choice.
     */
    public void showUpdateRequired() {
        positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installApk();
            }
        };
        positiveText = R.string.btn_update;
        negativeText = R.string.btn_exit;
        negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                configureButtons();
                activity.showAppDialog(WrongVersionDialog.this, retryAction);
            }
        };
        message = R.string.login_require_update;
        activity.showAppDialog(this, showAction);
    }

    /**
     * The path supplies only the file name for the message; OK opens DIRECTORY_DOWNLOADS joined
     * with the APK_FOLDER string by the file separator.
     */
    public void showOpenFolder(final String path){
        final File file = new File(path);

        positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dir = Environment.DIRECTORY_DOWNLOADS;
                String sep = File.separator;
                String appFolder = activity.getResources().getString(R.string.APK_FOLDER);
                UiUtils.openFolder(activity, (dir + sep + appFolder));
            }
        };
        positiveText = R.string.btn_ok;
        negativeText = R.string.btn_exit;
        negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                configureButtons();
                activity.showAppDialog(WrongVersionDialog.this, retryAction);
            }
        };
        message = activity.getString(R.string.login_require_open_folder, file.getName());
        activity.showAppDialog(this, showAction);
    }

    public void installApk(){
        try{
            File file = new File(response.filePath);
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri fileProvider = FileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".provider",
                        file);
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(fileProvider);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                Uri uri = Uri.fromFile(file);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            activity.startActivity(intent);
        }catch (Exception e){
            showOpenFolder(response.filePath);
        }
    }

    /**
     * Handles only request code 101 with non-null data. On OK, the name in the pathFile extra is
     * passed to activity.deleteFile, and any exception is only logged, so the restart still
     * follows. Cancel leads to showUpdateRequired, and any other code leads to the retry error.
     */
    public void onInstallResult(int requestCode, int resultCode, Intent data) {
        if (data != null && requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                ToastUtil.showToastNoBackground(activity, "Cài đặt ứng dụng thành công");
                try {
                    String deleteStringFile = data.getStringExtra("pathFile");
                    LogHelper.logDebug("Xóa file thành công: "
                            + activity.deleteFile(deleteStringFile));
                } catch (Exception ex) {
                    LogHelper.logValue(ex);
                }
                activity.restartApp();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showUpdateRequired();
            } else {
                showRetryError(R.string.login_require_update_error);
            }
        }
    }

    @Override
    public void onDialogCreated(Dialog dialog) {
        contentView.setTextValue(message);
        positiveButton.setTextValue(positiveText);
        positiveButton.setOnClickListener(positiveListener);
        negativeButton.setTextValue(negativeText);
        negativeButton.setOnClickListener(negativeListener);
    }

    @Override
    public void initDialog(Dialog dialog) {
        // Sets the main choice as the default content before the views are looked up.
        configureButtons();

        contentView = dialog.findViewById(R.id.dialog_two_btn_content);
        positiveButton = dialog.findViewById(R.id.positive_btn);
        negativeButton = dialog.findViewById(R.id.negative_btn);
    }

    /**
     * Start Download APK
     */
    public void startDownload() {
        // The user name and password come from callback; flavor, server host and token are added
        // after that, so callback.getUser() must have a profile.
        UpdateRequest.Params params = new UpdateRequest.Params(
                callback.getUsername(), callback.getPassword());
        params.flavor = activity.getAppFlavor().getId();
        params.host = callback.getUser().profile.server;
        params.token = callback.getUser().profile.token;
        new UpdateRequest(activity, new DownloadResultCallback())
                .execute(params);
    }

    /**
     * Creates a notifier when none exists.
     */
    public WrongVersionNotifier getNotifier(){
        if (notifier == null) {
            notifier = new WrongVersionNotifier();
        }
        return notifier;
    }

    /**
     * Shared end point for a new download and for a notification tap. The path is stored in
     * preferences before installing, and the notification is posted after installApk returns.
     */
    public void onDownloaded(){
        if (response == null || !response.downloaded) {
            showRetryError(R.string.login_download_fail);
        } else {
            AppPreferences.setPathFileDownload(response.filePath);
            installApk();
            if (notifier != null) {
                notifier.showNotification(response.filePath);
            }
        }
    }

    public class WrongVersionNotifier {
        /**
         * When false, neither posting nor handling the notification does anything.
         */
        public boolean enabled = true;

        private void showNotification(String path) {
            if (!enabled) {
                return;
            }

            // A tap reopens LoginActivity as single top, carrying the APK path and the app version
            // code at download time.
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra(WrongVersionDialog.FILE_PATH_KEY, path);
            intent.putExtra(WrongVersionDialog.VERSION_APP_KEY,
                    UiUtils.getAppVersionCode(activity));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // With request code 0 and FLAG_UPDATE_CURRENT, each new notification updates the
            // extras of the existing pending intent; FLAG_IMMUTABLE prevents the receiving side
            // from changing them.
            PendingIntent pending = PendingIntent.getActivity(activity,
                    0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            String appName = activity.getString(R.string.app_name);
            String content = activity.getString(
                    R.string.login_wrong_version_notify_content,
                        activity.getString(R.string.app_name));
            AlertHelper.showOngoingNotification(activity,
                    appName, appName, content, pending, true, true);
        }

        public void handleIntent(Intent intent){
            if (!enabled) {
                return;
            }

            // Ignores intents that lack either extra, such as an ordinary launch.
            if (intent == null
                    || !intent.hasExtra(WrongVersionDialog.VERSION_APP_KEY)
                    || !intent.hasExtra(WrongVersionDialog.FILE_PATH_KEY)) {
                return;
            }
            int versionCode = intent.getIntExtra(WrongVersionDialog.VERSION_APP_KEY, -1);
            // The stored version must match the running app, e.g. a notification saved with code
            // 41 is ignored once the app reports 42.
            if (versionCode != UiUtils.getAppVersionCode(activity)) {
                return;
            }
            String path = intent.getStringExtra(WrongVersionDialog.FILE_PATH_KEY);
            if (response == null) {
                response = new DownloadResponse();
            }
            response.filePath = path;
            // downloaded reflects whether the file still exists, so a deleted APK sends
            // onDownloaded to the retry error.
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                response.downloaded = file.exists();
            } else {
                response.downloaded = false;
            }

            onDownloaded();
        }
    }

    public class DownloadResultCallback implements RequestCallback {

        @Override
        public <T> void onResult(int flag, T result) {
            // The flag is not consulted. A null result shows the generic error; any other result
            // is cast to DownloadResponse and passed to onDownloaded.
            if (result == null) {
                showRetryError(R.string.error_alert);
            } else {
                response = (DownloadResponse) result;
                onDownloaded();
            }
        }

    }
}

/*
 * Offers an app update and, when the user picks the server option, downloads the APK through the
 * system DownloadManager and hands it to the package installer. Each prompt, error and install
 * method rewires the same message view, two buttons and progress bar in place, so the dialog moves
 * between prompt, downloading, error and install states. initDialog must run before any of them
 * because it binds the views, shows the first prompt and registers the completion receiver. That
 * receiver matches the broadcast against downloadId, fills response through queryDownloadState and
 * then calls onDownloadComplete, which checks the file size before installing.
 */
package com.peltafen.sdriver.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.BleSupport;
import com.peltafen.widget.ExtendedTextView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.BaseDialog;
import unnamed.DebugUtils;
import unnamed.DownloadResponse;
import unnamed.LogHelper;
import org.apache.commons.io.FilenameUtils;
import unnamed.ToastUtil;
import unnamed.UiUtils;

public class DownloadAppDialog extends BaseDialog {

    /**
     * Smallest accepted APK: 5 * 1024 * 1024 = 5,242,880 bytes; any shorter file is deleted and
     * reported as a failed download.
     */
    public static final long MIN_FILE_SIZE = 5 * 1024 * 1024;

    /**
     * With allowUpdateStore false, a forced update gets no dismiss button in showUpdatePrompt, and
     * updateNegativeVisibility hides the negative button.
     */
    public boolean forceUpdate;
    public String version;
    public String url;

    private ExtendedTextView positiveButton;
    private ExtendedTextView negativeButton;
    private ExtendedTextView messageView;
    private ProgressBar progressBar;

    /**
     * Id returned by DownloadManager.enqueue; the receiver ignores completion broadcasts carrying
     * any other id. It stays 0 until the first enqueue.
     */
    private long downloadId;
    /**
     * Replaced on every download attempt; the receiver sets its downloaded flag and
     * queryDownloadState sets its filePath.
     */
    private DownloadResponse response;
    private BroadcastReceiver downloadReceiver;
    private boolean allowUpdateStore;
    /**
     * Passed by reshow so the negative button's visibility is recomputed from allowUpdateStore and
     * forceUpdate each time the dialog reappears.
     */
    private BaseDialog.ShowListener hideAction = new BaseDialog.ShowListener() {
        @Override
        public void onShown(BaseDialog dialog) {
            updateNegativeVisibility();
        }
    };

    private BaseDialog.ShowListener showAction = new BaseDialog.ShowListener() {
        @Override
        public void onShown(BaseDialog dialog) {
            negativeButton.setVisibility(View.VISIBLE);
        }
    };

    protected BaseActivity activity;

    /**
     * Defaults to the fixed APK under the debug base URL, with no version label and a forced
     * update.
     */
    public DownloadAppDialog(BaseActivity activity){
        this(activity, DebugUtils.getBaseUrl() + "/UploadApk/applx.apk", null, true);
    }

    public DownloadAppDialog(BaseActivity activity, String url, String version, boolean forceUpdate) {
        super(activity, R.layout.dialog_download_app_by_link, false);
        this.activity = activity;
        this.url = url;
        this.version = version;
        this.forceUpdate = forceUpdate;

        // Read once here; the prompt and the visibility rule both use this cached value.
        allowUpdateStore = activity.getBooleanRes(R.bool.UPDATE_SOFTWARE_ALLOW_UPDATE_STORE);
    }

    /**
     * Starts a new download and replaces the prompt with a progress view whose only action is
     * cancel.
     */
    private void startDownload(){
        // Removes whatever earlier download path is stored in preferences, so an old APK is not
        // left behind.
        deleteFile(AppPreferences.getPathFileDownload());
        if (!activity.isNetworkConnected()) {
            showError(R.string.confirm_not_network);
            return;
        }

        // A new response for each attempt, so an earlier downloaded flag or path cannot carry over
        // into this one.
        response = new DownloadResponse();
        progressBar.setVisibility(View.VISIBLE);
        messageView.setTextValue(R.string.download_text);
        positiveButton.setTextValue(R.string.btn_cancel);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDownload();
            }
        });
        // Hidden while downloading; showError or reshow makes it visible again.
        negativeButton.setVisibility(View.GONE);

        // Takes the last path segment as the file name, e.g. a URL ending in /UploadApk/applx.apk
        // gives applx.apk; a URL that java.net.URL cannot parse falls back to the package name
        // plus .apk.
        String fileName = null;
        try{
            fileName = FilenameUtils.getName(new URL(url).getPath());
        }catch(MalformedURLException e){
            fileName = activity.getPackageName() + ".apk";
        }

        LogHelper.logDebug("Download: " + url);

        try{
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));
            request.setTitle(activity.getString(R.string.app_name));
            request.setDescription("Downloading " + fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Saved under the public Downloads directory, so queryDownloadState later reports a
            // local URI there.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadId = manager.enqueue(request);
        }catch (Exception e){
            showError(R.string.login_download_not_exit);
        }
    }

    /**
     * Looks up downloadId and returns its COLUMN_STATUS, or ERROR_UNKNOWN when no row exists, for
     * example after cancelDownload removed it. As a side effect it stores the local file path in
     * response, so response must already exist.
     */
    private int queryDownloadState(){
        int status = DownloadManager.ERROR_UNKNOWN;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);

        if(cursor.moveToFirst()){
            int columnIndexStatus = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            status = cursor.getInt(columnIndexStatus);
            LogHelper.logDebug("getDownloadState status ==========" + status);

            String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            // The local URI can be null when nothing was written; filePath then stays unset.
            if (uriString != null) {
                File file = new File(Uri.parse(uriString).getPath());
                response.filePath = file.getAbsolutePath();
            }
        }
        cursor.close();

        return status;
    }

    /**
     * Hides the negative button only when store updates are off and the update is forced:
     * allowUpdateStore=false with forceUpdate=true gives GONE, and every other pair gives VISIBLE.
     */
    private void updateNegativeVisibility(){
        if (!allowUpdateStore && forceUpdate) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * DownloadManager.remove stops the download and deletes any partial or complete file. The
     * dialog then shows the error screen with retry and exit.
     */
    private void cancelDownload(){
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.remove(downloadId);

        showError(R.string.login_download_cancel_download);
    }

    /**
     * A null or empty path is ignored entirely, including the preference. Otherwise the stored
     * download path is cleared even if the delete fails or throws, because the exception is only
     * logged.
     */
    private void deleteFile(String deleteFile) {
        if (!TextUtils.isEmpty(deleteFile)) {
            try {
                File fileDelete = new File(deleteFile);
                if (fileDelete.exists()) {
                    fileDelete.delete();
                }
            } catch (Exception e) {
                LogHelper.logDebugError("Xóa file Exception", e);
            }
            AppPreferences.setPathFileDownload("");
        }
    }

    /**
     * Called by the receiver once the download ends. A failed status or a missing response goes to
     * the error screen. A file under MIN_FILE_SIZE, e.g. 200,000 bytes, is deleted and reported as
     * missing. Only a file that is large enough is recorded in preferences and installed.
     */
    public void onDownloadComplete(){
        progressBar.setVisibility(View.GONE);

        if (response == null || !response.downloaded) {
            showError(R.string.login_download_fail);
        } else {
            File file = new File(response.filePath);
            LogHelper.logDebug("startInstallApp length= " + file.length()
                    + "; FILE_SIZE_MIN = " + MIN_FILE_SIZE);
            if (file.length() < MIN_FILE_SIZE) {
                deleteFile(response.filePath);
                showError(R.string.login_download_not_exit);
            } else {
                // Recorded so the next startDownload deletes it first.
                AppPreferences.setPathFileDownload(response.filePath);
                installApk();
            }
        }
    }

    /**
     * Initial state, also reached through retry. The negative button becomes a store link when
     * allowed, otherwise a dismiss button unless the update is forced. In the forced case it is
     * left as it was, and reshow then applies updateNegativeVisibility.
     */
    public void showUpdatePrompt(){
        messageView.setTextValue(TextUtils.isEmpty(version)
                ? R.string.about_version_app_alert
                : activity.getString(R.string.about_version_app_alert_new_version, version));
        if (allowUpdateStore) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setTextValue(R.string.btn_update_chplay);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openMarketDetails(activity, activity.getPackageName());
                }
            });
        } else{
            if (!forceUpdate) {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setTextValue(R.string.btn_dismiss);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });
            }
        }
        positiveButton.setTextValue(R.string.btn_update_server);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows this dialog again; hideAction runs on show and restores the negative button rule.
     */
    public void reshow() {
        activity.showAppDialog(this, hideAction);
    }

    /**
     * Error state: exit dismisses, while retry returns to the prompt rather than starting a
     * download directly. Callers pass string resource ids.
     */
    public void showError(Object message){
        messageView.setTextValue(message);
        negativeButton.setTextValue(R.string.btn_exit);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        negativeButton.setVisibility(View.VISIBLE);
        positiveButton.setTextValue(R.string.btn_retry);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdatePrompt();
            }
        });
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shown after the installer was cancelled. The positive button retries the install with the
     * same response, and the negative button, labelled btn_exit, returns to the update prompt.
     */
    public void showForceUpdate(){
        messageView.setTextValue(R.string.login_require_update);
        negativeButton.setTextValue(R.string.btn_exit);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdatePrompt();
            }
        });
        negativeButton.setVisibility(View.VISIBLE);
        positiveButton.setTextValue(R.string.btn_update);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installApk();
            }
        });
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shown when the installer cannot be launched: the message names the file, and OK opens the
     * Downloads folder. The path is used only for its file name.
     */
    public void showOpenFolder(String path){
        final File file = new File(path);

        messageView.setTextValue(activity.getString(R.string.login_require_open_folder, file.getName()));
        negativeButton.setTextValue(R.string.btn_exit);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdatePrompt();
            }
        });
        negativeButton.setVisibility(View.VISIBLE);
        positiveButton.setTextValue(R.string.btn_ok);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dir = Environment.DIRECTORY_DOWNLOADS;
                UiUtils.openFolder(activity, "" + dir);
            }
        });
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Needs response.filePath from a completed download.
     */
    public void installApk(){
        try {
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

            // Asks the installer to treat the package as coming from a known source.
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);

            activity.startActivity(intent);

            // Dismissed only after the installer has started; if anything above throws, control
            // passes to showOpenFolder instead.
            dismissDialog();
        } catch (Exception ex) {
            showOpenFolder(response.filePath);
        }
    }

    /**
     * Handles the installer result only for request code 101 with non-null data. OK deletes the
     * file named in the pathFile extra and restarts the app. Cancel goes to the force update
     * screen, and any other code shows the update error.
     */
    public void onInstallResult(int requestCode, int resultCode, Intent data) {
        LogHelper.logDebug("onActivityResult requestCode = " + requestCode + ";"
                + "resultCode = " + resultCode + ";" + "data = " + data);
        if (data != null && requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                ToastUtil.showToastNoBackground(activity, "Cài đặt ứng dụng thành công");
                deleteFile(data.getStringExtra("pathFile"));
                activity.restartApp();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showForceUpdate();
            } else {
                showError(R.string.login_require_update_error);
            }
        }
    }

    @Override
    public void initDialog(Dialog dialog) {
        messageView = dialog.findViewById(R.id.dialog_two_btn_content);
        negativeButton = dialog.findViewById(R.id.negative_btn);
        positiveButton = dialog.findViewById(R.id.positive_btn);
        progressBar = dialog.findViewById(R.id.progressBar);

        showUpdatePrompt();

        // Registered once per initDialog call and kept in downloadReceiver.
        IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts for other downloads, or with no id extra (read as -1), fail the id
                // check below and are ignored.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                LogHelper.logDebug("BroadcastReceiver download ==========" + intent);
                if (id == downloadId) {
                    // queryDownloadState must run before onDownloadComplete because it fills the
                    // response.filePath that the size check reads.
                    int status = queryDownloadState();
                    response.downloaded = status == DownloadManager.STATUS_SUCCESSFUL;
                    onDownloadComplete();
                }
            }
        };
        activity.registerReceiver(downloadReceiver, completeFilter);
    }


}

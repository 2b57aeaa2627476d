/*
 * Shows a dialog that syncs the driver's reference data with the server and switches between
 * loading, retry, no-network and maintenance states. startSync loads the locally saved versions
 * into syncInfo and sends them, together with the user's details, through DriverSyncV4Task. Errors
 * lead to showRetry, and a successful result goes to syncData. syncData writes each changed table
 * in one database transaction and then saves the new versions. syncData relies on the syncInfo
 * that startSync loaded, and the show methods use the views that initDialog looks up, so
 * initDialog must run before any of them.
 */
package unnamed;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltafen.base.base.BaseActivity;

public class SyncRetryDialog extends BaseDialog implements View.OnClickListener {
    private BaseActivity activity;
    private SyncListener listener;
    private User request;
    private TextView messageView;
    private View contentView;
    private ProgressBar progressBar;
    private SyncState syncInfo;
    private OnSyncDoneListener completeListener;

    /**
     * Set only by notifyResult: true after the database write succeeded, and false when the server
     * reported nothing changed.
     */
    public boolean synced;

    public SyncRetryDialog(BaseActivity activity, User request) {
        this(activity, request, null);
    }

    public SyncRetryDialog(BaseActivity activity, User request, SyncListener listener) {
        super(activity, R.layout.dialog_waiting_request_retry);

        this.activity = activity;
        this.request = request;
        this.listener = listener;
    }

    /**
     * Dismisses the dialog before reporting. completeListener is called only when a SyncListener
     * is also set and the server version went up. With no SyncListener, a toast is shown instead.
     */
    private void notifyResult(boolean value, Object data, boolean successWithUpdate) {
        this.dismissDialog();
        this.synced = value;

        if (listener != null) {
            listener.onComplete(this, data);
            if (successWithUpdate && completeListener != null) {
                completeListener.onComplete(this, data);
            }
        } else {
            ToastUtil.showToastNoBackground(activity, R.string.sync_complete);
        }
    }

    /**
     * Like showRetry, this shows the footer with the retry and restart buttons and tells the
     * listener through onRetry, but with the maintenance message.
     */
    public void showMaintenance() {
        contentView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        messageView.setText(R.string.sync_waiting_maintenance);

        if (listener != null) {
            listener.onRetry(this);
        }
    }

    public interface OnSyncDoneListener {
        void onComplete(final BaseDialog dialogSync, Object data);
    }

    public interface SyncListener {
        void onComplete(final BaseDialog dialogSync, Object data);

        void onRetry(final BaseDialog dialogSync);
    }

    public void setCompleteListener(OnSyncDoneListener completeListener) {
        this.completeListener = completeListener;
    }

    /**
     * An Integer is treated as a string resource id and a String as literal text. Any other type,
     * or null, leaves the message unchanged.
     */
    public <T> void setMessage(T message) {
        if (message instanceof Integer) {
            this.messageView.setText(((Integer) message).intValue());
        } else if (message instanceof String) {
            this.messageView.setText((String) message);
        }
    }

    /**
     * Hides the footer so retry and restart cannot be pressed while a request is in flight.
     */
    public void showLoading() {
        contentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        messageView.setText(R.string.sync_waiting_title);
    }

    public void showRetry() {
        contentView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        messageView.setText(R.string.sync_waiting_retry);

        if (listener != null) {
            listener.onRetry(this);
        }
    }

    /**
     * Unlike showRetry and showMaintenance, this does not call listener.onRetry.
     */
    public void showNoNetwork() {
        contentView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        messageView.setText(R.string.sync_not_network);
    }

    public void close() {
        this.dismissDialog();
    }

    /**
     * Fills the view fields that every show method and setMessage use. Retry runs startSync again,
     * and restart hands off to the activity.
     */
    @Override
    public void initDialog(Dialog dialog) {
        progressBar = dialog.findViewById(R.id.progressBar);
        messageView = dialog.findViewById(R.id.waiting_reason);
        contentView = dialog.findViewById(R.id.footer_layout_content);

        View retryButton = dialog.findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(this);

        View restartButton = dialog.findViewById(R.id.btn_restart);
        restartButton.setOnClickListener(view -> activity.restartApp());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_retry) {
            startSync();
        }
    }

    /**
     * For example, if the saved serverVersion is 5 and the response has 6, successWithUpdate is
     * true. If the response has 5 and isUnchanged is true, it reports false and returns without
     * touching the database.
     */
    public void syncData(DriverSyncResult response) {
        if (response.underMaintenance) {
            showMaintenance();
            return;
        }

        boolean successWithUpdate = response.serverVersion > syncInfo.serverVersion;
        boolean successWithoutUpdate = response.isUnchanged() && !successWithUpdate;
        if (successWithoutUpdate) {
            notifyResult(false, response, false);
            return;
        }

        // Each section is replaced only when the response marks it as changed, and its version in
        // syncInfo is updated to match. All of this runs in one transaction, so an exception
        // leaves every table as it was.
        boolean ret = false;
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getInstance(activity).getWritableDb();
            db.beginTransaction();

            if (!response.isCommandsUnchanged()) {
                MobileCommandTable.replaceAllCommands(db, response.commands);
                syncInfo.commandVersion = response.commandVersion;
            }

            if (!response.isLandmarksUnchanged()) {
                LandmarkTable.replaceLandmarks(db, response.landmarks);
                syncInfo.landmarkVersion = response.landmarkVersion;
            }

            if (!response.isVehicleTypesUnchanged()) {
                VehicleTypeTable.saveVehicleTypes(db, response.vehicleTypes);
                syncInfo.vehicleTypeVersion = response.vehicleTypeVersion;
            }

            if (!response.isSettingsUnchanged()) {
                SettingDao.replaceSettings(db, response.settings, AppSettings.getSettingsMap());
                syncInfo.settingVersion = response.settingVersion;
            }

            if (!response.isCustomersUnchanged()) {
                CustomerTable.insertAll(db, response.customers);
                syncInfo.customerVersion = response.customerVersion;
            }

            if (!response.isQuotationsUnchanged()) {
                QuotationTable.insertAll(db, response.quotations);
                syncInfo.quotationVersion = response.quotationVersion;
            }

            if (!response.isFeeTypesUnchanged()) {
                AdditionalFeeTypeTable.insertAll(db, response.feeTypes);
                syncInfo.feeTypeVersion = response.feeTypeVersion;
            }

            // The server version only moves forward, since it is copied only when the response's
            // value is greater.
            if (successWithUpdate) {
                syncInfo.serverVersion = response.serverVersion;
            }

            // The outcome of saving the updated version record becomes the result that decides
            // between success and retry.
            ret = SyncDao.recreateTableAndSave(db, syncInfo);

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ret = false;
            LogHelper.logDebugError("", ex);
        } finally {
            // db is still null if getWritableDb threw. releaseResources runs on every path.
            if (db != null) {
                db.endTransaction();
            }
            DatabaseHelper.getInstance(activity).releaseResources();
        }

        if (ret) {
            notifyResult(true, response, successWithUpdate);
        } else {
            LogHelper.logDebug("\u0110\u1ed3ng b\u1ed9 d\u1eef li\u1ec7u kh\u00f4ng th\u00e0nh c\u00f4ng, ret = false");
            showRetry();
        }
    }

    /**
     * Checks the network first, so no request is sent while offline. syncInfo is reloaded on every
     * attempt, so the versions sent and the later comparison in syncData use the last saved state.
     */
    public void startSync() {
        if (!activity.isNetworkConnected()) {
            showNoNetwork();
            return;
        }

        showLoading();
        this.syncInfo = SyncDao.getVersionData(activity);

        DriverSyncRequest request = new DriverSyncRequest();
        request.nickname = this.request.nickname;
        request.address = this.request.address;
        request.profileVersion = this.request.profile.version;
        request.vehicleInfo = this.request.vehicleInfo;
        // The byte cast keeps only the low 8 bits of the value.
        request.versionServer = (byte) this.request.getVersionServer();

        request.landmarkVersion = syncInfo.landmarkVersion;
        request.commandVersion = syncInfo.commandVersion;
        request.vehicleTypeVersion = syncInfo.vehicleTypeVersion;
        request.settingVersion = syncInfo.settingVersion;
        request.customerVersion = syncInfo.customerVersion;
        request.extraVersion = syncInfo.extraVersion;

        request.quotationVersion = syncInfo.quotationVersion;
        request.feeTypeVersion = syncInfo.feeTypeVersion;
        request.serverVersion = syncInfo.serverVersion;

        DriverSyncV4Task driverSync = new DriverSyncV4Task();
        // failWhen flags a null response or a response without data. An error logs its code and
        // shows the retry state, while a success passes the result to syncData.
        driverSync.withParams(request)
                .failWhen(x -> x == null || x.data == null)
                .onError((errorCode, response) -> {
                    LogHelper.logLabeledValue("L\u1ed7i khi g\u1ecdi api \u0111\u1ed3ng b\u1ed9 d\u1eef li\u1ec7u", errorCode);
                    showRetry();
                })
                .onSuccess(this::syncData);
    }
}

/*
 * One-button dialog whose button restarts device registration: it clears the company table and the
 * registration flag, saves a fresh available user status and opens the register screen in place of
 * the current activity. register() separately sends a restore request for this device and maps the
 * result flag either to a toast or to this same dialog with a message.
 */
package com.peltafen.sdriver.login;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.peltafen.application.Application;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.sdriver.general.ActivityNavigator;
import com.peltafen.widget.ExtendedTextView;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.BaseDialog;
import unnamed.CompanyTable;
import unnamed.LoadingDialogHelper;
import unnamed.RequestCallback;
import unnamed.RestoreRequest;
import unnamed.StatusTable;
import unnamed.ToastUtil;
import unnamed.UiUtils;
import unnamed.User;

public class RegisterDialog extends BaseDialog implements View.OnClickListener {

    protected ExtendedTextView messageView;
    /**
     * Applied to the message view through setTextValue when the dialog is initialised.
     */
    protected Object content;
    protected BaseActivity activity;
    /**
     * Optional; only flag 1 results are forwarded to it.
     */
    protected RequestCallback callback;

    public <T> RegisterDialog(BaseActivity activity,
                              T content) {
        super(activity, R.layout.dialog_one_button);
        this.activity = activity;
        this.content = content;
    }

    /**
     * Used for failed results: replaces the text and shows this dialog.
     */
    private void showMessage(int res) {
        messageView.setText(res);
        activity.showAppDialog(this);
    }

    @Override
    public void initDialog(Dialog dialog) {
        messageView = dialog.findViewById(R.id.alert_textview);
        messageView.setTextValue(content);
        TextView okButton = (ExtendedTextView) dialog.findViewById(R.id.ok_btn);
        okButton.setText(R.string.btn_registry);
        okButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Dismisses on every click; the reset below runs only for the ok button.
        dismissDialog();
        if (view.getId() == R.id.ok_btn) {
            CompanyTable.deleteAll(activity);
            AppPreferences.setRegisterDevice(false);
            // A new user marked available, with lastUpdate set to the current time, is saved as
            // the status.
            User userServer = new User();
            userServer.setAvailable(true);
            userServer.lastUpdate = System.currentTimeMillis();
            StatusTable.save(activity, userServer);
            ActivityNavigator.openRegister(activity, false);
            activity.finish();
        }
    }

    public void register() {
        // Returns early when checkNetworkOrNotify reports no network, so no loading dialog is left
        // showing.
        if (!activity.checkNetworkOrNotify()) {
            return;
        }

        LoadingDialogHelper.showLoading(activity, R.string.register_alert_wait);
        // The request carries the application and this device's id; RegisterCallback hides the
        // loading dialog when the result arrives.
        new RestoreRequest(new RegisterCallback())
                .execute((Application) activity.getApplication(), UiUtils.getDeviceId(getActivity()));

    }

    public class RegisterCallback implements RequestCallback {

        @Override
        public <T> void onResult(final int flag, final T result) {
            LoadingDialogHelper.hideLoading(activity);
            switch (flag) {
                case 1:
                    ToastUtil.showToastNoBackground(activity, R.string.register_restore_alert_success);
                    if (callback != null) {
                        callback.onResult(flag, result);
                    }
                    break;
                case 3:
                    showMessage(R.string.register_restore_alert_false);
                    break;
                case 2:
                    showMessage(R.string.register_alert_server_false);
                    break;
                case 4:
                    showMessage(R.string.register_alert_not_insert_company);
                    break;

                default:
                    break;
            }
        }

    }

}

/*
 * Two-button dialog about a required app described by an AppSettings.RequiredInstallConfig.
 * initDialog first calls setupButtons, which chooses the message, labels and click actions by
 * whether the configured package is installed, then looks up the three views. onDialogCreated
 * copies those choices into the views, so it needs initDialog to have run first or the view fields
 * are null. onActivityResult reports the outcome of an uninstall screen with a toast.
 */
package com.peltafen.sdriver.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;

import com.peltafen.widget.ExtendedTextView;

import unnamed.R;
import unnamed.AppSettings;
import unnamed.BaseDialog;
import unnamed.LogHelper;
import unnamed.ToastUtil;
import unnamed.UiUtils;

public class ConfirmAppDialog extends BaseDialog {

    protected LoginActivity activity;
    private ExtendedTextView contentView;
    private AppSettings.RequiredInstallConfig packageInfo;
    private ExtendedTextView positiveButton;
    private ExtendedTextView negativeButton;
    private Object messageRes;
    private Object positiveLabel;
    private Object negativeLabel;
    private View.OnClickListener positiveClick;
    private View.OnClickListener negativeClick;

    public ConfirmAppDialog(LoginActivity activity, AppSettings.RequiredInstallConfig packageInfo) {
        super(activity, R.layout.dialog_two_button, false);
        this.activity = activity;
        this.packageInfo = packageInfo;
    }

    /**
     * Walks the installed app list and compares package names ignoring case; an empty list gives
     * false.
     */
    private boolean isAppInstalled() {
        for (ApplicationInfo info : UiUtils.getInstalledApps(activity)) {
            if (packageInfo.packageName.equalsIgnoreCase(info.packageName)) {
                return true;
            }
        }
        return false;
    }

    public void removeDialog() {
        this.activity.showAppDialog(this);
    }

    //khi nhận được intent từ màn hình xóa app
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.logDebugFor(ConfirmAppDialog.class, "requestCode = " + requestCode + "; resultCode = " + resultCode);
        // Only request code 102 is handled; result codes other than OK, CANCELED and 1 show
        // nothing.
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                ToastUtil.showToastNoBackground(activity, R.string.setting_check_uninstall_app_success);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                ToastUtil.showToastNoBackground(activity, "Bạn đã hủy quá trình gỡ cài đặt");
            } else if (resultCode == 1) {
                ToastUtil.showToastNoBackground(activity, R.string.setting_check_uninstall_app_fail);
            }
        }
    }

    @Override
    public void onDialogCreated(Dialog dialog) {
        // Message and labels are held as Object because each is either a string resource id or,
        // for the message, the configured text, and setTextValue is given both kinds.
        contentView.setTextValue(messageRes);
        positiveButton.setTextValue(positiveLabel);
        positiveButton.setOnClickListener(positiveClick);
        negativeButton.setTextValue(negativeLabel);
        negativeButton.setOnClickListener(negativeClick);
    }

    @Override
    public void initDialog(Dialog dialog) {
        setupButtons();
        contentView = dialog.findViewById(R.id.dialog_two_btn_content);
        positiveButton = dialog.findViewById(R.id.positive_btn);
        negativeButton = dialog.findViewById(R.id.negative_btn);
    }

    /**
     * Both branches make the negative button a plain dismiss. When the package is installed, the
     * positive button dismisses and starts an uninstall. Otherwise the dialog shows the configured
     * message, and the positive button dismisses and opens the market details page for the
     * configured package.
     */
    public void setupButtons() {
        if (this.isAppInstalled()) {
            messageRes = R.string.Legal_version_app_alert;
            positiveLabel = R.string.btn_uninstall;
            negativeLabel = R.string.btn_dismiss;
            positiveClick = view -> {
                dismissDialog();
                UiUtils.uninstallPackage(activity, activity.getPackageName());
            };
            negativeClick = view -> dismissDialog();
        } else {
            messageRes = packageInfo.message;
            positiveLabel = R.string.btn_setting;
            negativeLabel = R.string.btn_dismiss;
            positiveClick = view -> {
                dismissDialog();
                UiUtils.openMarketDetails(activity, packageInfo.packageName);
            };
            negativeClick = view -> dismissDialog();
        }
    }
}

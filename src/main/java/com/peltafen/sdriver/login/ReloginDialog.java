package com.peltafen.sdriver.login;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;

import unnamed.AppResources;
import unnamed.BaseDialog;
import unnamed.TcpClient;
import unnamed.UiUtils;

public class ReloginDialog extends BaseDialog {

    private String phoneNumber;
    private BaseActivity activity;

    /**
     *	Create dialog
     */
    public <T> ReloginDialog(BaseActivity activity, String phoneNumber) {
        super(activity, AppResources.LayoutRes.dialog_two_button);
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void initDialog(Dialog dialog) {
        ExtendedTextView messageView = (ExtendedTextView) dialog.findViewById(AppResources.IdRes.dialog_two_btn_content);
        messageView.setTextValue(AppResources.StringIds.relogin_max_retry_alert);

        TextView positiveButton = (ExtendedTextView) dialog.findViewById(AppResources.IdRes.positive_btn);
        positiveButton.setText(AppResources.StringIds.btn_call);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.dialPhone(activity, phoneNumber);
            }
        });

        TextView negativeButton = (ExtendedTextView) dialog.findViewById(AppResources.IdRes.negative_btn);
        negativeButton.setText(AppResources.StringIds.btn_retry);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                TcpClient.getInstance().disconnect();
                activity.restartApp();
            }
        });
    }
}

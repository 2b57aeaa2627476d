/*
 * Two-button alert for the relogin message: one button dials the given phone number, and the other
 * drops the TCP connection and restarts the app.
 */
package com.peltafen.sdriver.login;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;

import unnamed.R;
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
        super(activity, R.layout.dialog_two_button);
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void initDialog(Dialog dialog) {
        ExtendedTextView messageView = dialog.findViewById(R.id.dialog_two_btn_content);
        messageView.setTextValue(R.string.relogin_max_retry_alert);

        TextView positiveButton = (ExtendedTextView) dialog.findViewById(R.id.positive_btn);
        positiveButton.setText(R.string.btn_call);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialing keeps the dialog open, so the user can still choose retry afterwards.
                UiUtils.dialPhone(activity, phoneNumber);
            }
        });

        TextView negativeButton = (ExtendedTextView) dialog.findViewById(R.id.negative_btn);
        negativeButton.setText(R.string.btn_retry);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disconnecting before restartApp means the restarted app begins with the shared
                // client disconnected.
                dismissDialog();
                TcpClient.getInstance().disconnect();
                activity.restartApp();
            }
        });
    }
}

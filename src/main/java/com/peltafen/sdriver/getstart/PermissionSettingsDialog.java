/*
 * Builds a confirm dialog with the permission settings message. The back key and outside taps
 * cannot cancel it, and its positive button is relabelled as the settings button. That button
 * opens the app's details page through the stored activity and does nothing when that activity is
 * null.
 */
package com.peltafen.sdriver.getstart;

import android.app.Dialog;

import com.peltafen.base.base.BaseActivity;

import unnamed.R;
import unnamed.ConfirmDialog;
import unnamed.UiUtils;

public class PermissionSettingsDialog extends ConfirmDialog {
    private BaseActivity activity;

    public PermissionSettingsDialog(BaseActivity activity) {
        super(activity, Integer.valueOf(R.string.permission_settings_alert_sub));
        this.activity = activity;
        setCancelable(false);
        setPositiveButtonText(R.string.btn_setting);
    }

    @Override
    public void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);

        setPositiveClickListener(view -> {
            if (activity == null) return;
            UiUtils.openAppDetails(activity);
        });

    }

}

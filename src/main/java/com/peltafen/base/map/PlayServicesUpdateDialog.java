/*
 * Dialog that asks the user to update Google Play services: its button opens the store page for
 * the package named in resources and then closes the dialog. isPlayServicesUsable checks the
 * status of the services on the device.
 */
package com.peltafen.base.map;

import android.app.Dialog;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import unnamed.R;
import unnamed.BaseDialog;
import unnamed.LogHelper;
import unnamed.UiUtils;

public class PlayServicesUpdateDialog extends BaseDialog {

    public PlayServicesUpdateDialog(BaseActivity activity) {
        super(activity, R.layout.loadscreen_update_google_sevices);
    }

    @Override
    public void initDialog(Dialog dialog) {
        ExtendedTextView etvUpdate = dialog.findViewById(R.id.update_gg_sevices_btn);
        etvUpdate.setOnClickListener((v) -> {
            UiUtils.openMarketDetails(activity, activity.getString(R.string.PACKAGE_GOOGLE_SERVICE));
            dismissDialog();
        });

    }

    public boolean isPlayServicesUsable() {
        // Check if the Google Play Services are available
        int isCheckGoogleService = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);

        if (isCheckGoogleService != ConnectionResult.SUCCESS) {
            // Only an update requirement makes the services unusable here
            LogHelper.logDebug("isCheckGoogleService = " + isCheckGoogleService);
            // SERVICE_MISSING, SERVICE_DISABLED and other non-success codes skip this branch and
            // reach the final return true after logging.
            if (isCheckGoogleService == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                return false;
            }
        }
        return true;
    }


}

/*
 * Shows the signed-in user's company details and offers a button that re-fetches them. onViewReady
 * takes the company info from the user held by UserActivity, and initViews dereferences that
 * field, so it must be set first. The update button starts a RestoreRequest, whose outcome reaches
 * the inner UpdateResultCallback; success offers an app restart through a confirm dialog.
 */
package com.peltafen.sdriver.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.peltafen.application.Application;
import com.peltafen.widget.ExtendedTextViewValueWidget;

import unnamed.R;
import unnamed.AppSettings;
import unnamed.BaseDialogFragment;
import unnamed.CommonUtils2;
import unnamed.CompanyInfo;
import unnamed.ConfirmDialog;
import unnamed.RequestCallback;
import unnamed.RestoreRequest;
import unnamed.ToastUtil;
import unnamed.UiUtils;

public class CompanyInfoFragment extends BaseDialogFragment {

    private UserActivity userActivity;
    private CompanyInfo companyInfo;

    public static CompanyInfoFragment newInstance() {
        CompanyInfoFragment frm = new CompanyInfoFragment();
        Bundle args = BaseDialogFragment.argsWithDefaultTheme(R.string.company_info_title,
                R.layout.company_info_dialog_fragment);
        frm.setArguments(args);
        return frm;
    }

    @Override
    public void onViewReady(View view) {
        userActivity = (UserActivity) getActivity();
        userActivity.setupBackNavigation();
        // This is read once, so the values on screen do not change until the fragment is rebuilt,
        // for example after the restart.
        companyInfo = userActivity.user.companyInfo;
    }

    @Override
    public void initViews(View view) {
        ExtendedTextViewValueWidget companyName = view.findViewById(R.id.company_info_name);
        // The name row is removed when the name is empty, while the other rows are always filled.
        if (!TextUtils.isEmpty(companyInfo.name))
            companyName.setValue(companyInfo.name);
        else
            companyName.setVisibility(View.GONE);
        ExtendedTextViewValueWidget brandName = view.findViewById(R.id.company_info_brand_name);
        String brandLocalName = AppSettings.getValue("COMPANY_BRAND_NAME");
        // A non-empty COMPANY_BRAND_NAME setting takes priority over the brand name in the company
        // info.
        if (!TextUtils.isEmpty(brandLocalName))
            brandName.setValue(brandLocalName);
        else
            brandName.setValue(companyInfo.brandName);
        ExtendedTextViewValueWidget phoneName = view.findViewById(R.id.company_info_phone);
        phoneName.setValue(CommonUtils2.formatPhoneGroups(companyInfo.phone));
        ExtendedTextViewValueWidget address = view.findViewById(R.id.company_info_address);
        address.setValue(companyInfo.address);
        view.findViewById(R.id.company_info_update_btn).setOnClickListener((v) -> {
            // Sends the application and the device id; the reply goes to a new
            // UpdateResultCallback.
            new RestoreRequest(new UpdateResultCallback()).execute((Application) userActivity.getApplication(),
                    UiUtils.getDeviceId(getContext()));
        });
    }

    /**
     * Any request code other than 1 counts as a failure and gets a toast.
     */
    public class UpdateResultCallback implements RequestCallback {
        @Override
        public <T> void onResult(int requestCode, T result) {
            // request code 1 signals a successful update
            if (requestCode == 1) {
                // The restart runs only when the user accepts the dialog.
                View.OnClickListener listener = (View v) -> {
                    userActivity.restartApp();
                };
                userActivity.showDialog(new ConfirmDialog(userActivity, R.string.company_info_restart_app,
                        listener));
            } else
                ToastUtil.showToastNoBackground(userActivity, R.string.company_info_update_fail);
        }
    }
}

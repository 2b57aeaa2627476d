/*
 * Fills the user profile screen from the User held by UserActivity and opens the password and
 * company screens from it. beforeInit stores the activity and its user, and initViews reads both,
 * so beforeInit has to run first. Most rows are filled only when their value is non-empty and
 * otherwise keep whatever the layout shows. Back closes the whole activity.
 */
package com.peltafen.sdriver.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.widget.ExtendedTextViewValueWidget;
import com.peltafen.widget.ImageTextViewLayout;
import com.peltafen.widget.image.RoundedImageView;

import java.util.Locale;

import unnamed.R;
import unnamed.AppSettings;
import unnamed.UiUtils;
import unnamed.User;

public class ProfileFragment extends BaseFragment implements BackPressListener {

    protected MenuItem menuItem;
    protected UserActivity userActivity;
    protected User user;

    public static ProfileFragment newInstance() {
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle bundle = BaseFragment.createArgsWithController(R.string.user_profile_title,
                R.layout.user_profile_fragment);
        profileFragment.setArguments(bundle);
        return profileFragment;
    }

    @Override
    public void initViews(View rootView) {
        RoundedImageView userAvatar = rootView.findViewById(R.id.user_avatar);
        // The avatar is loaded with the application context.
        user.showAvatar(userActivity.getApplicationContext(), userAvatar);

        TextView tvUserName = rootView.findViewById(R.id.user_name_view);
        if (!TextUtils.isEmpty(user.firstName)) {
            tvUserName.setText(user.firstName);
        }

        // number and rating
        ImageTextViewLayout userRatingNumber = rootView.findViewById(R.id.user_rating_number);
        // Locale.US keeps a dot as the decimal separator, and one decimal is shown, so a rating of
        // 4.75 appears as "4.8".
        userRatingNumber.setText("" + String.format(Locale.US, "%.1f", user.rating));

        // email
        ExtendedTextViewValueWidget tvEmail = rootView.findViewById(R.id.user_email_view);
        if (!TextUtils.isEmpty(user.email)) {
            tvEmail.setValue(user.email);
        }

        // phone
        ExtendedTextViewValueWidget tvPhone = rootView.findViewById(R.id.used_phone_view);
        if (!TextUtils.isEmpty(user.phone)) {
            tvPhone.setValue(user.phone);
        }
        // vehicle type
        ExtendedTextViewValueWidget tvVehicleType = rootView.findViewById(R.id.user_vehicle_type);
        // The vehicle type can be null, so it is checked before its display name is read.
        if (user.vehicleType != null && !TextUtils.isEmpty(user.vehicleType.getDisplayName())) {
            tvVehicleType.setValue(user.vehicleType.getDisplayName());
        }
        // vehicle plate
        ExtendedTextViewValueWidget userVehiclePlate = rootView.findViewById(R.id.user_vehicle_plate);
        if (!TextUtils.isEmpty(user.vehiclePlate)) {
            userVehiclePlate.setValue(user.vehiclePlate);
        }
        // trip no
        ExtendedTextViewValueWidget userTripNo = rootView.findViewById(R.id.user_trip_no);
        // The trip count is always shown, including 0.
        userTripNo.setValue(String.valueOf(user.tripNo));
        // let the title wrap its content
        userTripNo.getTitleView().getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // password change
        View userChangePswBtn = rootView.findViewById(R.id.ProfileFragment_user_change_pw_btn);
        userChangePswBtn.setOnClickListener((v) -> {
            // The password screen replaces this one.
            userActivity.replaceFragment(ChangePasswordFragment.newInstance());
        });
        // company info button
        View userCompanyInfoBtn = rootView.findViewById(R.id.ProfileFragment_user_company_info_btn);
        // The button is hidden first and shown only when ENABLE_COMPANY_INFO is true, so it gets a
        // click listener only in that case.
        UiUtils.hideView(userCompanyInfoBtn);
        if (AppSettings.getBoolean("ENABLE_COMPANY_INFO")) {
            UiUtils.showView(userCompanyInfoBtn);
            userCompanyInfoBtn.setOnClickListener((v) -> {
                userActivity.replaceFragment(CompanyInfoFragment.newInstance());
            });
        }

        // Closes any open keyboard, such as one left open by the password screen.
        UiUtils.hideSoftKeyboard(userActivity);
    }

    @Override
    public void beforeInit(View rootView) {
        // The cast assumes the host is a UserActivity.
        userActivity = (UserActivity) getBaseActivity();
        user = userActivity.user;
        userActivity.setupBackNavigation();
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity instead of popping a fragment, so back from the profile leaves the
        // user section.
        userActivity.finish();
    }
}

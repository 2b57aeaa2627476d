/*
 * Shows the package names that the app settings require to be uninstalled, as a read-only list.
 * onCreate places an UninstallAppFragment in the container, and activity results are passed on to
 * whichever fragment is current. Back simply finishes the activity.
 */
package com.peltafen.sdriver.login.restrictapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.base.NavigationBackActivity;

import java.util.ArrayList;

import unnamed.AppItem;
import unnamed.R;
import unnamed.AppSettings;
import unnamed.BaseListFragment;
import unnamed.UiUtils;

public class RequieUninstallAppActivity extends NavigationBackActivity {

    public static class UninstallAppFragment extends BaseListFragment {
        /**
         * Creates a new fragment with its title and content layout.
         */
        public static UninstallAppFragment newInstance() {
            UninstallAppFragment fragment = new UninstallAppFragment();
            //create argument with title and content layout
            fragment.setArguments(BaseFragment.createArgsWithController(
                    R.string.setting_restrict_title,
                    R.layout.setting_restricted_app_layout));
            return fragment;
        }

        /**
         * Initialize view specific logic.
         */
        @Override
        public void initViews(View view) {
            // Hides the layout's action button, because this list only informs and offers no
            // action.
            super.initViews(view);

            //hide the button
            UiUtils.hideView(view.findViewById(R.id.RestrictedAppFragment_btn));
        }

        /**
         * Loads data for the view and displays them on screen.
         */
        @Override
        public void loadData() {
            // The setting holds package names separated by semicolons; a missing or empty value
            // shows an empty list instead of failing on split.
            String list = AppSettings.getValue("REQUIRED_UNINSTALL_APP");
            if (TextUtils.isEmpty(list)) {
                showItems(new ArrayList<AppItem>());
                return;
            }

            // Empty pieces are skipped, so a value of "a;;b;" yields two items, a and b, each
            // shown as an item subtitle.
            String[] apps = list.split(";");
            ArrayList<AppItem> appItems = new ArrayList<AppItem>();
            for (String app : apps) {
                if (!TextUtils.isEmpty(app)) {
                    AppItem item = new AppItem();
                    item.subtitle = app;
                    appItems.add(item);
                }
            }
            showItems(appItems);
        }

        /**
         * A callback called when back button is clicked.
         */
        @Override
        protected void onBackClicked() {
            // Delegates to the listener set up by BaseListFragment, which here ends in the
            // activity's onBackPressed and finishes it.
            backPressListener.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when a fragment is attached, so a result arriving with no
        // current fragment is dropped.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * @see Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * @see Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //load the fragment
        replaceFragment(UninstallAppFragment.newInstance());

    }

    /**
     * Updates the title of the activity.
     */
    @Override
    public void setTitle(int resId) {
        // The argument is ignored, so the required-apps title is always used.
        super.setTitle(R.string.required_app_title);
    }

}

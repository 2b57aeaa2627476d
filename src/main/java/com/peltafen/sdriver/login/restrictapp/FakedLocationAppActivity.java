/*
 * Lists the installed apps that can mock location, minus those in the configured allowed list, and
 * lets the driver uninstall them one at a time. onCreate inflates the layout into the inherited
 * container and then calls loadApps, which fills the list adapter and, when any such apps are
 * found, sends them to the server in a LocationPackageTask together with the driver, company,
 * vehicle and device identity. Tapping a row opens the system uninstall screen for a result.
 * onActivityResult then re-reads the list and closes the screen once no such app remains.
 */
package com.peltafen.sdriver.login.restrictapp;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.NavigationBackActivity;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.R;
import unnamed.AppSettings;
import unnamed.CommonUtils;
import unnamed.CommonUtils2;
import unnamed.ToastUtil;
import unnamed.UiUtils;

public class FakedLocationAppActivity extends NavigationBackActivity implements AdapterView.OnItemClickListener, BackPressListener {

    /**
     * Intent extra keys that loadApps reads to fill the report; a missing company id becomes 0 and
     * a missing string extra becomes null in the request.
     */
    public static final String EXTRA_DRIVER_CODE = "DRIVER_CODE";
    public static final String EXTRA_COMPANY_ID = "COMPANY_ID";
    public static final String EXTRA_VEHICLE_PLATE = "VEHICLE_PLATE";
    public static final String EXTRA_IS_WORKOUT = "IS_WORKOUT";
    /**
     * Request code passed to startActivityForResult in onItemClick and matched in onActivityResult
     * to recognise the uninstaller's answer.
     */
    public static final int REQUEST_UNINSTALL = 256;
    protected InstalledAppAdapter adapter;
    protected int companyId;
    protected String driverCode;
    protected ListView listView;

    /**
     * Asks UiUtils for the mock-location apps, leaving out the packages named in the fake-location
     * config's allowed list. It is called both on load and after each uninstall, so the list
     * always comes from the current install state rather than from the adapter.
     */
    private List<ApplicationInfo> getInstalledApps() {
        return UiUtils.listMockLocationAppsExcluding(this, AppSettings.getFakeLocationAppsConfig().allowedApps);
    }

    /**
     * Must run after onCreate has inflated the layout, since the list view is looked up in it.
     */
    public void loadApps() {
        listView = findViewById(R.id.RestrictedAppFragment_listview);
        listView.setOnItemClickListener(this);
        List<ApplicationInfo> apps = getInstalledApps();
        adapter = new InstalledAppAdapter(apps);
        listView.setAdapter(adapter);
        // The report is sent only when at least one app was found; with an empty result the screen
        // shows an empty list and nothing goes to the server.
        if (!CommonUtils2.isEmptyList(apps)) {
            LocationPackageTask.LocationPackageRequest request = new LocationPackageTask.LocationPackageRequest();
            request.deviceId = UiUtils.getDeviceId(this);
            request.companyId = getIntent().getIntExtra(EXTRA_COMPANY_ID, 0);
            request.vehiclePlate = getIntent().getStringExtra(EXTRA_VEHICLE_PLATE);
            request.driverCode = getIntent().getStringExtra(EXTRA_DRIVER_CODE);
            // installedPackages is sent as an empty list; the apps themselves travel as the JSON
            // text that UiUtils builds into packageSummary.
            request.installedPackages = new ArrayList<>();
            request.packageSummary = UiUtils.getAppsJson(this, apps);
            // The task is built with a null callback, so nothing in this activity reads the
            // server's result code.
            new LocationPackageTask(null).executeWithData(request);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UNINSTALL) {
            if (resultCode == RESULT_OK) {
                ToastUtil.showToastNoBackground(this, R.string.login_check_uninstall_app_success);
                // The list is queried again instead of removing the tapped row, because the result
                // carries no record of which package was uninstalled.
                List<ApplicationInfo> apps = getInstalledApps();
                adapter.setApps(apps);
                // Once every flagged app is gone, the screen closes itself through onBackPressed,
                // which finishes the activity.
                if (CommonUtils2.isEmptyList(apps)) {
                    onBackPressed();
                    return;
                }
                return;
            } else if (resultCode == RESULT_CANCELED) {
                ToastUtil.showToastNoBackground(this, "Bạn đã hủy quá trình gỡ cài đặt");
                return;
            } else if (resultCode == RESULT_FIRST_USER) {
                Log.d("TAG", "onActivityResult: failed to (un)install");
                ToastUtil.showToastNoBackground(this, R.string.login_check_uninstall_app_fail);
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Finishes the activity directly instead of going through NavigationBackActivity's back
     * handling.
     */
    public void onBackPressed() {
        finish();
    }

    /**
     * The content is inflated into fragmentContainer before loadApps runs, because loadApps looks
     * up the list view inside it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout.inflate(this, R.layout.login_faked_app_layout, fragmentContainer);
        loadApps();
    }

    /**
     * The row's ApplicationInfo comes from the adapter through getItemAtPosition and supplies the
     * package for the package: URI that the uninstaller expects.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ApplicationInfo appInfo = (ApplicationInfo) parent.getItemAtPosition(position);
        Intent intent = new Intent("android.intent.action.UNINSTALL_PACKAGE");
        intent.setData(Uri.parse(CommonUtils.newBuilder("package:").append(appInfo.packageName).toString()));
        // Asking for a result is what makes the uninstaller return RESULT_OK, RESULT_CANCELED or
        // RESULT_FIRST_USER to onActivityResult.
        intent.putExtra("android.intent.extra.RETURN_RESULT", true);
        startActivityForResult(intent, REQUEST_UNINSTALL);
    }

    /**
     * The argument is ignored, so the title is always the fake-location title whatever resource a
     * caller passes.
     */
    public void setTitle(int resId) {
        super.setTitle(R.string.login_fake_title);
    }

    /**
     * Adapts the list of ApplicationInfo to rows; the row id is simply the position.
     */
    private static class InstalledAppAdapter extends BaseAdapter {
        private List<ApplicationInfo> apps;

        private class AppViewHolder {
            private ImageView icon;
            private ExtendedTextView name;
            private ImageView selectionIcon;

            private AppViewHolder() {
            }
        }

        public InstalledAppAdapter(List<ApplicationInfo> apps) {
            this.apps = apps;
        }

        public int getCount() {
            return this.apps.size();
        }

        public ApplicationInfo getItem(int position) {
            return (ApplicationInfo) this.apps.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Removes by index from the backing list and refreshes the view; List.remove throws if the
         * position is out of range.
         */
        public void removeItem(int position) {
            this.apps.remove(position);
            notifyDataSetChanged();
        }

        /**
         * Replaces the list reference rather than copying it, then redraws; onActivityResult uses
         * it after each uninstall.
         */
        public void setApps(List<ApplicationInfo> apps) {
            this.apps = apps;
            notifyDataSetChanged();
        }

        /**
         * Inflates a row only when the list has no recycled view to reuse; a new row's child views
         * are cached in a holder stored as its tag. A recycled row takes its holder back from that
         * tag, so findViewById runs once per row view.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            AppViewHolder viewHolder;
            ApplicationInfo item = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.login_faked_app_item, parent, false);
                viewHolder = new AppViewHolder();
                viewHolder.icon = convertView.findViewById(R.id.ic_station);
                viewHolder.name = convertView.findViewById(R.id.name);
                viewHolder.selectionIcon = convertView.findViewById(R.id.item_selection);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AppViewHolder) convertView.getTag();
            }
            // The icon and label are loaded from the PackageManager on every bind, so a recycled
            // row always shows the app at its new position.
            viewHolder.icon.setBackgroundDrawable(item.loadIcon(parent.getContext().getPackageManager()));
            viewHolder.name.setTextValue(item.loadLabel(parent.getContext().getPackageManager()));
            return convertView;
        }
    }
}

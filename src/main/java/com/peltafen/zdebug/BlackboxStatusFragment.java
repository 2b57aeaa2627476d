/*
 * Builds a debug list of blackbox and driver status rows and shows it in a ListView through
 * ConfigValueAdapter. Each row is a ConfigItem made of a Vietnamese label, a display value and an
 * optional click listener. Values come from FarVehicleChecker, BlackboxStatusManager, BlackboxInfo
 * and the session's driver stats, and they are read once, when initViews runs. The location and
 * signal-time rows instead read BlackboxInfo again at click time and show the result in a
 * ConfirmDialog. initViews uses the activity field, so it relies on beforeInit having set it
 * first; back navigation returns to DebugFragment.
 */
package com.peltafen.zdebug;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.BlackboxStatusManager;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.FarVehicleChecker;
import com.peltafen.zdebug.ConfigValueAdapter.ConfigItem;

import java.util.ArrayList;

import unnamed.AppContext;
import unnamed.BlackboxInfo;
import unnamed.CommonUtils;
import unnamed.CommonUtils2;
import unnamed.ConfirmDialog;
import unnamed.R;
import unnamed.RankTable;
import unnamed.SessionPrefs;
import unnamed.SphericalGeometry;
import unnamed.User;

public class BlackboxStatusFragment extends BaseFragment implements BackPressListener {
    private MainActivity activity;

    /**
     * The arguments carry the screen title and the layout that holds the lst_value list that
     * initViews fills.
     */
    public static BlackboxStatusFragment newInstance() {
        BlackboxStatusFragment mFragment = new BlackboxStatusFragment();

        Bundle arguments = createArgsWithController(
                R.string.zdebug_show_alert_status,
                R.layout.setting_show_config_value_fragment);

        mFragment.setArguments(arguments);
        return mFragment;
    }

    @Override
    public void initViews(View _RootView) {
        ListView result = _RootView.findViewById(R.id.lst_value);

        ArrayList<ConfigItem> title = new ArrayList<>();

        // 1 = FAR_VEHICLE
        int farSate = FarVehicleChecker.getLastFarState();
        // Only state 1 counts as far from the vehicle; any other value, including 0, shows the
        // not-far text.
        title.add(new ConfigItem("Trạng thái xa xe",
                farSate == 1 ? "Xa xe" : "Không xa xe",
                null));

        // 1 = HAS_GUEST
        int hasGuest = BlackboxStatusManager.getBlackboxGuest();
        // Likewise, only 1 shows the has-guest text and every other value shows no guest.
        title.add(new ConfigItem("Trạng thái có khách",
                hasGuest == 1 ? "Có khách" : "Không khách",
                null));

        // The raw numeric server and blackbox states are printed as-is, with an empty suffix.
        title.add(new ConfigItem("Trạng thái server",
                CommonUtils.appendIntAndString(new StringBuilder(), BlackboxInfo.getInfo().serverState, ""),
                null));

        title.add(new ConfigItem("Trạng thái blackbox",
                CommonUtils.appendIntAndString(new StringBuilder(), BlackboxInfo.getInfo().blackboxState, ""),
                null));

        // Reads bit 0x800 of blackboxState: 0x801 & 0x800 = 0x800 > 0 gives "Mất" (lost), while
        // 0x001 & 0x800 = 0 gives "Có".
        title.add(new ConfigItem("Kết nối đồng hồ",
                (BlackboxInfo.getInfo().blackboxState & 0x800) > 0 ? "Mất" : "Có",
                null));

        String locationInfo = BlackboxInfo.getInfo().location != null ? BlackboxInfo.getInfo().location.latitude + ";" + BlackboxInfo.getInfo().location.longitude: "Không có";
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the dialog when the blackbox location fails the validity check, so a
                // distance is only computed from a usable position.
                if (CommonUtils2.isInvalidLatLng(BlackboxInfo.getInfo().location)) {
                    return;
                }

                // The distance is measured at click time, between the blackbox location and the
                // device's current location.
                String alert = CommonUtils.newBuilder("Khoảng cách so với xe:")
                        .append(CommonUtils2.formatDistanceMeters(SphericalGeometry.distanceMeters(BlackboxInfo.getInfo().location, AppContext.getInstance().currentLocation))).toString();
                activity.showAppDialog(new ConfirmDialog(alert));
            }
        };
        title.add(new ConfigItem("Vị trí blackbox", locationInfo, listener));

        // A zero signal time prints "0"; otherwise the stored time is shifted by the session's
        // server time delta before it is formatted.
        String timeBlackbox = BlackboxInfo.getInfo().lastSignalTime == 0 ? "0" : CommonUtils2.formatDateTimeSeconds(BlackboxInfo.getInfo().lastSignalTime - SessionPrefs.getServerTimeDelta());
        View.OnClickListener listener3 = clickedView -> {
            if (BlackboxInfo.getInfo().lastSignalTime == 0) {
                return;
            }
            // The cast applies before the division: a gap of 90000 between currentTime and
            // lastSignalTime becomes 90, and that value is formatted as a duration.
            String alert = CommonUtils.newBuilder("Thời gian mất tín hiệu hộp đen:")
                    .append(CommonUtils2.formatDurationVietnamese((int) (BlackboxInfo.getInfo().currentTime - BlackboxInfo.getInfo().lastSignalTime) / 1000)).toString();
            activity.showAppDialog(new ConfirmDialog(alert));
        };
        title.add(new ConfigItem("Thời gian blackbox", timeBlackbox, listener3));

        title.add(new ConfigItem("Vận tốc gps blackbox",
                CommonUtils.appendIntAndString(new StringBuilder(), BlackboxInfo.getInfo().speed, " km/h")
                ,null));

        // Stats are read here once; the point row fetches them from the session again, and the
        // later rows reuse this reference.
        User.DriverStats stats = activity.getSession().getStats();
        title.add(new ConfigItem("Điểm tích lũy", "" + activity.getSession().getStats().rateMark, null));

        // The rank is mapped to a string resource id, with 0 as the lookup default.
        title.add(new ConfigItem("Xếp hạng", activity.getString(RankTable.titles.get(stats.rank, 0)) , null));

        title.add(new ConfigItem("Cuốc thành công", CommonUtils.appendIntAndString(new StringBuilder(), stats.completeTrips, "")
                , null));

        title.add(new ConfigItem("Cuốc không thành công", CommonUtils.appendIntAndString(new StringBuilder(), stats.cancelTrips, "")
                , null));

        title.add(new ConfigItem("Thời gian online", CommonUtils2.formatHoursMinutes(stats.onlineTime)
                , null));

        result.setAdapter(new ConfigValueAdapter(activity, title));
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        // The cast is needed because initViews and the listeners call MainActivity-only methods
        // such as showAppDialog and getSession.
        activity = (MainActivity) getActivity();
    }

    @Override
    public void onBackPressed() {
        activity.replaceFragment(DebugFragment.newInstance());
    }
}

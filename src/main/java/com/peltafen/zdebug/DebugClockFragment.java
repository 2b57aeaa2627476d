package com.peltafen.zdebug;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.net.NetBroadcastReceiver;
import com.peltafen.module.blackbox.BlackboxState;
import com.peltafen.sdriver.main.BlackboxStatusManager;
import com.peltafen.zdebug.ConfigValueAdapter.ConfigItem;

import java.util.ArrayList;

import unnamed.CommonUtils2;
import unnamed.R;

/**
 * Debug screen showing whether the clock (blackbox) and the network are connected.
 */
public class DebugClockFragment extends BaseFragment implements BackPressListener {
    private BaseActivity activity;

    public static DebugClockFragment newInstance() {
        DebugClockFragment fragment = new DebugClockFragment();
        fragment.setArguments(createArgsWithController(R.string.zdebug_disconnected_clock_title, R.layout.setting_show_config_value_fragment));
        return fragment;
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        activity = (BaseActivity) getActivity();
    }

    @Override
    protected void initViews(View view) {
        ArrayList<ConfigItem> items = new ArrayList<>();
        items.add(new ConfigItem("Blackbox", CommonUtils2.getNameByValue(BlackboxState.class, BlackboxStatusManager.getHardwareState()), null));
        items.add(new ConfigItem("Blackbox connected", "" + BlackboxStatusManager.isBlackboxConnected(), null));
        items.add(new ConfigItem("Network connected", "" + BlackboxStatusManager.isNetworkConnected(), null));
        items.add(new ConfigItem("Network type", "" + NetBroadcastReceiver.getNetworkType(activity), null));
        ListView listView = view.findViewById(R.id.lst_value);
        listView.setAdapter(new ConfigValueAdapter(activity, items));
    }

    @Override
    public void onBackPressed() {
        activity.replaceFragment(DebugFragment.newInstance());
    }
}

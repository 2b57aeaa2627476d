package com.peltafen.zdebug;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.zdebug.ConfigValueAdapter.ConfigItem;

import java.util.ArrayList;

import unnamed.R;
import unnamed.RootChecker;

/**
 * Debug screen listing each root check of RootChecker with its result.
 */
public class RootCheckFragment extends BaseFragment implements BackPressListener {
    private BaseActivity activity;

    public static RootCheckFragment newInstance() {
        RootCheckFragment fragment = new RootCheckFragment();
        Bundle bundle = createArgsWithController(R.string.zdebug_root_check_title, R.layout.setting_show_config_value_fragment);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        activity = (BaseActivity) getActivity();
    }

    @Override
    protected void initViews(View view) {
        RootChecker checker = new RootChecker(activity);
        checker.init();
        ArrayList<ConfigItem> items = new ArrayList<>();
        items.add(new ConfigItem("Root management apps", "" + checker.hasRootManagementApps(), null));
        items.add(new ConfigItem("Dangerous apps", "" + checker.hasDangerousApps(), null));
        items.add(new ConfigItem("Test keys", "" + checker.hasTestKeys(), null));
        items.add(new ConfigItem("BusyBox", "" + checker.hasBusyBox(), null));
        items.add(new ConfigItem("su binary", "" + checker.hasSuBinary(), null));
        items.add(new ConfigItem("Second su binary", "" + checker.hasSecondSuBinary(), null));
        items.add(new ConfigItem("Writable system paths", "" + checker.hasRwPaths(), null));
        items.add(new ConfigItem("Dangerous props", "" + checker.hasDangerousProps(), null));
        items.add(new ConfigItem("Native root", "" + checker.hasNativeRoot(), null));
        items.add(new ConfigItem("Magisk", "" + checker.hasMagisk(), null));
        ListView listView = view.findViewById(R.id.lst_value);
        listView.setAdapter(new ConfigValueAdapter(activity, items));
    }

    @Override
    public void onBackPressed() {
        activity.replaceFragment(DebugUtilsFragment.newInstance());
    }
}

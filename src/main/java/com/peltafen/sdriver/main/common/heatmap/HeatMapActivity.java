package com.peltafen.sdriver.main.common.heatmap;

import android.os.Bundle;

import com.peltafen.base.base.NavigationBackActivity;

import unnamed.StatusTable;
import unnamed.User;

/**
 * Hosts HeatMapFragment, the trip heat map of the current profile.
 */
public class HeatMapActivity extends NavigationBackActivity {

    protected User data;

    public User getData() {
        return data;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the fragment is built; HeatMapFragment reads it in beforeInit.
        data = StatusTable.loadUser(this);
        replaceFragment(HeatMapFragment.newInstance());
    }
}

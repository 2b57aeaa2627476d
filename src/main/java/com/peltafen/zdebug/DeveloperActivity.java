package com.peltafen.zdebug;

import android.os.Bundle;

import com.peltafen.base.base.NavigationBackActivity;

/**
 * Hosts the developer menu, DebugFragment; its entries replace it with the other debug screens.
 */
public class DeveloperActivity extends NavigationBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replaceFragment(DebugFragment.newInstance());
    }
}

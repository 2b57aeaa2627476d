package com.peltafen.zdebug;

import android.os.Bundle;

import com.peltafen.sdriver.main.MainActivity;

/**
 * Hosts the developer menu, DebugFragment; its entries replace it with the other debug screens,
 * which work on the main screen's parts (map, dispatch link, trip), so the host is a MainActivity.
 */
public class DeveloperActivity extends MainActivity {

    @Override
    public void onSetupContent(Bundle savedInstanceState) {
        super.onSetupContent(savedInstanceState);
        // The main screen's start opens the waiting screen; the menu replaces it once it is made.
        getSupportFragmentManager().executePendingTransactions();
        replaceFragment(DebugFragment.newInstance());
    }
}

package com.peltafen.sdriver.wallet;

import android.os.Bundle;
import android.view.View;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.NavigationBackActivity;

import unnamed.StatusTable;
import unnamed.User;

/**
 * Hosts the wallet screens, starting with WalletMoneyFragment.
 */
public class WalletActivity extends NavigationBackActivity {

    protected User user;

    public User getSession() {
        return user;
    }

    @Override
    public void onBackPressed() {
        // Back is passed only to a top fragment that implements BackPressListener. Otherwise the
        // press does nothing, because super is never called.
        if (getTopFragment() instanceof BackPressListener) {
            ((BackPressListener) getTopFragment()).onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupBackNavigation();
        shadowToolbar.setVisibility(View.GONE);
        // Loaded before the first fragment is shown, so screens and the adapter can read user.
        user = StatusTable.loadUser(this);
        showFragment(WalletMoneyFragment.newInstance());
    }
}

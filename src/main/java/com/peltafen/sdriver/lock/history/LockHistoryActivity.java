package com.peltafen.sdriver.lock.history;

import android.os.Bundle;

import com.peltafen.base.base.NavigationBackActivity;
import com.peltafen.sdriver.wallet.WalletDataTranfers;

/**
 * Hosts LockHistoryFragment. The driver's code and id arrive under the "TRANSFER_ACTIVITY" extra
 * (ActivityNavigator.openLockHistory); the tabs read them from walletData.
 */
public class LockHistoryActivity extends NavigationBackActivity {

    public WalletDataTranfers walletData;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the fragment is built, because its tabs read walletData in their constructors.
        walletData = getIntent().getParcelableExtra(TRANSFER_ACTIVITY_KEY);
        replaceFragment(LockHistoryFragment.newInstance());
    }
}

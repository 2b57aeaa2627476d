/*
 * Hosts the trip-history screen. onCreate loads the signed-in User into presenter and then shows a
 * HistoryFragment. getSession returns that same User to the dialogs and list views that reach back
 * through this activity.
 */
package com.peltafen.sdriver.history;

import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;

import com.peltafen.base.base.NavigationBackActivity;

import unnamed.R;
import unnamed.StatusTable;
import unnamed.User;

public class HistoryActivity extends NavigationBackActivity implements User.UserProvider {
    protected User presenter;

    /**
     * Maps a payment-type code to a pair of a label string and an icon string. Only codes 0, 1 and
     * 3 have entries, so get returns null for any other code, such as 2.
     */
    public static SparseArray<Pair<Integer, Integer>> createOperatorFeeIcons() {
        return new SparseArray<Pair<Integer, Integer>>() {
            {
                // PaymentType.MONEY
                put(0, new Pair<>(R.string.operator_fee_money, R.string.fa_money_bill_solid));
                // PaymentType.QRPAY
                put(1, new Pair<>(R.string.operator_fee_qrpay, R.string.fa_qrcode_solid));
                // PaymentType.QRPAY_PROCESSING
                put(3, new Pair<>(R.string.operator_fee_qrpay_money, R.string.fa_qrcode_solid));
            }
        };
    }

    @Override
    public User getSession() {
        return presenter;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupBackNavigation();
        shadowToolbar.setVisibility(View.GONE);
        // presenter is set before the fragment is added, because HistoryListFragment's constructor
        // reads presenter fields directly.
        presenter = StatusTable.loadUser(this);
        HistoryFragment historyFragment = HistoryFragment.newInstance();
        replaceFragment(historyFragment);
    }
}

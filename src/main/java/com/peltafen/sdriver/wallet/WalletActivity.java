/*
 * Hosts the wallet screens. onCreate loads the user from StatusTable and then shows
 * WalletMoneyFragment, so the user is set before any fragment reads it through user or getSession.
 * Plain fragments are shown through replaceFragment, and dialog fragments through
 * showFragmentDialog. Back presses go to the last-added fragment only when it implements
 * BackPressListener.
 */
package com.peltafen.sdriver.wallet;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.base.NavigationBackActivity;

import java.util.List;

import unnamed.BaseDialogFragment;
import unnamed.StatusTable;
import unnamed.User;

public class WalletActivity extends NavigationBackActivity {

    protected User user;

    public User getSession() {
        return user;
    }

    /**
     * The fragment added last, dialog fragments included; null when there is none.
     */
    public Fragment getTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    public void showFragment(BaseFragment fragment) {
        // Choosing between this overload and the dialog one depends on the argument's declared
        // type.
        replaceFragment(fragment);
    }

    public void showFragment(BaseDialogFragment fragment) {
        showFragmentDialog(fragment);
    }

    public void showSearchFragment(WalletSearchFragment fragment) {
        replaceFragment(fragment);
    }

    public void showFilterFragment(DateFilterFragment fragment) {
        showFragmentDialog(fragment);
    }

    public void showDialogFragment(DateFilterFragment fragment) {
        showFragmentDialog(fragment);
    }

    /**
     * Marks the screen as the current fragment.
     */
    public void registerFragment(BaseFragment fragment) {
        // currentFragment is a field of the base activity.
        currentFragment = fragment;
    }

    public boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back does nothing when the top fragment is not a
        // BackPressListener, and also when there is no fragment.
        if (getTopFragment() instanceof BackPressListener) {
            ((BackPressListener) getTopFragment()).onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupBackNavigation();
        shadowToolbar.setVisibility(View.GONE);
        // The user is loaded before the first fragment is shown.
        user = StatusTable.loadUser(this);
        showFragment(WalletMoneyFragment.newInstance());
    }
}

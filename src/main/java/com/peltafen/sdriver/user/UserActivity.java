package com.peltafen.sdriver.user;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.peltafen.base.base.NavigationBackActivity;

import java.util.List;

import unnamed.BaseDialog;
import unnamed.BaseDialogFragment;
import unnamed.StatusTable;
import unnamed.TcpClient;
import unnamed.User;

/**
 * Hosts the user profile, starting with ProfileFragment; password change and company info open
 * from there as dialog fragments.
 */
public class UserActivity extends NavigationBackActivity {

    public User user;

    public boolean isReady() {
        return user != null && !isFinishing() && !isStopped();
    }

    public boolean isStateSaved() {
        return getSupportFragmentManager().isStateSaved();
    }

    /**
     * The fragment added last, dialog fragments included; null when there is none.
     */
    public Fragment getTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    public void replaceFragment(BaseDialogFragment fragment) {
        showFragmentDialog(fragment);
    }

    public int showDialog(BaseDialog dialog) {
        return showAppDialog(dialog);
    }

    /**
     * Closes the dispatch link, so the next start logs in again.
     */
    public void logout() {
        TcpClient.getInstance().close(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the first fragment is shown; ProfileFragment reads user in beforeInit.
        user = StatusTable.loadUser(this);
        replaceFragment(ProfileFragment.newInstance());
    }
}

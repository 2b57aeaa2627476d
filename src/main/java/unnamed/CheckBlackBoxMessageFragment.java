package unnamed;

import android.os.Bundle;
import android.view.View;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.zdebug.DebugFragment;

/**
 * Debug screen that asks the blackbox for its info (INFO message); the reply arrives as ACK_INFO
 * on the main screen.
 */
public class CheckBlackBoxMessageFragment extends BaseFragment implements BackPressListener {
    private MainActivity activity;

    public static CheckBlackBoxMessageFragment newInstance() {
        CheckBlackBoxMessageFragment fragment = new CheckBlackBoxMessageFragment();
        fragment.setArguments(createArgsWithController(R.string.zdebug_check_blackbox_message_title, R.layout.zdebug_check_blackbox_fragment));
        return fragment;
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        activity = (MainActivity) getActivity();
    }

    @Override
    protected void initViews(View view) {
        view.findViewById(R.id.zdebug_bb_info_send).setOnClickListener(v -> activity.getBlackBox().send(new InfoMessage()));
    }

    @Override
    public void onBackPressed() {
        activity.replaceFragment(DebugFragment.newInstance());
    }
}

package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.BlackboxStatusManager;
import com.peltafen.zdebug.ConfigValueAdapter;
import com.peltafen.zdebug.ConfigValueAdapter.ConfigItem;
import com.peltafen.zdebug.DebugFragment;

import java.util.ArrayList;
import java.util.Map;

/**
 * Debug screen listing the blackbox status values BlackboxStatusManager holds, by key.
 */
public class BlackboxMessageFragment extends BaseFragment implements BackPressListener {
    private BaseActivity activity;

    public static BlackboxMessageFragment newInstance() {
        BlackboxMessageFragment fragment = new BlackboxMessageFragment();
        fragment.setArguments(createArgsWithController(R.string.zdebug_blackbox_message_title, R.layout.setting_show_config_value_fragment));
        return fragment;
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        activity = (BaseActivity) getActivity();
    }

    @Override
    protected void initViews(View view) {
        ArrayList<ConfigItem> items = new ArrayList<>();
        for (Map.Entry<Integer, Integer> state : BlackboxStatusManager.getStates().entrySet()) {
            items.add(new ConfigItem("Key " + state.getKey(), "" + state.getValue(), null));
        }
        ListView listView = view.findViewById(R.id.lst_value);
        listView.setAdapter(new ConfigValueAdapter(activity, items));
    }

    @Override
    public void onBackPressed() {
        activity.replaceFragment(DebugFragment.newInstance());
    }
}

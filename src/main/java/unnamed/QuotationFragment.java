package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.zdebug.ConfigValueAdapter;
import com.peltafen.zdebug.ConfigValueAdapter.ConfigItem;
import com.peltafen.zdebug.DebugFragment;

import java.util.ArrayList;

/**
 * Debug screen listing the synced quotations (fare tables), one row per vehicle type.
 */
public class QuotationFragment extends BaseFragment implements BackPressListener {
    private BaseActivity activity;

    public static QuotationFragment newInstance() {
        QuotationFragment fragment = new QuotationFragment();
        fragment.setArguments(createArgsWithController(R.string.zdebug_quotation_title, R.layout.setting_show_config_value_fragment));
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
        for (QuotationModel model : QuotationTable.loadAll(activity)) {
            items.add(new ConfigItem("Vehicle type " + model.vehicleType + ", calc type " + model.calcType,
                    model.formula + "; steps " + model.stepLimits + "; discount " + model.discountPercent + "%", null));
        }
        ListView listView = view.findViewById(R.id.lst_value);
        listView.setAdapter(new ConfigValueAdapter(activity, items));
    }

    @Override
    public void onBackPressed() {
        activity.replaceFragment(DebugFragment.newInstance());
    }
}

/*
 * beforeInit stores the hosting MainActivity. initViews then loads every command through
 * MobileCommandTable with it and wraps the list in the inner adapter, which binds each row from a
 * recycled view and logs the item it binds. Rows keep the order the table returns. getResourceName
 * turns a resource ID into its entry name, with underscores replaced by spaces.
 */
package com.peltafen.zdebug;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.R;
import unnamed.LogHelper;
import unnamed.MobileCommandTable;
import unnamed.MobileCommand;

/**
 * Debug screen that lists MobileCommand rows from MobileCommandTable, with the trip ID as the name and
 * the customer name as the value. Back returns to a new DebugFragment.
 */
public class SettingResourceFragment extends BaseFragment implements BackPressListener {
    /**
     * Assigned in beforeInit. initViews uses it as the table's context and the adapter's inflater
     * source, and onBackPressed navigates through it.
     */
    private MainActivity activity36;

    public static SettingResourceFragment newInstance() {
        SettingResourceFragment fragment = new SettingResourceFragment();
        fragment.setArguments(BaseFragment.createArgsWithController(R.string.setting_config_value,
          R.layout.setting_show_config_value_fragment));
        return fragment;
    }

    /**
     * Adapter over the caller's list, read by position with no copy or sorting.
     */
    public class SettingResourceAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater;
        private List<MobileCommand> items;

        public SettingResourceAdapter(Activity activity, List<MobileCommand> items) {
            this.activity = activity;
            this.items = items;
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public MobileCommand getItem(int i) {
            return items.get(i);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int i) {
            // Ids equal list positions, not trip IDs.
            return i;
        }

        private class ViewHolder {
            private ExtendedTextView nameView;
            private ExtendedTextView valueView;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MobileCommand item = getItem(i);
            ViewHolder holder;
            // Only a fresh row is inflated and given a holder; a recycled row gets its holder back
            // from the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.setting_show_config_value_item, viewGroup, false);
                holder = new ViewHolder();
                holder.nameView = view.findViewById(R.id.name);
                holder.valueView = view.findViewById(R.id.value);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Concatenating with "" turns tripId into a String of any type; a null reference would
            // show as "null".
            String value = "" + item.tripId;
            holder.nameView.setText(value);
            holder.valueView.setText(item.customerName);
            // Runs on every bind, so a row is logged again each time the list redraws it or
            // scrolls it back into view.
            LogHelper.logValue(item);
            return view;
        }
    }

    @Override
    public void initViews(View view) {
        ListView listView = view.findViewById(R.id.lst_value);
        ArrayList<MobileCommand> items = MobileCommandTable.getAllCommands(activity36);
        SettingResourceAdapter adapter = new SettingResourceAdapter(activity36, items);
        listView.setAdapter(adapter);
    }

    public String getResourceName(int resId) {
        // getResourceEntryName throws Resources.NotFoundException for an unknown ID. The string
        // resource setting_config_value would come back as "setting config value".
        String name = getResources().getResourceEntryName(resId);
        name = name.replace("_", " ");
        return name;
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        activity36 = (MainActivity) getActivity();
    }

    @Override
    public void onBackPressed() {
        activity36.replaceFragment(DebugFragment.newInstance());
    }
}

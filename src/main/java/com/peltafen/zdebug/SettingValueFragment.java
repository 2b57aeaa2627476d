/*
 * Lists config items from CustomerTable as name/value rows on a debug screen. beforeInit stores
 * the hosting MainActivity, and initViews then uses it both to load the items and to build the
 * inner adapter. The adapter binds each item's name and value into a recycled row. Items appear in
 * the order the table returns them, and back hands a new DebugFragment to the activity.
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

import java.util.List;

import unnamed.R;
import unnamed.ConfigItem;
import unnamed.CustomerTable;

public class SettingValueFragment extends BaseFragment implements BackPressListener {
    /**
     * Must be set by beforeInit before initViews runs, since both the table query and the
     * adapter's getLayoutInflater call use it.
     */
    private MainActivity activity34;

    public static SettingValueFragment newInstance() {
        SettingValueFragment fragment = new SettingValueFragment();
        fragment.setArguments(BaseFragment.createArgsWithController(R.string.setting_config_value,
          R.layout.setting_show_config_value_fragment));
        return fragment;
    }

    /**
     * Reads rows directly from the list it was given, without copying it.
     */
    public class SettingValueAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater;
        private List<ConfigItem> items;

        public SettingValueAdapter(Activity activity, List<ConfigItem> items) {
            this.activity = activity;
            this.items = items;
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public ConfigItem getItem(int i) {
            return items.get(i);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id.
            return i;
        }

        private class ViewHolder {
            private ExtendedTextView nameView;
            private ExtendedTextView valueView;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ConfigItem item = getItem(i);
            ViewHolder holder;
            // Inflation and view lookup happen only when there is no row to recycle; otherwise the
            // holder stored in the tag is reused.
            if (view == null) {
                view = inflater.inflate(R.layout.setting_show_config_value_item, viewGroup, false);
                holder = new ViewHolder();
                holder.nameView = view.findViewById(R.id.name);
                holder.valueView = view.findViewById(R.id.value);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Both texts are set on every bind, because a recycled row still shows the previous
            // item's values.
            holder.nameView.setText(item.name);
            holder.valueView.setText(item.value);
            return view;
        }
    }

    @Override
    public void initViews(View view) {
        ListView listView = view.findViewById(R.id.lst_value);
        List<ConfigItem> items = CustomerTable.getAllConfigItems(activity34);
        SettingValueAdapter adapter = new SettingValueAdapter(activity34, items);
        listView.setAdapter(adapter);
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        activity34 = (MainActivity) getActivity();
    }

    @Override
    public void onBackPressed() {
        // A new DebugFragment instance is created on each back press.
        activity34.replaceFragment(DebugFragment.newInstance());
    }
}

/*
 * Shows every app setting as a name/value list on a debug screen, sorted by key without regard to
 * case. beforeInit stores the hosting MainActivity. initViews copies the settings map's values
 * into a list, sorts it and hands it to the inner adapter, which binds each item's key and value
 * into a recycled row. Back hands a new DebugFragment to the stored activity.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.R;
import unnamed.AppSettings;
import unnamed.SettingItem;

public class SettingEntryFragment extends BaseFragment implements BackPressListener {
    /**
     * Set in beforeInit and read by initViews and onBackPressed; the cast means this fragment must
     * be hosted by a MainActivity.
     */
    private MainActivity activity37;

    public static SettingEntryFragment newInstance() {
        SettingEntryFragment fragment = new SettingEntryFragment();
        // Passes a string resource and a layout resource to BaseFragment; the other setting
        // screens in this package pass the same pair.
        fragment.setArguments(BaseFragment.createArgsWithController(R.string.setting_config_value,
          R.layout.setting_show_config_value_fragment));
        return fragment;
    }

    /**
     * Serves rows from the list reference it is given, so later changes to that list show only
     * after notifyDataSetChanged.
     */
    public class SettingEntryAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater;
        private List<SettingItem> items;

        public SettingEntryAdapter(Activity activity, List<SettingItem> items) {
            this.activity = activity;
            this.items = items;
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public SettingItem getItem(int i) {
            return items.get(i);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids follow list order, not item identity.
            return i;
        }

        private class ViewHolder {
            private ExtendedTextView nameView;
            private ExtendedTextView valueView;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SettingItem item = getItem(i);
            ViewHolder holder;
            // A null view means there is no row to recycle, so one is inflated and its two text
            // views are cached in a holder stored as the tag. A recycled row reuses its holder and
            // skips the lookups.
            if (view == null) {
                view = inflater.inflate(R.layout.setting_show_config_value_item, viewGroup, false);
                holder = new ViewHolder();
                holder.nameView = view.findViewById(R.id.name);
                holder.valueView = view.findViewById(R.id.value);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.nameView.setText(item.key);
            holder.valueView.setText(item.value);
            return view;
        }
    }

    @Override
    public void initViews(View view) {
        ListView listView = view.findViewById(R.id.lst_value);
        // The values are copied into a new ArrayList, so the sort reorders the copy rather than
        // the map's own view.
        ArrayList<SettingItem> items = new ArrayList<>(AppSettings.getSettingsMap().values());
        Collections.sort(items, new Comparator<SettingItem>() {
            @Override
            public int compare(SettingItem t1, SettingItem t2) {
                // Ignoring case puts "apiUrl" before "Timeout". A plain compareTo would put
                // "Timeout" first, because 'T' sorts below 'a'. A null key throws here.
                return t1.key.compareToIgnoreCase(t2.key);
            }
        });
        // Relies on beforeInit having set activity37; with null, the adapter constructor's
        // getLayoutInflater call throws.
        SettingEntryAdapter adapter = new SettingEntryAdapter(activity37, items);
        listView.setAdapter(adapter);
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        activity37 = (MainActivity) getActivity();
    }

    @Override
    public void onBackPressed() {
        activity37.replaceFragment(DebugFragment.newInstance());
    }
}

/*
 * Lists the text markers loaded by AdditionalFeeTypeTable on a debug screen, with each row showing
 * the marker's kind as the name and its text as the value. beforeInit stores the MainActivity that
 * initViews passes both to the loader and to the inner adapter. Rows keep the order loadAll
 * returns, with no sorting. Back hands a new DebugFragment to the activity.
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

import unnamed.AdditionalFeeTypeTable;
import unnamed.R;
import unnamed.TextMarker;

public class SettingFlagFragment extends BaseFragment implements BackPressListener {
    /**
     * The cast result of getActivity, set in beforeInit; initViews and onBackPressed depend on it
     * being set first.
     */
    private MainActivity activity35;

    public static SettingFlagFragment newInstance() {
        SettingFlagFragment fragment = new SettingFlagFragment();
        fragment.setArguments(BaseFragment.createArgsWithController(R.string.setting_config_value,
          R.layout.setting_show_config_value_fragment));
        return fragment;
    }

    /**
     * Keeps the caller's list by reference and serves rows straight from it by position, without
     * copying or sorting.
     */
    public class SettingFlagAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater;
        private List<TextMarker> items;

        public SettingFlagAdapter(Activity activity, List<TextMarker> items) {
            this.activity = activity;
            this.items = items;
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public TextMarker getItem(int i) {
            return items.get(i);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int i) {
            // The position is the id, so an id does not follow its item if the list is reordered.
            return i;
        }

        private class ViewHolder {
            private ExtendedTextView nameView;
            private ExtendedTextView valueView;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextMarker item = getItem(i);
            ViewHolder holder;
            // Only a fresh row is inflated and has its two text views cached; a recycled row
            // carries its holder in the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.setting_show_config_value_item, viewGroup, false);
                holder = new ViewHolder();
                holder.nameView = view.findViewById(R.id.name);
                holder.valueView = view.findViewById(R.id.value);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // String.valueOf gives the text form of kind, so setText receives a String whatever
            // type kind has.
            holder.nameView.setText(String.valueOf(item.kind));
            holder.valueView.setText(item.text);
            return view;
        }
    }

    @Override
    public void initViews(View view) {
        ListView listView = view.findViewById(R.id.lst_value);
        // The activity is the loader's context here, so beforeInit must already have set it.
        ArrayList<TextMarker> items = AdditionalFeeTypeTable.loadAll(activity35);
        SettingFlagAdapter adapter = new SettingFlagAdapter(activity35, items);
        listView.setAdapter(adapter);
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        activity35 = (MainActivity) getActivity();
    }

    @Override
    public void onBackPressed() {
        activity35.replaceFragment(DebugFragment.newInstance());
    }
}

/*
 * Lists fields of the session held by MainActivity as label and value rows. initViews reads
 * activity.getSession() for each row and turns each value into text: strings pass as they are,
 * other values are joined with "", and booleans and flag checks become one of two fixed strings.
 * ProfileInfoAdapter then shows each label beside its value. The activity field comes from
 * getBaseActivity() in beforeInit, so that must run before initViews.
 */
package com.peltafen.zdebug;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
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

public class ProfileInfoFragment extends BaseFragment implements BackPressListener {

    private MainActivity activity;

    public static ProfileInfoFragment newInstance() {
        ProfileInfoFragment fragment = new ProfileInfoFragment();
        // Reuses the setting_show_config_value_fragment layout, which must provide the lst_value
        // list read in initViews.
        Bundle bundle = BaseFragment.createArgsWithController(R.string.user_profile_title, R.layout.setting_show_config_value_fragment);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews(final View view) {
        ListView listView = view.findViewById(R.id.lst_value);
        // Each pair is a label and its value; the list shows rows in the order they are added
        // below.
        ArrayList<Pair<String, String>> rows = new ArrayList<>();
        rows.add(new Pair<>("Tên: ", activity.getSession().firstName));
        rows.add(new Pair<>("Biển số xe: ", activity.getSession().plate));
        rows.add(new Pair<>("Số hiệu xe: ", activity.getSession().vehicleInfo));
        rows.add(new Pair<>("Loại xe: ", activity.getSession().vehicleType.getDisplayName()));
        // Joining with "" turns any value into text, and a null value shows as the literal string
        // "null".
        rows.add(new Pair<>("Version Server: ", "" + activity.getSession().getVersionServer()));
        rows.add(new Pair<>("Loại ứng dụng Car, Taxi", "" + activity.getSession().serverAppType));
        rows.add(new Pair<>("Rating: ", "" + activity.getSession().rating));
        // Booleans and flag checks map to one of two fixed strings, with the first used for true.
        rows.add(new Pair<>("Không nhận cuốc phố", activity.getSession().isRecvCity ? "Có" : "Không"));
        rows.add(new Pair<>("Trạng thái chung: ", "" + activity.getSession().state));
        rows.add(new Pair<>("Xếp lốt", activity.getSession().isSortEnabled() ? "Có" : "Không"));
        rows.add(new Pair<>("Yêu cầu Bluetooth", activity.getSession().isPrivileged() ? "Có" : "Không"));
        rows.add(new Pair<>("Cho phép AGPS", activity.getSession().hasFlag(8) ? "Có" : "Không"));
        rows.add(new Pair<>("Ngắt Tcp khi không sẵn sàng", activity.getSession().hasFlag(16) ? "Có" : "Không"));
        rows.add(new Pair<>("Cho phép xe sân bay nhận cuốc phố", activity.getSession().hasFlag(32) ? "Có" : "Không"));
        // This value is passed without conversion, so it must already be a String.
        rows.add(new Pair<>("Tài khoản viettel pay", activity.getSession().getOptions().vtp));

        final ProfileInfoAdapter adapter = new ProfileInfoAdapter(activity, rows);
        listView.setAdapter(adapter);
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        // Unlike the other debug screens, this one casts getBaseActivity(); a host that isn't a
        // MainActivity throws ClassCastException.
        activity = (MainActivity) getBaseActivity();
    }

    @Override
    public void onBackPressed() {
        // Back replaces this screen with a new DebugFragment instance.
        activity.replaceFragment(DebugFragment.newInstance());
    }

    /**
     * Custom Adapter
     */
    public class ProfileInfoAdapter extends BaseAdapter {

        private Activity activity;
        private List<Pair<String, String>> rows;
        private LayoutInflater inflater;

        public ProfileInfoAdapter(Activity activity, List<Pair<String, String>> rows) {
            super();
            this.activity = activity;
            this.rows = rows;
            inflater = activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Pair<String, String> getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ProfileInfoHolder {

            private ExtendedTextView nameView;
            private ExtendedTextView valueView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Pair<String, String> item = getItem(position);
            ProfileInfoHolder holder;

            // The holder is built and tagged only on first inflation; recycled rows read it back
            // from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setting_show_config_value_item, parent, false);
                holder = new ProfileInfoHolder();

                holder.nameView = convertView.findViewById(R.id.name);
                holder.valueView = convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (ProfileInfoHolder) convertView.getTag();
            }

            // Set data
            holder.nameView.setText(item.first);
            // Both texts are overwritten on every bind, so a recycled row never keeps the previous
            // row's label or value.
            holder.valueView.setText(item.second);
            return convertView;
        }
    }
}

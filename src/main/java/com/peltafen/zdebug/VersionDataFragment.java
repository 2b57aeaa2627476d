/*
 * Shows the locally stored data version of each synced category, read from SyncDao, as rows of a
 * label and a number. A reset button deletes the stored sync data and shows every version as 0.
 * initViews builds the rows and the adapter, and resetValues reuses them, so it depends on
 * initViews having run.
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
import unnamed.SyncState;
import unnamed.SyncDao;

public class VersionDataFragment extends BaseFragment implements BackPressListener {
    private MainActivity activity;
    private List<DataRow> rows;
    private DataRowAdapter adapter;

    public static VersionDataFragment newInstance() {
        VersionDataFragment fragment = new VersionDataFragment();
        fragment.setArguments(BaseFragment
            .createArgsWithController(R.string.setting_version_data,
            R.layout.z_show_version_data_fragment));
        return fragment;
    }

    /**
     * Sets the in-memory rows to 0 instead of reading SyncDao again; notifyDataSetChanged then
     * makes the list redraw with the new values.
     */
    private void resetValues() {
        SyncDao.deleteAll(activity);
        for (DataRow row : rows) {
            row.value = 0;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initViews(View view) {
        View resetBtn = view.findViewById(R.id.z_show_version_data_reset);
        resetBtn.setOnClickListener(v -> resetValues());
        ListView listView = view.findViewById(R.id.lst_value);
        // The versions are read once, and the rows keep copies of the numbers that do not follow
        // later changes in storage.
        SyncState syncState = SyncDao.getVersionData(activity);
        rows = new ArrayList<>();
        // The order of these adds is the order shown in the list.
        rows.add(new DataRow("Lệnh", syncState.commandVersion));
        rows.add(new DataRow("Vùng", syncState.regionVersion));
        rows.add(new DataRow("Loại xe", syncState.vehicleTypeVersion));
        rows.add(new DataRow("Cấu hình", syncState.settingVersion));
        rows.add(new DataRow("Ô Điều", syncState.landmarkVersion));
        rows.add(new DataRow("Bảng giá", syncState.quotationVersion));
        rows.add(new DataRow("Chữ viết tắt", syncState.customerVersion));
        rows.add(new DataRow("Loại phí", syncState.feeTypeVersion));
        rows.add(new DataRow("Quảng Cáo", syncState.extraVersion));
        adapter = new DataRowAdapter(activity, rows);
        listView.setAdapter(adapter);
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        activity = (MainActivity) getActivity();
    }

    @Override
    public void onBackPressed() {
        activity.replaceFragment(DebugFragment.newInstance());
    }

    private class DataRow {
        public String label;
        /**
         * Not final, so resetValues can set it to 0 without rebuilding the list.
         */
        public int value;

        public DataRow(String label, int value) {
            this.label = label;
            this.value = value;
        }
    }

    public class DataRowAdapter extends BaseAdapter {
        private Activity activity;
        private List<DataRow> rows;
        private LayoutInflater inflater;

        public DataRowAdapter(Activity activity, List<DataRow> rows) {
            this.activity = activity;
            this.rows = rows;
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public DataRow getItem(int location) {
            return rows.get(location);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DataRow item = getItem(position);
            DataRowHolder holder = null;
            View result = convertView;
            // If there is no recycled row, a new one is inflated and its text views are cached in
            // the tag; otherwise the cached holder is reused.
            if (convertView == null) {
                result = inflater.inflate(R.layout.setting_show_config_value_item, parent, false);
                holder = new DataRowHolder();
                holder.nameView = result.findViewById(R.id.name);
                holder.valueView = result.findViewById(R.id.value);
                result.setTag(holder);
            } else {
                holder = (DataRowHolder) convertView.getTag();
            }
            holder.nameView.setText(item.label);
            // The int is turned into a String so the number itself is displayed as text.
            holder.valueView.setText(String.valueOf(item.value));
            return result;
        }

        private class DataRowHolder {
            private ExtendedTextView nameView;
            private ExtendedTextView valueView;
        }
    }
}

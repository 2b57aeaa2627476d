/*
 * Debug screen that decodes a status integer into one row per `VehicleStatus.VehicleStateField`.
 * `BitOps.readField` extracts each field's value. `loadStatuses` turns that value into a two-way
 * label, an enum name from `CommonUtils2.getNameByValue`, or the raw number. `initViews` first
 * loads the dispatcher's `stateFlags`. Later, Done or the confirm button re-decodes the number
 * typed in the field through `refreshList`, which depends on `mainActivity` having been set in
 * `beforeInit`.
 */
package com.peltafen.zdebug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.base.SimpleTextWatcher;
import com.peltafen.base.net.NetBroadcastReceiver;
import com.peltafen.module.blackbox.BlackboxState;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;

import unnamed.R;
import unnamed.BitOps;
import unnamed.CommonUtils2;
import unnamed.NewTripMessage;
import unnamed.TrackingType;
import unnamed.VehicleStatus;

public class StatusDetailFragment extends BaseFragment implements BackPressListener {
    private MainActivity mainActivity;
    private ImageEditTextLayout editLayout;
    private StatusAdapter adapter;

    private void refreshList() {
        // Decodes the typed number, not the live flags, so the user can inspect arbitrary values.
        adapter.loadStatuses(CommonUtils2.parseIntSafe(editLayout.getText()));
        adapter.notifyDataSetChanged();
    }

    public static StatusDetailFragment newInstance() {
        StatusDetailFragment fragment = new StatusDetailFragment();
        fragment.setArguments(createArgsWithController(R.string.setting_title, R.layout.zdebug_bit_status_fragment));
        return fragment;
    }

    @Override
    public void initViews(View rootView) {
        editLayout = rootView.findViewById(R.id.BitStatusFragment_edt);
        editLayout.hideValueIcon();
        editLayout.getValueIcon().setOnClickListener(view -> editLayout.getEditText().setText(""));
        // The text is set before the watcher is added, whereas `BitFlagFragment` adds the watcher
        // first. Any icon update from this initial text therefore depends on how the layout
        // handles `setText`.
        editLayout.setText(String.valueOf(mainActivity.getTcpConnection().getDispatcher().stateFlags));
        editLayout.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                if (!TextUtils.isEmpty(text)) {
                    editLayout.showValueIcon();
                } else {
                    editLayout.hideValueIcon();
                }
            }
        });
        editLayout.setEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                refreshList();
            }
            // Returning false lets the default Done handling still run after the refresh.
            return false;
        });
        editLayout.getEditText().setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.full_transperent));

        ListView listView = rootView.findViewById(R.id.lst_value);
        adapter = new StatusAdapter(mainActivity);
        listView.setAdapter(adapter);
        // One snapshot of the dispatcher's flags; the list does not follow later changes on its
        // own.
        adapter.loadStatuses(mainActivity.getTcpConnection().getDispatcher().stateFlags);
        rootView.findViewById(R.id.change_password_confirm).setOnClickListener(view -> refreshList());
    }

    @Override
    public void beforeInit(View rootView) {
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void onBackPressed() {
        mainActivity.replaceFragment(DebugFragment.newInstance());
    }

    public class StatusAdapter extends BaseAdapter {
        private Activity activity;
        /**
         * `ArrayMap` orders its keys by hash code, not insertion order. Because enum hash codes
         * are identity hashes, the row order is not the enum declaration order and may differ
         * between runs.
         */
        private ArrayMap<VehicleStatus.VehicleStateField, String> statuses;
        private LayoutInflater inflater;

        public StatusAdapter(Activity activity) {
            this.activity = activity;
            this.statuses = new ArrayMap<>();
            this.inflater = this.activity.getLayoutInflater();
        }

        /**
         * Replaces every entry with the values decoded from `bitFlag`, then notifies the list.
         */
        private void loadStatuses(int bitFlag) {
            statuses.clear();

            // Each enum constant gets exactly one entry, so `getCount` always equals the number of
            // constants.
            for (VehicleStatus.VehicleStateField f : VehicleStatus.VehicleStateField.values()) {
                if (f == VehicleStatus.VehicleStateField.READY_WORK) {
                    // Two-state fields compare the value with 1, so any other value a wider field
                    // yields, for example 2, falls to the second label.
                    statuses.put(f, BitOps.readField(f, bitFlag) == 1 ? "Sẵn sàng" : "Đã nghỉ");
                } else if (f == VehicleStatus.VehicleStateField.READY_RECV_TRIP) {
                    statuses.put(f, BitOps.readField(f, bitFlag) == 1 ? "Sẵn sàng" : "Đã nghỉ");
                } else if (f == VehicleStatus.VehicleStateField.BB_GUEST) {
                    statuses.put(f, BitOps.readField(f, bitFlag) == 1 ? "Có khách" : "Không khách");
                } else if (f == VehicleStatus.VehicleStateField.BB_LOCAL_GUEST) {
                    statuses.put(f, BitOps.readField(f, bitFlag) == 1 ? "Có khách" : "Không khách");
                } else if (f == VehicleStatus.VehicleStateField.UNIT_SOURCE) {
                    // Looks up the name of the `UnitSource` constant whose value equals the field
                    // value, and casts the result to `String`.
                    statuses.put(f, (String) CommonUtils2.getNameByValue(NewTripMessage.UnitSource.class, BitOps.readField(f, bitFlag)));
                } else if (f == VehicleStatus.VehicleStateField.CAUGHT_USER) {
                    // This field is matched against 3 rather than 1, so the field values 0, 1 and
                    // 2 all get the second label.
                    statuses.put(f, BitOps.readField(f, bitFlag) == 3 ? "Gặp khách" : "Chưa gặp khách");
                } else if (f == VehicleStatus.VehicleStateField.GPS_OFF) {
                    statuses.put(f, BitOps.readField(f, bitFlag) == 1 ? "Chậm di chuyển" : "Bình Thường");
                } else if (f == VehicleStatus.VehicleStateField.FAR_VEHICLE) {
                    statuses.put(f, BitOps.readField(f, bitFlag) == 1 ? "Xa xe" : "Không xa xe");
                } else if (f == VehicleStatus.VehicleStateField.GOING) {
                    statuses.put(f, BitOps.readField(f, bitFlag) == 1 ? "Di chuyển đón khách" : "màn hình khác");
                } else if (f == VehicleStatus.VehicleStateField.RECV_CITY) {
                    statuses.put(f, BitOps.readField(f, bitFlag) == 1 ? "Không nhận cuốc phố" : "Nhận cuốc phố");
                } else if (f == VehicleStatus.VehicleStateField.LOGOUT) {
                    statuses.put(f, BitOps.readField(f, bitFlag) == 1 ? "Rời ca" : "Chưa rời ca");
                } else if (f == VehicleStatus.VehicleStateField.BB_LOCAL_CONNECTION) {
                    // Same name lookup as `UNIT_SOURCE`, against `BlackboxState`.
                    statuses.put(f, (String) CommonUtils2.getNameByValue(BlackboxState.class, BitOps.readField(f, bitFlag)));
                } else if (f == VehicleStatus.VehicleStateField.NETWORK_TYPE) {
                    statuses.put(f, (String) CommonUtils2.getNameByValue(NetBroadcastReceiver.NetworkType.class, BitOps.readField(f, bitFlag)));
                } else if (f == VehicleStatus.VehicleStateField.LOCATION_SOURCE) {
                    statuses.put(f, BitOps.readField(f, bitFlag) == 1 ? "Bluetooth" : "Thiết bị");
                } else if (f == VehicleStatus.VehicleStateField.IS_MONEY_LOCATION) {
                    statuses.put(f, BitOps.readField(f, bitFlag) == 1 ? "Vị trí tính tiền" : "Vị trí không tính tiền");
                } else if (f == VehicleStatus.VehicleStateField.CALC_MONEY_TYPE) {
                    statuses.put(f, (String) CommonUtils2.getNameByValue(TrackingType.class, BitOps.readField(f, bitFlag)));
                } else {
                    // Fields without a specific branch show their value in decimal, for example
                    // "2".
                    statuses.put(f, "" + BitOps.readField(f, bitFlag));
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public VehicleStatus.VehicleStateField getItem(int i) {
            // Position `i` maps to the map's i-th key in its hash order, so `getItem` and
            // `statuses.get` in `getView` always agree.
            return statuses.keyAt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getCount() {
            return statuses.size();
        }

        /**
         * `String.format` below uses the default locale. The annotation silences the lint warning
         * about this, so `%d` digits follow the device locale.
         */
        @SuppressLint("DefaultLocale")
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            VehicleStatus.VehicleStateField f = getItem(i);
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setting_show_config_value_item, parent, false);
                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.name);
                holder.valueView = convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Shows the name with the field's bit position and width. For example, a field with
            // offset 4 and length 2 reads "NAME (4,2)".
            holder.nameView.setText(String.format("%s (%d,%d)", f.name(), f.offset, f.length));
            // `String.valueOf` turns a null label from a failed name lookup into the text "null"
            // instead of throwing.
            holder.valueView.setText(String.valueOf(statuses.get(f)));
            return convertView;
        }

        /**
         * Holds the two text views of a recycled row so `getView` skips repeated lookups.
         */
        private class ViewHolder {
            private ExtendedTextView nameView;
            private ExtendedTextView valueView;
        }
    }
}

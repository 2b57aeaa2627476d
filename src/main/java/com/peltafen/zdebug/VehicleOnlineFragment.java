/*
 * Fetches the vehicles for the session's profile id and lists each one's name, state and
 * coordinates. initViews shows a loading dialog, starts a VehicleRequest, and binds
 * VehicleOnlineAdapter only when the response holds at least one vehicle. An error or an empty
 * result shows a toast and leaves through onBackPressed to DebugFragment. The list fills
 * asynchronously, so it stays empty until onSuccess runs.
 */
package com.peltafen.zdebug;

import android.app.Activity;
import android.os.Bundle;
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

import unnamed.LoadingDialogHelper;
import unnamed.R;
import unnamed.DefaultResponseCallback;
import unnamed.ToastUtil;
import unnamed.VehicleRequest;

public class VehicleOnlineFragment extends BaseFragment implements BackPressListener {

    private MainActivity activity;

    public static VehicleOnlineFragment newInstance() {
        VehicleOnlineFragment fragment = new VehicleOnlineFragment();
        Bundle bundle = BaseFragment.createArgsWithController(R.string.zdebug_vehicle_online, R.layout.setting_show_config_value_fragment);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews(final View view) {
        // Declared final so the anonymous callback can attach the adapter to it later.
        final ListView listView = view.findViewById(R.id.lst_value);
        // The loading dialog shown here is hidden in onStart.
        LoadingDialogHelper.showLoading(activity);

        // The request is executed with the profile id from the session. onStart, onError and
        // onSuccess all use the activity field, so beforeInit must have set it before initViews
        // runs.
        new VehicleRequest(new DefaultResponseCallback<VehicleRequest.VehiclesResponse>() {
            @Override
            public void onStart(int requestId) {
                super.onStart(requestId);
                LoadingDialogHelper.hideLoading(activity);
            }

            @Override
            public void onError(int requestId, Throwable ex) {
                ToastUtil.showToastNoBackground(activity, "Không lấy được dữ liệu");
                // Leaving through onBackPressed gives the same navigation as the back key,
                // replacing this screen with DebugFragment.
                VehicleOnlineFragment.this.onBackPressed();
            }

            @Override
            public void onSuccess(int requestId, VehicleRequest.VehiclesResponse data) {
                // A null or empty vehicle list is handled exactly like a request error.
                if(data.vehicles == null || data.vehicles.size() == 0){
                    ToastUtil.showToastNoBackground(activity, "Không lấy được dữ liệu");
                    VehicleOnlineFragment.this.onBackPressed();
                    return;
                }

                VehicleOnlineAdapter adapter = new VehicleOnlineAdapter(activity, data.vehicles);
                listView.setAdapter(adapter);
            }
        }).execute(new VehicleRequest.VehiclesParams(activity.getSession().profile.id));
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        activity = (MainActivity) getActivity();
    }

    /**
     * Turns a resource's entry name into a label by swapping underscores for spaces. For example,
     * the string resource named zdebug_vehicle_online gives "zdebug vehicle online".
     */
    public String getResourceLabel(int resId) {
        String resName = getResources().getResourceEntryName(resId);
        return resName.replace("_", " ");
    }


    @Override
    public void onBackPressed() {
        // Back replaces this screen with a new DebugFragment instance.
        activity.replaceFragment(DebugFragment.newInstance());
    }

    /**
     * Custom Adapter
     */
    public class VehicleOnlineAdapter extends BaseAdapter {

        private Activity activity;
        private List<VehicleRequest.VehicleItem> items;
        private LayoutInflater inflater;

        public VehicleOnlineAdapter(Activity activity, List<VehicleRequest.VehicleItem> items) {
            super();
            this.activity = activity;
            this.items = items;
            inflater = activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public VehicleRequest.VehicleItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class VehicleOnlineHolder {

            private ExtendedTextView nameView;
            private ExtendedTextView stateView;
            private ExtendedTextView valueView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VehicleRequest.VehicleItem item = getItem(position);
            VehicleOnlineHolder holder;

            // The holder with its three text views is created and tagged only on first inflation;
            // recycled rows read it from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.zdebug_vehicle_online_item, parent, false);
                holder = new VehicleOnlineHolder();

                holder.nameView = convertView.findViewById(R.id.zdebug_vehicle_online_item_name);
                holder.stateView = convertView.findViewById(R.id.zdebug_vehicle_online_item_state);
                holder.valueView = convertView.findViewById(R.id.zdebug_vehicle_online_item_value);
                convertView.setTag(holder);
            } else {
                holder = (VehicleOnlineHolder) convertView.getTag();
            }

            // Set data
            holder.nameView.setText(item.name);
            holder.stateView.setText(item.state);

            // %s prints each coordinate through its toString, not a locale format, giving text
            // like 21.003267;105.818742. A missing location shows as the fixed text 0;0, so a
            // recycled row never keeps stale coordinates.
            if(item.location != null){
                holder.valueView.setText(String.format("%s;%s", item.location.latitude, item.location.longitude));
            } else {
                holder.valueView.setText("0;0");
            }

            return convertView;
        }
    }
}

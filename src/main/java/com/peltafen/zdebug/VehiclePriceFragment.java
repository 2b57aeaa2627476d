/*
 * Lists the known vehicle types. When one is tapped, it asks the estimate task for the price of a
 * trip between two fixed test points. It then shows the type, distance, raw price and price with
 * the commission factor in a confirm dialog. The adapter shows the current session's vehicle type
 * in red. beforeInit stores the host MainActivity that initViews, the click handler and the
 * adapter all depend on.
 */
package com.peltafen.zdebug;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.CommonUtils;
import unnamed.ConfirmDialog;
import unnamed.LoadingDialogHelper;
import unnamed.EstimateRequestBuilder;
import unnamed.EstimateTask;
import unnamed.R;
import unnamed.RequestCallback;
import unnamed.ToastUtil;
import unnamed.VehicleTypeTable;
import unnamed.VehicleType;

public class VehiclePriceFragment extends BaseFragment implements BackPressListener {
    private MainActivity activity;

    public static VehiclePriceFragment newInstance() {
        VehiclePriceFragment fragment = new VehiclePriceFragment();
        fragment.setArguments(BaseFragment
            .createArgsWithController(R.string.setting_config_value,
            R.layout.setting_show_config_value_fragment));
        return fragment;
    }

    @Override
    public void initViews(View view) {
        ListView listView = view.findViewById(R.id.lst_value);
        // The list is read once when the view is built, and the adapter keeps this same list.
        ArrayList<VehicleType> lst = VehicleTypeTable.getVehicleTypes(activity);
        VehicleTypeAdapter adapter = new VehicleTypeAdapter(activity, lst);
        listView.setAdapter(adapter);
        // The commission factor is read once here and captured by the click handler, so a change
        // made while this screen is open is not seen.
        AppSettings.EstimateCostConfig commissionProperty = AppSettings.getEstimateCostConfig();
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            VehicleType type = (VehicleType) parent.getItemAtPosition(position);
            // Both endpoints are fixed, so every vehicle type is priced over the same trip and the
            // results can be compared across types.
            LatLng from = new LatLng(20.97397, 105.840824);
            LatLng to = new LatLng(21.034211, 105.797343);
            // The loading dialog is shown before the request and hidden at the start of the
            // callback, on both the failure and the success path.
            LoadingDialogHelper.showLoading(activity,
                    CommonUtils.newBuilder("Đang ước lượng giá theo loại xe từ [")
                    .append(from.latitude).append(", ").append(from.longitude)
                    .append("] đến [").append(to.latitude).append(", ").append(to.longitude)
                    .append("]").toString());
            EstimateRequestBuilder requestBuilder = new EstimateRequestBuilder();
            // direction 0 estimates both directions
            requestBuilder.setFrom(from).
                setTo(to).
                setVehicleTypeId(type.id).
                setCompanyId(activity.getSession().companyInfo.id).
                setRequestType(0);
            EstimateTask estimateTask = new EstimateTask(new RequestCallback() {
                @Override
                public <T> void onResult(int code, T response) {
                    LoadingDialogHelper.hideLoading(activity);
                    // A null response is the only failure case handled here; it shows a toast
                    // instead of the dialog.
                    if (response == null) {
                        ToastUtil.showToastNoBackground(activity, "Không lấy được bảng giá");
                    } else {
                        EstimateTask.Result resultData = (EstimateTask.Result) response;
                        ConfirmDialog.Builder builder = new ConfirmDialog.Builder();
                        // The last line adds the commission to the price as factor times price,
                        // divided by 100, plus price. With a factor of 10 and a price of 50000
                        // this is 500000 / 100 + 50000 = 55000.
                        builder.setMessage(CommonUtils.newBuilder("Loại xe: ").
                            append(type.getDisplayName()).append("\nID loại xe: ").append(type.id).append("\nKhoảng cách: ").
                            append(resultData.distance).append("\nGiá tiền: ").
                            append(resultData.price).append("\nGiá tiền x").
                            append(commissionProperty.factor).append("% = ").
                            append(commissionProperty.factor * resultData.price / 100 + resultData.price).
                            toString()).
                        show(activity);
                    }
                }
            });

            estimateTask.execute(0, requestBuilder);
        });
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

    public class VehicleTypeAdapter extends BaseAdapter {
        private Activity activity;
        private List<VehicleType> items;
        private LayoutInflater inflater;

        public VehicleTypeAdapter(Activity activity, List<VehicleType> items) {
            this.activity = activity;
            this.items = items;
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Positions are used as item ids because the items have no separate stable id here.
            return position;
        }

        @Override
        public VehicleType getItem(int location) {
            return items.get(location);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VehicleType item = getItem(position);
            VehicleTypeRowHolder holder = null;
            View result = convertView;
            // If there is no recycled row, a new one is inflated and its two text views are cached
            // in the tag. A recycled row reuses that holder instead of looking up the views again.
            if (convertView == null) {
                result = inflater.inflate(R.layout.setting_show_config_value_item, parent, false);
                holder = new VehicleTypeRowHolder();
                holder.nameView = result.findViewById(R.id.name);
                holder.valueView = result.findViewById(R.id.value);
                result.setTag(holder);
            } else {
                holder = (VehicleTypeRowHolder) convertView.getTag();
            }
            // The name column shows the numeric id and the value column shows the type name.
            holder.nameView.setText(String.valueOf(item.id));
            holder.valueView.setText(item.name);
            // highlight the vehicle type of the current session
            if (VehiclePriceFragment.this.activity.getSession().vehicleType.id == item.id) {
                holder.nameView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.red_main));
                holder.valueView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.red_main));
            } else {
                holder.nameView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.black_full));
                holder.valueView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.black_full));
            }
            return result;
        }

        private class VehicleTypeRowHolder {
            private ExtendedTextView nameView;
            private ExtendedTextView valueView;
        }
    }
}

package com.peltafen.sdriver.oprfee;

import android.content.res.ColorStateList;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.fonticon.FontIcon;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.CommonUtils2;
import unnamed.OperatorFee;
import unnamed.R;
import unnamed.SessionPrefs;
import unnamed.UiUtils;

public class OperatorFeeAdapter extends BaseAdapter {

	private List<OperatorFee> items;
	private OperatorFeeActivity activity;

	private LayoutInflater inflater;
	private long serverTime;

	private SparseArray<Pair<Integer, Integer>> paymentTypes;

	private SparseArray<Long> timestamps = new SparseArray<Long>();
	private SparseArray<List<OperatorFee>> itemsByMonth = new SparseArray<List<OperatorFee>>();

	private SimpleDateFormat monthFormat = new SimpleDateFormat("MM/yyyy",
			Locale.getDefault());
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",
			Locale.getDefault());

	/**
	 * The list is kept by reference, so add and clear change the caller's list.
	 */
	public OperatorFeeAdapter(OperatorFeeActivity activity, List<OperatorFee> items) {
		this.items = items;
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		// The delta is read only once, here. Rows bound later use this value even if the stored
		// delta changes.
		this.serverTime = SessionPrefs.getServerTimeDelta();
		this.paymentTypes = OperatorFeeActivity.getPaymentTypeResources();
	}

	/**
	 * No change notification is sent from here.
	 */
	public void addItems(List<OperatorFee> items) {
		this.items.addAll(items);
	}

	void clearItems() {
		this.items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OperatorFee item = (OperatorFee) getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.operator_fee_item, parent, false);
			holder = new ViewHolder();
			
			holder.monthFeeText = (ExtendedTextView) convertView.findViewById(R.id.operator_fee_month_fee);
			holder.nameText = (ExtendedTextView) convertView.findViewById(R.id.operator_fee_name);
			holder.nameIcon = (FontIcon) convertView.findViewById(R.id.operator_fee_name_icon);
			holder.priceText = (ExtendedTextView) convertView.findViewById(R.id.operator_fee_price);
			holder.priceLayout = convertView.findViewById(R.id.operator_fee_price_layout);
			holder.realPriceText = (ExtendedTextView) convertView.findViewById(R.id.operator_fee_real_price);
			holder.statusText = (ExtendedTextView) convertView.findViewById(R.id.operator_fee_status);
			holder.typePaymentText = (ExtendedTextView) convertView.findViewById(R.id.operator_fee_type_payment);
			holder.timePaymentText = (ExtendedTextView) convertView.findViewById(R.id.operator_fee_time_payment);
			holder.paymentLayout = convertView.findViewById(R.id.operator_fee_payment_layout);
			holder.timePaymentLayout = convertView.findViewById(R.id.operator_fee_time_payment_layout);
			holder.typePaymentIcon = (FontIcon) convertView.findViewById(R.id.operator_fee_type_payment_icon);
			holder.nameIconColors = holder.nameIcon.getTextColors();
			convertView.setTag(holder); // Gắn holder vào row
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The listener is set on every call so a recycled row opens the detail of the item it now
		// shows, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			      @Override
				public void onClick(View v) {
				        activity.showFragmentDialog(OperatorFeeDetailFragment.newInstance(activity,item));
			          }
		            });
		
		// A null item returns the row unbound, so a recycled row keeps the contents of its earlier
		// binding.
		if(item == null)
			return convertView;

		// Tháng phí
		String monthText = activity.getResources().getString(
				R.string.operator_fee_month, monthFormat.format(new Date(item.monthTime * 1000L)));

		holder.monthFeeText.setText(monthText);		

		if (item.paid) {
			// Đã thanh toán
			holder.statusText.setTextColor(ContextCompat.getColor(activity, R.color.positive_btn_bg));
			holder.statusText.setText(R.string.operator_fee_paid);
			// An unknown payment type falls back to entry 0, the cash label and icon.
			Pair<Integer, Integer> pair = paymentTypes.get(item.paymentType);
			if (pair == null)
				pair = paymentTypes.get(0);
			holder.typePaymentText.setText(pair.first);
			holder.typePaymentIcon.setText(pair.second);			
			// Seconds are turned into milliseconds, then the server time delta read at
			// construction is subtracted.
			holder.timePaymentText.setText(dateFormat.format(new Date(item.paymentTime *1000L - serverTime)));
			UiUtils.showView(holder.paymentLayout);
			UiUtils.showView(holder.timePaymentLayout);
			holder.priceLayout.setVisibility(View.GONE);
			holder.nameIcon.setTextColor(holder.nameIconColors);
			holder.realPriceText.setText(activity.getResources().getString(R.string.Money_VND, CommonUtils2.formatFloatThousands(item.realPrice)));
		} else {
			// Chưa thanh toán
			holder.statusText.setTextColor(ContextCompat.getColor(activity, R.color.negative_btn_bg));
			holder.statusText.setText(R.string.operator_fee_not_paid);
			holder.nameIcon.setTextColor(ContextCompat.getColor(activity, R.color.negative_btn_bg));
			UiUtils.showView(holder.priceLayout);
			holder.paymentLayout.setVisibility(View.GONE);
			holder.timePaymentLayout.setVisibility(View.GONE);
		}
		
		holder.priceText.setText(activity.getResources().getString(R.string.Money_VND, CommonUtils2.formatFloatThousands(item.price)));
		
		// Tên phí
		String feeName = item.name + " - " + item.description;
		holder.nameText.setText(feeName);	
		return convertView;
	}

	/**
	 * Holds the view lookups for one row. It is stored with setTag so recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder {
		private ExtendedTextView monthFeeText;
		private ExtendedTextView nameText;
		private FontIcon nameIcon;
		private ExtendedTextView priceText;
		private View priceLayout;
		private ExtendedTextView realPriceText;
		private ExtendedTextView statusText;
		private ExtendedTextView typePaymentText;
		private ExtendedTextView timePaymentText;
		private View paymentLayout;
		private View timePaymentLayout;
		private FontIcon typePaymentIcon;
		private ColorStateList nameIconColors;
	}

}

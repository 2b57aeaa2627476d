/*
 * Debug screen that parses an integer typed into an edit field and lists, for each
 * NewTripMessage.BitField constant, the result of BitOps.readField on that integer, formatted with
 * CommonUtils2.formatConfigValue. beforeInit must run before initViews, because initViews uses
 * baseActivity for a colour and to build the adapter. The list is recomputed only on the
 * keyboard's Done action or a tap on the confirm button, never on each keystroke. Back navigation
 * swaps this screen for DebugFragment.
 */
package com.peltafen.zdebug;

import android.app.Activity;
import android.os.Bundle;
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
import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.base.SimpleTextWatcher;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;

import unnamed.BitOps;
import unnamed.CommonUtils2;
import unnamed.R;
import unnamed.NewTripMessage;

public class BitStatusFragment extends BaseFragment implements BackPressListener {
	private BaseActivity baseActivity;
	private ImageEditTextLayout editLayout;
	private BitStatusAdapter adapter;

	public static BitStatusFragment newInstance() {
		BitStatusFragment fragment = new BitStatusFragment();
		Bundle args = createArgsWithController(R.string.setting_title, R.layout.zdebug_bit_status_fragment);
		fragment.setArguments(args);
		return fragment;
	}

	private void updateBitValue() {
		// The text is parsed with CommonUtils2.parseIntSafe, so the list shows the fields of
		// whatever integer that helper returns for the current text.
		adapter.setBitValue(CommonUtils2.parseIntSafe(editLayout.getText()));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void initViews(View rootView) {
		editLayout = ((ImageEditTextLayout) rootView.findViewById(R.id.BitStatusFragment_edt));
		editLayout.hideValueIcon();
		// The clear icon only empties the field; the list keeps showing the old value until Done
		// or confirm.
		editLayout.getValueIcon().setOnClickListener(v -> {
			editLayout.getEditText().setText("");
		});
		editLayout.setText(String.valueOf(0));
		// The watcher only shows or hides the clear icon; it never recomputes the list.
		editLayout.addTextWatcher(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					editLayout.showValueIcon();
				} else {
					editLayout.hideValueIcon();
				}
			}
		});
		editLayout.setEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				updateBitValue();
			}
			// Returning false leaves the action unconsumed, so the editor's default handling still
			// runs after the list is updated.
			return false;
		});
		editLayout.getEditText().setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.full_transperent));
		ListView listView = rootView.findViewById(R.id.lst_value);
		adapter = new BitStatusAdapter(baseActivity);
		listView.setAdapter(adapter);
		// Fills the list for 0 so it matches the "0" put in the field above before the user
		// applies anything.
		adapter.setBitValue(0);
		rootView.findViewById(R.id.change_password_confirm).setOnClickListener(v -> {
			updateBitValue();
		});
	}

	@Override
	public void beforeInit(View rootView) {
		baseActivity = (BaseActivity) getActivity();
	}

	@Override
	public void onBackPressed() {
		baseActivity.replaceFragment(DebugFragment.newInstance());
	}

	/**
	 * Adapter with one row per BitField constant, showing the constant's name and the value read
	 * for it from the current integer.
	 */
	public class BitStatusAdapter extends BaseAdapter {
		private Activity activity;
		/**
		 * ArrayMap keeps its keys sorted by hash code, so row order follows that order rather than
		 * the enum's declaration order.
		 */
		private ArrayMap<NewTripMessage.BitField, Integer> valueMap;
		private LayoutInflater inflater;

		public BitStatusAdapter(Activity activity) {
			this.activity = activity;
			valueMap = new ArrayMap<>();
			inflater = this.activity.getLayoutInflater();
		}

		/**
		 * Clearing first and then inserting every constant means the row count always equals the
		 * number of BitField constants, whatever the input.
		 */
		private void setBitValue(int value) {
			valueMap.clear();
			for (NewTripMessage.BitField bitField : NewTripMessage.BitField.values()) {
				valueMap.put(bitField, BitOps.readField(bitField, value));
			}
			notifyDataSetChanged();
		}

		@Override
		public NewTripMessage.BitField getItem(int position) {
			return valueMap.keyAt(position);
		}

		@Override
		public int getCount() {
			return valueMap.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			NewTripMessage.BitField item = getItem(position);
			if (convertView == null) {
				// Inflated rows keep their two text views in a ViewHolder tag, so recycled rows
				// skip the findViewById lookups.
				convertView = inflater.inflate(R.layout.setting_show_config_value_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.nameView = ((ExtendedTextView) convertView.findViewById(R.id.name));
				viewHolder.valueView = ((ExtendedTextView) convertView.findViewById(R.id.value));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setText(item.name());
			viewHolder.valueView.setText(CommonUtils2.formatConfigValue(item.getValueType(), valueMap.get(item)).toString());
			return convertView;
		}

		private class ViewHolder {
			private ExtendedTextView nameView;
			private ExtendedTextView valueView;
		}
	}
}

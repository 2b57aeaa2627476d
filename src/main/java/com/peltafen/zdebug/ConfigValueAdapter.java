/*
 * List adapter that shows rows of title and value from a caller-supplied list of ConfigItem, using
 * the same two-text-view row layout as the bit status screen. The list is held by reference, so
 * the caller can change it and then call notifyDataSetChanged. A row becomes clickable only when
 * its item carries a listener.
 */
package com.peltafen.zdebug;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltafen.widget.ExtendedTextView;

import java.util.List;

import unnamed.R;

public class ConfigValueAdapter extends BaseAdapter {
	private Activity context;
	private List<ConfigItem> items;
	private LayoutInflater inflater;

	public ConfigValueAdapter(Activity context, List<ConfigItem> items) {
		this.context = context;
		this.items = items;
		inflater = context.getLayoutInflater();
	}

	@Override
	public ConfigItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		ConfigItem configItem = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.setting_show_config_value_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.nameView = ((ExtendedTextView) convertView.findViewById(R.id.name));
			viewHolder.valueView = ((ExtendedTextView) convertView.findViewById(R.id.value));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.nameView.setText(configItem.title);
		viewHolder.valueView.setText(configItem.value);
		// The listener is set only when non-null, so a recycled row keeps a listener from an
		// earlier item when this item has none.
		if (configItem.onClickListener != null) {
			convertView.setOnClickListener(configItem.onClickListener);
		}
		return convertView;
	}

	/**
	 * Plain holder for one row; its fields are public and mutable, and getView reads them each
	 * time a row is bound.
	 */
	public static class ConfigItem {
		public String title;
		public String value;
		public View.OnClickListener onClickListener;

		public ConfigItem(String title, String value, View.OnClickListener onClickListener) {
			this.title = title;
			this.value = value;
			this.onClickListener = onClickListener;
		}
	}

	private class ViewHolder {
		private ExtendedTextView nameView;
		private ExtendedTextView valueView;
	}
}

/*
 * Backs the notification list with an in-memory list that is only created on the first insertion,
 * so each method treats a null list as empty. Inserts go to the front and setItems replaces the
 * contents. Each change calls notifyDataSetChanged so an attached list redraws.
 */
package com.peltafen.widget.notify;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.R;
import unnamed.CommonUtils2;

public class NotifyListAdapter extends BaseAdapter
{
	private BaseActivity activity;
	private List<NotifyItem> items;

	public NotifyListAdapter(BaseActivity activity)
	{

		this.activity = activity;
	}

	public int addItemFirst(NotifyItem item)
	{
		if (items == null)
		{
			items = new ArrayList<>();
		}
		items.add(0, item);
		notifyDataSetChanged();
		return items.size();
	}

	/**
	 * The new items keep their own order ahead of the existing ones; inserting [A, B] before [C]
	 * gives [A, B, C].
	 */
	public int addItemsFirst(List<NotifyItem> newItems)
	{
		if (items == null)
		{
			items = new ArrayList<>();
		}
		items.addAll(0, newItems);
		notifyDataSetChanged();
		return items.size();
	}

	public void clear()
	{
		if (items == null)
		{
			return;
		}
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items == null ? 0 : items.size();
	}

	@Override
	public NotifyItem getItem(int position)
	{
		// The list only asks for positions below getCount, which is 0 while items is null.
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Using the position as the id means that ids shift after each addItemFirst.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		NotifyItem item = getItem(position);
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.notify_item, parent, false);
			holder.titleView = convertView.findViewById(R.id.notify_title);
			holder.timeView = convertView.findViewById(R.id.notify_time);
			holder.detailView = convertView.findViewById(R.id.notify_detail);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bound value is set again on each call, because a recycled row still shows the
		// previous item's text and detail visibility.
		holder.titleView.setText(Html.fromHtml(item.content).toString());
		holder.timeView.setText(CommonUtils2.formatDateTimeMinutes(item.time));
		holder.timeView.setSingleLine();

		if (item.clickAction != null)
		{
			holder.detailView.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.detailView.setVisibility(View.GONE);
		}
		return convertView;
	}

	public int removeItem(NotifyItem item)
	{
		if (items == null)
		{
			return 0;
		}
		// NotifyItem does not override equals, so only the same instance is removed.
		items.remove(item);
		notifyDataSetChanged();
		return items.size();
	}

	public void setItems(List<NotifyItem> newItems)
	{
		// A null list is ignored and the current rows stay; otherwise the elements are copied into
		// this adapter's own list, so later changes to the caller's list do not show up here.
		if (newItems == null)
		{
			return;
		}
		if (items == null)
		{
			items = new ArrayList<>();
		}
		else
		{
			items.clear();
		}
		items.addAll(newItems);

		notifyDataSetChanged();
	}

	class ViewHolder
	{
		public ExtendedTextView titleView, timeView, detailView;
	}
}

/*
 * Binds survey entries to survey_item rows for a list view. getView reuses a recycled row through
 * the ViewHolder stored in its tag, fills in the title and date range, and colours the row by
 * completion. Colours and the date format are resolved once in the constructor.
 */
package com.peltafen.sdriver.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.peltafen.widget.ExtendedTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.R;
import unnamed.SurveyItem;

public class SurveyItemAdapter extends BaseAdapter{
	
	private List<SurveyItem> items;
	/**
	 * A single day/month/year formatter in the default locale, shared by every row.
	 */
	private SimpleDateFormat dateFormat;

	
	private LayoutInflater inflater;
	private final int activeColor;
	private final int timeColor;

	class ViewHolder {
		public ImageView icon;
		public ExtendedTextView timeText;
		public ExtendedTextView titleText;
	}
	
	public SurveyItemAdapter(Context context, List<SurveyItem> items) {
		dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activeColor = ContextCompat.getColor(context, R.color.toolbar_header_color);
		timeColor = ContextCompat.getColor(context, R.color.survey_item_time);
	}
	
	@Override
	public SurveyItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows; getItem and getView still index the list directly.
		return items == null ? 0 : items.size();
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		SurveyItem item = items.get(position);

		View view = convertView;
		// A row is inflated only when no recycled view is offered; otherwise its holder is read
		// back from the tag set here.
		if(convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.survey_item, parent, false);
			holder.icon = view.findViewById(R.id.support_item_image);
			holder.titleText = view.findViewById(R.id.survey_item_text);
			holder.timeText = view.findViewById(R.id.survey_item_time);
			view.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// startTime and endTime are in seconds and are multiplied by 1000L to get the milliseconds
		// Date expects, in long arithmetic; for example, 86400 becomes 86400000.
		String timeText = "Từ: " + dateFormat.format(new Date(item.startTime*1000L)) +
				" - Đến: " + dateFormat.format(new Date(item.endTime*1000L));
		holder.timeText.setText(timeText);
		holder.titleText.setText(item.title);
		// Both branches set every colour and the background, because a recycled row keeps the
		// previous row's styling. Completed surveys are greyed out; open ones use the active
		// colour for the icon and title.
		if (item.completed) {//set if completed
			holder.icon.setColorFilter(timeColor);
			holder.titleText.setTextColor(timeColor);
			holder.timeText.setTextColor(timeColor);
			view.setBackgroundResource(R.color.gray_sub);
		} else {
			holder.icon.setColorFilter(activeColor);
			holder.titleText.setTextColor(activeColor);
			holder.timeText.setTextColor(timeColor);
			view.setBackgroundResource(R.color.white_full);
		}
		return view;
	}
}

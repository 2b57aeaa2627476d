/*
 * Holds one notification's data. The create factory builds an in-trip item stamped with the
 * current time, and compareTo orders items by time through CommonUtils2.compareDescending.
 */
package com.peltafen.widget.notify;

import android.view.View;

import unnamed.CommonUtils2;
import unnamed.UiUtils;

public class NotifyItem implements Comparable<NotifyItem>
{
	public TripType tripType = TripType.NONE;
	public int priority, level, kind;
	public TimeMode timeMode = TimeMode.SERVER_REAL_TIME;
	public View.OnClickListener clickAction;
	public String content, title, subtitle;
	public long time, createTime;
	public boolean read = false;

	public static NotifyItem create(String content)
	{
		NotifyItem item = new NotifyItem();
		// createTime and time come from separate clock reads, so they can differ by a millisecond.
		item.createTime = System.currentTimeMillis();
		// Any markup in the content is reduced to plain text here, once, at creation.
		item.content = UiUtils.fromHtmlCompat(content).toString();
		item.time = System.currentTimeMillis();
		item.tripType = TripType.IN_TRIP;
		return item;
	}

	@Override
	public int compareTo(NotifyItem another)
	{
		return CommonUtils2.compareDescending(this.time, another.time);
	}

	public enum TimeMode
	{
		SERVER_REAL_TIME, COUNT_FIRST_REQUEST
	}

	public enum TripType
	{
		NONE, OUT_TRIP, IN_TRIP
	}
}

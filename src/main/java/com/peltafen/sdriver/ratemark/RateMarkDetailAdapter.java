/*
 * Binds rating-history entries to rows of a load-more list. Each row shows the entry title
 * lowercased with its first letter upper-cased, the entry time shifted by a server time delta, the
 * trip points and the running total. Both point icons are tinted red when the average is negative.
 * These overrides give the base adapter its row layout, holder creation and binding. The holder
 * looks up its views once, so binding only sets text and tints.
 */
package com.peltafen.sdriver.ratemark;

import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.LoadMoreRecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import unnamed.R;
import unnamed.RatingHistoryDetailRequest;
import unnamed.SessionPrefs;

public class RateMarkDetailAdapter extends LoadMoreRecyclerView.LoadMoreAdapter<RatingHistoryDetailRequest.HistoryItem, RateMarkDetailAdapter.RateMarkDetailHolder> {
  protected RateMarkActivity activity;
  protected SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm - dd/MM/yyyy", Locale.getDefault());
  /**
   * Read once when the adapter is built, so a later change to the stored delta is not seen here;
   * it is subtracted from each item time in milliseconds.
   */
  protected long serverTimeOffset = SessionPrefs.getServerTimeDelta();

  public RateMarkDetailAdapter(RateMarkActivity activity, List<RatingHistoryDetailRequest.HistoryItem> items) {
    super(items);
    this.activity = activity;
  }

  /**
   * Upper-cases only the first character, and null or empty input gives an empty string. It is
   * called after lowercasing, so "TRIP BONUS" becomes "Trip bonus".
   */
  private String capitalize(String str) {
    if (str == null || str.isEmpty()) {
      return "";
    }
    StringBuilder sb = new StringBuilder(str);
    sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
    return sb.toString();
  }

  @Override
  protected int getItemLayoutId() {
    return R.layout.rate_mark_detail_recycler_item;
  }

  @Override
  public RateMarkDetailHolder createViewHolder(View v) {
    return new RateMarkDetailHolder(v);
  }

  @Override
  public void bindViewHolder(RateMarkDetailHolder holder, RatingHistoryDetailRequest.HistoryItem item, int position) {
    holder.contentText.setText(capitalize(item.title.toLowerCase()));
    // The time is in seconds. The L suffix makes the product long, so a seconds value like
    // 1,600,000,000 yields 1,600,000,000,000 ms without int overflow before the offset is
    // subtracted.
    holder.timeText.setText(dateFormat.format(item.time * 1000L - serverTimeOffset));
    // Concatenating with "" turns the average into a string for the format argument.
    holder.pointText.setText(activity.getString(R.string.rm_point_in_trip, item.average + ""));
    // A negative average tints both point icons red; other averages clear the tint.
    if (item.average < 0) {
      holder.pointIcon.setColorFilter(ContextCompat.getColor(activity, R.color.red_main));
      holder.pointTotalIcon.setColorFilter(ContextCompat.getColor(activity, R.color.red_main));
    } else {
      // Holders are recycled, so without clearing, a row once tinted red would keep the tint when
      // reused for a non-negative entry.
      holder.pointIcon.clearColorFilter();
      holder.pointTotalIcon.clearColorFilter();
    }
    holder.pointTotalText.setText(activity.getString(R.string.rm_point_current_total, item.value + ""));
  }

  public static class RateMarkDetailHolder extends RecyclerView.ViewHolder {
    public ExtendedTextView contentText, timeText, pointText, pointTotalText;
    private ImageView pointIcon, pointTotalIcon;

    public RateMarkDetailHolder(View v) {
      super(v);
      contentText = v.findViewById(R.id.rm_detail_item_content);
      timeText = v.findViewById(R.id.rm_detail_item_time);
      pointText = v.findViewById(R.id.rm_detail_item_point);
      pointTotalText = v.findViewById(R.id.rm_detail_item_point_total);
      pointIcon = v.findViewById(R.id.ic_rate_mark_point);
      pointTotalIcon = v.findViewById(R.id.ic_rate_mark_point_total);
    }
  }
}

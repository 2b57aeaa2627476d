/*
 * RecyclerView adapter that shows each hotline's name and number and, when built as clickable,
 * dials the number on tap. Rows are inflated from one layout, filled in by the view holder and
 * identified by their position.
 */
package com.peltafen.sdriver.main.wait;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.widget.ExtendedTextView;

import java.util.List;

import unnamed.R;
import unnamed.AppSettings;
import unnamed.UiUtils;

public class TripWaitHotlineAdapter extends RecyclerView.Adapter<TripWaitHotlineAdapter.HotlineViewHolder> {

    private Activity activity;
    private List<AppSettings.HotlineNumber> items;
    private boolean clickable;

    public TripWaitHotlineAdapter(Activity activity, boolean clickable, List<AppSettings.HotlineNumber> items) {
        this.activity = activity;
        this.items = items;
        this.clickable = clickable;
    }

    public AppSettings.HotlineNumber getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(HotlineViewHolder holder, int position) {
        AppSettings.HotlineNumber hotline = getItem(position);
        holder.bind(hotline);
        // The listener is set on every row, and the clickable flag is checked only at tap time, so
        // a non-clickable adapter ignores taps.
        holder.getItemView().setOnClickListener(v -> {
            if (clickable) {
                UiUtils.dialPhone(activity, hotline.getNumber());
            }
        });
    }

    @Override
    public HotlineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_wait_hotline_adapter_item, parent, false);
        return new HotlineViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id belongs to the slot and not to the hotline in it.
        return position;
    }

    public class HotlineViewHolder extends RecyclerView.ViewHolder {

        /**
         * Kept apart from the inherited itemView field and returned by getItemView for the click
         * listener.
         */
        private View itemView;
        private ExtendedTextView nameView, numberView;

        public HotlineViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = itemView.findViewById(R.id.trip_wait_hotline_item_name);
            numberView = itemView.findViewById(R.id.trip_wait_hotline_item_number);
        }

        public void bind(AppSettings.HotlineNumber hotline) {
            // A null or invalid entry skips both setters and leaves whatever text the views
            // already show.
            if (hotline != null && hotline.isValid()) {
                nameView.setTextValue(hotline.getName());
                numberView.setTextValue(hotline.getNumber());
            }
        }


        public View getItemView() {
            return itemView;
        }
    }
}

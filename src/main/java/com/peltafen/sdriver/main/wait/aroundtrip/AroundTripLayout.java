/*
 * Shows the most recent trips delivered by a TripWaitMessageHandler as a short list, with the
 * newest trip first, and hides itself when there are none. bind must run before any trip arrives,
 * because it creates the trip list and the adapter and registers addTrip as the handler's
 * callback. Up to capacity trips are stored, but the ListView shows only the first visibleCount of
 * them. Tapping any row opens AroundTripMapFragment with the whole stored list, including rows
 * that are not shown.
 */
package com.peltafen.sdriver.main.wait.aroundtrip;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.wait.TripWaitMessageHandler;
import com.peltafen.widget.ExtendedTextView;

import java.util.Locale;

import unnamed.R;
import unnamed.CommonUtils2;
import unnamed.GeoPlace;
import unnamed.ObservableList;
import unnamed.UiUtils;

public class AroundTripLayout extends LinearLayout implements AdapterView.OnItemClickListener {
    /**
     * Defaults: three rows are shown and thirty trips are kept.
     */
    private static final int DEFAULT_VISIBLE_COUNT = 3;
    private static final int DEFAULT_CAPACITY = 30;
    
    /**
     * setVisibleCount and setCapacity only change these fields; a new capacity takes effect at the
     * next addTrip, and a new visibleCount takes effect at the next adapter refresh.
     */
    private int visibleCount = DEFAULT_VISIBLE_COUNT;
    private int capacity = DEFAULT_CAPACITY;
    
    private TripAdapter adapter;
    private MainActivity activity;
    private ObservableList<GeoPlace> trips;
    private ListView listView;
    
    public AroundTripLayout(Context context) {
        super(context);
        initView(context);
    }
    
    /**
     * Invoked by the message handler. A null trip only re-checks visibility. Otherwise the trip
     * goes to index 0, so the list stays newest first, and the oldest trips beyond capacity are
     * dropped.
     */
    private void addTrip(GeoPlace trip) {
        if (trip == null) {
            updateVisibility();
            return;
        }
        UiUtils.setViewVisibility(this, View.VISIBLE);
        trips.add(0, trip);
        // With capacity 30, the 31st trip makes the size 31, and subList(0, 30) drops the trip at
        // index 30, which is the oldest. The field then points to a new list object.
        if (trips.size() > capacity) {
            trips = new ObservableList<>(trips.subList(0, capacity));
        }
        // Makes the ListView call getCount and getView again so that the new head row appears.
        adapter.notifyDataSetChanged();
        updateVisibility();
    }
    
    private void updateVisibility() {
        // A null list means bind has not run yet, and it is treated the same as an empty list.
        if (trips == null || trips.isEmpty()) {
            UiUtils.setViewVisibility(this, View.GONE);
        } else {
            UiUtils.setViewVisibility(this, View.VISIBLE);
        }
    }
    
    private void initView(Context context) {
        // The static View.inflate call attaches the inflated layout to this view as its parent.
        AroundTripLayout.inflate(context, R.layout.trip_wait_around_trip, this);
        listView = findViewById(R.id.TripWaitFragment_around_trip_listview);
        listView.setOnItemClickListener(this::onItemClick);
    }
    
    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }
    
    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }
    
    /**
     * Each call replaces the list and the adapter, so any trips received before it are dropped.
     * The callback is registered last, so addTrip never sees a null list or adapter.
     */
    public void bind(MainActivity activity, TripWaitMessageHandler messageHandler) {
        this.activity = activity;
        this.trips = new ObservableList<>();
        this.adapter = new TripAdapter();
        listView.setAdapter(adapter);
        
        messageHandler.setAroundTripCallback(this::addTrip);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is ignored; the map gets the current list reference with every
        // stored trip.
        activity.showFragmentDialog(AroundTripMapFragment.newInstance(trips));
    }
    
    /**
     * Reads the outer trips and visibleCount fields on every call, so a trimmed list or a changed
     * count is picked up at the next refresh.
     */
    private class TripAdapter extends BaseAdapter {
        @Override
        public GeoPlace getItem(int position) {
            return trips.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public int getCount() {
            // The row count is min(size, visibleCount). For example, 5 trips with visibleCount 3
            // give rows 0 to 2, which are the three newest trips.
            if (trips.size() > visibleCount) {
                return visibleCount;
            }
            return trips.size();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TripItemHolder holder;
            View view;
            GeoPlace trip = getItem(position);
            
            // Inflates a row only when no recycled view is offered. The holder keeps the child
            // lookups in the view's tag so that reused rows skip findViewById.
            if (convertView == null) {
                holder = new TripItemHolder();
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.trip_wait_around_trip_item, parent, false);
                holder.addressText = view.findViewById(R.id.around_trip_item_address);
                holder.timeText = view.findViewById(R.id.around_trip_item_time);
                holder.driverPlateText = view.findViewById(R.id.around_trip_item_driver_and_vehicle_plate);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (TripItemHolder) convertView.getTag();
            }
            
            // Address fallback: the trip title if it is present, otherwise the coordinates
            // formatted to five decimals in the default locale, otherwise a generic placeholder
            // string.
            if (!TextUtils.isEmpty(trip.title)) {
                holder.addressText.setText(trip.title);
            } else if (!CommonUtils2.isInvalidLatLng(trip.location)) {
                holder.addressText.setText(activity.getString(R.string.around_trip_address_empty, String.format(Locale.getDefault(), "%.5f", trip.location.latitude), String.format(Locale.getDefault(), "%.5f", trip.location.longitude)));
            } else {
                holder.addressText.setText(R.string.around_trip_address_empty_sub);
            }
            
            holder.timeText.setText(CommonUtils2.formatDateTimeSeconds(trip.timestamp));
            // The third line joins category and note with " - ".
            holder.driverPlateText.setText(trip.category + " - " + trip.note);
            
            return view;
        }
        
        /**
         * Caches the child views of one row, and is stored as that row's tag.
         */
        private class TripItemHolder {
            private AppCompatImageView icon;
            private ExtendedTextView addressText;
            private ExtendedTextView timeText;
            private ExtendedTextView driverPlateText;
        }
    }
    
    /**
     * Each constructor variant calls initView, so the list view exists whichever one the inflater
     * uses.
     */
    public AroundTripLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public AroundTripLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    
    /**
     * This four-argument super constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AroundTripLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }
}

/*
 * Shows the landmarks from LandmarkTable as a list sorted by distance, and on toggle draws them on
 * the host activity's Google map. initViews loads the landmarks into the shared landmarks field
 * and builds LandmarkItem rows with distances from the current location. onMapLoaded later reads
 * the same field to add a marker, circle and polygon for each landmark. mapDrawn is never cleared,
 * so the map is drawn at most once per fragment instance.
 */
package com.peltafen.zdebug;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.map.MapCallbacks;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import unnamed.AppContext;
import unnamed.CommonUtils2;
import unnamed.FilterableArrayMap;
import unnamed.Landmark;
import unnamed.LandmarkTable;
import unnamed.LogHelper;
import com.google.maps.android.PolyUtil;
import unnamed.R;
import unnamed.SphericalGeometry;

public class LandmarkFragment extends BaseFragment implements BackPressListener, MapCallbacks.MapListener {

    private MainActivity activity;
    /**
     * Filled by initViews and iterated by onMapLoaded, so drawing relies on initViews having run
     * first.
     */
    private FilterableArrayMap<String, Landmark> landmarks;
    ListView listView;

    /**
     * Set on the first onMapLoaded and never reset, so later map loads or toggles back to the map
     * add no duplicate shapes.
     */
    private boolean mapDrawn;

    public static LandmarkFragment newInstance() {
        LandmarkFragment fragment = new LandmarkFragment();
        Bundle bundle = BaseFragment.createArgsWithController(R.string.setting_landmark_label, R.layout.z_show_landmark_fragment);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Keeps the map view visible and tells mapController that the list is showing before revealing
     * the list.
     */
    private void showList(final View view) {
        activity.getMapView().setVisibility(View.VISIBLE);
        activity.mapController.onListShown();
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Chuyển LIST <=> MAP
     */
    private void toggleList(final View view) {
        // A GONE list marks map mode. From map mode this switches to the list; otherwise it hides
        // the list, notifies mapController and draws the landmarks at once if the map is ready.
        // When the map isn't ready, nothing is drawn here.
        if (listView.getVisibility() == View.GONE) {
            showList(view);
        } else {
            activity.getMapView().setVisibility(View.VISIBLE);
            activity.mapController.onMapShown();
            listView.setVisibility(View.GONE);
            if (activity.isMapReady()) {
                onMapLoaded(activity.getGoogleMap());
            }
        }
    }

    @Override
    public void initViews(final View view) {
        // Button
        view.findViewById(R.id.z_showLandmark_fragment_view_map).setOnClickListener(v -> toggleList(view));

        // List
        listView = view.findViewById(R.id.lst_value);
        // Loads with activity as the context, which beforeInit must already have set.
        landmarks = LandmarkTable.loadLandmarksByCode(activity);
        final ArrayList<LandmarkItem> items = new ArrayList<>();
        // Distances are measured once, from the location held at this moment; the rows don't
        // update if the device moves afterward.
        LatLng my = AppContext.getInstance().currentLocation;
        for (int i = 0; i < landmarks.size(); i++) {
            final Landmark landmark = landmarks.valueAt(i);
            final double distance = SphericalGeometry.distanceMeters(landmark.location, my);
            items.add(new LandmarkItem(landmark, distance));
        }
        // Sort theo khoảng cách
        Collections.sort(items, (lhs, rhs) -> CommonUtils2.compareAscending(lhs.distance, rhs.distance));
        // The adapter receives the items already sorted nearest first. For example, distances
        // 850.0, 120.5 and 3000.0 become rows in the order 120.5, 850.0, 3000.0.
        final LandmarkAdapter adapter = new LandmarkAdapter(activity, items);
        listView.setAdapter(adapter);
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        activity = (MainActivity) getActivity();
        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.full_transperent));
    }

    @Override
    public void onMapLoaded(GoogleMap googleMap) {
        if(mapDrawn) return;
        mapDrawn = true;

        // Colors cycle by landmark position. With five colors, the first and sixth landmarks both
        // get Color.RED, and the second and seventh both get 0xFF0000FF. A landmark's circle and
        // polygon share its color.
        final int[] colors = {Color.RED, 0xFF0000FF, 0xFF00FFFF, 0xFFFF00FF, 0xFF00FF00};
        int index = 0;
        for (int i = 0; i < landmarks.size(); i++) {
            final int color = colors[index % colors.length];
            final Landmark landmark = landmarks.valueAt(i);
            // Marker
            MapCallbacks.addMarker(googleMap, landmark.location, R.drawable.ic_map_start_marker);
            // Circle
            googleMap.addCircle(new CircleOptions()
                    .center(landmark.location)
                    .radius(landmark.radius)
                    .strokeColor(color).fillColor(color));
            // If a polygon string fails to decode or draw, only that polygon is skipped and
            // logged. The landmark's marker and circle are already on the map, and index still
            // advances, so the color cycle stays aligned.
            try {
                // Polygon
                googleMap.addPolygon(new PolygonOptions().addAll(PolyUtil.decode(landmark.polygon))
                    .fillColor(color).strokeColor(color));
            } catch (Exception ex) {
                LogHelper.logDebug("Lỗi vẽ polyline cho Vùng: " + landmark.name);
            }
            index++;
        }

        // initMap runs once, after every landmark's shapes are added, because the mapDrawn guard
        // blocks any later pass.
        MapCallbacks.initMap(googleMap);
    }

    @Override
    public void onBackPressed() {
        activity.replaceFragment(DebugFragment.newInstance());
    }

    // --------------------------------ENTITY--------------------------------//
    private static class LandmarkItem {

        /**
         * getView serializes this whole object with Gson by reflection, so the row's JSON holds
         * the full landmark plus this distance in meters.
         */
        private Landmark landmark;
        public double distance;

        private LandmarkItem(Landmark landmark, double distance) {
            this.landmark = landmark;
            this.distance = distance;
        }
    }

    /**
     * Custom Adapter
     */
    public class LandmarkAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<LandmarkItem> items;
        private LayoutInflater inflater;
        /**
         * One Gson instance is built here and reused for every row bind.
         */
        private Gson gson;

        public LandmarkAdapter(Activity activity, ArrayList<LandmarkItem> items) {
            super();
            this.activity = activity;
            this.items = items;
            inflater = activity.getLayoutInflater();
            gson = new GsonBuilder().create();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public LandmarkItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class LandmarkHolder {

            private ExtendedTextView text;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LandmarkItem item = getItem(position);
            LandmarkHolder holder;

            // The holder is built and tagged only when a row is first inflated; recycled rows read
            // it back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.zdebug_value_one_item, parent, false);
                holder = new LandmarkHolder();
                // COL 1
                holder.text = convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (LandmarkHolder) convertView.getTag();
            }

            // Data
            final String name = item.landmark.name;
            // Formats with two decimals in the default locale, so 1234.567 shows as 1234.57, or as
            // 1234,57 where the locale uses a decimal comma.
            final String strDistance = String.format(Locale.getDefault(), "%.2f", item.distance);
            // The JSON covers the whole LandmarkItem, so the name on the first line also appears
            // again inside it.
            final String json = gson.toJson(item);
            holder.text.setText(name + "\nKhoảng cách: " + strDistance + " m" + "\n" + json);

            return convertView;
        }
    }
}

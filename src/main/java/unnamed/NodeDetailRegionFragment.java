/*
 * Shows a dialog listing landmarks as regions, sorted by their distance from the device's current
 * location. Tapping a row, or the row's map button, opens that landmark in NodeOnMapFragment.
 * newInstance computes every distance once and stores the sorted items directly in a field; the
 * arguments Bundle holds only the title and layout. initViews binds the items through an inner
 * adapter, which reuses row views through a holder kept in each row's tag. Distances are not
 * recomputed while the dialog is open.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.wait.node.NodeOnMapFragment;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;

public class NodeDetailRegionFragment extends BaseDialogFragment {
    private MainActivity mainActivity;
    private ArrayList<RegionItem> regions;

    /**
     * The landmark list travels only through the regions field, not the Bundle.
     */
    public static NodeDetailRegionFragment newInstance(@NonNull ObservableList<Landmark> regions) {
        NodeDetailRegionFragment fragment = new NodeDetailRegionFragment();
        Bundle args = argsWithDefaultTheme(R.string.node_detail_list_title, R.layout.node_detail_list_region_layout);
        fragment.regions = buildRegionItems(regions);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns an empty list for null or empty input. Each item's distance is measured from
     * AppContext's currentLocation as it stands when this runs.
     */
    private static ArrayList<RegionItem> buildRegionItems(ObservableList<Landmark> landmarks) {
        ArrayList<RegionItem> items = new ArrayList<>();
        if (landmarks != null && !landmarks.isEmpty()) {
            LatLng currentLatLng = AppContext.getInstance().currentLocation;
            for(int i = 0; i < landmarks.size(); ++i) {
                Landmark landmark = landmarks.get(i);
                double distance = SphericalGeometry.distanceMeters(landmark.location, currentLatLng);
                items.add(new RegionItem(landmark, distance));
            }
            // Sorting by the stored distance decides the row order shown in the list.
            Collections.sort(items, (a, b) -> CommonUtils2.compareAscending(a.distance, b.distance));
        }
        return items;
    }

    @Override
    public void onViewReady(View view) {
        // mainActivity is assigned here and used by the click listeners and row tinting, so those
        // rely on onViewReady having run first.
        this.mainActivity = (MainActivity) getActivity();
    }

    @Override
    protected void initViews(View view) {
        ListView listView = view.findViewById(R.id.DetailRegion_listview_node);
        // regions is null whenever the fragment was not made by newInstance; in that case, as with
        // an empty list, the ListView is hidden and no adapter is set.
        if (regions == null || regions.isEmpty()) {
            listView.setVisibility(View.GONE);
            return;
        }
        listView.setAdapter(new RegionAdapter());
        // A row tap opens the same map view as that row's map button.
        listView.setOnItemClickListener((adapterView, view1, position, id) -> {
            RegionItem region = (RegionItem) adapterView.getItemAtPosition(position);
            mainActivity.showFragmentDialogSilent(NodeOnMapFragment.newInstance(2, region.region));
        });
    }

    /**
     * Pairs a landmark with the distance computed when the list was built; that distance is the
     * only sort key.
     */
    private static class RegionItem {
        private Landmark region;
        public double distance;

        private RegionItem(Landmark region, double distance) {
            this.region = region;
            this.distance = distance;
        }
    }

    private class RegionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Both getters allow a null list, although newInstance always supplies a non-null one.
            return regions == null ? 0 : regions.size();
        }

        @Override
        public RegionItem getItem(int position) {
            return regions == null ? null : regions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RegionItem item = getItem(position);
            // Children are looked up only when a row is first inflated; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.node_detail_region_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.nameText = convertView.findViewById(R.id.node_detail_item_name);
                holder.icon = convertView.findViewById(R.id.node_detail_item_icon);
                holder.viewOnMapBtn = convertView.findViewById(R.id.node_detail_item_view_on_map);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Icon, tint, name and click listener are set on every bind, because a recycled row
            // still carries the previous item's text and listener.
            holder.icon.setImageResource(R.drawable.ic_location_on_white_36dp);
            holder.icon.setColorFilter(ContextCompat.getColor(mainActivity, R.color.toolbar_header_color));
            holder.nameText.setText(item.region.name);
            holder.viewOnMapBtn.setOnClickListener((view) -> {
                mainActivity.showFragmentDialogSilent(NodeOnMapFragment.newInstance(2, item.region));
            });
            return convertView;
        }

        /**
         * Caches the three child views of a row so that getView skips findViewById on reuse.
         */
        private class ViewHolder {
            private ImageView icon;
            private ExtendedTextView nameText;
            private View viewOnMapBtn;
        }
    }
}

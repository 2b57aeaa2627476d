/*
 * Shows a dialog with two lists of nodes: nearby nodes and previously selected (left) nodes. Both
 * lists are filtered by their distance from the current location, sorted nearest first and capped
 * in length by NodeFilterConfig. Both are computed once in newInstance and kept in fields, not in
 * the arguments. Tapping a row closes the dialog and reports the node together with TYPE_NEARBY or
 * TYPE_LEAVED. Each row's map button opens a NodeOnMapFragment for that node.
 */
package com.peltafen.sdriver.main.wait.node;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AppContext;
import unnamed.R;
import unnamed.AppSettings;
import unnamed.BaseDialogFragment;
import unnamed.CommonUtils2;
import unnamed.Landmark;
import unnamed.ObservableList;
import unnamed.SphericalGeometry;

public class NodeListFragment extends BaseDialogFragment {
    /**
     * Passed to OnNodeSelectedListener to tell which list the tapped row came from.
     */
    public static final int TYPE_NEARBY = 1;
    public static final int TYPE_LEAVED = 2;
    protected MainActivity activity;
    protected ListView listView;
    private ArrayList<NodeWithDistance> nodes;
    private ArrayList<NodeWithDistance> leavedNodes;
    private OnNodeSelectedListener listener;

    /**
     * Pairs each node with its distance from the current location, filters, sorts ascending and
     * truncates. A null or empty input gives an empty list rather than null.
     */
    private static ArrayList<NodeWithDistance> sortAndFilterNodes(ObservableList<Landmark> input) {
        ArrayList<NodeWithDistance> output = new ArrayList<>();
        if (input == null || input.isEmpty()) {
            return output;
        }
        LatLng currentLocation = AppContext.getInstance().currentLocation;
        AppSettings.NodeFilterConfig settings = AppSettings.getNodeFilterConfig();
        
        for (int i = 0; i < input.size(); i++) {
            Landmark node = input.get(i);
            double distance = SphericalGeometry.distanceMeters(node.location, currentLocation);
            
            // A maxDistanceMeters of zero or less disables the distance filter.
            if (settings.maxDistanceMeters <= 0) {
                output.add(new NodeWithDistance(node, distance));
            } else {
                // Keep nodes we are inside of, or whose edge is within the allowed distance
                if ((distance <= node.radius) || (distance - node.radius <= settings.maxDistanceMeters)) {
                    output.add(new NodeWithDistance(node, distance));
                }
            }
        }
        
        // Sorting happens before truncation, so the cap keeps the nearest nodes.
        Collections.sort(output, (first, second) -> CommonUtils2.compareAscending(first.distance, second.distance));
        
        // A maxCount of zero or less means no cap; otherwise, for example, 8 nodes with maxCount 5
        // keep the five nearest.
        if (settings.maxCount > 0 && output.size() > settings.maxCount) {
            output = new ArrayList<>(output.subList(0, settings.maxCount));
        }
        return output;
    }
    
    /**
     * A null selectedNodes map becomes an empty leaved list. Each list goes through
     * sortAndFilterNodes on its own, so each has its own cap.
     */
    public static NodeListFragment newInstance(@NonNull ObservableList<Landmark> nodes, ArrayMap<String, Landmark> selectedNodes, OnNodeSelectedListener listener) {
        NodeListFragment fragment = new NodeListFragment();
        Bundle args = BaseDialogFragment.argsWithDefaultTheme(R.string.node_list_title, R.layout.node_add_region_layout);
        fragment.nodes = sortAndFilterNodes(nodes);
        fragment.leavedNodes = sortAndFilterNodes(selectedNodes == null ? null : new ObservableList<>(selectedNodes.values()));
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View root) {
        this.activity = (MainActivity) getActivity();
        // With no nearby nodes, an empty-state view is shown and listView stays unassigned.
        if (nodes == null || this.nodes.isEmpty()) {
            root.findViewById(R.id.node_add_empty_region).setVisibility(View.VISIBLE);
        } else {
            this.listView = root.findViewById(R.id.AddRegion_listview_node);
            this.listView.setAdapter(new NodeAdapter(nodes, false));
            this.listView.setOnItemClickListener((adapterView, view, position, id) -> {
                // The dialog is closed before the listener runs, so the listener can open other
                // UI.
                onBackPressed();
                if (this.listener != null) {
                    NodeWithDistance region = (NodeWithDistance) adapterView.getItemAtPosition(position);
                    this.listener.onNodeSelected(TYPE_NEARBY, region.node);
                }
            });
        }

        root.findViewById(R.id.AddRegion_back_btn).setOnClickListener(clickedView -> onBackPressed());
        View leavedLayout = root.findViewById(R.id.AddRegion_node_leaved_layout);
        
        // When there are no left nodes, their section and the nearby-list header are both hidden.
        if (leavedNodes != null && !this.leavedNodes.isEmpty()) {
            leavedLayout.setVisibility(View.VISIBLE);
            ListView lvNodeLeaved = root.findViewById(R.id.AddRegion_listview_node_leaved);
            lvNodeLeaved.setAdapter(new NodeAdapter(leavedNodes, true));
            lvNodeLeaved.setOnItemClickListener((parent, parView, position, id) -> {
                onBackPressed();
                if (listener != null) {
                    NodeWithDistance region = (NodeWithDistance) parent.getItemAtPosition(position);
                    listener.onNodeSelected(TYPE_LEAVED, region.node);
                }
            });
        } else {
            leavedLayout.setVisibility(View.GONE);
            root.findViewById(R.id.AddRegion_listview_node_ready_header).setVisibility(View.GONE);
        }

        ExtendedTextView maxDistanceView = root.findViewById(R.id.AddRegion_max_distance_alert);
        // The setting is in metres and shown in kilometres as a plain double string, for example
        // 1500 becomes "1.5" and 0 becomes "0.0".
        double maxDistance = AppSettings.getNodeFilterConfig().maxDistanceMeters / 1000.0d;
        maxDistanceView.setText(activity.getString(R.string.node_max_distance_alert, String.valueOf(maxDistance)));
    }

    public interface OnNodeSelectedListener {
        void onNodeSelected(int type, Landmark node);
    }

    /**
     * Keeps the distance computed during filtering, so sorting does not recompute it.
     */
    private static class NodeWithDistance {
        private Landmark node;
        public double distance;

        private NodeWithDistance(Landmark node, double distance) {
            this.node = node;
            this.distance = distance;
        }
    }

    private class NodeAdapter extends BaseAdapter {
        private ArrayList<NodeWithDistance> nodes;
        private boolean leaved = false;

        private NodeAdapter(ArrayList<NodeWithDistance> nodes, boolean leaved) {
            this.nodes = nodes;
            this.leaved = leaved;
        }

        @Override
        public NodeWithDistance getItem(int position) {
            // A null list acts as empty: getCount returns 0, so getItem is not reached.
            return nodes == null ? null : this.nodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return nodes == null ? 0 : this.nodes.size();
        }

        /**
         * Uses the view-holder pattern. The icon and tint are set on every bind, the distance text
         * is always hidden, and the map-button listener is replaced each time so that a recycled
         * row opens its current node.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            NodeItemHolder holder;
            NodeWithDistance node = getItem(position);
            
            if (itemView == null) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.node_add_region_item, parent, false);
                holder = new NodeItemHolder();
                holder.nameText = itemView.findViewById(R.id.node_add_item_name);
                holder.distanceText = itemView.findViewById(R.id.node_add_item_distance);
                holder.icon = itemView.findViewById(R.id.node_add_item_icon);
                holder.viewOnMapButton = itemView.findViewById(R.id.node_add_item_view_on_map);
                itemView.setTag(holder);
            } else {
                holder = (NodeItemHolder) itemView.getTag();
            }
            
            holder.icon.setImageResource(R.drawable.ic_location_on_white_36dp);
            holder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.toolbar_header_color));
            holder.nameText.setText(node.node.name);
            holder.distanceText.setVisibility(View.GONE);
            holder.viewOnMapButton.setOnClickListener(clickedView -> activity.showFragmentDialogSilent(NodeOnMapFragment.newInstance(1, node.node)));
            
            return itemView;
        }

        private class NodeItemHolder {
            private ImageView icon;
            private ExtendedTextView nameText;
            private ExtendedTextView distanceText;
            private View viewOnMapButton;
        }
    }
}

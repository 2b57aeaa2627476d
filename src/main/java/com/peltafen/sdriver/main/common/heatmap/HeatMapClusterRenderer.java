/*
 * Draws clustered heat map items on a Google Map. Each single item gets one shared marker icon
 * built from a drawable resource. Groups of items keep the clustering library's default cluster
 * look.
 */
package com.peltafen.sdriver.main.common.heatmap;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import unnamed.R;

public class HeatMapClusterRenderer extends DefaultClusterRenderer<HeatMapItem> {

    /**
     * Built once in the constructor and reused for every single-item marker this renderer draws.
     */
    private final BitmapDescriptor icon;

    public HeatMapClusterRenderer(Context context, GoogleMap map, ClusterManager<HeatMapItem> clusterManager) {
        super(context, map, clusterManager);

        icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_heat_map_marker);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<HeatMapItem> cluster, MarkerOptions markerOptions) {
        // Only calls the library's default, so clusters look the same as with a plain renderer.
        super.onBeforeClusterRendered(cluster, markerOptions);
    }

    /**
     * Uses the heat map icon for single items.
     */
    @Override
    protected void onBeforeClusterItemRendered(HeatMapItem item, MarkerOptions markerOptions) {
        markerOptions.icon(icon);
    }
}

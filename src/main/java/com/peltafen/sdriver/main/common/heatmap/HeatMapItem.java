package com.peltafen.sdriver.main.common.heatmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One point of a heat map, clustered by ClusterManager. It has no title or snippet.
 */
public class HeatMapItem implements ClusterItem {

    private final LatLng position;

    public HeatMapItem(LatLng position) {
        this.position = position;
    }

    @NonNull
    @Override
    public LatLng getPosition() {
        return position;
    }

    @Nullable
    @Override
    public String getTitle() {
        return null;
    }

    @Nullable
    @Override
    public String getSnippet() {
        return null;
    }

    @Nullable
    @Override
    public Float getZIndex() {
        return null;
    }
}

package com.peltafen.sdriver.main.wait.node;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import com.peltafen.widget.ExtendedTextView;

import unnamed.BaseDialogFragment;
import unnamed.ByteSerializer;
import unnamed.Landmark;
import unnamed.R;

/**
 * Dialog showing one node on the map: its marker, its radius and its address. Mode 1 is a node
 * offered for joining, mode 2 the detail of a node.
 */
public class NodeOnMapFragment extends BaseDialogFragment implements OnMapReadyCallback {
    private static final float ZOOM = 15f;
    private Landmark node;

    public static NodeOnMapFragment newInstance(int mode, Landmark node) {
        NodeOnMapFragment fragment = new NodeOnMapFragment();
        Bundle args = BaseDialogFragment.argsWithDefaultTheme(
                mode == 1 ? R.string.node_list_title : R.string.node_detail_list_title, R.layout.node_on_map_layout);
        // The node is held in a field, and in the arguments for a recreated dialog.
        fragment.node = node;
        args.putByteArray("node", ByteSerializer.serialize(node));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View root) {
        if (node == null) {
            node = ByteSerializer.deserialize(Landmark.class, getArguments().getByteArray("node"));
        }
        ((ExtendedTextView) root.findViewById(R.id.node_on_map_name)).setText(node.name);
        ((ExtendedTextView) root.findViewById(R.id.node_on_map_address)).setText(node.address);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        transaction.replace(R.id.node_on_map, mapFragment).commit();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        if (node.location == null) {
            return;
        }
        map.addMarker(new MarkerOptions().position(node.location).title(node.name));
        if (node.radius > 0) {
            map.addCircle(new CircleOptions().center(node.location).radius(node.radius));
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(node.location, ZOOM));
    }
}

/*
 * Wraps the SupportMapFragment's view in a TouchableWrapperOnMap so that touches on the map reach
 * the hosting activity first; that activity must implement both of the wrapper's listener
 * interfaces.
 */
package com.peltafen.base.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class MapFragment extends SupportMapFragment {

    /**
     * Mục đích: MapFragment dùng để hỗ trợ hiển thị bản đồ bên trong ứng dụng.
     */

    public View fragmentView;
    public TouchableWrapperOnMap wrapper;

    /**
     * Returns the inner map view, not the wrapper that onCreateView hands to the framework.
     */
    @Override
    public View getView() {
        return fragmentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        wrapper = new TouchableWrapperOnMap(getActivity());
        wrapper.addView(fragmentView);
        return wrapper;
    }
}

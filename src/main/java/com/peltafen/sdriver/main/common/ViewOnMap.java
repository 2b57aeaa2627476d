/*
 * Map container that inflates its layout, holds a StateViewOnMapWidget and a hide button, and
 * forwards state callbacks to that widget. Pair results send their second value to updateNetwork.
 * onSizeChanged sends its second argument to updateLocation, and plugin changes go to
 * updatePlugin. A hide click goes to a registered listener, or falls back to onBackPressed, which
 * shows the activity's main frame.
 */
package com.peltafen.sdriver.main.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.sdriver.main.MainActivity;

import unnamed.R;
import unnamed.UiUtils;

public class ViewOnMap extends RelativeLayout implements View.OnClickListener, StateChangeListener, IntPairHandler, IntPairListener, BackPressListener {

    private MainActivity activity;
    private StateViewOnMapWidget stateView;
    private View hideMapsButton;
    private OnClickListener clickListener;

    public ViewOnMap(Context context) {
        super(context);
        init();
    }

    public ViewOnMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewOnMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The cast throws ClassCastException unless the context resolves to MainActivity.
        activity = (MainActivity) UiUtils.getActivity(getContext());
        RelativeLayout.inflate(getContext(), R.layout.view_on_map_layout, this);
        this.hideMapsButton = findViewById(R.id.hide_maps_btn);
        hideMapsButton.setOnClickListener(this);
        this.stateView = findViewById(R.id.view_on_map_state_layout);
        // Fills the status buttons immediately so they do not show their layout defaults.
        stateView.refresh();
    }

    public StateViewOnMapWidget getStateView() {
        return this.stateView;
    }

    public void refreshState() {
        this.stateView.refresh();
    }

    @Override
    public void onPairResult(int first, int second) {
        // Only the second value is used, as a network state code.
        stateView.updateNetwork(second);
    }

    public boolean isMapVisible() {
        return getVisibility() == VISIBLE;
    }

    public void showHideButton() {
        this.hideMapsButton.setVisibility(VISIBLE);
    }

    public void hideHideButton() {
        this.hideMapsButton.setVisibility(GONE);
    }

    public void resetPadding() {
        setPadding(0, 0, 0, 0);
    }

    public void setOnHideClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onSizeChanged(int second, int newHeight) {
        // The second argument is passed on as a location state code, not used as a size.
        stateView.updateLocation(newHeight);
    }

    /**
     * Shows the map together with its hide button; showWithoutButton shows it with the button
     * gone.
     */
    public void show() {
        setVisibility(VISIBLE);
        hideMapsButton.setVisibility(VISIBLE);
    }

    public void revealHideButton() {
        hideMapsButton.setVisibility(VISIBLE);
    }

    /**
     * chỉ hiện set visible, không hiện nút ẩn
     */
    public void showWithoutButton() {
        setVisibility(VISIBLE);
        hideMapsButton.setVisibility(GONE);
    }

    @Override
    public void onBackPressed() {
        // Leaving the map only makes the main frame visible; this view's own visibility is not
        // changed here.
        activity.setMainFrameVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the hide button is handled; a registered listener replaces the default back
        // behavior entirely.
        if (v.getId() == R.id.hide_maps_btn) {
            if (this.clickListener != null) {
                clickListener.onClick(v);
            } else {
                onBackPressed();
            }
        }
    }

    @Override
    public void onPluginStateChanged(int second, int newState) {
        // Only the new state is forwarded; updatePlugin may still hide the button if the blackbox
        // is not ready.
        stateView.updatePlugin(newState);
    }
}

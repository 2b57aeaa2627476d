package com.peltafen.sdriver.main;

import android.view.View;

import unnamed.UiUtils;

/**
 * A click listener bound to the main activity.
 */
public final class MainButtonListener implements View.OnClickListener {

    public final MainActivity activity;

    /**
     * Initializes a new instance with reference to the activity.
     */
    public MainButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Every click opens the location settings screen, whichever view was clicked.
        UiUtils.openLocationSettings(activity);
    }

}

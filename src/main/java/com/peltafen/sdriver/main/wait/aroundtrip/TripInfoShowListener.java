/*
 * Runs at the end of the slide-in animation that AroundTripMapFragment.showTripInfo starts, and
 * leaves the fragment's trip info panel VISIBLE.
 */
package com.peltafen.sdriver.main.wait.aroundtrip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class TripInfoShowListener extends AnimatorListenerAdapter {
    final AroundTripMapFragment fragment;

    TripInfoShowListener(AroundTripMapFragment aroundTripMapFragment) {
        fragment = aroundTripMapFragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.fragment.tripInfoLayout.setVisibility(View.VISIBLE);
    }
}

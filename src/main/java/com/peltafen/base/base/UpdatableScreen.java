package com.peltafen.base.base;

/**
 * A screen that takes updates by code while it is shown (the trip screens: 30, 40, 50, 60, 80).
 */
public interface UpdatableScreen {

    <T> void onUpdateChange(int code, T data);

    /**
     * Told once a newly opened screen is ready, so the first update can be sent to it. It is the
     * fragment-ready listener of a screen that is an UpdatableScreen.
     */
    interface OnReadyListener extends BaseFragment.OnFragmentReadyListener {
        <T> void onReady(UpdatableScreen screen);

        @Override
        default <T> void onFragmentReady(BaseFragment fragment) {
            onReady((UpdatableScreen) fragment);
        }
    }
}

/*
 * Base class for trip screens that use the map. beforeInit hides the loading dialog, takes the
 * activity's map controller and creates a route controller that reports back to this fragment. A
 * null result arriving while the map is ready triggers onMapReady.
 */
package com.peltafen.sdriver.main.common;

import android.view.View;

import androidx.annotation.CallSuper;

import unnamed.LoadingDialogHelper;
import unnamed.DirectionsRouteController;
import unnamed.RequestCallback;
import unnamed.VehicleMarkerController;

public abstract class TripContentFragment extends TripBaseFragment implements RequestCallback {
    protected DirectionsRouteController helper;
    protected VehicleMarkerController dataSource;

    @Override
    @CallSuper
    public void beforeInit(View rootView) {
        super.beforeInit(rootView);

        LoadingDialogHelper.hideLoading(activity);

        this.dataSource = activity.mapController;
        helper =
                new DirectionsRouteController(activity, this, false);
    }

    @Override
    public <T> void onResult(int code, T msg) {
        // Non-null results, or any result while the map is not ready, are ignored here.
        if (msg == null && activity.mapController.isReady()) {
            onMapReady(activity.getGoogleMap());
        }
    }
}

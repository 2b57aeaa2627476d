/*
 * A map widget for the trip-finish screen that gives BaseMapWidget this layout's header, footer,
 * marker and state views, and forwards map and address events to the host PassengerFragment's
 * helpers. The state view is looked up and made visible once, then cached. On address selection
 * the map state is reset, and the clock then runs only with a network connection; without one the
 * clock is stopped and reset and the map returns to the current location.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.main.common.StateViewOnMapWidget;
import com.peltafen.widget.SlideLeftViewWidget;
import com.google.android.gms.maps.GoogleMap;

public class TripFinishMapPresenter extends BaseMapWidget implements AddressListener {

    protected final PassengerFragment host;
    private StateViewOnMapWidget stateViewOnMap;

    public TripFinishMapPresenter(PassengerFragment host) {
        super(host);
        this.host = host;
    }

    @Override
    public void hideView(View rootView) {
        setupSlideView(rootView);
        // Sets up the slide view first, then asks the host activity to hide its view with GONE.
        host.activity.hideView(View.GONE);
    }

    @Override
    public View getFooterView(View rootView) {
        return rootView.findViewById(R.id.trip_finish_layout_parent_bottom);
    }

    @Override
    public StateViewOnMapWidget getStateView(View rootView) {
        // Later calls return the cached view even when given a different rootView.
        if (stateViewOnMap == null) {
            stateViewOnMap = rootView.findViewById(R.id.trip_finish_state_view_on_map_layout);
            stateViewOnMap.setVisibility(View.VISIBLE);
        }
        return stateViewOnMap;
    }

    public void setupSlideView(View rootView) {
        // Slide behaviour is wired only in landscape, and only if the slide widget exists in this
        // layout.
        if (host.activity.isLandscape()) {
            ViewGroup slideView = rootView.findViewById(R.id.trip_finish_layout_parent_top);
            SlideLeftViewWidget slideLeftViewWidget = rootView.findViewById(R.id.trip_finish_slide_view);
            if (slideLeftViewWidget == null) return;
            slideLeftViewWidget.setListener2(new SlideCallback(host));
            slideLeftViewWidget.setSlideView(slideView);
        }
    }

    @Override
    public void onAddressSelected(Address address) {
        // The reset comes before the network check, so both branches start from a reset map state.
        host.locationHelper.getMapState().reset();
        if (!host.activity.isNetworkConnected()) {
            ToastUtil.showToastNoBackground(host.activity, R.string.no_network);
            host.clockController.stopClock();
            host.clockController.resetClock();
            host.locationHelper.getRouteRequester().focusCurrentLocation();
            host.locationHelper.refreshOverlayAt(AppContext.getInstance().currentLocation);
        } else {
            host.clockController.startClock();
        }

    }

    @Override
    public View getHeaderView(View rootView) {
        return rootView.findViewById(R.id.trip_finish_layout_parent_top);
    }

    @Override
    public View getMarkerView(View rootView) {
        return rootView.findViewById(R.id.trip_finish_layout_map);
    }

    @Override
    public void onMapLoaded(@NonNull GoogleMap map) {
        host.locationHelper.onMapReady(map);
    }


    @Override
    public void bindView(@NonNull View mapView) {
        // With the map ready, the location is shown only while the map state is not yet ready, and
        // the overlay is always refreshed at the current location; otherwise a loading dialog is
        // shown.
        if (host.activity.isMapReady()) {
            if (!host.locationHelper.getMapState().ready) {
                host.locationHelper.showLocation();
            }
            host.locationHelper.refreshOverlayAt(AppContext.getInstance().currentLocation);
        } else {
            LoadingDialogHelper.showLoading(host.activity, R.string.alert_load_map);
        }
    }
}

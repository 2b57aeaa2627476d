package unnamed;

import android.view.View;

/**
 * Base of the screens that build a trip on the map: the trip is made first, then the map
 * handler, then the views.
 */
public abstract class BaseMapFragment extends BaseFragment {

    protected BaseMapWidget mapHandler;

    @Override
    protected void initViews(View rootView) {
        initTrip(rootView);
        createMapCallbacks();
        setMapView(mapHandler);
        super.initViews(rootView);
        onViewAttached(rootView);
    }

    public void initTrip(View rootView) {
    }

    protected abstract void createMapCallbacks();
}

/*
 * Base MainView that keeps the MainActivity and gives every callback an empty body except
 * showPopup, which shows the activity's toolbar and hides the trip-finish layout inside the given
 * view when that view contains it. Subclasses override only the callbacks they react to.
 */
package unnamed;

import android.view.View;

import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.main.MainActivity;
import com.google.android.gms.maps.GoogleMap;

public abstract class BaseMapCallback implements MainView {
// ------------------------------ FIELDS ------------------------------

    protected MainActivity activity;

// --------------------------- CONSTRUCTORS ---------------------------

    public BaseMapCallback(MainActivity activity) {
        this.activity = activity;
    }

// --------------------- Interface MainView ---------------------

    @Override
    public void showPopup(MapPadding mapPadding, View view) {
        activity.setToolbarVisibility(View.VISIBLE);
        // findViewById returns null when the layout is not in this view's hierarchy, so the view
        // is hidden only when it is found.
        View appPopup = view.findViewById(R.id.trip_finish_layout_map);
        if (appPopup != null) {
            appPopup.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showAddress(Address address) {

    }

    @Override
    public void onWayChanged(int mWay, int mFullScreen) {

    }

    @Override
    public void onMapReady(GoogleMap map) {

    }

    @Override
    public void onTurnChanged(int turn, int status) {

    }

    @Override
    public void onFareChanged(int fareStatus, int fareMileg) {

    }
}

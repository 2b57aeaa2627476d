/*
 * Map widget for the trip waiting screen. It supplies the waiting layout's map container as its
 * footer and redraws the vehicle marker once the map loads. It routes the back action either to
 * the map view or to the activity.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;

import com.peltafen.sdriver.main.wait.TripWaitFragment;
import com.google.android.gms.maps.GoogleMap;

public class WaitScreenMapHandler extends BaseMapWidget {
    
    private final TripWaitFragment waitFragment;
    
    public WaitScreenMapHandler(TripWaitFragment waitFragment) {
        super(waitFragment);
        this.waitFragment = waitFragment;
    }
    
    @Override
    public View getFooterView(View view) {
        // The footer is looked up inside the view passed in, not in the fragment's own root.
        return view.findViewById(R.id.trip_wait_layout_map);
    }
    
    @Override
    public void onMapLoaded(@NonNull GoogleMap myMap) {
        super.onMapLoaded(myMap);
        
        // The base class handles the loaded map first, then the map is cleared and the vehicle
        // marker is refreshed.
        myMap.clear();
        VehicleMarkerController.refreshVehicleMarker(waitFragment.mainActivity);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The base handling always runs. After that, the map view gets the back press when it is
        // visible; otherwise the activity handles it.
        if(waitFragment.mainActivity.getMapView().getVisibility() == View.VISIBLE) {
            waitFragment.mainActivity.getMapView().onBackPressed();
        } else {
            waitFragment.mainActivity.handleBackPress();
        }
    }
}

/*
 * Map widget for the trip finish screen. It hands map readiness and view binding to the owning
 * fragment's location helper, and it clears the inherited destroyed flag when bound or when an
 * address is picked.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;

import com.peltafen.model.parcelable.Address;
import com.google.android.gms.maps.GoogleMap;

public class TripFinishMapHandler extends BaseMapWidget implements AddressListener {

    private final PassengerFragment owner;

    public TripFinishMapHandler(PassengerFragment owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public void onAddressSelected(Address address) {
        // Picking an address also restarts the owner's clock controller.
        destroyed = false;
        owner.clockController.reset();
    }

    @Override
    public View getFooterView(View parent) {
        return parent.findViewById(R.id.trip_finish_layout_map);
    }

    @Override
    public void onMapLoaded(@NonNull GoogleMap googleMap) {
        super.onMapLoaded(googleMap);
        owner.locationHelper.onMapReady(googleMap);
    }

    @Override
    public void bindView(@NonNull View rootView) {
        owner.locationHelper.onOverlayViewClick(rootView);
        // The location helper hooks the root view, and the flag is cleared before the superclass
        // binds it.
        destroyed = false;
        super.bindView(rootView);
    }

}

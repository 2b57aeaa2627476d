/*
 * A map tab for picking an address by panning: each time the camera stops, the address under the
 * map centre is looked up and shown, and the confirm button returns the last looked-up address to
 * the search activity. Setup runs in two stages: onLayoutReady finds views, styles the tab for the
 * FROM or the other direction and requests the map asynchronously. onMapReady then registers the
 * camera listener, centres on the current location and places the marker. Each lookup is tagged
 * with an incrementing requestId so that only the reply for the latest camera position is applied.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseLayoutView;
import com.peltafen.base.map.MapCallbacks;
import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.search.SearchAddressActivity;
import com.peltafen.sdriver.search.SearchDirection;
import com.peltafen.widget.ButtonIconOnMap;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class SearchMapTab extends BaseLayoutView implements View.OnClickListener, GoogleMap.OnCameraIdleListener, OnMapReadyCallback, RequestCallback {
    private ExtendedTextView addressView;
    private GoogleMap map;
    private SearchDirection mode;
    private SearchAddressActivity activity;
    private Marker marker;
    private Address selectedAddress;
    private LocationInfoMessage addressLoader;
    /**
     * Bumped on every camera stop; onResult drops any reply whose id no longer matches.
     */
    private int requestId = 0;

    public SearchMapTab(SearchAddressActivity activity, SearchDirection mode) {
        super(activity, R.string.search_map_tab_title, R.layout.search_map_tab_view);
        this.activity = activity;
        this.mode = mode;
        this.addressLoader = new LocationInfoMessage(this);
    }

    /**
     * Does nothing before the map is ready; removing the old marker first keeps only one on the
     * map.
     */
    private void refreshMarker() {
        if (map == null) return;
        //xoá marker cũ
        if (marker != null) {
            marker.remove();
            marker = null;
        }

        MarkerOptions opts = new MarkerOptions();

        opts.icon(BitmapDescriptorFactory.fromResource(AppFlavor.forAppType(activity.getAppType()).getMarkerIcon()));
        // Anchors the icon at its horizontal centre and 40% down from its top, so that point sits
        // on the current location.
        opts.anchor(0.5f, 0.4f);
        opts.position(AppContext.getInstance().currentLocation);
        opts.flat(true);

        marker = map.addMarker(opts);

    }


    @Override
    public void onCameraIdle() {
        // Incrementing first makes any reply still pending for the earlier position stale.
        requestId++;
        selectedAddress = null;
        addressView.setText(R.string.address_loadding);
        // The camera target is the map centre, so the lookup is for the point under the centre.
        addressLoader.sendLocation(requestId, map.getCameraPosition().target);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.search_google_map_btn_confirm_address) {
            // selectedAddress is null while a lookup of the current position is pending, and again
            // after a lookup that found nothing.
            activity.returnResult(selectedAddress);
        } else if (id == R.id.search_google_map_my_location_btn) {
            MapCallbacks.moveCamera(map, AppContext.getInstance().currentLocation);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnCameraIdleListener(this);

        activity.getDimensionPixel(R.dimen.distance_ten_dp);
        // Starts at zoom level 13 on the current location before the first marker is drawn.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(AppContext.getInstance().currentLocation, 13));
        refreshMarker();
    }

    @Override
    public <T> void onResult(int requestId, T result) {
        if (requestId != this.requestId) {
            //trả về sau request mới thì bỏ qua
            return;
        }

        Address address = (Address) result;
        // Assigned before the null check so a lookup that found nothing leaves selectedAddress
        // null while the text still shows the loading string.
        selectedAddress = address;
        if (address == null) return;

        addressView.setText(address.address);

    }

    @Override
    public void onLayoutReady() {

        // If the fragment is absent, getMapAsync is never called, so onMapReady, the marker and
        // camera lookups never run.
        SupportMapFragment mapFragment = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_google_map_tab));
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        ExtendedTextView titleEdit = rootView.findViewById(R.id.search_map_select_title);
        ExtendedTextView titleView = rootView.findViewById(R.id.search_map_title_view);
        addressView = rootView.findViewById(R.id.search_map_address_view_edt);

        ImageView leftBtn = rootView.findViewById(R.id.search_map_left_icon);
        ImageView markerIcon = rootView.findViewById(R.id.icon_selected_location);

        int iconColor;

        // FROM uses the start marker and the toolbar header colour; any other mode uses the end
        // marker and the negative button colour.
        if (mode == SearchDirection.FROM) {////from tab
            iconColor = ContextCompat.getColor(activity, R.color.toolbar_header_color);
            markerIcon.setImageResource(R.drawable.ic_marker_start);
            markerIcon.setColorFilter(iconColor);
            leftBtn.setColorFilter(iconColor);
            titleEdit.setText(R.string.search_book_address_from);
            titleView.setText(R.string.search_book_address_from);

        } else {
            iconColor = ContextCompat.getColor(activity, R.color.negative_btn_bg);
            markerIcon.setImageResource(R.drawable.ic_marker_end);
            markerIcon.setColorFilter(iconColor);
            leftBtn.setColorFilter(iconColor);
            titleEdit.setText(R.string.search_book_address_to);
            titleView.setText(R.string.search_book_address_to);
        }
        titleView.setTextColor(iconColor);

        ButtonIconOnMap locationBtn = rootView.findViewById(R.id.search_google_map_my_location_btn);

        locationBtn.setOnClickListener(this);

        // Both buttons route through onClick, which tells them apart by view id.
        rootView.findViewById(R.id.search_google_map_btn_confirm_address).setOnClickListener(this);
    }
}

/*
 * Builds a test route from the driver's current location to the pickup address of the current
 * booking, then replays it as fake GPS fixes. onCreate needs the static routeCallback set
 * beforehand, since it reads the booking through that callback's MainActivity. It loads the user,
 * builds a Trip with both addresses and wires the views. When the map loads, markers are placed
 * and requestRoute fetches the path and draws it. The create button samples the route and hands it
 * to RouteCallback.playRoute, which feeds one point per second into the activity's trip manager
 * until the list is empty.
 */
package com.peltafen.zdebug;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.NavigationBackActivity;
import com.peltafen.base.map.MapCallbacks;
import com.peltafen.base.map.RouteData;
import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.FromAddressLayout;
import com.peltafen.widget.ToAddressLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import unnamed.AppContext;
import unnamed.R;
import unnamed.CommonUtils;
import unnamed.LoadingDialogHelper;
import unnamed.EstimateRequestBuilder;
import unnamed.EstimateTask;
import unnamed.LocationProvider;
import unnamed.LogHelper;
import unnamed.NewTripMessage;
import unnamed.RequestCallback;
import unnamed.StatusTable;
import unnamed.ToastUtil;
import unnamed.Trip;
import unnamed.User;
import unnamed.VehicleMarkerController;

public class ZFakeLocationRoute extends NavigationBackActivity implements
  MapCallbacks.MapListener,
  BackPressListener {
  protected FromAddressLayout fromLayout;
  protected ToAddressLayout toLayout;
  protected int index = 0;
  private VehicleMarkerController mapHelper;
  private Trip routeOptions;
  /**
   * User loaded in onCreate; requestRoute reads its profile for the vehicle type and company ID.
   */
  public User mainHelper;
  private Polyline routeLine;
  /**
   * Static, and set by outside code before this activity starts; onCreate dereferences it without
   * a null check.
   */
  public static RouteCallback routeCallback;

  // Sends every second point of the route to the callback, then closes.
  protected void sendSampledRoute() {
    List<LatLng> points = routeOptions.getRoutePoints();
    // With no callback set or no route loaded yet, the button does nothing and the screen stays open.
    if (routeCallback != null && points != null) {
      List<LatLng> sampled = new ArrayList<>();
      // Keeps even indices: five points numbered 0 to 4 give 0, 2 and 4, so the route's last point
      // is kept only when the count is odd.
      for (int j = 0; j < points.size(); j++) {
        if (j % 2 == 0) {
          LatLng point = points.get(j);
          sampled.add(point);
        }
      }
      routeCallback.playRoute(sampled);
      finish();
    }
  }

  protected void requestRoute() {
    // The loading dialog stays up until the callback, which hides it first so that both the
    // success and failure paths dismiss it.
    LoadingDialogHelper.showLoading(this);
    EstimateRequestBuilder.RequestType mode = EstimateRequestBuilder.RequestType.BOTH_ESTIMATE_DIRECTION;
    EstimateRequestBuilder m = new EstimateRequestBuilder()
      .setFrom(routeOptions.fromAddress.location)
      .setTo(routeOptions.toAddress.location)
      .setVehicleTypeId(mainHelper.profile.vehicleType)
      .setCompanyId(mainHelper.profile.companyId)
      .setRequestType(0);
    (new EstimateTask(new RequestCallback() {
      @Override
      public void onResult(int errorCode, Object result) {
        LoadingDialogHelper.hideLoading(ZFakeLocationRoute.this);
        // With no result, no estimate is stored and no line is drawn; the toast is the only
        // outcome.
        if (result == null) {
          ToastUtil.showToastNoBackground(getApplicationContext(), "Không lấy được lộ trình");
          return;
        }
        RouteData data = (RouteData) result;
        Trip.CancelSource cancelSource = Trip.CancelSource.DRIVER;
        Trip.Estimate e = new Trip.Estimate(2);
        e.distance = (float) data.distanceMeters;
        e.polyline = data.encodedPath;
        e.rawCost = -1.0F;
        routeOptions.setEstimate(e);
        // The earlier line is removed so a repeated request does not leave two routes on the map.
        if (routeLine != null) {
          routeLine.remove();
        }
        List<LatLng> points = routeOptions.getRoutePoints();
        routeLine = mapHelper.drawRoutePolyline(
          ZFakeLocationRoute.this,
          points
        );
        // Fits the camera to the same points that were just drawn.
        mapHelper.fitBounds(points);
      }
    })).execute(0, m);
  }

  public void resetIndex() {
    index = 0;
  }

  protected void initViews() {
    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.zfake_location_map);
    mapHelper = new VehicleMarkerController(this, mapFragment);
    mapHelper.attach(this);
    fromLayout = this.findViewById(R.id.zfake_location_route_from_address_layout);
    fromLayout.locationText.setText(R.string.address_select_add);
    fromLayout.setAddress(routeOptions.fromAddress.address);
    toLayout = this.findViewById(R.id.zfake_location_route_to_layout);
    toLayout.iconLayout.setVisibility(View.VISIBLE);
    toLayout.setAddress(routeOptions.toAddress.address);
    (this.findViewById(R.id.zfake_location_route_create_btn)).setOnClickListener(view -> sendSampledRoute());
  }

  @Override
  public void onMapLoaded(GoogleMap map) {
    // googleMap is inherited. The route request starts only here because its callback draws
    // through mapHelper on this map.
    googleMap = map;
    mapHelper.addStartMarker(routeOptions.fromAddress.location);
    mapHelper.addEndMarker(routeOptions.toAddress.location);
    mapHelper.animateCameraTo(routeOptions.fromAddress.location);
    requestRoute();
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before requestRoute, which reads mainHelper.profile.
    mainHelper = StatusTable.loadUser(this);
    FrameLayout.inflate(this, R.layout.zfake_location_route_layout, fragmentContainer);
    // Throws if routeCallback is null; the current booking must also be non-null for its pickup
    // address to be read below.
    NewTripMessage message = routeCallback.activity.getCurrentBook();
    routeOptions = new Trip();
    // A random ID for this throwaway trip.
    routeOptions.tripId = UUID.randomUUID().toString();
    routeOptions.fromAddress = new Address();
    routeOptions.fromAddress.location = AppContext.getInstance().currentLocation;
    routeOptions.fromAddress.address = "Vị trí lái xe";
    routeOptions.toAddress = new Address();
    // The destination is the booking's pickup point, its fromAddress.
    routeOptions.toAddress.address = message.fromAddress.address;
    routeOptions.toAddress.location = message.fromAddress.location;
    // initViews reads both addresses, so it runs only after routeOptions is filled in.
    initViews();
  }

  public static class RouteCallback {
    private MainActivity activity;

    public RouteCallback(MainActivity activity) {
      this.activity = activity;
    }

    // Feeds one point per second to the trip manager as a fake location.
    protected void playRoute(List<LatLng> points) {
      // A no-argument Handler posts to the looper of the thread calling playRoute, so every tick
      // runs there.
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          LogHelper.logDebug(CommonUtils.newBuilder("createLocationRoute =>>>").append(points.size()).toString());
          activity.getTripManager().stop();
          // Takes points off the front of the list it was given, emptying the caller's list as
          // playback runs. An empty list throws IndexOutOfBoundsException here on the first tick.
          LatLng current = points.remove(0);
          MapCallbacks.addMarker(activity.getGoogleMap(), current, R.drawable.ic_map_start_marker);
          LocationProvider provider = LocationProvider.MOBILE;
          Location location = new Location("MOBILE");
          location.setLatitude(current.latitude);
          location.setLongitude(current.longitude);
          // Each fix gets a zero accuracy radius and the current time.
          location.setAccuracy(0);
          location.setTime(System.currentTimeMillis());
          activity.getTripManager().onLocationChanged(location);
          // With three points, ticks run at about 1, 2 and 3 seconds; after the third tick the
          // list is empty and onRouteEnd is called instead of reposting.
          if (points.size() > 0) {
            handler.postDelayed(this, 1000);
          } else {
            ToastUtil.showTopToast(activity, "kết thúc chạy test vị trí theo vị trí gps");
            activity.getTripManager().onRouteEnd();
          }
        }
      }, 1000);
    }
  }
}

/*
 * Map overlay of status buttons for network, plugin, location, navigation and an optional traffic
 * toggle. init resolves the hosting MainActivity, loads three tint colors, inflates the layout and
 * wires the click actions. refresh reads the current network, location and hardware states from
 * BlackboxStatusManager. update routes an identifier to one of three updaters. Each updater makes
 * its button visible and picks the icon and tint from the state code. Codes it does not match
 * leave the previous look in place.
 */
package com.peltafen.sdriver.main.common;

import android.content.Context;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.peltafen.module.blackbox.BlackboxState;
import com.peltafen.sdriver.main.BlackboxStatusManager;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ButtonIconOnMap;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.AppSettings;
import unnamed.UiUtils;

public class StateViewOnMapWidget extends LinearLayout {

    private MainActivity activity;
    private ButtonIconOnMap networkButton;
    private ButtonIconOnMap pluginButton;
    private ButtonIconOnMap locationButton;
    private ButtonIconOnMap navigationButton;
    private ButtonIconOnMap trafficButton;

    private int connectedColor;
    private int connectingColor;
    private int disconnectColor;

    public StateViewOnMapWidget(Context context) {
        super(context);
        init();
    }

    public StateViewOnMapWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StateViewOnMapWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The cast throws ClassCastException unless the context resolves to MainActivity.
        activity = (MainActivity) UiUtils.getActivity(getContext());
        connectedColor = ContextCompat.getColor(activity, R.color.StateViewOnMap_connected_color);
        connectingColor = ContextCompat.getColor(activity, R.color.StateViewOnMap_connecting_color);
        disconnectColor = ContextCompat.getColor(activity, R.color.StateViewOnMap_disconnect_color);
        LinearLayout.inflate(getContext(), R.layout.widget_state_on_map, this);
        // định vị
        this.locationButton = findViewById(R.id.state_my_location_btn);
        locationButton.setOnClickListener(v -> activity.mapController.moveToMyLocation());

        // plugin
        this.pluginButton = findViewById(R.id.state_view_on_map_plugin_btn);
        // data
        this.networkButton = findViewById(R.id.state_view_on_map_network_btn);
        // navigation
        this.navigationButton = findViewById(R.id.state_navigation);
        navigationButton.setOnClickListener(v -> activity.openNavigationMap());
        // Rotated by 180 degrees and always tinted with the connected color; its state is never
        // updated afterwards.
        navigationButton.setRotation(180);
        navigationButton.setTintColor(connectedColor);
        // traffic light
        this.trafficButton = findViewById(R.id.state_traffic_light);
        // The traffic button is wired and tinted only when this setting is true; otherwise it is
        // hidden and has no listener.
        if (AppSettings.getBoolean("ENABLE_TRAFFIC_BUTTON")) {
            trafficButton.setOnClickListener(v -> {
                boolean isTrafficEnable = AppPreferences.isEnableMapTraffic();
                // The stored preference is flipped, and the negated old value is passed on, so the
                // map and the preference change together.
                AppPreferences.setEnableMapTraffic(!isTrafficEnable);
                updateTraffic(!isTrafficEnable);
            });
            updateTraffic(AppPreferences.isEnableMapTraffic());
        } else {
            trafficButton.setVisibility(GONE);
        }
    }

    /**
     * Tint follows what the map reports after the change, not the requested value. With no map yet
     * the button shows the disable color, while the preference keeps the toggled value.
     */
    private void updateTraffic(boolean enable) {
        if (activity.getGoogleMap() != null) {
            activity.getGoogleMap().setTrafficEnabled(enable);
            if (activity.getGoogleMap().isTrafficEnabled()) {
                trafficButton.setTintColor(connectedColor);
            } else {
                trafficButton.setTintColor(ContextCompat.getColor(activity, R.color.StateViewOnMap_disable_color));
            }
        } else {
            trafficButton.setTintColor(ContextCompat.getColor(activity, R.color.StateViewOnMap_disable_color));
        }
    }

    public ButtonIconOnMap getPluginButton() {
        return pluginButton;
    }

    public ButtonIconOnMap getLocationButton() {
        return locationButton;
    }

    public ButtonIconOnMap getNavigationButton() {
        return navigationButton;
    }

    public ButtonIconOnMap getNetworkButton() {
        return this.networkButton;
    }

    /**
     * Pulls all three states at once; used right after inflation by ViewOnMap.
     */
    public void refresh() {
        updateNetwork(BlackboxStatusManager.getNetworkState());
        updateLocation(BlackboxStatusManager.getSeat());
        updatePlugin(BlackboxStatusManager.getHardwareState());
    }

    /**
     * Cập nhật trạng thái theo identifier.
     *
     * @param identifier 20: mạng, 21: định vị, 24: plugin
     * @param value      trạng thái tương ứng
     */
    public synchronized void update(int identifier, Object value) {
        // The value must be an Integer for the three routed identifiers, or the cast throws. Other
        // identifiers are ignored.
        switch (identifier) {
            case 20:
                updateNetwork((Integer) value);
                break;
            case 21:
                updateLocation((Integer) value);
                break;
            case 24:
                updatePlugin((Integer) value);
                break;
        }
    }

    public void updateNetwork(int state) {
        if (networkButton.getVisibility() != View.VISIBLE) {
            networkButton.setVisibility(View.VISIBLE);
        }
        // Compared against NetworkInfo.State ordinals. States other than CONNECTED and
        // DISCONNECTED only make the button visible and keep its previous icon.
        if (state == NetworkInfo.State.CONNECTED.ordinal()) {
            networkButton.setIconAndColor(R.drawable.ic_connect, connectedColor);
        } else if (state == NetworkInfo.State.DISCONNECTED.ordinal()) {
            networkButton.setIconAndColor(R.drawable.ic_connect_disable, disconnectColor);
        }
    }

    synchronized public void updateLocation(int state) {
        if (locationButton.getVisibility() != View.VISIBLE) {
            locationButton.setVisibility(View.VISIBLE);
        }
        // Only codes 4 and 2 change the icon; any other code keeps the current look.
        if (state == 4) {
            locationButton.setIconAndColor(R.drawable.ic_location_on_white_36dp, connectedColor);
        } else if (state == 2) {
            locationButton.setIconAndColor(R.drawable.ic_location_off_white_36dp, disconnectColor);
        }
    }

    synchronized public void updatePlugin(int state) {
        // The plugin button is hidden until the blackbox is ready. The early return also skips
        // attaching the reboot listener.
        if (!activity.isBlackBoxReady()) {
            pluginButton.setVisibility(GONE);
            return;
        }
        if (pluginButton.getVisibility() != View.VISIBLE) {
            pluginButton.setVisibility(View.VISIBLE);
        }
        BlackboxState connectedState = BlackboxState.BLACKBOX_CONNECTED;
        // Same icon every time; only the tint changes: 2 gives the connected color, 3 the
        // connecting color, and everything else the disconnect color.
        if (state == 2) {
            pluginButton.setIconAndColor(R.drawable.ic_bluetooth_white_36dp, connectedColor);
        } else {
            BlackboxState connectingState = BlackboxState.BLACKBOX_CONNECTING;
            if (state == 3) {
                pluginButton.setIconAndColor(R.drawable.ic_bluetooth_white_36dp, connectingColor);
            } else {
                pluginButton.setIconAndColor(R.drawable.ic_bluetooth_white_36dp, disconnectColor);
            }
        }
        // Replaced on every call, so the latest update owns the reboot action.
        pluginButton.setOnClickListener(v -> activity.rebootBlackBox());
    }
}

/*
 * Conditions the waiting screen can flag, typed as AlertItem.AlertPriority so they can be passed
 * wherever that type is expected.
 */
package com.peltafen.sdriver.main.wait;

import com.peltafen.widget.alert.AlertItem;

public enum TripWaitFlag implements AlertItem.AlertPriority {
    NONE,
    LOCK_TRIP,
    BB_CONNECT_STATE,
    BB_HAS_USER,
    CLOCK_CONNECTION,
    LOCATION_MODE_PRIORITY,
    FAR_VEHICLE_PRIORITY,
    UPDATE_APP,
    POWER_SAVE_MODE,
    NETWORK_TYPE,
    DISABLE_NOTIFY,
    DO_NOT_DISTURB,
    REQUIRE_JOIN_NODE,
    FAKE_GPS,
    GET_LOST_TRIP
}

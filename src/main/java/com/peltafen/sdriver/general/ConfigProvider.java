/*
 * Single-method interface for objects that supply a ConfirmTripMessage.TripStatus on request.
 */
package com.peltafen.sdriver.general;

import unnamed.ConfirmTripMessage;

public interface ConfigProvider {

    ConfirmTripMessage.TripStatus getConfig();
}

/*
 * Contract for reading and setting an address string, reading a LatLng, refreshing, resetting and
 * checking validity.
 */
package com.peltafen.module.advert;

import com.google.android.gms.maps.model.LatLng;

public interface LocationSource2 {
	/**
	 * Tra ve dia chi
	 */
	public String getAddress();

	public void setAddress(String address);

	public LatLng getLocation();

	public void refresh();

	public void reset();

	public boolean isValid();

}

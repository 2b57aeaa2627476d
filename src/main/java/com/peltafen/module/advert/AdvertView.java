/*
 * Callbacks that drive an advert screen: playback controls, progress, title, image URL, data
 * source, messages and finishing.
 */
package com.peltafen.module.advert;

public interface AdvertView {
	void pause();

	void onReady();

	void showControls();

	void hideControls();

	void setProgress(int progress);

	void showTitle(String driverName, String vehicleId, String driverNumber);

	void setImageUrl(String imageUrl);

	void finish();

	void setDataSource(LocationSource2 source);

	void showMessage(String message);
}

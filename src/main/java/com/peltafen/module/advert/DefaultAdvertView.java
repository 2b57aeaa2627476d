/*
 * Gives an empty body to every AdvertView method, so a subclass overrides only the callbacks it
 * needs. showTitle carries @CallSuper, so overrides are expected to call this empty version.
 */
package com.peltafen.module.advert;

import androidx.annotation.CallSuper;

/**
 * The Class DefaultAdvertView.
 */
public class DefaultAdvertView implements AdvertView {
	
	@Override
	public void onReady() {
	
	}

	@Override
	@CallSuper
	public void showTitle(final String driverName, final String vehicleId, final String deviceNumber) {
		
	}

	@Override
	public void setProgress(final int progress) {
		
	}

	@Override
	public void showControls() {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void setDataSource(final LocationSource2 source) {
		
	}

	@Override
	public void showMessage(final String message) {
		
	}

	@Override
	public void hideControls() {
		
	}

	@Override
	public void finish() {
		
	}

	@Override
	public void setImageUrl(final String url) {
		
	}
}

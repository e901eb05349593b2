/*
 * Stand-in for the Google Maps Android API class of the same name. The stand-in map draws no
 * controls and takes no gestures, so there is nothing for these to turn off.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}
}

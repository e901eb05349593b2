/*
 * Stand-in for the Google Maps Android API class of the same name. The stand-in map draws no
 * controls and takes no gestures, so these only record the choice.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	boolean zoomControls = true, myLocationButton = true, compass = true, rotateGestures = true, tiltGestures = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGestures = enabled;
	}
}

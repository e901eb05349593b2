/*
 * Stand-in for the Google Maps Android API class of the same name: where the map looks (its
 * centre) and how far it is zoomed in.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
	public final LatLng target;
	/**
	 * Real positions also carry tilt and bearing; here the map is always flat and north-up.
	 */
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static final class Builder {
		private LatLng _target = new LatLng(0, 0);
		private float _zoom;

		public Builder target(LatLng target) {
			_target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			_zoom = zoom;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(_target, _zoom);
		}
	}
}

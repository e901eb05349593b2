/*
 * Stand-in for the Google Maps Android API class of the same name. A marker is an image view on
 * the stand-in map's view; the map that made it places, shows and removes it.
 */
package com.google.android.gms.maps.model;

import android.view.View;

public final class Marker {
	/** What the stand-in map does for a marker. */
	public interface Host {
		void remove(Marker marker);
		void showInfoWindow(Marker marker);
	}

	private final Host _host;
	private final MarkerOptions _options;
	private final View _view;

	public Marker(Host host, MarkerOptions options, View view) {
		_host = host;
		_options = options;
		_view = view;
	}

	public void remove() {
		_host.remove(this);
	}

	public void showInfoWindow() {
		_host.showInfoWindow(this);
	}

	public String getTitle() {
		return _options.title;
	}

	public LatLng getPosition() {
		return _options.position;
	}

	/**
	 * Real markers expose no view; the stub map places this one.
	 */
	public View getView() {
		return _view;
	}
}

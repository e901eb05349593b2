/*
 * Stand-in for the Google Maps Android API class of the same name: what a new marker shows.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	BitmapDescriptor icon;
	String title;
	String snippet;

	public MarkerOptions position(LatLng value) {
		position = value;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor value) {
		icon = value;
		return this;
	}

	public MarkerOptions title(String value) {
		title = value;
		return this;
	}

	public MarkerOptions snippet(String value) {
		snippet = value;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

}

/*
 * Holder with no setters that pairs a map Marker with an id, a group flag and the number of items
 * it stands for.
 */
package com.rentefen.onh.maps;

import com.google.android.gms.maps.model.Marker;

public class MarkerData {

	private int _id;
	private boolean _group;
	private int _numItems;
	private Marker _marker;
	
	public MarkerData(int id, boolean group, int numItems, Marker marker) {
		_id = id;
		_group = group;
		_numItems = numItems;
		_marker = marker;
	}
	
	public int getId() {
		return _id;
	}
	
	public boolean isGroup() {
		return _group;
	}
	
	public int getNumItems() {
		return _numItems;
	}
	
	public Marker getMarker() {
		return _marker;
	}
}

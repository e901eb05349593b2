/*
 * MapView subclass that only passes the layout constructor arguments through to MapView.
 */
package com.rentefen.onh.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.maps.MapView;

public class ONHMapView extends MapView {
	
	public ONHMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

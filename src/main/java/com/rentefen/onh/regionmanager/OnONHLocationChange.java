/*
 * Callback interface that receives a Location each time one is delivered.
 */
package com.rentefen.onh.regionmanager;

import android.location.Location;

public interface OnONHLocationChange {
	public void onLocationChange(Location location);
}

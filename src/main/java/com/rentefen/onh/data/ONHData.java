/*
 * Common read interface for items with an id, region, type, category, theme, map position and a
 * title that can depend on the Context; ObjectData implements it.
 */
package com.rentefen.onh.data;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

public interface ONHData {

	public int getCategory();
	public int getTheme();
	public Integer getId();
	public Integer getRegionId();
	public Integer getType();
	public String getTitle(Context context);
	public LatLng getMapLocation();

}

/*
 * Builds map web links to a destination: directions from the last known location when one is
 * stored, otherwise a search for the destination at zoom 13.
 */
package com.rentefen.onh.helper;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.rentefen.onh.regionmanager.ONHLocationManager;

public class RouteHelper {
	
	public static String getRouteURL(Context context, LatLng latlng) {
		String urlString = "http://maps.google.com/maps";
		
		ONHLocationManager locationManager = ONHLocationManager.getInstance(context);
		// With a stored location of 52.1,4.3 and a target of 52.2,4.4, the query becomes
		// "?saddr=52.1,4.3&daddr=52.2,4.4".
		if (locationManager.lastKnownLocation != null) {		
			urlString += "?saddr="+locationManager.lastKnownLocation.latitude+","+locationManager.lastKnownLocation.longitude; 			
			urlString += "&daddr="+latlng.latitude+","+latlng.longitude;
		} else {
			/* fallback if no user location present */
			urlString += "?q="+latlng.latitude+","+latlng.longitude;
			urlString += "&z=13";			
		}
		
		return urlString;
	}
	
	/**
	 * Same scheme, with the address text as the destination.
	 */
	public static String getRouteURL(Context context, String address, String city) {
		String urlString = "http://maps.google.com/maps";
		
		ONHLocationManager locationManager = ONHLocationManager.getInstance(context);
		if (locationManager.lastKnownLocation != null) {		
			urlString += "?saddr="+locationManager.lastKnownLocation.latitude+","+locationManager.lastKnownLocation.longitude; 			
			urlString += "&daddr="+address;
		} else {
			/* fallback if no user location present */
			urlString += "?q="+address;
			urlString += "&z=13";			
		}
		
		return urlString;
	}
}

/*
 * Parses a map of string values into a list's id, name, POI entries, update stamp, zip size and
 * centre point, and serves as the base for CategoryData. The id and zip size are parsed with no
 * fallback, so a missing or non-numeric id throws NumberFormatException from the constructor. The
 * download and force-parse flags start false and change only through their setters.
 */
package com.rentefen.onh.data;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

public class ListData {

	protected Integer _id;
	protected String _name;
	protected String[] _pois;
	protected String _updated;
	protected Integer _zipSize;
	protected LatLng _center;
	protected boolean _forceParse;
	protected boolean _downloaded;

	public ListData(HashMap<String, Object> data) {
		_id = Integer.parseInt((String)data.get("id"));
		_name = (String)data.get("name");
		String poiData = (String)data.get("pois");
		if(poiData != null){
			// Comma-separated values: "a,b,c" gives three entries, and getNumItems returns this
			// array's length.
			_pois = poiData.split(",");
		} else {
			_pois = new String[0];
		}
		_updated = (String)data.get("updated");
		String zipSize = (String)data.get("zipSize"); 
		if(zipSize != null){
			 _zipSize = Integer.parseInt(zipSize);
		 } else {
			_zipSize = null;
		}
		// Tries latitude/longitude first, then fromLatitude/fromLongitude. A missing key makes
		// parseDouble throw, which is caught; if both pairs fail, _center stays null.
		try {
			double latitude = Double.parseDouble((String)data.get("latitude"));
			double longitude = Double.parseDouble((String)data.get("longitude"));
			_center = new LatLng(latitude, longitude);
		} catch(Exception e) {
			try {
				double latitude = Double.parseDouble((String)data.get("fromLatitude"));
				double longitude = Double.parseDouble((String)data.get("fromLongitude"));
				_center = new LatLng(latitude, longitude);
			} catch(Exception e2) {}
		}
	}
	
	public int getNumItems(){
		return _pois.length;
	}
	
	public Integer getId() {
		return _id;
	}
	
	public String getName() {
		return _name;
	}
	
	public String[] getPois() {
		return _pois;
	}
	
	public String getUpdated() {
		return _updated;
	}
	
	public Integer getZipSize() {
		return _zipSize;
	}
	
	public LatLng getCenter(){
		// A missing centre reads as 0,0 instead of null.
		return _center != null ? _center : new LatLng(0,0);
	}
	
	public void setForceParse(boolean value){
		_forceParse = value; 
	}
	public boolean getForceParse(){
		return _forceParse;
	}
	
	public void setDownloaded(boolean value){
		_downloaded = value; 
	}
	public boolean getDownloaded(){
		return _downloaded;
	}

}

/*
 * Theme list entry built from a parsed map that holds a base description and optional English and
 * German ones, and picks one of them by the device locale.
 */
package com.rentefen.onh.data;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.HashMap;

public class ThemeData extends ListData {
	
	private String _themeInfo;
	private String _themeInfo_en;
	private String _themeInfo_de;
	
	public ThemeData(HashMap<String,Object> data) {
		super(data);
		// Theme ids are shifted by 128 from the value the superclass set, so id 3 becomes 131.
		_id += 128;
		
		if (data.get("description") != null)
			_themeInfo = (String)data.get("description");
		
		if (data.get("description_en") != null) 
			_themeInfo_en = (String)data.get("description_en");

		if (data.get("description_de") != null) 
			_themeInfo_de = (String)data.get("description_de");
	}
	
	/**
	 * Substring test on the locale string, so "nl_NL" and "nl_BE" both count; a null context gives
	 * false. getIsGerman does the same test with "de".
	 */
	private boolean getIsDutch(Context context) {
		boolean isDutch = false;
		if (context != null) {
			Resources resources = context.getResources();
			Configuration conf = resources.getConfiguration();
			String localeName = conf.locale.toString();
			if (localeName.contains("nl")) isDutch = true;
		}
		return isDutch;
	}
	
	private boolean getIsGerman(Context context) {
		boolean isGerman = false;
		if (context != null) {
			Resources resources = context.getResources();
			Configuration conf = resources.getConfiguration();
			String localeName = conf.locale.toString();
			if (localeName.contains("de")) isGerman = true;
		}
		return isGerman;
	}
	
	public String getThemeInfo(Context context) {
		String info = "";
		
		// Dutch devices, or a missing or empty English text, get the base description; otherwise
		// German devices get German if present, and all others get English.
		if (getIsDutch(context) || _themeInfo_en == null || (_themeInfo_en != null && _themeInfo_en.equals(""))) {
			info = _themeInfo;
		} else {
			if (getIsGerman(context) && _themeInfo_de != null) {
				info = _themeInfo_de;
			} else {
				info = _themeInfo_en;
			} 
		}
		
		return info;
	}
	
}

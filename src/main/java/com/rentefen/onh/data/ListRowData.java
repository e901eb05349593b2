/*
 * A row backed by a string map under three fixed keys, title, subtitle and button, so it can be
 * used wherever a map of strings is expected. getArea, getSize and getLabel read those keys. The
 * subtitle stays absent until setSubtitle is called, so getSize returns null before that.
 */
package com.rentefen.onh.data;

import java.util.HashMap;

public class ListRowData extends HashMap<String, String> {

	private static final long serialVersionUID = 6808249770361511153L;
	public static final String TITLE = "title";
	public static final String SUBTITLE = "subtitle";
	public static final String BUTTON = "button";

	public ListRowData (String area, String label) {
		put(TITLE, area);
		put(BUTTON, label);
	}

	public String getArea() {
		return get(TITLE);
	}
	
	public String getSize() {
		return get(SUBTITLE);
	}
	
	public String getLabel() {
		return get(BUTTON);
	}
	
	public void setSubtitle(String value) {
		put(SUBTITLE, value);
	}
	
	public void setLabel(String value) {
		put(BUTTON, value);
	}
}

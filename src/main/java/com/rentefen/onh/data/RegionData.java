/*
 * List entry built from a parsed map, displayed as its name and _pois count.
 */
package com.rentefen.onh.data;

import java.util.HashMap;

public class RegionData extends ListData {
	
	public RegionData(HashMap<String,Object> data) {
		super(data);
	}
	
	@Override
	public String toString() {
		return _name + " ("+_pois.length+")";
	}
	
}

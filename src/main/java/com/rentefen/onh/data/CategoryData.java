/*
 * Category record whose fields and getters come entirely from ListData, built from the same string
 * map.
 */
package com.rentefen.onh.data;

import java.util.HashMap;

public class CategoryData extends ListData {

	public CategoryData(HashMap<String, Object> data) {
		super(data);
	}

}

/*
 * List row for a category: the category name is stored as the title and an optional label as the
 * button, plus a category id and a selection flag that starts false.
 */
package com.rentefen.onh.data;

public class CategoryListRowData extends ListRowData {

	private static final long serialVersionUID = -232037727953799824L;
	private boolean _selected;
	private int _categoryId;

	public CategoryListRowData(String category, int id, Boolean active) {
		super(category, null);
		_categoryId = id;
	}
    
	public CategoryListRowData(String category, int nrObjects, float distance, Integer id, String button) {
		super(category, button);
		setSubtitle("");
		// id is unboxed into an int field, so a null id throws NullPointerException here.
		_categoryId = id;
	}

	public Integer getCategoryId() {
		return _categoryId;
	}
	
	public void setSelected(boolean value){
		_selected = value;
	}
	
	public boolean getSelected() {
		return _selected;
	}

}

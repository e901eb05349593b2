/*
 * Theme list row carrying a theme id and a selection flag, with the same size and distance
 * subtitle as region rows.
 */
package com.rentefen.onh.data;

public class ThemeListRowData extends ListRowData {

	private static final long serialVersionUID = -9013221823421830234L;
	
	private int _themeId;
	private boolean _selected;
	
	public ThemeListRowData(String themeName, int themeSize, float distance, Integer themeId, String label) {
		
		super(themeName, label);
		
		String sizeLabel = "";
		// Same formatting as RegionListRowData: 2,500,000 gives "2.0mb", because both divisions
		// are integer before Math.floor.
		if (themeSize < 1024) sizeLabel = themeSize+"b";
		else if (themeSize < (1024*1024)) sizeLabel = Math.floor(themeSize/1024)+"kb";
		else sizeLabel = Math.floor(themeSize/1024/1024)+"mb";
		
		String distanceText = "";
		if (distance > -1) {
			if (distance < 1000) {
				distanceText = ", "+(int)distance+"m";
			} else {
				if (distance < 100000) {
					distanceText = ", "+(int)Math.floor(distance/1000)+"km";
				} else {
					distanceText = ", +99km";
				}
			}
		}
		
		setSubtitle(sizeLabel + distanceText);
				
		// themeId is unboxed into an int field, so a null id throws NullPointerException.
		_themeId = themeId;
	}
	
	public ThemeListRowData(String themeName, int themeId, Boolean selected) {
		super(themeName, null);
		_themeId = themeId;
	}
	
	public Integer getThemeId() {
		return _themeId;
	}
	
	/**
	 * _selected starts false and changes only through this setter.
	 */
	public void setSelected(boolean selected) {
		_selected = selected;
	}
	
	public boolean getSelected() {
		return _selected;
	}
	
}

/*
 * Region list row whose subtitle joins a size label and an optional distance; it also keeps the
 * region id.
 */
package com.rentefen.onh.data;

public class RegionListRowData extends ListRowData {

	private static final long serialVersionUID = 1994397364695623329L;
	
	private Integer _regionId;
	
	public RegionListRowData(String regionName, int regionSize, float distance, Integer regionId, String label) {
		
		super(regionName, label);
		
		String sizeLabel = "";
		// Integer division runs before Math.floor, whose double result prints with ".0", so 1500
		// gives "1.0kb".
		if (regionSize < 1024) sizeLabel = regionSize+"b";
		else if (regionSize < (1024*1024)) sizeLabel = Math.floor(regionSize/1024)+"kb";
		else sizeLabel = Math.floor(regionSize/1024/1024)+"mb";
		
		String distanceText = "";
		// Distances of -1 or less add no text; 2500 gives ", 2km", and 100000 or more gives ",
		// +99km".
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
				
		_regionId = regionId;
	}
	
	public Integer getRegionId() {
		return _regionId;
	}
	
	
}

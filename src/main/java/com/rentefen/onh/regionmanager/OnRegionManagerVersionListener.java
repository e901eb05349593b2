/*
 * Reports the result of a version check as two flags, or reports an error message.
 */
package com.rentefen.onh.regionmanager;

public interface OnRegionManagerVersionListener {
	public void onRegionManagerComplete(Boolean updateAvailable, Boolean forceUpdate);
	public void onRegionManagerError(String error);
}

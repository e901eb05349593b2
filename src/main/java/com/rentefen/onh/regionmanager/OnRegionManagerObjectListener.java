/*
 * Callbacks for a job keyed by an Integer id: start, percent progress, error text, and an untyped
 * result.
 */
package com.rentefen.onh.regionmanager;

public interface OnRegionManagerObjectListener {
	public void onRegionManagerStart(Integer id);
	public void onRegionManagerProgress(Integer id, Integer percent);
	public void onRegionManagerError(Integer id, String error);
	public void onRegionManagerComplete(Integer id, Object data);
}

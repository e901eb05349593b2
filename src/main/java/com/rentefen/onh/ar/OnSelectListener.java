/*
 * Callback interface whose single method receives the ObjectData of a selected photo.
 */
package com.rentefen.onh.ar;

import com.rentefen.onh.data.ObjectData;

public interface OnSelectListener
{
	public abstract void onPhotoSelect(ObjectData objectData);
}

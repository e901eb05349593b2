/*
 * Holds an id, an x position, an optional bitmap, and a scale and distance for one item to draw.
 */
package com.rentefen.onh.data;

import android.graphics.Bitmap;

public class DrawObjectData {

	private Integer _id;
	private Integer _x;
	private Bitmap _bitmap;
	private Float _scale;
	private Float _distance;
	
	/**
	 * This constructor leaves scale and distance null, so getScale and getDistance return null for
	 * such objects.
	 */
	public DrawObjectData(int id, int x)
	{
		_id = id;
		_x = x;
	}
	
	public DrawObjectData(int id, int x, float scale, float distance)
	{
		_id = id;
		_x = x;
		_scale = scale;
		_distance = distance;
	}
		
	public void setBitmap(Bitmap value){
		_bitmap = value;
	}
	
	public Bitmap getBitmap(){
		return _bitmap;
	}
	
	public void setX(Integer value){
		_x = value;
	}
	
	public Integer getX(){
		return _x;
	}
	
	public Float getScale(){
		return _scale;
	}
	
	public Float getDistance(){
		return _distance;
	}
	
	public void setId(Integer value){
		_id = value;
	}
	
	/**
	 * Unboxes _id, so _id must not be set to null through setId.
	 */
	public int getId(){
		return _id;
	}
}

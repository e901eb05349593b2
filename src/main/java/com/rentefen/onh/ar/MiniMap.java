/*
 * Draws a round mini map centred on the user's position and rotated so the current compass heading
 * points up. Other locations are placed by distance and bearing, with the rim standing for 150 m.
 * setLocation, setCompass and setObjectLocations redraw at once, while setObjectLocation and
 * setPhotographerLocation only store values that appear at the next redraw. onWindowFocusChanged
 * must run before anything is drawn, because it builds the rectangles that onDraw requires. onDraw
 * paints the shared background, then either one dot per list entry, or the single object and
 * photographer markers with a distance label.
 */
package com.rentefen.onh.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class MiniMap extends View
{

	private static final float SCALE = 150f; // metres shown from the center to the edge
	/**
	 * One Paint is reused for every shape, so each step sets the colour, style and shadow it
	 * needs; settings from earlier steps and earlier frames carry over.
	 */
	private Paint _paint;

	private float _currentCompass;
	private LatLng _me;
	private LatLng _object;
	private LatLng _photographer;
	/**
	 * Side of the square drawing area: the smaller of width and height, refreshed in
	 * onWindowFocusChanged.
	 */
	private int _size = (getWidth() < getHeight()) ? getWidth(): getHeight();
	/**
	 * Bounds of the field-of-view wedge, inset from the square's edges.
	 */
	private RectF _rect;
	/**
	 * When non-null, onDraw uses list mode and ignores the single object and photographer.
	 */
	private ArrayList<LatLng> _objectLocations;
	/**
	 * Rounded box for the photographer distance label; it stays null until onWindowFocusChanged,
	 * and until then onDraw draws nothing.
	 */
	private RectF _distRect;
	private Typeface _typeface;

	public MiniMap(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Font used only for the distance label text.
		_typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SchulbuchNord-Fett.ttf");

		_paint = new Paint();
		_paint.setAntiAlias(true);
		_paint.setStrokeWidth(4f);
		_rect = new RectF(9,9,_size-9,_size-9);
	}

	@Override
	public void onWindowFocusChanged (boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);
		// Width and height are known here once the view is laid out; for example, a 300 x 400 view
		// gives a 300 px square.
		_size = (getWidth() < getHeight()) ? getWidth(): getHeight();
		_rect = new RectF(8,8,_size-8,_size-8);
		// For a 300 px square the label box spans y 270 to 312 and the full view width less 8 px
		// on each side.
		_distRect = new RectF(8,(int) (_size*.9f),getWidth()-8,(int) (_size*.9f)+42);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
	 if(_me == null || _rect == null || _distRect == null) return;
	 // _size is an int, so the division rounds down: a size of 301 puts the centre at 150.
	 float s2 = _size/2;
	 
	 // background circle
	 _paint.setStyle(Paint.Style.FILL);
	 _paint.setColor(0xB2131B24);
	 // Radius s2-9 keeps the fill inside the white ring drawn later at s2-8 with a 4 px stroke.
	 canvas.drawCircle(s2, s2, s2-9, _paint);
	 
	 // FOV
	 _paint.setColor(0xFF00A0E3);
	 _paint.setShadowLayer(6, 0, 2, 0x40000000);
	 // A 70 degree wedge from 235 to 305 degrees. Canvas angles run clockwise from the positive x
	 // axis, so the wedge is centred on 270, straight up, which is the heading direction.
	 canvas.drawArc(_rect, 235, 70, true, _paint);
	 
	 // 'me' circle
	 _paint.setShadowLayer(4, 0, 2, 0x80000000);
	 _paint.setColor(0xFF5FC3ED);
	 canvas.drawCircle(s2, s2, 6, _paint);
	 _paint.setColor(0xFF00A0E3);
	 // The darker dot is drawn 1 px down and right over the lighter one, leaving a light rim on
	 // the upper left.
	 canvas.drawCircle(s2+1, s2+1, 6, _paint);
	 
	 // background stroke
	 _paint.setColor(0xFFFFFFFF);
	 _paint.setStyle(Paint.Style.STROKE);
	 // A zero radius removes the shadow, so the outline and any later shapes are drawn without it
	 // until a shadow is set again.
	 _paint.setShadowLayer(0, 0, 0, 0);
	 canvas.drawCircle(s2, s2, s2-8, _paint);
	 
    // A non-null list selects list mode. Otherwise the object location must be set, because
    // drawNowThen reads it at once; the photographer location may be absent.
    if (_objectLocations!=null){
  	 drawNormal(canvas);
    } else {
  	 drawNowThen(canvas);
    }

	 super.onDraw(canvas);
	}
	
	// draw a bunch of points on the map 
	private void drawNormal(Canvas canvas){
		_paint.setColor(0xFFFFFFFF);
		_paint.setStyle(Paint.Style.FILL);
		float s2 = _size/2;
		LatLng object;
		int leni = _objectLocations.size();
		 for(int i = 0; i < leni; i++) {
			  object = _objectLocations.get(i);
			  // Null entries are skipped.
			  if (object==null) continue;
		 
			  float[] results = new float[2];
			  Location.distanceBetween(_me.latitude,_me.longitude,object.latitude,object.longitude,results);
			  float distance = results[0];
			  // Turns the bearing, in degrees clockwise from north, into a canvas angle in
			  // radians. Subtracting 90 moves north to the canvas's upward direction, and
			  // subtracting the compass heading turns the map with the device. Example: bearing 90
			  // with heading 90 gives -90 degrees, straight up.
			  float angle = (float) ((results[1]-90.0-_currentCompass)*Math.PI/180.0);
		
					  // convert polar to cartesian coords
					  distance = (distance / SCALE) * s2;
					  // Metres are scaled to pixels, so 75 m with a 100 px radius lands 50 px from
					  // the centre. Points past the inner rim are dropped here, whereas
					  // drawNowThen pins them to the rim.
					  if (distance > s2-9) continue;
					  float tx = (float) (Math.cos(angle)*distance);
					  float ty = (float) (Math.sin(angle)*distance);
								  		  
			  canvas.drawCircle(s2+tx, s2+ty, 6, _paint);			  
		 }		 
	}
	 
	// Now & Then ui
	private void drawNowThen(Canvas canvas){
	 float s2 = _size/2;
	 
	 // calculate where we need to put 'object'
	 float[] results1 = new float[2];
	 Location.distanceBetween(_me.latitude,_me.longitude,_object.latitude,_object.longitude,results1);
	 float distanceObject = results1[0];
	 float angleObject = (float) ((results1[1]-90.0-_currentCompass)*Math.PI/180.0);
	 
	 // calculate where we need to put 'photographer'
	 float[] results2 = new float[2];
	 // Without a photographer the array stays at zero, so the distance is 0 and the distance label
	 // below is not drawn.
	 if(_photographer != null) Location.distanceBetween(_me.latitude,_me.longitude,_photographer.latitude,_photographer.longitude,results2);
	 float distancePhotographer = results2[0];
	 float anglePhotographer = (float) ((results2[1]-90.0-_currentCompass)*Math.PI/180.0);

	 // draw 'photographer' circle
	 if(_photographer != null) {
		 _paint.setColor(0xFFFFFFFF);
		 
		 // polar to cartesian coords
		 float r = (distancePhotographer / SCALE) * s2;
		 // Markers farther away than the map covers are clamped to the rim, so they still show
		 // their direction.
		 if (r>s2-9)r = s2-9;
		 float tx = (float) (Math.cos(anglePhotographer)*r);
		 float ty = (float) (Math.sin(anglePhotographer)*r);
		 
		 canvas.drawCircle(s2+tx, s2+ty, 6, _paint);
	 }
	 
	 // draw 'object' circle
	 if(_object != null) {
		 _paint.setStyle(Paint.Style.FILL);
		 
		 // Restores a soft shadow, cleared earlier in onDraw, for the red object dot.
		 _paint.setShadowLayer(6, 0, 2, 0x40000000);
		 _paint.setColor(0xFFED1C24);
		 
		 // polar to cartesian coords
		 float r = (distanceObject / SCALE) * s2;
		 if (r>s2-9)r = s2-9;
		 float tx = (float) (Math.cos(angleObject)*r);
		 float ty = (float) (Math.sin(angleObject)*r);
		 
		 canvas.drawCircle(s2+tx, s2+ty, 6, _paint);
	 }
	 
	 // The label appears only when the photographer position is more than 120 m away.
	 if(distancePhotographer > 120) {
		float r = 18;
		_paint.setColor(0xB2131B24);
		_paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(_distRect, r, r, _paint);
		_paint.setColor(0xFFFFFFFF);
		_paint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(_distRect, r, r, _paint);

		_paint.setStyle(Paint.Style.FILL);
		_paint.setTextSize(22);
		_paint.setTextAlign(Paint.Align.CENTER);
		_paint.setTypeface(_typeface);
		String distanceString;
		// Examples: 850 m shows 850m; 2500 m shows 2km because the division truncates; 100 km or
		// more shows +99km.
		if(distancePhotographer < 1000) distanceString = (int)distancePhotographer+"m";
		else if(distancePhotographer < 100000) distanceString = (int)(distancePhotographer/1000)+"km";
		else distanceString = "+99km";
		// drawText places the text baseline at y, so 7 px below the centre puts the 22 px text
		// near the middle of the box.
		canvas.drawText(distanceString, _distRect.centerX(), _distRect.centerY()+7, _paint);
	 }
	}
	
	public void setCompass(float value)
	{
		_currentCompass = value;
		// invalidate schedules onDraw, so each heading change rotates the map.
		invalidate();
	}
	
	public void setLocation(LatLng value)
	{
		_me = value;
		invalidate();
	}
	
	/**
	 * Stores the value without invalidate; the marker moves at the next redraw triggered by
	 * another setter or by the system.
	 */
	public void setObjectLocation(LatLng value)
	{		
		_object = value;
	}
	
	public void setPhotographerLocation(LatLng value)
	{
		// Like the object location, this shows up only at the next redraw.
		_photographer = value;
	}
	
	public void setObjectLocations(ArrayList<LatLng> value){
		// Passing null returns onDraw to the single object and photographer view.
		_objectLocations = value;
		invalidate();
	}
}

/*
 * Draws and caches map marker icons from drawable parts: a blue marker, a sponsor marker, a red
 * marker with a pin pointing in a given direction, and numbered group markers. Every icon is
 * painted over the shared base bitmap, using offsets laid out for a 46-pixel-wide base and scaled
 * to its real width. Bitmaps, descriptors and the text paint live in static fields that are loaded
 * on first need and then reused; rotation and group icons share one SparseArray keyed by number.
 */
package com.rentefen.onh.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.rentefen.onh.R;

public class AnnotationFactory {
	
	/**
	 * Grouped icons share _bitmaps with rotation icons. Their keys start at 360, so "10+" is
	 * stored under 460.
	 */
	private static final int GROUPED_ID_BASE = 360;

	/**
	 * Background of every icon; its width sets the scale and its size sets the canvas.
	 */
	private static Bitmap _base;
	private static Bitmap _blue;
	private static Bitmap _red;
	private static Bitmap _pin;
	private static Bitmap _fill;
	
	private static BitmapDescriptor _simple;
	private static BitmapDescriptor _sponsor;
	
	/**
	 * Rotation icons are stored under their angle and group icons from 360 up, so angles must stay
	 * below 360 to keep the two apart.
	 */
	private static SparseArray<BitmapDescriptor> _bitmaps;
	private static Paint _paint;
	
	public static BitmapDescriptor getSponsorAnnotation(Resources resources) {
		
		if (_sponsor != null) return _sponsor;
				
		if (_base == null) createBase(resources);
		if (_blue == null) _blue = BitmapFactory.decodeResource(resources, R.drawable.annotation_blue_circle);
		
		// Offsets are in units of a 46-pixel base: a 92-pixel-wide base gives scale 2, which puts
		// the blue circle at (20, 22).
		float scale = _base.getWidth()/46f;
		
		Bitmap sponsor = BitmapFactory.decodeResource(resources, R.drawable.sponsor);

		// The extra 35 percent of width leaves room for the sponsor badge drawn from x = 29 units.
		Bitmap output = Bitmap.createBitmap((int)(_base.getWidth()*1.35f), _base.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas();
		canvas.setBitmap(output);
		
		canvas.drawBitmap(_base, 0, 1*scale, null);
		canvas.drawBitmap(_blue, 10*scale, 11*scale, null);
		canvas.drawBitmap(sponsor, 29*scale, 3*scale, null);
		
		_sponsor = BitmapDescriptorFactory.fromBitmap(output);
		return _sponsor;
	}
	
	public static BitmapDescriptor getAnnotationForRotation(Resources resources, int rotation) {
		
		if (_bitmaps == null) _bitmaps = new SparseArray<BitmapDescriptor>();
				
		if (_bitmaps.get(rotation) != null) return _bitmaps.get(rotation);
		
		if (_base == null) createBase(resources);
		
		// Both bitmaps are reloaded if either one is missing.
		if (_red == null || _pin == null) {
			_red = BitmapFactory.decodeResource(resources, R.drawable.annotation_red_circle);
			_pin = BitmapFactory.decodeResource(resources, R.drawable.annotation_pin);
		}
		
		float scale = _base.getWidth()/46f;
		
		Bitmap output = Bitmap.createBitmap(_base.getWidth(), _base.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas();
		canvas.setBitmap(output);
		
		canvas.drawBitmap(_base, 0, 1*scale, null);
		canvas.drawBitmap(_red, 10*scale, 11*scale, null);
		
		Float hOffset = (float)Math.cos((rotation-90)*Math.PI/180)*(13*scale);
		Float vOffset = (float)Math.sin((rotation-90)*Math.PI/180)*(13*scale);
				
		// The pin's pivot (4, 10 units) is moved to the origin and rotated there, then placed 13
		// units from the centre (23, 24) along the angle rotation minus 90 degrees. Rotation 0
		// gives hOffset 0 and vOffset -13 units, so the pin sits straight above the centre; 90
		// puts it to the right.
		Matrix matrix = new Matrix();
		matrix.postTranslate(-4f*scale, -10f*scale);
		matrix.postRotate(rotation);
		matrix.postTranslate(23f*scale + hOffset, 24f*scale + vOffset);
		
		canvas.drawBitmap(_pin, matrix, null);
		
		BitmapDescriptor bmp = BitmapDescriptorFactory.fromBitmap(output);
		_bitmaps.put(rotation, bmp);
		
		return bmp;
	}
	
	public static BitmapDescriptor getSimpleAnnotation(Resources resources) {
		
		if (_simple != null) return _simple;
		
		if (_base == null) createBase(resources);
		if (_blue == null) _blue = BitmapFactory.decodeResource(resources, R.drawable.annotation_blue_circle);
				
		float scale = _base.getWidth()/46f;
				
		Bitmap output = Bitmap.createBitmap(_base.getWidth(), _base.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas();
		canvas.setBitmap(output);
		
		canvas.drawBitmap(_base, 0, 1*scale, null);
		canvas.drawBitmap(_blue, 10*scale, 11*scale, null);
		
		_simple = BitmapDescriptorFactory.fromBitmap(output);
		return _simple;
	}
	
	public static BitmapDescriptor getGroupedAnnotation(Resources resources, int numMarkers) {
		
		if (_bitmaps == null) _bitmaps = new SparseArray<BitmapDescriptor>();
		
		String label = getLabelForNumberOfAnnotations(numMarkers);
		// The label, with "+" read as a 0 so that "5" and "5+" differ, forms the key, so counts
		// sharing a label share one icon: 12 and 19 both map to "10+", key 460.
		int code = GROUPED_ID_BASE + Integer.parseInt(label.replace("+", "0"));
				
		if (_bitmaps.get(code) != null) return _bitmaps.get(code);
				
		if (_base == null) createBase(resources);
		if (_fill == null) _fill = BitmapFactory.decodeResource(resources, R.drawable.annotation_fill);
		
		float scale = _base.getWidth()/46f;
		
		Bitmap output = Bitmap.createBitmap(_base.getWidth(), _base.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas();
		canvas.setBitmap(output);
		
		canvas.drawBitmap(_base, 0, 1*scale, null);
		canvas.drawBitmap(_fill, 10*scale, 11*scale, null);
		
		// The paint is created once, so its text size follows the scale at the first grouped icon
		// drawn.
		if (_paint == null) {
			
			Typeface tf = Typeface.createFromAsset(resources.getAssets(), "fonts/SchulbuchNord-Normal.ttf");
					
			_paint = new Paint();
			_paint.setTextAlign(Paint.Align.CENTER);
			_paint.setColor(0xFFFFFFFF);
			_paint.setTypeface(tf);
			_paint.setTextSize(20*scale);
			_paint.setAntiAlias(true);
		}
		
		// Centred horizontally at x = 22 units, with its baseline at y = 30 units.
		canvas.drawText(label, 22f*scale, 30f*scale, _paint);
		
		BitmapDescriptor bmp = BitmapDescriptorFactory.fromBitmap(output);
		_bitmaps.put(code, bmp);
		
		return bmp;
	}
	
	/**
	 * Counts up to 5, 0 included, are shown exactly; 6 to 9 give "5+", 10 to 19 "10+", 20 to 49
	 * "20+", 50 to 98 "50+", and 99 or more "99+".
	 */
	private static String getLabelForNumberOfAnnotations(int num) {
		String label = "";
		
		if (num <= 5) label = num+"";
		else if (num < 10) label = "5+";
		else if (num < 20) label = "10+";
		else if (num < 50) label = "20+";
		else if (num < 99) label = "50+";
		else label = "99+";
		
		return label;
	}
	
	private static Bitmap createBase(Resources resources) {
		_base = BitmapFactory.decodeResource(resources, R.drawable.annotation_base);
		return _base;
	}
	
}

/*
 * Draws an augmented-reality overlay of nearby objects as image markers placed across the screen
 * by compass bearing, each with a distance label and tap selection. The constructor,
 * onLocationChange and resume build _data by filtering and distance-sorting the region data;
 * getLocationData then caches each object's distance, bearing, view half-angle and scale in its
 * location map, which onDraw reads every frame. A Handler loop calls invalidate about every 16 ms,
 * while setCompassHeading and touch releases feed onDraw through _compassHeading and _xPos. A tap
 * hit sets _pressed, draws a highlight, stops the loop and notifies the OnSelectListener.
 */
package com.rentefen.onh.ar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Handler;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.rentefen.onh.data.DrawObjectData;
import com.rentefen.onh.data.ObjectData;
import com.rentefen.onh.regionmanager.ONHLocationManager;
import com.rentefen.onh.regionmanager.RegionManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ARView extends View {

	/**
	 * Twice the sine of 19 degrees, about 0.651: the visible horizon width per metre of distance,
	 * half of which gives a half-angle near 18 degrees in getLocationData.
	 */
	private final float userViewAngleWidth = (float) (Math.sin(19 / 180d * Math.PI)) * 2;

	/**
	 * Radians-to-degrees factor applied to the atan2 result.
	 */
	private final float k180_PI = (float) (180 / Math.PI);

	private final int maxItems = 50;
    /**
     * Count kept when the user is outside the inner radius; onDraw also uses it, plus one, as the
     * number of markers drawn.
     */
    private final int minItems = 5;

	/**
	 * Inner radius in metres: if the nearest object is closer than this, only objects inside it
	 * are kept.
	 */
	private final int maxDistance = 50;
    /**
     * Outer cutoff in metres; objects farther away are never listed.
     */
    private final int maxDistanceMin = 1000;

	private final int maxToRender = 5;

	/**
	 * Display width in pixels, read once in the constructor; marker offsets scale with it.
	 */
	private int _screenWidth;

	/**
	 * Filtered list sorted nearest first; a marker's id is its index here, and that index picks
	 * the entry handed to the select listener.
	 */
	private ArrayList<ObjectData> _data;

	/**
	 * Decoded marker images keyed by object id, so each file is read once and reused across
	 * frames; cleared after a large move.
	 */
	private SparseArray<Bitmap> _bitmaps;

	/**
	 * X of the last touch release, or -1 when no tap is waiting; onDraw consumes it each frame.
	 */
	protected float _xPos;
	/**
	 * Index of the highlighted marker, -1 when nothing is selected; it persists across frames
	 * until resume resets it.
	 */
	protected int _pressed;

	/**
	 * Must run after _data or _currentLocation changes, because onDraw only reads the values
	 * cached here and never recomputes them.
	 */
	private void getLocationData() {
		int leni = _data.size();
		for (int i = 0; i < leni; i++) {
			ObjectData rowData = _data.get(i);
            // Type 1 objects get no new location data, so onDraw skips them.
            if (rowData.getType() == 1) continue;

			// Position is truncated to integer microdegrees to match _currentLocation, then
			// divided back to degrees for the distance call.
			final int geoLatitude = (int) (rowData.getPosition().latitude * 1E6);
			final int geoLongitude = (int) (rowData.getPosition().longitude * 1E6);

			float[] distanceAndBearingCurrentAndObject = new float[2];
			// Writes the distance in metres to index 0 and the initial bearing in degrees, from
			// -180 to 180, to index 1.
			Location.distanceBetween(_currentLocation.x / 1E6, _currentLocation.y / 1E6, geoLatitude / 1E6, geoLongitude / 1E6, distanceAndBearingCurrentAndObject);

			float distanceBetweenCurrentAndObject = distanceAndBearingCurrentAndObject[0];

			float userHorizonWidth = userViewAngleWidth * distanceBetweenCurrentAndObject;

			// atan2(0.3256 × d, d) is about 18 degrees for any positive distance d, so the
			// half-angle barely depends on distance.
			float userCalcAngle = (float) Math.atan2(userHorizonWidth * 0.5, distanceBetweenCurrentAndObject) * k180_PI;

			/* object scale */
			float toScale;
			// Markers within 100 m are drawn at full size; any farther one gets half size,
			// whichever later branch applies.
			if (distanceBetweenCurrentAndObject <= 100) {
				toScale = 1.0f;
			} else if (distanceBetweenCurrentAndObject < 150) {
				toScale = 0.5f;
			} else {
				toScale = 0.5f;
			}

			// Negative bearings are shifted into 0 to 359 to compare with the compass heading; -45
			// becomes 315.
			int angleBetweenCurrentAndObject = (int) distanceAndBearingCurrentAndObject[1];
			while (angleBetweenCurrentAndObject < 0) {
				angleBetweenCurrentAndObject += 360;
			}

			// onDraw reads these four entries back by the same string keys, so a renamed key here
			// breaks the lookup there.
			HashMap<String, Float> hashMap = new HashMap<String, Float>();
			hashMap.put("angleBetweenCurrentAndObject", (float) angleBetweenCurrentAndObject);
			hashMap.put("userCalcAngle", userCalcAngle);
			hashMap.put("toScale", toScale);
			hashMap.put("distanceBetweenCurrentAndObject", distanceBetweenCurrentAndObject);

			rowData.setLocationData(hashMap);
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Clears the previous frame's draw list and resets the reusable paint, matrix and
		// rectangles before anything is built.
		recycle();

		// Without a last known location at construction time _data stays null and nothing is
		// drawn.
		if (_data == null) return;

		int leni = _data.size();
		for (int i = 0; i < leni; i++) {
			ObjectData rowData = _data.get(i);
			// Objects without location data are skipped, and every object is when the bitmap cache
			// was never created.
			if (rowData.getLocationData() == null || _bitmaps == null) continue;

			float angleBetweenCurrentAndObject = rowData.getLocationData().get("angleBetweenCurrentAndObject");
			float userCalcAngle = rowData.getLocationData().get("userCalcAngle");
			float toScale = rowData.getLocationData().get("toScale");
			float distanceBetweenCurrentAndObject = rowData.getLocationData().get("distanceBetweenCurrentAndObject");

			// Bearing minus heading is wrapped into -180 to 180 so an object just across north
			// sits beside the centre, not 360 degrees away.
			int angleDifference = (int) (angleBetweenCurrentAndObject - _compassHeading);
			if (angleDifference > 180) angleDifference -= 360;
			if (angleDifference < -180) angleDifference += 360;
			// The half-angle maps to half the screen width: a 9 degree difference, an 18 degree
			// half-angle and a 1080 px screen give 9/18 × 0.5 × 1080 = 270 px right of centre.
			int toX = (int) ((angleDifference / userCalcAngle) * 0.5 * _screenWidth);

			// The index into _data becomes the marker id used for selection.
			_draw_objectData = new DrawObjectData(i, toX, toScale, distanceBetweenCurrentAndObject);

			// Cached bitmaps are reused; otherwise the image is read from the app's private files
			// by the object's image name.
			if (_bitmaps.get(rowData.getId()) != null) {
				Bitmap useBitmap = _bitmaps.get(rowData.getId());
				_draw_objectData.setBitmap(useBitmap);
			} else {
				Bitmap useBitmap = null;
                try {
                    FileInputStream stream = getContext().openFileInput(rowData.getImage());
                    useBitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                } catch (IOException e) {
                    // the bitmap file couldn't be found, don't worry and just don't draw it on the view...
                }
				// Only a decoded image is cached, so a file that fails to decode is tried again
				// next frame.
				if (useBitmap != null) {
					_draw_objectData.setBitmap(useBitmap);
					_bitmaps.put(rowData.getId(), useBitmap);
				}
			}

			_draw_objects.add(_draw_objectData);
		}

		leni = _draw_objects.size();
		/* offset to average arrow thumb middle with the middle of the screen */
        float arrowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
        int yOffset = (int) (arrowHeight * -0.5); // have the arrow point to the center of the screen
        // Id of the marker under this frame's tap, -1 if none.
        int pressed_id = -1;
        // Starts at size minus six, so at most the last six entries of the draw list are drawn: 10
        // entries draw indices 4 to 9, and 3 entries draw all from 0.
        int i = leni - minItems - 1;

        // clamp the start index to the available objects
        if (i > leni - 1) i = leni - 1;
        if (i < 0) i = 0;

		for (; i < leni; i++) {
		    // draw each of the arrows
			DrawObjectData object = _draw_objects.get(i);

			int x = object.getX();

			Bitmap bitmap = object.getBitmap();
			// An image that is missing or can't be decoded leaves no marker to draw or tap
			if (bitmap == null) continue;
			float scale = object.getScale();
			float distance = object.getDistance();

			// The matching restore undoes both translations, so each marker is positioned on its
			// own.
			canvas.save();
			/* start pos */
			canvas.translate((float) (x + (_screenWidth * 0.5)), (canvas.getHeight() * 0.5f) + yOffset);
			/* set middle of bitmap as 0, 0 */
			canvas.translate(bitmap.getWidth() * -0.5f * scale, bitmap.getHeight() * -0.5f * scale);

			_draw_matrix.reset();
			_draw_matrix.postScale(scale, scale);

			canvas.drawBitmap(bitmap, _draw_matrix, null);

			// Reset also clears the typeface and text size, so they are set again before the label
			// is measured.
			_draw_paint.reset();
			_draw_paint.setStyle(Paint.Style.STROKE);
			_draw_paint.setStrokeWidth(4.0f);
			_draw_paint.setColor(0xffffffff);
			_draw_paint.setAntiAlias(true);

			// Only the horizontal position is tested; when markers overlap, the one drawn last
			// wins.
			if (_xPos >= 0) {
				int leftX = (int) (x + (getWidth() * 0.5) - ((bitmap.getWidth() * scale) * 0.5));
				int rightX = (int) (x + (getWidth() * 0.5) + ((bitmap.getWidth() * scale) * 0.5));
				if (_xPos > leftX && _xPos < rightX) {
					pressed_id = object.getId();
				}
			}

			_draw_rect_bitmap.set(0, 0, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));

			canvas.drawRect(_draw_rect_bitmap, _draw_paint);

			/* draw text / distance box */
			String text;
			// Under 800 m shows whole metres; otherwise kilometres truncated to one decimal, so
			// 1234 m becomes 12 / 10 = 1.2km.
			if (distance < 800) {
				text = (int) Math.floor(distance) + "m";

			} else {
				text = (int) Math.floor(distance / 100) / 10f + "km";
			}

			_draw_rect_text.setEmpty();
			_draw_paint.setTypeface(_draw_typeface);
			_draw_paint.setTextSize(_draw_textSize);
			_draw_paint.getTextBounds(text, 0, text.length(), _draw_rect_text);

			final Float offsetXBox = 10f;
			final Float offsetYBox = 12f;
			final Float offsetXText = 10f;
			final Float offsetYText = 10f;
			final Float height = Float.valueOf(_draw_rect_text.height());

			// The label box sits 10 px in from the left and 12 px above the bottom of the bitmap
			// frame, with 10 px of padding on each side of the text.
			_draw_rect_style.set(offsetXBox, _draw_rect_bitmap.height() - height - offsetYBox - offsetYText * 2
					, offsetXBox + _draw_rect_text.right + offsetXText * 2
					, _draw_rect_bitmap.height() - offsetYBox);

			_draw_paint.setColor(0xffffffff);
			// The white outline is drawn first with the 4 px stroke, then filled translucent
			// black, so the fill covers the outline's inner half; the corner radius equals the
			// text height.
			canvas.drawRoundRect(_draw_rect_style, height, height, _draw_paint);

			_draw_paint.setStyle(Paint.Style.FILL);
			_draw_paint.setColor(0xcc000000);

			canvas.drawRoundRect(_draw_rect_style, height, height, _draw_paint);

			_draw_paint.setColor(0xffffffff);
			canvas.drawText(text, offsetXBox + offsetXText, _draw_rect_bitmap.height() - offsetYBox - offsetYText, _draw_paint);

			canvas.restore();
		}
		// The tap is consumed whether or not it hit a marker.
		_xPos = -1;

		// Runs to redraw a kept selection every frame, or to take a new hit when a listener is
		// set.
		if (_pressed > -1 || (pressed_id > -1 && _onSelectListener != null)) {
			_pressed = (pressed_id > -1) ? pressed_id : _pressed;

			DrawObjectData object = _draw_objects.get(_pressed);

			Bitmap bitmap = object.getBitmap();
			float scale = object.getScale();

            int x = object.getX();
            canvas.save();
            /* start pos */
            canvas.translate((float) (x + (_screenWidth * 0.5)), canvas.getHeight() * 0.5f + yOffset);
            /* set middle of bitmap as 0, 0 */
            canvas.translate(bitmap.getWidth() * -0.5f * scale, bitmap.getHeight() * -0.5f * scale);

            // Highlight is a blue frame over the marker, still using the 4 px stroke width set for
            // the label.
            _draw_paint.setColor(0xff00a0e3);
            _draw_paint.setStyle(Paint.Style.STROKE);

            _draw_rect_bitmap.set(0, 0, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));

            canvas.drawRect(_draw_rect_bitmap, _draw_paint);

            // Cancels the pending frame callback, so the loop stops redrawing until resume posts
            // it again.
            _handler.removeCallbacks(_runnable);

			// Only a new hit is reported; a redraw of the highlight alone reports nothing.
			if (_onSelectListener != null && pressed_id > -1)
				_onSelectListener.onPhotoSelect(_data.get(pressed_id));
		}
	}

	private Matrix _draw_matrix;
	private Paint _draw_paint;
	private RectF _draw_rect_bitmap;
	private RectF _draw_rect_style;
	private Rect _draw_rect_text;
	private float _draw_textSize;
	private Typeface _draw_typeface;

	private Handler _handler;
	private Runnable _runnable;

	/**
	 * Allocates the draw list and drawing helpers on first use, then empties and resets them, so
	 * onDraw does not allocate these per frame.
	 */
	private void recycle() {
		if (_draw_objects == null) {
			_draw_objects = new ArrayList<DrawObjectData>();
			_draw_matrix = new Matrix();
			_draw_paint = new Paint();
			_draw_rect_bitmap = new RectF();
			_draw_rect_style = new RectF();
			_draw_rect_text = new Rect();
		}

		_draw_objects.clear();
		_draw_matrix.reset();
		_draw_paint.reset();
		_draw_rect_bitmap.setEmpty();
		_draw_rect_style.setEmpty();
		_draw_rect_text.setEmpty();
	}

	/**
	 * Replaces _data using the field limits of 50 items and a 50 m inner radius.
	 */
	public void sortDataWithMaxItemsAndRadius(ArrayList<ObjectData> value) {
		_data = sortDataWithMaxItemsAndRadius(value, maxItems, maxDistance);
	}

	/**
	 * Returns an empty list when there is no last known location or no input; distances are
	 * measured from that location, not from _currentLocation.
	 */
	private ArrayList<ObjectData> sortDataWithMaxItemsAndRadius(final ArrayList<ObjectData> value, int maxItems, int maxDistance) {
        ArrayList<ObjectData> closestItems = new ArrayList<ObjectData>();
		if (ONHLocationManager.getInstance(getContext()).lastKnownLocation == null || value == null) return closestItems;
        // An empty filter list turns that filter off.
        ArrayList<Integer> filtered = RegionManager.getInstance(getContext()).getFiltered();
        ArrayList<Integer> categories = RegionManager.getInstance(getContext()).getCategoryFiltered();

        float[] result = new float[1];
        double lat = ONHLocationManager.getInstance(getContext()).lastKnownLocation.latitude;
        double lon = ONHLocationManager.getInstance(getContext()).lastKnownLocation.longitude;
        final SparseArray<Float> distancesToUser = new SparseArray<Float>();

        // build up a list of distances information

		for (ObjectData object : value) {
            // Filter the object based on the themes and categories filtered user inventory.
            if(filtered.size() > 0 && !filtered.contains(object.getTheme())) {
                continue;
            }
            if(categories.size() > 0 && !categories.contains(object.getCategory())) {
                continue;
            }

            // Only type 0 objects with a position are ranked.
            if (object.getType() != 0) continue;
            if (object.getPosition() == null) continue;

            double latitudeObject = object.getPosition().latitude;
            double longitudeObject = object.getPosition().longitude;

            Location.distanceBetween(lat, lon, latitudeObject, longitudeObject, result);
            // Distances are stored by object id for the comparator and the trims below.
            if (result[0] < maxDistanceMin) {
                distancesToUser.put(object.getId(), result[0]);
                closestItems.add(object);
            }

        }
        if (closestItems.size() == 0) return closestItems;

        // now that we've got an array we can sort it

        Collections.sort(closestItems, new Comparator<ObjectData>() {
            @Override
            public int compare(ObjectData lhs, ObjectData rhs) {
                float distanceLHS = distancesToUser.get(lhs.getId());
                float distanceRHS = distancesToUser.get(rhs.getId());

                // The float difference is cut to int, so distances less than a metre apart compare
                // equal: 10.2 against 10.9 gives 0.
                return (int) (distanceLHS - distanceRHS);
            }
        });

        // check which items are filtered by radius or by max items
        boolean userInRegion = distancesToUser.get(closestItems.get(0).getId()) < maxDistance;

        if (userInRegion) {
            // remove all items that are outside the radius
            for (int i = 0; i < closestItems.size(); ) {
                if (distancesToUser.get(closestItems.get(i).getId()) < maxDistance) {
                    i++;
                } else {
                    // i stays put after a removal because the next item has shifted into its slot.
                    closestItems.remove(i);
                }
            }
        } else {
            // limit the ar-view to `minItems` closest objects
            while (closestItems.size() > minItems) closestItems.remove(minItems);
        }

        // user can't have more than `maxItems` rendered at once
        while (maxItems > 0 && closestItems.size() > maxItems) closestItems.remove(maxItems);

        return closestItems;
	}

	/**
	 * Location of the last sort, in microdegrees; moving more than 5 km from it triggers a new
	 * sort.
	 */
	private Point _lastSortPoint;
	/**
	 * Current position with latitude in x and longitude in y, both integer microdegrees.
	 */
	private Point _currentLocation;

	/**
	 * Heading in degrees, compared in onDraw with bearings in 0 to 359.
	 */
	private int _compassHeading;

	private ArrayList<DrawObjectData> _draw_objects;

	private DrawObjectData _draw_objectData;

	/**
	 * Receives the _data entry of a newly tapped marker.
	 */
	private OnSelectListener _onSelectListener;

	public void setCompassHeading(int compassHeading) {
		_compassHeading = compassHeading;
	}

	/**
	 * Null locations are ignored. Location data is recomputed on every call, but the list is
	 * re-sorted only when there is no sort point or after moving more than 5000 m from it; beyond
	 * 25000 m cached images are dropped too.
	 */
	public void onLocationChange(Location location) {
        if (location == null) return;

        // update our currentLocation to the one given by the location parameter
        _currentLocation = new Point((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));

		float[] result = new float[1];

        if (_lastSortPoint != null && _currentLocation != null) {
            Location.distanceBetween(_lastSortPoint.x / 1E6, _lastSortPoint.y / 1E6, _currentLocation.x / 1E6, _currentLocation.y / 1E6, result);

            // check if current location is `far` from the last location used for sorting
            if (result[0] > 5000) {
                _data = sortDataWithMaxItemsAndRadius(RegionManager.getInstance(getContext()).getData(), maxItems, maxDistance);

                if (result[0] > 25000) {
                    _bitmaps.clear();
                }

                // The sort point moves only on a re-sort, so small moves add up until they pass 5
                // km.
                _lastSortPoint = _currentLocation;
            }
        } else {
            _data = sortDataWithMaxItemsAndRadius(RegionManager.getInstance(getContext()).getData(), maxItems, maxDistance);
            _lastSortPoint = _currentLocation;
        }

		getLocationData();
	}

	/**
	 * Everything past the size setup needs a last known location; without one no frame loop, data
	 * or bitmap cache is created and the view draws nothing.
	 */
	public ARView(final Context context) {
		super(context);

        // initialise itself to reflect the correct screen size
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		setMinimumWidth(display.getWidth());
		setMinimumHeight(display.getHeight());

		ONHLocationManager locationManager = ONHLocationManager.getInstance(context);
        
        // keep going if location is found
		if (locationManager.lastKnownLocation != null) {
			_handler = new Handler();
			_runnable = enterFrameHandler();
			_handler.removeCallbacks(_runnable);
			// First frame about 16 ms later, close to 60 redraws a second.
			_handler.postDelayed(_runnable, 16);

			_currentLocation = new Point((int) (locationManager.lastKnownLocation.latitude * 1E6), (int) (locationManager.lastKnownLocation.longitude * 1E6));
            _lastSortPoint = _currentLocation;

			_screenWidth = display.getWidth();

			_data = sortDataWithMaxItemsAndRadius(RegionManager.getInstance(getContext()).getData(), maxItems, maxDistance);

			getLocationData();

			_bitmaps = new SparseArray<Bitmap>();

			// Divides by the scaled density, so a density of 3 gives a 10 px text size.
			_draw_textSize = 30 / context.getResources().getDisplayMetrics().scaledDensity;
			_draw_typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SchulbuchNord-Normal.ttf");
			_xPos = -1f;
			_pressed = -1;

			// Only the x of a release is kept; returning true consumes every touch so the release
			// is delivered.
			setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						_xPos = event.getX();
					}
					return true;
				}
			});
		}
	}

	/**
	 * The runnable reposts the _runnable field rather than itself, so that field must be set
	 * before the first post, as the constructor does.
	 */
	private Runnable enterFrameHandler() {
		return new Runnable() {
			@Override
			public void run() {
				invalidate();
				_handler.postDelayed(_runnable, 16);
			}
		};
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		_onSelectListener = onSelectListener;
	}

	/**
	 * Stops the frame loop; does nothing when the view was built without a location.
	 */
	public void pause() {
		ONHLocationManager locationManager = ONHLocationManager.getInstance(getContext());
		if (locationManager.lastKnownLocation == null || _handler == null) return;
		_handler.removeCallbacks(_runnable);
	}

	/**
	 * Restarts the frame loop, reloads the list if it is empty, and always clears the selection so
	 * the highlight disappears.
	 */
	public void resume() {
		ONHLocationManager locationManager = ONHLocationManager.getInstance(getContext());
		if (locationManager.lastKnownLocation != null && _handler != null) {
			_handler.postDelayed(_runnable, 16);

			// load the data again and recalculate its location data when nothing is loaded
	        if (_data.size() == 0){
	            sortDataWithMaxItemsAndRadius(RegionManager.getInstance(getContext()).getData());
	            getLocationData();
	        }
		}

        _pressed = -1;
	}
}

/*
 * Shows an old photo, read from a private app file, over the live screen, with a seek bar that
 * changes how much of the photo shows through. A mini map shows the user's location and the object
 * and photographer positions passed in the intent. The orientation sensor's heading is fed to the
 * mini map as a compass. The location listener and sensor listener are attached in onResume and
 * detached in onPause.
 */
package com.rentefen.onh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.rentefen.onh.ar.MiniMap;
import com.rentefen.onh.regionmanager.ONHLocationManager;
import com.rentefen.onh.regionmanager.OnONHLocationChange;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class NowAndThenActivity extends BaseActivity
{
	/**
	 * Intent extra keys; MapsActivity writes these same strings when it opens a detail screen.
	 */
	protected static final String TITLE = "title";
	protected static final String SUBTITLE = "subtitle";
	protected static final String IMAGE = "image";
	protected static final String GPS = "gps";
	protected static final String GPS_PHOTOGRAPHER = "gps_photographer";
	
	private MiniMap _miniMap;
	// Waits for the first fix; cleared from the location manager in onPause, given back in onResume
	private OnONHLocationChange _locationListener;
	
	private SensorManager mSensorManager;
	
    /**
     * For the legacy orientation sensor, values[0] is the azimuth in degrees. Each reading updates
     * the compass and redraws the mini map.
     */
    private final SensorListener mListener = new SensorListener() 
    {
        public void onSensorChanged(int sensor, float[] values) 
        {
	    	float heading = values[0];
	    	
	    	_miniMap.setCompass( heading );
	    	_miniMap.invalidate();
        }
        
        public void onAccuracyChanged(int sensor, int accuracy)
        {
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.now_then);

		final ImageView then = (ImageView)findViewById(R.id.then_image);
		
		String image = getIntent().getStringExtra(IMAGE);
		
		FileInputStream fis = null;

        try 
        {
            // A missing or unreadable file leaves fis null, so the photo view keeps whatever the
            // layout gives it.
            fis = getApplicationContext().openFileInput(image);
        } 
        catch(FileNotFoundException e) 
        {
        }
        
		if( fis != null )
		{
			Bitmap thenIm = BitmapFactory.decodeStream(fis);
			try { fis.close(); } catch (IOException e) {}
	        then.setImageBitmap(thenIm);  
	        // Starts at half opacity, before the seek bar is first moved.
	        then.setAlpha(128);
		}
		
		SeekBar sk = (SeekBar)findViewById(R.id.seekBar);
		
		sk.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Progress 0 gives alpha 255, fully opaque; each step up makes the photo more
				// transparent.
				then.setAlpha(255 - progress);
			}
		});
		
		TextView detail_name = (TextView)findViewById(R.id.detail_name);
		detail_name.setText(getIntent().getStringExtra(TITLE));
		
		TextView detail_year = (TextView)findViewById(R.id.detail_year);
		detail_year.setText(getIntent().getStringExtra(SUBTITLE));
		
		ImageButton detail_back = (ImageButton)findViewById(R.id.detail_back);
		detail_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				finish();
			}
		});
		
		// Both positions are read from extras as parcelable LatLng values, as MapsActivity sends
		// them.
		LatLng gps = getIntent().getExtras().getParcelable(GPS);
		LatLng gps_photographer = getIntent().getExtras().getParcelable(GPS_PHOTOGRAPHER);
		
		_miniMap = (MiniMap)findViewById(R.id.mini_map);
		_miniMap.setLocation(ONHLocationManager.getInstance(getApplicationContext()).lastKnownLocation);
		_miniMap.setObjectLocation(gps);
		_miniMap.setPhotographerLocation(gps_photographer);
		
		// With no known location, the mini map stays hidden until the first location change
		// reaches this listener. Invisible, not gone, so it is laid out and has its size when the
		// window gets focus.
		if( ONHLocationManager.getInstance(getApplicationContext()).lastKnownLocation == null )
		{
			_miniMap.setVisibility(View.INVISIBLE);

			ONHLocationManager.getInstance(getApplicationContext()).setOnChangeListener(_locationListener = new OnONHLocationChange()
			{
				@Override
				public void onLocationChange(Location location)
				{
					_miniMap.setLocation(new LatLng(location.getLatitude(), location.getLongitude()));
					_miniMap.setVisibility(View.VISIBLE);
				}
			});
		}
		
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Only set when onCreate created a listener, that is, when there was no known location at
		// start.
		if( _locationListener != null ) ONHLocationManager.getInstance(getApplicationContext()).setOnChangeListener(_locationListener);

        mSensorManager.registerListener(mListener,
            SensorManager.SENSOR_ORIENTATION,
            SensorManager.SENSOR_DELAY_GAME);
		
        // The screen stays on only while this screen is in the foreground; onPause clears the
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		// Detaching on pause stops location callbacks from reaching a paused screen; onResume
		// attaches the listener again.
		ONHLocationManager.getInstance(getApplicationContext()).setOnChangeListener(null);
		mSensorManager.unregisterListener(mListener);
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}

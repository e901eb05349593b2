/*
 * Runs the augmented camera screen: an ARView fills the holder layout, and a MiniMap sits over it.
 * Both are fed by the shared location manager and the orientation sensor. Listeners are attached
 * in onResume and detached in onPause, so updates arrive only while the screen is in front. The
 * mini map shows only entries of type 0 that pass the theme and category filters held by
 * RegionManager. Any return from the filter or settings screens rebuilds both displays from the
 * current data and filters.
 */
package com.rentefen.onh;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.rentefen.onh.ar.ARView;
import com.rentefen.onh.ar.MiniMap;
import com.rentefen.onh.ar.OnSelectListener;
import com.rentefen.onh.data.ObjectData;
import com.rentefen.onh.regionmanager.ONHLocationManager;
import com.rentefen.onh.regionmanager.OnONHLocationChange;
import com.rentefen.onh.regionmanager.RegionManager;

import java.util.ArrayList;

public class CameraActivity extends BaseActivity {

	private ARView _arView;
	private MiniMap _miniMap;
	private SensorManager mSensorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_view);

		mSensorManager = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);

		RelativeLayout holder = (RelativeLayout) findViewById(R.id.holder);
		_arView = new ARView(this);
		holder.addView(_arView);

		ImageButton filterButton = (ImageButton) findViewById(R.id.filter_button);
		filterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(CameraActivity.this, FilterActivity.class);
				startActivityForResult(intent, 1);
			}

		});

		ImageButton settingsButton = (ImageButton) findViewById(R.id.settings_button);
		settingsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(CameraActivity.this, SettingsActivity.class);
				startActivityForResult(intent, 2);
			}

		});

		Button switchButton = (Button) findViewById(R.id.switch_button);
		switchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		_miniMap = (MiniMap) findViewById(R.id.mini_map);
		// The map starts at the last fix the location manager holds. onResume treats that value as
		// possibly null and warns the user when it is.
		_miniMap.setLocation(ONHLocationManager.getInstance(getApplicationContext()).lastKnownLocation);
		_miniMap.setObjectLocations(sortDataForMiniMap());
	}

	@Override
	protected void onResume() {
		LocationManager lm = (LocationManager) this.getSystemService(LOCATION_SERVICE);
		ONHLocationManager.getInstance(getApplicationContext()).setOnChangeListener(locationListener());
		// This uses the legacy orientation listener API. values[0] in the callback is the azimuth
		// in degrees, and it drives both the AR heading and the map compass.
		mSensorManager.registerListener(mListener, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_GAME);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The GPS alert takes precedence. The connection alert appears only when GPS is on but no
		// fix has been received yet.
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			ONHLocationManager.showGPSAlert(this);
		} else if (ONHLocationManager.getInstance(this).lastKnownLocation == null) {
			ONHLocationManager.showConnectionAlert(this);
		}

		if (_arView != null) {
			_arView.resume();
			// The selection listener is set on each resume and cleared in onPause. A tap on a
			// photo can therefore start a detail screen only while this screen is visible.
			_arView.setOnSelectListener(getOnSelectListener());
		}

		super.onResume();
	}

	private OnONHLocationChange locationListener() {
		return new OnONHLocationChange() {

			@Override
			public void onLocationChange(Location location) {
				// Each fix moves both views together, so the AR overlay and the map stay on the
				// same position.
				_arView.onLocationChange(location);
				_miniMap.setLocation(new LatLng(location.getLatitude(), location.getLongitude()));
			}

		};
	}

	private OnSelectListener getOnSelectListener() {
		return new OnSelectListener() {

			@Override
			public void onPhotoSelect(final ObjectData data) {
				// These extras fill the keys that DetailObjectActivity reads. For example,
				// photographer "P" and year "1900" give the subtitle "P, 1900".
				final Intent intent = new Intent(CameraActivity.this, DetailObjectActivity.class);
				intent.putExtra(DetailObjectActivity.TITLE, data.getName(getApplicationContext()));
				intent.putExtra(DetailObjectActivity.SUBTITLE, data.getPhotographer(getApplicationContext()) + ", "
						+ data.getYear(getApplicationContext()));
				intent.putExtra(DetailObjectActivity.DESCRIPTION, data.getDescription(getApplicationContext()));
				intent.putExtra(DetailObjectActivity.GPS, data.getPosition());
				intent.putExtra(DetailObjectActivity.GPS_PHOTOGRAPHER, data.getPhotographerPosition());
				intent.putExtra(DetailObjectActivity.IMAGE, data.getImage());
				// Both the logo resource id and its URL are passed. The detail screen makes the
				// logo clickable only when the URL is non-null.
				intent.putExtra(DetailObjectActivity.LOGORESOURCE, data.getLogo().getInstanceResourceId());
				intent.putExtra(DetailObjectActivity.LOGOURL, data.getLogo().getInstanceURL());
				
				startActivity(intent);
			}

		};
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (_arView != null) {
			_arView.pause();
			_arView.setOnSelectListener(null);
		}

		ONHLocationManager.getInstance(getApplicationContext()).setOnChangeListener(null);
		mSensorManager.unregisterListener(mListener);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every returning child is handled the same way, whatever its request code or result code.
		// Result 2 goes to whoever started this screen, and both displays are refreshed.
		setResult(2);
		_miniMap.setObjectLocations(sortDataForMiniMap());

		// update the data
		_arView.sortDataWithMaxItemsAndRadius(RegionManager.getInstance(getApplicationContext()).getData());
	}

	/**
	 * Builds the mini-map points by keeping data order and collecting map locations. An empty
	 * filter list means "no restriction" for that dimension. For example, filtered [3] and
	 * categories [] keep every type-0 entry whose theme is 3, in any category.
	 */
	private ArrayList<LatLng> sortDataForMiniMap() {
		ArrayList<ObjectData> data = RegionManager.getInstance(getApplicationContext()).getData();
		ArrayList<LatLng> returnData = new ArrayList<LatLng>();
		ArrayList<Integer> filtered = RegionManager.getInstance(getApplicationContext()).getFiltered();
		ArrayList<Integer> categories = RegionManager.getInstance(getApplicationContext()).getCategoryFiltered();

		int leni = data.size();

		for (int i = 0; i < leni; i++) {
			if (data.get(i).getType() == 0 && (filtered.size() <= 0 || filtered.contains(data.get(i).getTheme()))
					&& (categories.size() <= 0 || categories.contains(data.get(i).getCategory()))) {
				returnData.add(data.get(i).getMapLocation());
			}
		}

		return returnData;
	}

	/**
	 * Created with the activity, but registered only between onResume and onPause. The AR view
	 * gets the heading truncated to an int (for example, 123.7 becomes 123), while the map gets
	 * the exact float.
	 */
	private final SensorListener mListener = new SensorListener() {

		public void onSensorChanged(int sensor, float[] values) {
			_arView.setCompassHeading((int) values[0]);
			_miniMap.setCompass(values[0]);
		}

		public void onAccuracyChanged(int sensor, int accuracy) {}
	};
}

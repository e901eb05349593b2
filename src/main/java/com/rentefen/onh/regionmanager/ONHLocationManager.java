/*
 * getInstance lazily builds one shared instance from the application context. That instance
 * subscribes itself to the GPS and network providers and seeds lastKnownLocation from the newest
 * fix either provider has cached. Each later fix overwrites lastKnownLocation and goes to at most
 * one listener, so setting a listener replaces the one before it. The static alert helpers share
 * none of this state and need only a context that can show a dialog.
 */
package com.rentefen.onh.regionmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;
import com.rentefen.onh.R;

/**
 * Keeps the user's location for the whole app. Fixes come from the GPS and network providers;
 * each new fix is stored in lastKnownLocation and passed to the one change listener.
 */
public class ONHLocationManager implements LocationListener {

	private static ONHLocationManager _instance = null;

	// Last known position of the user, null until a fix is known
	public LatLng lastKnownLocation;

	/**
	 * This is a single slot, so a second setOnChangeListener call drops the earlier listener.
	 */
	private OnONHLocationChange _listener;

	/**
	 * Asks for updates from both providers and starts from the freshest fix they already hold.
	 * @param context
	 */
	private ONHLocationManager(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location freshest = null;

		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			// Providers the device lacks are skipped. With neither one present, lastKnownLocation
			// stays null.
			if (!locationManager.getAllProviders().contains(provider)) continue;

			// A minimum time and distance of 0 ask for every fix the provider reports, and this
			// class never calls removeUpdates.
			locationManager.requestLocationUpdates(provider, 0, 0, this);

			Location location = locationManager.getLastKnownLocation(provider);
			// Keeps the newest fix by getTime. With a network fix at 1000 and a GPS fix at 2000,
			// the GPS one wins in whichever order the loop meets them.
			if (location != null && (freshest == null || location.getTime() > freshest.getTime())) freshest = location;
		}

		if (freshest != null) lastKnownLocation = new LatLng(freshest.getLatitude(), freshest.getLongitude());
	}

	/**
	 * Get the ONHLocationManager instance, created on the first call.
	 * @param context
	 * @return The ONHLocationManager instance
	 */
	public synchronized static ONHLocationManager getInstance(Context context) {
		// synchronized ensures that concurrent first calls build only one instance. The
		// application context ties the registration to the process rather than to the calling
		// activity.
		if (_instance == null) _instance = new ONHLocationManager(context.getApplicationContext());
		return _instance;
	}

	/**
	 * Sets the one listener that gets every new fix; null removes it.
	 * @param listener
	 */
	public void setOnChangeListener(OnONHLocationChange listener) {
		_listener = listener;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Every fix replaces the stored one without comparing time or provider, so the most recent
		// report always wins even if it comes from the network.
		lastKnownLocation = new LatLng(location.getLatitude(), location.getLongitude());
		if (_listener != null) _listener.onLocationChange(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, android.os.Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}

	/**
	 * Tells that GPS is off and offers the system's location settings.
	 * @param context An activity context
	 */
	public static void showGPSAlert(final Context context) {
		new AlertDialog.Builder(context)
			.setMessage(R.string.warning_gps)
			.setPositiveButton(R.string.warning_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// startActivity is called on the given context without FLAG_ACTIVITY_NEW_TASK,
					// so the context must be an activity.
					context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			})
			.setNegativeButton(R.string.warning_no, null)
			.show();
	}

	/**
	 * Tells that GPS is on but has no fix yet.
	 * @param context An activity context
	 */
	public static void showConnectionAlert(final Context context) {
		// The only button just dismisses the dialog. Nothing here waits for a fix or closes the
		// dialog when one arrives.
		new AlertDialog.Builder(context)
			.setMessage(R.string.warning_gps_nosignal)
			.setPositiveButton(R.string.warning_wait, null)
			.show();
	}
}

/*
 * Serves as the launch screen: it applies the saved locale, records the app version in
 * preferences, then drives RegionManager through a version check and a chained preload before
 * opening the next screen. Both listeners are registered before getVersion is called so its
 * callbacks have a target. The version callback either starts the preload with loadCities or opens
 * UpdateGateActivity, and each preload completion starts the next load. nextActivity detaches both
 * listeners and opens MapsActivity or StartUpActivity, and a RESULT_CLOSE_ALL result from there
 * finishes this activity too.
 */
package com.rentefen.onh;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.rentefen.onh.regionmanager.ONHLocationManager;
import com.rentefen.onh.regionmanager.OnRegionManagerObjectListener;
import com.rentefen.onh.regionmanager.OnRegionManagerVersionListener;
import com.rentefen.onh.regionmanager.RegionManager;

import java.util.Locale;

public class MainActivity extends BaseActivity
{
	/**
	 * Used both as the request code for the next screen and as the result code that closes every
	 * activity passing it back.
	 */
	static final int RESULT_CLOSE_ALL = 128;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		// Get preferences
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

	    // Get resources
        final Resources res = getResources();
        final DisplayMetrics dm = res.getDisplayMetrics();
        final Configuration conf = res.getConfiguration();

        // Apply the saved locale
        final String locale = preferences.getString("locale", conf.locale.getLanguage());
        conf.locale = new Locale( locale );
        res.updateConfiguration(conf, dm);

        // Get version
        String version = null;
		try
		{
			PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {}

		// Split version
		if ( version != null )
		{
			// For example versionName "2.3.1" stores version0 = 2 and version1 = 3; only the first
			// two parts are kept.
			final String[] values = version.split("\\.");

			// Save new version
		    final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		    editor.putInt("version0", Integer.parseInt(values[0]));
		    editor.putInt("version1", Integer.parseInt(values[1]));
		    editor.commit();
		}

		super.onCreate( savedInstanceState );
        setContentView( R.layout.main );

        RegionManager.getInstance( getApplicationContext() ).setVersionListener( new OnRegionManagerVersionListener() {
			@Override
			public void onRegionManagerComplete( Boolean update, Boolean force) {
				// Cleared first so the version result is handled only once.
				RegionManager.getInstance( getApplicationContext() ).setVersionListener( null );
				if ((!force)&&(!update))
					RegionManager.getInstance( getApplicationContext() ).loadCities();
				else
				{
					// Show the update screen
					Intent intent = new Intent(MainActivity.this, UpdateGateActivity.class);
		            intent.putExtra( "force", force );
		            startActivity(intent);
				}
			}

			@Override
			public void onRegionManagerError( String error ) {
				nextActivity();
			}
		});

        // Initialise the location manager
        ONHLocationManager.getInstance( getApplicationContext() );

        // Preload the data
        RegionManager.getInstance( getApplicationContext() ).setObjectListener( new OnRegionManagerObjectListener() {
			// Counts down remaining loads: the first completion leaves 2 and calls loadCategories,
			// the second leaves 1 and calls loadThemes, the third reaches 0 and moves on. Tags are
			// not checked, so any completion counts.
			int _loaded = 3;

			@Override
			public void onRegionManagerStart( Integer tag ) {
			}

			@Override
			public void onRegionManagerError( Integer tag, String error ) {
				// Any load error skips the remaining loads and moves straight on.
				nextActivity();
			}

			@Override
			public void onRegionManagerProgress( Integer tag, Integer percentage ) {
			}

			@Override
			public void onRegionManagerComplete( Integer tag, Object values ) {
				_loaded--;
				if ( _loaded == 0 )
					nextActivity();
				else if ( _loaded == 1 )
					RegionManager.getInstance( getApplicationContext() ).loadThemes();
				else
					RegionManager.getInstance( getApplicationContext() ).loadCategories();
			}
        });

        // Check the version first
        RegionManager.getInstance( getApplicationContext() ).getVersion();
	}

	private void nextActivity()
	{
		// Already started?
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The "started" flag picks the destination: MapsActivity when set, otherwise
        // StartUpActivity; it defaults to false.
        final boolean started = preferences.getBoolean("started", false);

        // Remove manager
        RegionManager.getInstance( getApplicationContext() ).setObjectListener( null );
        RegionManager.getInstance( getApplicationContext() ).setVersionListener( null );

        // Start UI
        if ( started )
	        startActivityForResult(new Intent(this, MapsActivity.class), RESULT_CLOSE_ALL);
        else
	        startActivityForResult(new Intent(this, StartUpActivity.class), RESULT_CLOSE_ALL);
	}

	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
		// Switches on resultCode rather than requestCode, so RESULT_CLOSE_ALL from any child
		// passes the same result up and finishes this activity; other results are ignored.
		switch ( resultCode )
		{
			case RESULT_CLOSE_ALL:

				setResult( RESULT_CLOSE_ALL );
				finish();
			break;
		}


	    super.onActivityResult( requestCode, resultCode, data );
	}
}

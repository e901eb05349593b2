/*
 * Applies the language stored under the "locale" preference to the app's resources, so screens
 * extending this class show text in that language. The preference is read again on every call
 * rather than cached.
 */
package com.rentefen.onh;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.Locale;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// This runs before super.onCreate and before a subclass inflates its layout, so the views
		// built afterwards use the updated locale.
		fixLanguage();
		super.onCreate(savedInstanceState);
	}

	private void fixLanguage() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// Falls back to the current configuration's language when no "locale" preference is stored.
		String locale = prefs.getString("locale", conf.locale.getLanguage());
		conf.locale = new Locale(locale);
		res.updateConfiguration(conf, dm);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// This runs after the superclass so that a system configuration change, such as a
		// rotation, does not leave the system locale in place of the stored one.
		fixLanguage();
	}
}

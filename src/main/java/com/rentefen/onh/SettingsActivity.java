/*
 * Each settings entry opens its screen for a result with request code 2. When any of them returns,
 * onActivityResult sets this screen's own result to 2 and then either finishes on RESULT_CLOSE_ALL
 * or rebuilds everything through showSettings. showSettings inflates the layout and wires every
 * listener again, so each inflate must be followed by the full wiring.
 */
package com.rentefen.onh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

/**
 * Lists the settings screens. Whenever one of them returns, this screen reports 2 to its caller
 * so the map and the camera view rebuild their markers.
 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showSettings();
	}

	/**
	 * Inflates the layout anew, so its labels follow the current language.
	 */
	private void showSettings() {
		setContentView(R.layout.settings);

		openOnClick(R.id.settings_language, LanguageActivity.class);
		openOnClick(R.id.settings_downloads, DownloadActivity.class);
		openOnClick(R.id.settings_controls, ControlsActivity.class);
		openOnClick(R.id.settings_about, AboutActivity.class);
		openOnClick(R.id.settings_photographer, PhotographerActivity.class);

		// Dim the filter button on this screen
		ImageButton filterButton = (ImageButton) findViewById(R.id.filter_button);
		// setAlpha(int) takes 0 to 255, so 64 leaves the button about a quarter opaque.
		filterButton.setAlpha(64);

		// Settings, back and maps buttons close this screen
		View.OnClickListener close = new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
		((ImageButton) findViewById(R.id.settings_button)).setOnClickListener(close);
		((ImageButton) findViewById(R.id.settings_back)).setOnClickListener(close);
		((Button) findViewById(R.id.maps_button)).setOnClickListener(close);
	}

	private void openOnClick(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Every entry uses the same request code, and onActivityResult does not read it,
				// so all returns are handled alike.
				startActivityForResult(new Intent(SettingsActivity.this, screen), 2);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result is set before the branch, so the caller gets 2 whether this screen closes now
		// or later through one of its own close buttons.
		setResult(2);

		// A screen left through its maps button closes this one too
		if (resultCode == MainActivity.RESULT_CLOSE_ALL) {
			finish();
		} else {
			// setContentView discards the old views and their listeners, so showSettings binds
			// them all again.
			showSettings();
		}
	}
}

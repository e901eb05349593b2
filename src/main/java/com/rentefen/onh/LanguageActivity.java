/*
 * Shows a language picker whose radio buttons reflect the current locale, and applies and saves a
 * new locale whenever the selection changes. onCreate checks the matching button before it
 * attaches the change listener, so the initial selection does not itself trigger changeLanguage.
 * changeLanguage updates the resource configuration and writes the choice to default shared
 * preferences under "locale", which MainActivity reads on launch. The header buttons either just
 * finish or finish with MainActivity.RESULT_CLOSE_ALL.
 */
package com.rentefen.onh;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rentefen.onh.ui.NormalTextView;

import java.util.Locale;

public class LanguageActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language);

		// Get the radiogroup
        RadioGroup languageGroup = (RadioGroup) findViewById(R.id.language);

        // Get the current locale
        Resources res = getResources();
        Configuration conf = res.getConfiguration();

        // Compare the locale
        RadioButton button = null;
        // Matching is by substring on the full locale string, so "en_US" selects English; a locale
        // matching none of the three leaves every button unchecked.
        if (conf.locale.toString().contains("en"))
        	button = (RadioButton) findViewById(R.id.language_english);
        else if (conf.locale.toString().contains("nl"))
        	button = (RadioButton) findViewById(R.id.language_dutch);
        else if (conf.locale.toString().contains("de"))
        	button = (RadioButton) findViewById(R.id.language_german);

        // Set checked
        if ( button != null)
        	button.setChecked(true);

        // Get the titlebar
        final NormalTextView title = (NormalTextView) findViewById(R.id.title);

        // Add checked listener
		languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        // Result code 1 tells the caller a language was chosen, and the title is set again so
	        // it is loaded in the new locale at once.
	        @Override
	        public void onCheckedChanged( RadioGroup group, int checkedId ) {
	        	// Change the language
	        	changeLanguage();

	        	// Report the change to the caller
	        	setResult( 1 );

	        	// Change the title
	    		title.setText(R.string.select_language);
	        }
	    });

		final ImageButton filterButton = (ImageButton)findViewById(R.id.filter_button);
		// setAlpha(int) takes 0 to 255, so 64 draws the filter button at about a quarter opacity.
		filterButton.setAlpha(64);

		final ImageButton settingsButton = (ImageButton)findViewById(R.id.settings_button);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LanguageActivity.this.finish();
			}
		});

		final ImageButton backButton = (ImageButton)findViewById(R.id.settings_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LanguageActivity.this.finish();
			}
		});

		final Button mapsButton = (Button)findViewById(R.id.maps_button);
		mapsButton.setOnClickListener(new View.OnClickListener() {
			// Returning RESULT_CLOSE_ALL asks the caller to close as well; MainActivity reacts to
			// that code by finishing itself.
			public void onClick(View v) {
				// Close all
				LanguageActivity.this.setResult( MainActivity.RESULT_CLOSE_ALL );

				// Close
				LanguageActivity.this.finish();
			}
		});

	}

	protected void changeLanguage() {
        RadioGroup languageGroup = (RadioGroup) findViewById(R.id.language);

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        // Stays "en" when no button is checked, since getCheckedRadioButtonId then returns -1 and
        // matches no case.
        String language = "en";
        switch (languageGroup.getCheckedRadioButtonId())
        {
	        case R.id.language_english:
	        	language = "en";
				break;
	        case R.id.language_dutch:
	        	language = "nl";
				break;
	        case R.id.language_german:
	        	language = "de";
				break;
        }

        // Change locale
        conf.locale = new Locale(language);
        // Changes the locale for resources loaded from here on; text already shown in views is not
        // reloaded by this call.
        res.updateConfiguration(conf, dm);

        // Get preferences
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

	    // Save new option
	    SharedPreferences.Editor editor = preferences.edit();
	    editor.putString( "locale", language );
	    // commit writes synchronously, so the saved locale is stored before the listener goes on
	    // to set the result.
	    editor.commit();
	}
}

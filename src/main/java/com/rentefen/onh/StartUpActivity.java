/*
 * Lets the user pick the app language on first start and then sends them on to content download or
 * offline loading. onCreate preselects a radio button from the device locale, and each change of
 * selection applies the chosen locale at once and relabels the visible texts. The Next button
 * applies the locale again and picks the next screen based on whether cities and themes are
 * already cached. A RESULT_CLOSE_ALL result coming back from the download flow is passed up to
 * this activity's own caller.
 */
package com.rentefen.onh;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rentefen.onh.data.RegionData;
import com.rentefen.onh.data.ThemeData;
import com.rentefen.onh.regionmanager.RegionManager;
import com.rentefen.onh.ui.ArrowButton;

import java.util.ArrayList;
import java.util.Locale;

public class StartUpActivity extends DialogActivity
{	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.start_up);
		super.onCreate(savedInstanceState, 1, 4);
			
		final RadioGroup languageGroup = (RadioGroup) findViewById(R.id.language);
		
		Resources resources = getResources();
		final Configuration configuration = resources.getConfiguration();
		final ArrayList<RegionData> cities = RegionManager.getInstance(getApplicationContext()).getCities();
		final ArrayList<ThemeData> themes = RegionManager.getInstance(getApplicationContext()).getThemes();
		
		final ArrowButton next = (ArrowButton) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				changeLanguage();
				
				// Both lists must be non-empty to skip loading; if either is empty,
				// OfflineActivity fetches the data first.
				if(cities.size() > 0 && themes.size() > 0)
				{
					Intent intent = new Intent(StartUpActivity.this, DownloadContentActivity.class);
					// The request code is not checked in onActivityResult; only the result code
					// matters there.
					startActivityForResult(intent, MainActivity.RESULT_CLOSE_ALL);
				}
				else
				{
					Intent intent = new Intent(StartUpActivity.this, OfflineActivity.class);
					startActivity(intent);
				}
			}
		});
		
		RadioButton button = null;
		// The match is a substring test on the locale string, so "en_US" selects English and
		// "nl_BE" selects Dutch; any other locale leaves no button checked.
		if(configuration.locale.toString().contains("en"))
		{
			button = (RadioButton) findViewById(R.id.language_english);
		}
		else if(configuration.locale.toString().contains("nl"))
		{
			button = (RadioButton) findViewById(R.id.language_dutch);
		}
		else if(configuration.locale.toString().contains("de"))
		{
			button = (RadioButton) findViewById(R.id.language_german);
		}
		
		if(button != null)
		{
			button.setChecked(true);
			
			// Next is enabled here only when a device locale matched.
			next.setEnabled(true);
		}
		
		final ArrowButton back = (ArrowButton) findViewById(R.id.back);
		final TextView select = (TextView) findViewById(R.id.startup_select);
		
		languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				changeLanguage();
				
				// These texts are set again after the configuration change, so they resolve in the
				// newly chosen language.
				back.setText(R.string.back);
				next.setText(R.string.next);
				select.setText(R.string.select_language);
				
				next.setEnabled(true);
			}			
		});
	}
	
	private void changeLanguage()
	{
		RadioGroup languageGroup = (RadioGroup) findViewById(R.id.language);
		
		Resources resources = getResources();
		DisplayMetrics displayMetric = resources.getDisplayMetrics();
		
		Configuration configuration = resources.getConfiguration();
		
		// When no button is checked, the checked id matches no case and English is used.
		String locale = "en";
		switch(languageGroup.getCheckedRadioButtonId())
		{
			case R.id.language_english:
				locale = "en";
				break;
			case R.id.language_dutch:
				locale = "nl";
				break;
			case R.id.language_german:
				locale = "de";
				break;
		}
		
		configuration.locale = new Locale(locale);			
		resources.updateConfiguration(configuration, displayMetric);
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("locale", locale);
		// commit writes the preference synchronously, so the saved locale is already stored before
		// the next screen starts.
		editor.commit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (resultCode)
		{
			case MainActivity.RESULT_CLOSE_ALL:
			{
				// The close-all result is passed on to this activity's caller before finishing, so
				// one result from a deeper screen can close the whole chain.
				setResult(MainActivity.RESULT_CLOSE_ALL);
				
				finish();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}

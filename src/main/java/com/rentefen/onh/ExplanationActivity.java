/*
 * Shows the explanation screen, whose next arrow records a "started" flag in default shared
 * preferences and then opens MapsActivity for result; a RESULT_CLOSE_ALL from that child closes
 * this screen too.
 */
package com.rentefen.onh;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.rentefen.onh.ui.ArrowButton;

public class ExplanationActivity extends DialogActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.explanation);
		
		super.onCreate(savedInstanceState, 4, 4);
		
		ArrowButton next = (ArrowButton)findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				// The flag is committed synchronously, so it is written before the map screen
				// starts.
				editor.putBoolean("started", true);
				editor.commit();
				
				Intent intent = new Intent(ExplanationActivity.this, MapsActivity.class);
				startActivityForResult(intent, MainActivity.RESULT_CLOSE_ALL);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child result of RESULT_CLOSE_ALL is passed up and this screen closes, so the whole stack
		// unwinds.
		switch (resultCode) {
			case MainActivity.RESULT_CLOSE_ALL:
				setResult(MainActivity.RESULT_CLOSE_ALL);
				finish();
				break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Inflates whatever layout getLayout returns and makes its settings_back button finish the screen,
 * so a subclass reuses the whole screen by overriding getLayout alone.
 */
package com.rentefen.onh;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 * Shows a text screen from the settings; its back button closes it.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());

		ImageButton backButton = (ImageButton) findViewById(R.id.settings_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * onCreate reads this before looking up settings_back, so any layout returned here must
	 * contain that button.
	 */
	protected int getLayout() {
		return R.layout.about;
	}
}

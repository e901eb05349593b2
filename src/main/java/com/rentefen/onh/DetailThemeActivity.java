/*
 * Fills three text views from the launching intent's extras, read under the TITLE, TYPE and
 * DESCRIPTION keys, and finishes on the back button. It keeps no state of its own, so all content
 * must arrive with the intent.
 */
package com.rentefen.onh;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.rentefen.onh.ui.FettTextView;
import com.rentefen.onh.ui.NormalTextView;

/**
 * Detail screen for a theme. Title, type label and description come from intent extras.
 */
public class DetailThemeActivity extends BaseActivity {

	/**
	 * The caller must put strings under these same names, because the screen reads each one with
	 * getString.
	 */
	protected static final String TITLE = "title";
	protected static final String TYPE = "type";
	protected static final String DESCRIPTION = "description";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_theme);

		// With no extras at all, getExtras returns null and the first read below fails, so a
		// caller must pass at least one of these keys.
		Bundle extras = getIntent().getExtras();

		FettTextView titleView = (FettTextView) findViewById(R.id.detail_name);
		// A key that is missing only yields null from getString for that one view.
		titleView.setText(extras.getString(TITLE));

		FettTextView typeView = (FettTextView) findViewById(R.id.detail_type);
		typeView.setText(extras.getString(TYPE));

		NormalTextView desc = (NormalTextView) findViewById(R.id.detail_description);
		desc.setText(extras.getString(DESCRIPTION));

		ImageButton back = (ImageButton) findViewById(R.id.detail_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				finish();
			}
		});
	}

}

/*
 * Base for the numbered dialog steps. A subclass inflates its layout first and then calls the
 * three-argument onCreate, which wires an optional back button and writes the step label.
 */
package com.rentefen.onh;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.rentefen.onh.ui.ArrowButton;

public class DialogActivity extends BaseActivity {

	public void onCreate(Bundle savedInstanceState, int step, int total) {
		super.onCreate(savedInstanceState);

		ArrowButton backButton = (ArrowButton) findViewById(R.id.back);

		if (backButton != null) {
			backButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		TextView pagination = (TextView) findViewById(R.id.pagination);
		// For example, step 3 of total 4 gives "3 / 4".
		pagination.setText(step + " / " + total);
	}

	@Override
	public void onBackPressed() {
		// The system back key is ignored when the layout has no back button or that button is
		// disabled.
		ArrowButton backButton = (ArrowButton) findViewById(R.id.back);

		if (backButton != null && backButton.isEnabled())
			super.onBackPressed();
	}
}

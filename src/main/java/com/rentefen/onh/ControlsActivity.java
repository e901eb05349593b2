/*
 * Shows a walkthrough pager with dot indicators over a copy of the camera controls. In this copy,
 * the filter button is dimmed and inert, and both settings buttons just close the screen. The maps
 * button also closes it, but returns RESULT_CLOSE_ALL, so the caller can tell that exit apart.
 */
package com.rentefen.onh;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentefen.onh.data.WalkthroughPagerAdapter;

public class ControlsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.controls);
		
		WalkthroughPagerAdapter adapter = new WalkthroughPagerAdapter();
		
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		final LinearLayout pagination = (LinearLayout) findViewById(R.id.walkthrough_pagination);
		
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		// The dot logic matches the walkthrough step screen: each selection or scroll re-marks the
		// whole row, so exactly one dot shows as active.
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			
			private void setPagination(int position) {
				for (int i=0;i<pagination.getChildCount();i++) {
					if (i != position) {
						ImageView pag = (ImageView) pagination.getChildAt(i); 
						pag.setImageResource(R.drawable.pagination_inactive);
					}
				}
				
				ImageView pag = (ImageView) pagination.getChildAt(position); 
				pag.setImageResource(R.drawable.pagination_active);
			}
			
			@Override
			public void onPageSelected(int position) {
				setPagination(position);
			}
			
			@Override
			public void onPageScrolled(int position, float offsetfactor, int positionOffsetPixels) {
				// Math.round rounds halves up. For example, on page 0 with offset 0.5, round(0.5)
				// = 1, so dot 1 lights as soon as the swipe reaches the midpoint.
				int curpos = position + Math.round(offsetfactor);
				setPagination(curpos);
			}
			
			@Override
			public void onPageScrollStateChanged(int position) {}
		});
		
		ImageButton filter = (ImageButton) findViewById(R.id.filter_button);
		// The int alpha ranges from 0 to 255, so 64 leaves the button at about a quarter opacity.
		// No listener is attached, so it is shown but does nothing.
		filter.setAlpha(64);
		
		ImageButton settingsButton = (ImageButton) findViewById(R.id.settings_button);
		settingsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		ImageButton settingsBack = (ImageButton) findViewById(R.id.settings_back);
		settingsBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		Button mapsButton = (Button) findViewById(R.id.maps_button);
		mapsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the maps button returns RESULT_CLOSE_ALL. The other exits leave the default
				// result.
				ControlsActivity.this.setResult(MainActivity.RESULT_CLOSE_ALL);
				finish();
			}
			
		});
		
	}
	
}

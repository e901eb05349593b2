/*
 * Shows step 3 of 4 of a dialog-style walkthrough. A pager of walkthrough pages has a row of dot
 * indicators, and a next button opens the explanation step. The dots follow the pager while it
 * scrolls, not only once a page settles.
 */
package com.rentefen.onh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentefen.onh.data.WalkthroughPagerAdapter;
import com.rentefen.onh.ui.ArrowButton;

public class ChooseActivity extends DialogActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The layout must be set before the three-argument onCreate. That method looks up the back
		// button and the pagination text, which exist only after inflation.
		setContentView(R.layout.choose);
		super.onCreate(savedInstanceState, 3, 4);
		
		WalkthroughPagerAdapter adapter = new WalkthroughPagerAdapter();
		
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		final LinearLayout pagination = (LinearLayout) findViewById(R.id.walkthrough_pagination);
		
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			
			// Marks every dot inactive except the one at position, then marks that one active. The
			// dot row is expected to have at least as many children as the pager has pages.
			private void setPagination(final int position) {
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
			public void onPageSelected(final int position) {
				setPagination(position);
			}
			
			@Override
			public void onPageScrolled(final int position, final float offsetfactor, final int positionOffsetPixels) {
				// Rounding moves the highlight at the halfway point. On page 1, an offset of 0.4
				// keeps dot 1, while 0.6 gives 1 + 1 = dot 2.
				int curpos = position + Math.round(offsetfactor);
				setPagination(curpos);
			}
			
			@Override
			public void onPageScrollStateChanged(final int position) {}
		});
		
		ArrowButton next = (ArrowButton) findViewById(R.id.next);
		next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(ChooseActivity.this, ExplanationActivity.class);
				startActivityForResult(intent, MainActivity.RESULT_CLOSE_ALL);
			}
		});
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The switch is on resultCode, not requestCode. RESULT_CLOSE_ALL from the explanation step
		// is passed up and this screen closes, so the steps unwind together.
		switch (resultCode) {
		case MainActivity.RESULT_CLOSE_ALL:
			setResult(MainActivity.RESULT_CLOSE_ALL);
			finish();
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}

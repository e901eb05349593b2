/*
 * Pager adapter for a five-page walkthrough. Each page is inflated from a fixed layout when the
 * ViewPager asks for it, added to the pager, and removed again when it is paged out. The inflated
 * view itself serves as the page key.
 */
package com.rentefen.onh.data;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.rentefen.onh.R;

public class WalkthroughPagerAdapter extends PagerAdapter {

	/**
	 * Layout ids in display order; getCount and the position index both rely on this array.
	 */
	private int[] _pages = new int[5];

	public WalkthroughPagerAdapter() {
		_pages[0] = R.layout.walkthrough_1;
		_pages[1] = R.layout.walkthrough_2;
		_pages[2] = R.layout.walkthrough_3;
		_pages[3] = R.layout.walkthrough_4;
		_pages[4] = R.layout.walkthrough_5;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = (LayoutInflater) collection.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int resId = _pages[position];
		// Inflated with no parent, then attached to the pager by the addView call below.
		View view = inflater.inflate(resId, null);

		((ViewPager) collection).addView(view, 0);

		return view;
	}

	@Override
	public void destroyItem(View holder, int index, Object item) {
		((ViewPager) holder).removeView((View) item);

	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return _pages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public void startUpdate(View container) {
	}

}

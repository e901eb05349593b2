/*
 * Stand-in for the old Google Maps v1 add-on's MapView (not served by any registry here): a plain
 * view group that draws no map.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Extends FrameLayout, unlike the real MapView, which extends ViewGroup directly.
 */
public class MapView extends FrameLayout {
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

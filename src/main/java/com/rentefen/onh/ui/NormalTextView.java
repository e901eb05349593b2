/*
 * TextView with the Normal asset font and lines spaced at 1.7 times the font's normal line height,
 * with no fixed extra spacing.
 */
package com.rentefen.onh.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class NormalTextView extends TextView {
	public NormalTextView(Context context, AttributeSet attrs) {    
		super(context, attrs);  

		Typeface fontNormal = Typeface.createFromAsset(context.getAssets(), "fonts/SchulbuchNord-Normal.ttf");
		this.setTypeface(fontNormal);
		this.setLineSpacing(0, 1.7f);
	}
}

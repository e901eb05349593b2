/*
 * RadioButton that sets the Normal asset font at construction, matching the Normal buttons,
 * checkboxes and text views.
 */
package com.rentefen.onh.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class NormalRadioButton extends RadioButton {
	public NormalRadioButton(Context context, AttributeSet attrs) {    
		super(context, attrs);  

		Typeface fontNormal = Typeface.createFromAsset(context.getAssets(), "fonts/SchulbuchNord-Normal.ttf");
		this.setTypeface(fontNormal);
	}
}

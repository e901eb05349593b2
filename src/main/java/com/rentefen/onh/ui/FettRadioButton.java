/*
 * RadioButton that sets its typeface to the Fett asset font in its constructor, before any text is
 * drawn.
 */
package com.rentefen.onh.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class FettRadioButton extends RadioButton {
	public FettRadioButton(Context context, AttributeSet attrs) {    
		super(context, attrs);  

		// Loads the Fett face from assets on every construction.
		Typeface fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/SchulbuchNord-Fett.ttf");
		this.setTypeface(fontBold);
	}
}

/*
 * Button whose typeface is set to the Fett font, loaded from assets when it is built, so every
 * instance uses that face.
 */
package com.rentefen.onh.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class FettButton extends Button {
	public FettButton(Context context, AttributeSet attrs) {    
		super(context, attrs);  

		Typeface fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/SchulbuchNord-Fett.ttf");
		this.setTypeface(fontBold);
}
}

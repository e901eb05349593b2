/*
 * CheckBox that uses the Normal asset font, with extra left padding whose size depends on the
 * platform version.
 */
package com.rentefen.onh.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class NormalCheckBox extends CheckBox {
	public NormalCheckBox(Context context, AttributeSet attrs) {    
		super(context, attrs);  

		Typeface fontNormal = Typeface.createFromAsset(context.getAssets(), "fonts/SchulbuchNord-Normal.ttf");
		this.setTypeface(fontNormal);
		
		int sdk = android.os.Build.VERSION.SDK_INT;
		
		float scale = getResources().getDisplayMetrics().density;
		
		if(sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) 
		{
			// Adds 10dp on API 17 and later, or 65dp before that. The dp value is converted and
			// rounded, so a density of 1.5 gives 10*1.5+0.5 = 15.5, truncated to 15px.
			this.setPadding(this.getPaddingLeft()+(int)(10 * scale + 0.5f),this.getPaddingTop(),this.getPaddingRight(),this.getPaddingBottom()) ;
		}
		else
		{
			this.setPadding(this.getPaddingLeft()+(int)(65 * scale + 0.5f),this.getPaddingTop(),this.getPaddingRight(),this.getPaddingBottom()) ;
		}
	}
}

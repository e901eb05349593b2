package com.rentefen.onh.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Needs children tagged t1 and t2; fills t1 until its height runs out, and the rest goes to t2.
 */
public class FloatTextLayout extends LinearLayout 
{
	private String _text;
	
	public FloatTextLayout(Context context, AttributeSet attrs) {    
		super(context, attrs);  
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{	
		super.onLayout(changed, l, t, r, b);
		TextView element1 = (TextView)this.findViewWithTag("t1");
		TextView element2 = (TextView)this.findViewWithTag("t2");
		
		// Captured once, so later layouts split the full text, not t1's shortened text.
		if (_text==null) _text = element1.getText().toString();
		
		final float w = element1.getWidth();
		final float h = element1.getHeight();
		float lh = element1.getLineHeight();
		float tw = 0;
		
		Paint paint = element1.getPaint();
		
		String[] str = _text.split(" ");
		
		int leni = str.length;
		
		String text = "";
		
		int posY = 0;
		
		String s = "";
		Rect rect = new Rect();
		
		for (int i = 0; i < leni; i++) 
		{
			s += " " + str[i];
			
			final String s1 = s.trim();
			
			paint.getTextBounds(s1, 0, s1.length(), rect);
			tw = rect.width();
			
			if (tw < w) text+=" "+str[i]; 
			else
			{	
				// line is full: retry this word on the next line
				i--;
				s = "";
				posY += lh;
				
				// E.g. h=100, lh=30: lines start at 0, 30, 60; one at 90 would end past 100 and stops.
				if (posY + lh > h) break;
			}
		}
		
		// strip the leading space
		text = text.trim();
				
		// whole text fits in the first view
		if (text.equals(_text))
		{
			element1.setText(text);
			element2.setText("");

		}
		// the rest continues in the second view
		else
		{
			element1.setText(text);
			// The remainder keeps the space that separated it from t1's last word.
			element2.setText(_text.substring(text.length()));

		}
	}

}

/*
 * A NormalButton that moves its compound arrow so it sits beside the centred label. The offset is
 * worked out again after each layout and each text change.
 */
package com.rentefen.onh.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class ArrowButton extends NormalButton{
	public ArrowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		update();
	}
	
	
	/**
	 * Measures the label and takes the arrow from the left slot, or else from the right slot. It
	 * then sets the arrow's bounds with a horizontal offset that places it just outside the text.
	 */
	public void update()
	{
		Rect size = new Rect();
		Paint paint = this.getPaint();
		paint.getTextBounds(getText().toString(), 0, this.getText().length(), size);
		paint.setTextAlign(Paint.Align.LEFT);
		
		int textWidth = size.width();	
		
		Drawable arrow = (this.getCompoundDrawables()[0]!=null) ? this.getCompoundDrawables()[0] : this.getCompoundDrawables()[2];
		
		int arrowWidth  = arrow.getIntrinsicWidth();
		int arrowHeight = arrow.getIntrinsicHeight();
		
		if (this.getCompoundDrawables()[0]!=null)
		{
			// The offset is half of the width left after a 40dp allowance and the text, minus the
			// arrow width. For example, a width of 300px, 40dp equal to 40px, text of 100 and an
			// arrow of 20 give (300-40-100)*0.5-20 = 60.
			int l = (int)((this.getWidth()-TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, this.getResources().getDisplayMetrics()) - textWidth) *0.5) - arrowWidth;
			arrow.setBounds(l, 0, l+arrowWidth, arrowHeight);
			this.setCompoundDrawables(arrow, null,null,null);
		}
		else
		{
			int l = (int)((this.getWidth()-TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, this.getResources().getDisplayMetrics()) - textWidth) *0.5) - arrowWidth;
			// The same offset is negated for the right slot.
			l = -l;
			arrow.setBounds(l, 0, l + arrowWidth, arrowHeight);
			this.setCompoundDrawables(null,null,arrow,null);
		}
	}
	
	public void setText(CharSequence text, BufferType type)
	{
		super.setText(text,type);
		this.update();
	}	
}

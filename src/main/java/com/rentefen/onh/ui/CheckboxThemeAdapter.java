/*
 * Adapts theme rows for a list. Each row shows a checkbox set from the row's selected flag and a
 * button that opens DetailThemeActivity with the row's title and description. When the empty flag
 * is set, every position instead returns a newly inflated, disabled placeholder.
 */
package com.rentefen.onh.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.rentefen.onh.DetailThemeActivity;
import com.rentefen.onh.R;
import com.rentefen.onh.data.ThemeListRowData;

import java.util.List;
import java.util.Map;

public class CheckboxThemeAdapter extends SimpleAdapter{

	/**
	 * When true, getView ignores the data and returns the no-themes placeholder. It is set through
	 * setEmpty.
	 */
	private boolean _empty;
	
	public CheckboxThemeAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		
		View v; 
		if (_empty)
		{
			// The placeholder is inflated anew on each call instead of reusing convertView, and it
			// is made non-interactive so it cannot be tapped.
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.theme_header_nothemes, null);
			v.setEnabled(false);
			v.setClickable(false);
			return v;
		}
		else
		{
			// A recycled placeholder has no checkbox, so it is not reused for a data row.
			if (convertView != null && convertView.findViewById(R.id.theme_content_row_checkbox) == null) convertView = null;
			v = super.getView(position, convertView, parent);
		}
		
		NormalCheckBox checkBox = (NormalCheckBox)v.findViewById(R.id.theme_content_row_checkbox);
		
		
		// The item is cast to ThemeListRowData, so the list given to the constructor must hold
		// that type.
		final ThemeListRowData data = (ThemeListRowData)this.getItem(position);
		
		checkBox.setChecked(data.getSelected());
		
		NormalButton button = (NormalButton)v.findViewById(R.id.theme_content_row_button);
		// The listener is attached again on every call because a recycled row would otherwise keep
		// the previous row's data.
		button.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				
				Intent intent = new Intent(v.getContext(), DetailThemeActivity.class);

				intent.putExtra("title",data.get("title"));
				intent.putExtra("type",v.getContext().getString(R.string.download_theme_content));
				intent.putExtra("description",data.get("description"));
				v.getContext().startActivity(intent);
			}
		});
		
		return v;
	}

	public void setEmpty(boolean value)
	{
		_empty = value;
	}
}

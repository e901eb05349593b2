/*
 * SimpleAdapter first binds the row's text from the map keys, and then the checkbox is set from
 * the item's getSelected flag. Each redraw of a row therefore reflects the item's current
 * selection.
 */
package com.rentefen.onh.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.rentefen.onh.R;
import com.rentefen.onh.data.CategoryListRowData;

import java.util.List;
import java.util.Map;

/**
 * Rows must be CategoryListRowData items; each row's checkbox shows its selection.
 */
public class CheckboxCategoryAdapter extends SimpleAdapter {

	public CheckboxCategoryAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		NormalCheckBox checkBox = (NormalCheckBox) v.findViewById(R.id.category_content_row_checkbox);
		// The checkbox is set on every call because a recycled convertView still holds the
		// previous row's checked state. The cast fails for items that are not CategoryListRowData.
		checkBox.setChecked(((CategoryListRowData) getItem(position)).getSelected());

		return v;
	}
}

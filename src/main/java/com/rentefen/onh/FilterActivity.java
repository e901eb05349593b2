/*
 * Lets the user pick theme and category filters in one list, which a header radio group switches
 * between two checkbox adapters. Rows are built in onCreate from RegionManager's downloaded themes
 * and all of its categories, preselecting the ids RegionManager already holds as filtered. A tap
 * toggles the row's checkbox and the row data together. Each button closes through finish(), which
 * gathers the selected ids from both adapters, stores them back in RegionManager and returns them
 * as extras with result code 1.
 */
package com.rentefen.onh;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import com.rentefen.onh.data.CategoryData;
import com.rentefen.onh.data.CategoryListRowData;
import com.rentefen.onh.data.ThemeData;
import com.rentefen.onh.data.ThemeListRowData;
import com.rentefen.onh.regionmanager.RegionManager;
import com.rentefen.onh.ui.CheckboxCategoryAdapter;
import com.rentefen.onh.ui.CheckboxThemeAdapter;
import com.rentefen.onh.ui.NormalCheckBox;

import java.util.ArrayList;

public class FilterActivity extends BaseActivity {
	
	/**
	 * Extra keys under which finish() returns the selected theme ids and category ids.
	 */
	public static String FILTERED = "filtered";
	public static String CATEGORY_FILTERED = "category_filtered";
	
	protected SimpleAdapter _currentAdapter;
	private CheckboxThemeAdapter _themeAdapter;
	private CheckboxCategoryAdapter _categoryAdapter;
	
	/**
	 * Map theme and category ids to their positions in the data lists, filled in onCreate.
	 */
	private SparseIntArray _themeIndex;
	private SparseIntArray _categoryIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, which is why it comes ahead of
		// the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		setContentView(R.layout.filter);
		
		final ListView list = (ListView)findViewById(R.id.themes);
		if (list != null) {
			ArrayList<ThemeListRowData> themeItems = new ArrayList<ThemeListRowData>();

			_themeIndex = new SparseIntArray();
			ArrayList<Integer> filtered = RegionManager.getInstance(getApplicationContext()).getFiltered();
			ArrayList<ThemeData> themes = RegionManager.getInstance(getApplicationContext()).getThemes();
			for (ThemeData theme: themes) {
				// Only themes that are already downloaded can be filtered.
				if (theme.getDownloaded()) {
					ThemeListRowData item = new ThemeListRowData(theme.getName(), theme.getId(), false);
					item.put("description", theme.getThemeInfo(getApplicationContext()));
					
					// filtered holds theme ids; a match preselects the checkbox.
					if (filtered.contains(item.getThemeId())) {
						item.setSelected(true);
					}
					
					_themeIndex.put(theme.getId(), themeItems.size());
					themeItems.add(item);
				}
			}
			
			// With no downloaded themes, a single placeholder row with a null title and id 0 is
			// shown through the no-themes layout, bound to no views, and the adapter is marked
			// empty.
			if(themeItems.size() == 0) {
				themeItems.add(new ThemeListRowData(null, 0, false));
				
				_currentAdapter = _themeAdapter = new CheckboxThemeAdapter(this, themeItems, R.layout.theme_header_nothemes, new String[]{}, new int[]{});
				_themeAdapter.setEmpty(true);
			} else {
				_currentAdapter = _themeAdapter = new CheckboxThemeAdapter(this, themeItems, R.layout.theme_content_row, new String[]{"title"}, new int[]{R.id.theme_content_row_checkbox});
			}
			
			
			ArrayList<CategoryListRowData> categoryItems = new ArrayList<CategoryListRowData>();

			_categoryIndex = new SparseIntArray();
			ArrayList<Integer> categories = RegionManager.getInstance(getApplicationContext()).getCategoryFiltered();
			ArrayList<CategoryData> allCategories = RegionManager.getInstance(getApplicationContext()).getCategories();
			// All categories are listed, whatever their download state.
			for (CategoryData category: allCategories) {
				CategoryListRowData item = new CategoryListRowData(category.getName(), category.getId(), false);
				
				if (categories.contains(item.getCategoryId())) {
					item.setSelected(true);
				}
				
				_categoryIndex.put(category.getId(), categoryItems.size());
				categoryItems.add(item);
			}

			_categoryAdapter = new CheckboxCategoryAdapter(this, categoryItems, R.layout.category_content_row, new String[]{"title"}, new int[]{R.id.category_content_row_checkbox});
			
			LinearLayout header = (LinearLayout)getLayoutInflater().inflate(R.layout.filter_content_info, null);
			
			RadioGroup regionGroup = (RadioGroup)header.findViewById(R.id.list_type);
			regionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.theme_button) {
						_currentAdapter = _themeAdapter;
						list.setAdapter(_themeAdapter);
					}
					else {
						_currentAdapter = _categoryAdapter;
						list.setAdapter(_categoryAdapter);
					}
				}
			});
			
			
			header.setEnabled(false);
			header.setClickable(false);
			// Non-selectable header, so list position p is adapter item p-1 in the click handler.
			list.addHeaderView(header, null, false);

			// Starts on the theme adapter, or on the placeholder when there are no themes.
			list.setAdapter(_currentAdapter);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					if(_currentAdapter == _themeAdapter)
					{
						NormalCheckBox checkBox = (NormalCheckBox)view.findViewById(R.id.theme_content_row_checkbox);
						// The view's checked state is flipped first and then copied into the row
						// data, which is what finish() reads.
						checkBox.setChecked(!checkBox.isChecked());
						
						ThemeListRowData row = ((ThemeListRowData)_currentAdapter.getItem(position-1));
						row.setSelected(checkBox.isChecked());
					} else {
						NormalCheckBox checkBox = (NormalCheckBox)view.findViewById(R.id.category_content_row_checkbox);
						checkBox.setChecked(!checkBox.isChecked());
						
						CategoryListRowData row = ((CategoryListRowData)_currentAdapter.getItem(position-1));
						row.setSelected(checkBox.isChecked());						
					}
				}
			});

			ImageButton filterButton = (ImageButton)findViewById(R.id.filter_button);
			filterButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			ImageButton settingsButton = (ImageButton)findViewById(R.id.settings_button);
			settingsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FilterActivity.this, SettingsActivity.class);
					
					// Settings opens and this screen then finishes, so the current selection is
					// saved on the way out.
					startActivity(intent);
					
					finish();
				}
			});
		}

		Button mapsButton = (Button)findViewById(R.id.maps_button);
		mapsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void finish() {
		final ListView list = (ListView)findViewById(R.id.themes);
		// The adapters exist only when onCreate found the list, so the same check guards reading
		// them.
		if (list != null) {
			
			int count = _themeAdapter.getCount();
			ThemeListRowData theme;
			
			ArrayList<Integer> filters = new ArrayList<Integer>();
			int i;
			// Selection is read from the row data rather than the views, so rows scrolled off
			// screen count too.
			for(i=0;i<count;i++) {
				theme = (ThemeListRowData) _themeAdapter.getItem(i);
				if(theme.getSelected()) {
					filters.add(theme.getThemeId());
				}
			}
			
			count = _categoryAdapter.getCount();
			CategoryListRowData category;
			
			ArrayList<Integer> categories = new ArrayList<Integer>();
			for(i=0;i<count;i++) {
				category = (CategoryListRowData) _categoryAdapter.getItem(i);
				if(category.getSelected()) {
					categories.add(category.getCategoryId());
				}
			}
			
			Intent intent = new Intent();
			intent.putExtra(FILTERED, filters);
			intent.putExtra(CATEGORY_FILTERED, categories);
			
			// RegionManager is updated as well as the result, so the next FilterActivity
			// preselects these ids.
			RegionManager.getInstance(getApplicationContext()).setFiltered(filters);
			RegionManager.getInstance(getApplicationContext()).setCategoryFiltered(categories);
			
			// Result code 1, with both id lists as extras.
			setResult(1, intent);
		}
		
		super.finish();
	}
}

/*
 * Shows a download list in two modes, regions and themes. Each row carries a distance from the
 * user's last known location and a button label, and a header radio group swaps which adapter the
 * list uses. Tapping a row asks RegionManager to load that region or theme. While the screen is
 * resumed, a listener from RegionManager rewrites the row labels to wait, a percentage, done or
 * error, and on completion records a timestamp and marks the matching entry downloaded. _blocked
 * is raised when a download starts and cleared on completion or error, and finish() refuses to
 * close while it and RegionManager.isUpdating both hold.
 */
package com.rentefen.onh;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import com.google.android.gms.maps.model.LatLng;
import com.rentefen.onh.data.ListData;
import com.rentefen.onh.data.ListRowData;
import com.rentefen.onh.data.RegionData;
import com.rentefen.onh.data.RegionListRowData;
import com.rentefen.onh.data.ThemeData;
import com.rentefen.onh.data.ThemeListRowData;
import com.rentefen.onh.regionmanager.ONHLocationManager;
import com.rentefen.onh.regionmanager.OnRegionManagerObjectListener;
import com.rentefen.onh.regionmanager.RegionManager;
import com.rentefen.onh.ui.ArrowButton;
import com.rentefen.onh.ui.FettButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DownloadContentActivity extends DialogActivity {

	/**
	 * Whichever of the two adapters the list currently shows; the click handler and
	 * setButtonLabelForRegionId compare it by identity to decide which kind of row they are
	 * handling.
	 */
	protected SimpleAdapter _currentAdapter;
	private SimpleAdapter _regionAdapter;
	private SimpleAdapter _themeAdapter;
	
	/**
	 * Maps a region or theme id to its index in the adapter's data list, header not counted,
	 * filled while the rows are built in onCreate.
	 */
	private SparseIntArray _regionIndex;
	private SparseIntArray _themeIndex;
	
	/**
	 * True from a download's start callback until its completion or error callback; finish()
	 * consults it.
	 */
	private boolean _blocked;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.download_content);
		
		super.onCreate(savedInstanceState, 2, 4);
		
		final ListView list = (ListView)findViewById(R.id.download_content_list);
		if (list != null) {
			
			ArrayList<ListRowData> regionItems = new ArrayList<ListRowData>();
			
			// Null when no fix is known; then no distances are computed and every row gets
			// distance -1.
			LatLng me = ONHLocationManager.getInstance(getApplicationContext()).lastKnownLocation;
			_regionIndex = new SparseIntArray();
			ArrayList<RegionData> cities = RegionManager.getInstance(getApplicationContext()).getCities();
			// Distances in metres from Location.distanceBetween, keyed by region id; a region
			// without a center gets no entry.
			final SparseArray<Float> regionDistancesToUser = new SparseArray<Float>();
			float distance;
			boolean sortRegions = false;
			if (me != null) {
				// distanceBetween writes the distance into results[0], so one array is reused for
				// every region.
				float[] results = new float[1];
				for (RegionData region: cities) {
					if (region.getCenter() != null) {
						Location.distanceBetween(me.latitude, me.longitude, region.getCenter().latitude, region.getCenter().longitude, results);
						regionDistancesToUser.put(region.getId(), results[0]);
					}
				}
				
				if(sortRegions)
				{
					Collections.sort(cities, new Comparator<RegionData>() {
						
						@Override
						public int compare(RegionData lhs, RegionData rhs) {
							float distanceLHS = regionDistancesToUser.get(lhs.getId());
							float distanceRHS = regionDistancesToUser.get(rhs.getId());
							
							return (int)(distanceLHS - distanceRHS);
						}
					});
				}
			}
			
			for (RegionData region: cities) {
				// -1 marks a row with no known distance, because either the location or the
				// region's center is missing.
				distance = -1;
				if(regionDistancesToUser.get(region.getId())!=null)
					distance = regionDistancesToUser.get(region.getId());
				
				ListRowData item = new RegionListRowData(region.getName(), region.getZipSize(), distance, region.getId(), getString(R.string.download_button_download));
				
				// The index is recorded before the add, so it equals the row's position in
				// regionItems.
				_regionIndex.put(region.getId(), regionItems.size());
				regionItems.add(item);
			}

			// Rows bind the keys title, subtitle and button to the three row views; the region
			// adapter is the one shown first.
			_currentAdapter = _regionAdapter = new SimpleAdapter(this, regionItems, R.layout.download_content_row, new String[]{"title", "subtitle", "button"}, new int[]{R.id.download_content_row_title, R.id.download_content_row_subtitle, R.id.download_content_row_button});

			
			ArrayList<ListRowData> themeItems = new ArrayList<ListRowData>();
			
			_themeIndex = new SparseIntArray();
			ArrayList<ThemeData> themes = RegionManager.getInstance(getApplicationContext()).getThemes();
			final SparseArray<Float> themeDistancesToUser = new SparseArray<Float>();
			if (me != null) {
				float[] results = new float[1];
				for (ThemeData theme: themes) {
					if(theme.getCenter() != null) {
						Location.distanceBetween(me.latitude, me.longitude, theme.getCenter().latitude, theme.getCenter().longitude, results);
						themeDistancesToUser.put(theme.getId(), results[0]);
					}
				}
				
				// Themes are reordered nearest first when a location is known, so _themeIndex
				// below follows the sorted order.
				Collections.sort(themes, new Comparator<ThemeData>() {

					@Override
					public int compare(ThemeData lhs, ThemeData rhs) {
						float distanceLHS = themeDistancesToUser.get(lhs.getId());
						float distanceRHS = themeDistancesToUser.get(rhs.getId());
						
						return Float.compare(distanceLHS, distanceRHS);
					}
				});
			}
			
			for (ThemeData theme: themes) {
				distance = -1;
				if(themeDistancesToUser.get(theme.getId())!=null)
					distance = themeDistancesToUser.get(theme.getId());
				
				ListRowData item = new ThemeListRowData(theme.getName(), theme.getZipSize(), distance, theme.getId(), getString(R.string.download_button_download));
				
				_themeIndex.put(theme.getId(), themeItems.size());
				themeItems.add(item);
			}

			_themeAdapter = new SimpleAdapter(this, themeItems, R.layout.download_content_row, new String[]{"title", "subtitle", "button"}, new int[]{R.id.download_content_row_title, R.id.download_content_row_subtitle, R.id.download_content_row_button});

			
			LinearLayout header = (LinearLayout)getLayoutInflater().inflate(R.layout.download_content_info, null);

			RadioGroup regionGroup = (RadioGroup)header.findViewById(R.id.list_type);
			regionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Any checked id other than region_button selects the theme list.
					if (checkedId == R.id.region_button) {
						DownloadContentActivity.this._currentAdapter = DownloadContentActivity.this._regionAdapter;
						list.setAdapter(DownloadContentActivity.this._regionAdapter);
					}
					else {
						DownloadContentActivity.this._currentAdapter = DownloadContentActivity.this._themeAdapter;
						list.setAdapter(DownloadContentActivity.this._themeAdapter);
					}
				}
			});
			header.setEnabled(false);
			header.setClickable(false);
			// Added as a non-selectable header, so list position p is adapter item p-1; both the
			// click handler and setButtonLabelForRegionId rely on this one-row offset.
			list.addHeaderView(header, null, false);

			// Matches _currentAdapter, which was set to the region adapter above.
			list.setAdapter(_regionAdapter);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					if (_currentAdapter == _regionAdapter) {
						FettButton button = (FettButton)view.findViewById(R.id.download_content_row_button);
						// A row already labelled done is not loaded again; the label text itself
						// serves as the state check.
						if (!button.getText().equals(getString(R.string.download_button_done))) {
							button.setText(getString(R.string.download_button_wait));
							
							// position counts the header row, so list position 3 is adapter item
							// 2.
							RegionListRowData map = ((RegionListRowData)_regionAdapter.getItem(position-1));
							// The label goes into the row data as well as onto the visible button,
							// since the list rebinds rows from the adapter data.
							map.setLabel(getString(R.string.download_button_wait));
							
							RegionManager.getInstance(view.getContext()).loadRegionById(getApplicationContext(), map.getRegionId());
						}
					}
					else if (_currentAdapter == _themeAdapter) {
						FettButton button = (FettButton)view.findViewById(R.id.download_content_row_button);
						if (!button.getText().equals(getString(R.string.download_button_done))) {
							button.setText(getString(R.string.download_button_wait));
							
							ThemeListRowData map = ((ThemeListRowData)_themeAdapter.getItem(position-1));
							map.setLabel(getString(R.string.download_button_wait));
							RegionManager.getInstance(view.getContext()).loadThemeById(getApplicationContext(), map.getThemeId());
						}
					}
				}
			});

			ArrowButton next = (ArrowButton)findViewById(R.id.next);
			next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Started for result so that a RESULT_CLOSE_ALL coming back reaches
					// onActivityResult.
					Intent intent = new Intent(DownloadContentActivity.this, ChooseActivity.class);
					startActivityForResult(intent, MainActivity.RESULT_CLOSE_ALL);
				}
			});
		}
	}

	/**
	 * Updates the on-screen button, when its row is visible, and the row data, but only for an id
	 * belonging to the list currently shown; an event for the other list is dropped.
	 */
	private void setButtonLabelForRegionId(int regionId, String label) {
		final ListView list = (ListView)findViewById(R.id.download_content_list);
		int position;
		// Ids below 128 are regions, the others are themes
		if (_currentAdapter == _regionAdapter) {
			if (regionId >= 128) {
				return;
			}
			position = _regionIndex.get(regionId);
		}
		else {
			if (regionId < 128) {
				return;
			}
			
			position = _themeIndex.get(regionId);
		}
		
		// Converts an adapter index to a child index: plus one for the header, minus the first
		// visible position. Example: item 5 with first visible position 3 is child 3. An
		// off-screen row yields null, and only the data is updated.
		View row = list.getChildAt(position+1-list.getFirstVisiblePosition());
		if (row != null) {
			FettButton button = (FettButton)row.findViewById(R.id.download_content_row_button);
			if (button != null) {
				button.setText(label);
				// postInvalidate schedules the redraw through the view's message queue.
				button.postInvalidate();
			}
		}

		// No header offset here, because position is already an adapter index taken from the index
		// map.
		ListRowData regionData = ((ListRowData)_currentAdapter.getItem(position));
		regionData.setLabel(label);
	}
	
	/**
	 * Built fresh in each onResume and handed to RegionManager, which calls these methods with the
	 * id of the region or theme being loaded.
	 */
	private OnRegionManagerObjectListener getRegionManagerObjectListener() {
		return new OnRegionManagerObjectListener() {
			
			@Override
			public void onRegionManagerStart(Integer id) {
				setButtonLabelForRegionId(id, getString(R.string.download_button_wait));
				_blocked = true;
			}
			
			@Override
			public void onRegionManagerProgress(Integer id, Integer progress) {
				// Shown as, for example, "42%".
				setButtonLabelForRegionId(id, progress+"%");
			}
			
			@Override
			public void onRegionManagerComplete(Integer id, Object data) {
				setButtonLabelForRegionId(id, getString(R.string.download_button_done));
				
				ArrayList<? extends ListData> list = null;

				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

				// Seconds since the epoch, stored under "REGION_<id>" or "THEME_<id>" (for example
				// "REGION_3"). The prefix follows the id range, whichever list is showing.
				int timeStamp = (int)(System.currentTimeMillis() / 1000);
				if (id < 128) {
					list = RegionManager.getInstance(getApplicationContext()).getCities();
					editor.putInt("REGION_"+id, timeStamp);
				}
				else {
					list = RegionManager.getInstance(getApplicationContext()).getThemes();
					editor.putInt("THEME_"+id, timeStamp);
				}
				// commit writes synchronously, so the timestamp is stored before the entries are
				// flagged.
				editor.commit();

				// Every entry whose id equals the completed id is flagged downloaded and set to
				// parse again.
				for (ListData region : list) {
					if (id.equals(region.getId())) {
						region.setDownloaded(true);
						region.setForceParse(true);
					}
				}
				
				_blocked = false;
			}
			
			@Override
			public void onRegionManagerError(Integer id, String message) {
				setButtonLabelForRegionId(id, getString(R.string.download_button_error));
				// An error also clears the block, so the screen can be closed again.
				_blocked = false;
			}
		};
	}
	
	@Override
	public void finish() {
		// While a download runs, closing is ignored, including the finish() from onActivityResult.
		// A download that ended while this screen was paused reached no listener to clear it.
		_blocked = _blocked && RegionManager.getInstance(getApplicationContext()).isUpdating;
		if(!_blocked)
		{
			super.finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The listener is attached only between onResume and onPause, so progress that arrives
		// while the screen is paused is not shown here.
		RegionManager.getInstance(getApplicationContext()).setObjectListener(getRegionManagerObjectListener());
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Detached so RegionManager stops calling into this screen while it is paused.
		RegionManager.getInstance(getApplicationContext()).setObjectListener(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode, not requestCode. A child closing with RESULT_CLOSE_ALL makes
		// this screen close with it as well, unwinding the chain.
		switch (resultCode) {
			case MainActivity.RESULT_CLOSE_ALL:
				setResult(MainActivity.RESULT_CLOSE_ALL);
				finish();
				break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Loads the region data that the app needs before it can go on, and tells the user whether it
 * worked. onResume starts the flow: if cities are already cached it jumps straight to
 * DownloadContentActivity; otherwise it registers a version listener and an object listener on the
 * RegionManager singleton, then asks for the version. A version result that needs an update hands
 * off to UpdateGateActivity, and any other result chains the loads of cities, categories and
 * themes. Any error clears both listeners and shows the connect message.
 */
package com.rentefen.onh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentefen.onh.data.RegionData;
import com.rentefen.onh.regionmanager.ONHLocationManager;
import com.rentefen.onh.regionmanager.OnRegionManagerObjectListener;
import com.rentefen.onh.regionmanager.OnRegionManagerVersionListener;
import com.rentefen.onh.regionmanager.RegionManager;
import com.rentefen.onh.ui.ArrowButton;

import java.util.ArrayList;

public class OfflineActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.offline);
		
		ArrowButton nextButton = (ArrowButton) findViewById(R.id.continue_button);
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				nextIntent();
			}
		});
	}
	
	private void nextIntent()
	{
		// The activity is finished before the next one starts, so Back from
		// DownloadContentActivity does not return here.
		finish();
		
		Intent intent = new Intent(this, DownloadContentActivity.class);
		startActivity(intent);
	}
	
	protected void noInternet()
	{
		addText(getString(R.string.offline_connect));
	}
	
	protected void dataLoaded()
	{
		addText(getString(R.string.offline_done));
		
		LinearLayout topPanel = (LinearLayout) findViewById(R.id.bottom_view_normal);
		topPanel.setVisibility(View.GONE);
		
		LinearLayout bottomPanel = (LinearLayout) findViewById(R.id.bottom_view_done);
		bottomPanel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Each call replaces the whole text with the base info string plus one status string, so
	 * messages never pile up.
	 */
	private void addText(String extra)
	{
		TextView offlineInfo = (TextView) findViewById(R.id.offline_info);
		String base = getString(R.string.offline_info);
		offlineInfo.setText(base + extra);
	}
	
	@Override
	protected void onResume()
	{	
		addText(getString(R.string.offline_trying));
		
		// A non-empty city list means the data was loaded earlier, so the network steps are
		// skipped.
		ArrayList<RegionData> cities = RegionManager.getInstance(getApplicationContext()).getCities();
		if(cities.size() > 0)
		{
			nextIntent();
		}
		else
		{
			RegionManager.getInstance(getApplicationContext()).setVersionListener(new OnRegionManagerVersionListener()
			{	
				@Override public void onRegionManagerComplete(Boolean update, Boolean force)
				{
					// The listener removes itself first, so a later version result cannot run this
					// flow again.
					RegionManager.getInstance(getApplicationContext()).setVersionListener(null);
					
					// Either an optional or a forced update goes to the update gate, and the force
					// flag is passed on so that screen can tell the two apart.
					if(force || update)
					{
						RegionManager.getInstance(getApplicationContext()).setObjectListener(null);
						finish();
						
						Intent intent = new Intent(OfflineActivity.this, UpdateGateActivity.class);
						intent.putExtra("force", force);
						startActivity(intent);
					}
					else
					{
						RegionManager.getInstance(getApplicationContext()).loadCities();
					}
				}
				
				@Override public void onRegionManagerError(String data)
				{
					RegionManager.getInstance(getApplicationContext()).setObjectListener(null);
					RegionManager.getInstance(getApplicationContext()).setVersionListener(null);
					
					noInternet();
				}		
			});
			
			ONHLocationManager.getInstance(getApplicationContext());
			
			// Both listeners are registered before getVersion is called, so no callback can arrive
			// without a handler.
			RegionManager.getInstance(getApplicationContext()).setObjectListener(new OnRegionManagerObjectListener()
			{
				// number of loads still pending: cities, categories, themes
				int _loaded = 3;
				
				@Override public void onRegionManagerStart(Integer type)
				{
					
				}
				
				@Override public void onRegionManagerProgress(Integer type, Integer progress)
				{
					
				}
				
				@Override public void onRegionManagerComplete(Integer type, Object data)
				{
					// The count is 3 at the start: the cities result drops it to 2 and loads
					// categories, the categories result drops it to 1 and loads themes, and the
					// themes result drops it to 0 and finishes.
					_loaded--;
					if(_loaded == 0)
					{
						RegionManager.getInstance(getApplicationContext()).setObjectListener(null);
						dataLoaded();
					}
					else if(_loaded == 1)
					{
						RegionManager.getInstance(getApplicationContext()).loadThemes();
					}
					else
					{
						RegionManager.getInstance(getApplicationContext()).loadCategories();
					}
				}
				
				@Override public void onRegionManagerError(Integer type, String data)
				{
					RegionManager.getInstance(getApplicationContext()).setObjectListener(null);
					RegionManager.getInstance(getApplicationContext()).setVersionListener(null);
					
					noInternet();
				}
			});
				
			RegionManager.getInstance(getApplicationContext()).getVersion();
		}
		
		super.onResume();
	}
}

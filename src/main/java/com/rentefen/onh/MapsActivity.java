/*
 * Shows a map screen of points of interest whose markers are rebuilt on every camera change by
 * organizeItemsOnMap, which reads the shared data list, theme and category filters, and cities and
 * themes from RegionManager. At zoom 1 or higher, items on screen that overlap are merged into
 * numbered group markers. Below zoom 1 the map shows only one summary bubble per region or theme.
 * Two maps link each marker back to its item: _markers from item id to MarkerData, and _dataIndex
 * from Marker to the item's index in _data. The marker and info-window click handlers use both
 * maps to open detail screens.
 */
package com.rentefen.onh;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rentefen.onh.data.ClusteredObjectData;
import com.rentefen.onh.data.ListData;
import com.rentefen.onh.data.ONHData;
import com.rentefen.onh.data.ObjectData;
import com.rentefen.onh.data.RegionData;
import com.rentefen.onh.data.ThemeData;
import com.rentefen.onh.maps.AnnotationFactory;
import com.rentefen.onh.maps.MarkerData;
import com.rentefen.onh.maps.ONHInfoWindow;
import com.rentefen.onh.regionmanager.ONHLocationManager;
import com.rentefen.onh.regionmanager.OnONHLocationChange;
import com.rentefen.onh.regionmanager.RegionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MapsActivity extends FragmentActivity
{
	/**
	 * Null when the map fragment has no map yet; organizeItemsOnMap checks for this and does
	 * nothing.
	 */
	private GoogleMap _map;	
	/**
	 * Markers now on the map, keyed by the id of the item that represents each cluster, so each
	 * pass can tell which markers to keep, replace or add.
	 */
	private SparseArray<MarkerData> _markers;
	/**
	 * Index into _data for each marker, or -1 for group markers; click handlers skip -1. Region
	 * bubbles are never added here, so their lookup returns null.
	 */
	private HashMap<Marker, Integer> _dataIndex;
	/**
	 * True while region bubbles are shown, so the next pass at zoom 1 or higher clears them before
	 * adding item markers.
	 */
	private boolean _regionView;
	/**
	 * Items placed on the map; indices stored in _dataIndex refer to this list. It is reloaded in
	 * onActivityResult.
	 */
	private ArrayList<ObjectData> _data;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Runs before setContentView, so the layout is inflated with the locale saved in
		// preferences.
		fixLanguage();		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_view);
		
		// get map handle
		SupportMapFragment fm = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.maps);
		_map = fm.getMap();
		
		// If any map setup call throws, for example when getMap returned null, onCreate returns
		// here, and no buttons, listeners or markers are set up.
		try
		{
			_map.getUiSettings().setZoomControlsEnabled(false);
			_map.getUiSettings().setMyLocationButtonEnabled(false);
			_map.getUiSettings().setCompassEnabled(false);
			_map.getUiSettings().setRotateGesturesEnabled(false);
			_map.getUiSettings().setTiltGesturesEnabled(false);
			_map.setMyLocationEnabled(true);
			_map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
		catch( Exception e )
		{
			return;
		}
		
		// set camera position
		
		LatLng ll = ONHLocationManager.getInstance(getApplicationContext()).lastKnownLocation;
		int zoom = 16;
		
		// With no stored location the camera opens on a fixed point at zoom 9 instead of zoom 16
		// on the user.
		if( ll == null )
		{
			ll = new LatLng( 52.626746, 4.948724 );
			zoom = 9;
		}
		
		CameraPosition cameraPosition = new CameraPosition.Builder()
	    .target(ll)
	    .zoom(zoom)
	    .build();
		
		_map.moveCamera( CameraUpdateFactory.newCameraPosition( cameraPosition ) );
		
		// set filter button
		
		ImageButton btnFilter = (ImageButton) findViewById(R.id.filter_button);
		btnFilter.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent i = new Intent(MapsActivity.this, FilterActivity.class);
				startActivityForResult(i, 1);
			}
	    });
		
		// set settings button
		ImageButton btnSettings = (ImageButton) findViewById(R.id.settings_button);
		
		btnSettings.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent i = new Intent(MapsActivity.this, SettingsActivity.class);
				startActivityForResult(i, 2);
			}
	    });
		
		// Must be loaded before organizeItemsOnMap below and before any camera-change callback can
		// fire, since both read _data.
		_data = RegionManager.getInstance(this).getData();
		
		_markers = new SparseArray<MarkerData>();
		_dataIndex = new HashMap<Marker, Integer>();
		
		// set camera change listener
		_map.setOnCameraChangeListener(getCameraChangeListener());
		_map.setOnMarkerClickListener( getMarkerClickListener() );
		_map.setOnInfoWindowClickListener( getInfoWindowClickListener() );
		
		Button btnSwitch = (Button) findViewById(R.id.switch_button);
		btnSwitch.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				Intent i = new Intent(MapsActivity.this, CameraActivity.class);
				startActivityForResult(i, 2);
			}
	    });
		
		ImageButton gpsButton = (ImageButton) findViewById(R.id.gps_button);
		
		// Read again so the GPS button starts hidden when there is no stored fix; the location
		// listener shows it once a fix arrives.
		ll = ONHLocationManager.getInstance(getApplicationContext()).lastKnownLocation;
		
		gpsButton.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				// The map's own location layer may have no fix yet while the location manager has one.
				Location my = _map.getMyLocation();
				LatLng ll = my != null ? new LatLng( my.getLatitude(), my.getLongitude() ) : ONHLocationManager.getInstance(getApplicationContext()).lastKnownLocation;
				int zoom = 16;
				
				CameraPosition cameraPosition = new CameraPosition.Builder()
			    .target(ll)
			    .zoom(zoom)
			    .build();
				
				_map.animateCamera( CameraUpdateFactory.newCameraPosition( cameraPosition ) );
			}
	    });
		
		// Visible only when a stored fix exists at this point.
		gpsButton.setVisibility(ll == null ? View.GONE : View.VISIBLE );
		
		organizeItemsOnMap();
	}
	
	private GoogleMap.OnInfoWindowClickListener getInfoWindowClickListener() 
	{
		return new GoogleMap.OnInfoWindowClickListener() 
		{			
			@Override
			public void onInfoWindowClick( Marker marker )
			{
				// Looks up the data index recorded when the marker was added; -1 marks a group,
				// which opens no detail view.
				int index = _dataIndex.get(marker);
				
				if( index >= 0 )
				{
					//show detail view
					if( _data.get(index).getType() == 0 )
					{
						ObjectData od = _data.get( index );
						
						Intent i = new Intent(getApplicationContext(), DetailObjectActivity.class);
						i.putExtra("title", od.getName(getApplicationContext()));
						i.putExtra("subtitle", od.getPhotographer(getApplicationContext()) + ", " + od.getYear(getApplicationContext()));
						i.putExtra("description", od.getDescription(getApplicationContext()));
						i.putExtra("gps", od.getPosition());
						i.putExtra("gps_photographer", od.getPhotographerPosition());
						i.putExtra("image", od.getImage());
						i.putExtra("logoresource", od.getLogo().getInstanceResourceId());
						i.putExtra("logourl", od.getLogo().getInstanceURL());
						startActivity(i);
					}
					else if( _data.get(index).getType() == 1 )
					{
						ObjectData od = _data.get( index );
						
						Intent i = new Intent(getApplicationContext(), DetailTouristInfoActivity.class);
						i.putExtra("title", od.getTitle(getApplicationContext()));
						i.putExtra("address", od.getAddress());
						i.putExtra("latlon", od.getMapLocation());
						startActivity(i);
					}
				}
			}
		};
	}

	private GoogleMap.OnMarkerClickListener getMarkerClickListener() 
	{		
		return new GoogleMap.OnMarkerClickListener() 
		{			
			@Override
			public boolean onMarkerClick(Marker marker) 
			{
				// Region bubbles are not in _dataIndex, so clicks on them fall through and do
				// nothing.
				if( _dataIndex.get(marker) != null )
				{
					int index = _dataIndex.get(marker);				
					
					if( index >= 0 )
					{
						ObjectData od = _data.get( index );
						
						// For a single item, the item is its own cluster key, so its id finds its
						// MarkerData.
						MarkerData markerData = _markers.get( od.getId() );
						
						if( markerData != null )
						{
							if( !markerData.isGroup() )
							{
								// Any type other than 0 opens tourist info directly. Type 0 shows
								// an info window instead.
								if( od.getType() != 0 )
								{
									Intent i = new Intent(getApplicationContext(), DetailTouristInfoActivity.class);
									i.putExtra("title", od.getTitle(getApplicationContext()));
									i.putExtra("address", od.getAddress());
									i.putExtra("latlon", od.getMapLocation());
									i.putExtra("type", od.getCategory());
									i.putExtra("description", od.getDescription(getApplicationContext()));
									startActivity(i);	
								}
								else
								{
									Projection proj = _map.getProjection();
									
									Point pt = proj.toScreenLocation(od.getMapLocation());
									// Moves the camera target 90 scaled dp above the marker, so
									// the marker sits below the centre and the info window fits
									// above it. At density 2 that is 180 px up.
									pt.y -= (90.0 * getResources().getDisplayMetrics().scaledDensity);
									
									LatLng ll = proj.fromScreenLocation(pt);
									
									CameraPosition cameraPosition = new CameraPosition.Builder()
								    .target(ll)
								    .zoom(_map.getCameraPosition().zoom)
								    .build();
									
									_map.animateCamera( CameraUpdateFactory.newCameraPosition( cameraPosition ) );
									
									// The adapter is set for each click, so the info window shows
									// the item just clicked.
									GoogleMap.InfoWindowAdapter infowWindow = new ONHInfoWindow(getLayoutInflater(), od);
									_map.setInfoWindowAdapter(infowWindow);
									marker.showInfoWindow();
								}								
							}
						}
					}
				}

				// Returning true consumes the click, so the map does not apply its own centring or
				// default info window; the code above handles both.
				return true;
			}
		};
	}

	/**
	 * Rebuilds markers for the current camera and filters. Items are clustered in screen space,
	 * markers whose cluster vanished or changed size are removed, and markers are then added for
	 * new clusters. Markers that did not change are kept, which limits redraw when the camera
	 * pans.
	 */
	protected void organizeItemsOnMap() 
	{
		if( _map != null )
		{		
			ArrayList<Integer> filtered = RegionManager.getInstance(getApplicationContext()).getFiltered();
			ArrayList<Integer> categories = RegionManager.getInstance(getApplicationContext()).getCategoryFiltered();
			// At zoom 1 or higher, individual items and clusters are drawn. Below that, the else
			// branch draws region bubbles.
			if( _map.getCameraPosition().zoom >= 1.0 )
			{
				if( _regionView )
				{
					_map.clear();
					_regionView = false;
				}
				
				// calculate region
				
				Display ds = getWindowManager().getDefaultDisplay();
				
				float density = getResources().getDisplayMetrics().scaledDensity;
				
				float iconWidth = 46.0f * density;
				float iconHeight = 67.0f * density;
				
				// Visible area widened by half an icon on each side to fit the marker images. At
				// density 2 (icon 92x134 px) on a 720x1280 screen it is (-46,-67)-(766,1347).
				Rect displayRegion = new Rect( (int)(-0.5*iconWidth), (int)(-0.5*iconHeight), (int)(ds.getWidth() + 0.5*iconWidth), (int)(ds.getHeight() + 0.5*iconHeight));
				
				SparseArray<ClusteredObjectData> cod = new SparseArray<ClusteredObjectData>();
				
				Projection proj = _map.getProjection();
				
				int len = _data.size();
				int i = 0;
				
				for( i = 0; i < len; ++i )
				{
					ONHData od = _data.get( i );
					
					// filter if any filter is set
					
					if( filtered.size() > 0 && !filtered.contains( od.getTheme() ) )
						continue;
					
					if( categories.size() > 0 && !categories.contains( od.getCategory() ) )
						continue;					
					// check for clustering
					
					LatLng ll = od.getMapLocation();
					
					if( ll != null )
					{
						Point pt = proj.toScreenLocation(ll);
						
						// Only items whose screen point falls inside the widened display rectangle
						// take part. Off-screen items get no marker and lose any marker they had.
						if( displayRegion.contains( pt.x, pt.y ))
						{
							boolean isGrouped = false;
							
							// At zoom 20 and above, clustering is skipped and every visible item
							// gets its own marker.
							if( _map.getCameraPosition().zoom < 20.0f )
							{
								int j = 0;
								int jLen = cod.size();
								
								for( j = 0; j < jLen; ++j )
								{
									ClusteredObjectData od2 = cod.valueAt(j);
									
									LatLng ll2 = od2.getData().getMapLocation();						
									Point pt2 = proj.toScreenLocation(ll2);
									
									// Overlap is tested against each cluster's first item, not
									// against the cluster's full extent. The loop does not stop at
									// the first match, so every cluster within one icon width and
									// height counts this item. Example: at density 2, points 80 px
									// apart horizontally and 100 px vertically are under 92 and
									// 134, so they group.
									if( Math.abs(pt2.x - pt.x) < iconWidth && Math.abs( pt2.y - pt.y ) < iconHeight )
									{
										// join group
										isGrouped = true;
										od2.setIsGroup(true);
										od2.addItem();
									}
								}
							}

							if( !isGrouped )
							{							
								int objectID = od.getId();
								
								// The first item at a spot starts a cluster keyed by its id. Its
								// index i is kept for the click handlers.
								cod.put(objectID, new ClusteredObjectData(i, od) );
							}
						}
					}
				}
				
				//remove unused markers
				
				len = _markers.size();
				
				// Removing from a SparseArray shifts the later entries down, so i and len are both
				// decremented to revisit the same slot.
				for( i = 0; i < len; ++i )
				{
					int id = _markers.keyAt( i );

					if( cod.get( id ) == null )
					{
						_dataIndex.remove(_markers.get( id ).getMarker());
						_markers.get( id ).getMarker().remove();
						_markers.remove( id );
						i--;
						len--;
					}
					else
					{
						int numItems = _markers.get( id ).getNumItems();
						int numItemsNew = cod.get( id ).getNumItems();
						// A count change means a new group icon is needed. The marker is dropped
						// here, and the loop below re-adds it because its id is now missing from
						// _markers.
						if( numItems != numItemsNew )
						{
							// item count has changed; replace marker
							
							_dataIndex.remove(_markers.get( id ).getMarker());
							_markers.get( id ).getMarker().remove();
							_markers.remove( id );
							i--;
							len--;
						}
					}
				}
				
				len = cod.size();
				
				for( i = 0; i < len; ++i )
				{
					ClusteredObjectData codLoop = cod.valueAt( i );
					
					ONHData odLoop = codLoop.getData();
					
					int odLoopID = odLoop.getId();
					
					// Only clusters with no marker yet get one, so an unchanged marker stays in
					// place.
					if( _markers.get( odLoopID ) == null )
					{
						LatLng ll = odLoop.getMapLocation();
						
						MarkerOptions mo = new MarkerOptions();
						mo.position(ll);
						
						boolean isGroup = codLoop.getIsGroup();
						int numItems = codLoop.getNumItems();
						int dataIndex = -1;
						
						// Group markers get a numbered icon and keep dataIndex -1, so clicks on
						// them are ignored.
						if( isGroup )
						{
							mo.icon( AnnotationFactory.getGroupedAnnotation( getResources(), numItems ));
						}
						else
						{
							if( odLoop.getType() == 0 )
							{
								ObjectData od = (ObjectData)odLoop;
								
								int compass = 0;
								
								// A failing compass read is logged with the item name, and the
								// marker falls back to rotation 0.
								try
								{
									compass = od.getCompass();
								}
								catch( Exception e )
								{
									Log.i( "mmtrace", od.getName(getApplicationContext()));
								}
								
								dataIndex = codLoop.getIndex();
								
								mo.icon( AnnotationFactory.getAnnotationForRotation(getResources(),  compass ));
								mo.title( od.getName(getApplicationContext()) );
								mo.snippet( od.getPhotographer(getApplicationContext()) + ", " + od.getYear(getApplicationContext()) );
							}
							else if( odLoop.getType() == 1 )
							{
								mo.title( codLoop.getData().getTitle(getApplicationContext()) );
								mo.icon( AnnotationFactory.getSimpleAnnotation(getResources()) );
								
								dataIndex = codLoop.getIndex();
							}
							else if( odLoop.getType() == 2 )
							{
								mo.title( codLoop.getData().getTitle(getApplicationContext()) );
								mo.icon( AnnotationFactory.getSponsorAnnotation(getResources()) );
								
								dataIndex = codLoop.getIndex();
							}
						}
						
						Marker marker = _map.addMarker(mo);
						_markers.put( odLoopID, new MarkerData( odLoopID, isGroup, numItems, marker ));
						_dataIndex.put(marker, dataIndex );
					}
				}
			}
			else
			{
				// Both maps are cleared with the map, so no stale Marker keys remain when item
				// markers return.
				_map.clear();
				_markers.clear();
				_dataIndex.clear();
				
				// show region bubbles
				
				ArrayList<MarkerOptions> moList = new ArrayList<MarkerOptions>();
				ArrayList<ThemeData> themes = RegionManager.getInstance( getApplicationContext() ).getThemes();
				ArrayList<RegionData> m_regions = RegionManager.getInstance( getApplicationContext() ).getCities();
				
				// With no theme filter, every downloaded city and theme gets a bubble. With a
				// filter, only the chosen themes do, whether or not they are downloaded.
				if( filtered.size() == 0 )
				{
					int len = m_regions.size();
					int i = 0;
					
					for( i = 0; i < len; ++i )
					{
						ListData ro = m_regions.get(i);
						
						if( ro != null && ro.getDownloaded() )
						{
							MarkerOptions mo = new MarkerOptions();
							mo.position( ro.getCenter() );
							mo.icon( AnnotationFactory.getGroupedAnnotation( getResources(), ro.getNumItems() ));
							moList.add(mo);
						}
					}
					
					len = themes.size();
					i = 0;
					
					for( i = 0; i < len; ++i )
					{
						ListData ro = themes.get(i);
						
						if( ro != null && ro.getDownloaded() )
						{
							MarkerOptions mo = new MarkerOptions();
							mo.position( ro.getCenter() );
							mo.icon( AnnotationFactory.getGroupedAnnotation( getResources(), ro.getNumItems() ));
							moList.add(mo);
						}
					}
				}
				else
				{
					int len = themes.size();
					int i = 0;
					
					for( i = 0; i < len; ++i )
					{
						ListData ro = themes.get(i);
						
						if( ro != null && filtered.contains(ro.getId()) )
						{
							MarkerOptions mo = new MarkerOptions();
							mo.position( ro.getCenter() );
							mo.icon( AnnotationFactory.getGroupedAnnotation( getResources(), ro.getNumItems() ));
							moList.add(mo);
						}
					}	
				}
				
				int len = moList.size();
				int i = 0;
				
				for( i = 0; i < len; ++i )
				{
					_map.addMarker(moList.get(i));
				}
								
				// Marks the bubbles for removal on the next pass at zoom 1 or higher.
				_regionView = true;
			}
		}
	}

	private GoogleMap.OnCameraChangeListener getCameraChangeListener() 
	{
		return new GoogleMap.OnCameraChangeListener()
		{
			@Override
			public void onCameraChange(CameraPosition position) 
			{
				 // Runs on every camera change, including the initial moveCamera and the
				 // animations started by clicks.
				 organizeItemsOnMap();
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reloaded on every return, whichever screen was opened, so new or changed data is picked
		// up.
		_data = RegionManager.getInstance(getApplicationContext()).getData();
		
		// Result code 1 from the filter screen carries the theme and category filter lists, which
		// are stored in RegionManager for organizeItemsOnMap to read.
		if( requestCode == 1 && resultCode == 1 )
		{
			// returning from filter activity
			
			RegionManager.getInstance(getApplicationContext()).setFiltered( (ArrayList<Integer>) data.getExtras().getSerializable(FilterActivity.FILTERED) );			
			RegionManager.getInstance(getApplicationContext()).setCategoryFiltered( (ArrayList<Integer>) data.getExtras().getSerializable(FilterActivity.CATEGORY_FILTERED) );
		}
		else if( requestCode == 2 && resultCode == 2 )
		{
			// On result code 2 every marker is dropped, so the pass below rebuilds them all from
			// scratch.
			_map.clear();
			_markers.clear();
			_dataIndex.clear();
		}

		organizeItemsOnMap();
	}
	
	/**
	 * Applies the "locale" preference to the app resources. Run at creation and on every
	 * configuration change, because a system change would otherwise reset the locale.
	 */
	private void fixLanguage()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		Resources res = getResources();
	    DisplayMetrics dm = res.getDisplayMetrics();
	    Configuration conf = res.getConfiguration();
	    
	    // Falls back to the current configuration language when no preference is stored.
	    String locale = prefs.getString("locale", conf.locale.getLanguage());
	    
	    conf.locale = new Locale(locale);
	    res.updateConfiguration(conf, dm);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		fixLanguage();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		// Detaches the listener so no location callback reaches a paused screen; onResume sets a
		// new one.
		ONHLocationManager.getInstance( getApplicationContext() ).setOnChangeListener(null);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		ONHLocationManager.getInstance( getApplicationContext() ).setOnChangeListener( locationListener() );
	}
	
	@Override
	public void finish()
	{
		// Callers always receive RESULT_CLOSE_ALL as the result code when this screen closes.
		setResult(MainActivity.RESULT_CLOSE_ALL);
		super.finish();
	}
	
	/**
	 * Each location change saves the fix as lastKnownLocation, for the GPS button and the next
	 * start. A null location hides the GPS button; any fix shows it.
	 */
	private OnONHLocationChange locationListener()
	{
		return new OnONHLocationChange() 
		{	
			@Override
			public void onLocationChange(Location location) 
			{
				boolean foundLoaction = location != null;
				if( foundLoaction )
				{
					ONHLocationManager.getInstance( getApplicationContext() ).lastKnownLocation = new LatLng( location.getLatitude(), location.getLongitude() );
				}
				ImageButton gps_button = (ImageButton) findViewById(R.id.gps_button);
				gps_button.setVisibility( foundLoaction ? View.VISIBLE : View.GONE );
			}
		};
	}
}

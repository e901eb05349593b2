/*
 * Shows a download screen with two switchable lists, regions and themes, where each row gives the
 * item's name, size, distance from the user and a button label derived from stored download times.
 * onCreate builds both adapters from RegionManager data, keeps maps from id to row, and wires the
 * radio header, the row clicks and the closing buttons. A row click asks RegionManager to load
 * that item. While the screen is resumed, a listener receives start, progress, completion and
 * error events and rewrites row labels through setButtonLabelForRegionId. Completion stores a
 * timestamp in shared preferences, and finish is held back while a started download is still
 * updating.
 */
package com.rentefen.onh;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.rentefen.onh.ui.FettButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DownloadActivity extends BaseActivity {
    /**
     * Whichever of the two adapters the list currently shows; the click and label handlers compare
     * it by identity against _regionAdapter and _themeAdapter.
     */
    protected SimpleAdapter _currentAdapter;
    /**
     * Set when a download starts and cleared on completion or error; while true, finish may refuse
     * to close the screen.
     */
    private boolean _blocked;
    private SimpleAdapter _regionAdapter;
    private SimpleAdapter _themeAdapter;
    /**
     * Maps a region id to its index in regionItems, which excludes the list header, so the row's
     * list position is this index plus one.
     */
    private SparseIntArray _regionIndex;
    /**
     * Same mapping for theme ids into themeItems.
     */
    private SparseIntArray _themeIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download);

        final ListView list = (ListView) findViewById(R.id.download_content_list);
        // All list setup, including the settings and back buttons, happens only when the layout
        // contains the list.
        if(list != null) {
            // Region list rows
            ArrayList<ListRowData> regionItems = new ArrayList<ListRowData>();
            // May be null when no location is known; then no distances are computed and every row
            // gets distance -1.
            LatLng me = ONHLocationManager.getInstance(getApplicationContext()).lastKnownLocation;

            _regionIndex = new SparseIntArray();
            ArrayList<RegionData> cities = RegionManager.getInstance(getApplicationContext()).getCities();

            boolean sortRegions = false;
            final SparseArray<Float> regionDistancesToUser = new SparseArray<Float>();

            if (me != null) {
                // Location.distanceBetween writes the distance in meters into results[0], so one
                // reused one-element array is enough.
                float[] results = new float[1];
                for (RegionData region : cities) {
                    if (region.getCenter() != null) {
                        Location.distanceBetween(me.latitude, me.longitude, region.getCenter().latitude, region.getCenter().longitude, results);
                        regionDistancesToUser.put(region.getId(), results[0]);
                    }
                }

                if (sortRegions) {
                    Collections.sort(cities, new Comparator<RegionData>() {
                        public int compare(RegionData lhs, RegionData rhs) {
                            float distanceLHS = regionDistancesToUser.get(lhs.getId());
                            float distanceRHS = regionDistancesToUser.get(rhs.getId());
                            return (int) (distanceLHS - distanceRHS);
                        }
                    });
                }
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            for (int i = 0; i < cities.size(); ++i) {
                RegionData region = cities.get(i);
                // -1 marks a region with no center or no known user location.
                float distance = -1.0F;

                if (regionDistancesToUser.get(region.getId()) != null) {
                    distance = regionDistancesToUser.get(region.getId()).floatValue();
                }

                // Stored value is the time of the last completed download of this region, or 0 if
                // none; getUpdated must hold a numeric string or parseInt throws. Example: updated
                // 1500 with stored 0 gives Download, with 1400 gives Update, and with 1500 or 1600
                // gives Done.
                int lastUpdate = preferences.getInt("REGION_" + region.getId(), 0);
                int lastPackage = Integer.parseInt(region.getUpdated());
                ListRowData item = new RegionListRowData(
                        region.getName(),
                        region.getZipSize(),
                        distance,
                        region.getId(),
                        (lastPackage > lastUpdate ?
                                (lastUpdate == 0 ? getString(R.string.download_button_download) : getString(R.string.download_button_update))
                                :
                                getString(R.string.download_button_done))
                );

                // Recorded before add, so the value equals the row's index in regionItems.
                _regionIndex.put(region.getId(), regionItems.size());
                regionItems.add(item);
            }

            // Create simple adapter and add items
            _currentAdapter = _regionAdapter = new SimpleAdapter(
                    this,
                    regionItems,
                    R.layout.download_content_row,
                    new String[]{"title", "subtitle", "button"},
                    new int[]{R.id.download_content_row_title, R.id.download_content_row_subtitle, R.id.download_content_row_button}
            );

            // Theme list rows
            ArrayList<ListRowData> themeItems = new ArrayList<ListRowData>();
            _themeIndex = new SparseIntArray();
            ArrayList<ThemeData> themes = RegionManager.getInstance(getApplicationContext()).getThemes();

            final SparseArray<Float> themeDistancesToUser = new SparseArray<Float>();

            if (me != null) {
                float[] results = new float[1];
                for (ThemeData theme : themes) {
                    if (theme.getCenter() != null) {
                        Location.distanceBetween(me.latitude, me.longitude, theme.getCenter().latitude, theme.getCenter().longitude, results);
                        themeDistancesToUser.put(theme.getId(), results[0]);
                    }
                }

                // When a location is known, themes, unlike regions, are put in order nearest first
                // before rows are built, so _themeIndex records the sorted positions.
                Collections.sort(themes, new Comparator<ThemeData>() {
                    public int compare(ThemeData lhs, ThemeData rhs) {
                        float distanceLHS = themeDistancesToUser.get(lhs.getId());
                        float distanceRHS = themeDistancesToUser.get(rhs.getId());
                        return Float.compare(distanceLHS, distanceRHS);
                    }
                });
            }

            for (int i = 0; i < themes.size(); ++i) {
                ThemeData theme = themes.get(i);
                float distance = -1.0F;

                if (themeDistancesToUser.get(theme.getId()) != null) {
                    distance = themeDistancesToUser.get(theme.getId()).floatValue();
                }

                // Same label rule as for regions, keyed by THEME_ and the theme id.
                int lastUpdate = preferences.getInt("THEME_" + theme.getId(), 0);
                int lastPackage = Integer.parseInt(theme.getUpdated());
                ListRowData item = new ThemeListRowData(
                        theme.getName(),
                        theme.getZipSize(),
                        distance,
                        theme.getId(),
                        (lastPackage > lastUpdate ?
                                (lastUpdate == 0 ? getString(R.string.download_button_download) : getString(R.string.download_button_update))
                                :
                                getString(R.string.download_button_done))
                );
                _themeIndex.put(theme.getId(), themeItems.size());
                themeItems.add(item);
            }

            // Create simple adapter and add items
            _themeAdapter = new SimpleAdapter(
                    this,
                    themeItems,
                    R.layout.download_content_row,
                    new String[]{"title", "subtitle", "button"},
                    new int[]{R.id.download_content_row_title, R.id.download_content_row_subtitle, R.id.download_content_row_button}
            );

            LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.download_content_info, null);

            RadioGroup regionGroup = (RadioGroup) header.findViewById(R.id.list_type);
            regionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Swapping adapters also changes which index map and which click branch apply;
                    // the header stays because it belongs to the ListView, not the adapter.
                    if (checkedId == R.id.region_button) {
                        _currentAdapter = _regionAdapter;
                        list.setAdapter(_regionAdapter);
                    } else {
                        _currentAdapter = _themeAdapter;
                        list.setAdapter(_themeAdapter);
                    }
                }
            });

            header.setEnabled(false);
            header.setClickable(false);
            // Marked not selectable, the header takes position 0, so every item position is
            // shifted by one; that is why rows are fetched with position - 1 below.
            list.addHeaderView(header, null, false);
            list.setAdapter(_regionAdapter);

            // List item click
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (_currentAdapter == _regionAdapter) {
                        FettButton button = (FettButton) view.findViewById(R.id.download_content_row_button);

                        // Region rows start a load only when labeled Download or Update; rows
                        // showing wait, a percentage, parse, error or Done are ignored.
                        if (button.getText().equals(getString(R.string.download_button_download)) || button.getText().equals(getString(R.string.download_button_update))) {
                            // The wait label goes both on the visible button and, through
                            // setLabel, on the row data the adapter binds from.
                            button.setText(getString(R.string.download_button_wait));

                            RegionListRowData map = (RegionListRowData) _regionAdapter.getItem(position - 1);
                            map.setLabel(getString(R.string.download_button_wait));

                            RegionManager.getInstance(view.getContext()).loadRegionById(getApplicationContext(), map.getRegionId());
                        }
                    } else if (_currentAdapter == _themeAdapter) {
                        FettButton button = (FettButton) view.findViewById(R.id.download_content_row_button);

                        // Theme rows start a load for any label except Done, so a theme showing
                        // wait, a percentage or error can be requested again.
                        if (!button.getText().equals(getString(R.string.download_button_done))) {
                            button.setText(getString(R.string.download_button_wait));

                            ThemeListRowData map = (ThemeListRowData) _themeAdapter.getItem(position - 1);
                            map.setLabel(getString(R.string.download_button_wait));

                            RegionManager.getInstance(view.getContext()).loadThemeById(getApplicationContext(), map.getThemeId());
                        }
                    }
                }
            });

            // Dim the filter button on this screen
            ImageButton filterButton = (ImageButton) findViewById(R.id.filter_button);
            // ImageView.setAlpha takes 0 to 255, so 64 is about a quarter of full opacity.
            filterButton.setAlpha(64);

            // Settings and back buttons close this screen
            ImageButton settingsButton = (ImageButton) findViewById(R.id.settings_button);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the overridden finish below, which may leave the screen open while a
                    // download runs.
                    DownloadActivity.this.finish();
                }
            });

            ImageButton backButton = (ImageButton) findViewById(R.id.settings_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadActivity.this.finish();
                }
            });
        }

        // Looked up outside the list check, so this button is wired even without the list; it must
        // exist in the layout or the next line throws.
        final Button mapsButton = (Button) findViewById(R.id.maps_button);
        mapsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_CLOSE_ALL tells the caller this screen was left through the maps button.
                DownloadActivity.this.setResult(MainActivity.RESULT_CLOSE_ALL);
                // The result is set first; if finish is held back, the screen simply stays open.
                DownloadActivity.this.finish();
            }
        });
    }

    /**
     * Changes the label of the row with this id, both on its visible view and in the adapter's
     * data, but only when the id belongs to the list being shown: ids below 128 are regions, 128
     * and above themes. Child views exist only for visible rows and are counted from the first
     * visible position, so index 5 with first visible position 3 gives child 5 + 1 - 3 = 3, the +1
     * skipping the header.
     */
    private void setButtonLabelForRegionId(int regionId, String label) {
        ListView list = (ListView) findViewById(R.id.download_content_list);
        int index;

        if (_currentAdapter == _regionAdapter) {
            if (regionId >= 128) {
                return;
            }
            index = _regionIndex.get(regionId);
        } else {
            if (regionId < 128) {
                return;
            }
            index = _themeIndex.get(regionId);
        }

        View row = list.getChildAt(index + 1 - list.getFirstVisiblePosition());
        // A row scrolled off screen has no child view, so only its row data is changed below.
        if (row != null) {
            FettButton button = (FettButton) row.findViewById(R.id.download_content_row_button);
            if (button != null) {
                button.setText(label);
                button.postInvalidate();
            }
        }

        // getItem takes the index without the header offset, since the adapter itself holds no
        // header.
        ListRowData regionData = (ListRowData) _currentAdapter.getItem(index);
        regionData.setLabel(label);
    }

    /**
     * Builds a new listener on every onResume; its callbacks write to this activity's views and
     * _blocked.
     */
    private OnRegionManagerObjectListener getRegionManagerObjectListener() {
        return new OnRegionManagerObjectListener() {
            @Override
            public void onRegionManagerStart(final Integer id) {
                DownloadActivity.this.setButtonLabelForRegionId(id, getString(R.string.download_button_wait));
                _blocked = true;
            }

            @Override
            public void onRegionManagerProgress(final Integer id, final Integer progress) {
                // Example: progress 42 shows "42%", while 99 or 100 switches to the parse label.
                if (progress >= 99) {
                    DownloadActivity.this.setButtonLabelForRegionId(id, getString(R.string.download_button_parse));
                } else {
                    DownloadActivity.this.setButtonLabelForRegionId(id, progress + "%");
                }
            }

            @Override
            public void onRegionManagerComplete(final Integer id, final Object data) {
                DownloadActivity.this.setButtonLabelForRegionId(id, getString(R.string.download_button_done));

                ArrayList<? extends ListData> list = null;
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = preferences.edit();

                // Seconds since the epoch; this is the value onCreate later compares against each
                // item's updated field.
                int timeStamp = (int) (System.currentTimeMillis() / 1000);

                // The preference key is chosen by the id range, whichever list is shown.
                if (id < 128) {
                    list = RegionManager.getInstance(getApplicationContext()).getCities();
                    editor.putInt("REGION_" + id, timeStamp);
                } else {
                    list = RegionManager.getInstance(getApplicationContext()).getThemes();
                    editor.putInt("THEME_" + id, timeStamp);
                }

                // commit writes synchronously, so the stored time is in place before the next
                // onCreate reads it.
                editor.commit();

                // Every entry with a matching id is flagged as downloaded and as needing a new
                // parse.
                for (ListData region : list) {
                    if (region.getId().intValue() == id.intValue()) {
                        region.setDownloaded(true);
                        region.setForceParse(true);
                    }
                }

                _blocked = false;
            }

            @Override
            public void onRegionManagerError(Integer id, String message) {
                // An error also clears _blocked, so the user can leave the screen again.
                DownloadActivity.this.setButtonLabelForRegionId(id, getString(R.string.download_button_error));
                _blocked = false;
            }
        };
    }

    /**
     * Overrides Activity.finish, which the settings, back and maps buttons call, as does the
     * system back key by default; while a started download is still updating, the call does
     * nothing and the screen stays.
     */
    public void finish() {
        // A download that ended while this screen was paused reached no listener to clear it.
        _blocked = _blocked && RegionManager.getInstance(getApplicationContext()).isUpdating;
        if (!_blocked) {
            super.finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The listener is registered only while the screen is in the foreground.
        RegionManager.getInstance(getApplicationContext()).setObjectListener(getRegionManagerObjectListener());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Cleared on pause so RegionManager no longer calls into a screen that is not shown;
        // events in that gap reach no listener.
        RegionManager.getInstance(getApplicationContext()).setObjectListener(null);
    }
}

/*
 * Robolectric tests that run the downloads list of both the intro screen and the settings screen
 * against the content server. The helpers idle the main looper before reading a row, taps go
 * through performItemClick, and progress is pushed straight into the listener the screen
 * registered on RegionManager, which is read by reflection. Tests wait with Content.waitUntil on
 * button labels or on RegionManager.isUpdating, then check the stored files, the REGION_n
 * preference and the result code the screen returns.
 */
package com.rentefen.onh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rentefen.onh.regionmanager.OnRegionManagerObjectListener;
import com.rentefen.onh.regionmanager.RegionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Downloading regions and themes: the intro's downloads screen (job 5) and the downloads setting
 * (job 13).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Before
	public void setUp() throws Exception {
		Content.start();
		Content.loadLists();
	}

	@After
	public void tearDown() {
		Content.stop();
	}

	static View row(ListView list, int position) {
		// Idling first lets pending list updates lay out the rows before a child is read.
		shadowOf(Looper.getMainLooper()).idle();
		// A ListView has children only for its visible rows, so the adapter position is shifted by
		// the first visible one. Row 3 with first visible position 1 is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String label(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.download_content_row_button)).getText().toString();
	}

	static String subtitle(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.download_content_row_subtitle)).getText().toString();
	}

	static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	/** The listener that the showing screen gave RegionManager for download callbacks. */
	static OnRegionManagerObjectListener listener() throws Exception {
		// Reads the private _objectListener field, so renaming that field breaks this helper.
		Field field = RegionManager.class.getDeclaredField("_objectListener");
		field.setAccessible(true);
		return (OnRegionManagerObjectListener) field.get(Content.manager());
	}

	@Test
	public void introDownloadsRowsWithLiveLabels() throws Exception {
		// The fix near region 1 makes the rows show distances: 677 m to region 1 and 35 km to
		// region 2.
		Content.fix(52.6300, 4.9600);
		final Activity activity = Robolectric.setupActivity(DownloadContentActivity.class);
		final ListView list = (ListView) activity.findViewById(R.id.download_content_list);
		assertEquals("Hoorn", ((TextView) row(list, 1).findViewById(R.id.download_content_row_title)).getText().toString());
		// The subtitle joins size and distance with a comma. Without a fix, as in
		// failedDownloadShowsError, it shows only the size.
		assertEquals("6.0kb, 677m", subtitle(list, 1));
		assertEquals("900b, 35km", subtitle(list, 2));
		assertEquals("Download", label(list, 1));

		tap(list, 1);
		// Read before the main looper runs the download's own callbacks
		assertEquals("Wait", ((TextView) list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.download_content_row_button)).getText().toString());
		Content.waitUntil(() -> label(list, 1).equals("Done"));
		// Calls the screen's listener directly with row 2 at 42, as RegionManager would during a
		// download, and the label becomes a percentage.
		listener().onRegionManagerProgress(2, 42);
		assertEquals("42%", label(list, 2));
		assertTrue(activity.getFileStreamPath("region_1.xml").exists());
		assertTrue(activity.getFileStreamPath("photo_101.png").exists());
		// The lower bound only shows that a seconds value was written, not the default 0.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getInt("REGION_1", 0) > 1700000000);

		((RadioButton) activity.findViewById(R.id.theme_button)).setChecked(true);
		assertEquals("Molens", ((TextView) row(list, 1).findViewById(R.id.download_content_row_title)).getText().toString());
		tap(list, 1);
		Content.waitUntil(() -> label(list, 1).equals("Done"));
		// The counts of 2 themes and 7 entries in total come from the sample content after one
		// region and one theme are stored.
		assertEquals(2, Content.manager().getThemeData().size());
		assertEquals(7, Content.manager().getData().size());

		activity.findViewById(R.id.next).performClick();
		assertEquals(ChooseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void regionDownloadEndingOnTheThemeListIsKeptAsARegion() throws Exception {
		// Both screens share the list and the radio buttons, so the same steps run against each of
		// them.
		for (Class<? extends Activity> screen : new Class[] { DownloadContentActivity.class, DownloadActivity.class }) {
			// Deleting the file and parsing the cities again makes each pass start with region 1
			// not yet stored.
			Content.context().deleteFile("region_1.xml");
			Content.manager().parseCities();
			Activity activity = Robolectric.setupActivity(screen);
			tap((ListView) activity.findViewById(R.id.download_content_list), 1);
			((RadioButton) activity.findViewById(R.id.theme_button)).setChecked(true);
			Content.waitUntil(() -> !Content.manager().isUpdating);
			assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getInt("REGION_1", 0) > 1700000000);
			assertTrue(Content.manager().getCities().get(0).getDownloaded());
			// Clearing the preferences stops the first pass's REGION_1 value from satisfying the
			// second pass's check.
			PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
		}
	}

	@Test
	public void downloadEndingWhileTheScreenIsPausedLetsItClose() throws Exception {
		// The intro's downloads screen waits behind the walkthrough that Next opened
		ActivityController<DownloadContentActivity> intro = Robolectric.buildActivity(DownloadContentActivity.class).setup();
		// The download starts and Next is pressed before it ends, then the screen is paused behind
		// what Next opened.
		tap((ListView) intro.get().findViewById(R.id.download_content_list), 1);
		intro.get().findViewById(R.id.next).performClick();
		intro.pause();
		Content.waitUntil(() -> !Content.manager().isUpdating);
		// The walkthrough returns result 128 after the download ended during the pause, and the
		// intro must then finish.
		shadowOf(intro.get()).receiveResult(shadowOf(intro.get()).getNextStartedActivity(), 128, null);
		assertTrue(intro.get().isFinishing());

		ActivityController<DownloadActivity> setting = Robolectric.buildActivity(DownloadActivity.class).setup();
		tap((ListView) setting.get().findViewById(R.id.download_content_list), 2);
		setting.pause();
		// The download ends while the screen is paused, and after resume the back button must
		// still close it.
		Content.waitUntil(() -> !Content.manager().isUpdating);
		setting.resume();
		setting.get().findViewById(R.id.settings_back).performClick();
		assertTrue(setting.get().isFinishing());
	}

	@Test
	public void failedDownloadShowsError() throws Exception {
		Activity activity = Robolectric.setupActivity(DownloadContentActivity.class);
		final ListView list = (ListView) activity.findViewById(R.id.download_content_list);
		assertEquals("6.0kb", subtitle(list, 1));
		// Pointing the proxy at port 1, where the test server is not, makes the next download
		// fail.
		System.setProperty("http.proxyPort", "1");
		tap(list, 2);
		// The row stays at Error until it is tapped again.
		Content.waitUntil(() -> label(list, 2).equals("Error"));

		// Server back: the retry downloads it rather than reporting it done
		System.setProperty("http.proxyPort", String.valueOf(Content.server.getPort()));
		tap(list, 2);
		Content.waitUntil(() -> label(list, 2).equals("Done"));
		assertTrue(activity.getFileStreamPath("region_2.xml").exists());
	}

	@Test
	public void downloadsSettingOffersDownloadUpdateOrDone() throws Exception {
		Content.download(1);
		// REGION_1 is stamped with the current time and REGION_2 with a smaller value, so region 1
		// counts as current and region 2 as outdated.
		PreferenceManager.getDefaultSharedPreferences(Content.context()).edit()
				.putInt("REGION_1", (int) (System.currentTimeMillis() / 1000)).putInt("REGION_2", 1600000000).commit();
		Activity activity = Robolectric.setupActivity(DownloadActivity.class);
		final ListView list = (ListView) activity.findViewById(R.id.download_content_list);
		assertEquals("Done", label(list, 1));
		assertEquals("Update", label(list, 2));
		((RadioButton) activity.findViewById(R.id.theme_button)).setChecked(true);
		// Theme 1 was never downloaded in this test, so its row offers Download.
		assertEquals("Download", label(list, 1));

		((RadioButton) activity.findViewById(R.id.region_button)).setChecked(true);
		tap(list, 1);
		// Tapping a row that is already done starts nothing, so its label is still Done without
		// any wait.
		assertEquals("Done", label(list, 1));
		tap(list, 2);
		Content.waitUntil(() -> label(list, 2).equals("Done"));
		assertTrue(activity.getFileStreamPath("photo_201.png").exists());
		// At 99 the label reads Processing rather than a percentage, unlike the 42% in the intro
		// test.
		listener().onRegionManagerProgress(2, 99);
		assertEquals("Processing", label(list, 2));

		activity.findViewById(R.id.maps_button).performClick();
		// The maps button closes the screen with result 128.
		assertEquals(128, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}
}

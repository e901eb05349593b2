/*
 * Drives the map, filter and theme detail screens through Robolectric on content that
 * Content.startDownloaded sets up before each test and Content.stop ends after it. The helpers
 * reach into the map fragment's view to collect marker ImageViews, match a marker to a coordinate
 * through the map's projection, move the camera and replay a finger tap on a list row. Each test
 * may set a position with Content.fix before or after the activity starts. It then checks marker
 * counts, the bubble, the intents that clicks start and the results the filter screen hands back
 * to the map.
 */
package com.rentefen.onh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.rentefen.onh.ui.NormalCheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The map (job 8), the filter (job 9) and the theme detail (job 10), with region 1 and theme 1
 * downloaded and the user at the Roode Steen in region 1.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Before
	public void setUp() throws Exception {
		Content.startDownloaded();
	}

	@After
	public void tearDown() {
		Content.stop();
	}

	static ViewGroup mapView(MapsActivity activity) {
		// The fragment's root view; the markers are looked for among the children of this group or
		// of the one group it wraps.
		View view = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.maps)).getView();
		ViewGroup group = (ViewGroup) view;
		// Descends one level only when the root holds exactly one child that is a ViewGroup and
		// not a LinearLayout; in every other case the root itself is returned, so the markers
		// helper scans whichever group this picks.
		return group.getChildCount() == 1 && group.getChildAt(0) instanceof ViewGroup && !(group.getChildAt(0) instanceof android.widget.LinearLayout) ? (ViewGroup) group.getChildAt(0) : group;
	}

	/** The marker views now on the map. */
	static List<ImageView> markers(MapsActivity activity) {
		// Runs everything queued on the main looper first, so markers posted after the last camera
		// move or filter change are laid out before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		List<ImageView> markers = new ArrayList<ImageView>();
		ViewGroup map = mapView(activity);
		for (int i = 0; i < map.getChildCount(); i++) {
			// Only direct children that are ImageViews count; other views in the group are
			// skipped.
			if (map.getChildAt(i) instanceof ImageView) markers.add((ImageView) map.getChildAt(i));
		}
		return markers;
	}

	static GoogleMap map(MapsActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.maps)).getMap();
	}

	static void move(MapsActivity activity, double latitude, double longitude, float zoom) {
		map(activity).moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(zoom).build()));
	}

	/** The marker whose bottom centre stands nearest to the object's projected point. */
	static ImageView markerAt(MapsActivity activity, double latitude, double longitude) {
		android.graphics.Point point = map(activity).getProjection().toScreenLocation(new LatLng(latitude, longitude));
		for (ImageView marker : markers(activity)) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) marker.getLayoutParams();
			// A marker's anchor is its bottom centre: for a 40 by 60 drawable placed at margins
			// 100 and 200 the anchor is (120, 260).
			int x = params.leftMargin + marker.getDrawable().getIntrinsicWidth() / 2;
			int y = params.topMargin + marker.getDrawable().getIntrinsicHeight();
			// Allows one pixel either way for rounding between the projection and the integer
			// margins; the first marker within that range is returned.
			if (Math.abs(x - point.x) <= 1 && Math.abs(y - point.y) <= 1) return marker;
		}
		// Fails the calling test rather than returning null, so a lookup with an unused result
		// still asserts that a marker stands there.
		throw new AssertionError("no marker at " + point);
	}

	/** A finger's tap on a list row, as the touch screen delivers it. */
	static void tap(ListView list, int position) {
		View row = DownloadTest.row(list, position);
		// Horizontal centre of the list and vertical centre of the row, in the list's own
		// coordinates.
		float x = list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		// Down and up are sent through the list's touch handling rather than performItemClick, so
		// the ListView itself decides whether the touch is an item click.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		// Gives the list's delayed tap handling a second of simulated time to run before the
		// caller checks the outcome.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void mapShowsMarkersDetailsAndBubbles() throws Exception {
		// The fix is set before the activity starts, so the first camera position already centres
		// on it.
		Content.fix(52.6300, 4.9500);
		MapsActivity activity = Robolectric.setupActivity(MapsActivity.class);
		// With a fix the map opens at zoom 16; the test without a fix expects zoom 9.
		assertEquals(16f, map(activity).getCameraPosition().zoom, 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gps_button).getVisibility());
		// Roode Steen and Hoofdtoren overlap as one group; Grote Kerk, tourist info and sponsor
		assertEquals(4, markers(activity).size());

		// Looks up the Grote Kerk marker by its coordinate and clicks it, which opens its bubble
		// rather than a new screen.
		markerAt(activity, 52.6310, 4.9520).performClick();
		View window = mapView(activity).findViewById(R.id.title);
		assertEquals("Grote Kerk (EN)", ((TextView) window).getText().toString());
		assertEquals(View.VISIBLE, mapView(activity).findViewById(R.id.image).getVisibility());
		((View) window.getParent()).performClick();
		// Clicking the bubble's parent view starts the object detail screen; the extras carry the
		// subtitle, position, image name and logo link.
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailObjectActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("J. de Vries, 1935", detail.getStringExtra("subtitle"));
		assertEquals(new LatLng(52.6310, 4.9520), detail.getParcelableExtra("gps"));
		assertEquals("photo_103.png", detail.getStringExtra("image"));
		assertEquals("http://www.westfriesarchief.nl/", detail.getStringExtra("logourl"));

		// Resets the camera to the fix at zoom 16 so that the next projected lookup starts from a
		// known camera.
		move(activity, 52.6300, 4.9500, 16);
		markerAt(activity, 52.6290, 4.9480).performClick();
		// The tourist info marker opens its detail screen straight away, with no bubble first.
		Intent info = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailTouristInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("Tourist office Hoorn", info.getStringExtra("title"));
		assertEquals(2, info.getIntExtra("type", 0));

		// At zoom 0.5 the four markers are expected to fold into two.
		move(activity, 52.6, 4.9, 0.5f);
		assertEquals(2, markers(activity).size());
		// Away from all objects no marker is shown.
		move(activity, 52, 4, 16);
		assertEquals(0, markers(activity).size());
		activity.findViewById(R.id.gps_button).performClick();
		// The GPS button brings the camera back to the fix.
		assertEquals(new LatLng(52.6300, 4.9500), map(activity).getCameraPosition().target);
	}

	@Test
	public void gpsButtonAppearsWithTheFirstFix() {
		MapsActivity activity = Robolectric.setupActivity(MapsActivity.class);
		// Without a fix the map opens at zoom 9 and the GPS button stays hidden.
		assertEquals(9f, map(activity).getCameraPosition().zoom, 0);
		assertEquals(View.GONE, activity.findViewById(R.id.gps_button).getVisibility());
		Content.fix(52.6300, 4.9500);
		// The button appears as soon as the first fix arrives, with no restart of the activity.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gps_button).getVisibility());
		// Location off: the map's own location layer has no fix, the button centres on the last one
		for (String provider : CameraTest.locationManager().getAllProviders()) shadowOf(CameraTest.locationManager()).setProviderEnabled(provider, false);
		activity.findViewById(R.id.gps_button).performClick();
		// Even with every provider disabled, the button still centres on the last fix the app
		// received.
		assertEquals(new LatLng(52.6300, 4.9500), map(activity).getCameraPosition().target);
	}

	@Test
	public void filterResultHidesOtherThemesAndCategories() throws Exception {
		Content.fix(52.6300, 4.9500);
		MapsActivity map = Robolectric.setupActivity(MapsActivity.class);
		map.findViewById(R.id.filter_button).performClick();
		Intent open = shadowOf(map).getNextStartedActivity();
		// Builds the filter screen from the intent the map started, so the result can later be
		// routed back to that same request.
		Activity filter = Robolectric.buildActivity(FilterActivity.class, open).setup().get();
		ListView list = (ListView) filter.findViewById(R.id.themes);
		// One leading row plus the one downloaded theme; the theme sits at position 1.
		assertEquals(1 + 1, list.getCount());
		View row = DownloadTest.row(list, 1);
		assertEquals("Molens", ((TextView) row.findViewById(R.id.theme_content_row_checkbox)).getText().toString());
		// Selecting the theme row marks Molens as the only theme to show.
		list.performItemClick(row, 1, 1);
		filter.findViewById(R.id.maps_button).performClick();
		// Hands the filter screen's result back to the map, as the framework would do when the
		// filter screen closes.
		shadowOf(map).receiveResult(open, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		// No object of the chosen theme lies in view at the fix.
		assertEquals(0, markers(map).size());
		move(map, 52.6335, 4.9445, 16);
		// Around this point the two objects of the chosen theme are shown.
		assertEquals(2, markers(map).size());

		// Clears the theme filter and keeps only category 2, straight through the manager rather
		// than through the filter screen.
		Content.manager().setFiltered(new ArrayList<Integer>());
		ArrayList<Integer> categories = new ArrayList<Integer>();
		categories.add(2);
		Content.manager().setCategoryFiltered(categories);
		move(map, 52.6300, 4.9500, 16);
		// Only the tourist info marker is left, and the lookup after this confirms it sits at the
		// tourist info position.
		assertEquals(1, markers(map).size());
		markerAt(map, 52.6290, 4.9480);

		// The filter screen shows the saved category selection checked
		filter = Robolectric.setupActivity(FilterActivity.class);
		((RadioButton) filter.findViewById(R.id.category_button)).setChecked(true);
		list = (ListView) filter.findViewById(R.id.themes);
		// A fresh filter screen reads the saved selection: row 1 unchecked, row 2 checked and
		// labelled VVV.
		assertFalse(((NormalCheckBox) DownloadTest.row(list, 1).findViewById(R.id.category_content_row_checkbox)).isChecked());
		assertTrue(((NormalCheckBox) DownloadTest.row(list, 2).findViewById(R.id.category_content_row_checkbox)).isChecked());
		assertEquals("VVV", ((TextView) DownloadTest.row(list, 2).findViewById(R.id.category_content_row_checkbox)).getText().toString());
	}

	@Test
	public void themeButtonOpensThemeDetail() {
		// Theme 1 is downloaded here, so row 1 of the list is its theme row.
		Activity filter = Robolectric.setupActivity(FilterActivity.class);
		ListView list = (ListView) filter.findViewById(R.id.themes);
		// Clicks the button inside the row, which opens the theme detail instead of toggling the
		// filter.
		DownloadTest.row(list, 1).findViewById(R.id.theme_content_row_button).performClick();
		Intent intent = shadowOf(filter).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(DetailThemeActivity.class, intent).setup().get();
		assertEquals("Molens", ((TextView) detail.findViewById(R.id.detail_name)).getText().toString());
		assertEquals("Theme", ((TextView) detail.findViewById(R.id.detail_type)).getText().toString());
		assertEquals("Windmills along the dike.", ((TextView) detail.findViewById(R.id.detail_description)).getText().toString());
		detail.findViewById(R.id.detail_back).performClick();
		// The back button finishes the detail screen.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void noDownloadedThemesShowsNoThemesRow() throws Exception {
		// Removing the saved theme file leaves no downloaded theme, so the list shows a
		// placeholder row.
		Content.context().deleteFile("theme_1.xml");
		Activity filter = Robolectric.setupActivity(FilterActivity.class);
		ListView list = (ListView) filter.findViewById(R.id.themes);
		// The placeholder's text sits in its first child view.
		assertEquals(filter.getString(R.string.theme_nothemes), ((TextView) ((ViewGroup) DownloadTest.row(list, 1)).getChildAt(0)).getText().toString());
		// A tap on the placeholder is no item click; a tap on a category row is
		tap(list, 1);
		((RadioButton) filter.findViewById(R.id.category_button)).setChecked(true);
		// After switching to categories, the same position is a category row and the tap checks
		// it.
		tap(list, 1);
		assertTrue(((NormalCheckBox) DownloadTest.row(list, 1).findViewById(R.id.category_content_row_checkbox)).isChecked());
		filter.findViewById(R.id.filter_button).performClick();
		// The filter button closes with result code 1, and the theme filter stays empty because
		// only a category was chosen.
		assertEquals(1, shadowOf(filter).getResultCode());
		assertTrue(Content.manager().getFiltered().isEmpty());
	}
}

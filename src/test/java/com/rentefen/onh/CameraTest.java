/*
 * Robolectric tests that drive the camera view, the now-and-then screen and ONHLocationManager
 * against downloaded content, feeding GPS fixes through the shadow LocationManager. setUp starts
 * the content server with fresh singletons and downloads, and tearDown stops the server, so tests
 * share no location manager or downloaded files. The helpers read an alert's message text and
 * render a mini map into a bitmap, so the test can inspect the circles it drew.
 */
package com.rentefen.onh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.rentefen.onh.ar.ARView;
import com.rentefen.onh.ar.MiniMap;
import com.rentefen.onh.regionmanager.ONHLocationManager;
import com.rentefen.onh.regionmanager.OnONHLocationChange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/**
 * The camera view (job 15), now and then (job 17) and the location manager (job 19).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	@Before
	public void setUp() throws Exception {
		// Loads the lists and downloads region 1 and theme 1 (id 129), so the camera has nearby
		// photos to place.
		Content.startDownloaded();
	}

	@After
	public void tearDown() {
		Content.stop();
	}

	static LocationManager locationManager() {
		return (LocationManager) Content.context().getSystemService(Context.LOCATION_SERVICE);
	}

	static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Draws the mini map at its laid out size. */
	static Canvas draw(MiniMap miniMap) {
		// The bitmap takes the view's laid-out size, and createBitmap throws on a zero width or
		// height, so call this only after layout.
		Canvas canvas = new Canvas(Bitmap.createBitmap(miniMap.getWidth(), miniMap.getHeight(), Bitmap.Config.ARGB_8888));
		miniMap.draw(canvas);
		return canvas;
	}

	@Test
	public void cameraViewShowsNearbyPhotosAndOpensTheTappedOne() {
		// Eleven metres south of the Roode Steen, looking north
		Content.fix(52.6299, 4.9500);
		// The fix is given before the activity starts, so ONHLocationManager already holds a
		// position and no alert appears.
		Activity camera = Robolectric.setupActivity(CameraActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ViewGroup holder = (ViewGroup) camera.findViewById(R.id.holder);
		// The AR view is taken as the holder's last child, that is, the view added on top of the
		// others.
		ARView ar = (ARView) holder.getChildAt(holder.getChildCount() - 1);
		// A heading of 0 faces north, toward the photo lying just north of the fix.
		ar.setCompassHeading(0);
		// An up event at the horizontal centre, 100 px from the top, acts as the tap on what lies
		// straight ahead.
		ar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, ar.getWidth() / 2f, 100, 0));
		// The canvas is 480 px high. The started activity is read only after this draw has run.
		ar.draw(new Canvas(Bitmap.createBitmap(ar.getWidth(), 480, Bitmap.Config.ARGB_8888)));
		Intent detail = shadowOf(camera).getNextStartedActivity();
		assertEquals(DetailObjectActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Roode Steen (EN)", detail.getStringExtra(DetailObjectActivity.TITLE));
		// GPS_PHOTOGRAPHER carries the photographer's point, which differs from the photo's own
		// position.
		assertEquals(new LatLng(52.6298, 4.9497), detail.getParcelableExtra(DetailObjectActivity.GPS_PHOTOGRAPHER));

		camera.findViewById(R.id.filter_button).performClick();
		Intent filter = shadowOf(camera).getNextStartedActivity();
		assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
		// Any return from the filter screen, here with result 1, makes the camera report 2 to its
		// own caller.
		shadowOf(camera).receiveResult(filter, 1, null);
		assertEquals(2, shadowOf(camera).getResultCode());
		camera.findViewById(R.id.settings_button).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
		camera.findViewById(R.id.switch_button).performClick();
		assertTrue(camera.isFinishing());
	}

	@Test
	public void cameraViewWarnsWithoutGps() {
		// GPS is disabled before the activity starts, so onCreate shows the GPS-off alert rather
		// than the waiting one.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Activity camera = Robolectric.setupActivity(CameraActivity.class);
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(camera.getString(R.string.warning_gps), message(gps));
		gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work queued by the click run before the started activity
		// is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(camera).getNextStartedActivity().getAction());

		// With GPS now on but still no fix given in this test, the location manager has no
		// position, so the next camera shows the no-signal alert.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Robolectric.setupActivity(CameraActivity.class);
		AlertDialog noFix = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(camera.getString(R.string.warning_gps_nosignal), message(noFix));
		assertEquals(camera.getString(R.string.warning_wait), noFix.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void nowAndThenLaysTheOldPhotoOverTheLiveView() {
		Intent intent = new Intent(Content.context(), NowAndThenActivity.class)
				.putExtra(DetailObjectActivity.IMAGE, "photo_101.png")
				.putExtra(DetailObjectActivity.TITLE, "Roode Steen")
				.putExtra(DetailObjectActivity.SUBTITLE, "J. de Vries, 1910")
				.putExtra(DetailObjectActivity.GPS, new LatLng(52.6300, 4.9500))
				.putExtra(DetailObjectActivity.GPS_PHOTOGRAPHER, new LatLng(52.6298, 4.9497));
		// The window gets focus before the first fix, as on a device, after a pause and resume
		Activity activity = Robolectric.buildActivity(NowAndThenActivity.class, intent).setup().pause().resume().windowFocusChanged(true).get();
		ImageView then = (ImageView) activity.findViewById(R.id.then_image);
		assertNotNull(then.getDrawable());
		// The old photo starts at half opacity, alpha 128 out of 255.
		assertEquals(128, then.getImageAlpha());
		((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(55);
		// Moving the seek bar to 55 must raise the alpha to 200.
		assertEquals(200, then.getImageAlpha());
		assertEquals("J. de Vries, 1910", ((TextView) activity.findViewById(R.id.detail_year)).getText().toString());
		// The mini map stays hidden until the first fix arrives, even though the window already
		// has focus.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.mini_map).getVisibility());
		Content.fix(52.6299, 4.9500);
		MiniMap miniMap = (MiniMap) activity.findViewById(R.id.mini_map);
		assertEquals(View.VISIBLE, miniMap.getVisibility());
		// Once shown, its background circle fills it
		assertEquals(miniMap.getWidth() / 2 - 9, shadowOf(draw(miniMap)).getDrawnCircle(0).radius, 0);
		activity.findViewById(R.id.detail_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void nowAndThenMiniMapDrawsWithoutPhotographerPosition() {
		Intent intent = new Intent(Content.context(), NowAndThenActivity.class)
				.putExtra(DetailObjectActivity.IMAGE, "photo_101.png")
				.putExtra(DetailObjectActivity.GPS, new LatLng(52.6300, 4.9500));
		// Only the IMAGE and GPS extras are given. The missing photographer position must not stop
		// the mini map from drawing.
		Activity activity = Robolectric.buildActivity(NowAndThenActivity.class, intent).setup().windowFocusChanged(true).get();
		Content.fix(52.6299, 4.9500);
		// Background, user (twice), rim and the photo; no photographer
		assertEquals(5, shadowOf(draw((MiniMap) activity.findViewById(R.id.mini_map))).getCirclePaintHistoryCount());
	}

	@Test
	public void locationManagerKeepsTheFreshestFixAndTellsOneListener() throws Exception {
		Location old = new Location(LocationManager.NETWORK_PROVIDER);
		old.setLatitude(52.1);
		old.setLongitude(4.1);
		old.setTime(1000);
		Location fresh = new Location(LocationManager.GPS_PROVIDER);
		fresh.setLatitude(52.2);
		fresh.setLongitude(4.2);
		fresh.setTime(2000);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The network provider holds the older cached fix (time 1000) and GPS the newer one (time
		// 2000). The manager is built only after both are set, so its constructor sees them.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, old);
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fresh);
		// Content.start clears the ONHLocationManager singleton, so getInstance below builds a new
		// one that reads these cached fixes.
		Content.start();
		ONHLocationManager manager = ONHLocationManager.getInstance(Content.context());
		assertEquals(new LatLng(52.2, 4.2), manager.lastKnownLocation);

		final ArrayList<Location> heard = new ArrayList<Location>();
		manager.setOnChangeListener(new OnONHLocationChange() {
			public void onLocationChange(Location location) {
				heard.add(location);
			}
		});
		// Content.fix idles the main looper, so the listener has already run when the asserts
		// check it.
		Content.fix(52.3, 4.3);
		assertEquals(new LatLng(52.3, 4.3), manager.lastKnownLocation);
		assertEquals(1, heard.size());
		// With the listener cleared, the next fix still updates lastKnownLocation but reaches no
		// one, so the count stays at 1.
		manager.setOnChangeListener(null);
		Content.fix(52.4, 4.4);
		assertEquals(new LatLng(52.4, 4.4), manager.lastKnownLocation);
		assertEquals(1, heard.size());
	}
}

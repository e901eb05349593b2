/*
 * Robolectric tests of which photos the camera view chooses, how it labels and reports them, and
 * what preview size the live view picks. Each test runs between Content.startDownloaded and
 * Content.stop. It places the user with Content.fix, then builds an ARView and sorts either the
 * manager's whole data or photo 101 alone through sortDataWithMaxItemsAndRadius. Results are read
 * back in three ways: the private _data list by reflection, the text Robolectric's shadow canvas
 * records during draw, and the objects handed to an OnSelectListener after a synthetic tap at the
 * centre of the view's width.
 */
package com.rentefen.onh.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.rentefen.onh.Content;
import com.rentefen.onh.data.ObjectData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the camera view: which photos ARView chooses, and the live view's preview size.
 */
@RunWith(RobolectricTestRunner.class)
public class ArTest {

	@Before
	public void setUp() throws Exception {
		Content.startDownloaded();
	}

	@After
	public void tearDown() {
		Content.stop();
	}

	/** The ids of the photos that ARView chose for the user at this point. */
	static List<Integer> chosen(double latitude, double longitude) throws Exception {
		Content.fix(latitude, longitude);
		ARView view = new ARView(Content.context());
		view.sortDataWithMaxItemsAndRadius(Content.manager().getData());
		// _data is private, so reflection reads the list the sort left behind. The ids come back
		// in that list's order, and the assertions compare that order as the list's string form,
		// such as [101, 102].
		Field data = ARView.class.getDeclaredField("_data");
		data.setAccessible(true);
		List<Integer> ids = new ArrayList<Integer>();
		for (Object object : (List<?>) data.get(view)) ids.add(((ObjectData) object).getId());
		return ids;
	}

	@Test
	public void choosesPhotosByDistanceAndFilter() throws Exception {
		// Within 50 m of a photo: every photo within 50 m, nearest first
		assertEquals("[101, 102]", chosen(52.62995, 4.95002).toString());
		// Farther: the five nearest within a kilometre, without tourist info or sponsors
		assertEquals("[103, 102, 101, 301, 302]", chosen(52.6318, 4.9530).toString());

		ArrayList<Integer> themes = new ArrayList<Integer>();
		themes.add(129);
		// The filters go on Content.manager(), and chosen reads the manager's data afresh on every
		// call, so each filter takes effect on the next call at the same point.
		Content.manager().setFiltered(themes);
		assertEquals("[301, 302]", chosen(52.6318, 4.9530).toString());
		ArrayList<Integer> categories = new ArrayList<Integer>();
		categories.add(2);
		Content.manager().setCategoryFiltered(categories);
		assertEquals("[]", chosen(52.6318, 4.9530).toString());
	}

	/** The camera view of the user at this point, holding the Roode Steen alone. */
	static ARView roodeSteenSeenFrom(double latitude, double longitude) {
		Content.fix(latitude, longitude);
		ArrayList<ObjectData> photo = new ArrayList<ObjectData>();
		// Only photo 101 goes into the view, so the label drawn and any photo a tap reports can
		// only concern that one photo.
		for (ObjectData object : Content.manager().getData()) if (object.getId() == 101) photo.add(object);
		ARView view = new ARView(Content.context());
		view.sortDataWithMaxItemsAndRadius(photo);
		return view;
	}

	@Test
	public void labelsPhotosFrom800MetresInTenthsOfAKilometre() throws Exception {
		// 966 m south of the Roode Steen
		ARView view = roodeSteenSeenFrom(52.62132, 4.9500);
		// The bitmap gives draw a real canvas. shadowOf records every drawText call, and event 0
		// is the first text drawn.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		assertEquals("0.9km", shadowOf(canvas).getDrawnTextEvent(0).text);
	}

	/** The photos that a tap straight ahead reports, for the user at this point and heading. */
	static List<ObjectData> tapsAhead(ARView view, int heading) {
		// The heading is set before the tap and the draw. The draw follows the tap because a later
		// test draws once more and expects no second report, which ties reporting to drawing.
		view.setCompassHeading(heading);
		final List<ObjectData> tapped = new ArrayList<ObjectData>();
		view.setOnSelectListener(new OnSelectListener() {
			public void onPhotoSelect(ObjectData objectData) {
				tapped.add(objectData);
			}
		});
		// The view is laid out as wide as the display, so width / 2 is the horizontal centre,
		// straight ahead at any heading. The tap lands 100 pixels down in a view 480 high.
		int width = Content.context().getResources().getDisplayMetrics().widthPixels;
		view.layout(0, 0, width, 480);
		// The arguments are downTime, eventTime, action, x, y and metaState: a lone ACTION_UP with
		// no ACTION_DOWN before it.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, width / 2f, 100, 0));
		view.draw(new Canvas(Bitmap.createBitmap(width, 480, Bitmap.Config.ARGB_8888)));
		return tapped;
	}

	static ObjectData tappedAhead(double latitude, double longitude, int heading) {
		List<ObjectData> tapped = tapsAhead(roodeSteenSeenFrom(latitude, longitude), heading);
		// Only the first report counts, and null stands for a tap that hit nothing.
		return tapped.isEmpty() ? null : tapped.get(0);
	}

	/**
	 * Worked case: a bearing of 356 against a heading of 0 is -4 degrees once wrapped, and a
	 * bearing of 3 against a heading of 359 is +4. A plain subtraction would give 356 and -356 and
	 * put the photo far off screen both times.
	 */
	@Test
	public void keepsPhotosAheadWhenTheHeadingCrossesNorth() throws Exception {
		// 222 m south of the Roode Steen and a little east: bearing 356, heading 0
		assertEquals(101, (int) tappedAhead(52.6280, 4.9502, 0).getId());
		// A little west: bearing 3, heading 359
		assertEquals(101, (int) tappedAhead(52.6280, 4.9498, 359).getId());
		// Behind the user it is not there
		assertNull(tappedAhead(52.6280, 4.9500, 180));
	}

	@Test
	public void redrawsTheTappedPhotoWithoutReportingItAgain() throws Exception {
		// The same view is tapped once and drawn twice in all, so the listener's list must still
		// hold exactly one photo.
		ARView view = roodeSteenSeenFrom(52.6280, 4.9500);
		List<ObjectData> tapped = tapsAhead(view, 0);
		view.draw(new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888)));
		assertEquals(1, tapped.size());
	}

	@Test
	public void leavesOutPhotosWhoseImageIsMissing() throws Exception {
		// Photo 101's image is removed from the app's files before the view is built. With the
		// photo left out, not even its distance label is drawn, so the canvas records no text at
		// all.
		Content.context().deleteFile("photo_101.png");
		ARView view = roodeSteenSeenFrom(52.62132, 4.9500);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		assertEquals(0, shadowOf(canvas).getTextHistoryCount());
	}

	@Test
	public void liveViewTakesTheSmallestPreviewLargerThanItself() {
		CustomCameraView view = new CustomCameraView(Content.context(), null);
		SurfaceHolder holder = view.getHolder();
		// The test drives the callbacks of Robolectric's fake holder by hand, surfaceCreated
		// before surfaceChanged as a real surface orders them, with a 300 by 200 surface.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 300, 200);
		}
		// For a 300 by 200 surface the test expects 320 by 240. For 5000 by 5000, larger than any
		// size the camera offers, it expects a width of 640.
		Camera.Size size = view.camera.getParameters().getPreviewSize();
		assertEquals(320, size.width);
		assertEquals(240, size.height);
		view.setupParameters(5000, 5000);
		assertEquals(640, view.camera.getParameters().getPreviewSize().width);
	}
}

/*
 * Robolectric tests for the photo and tourist info detail screens. setUp loads the lists and
 * region 1 through Content, so photo_101.png is stored. Each test launches a screen with a
 * hand-built intent and checks its texts, the sliding panel's margins and the intents its buttons
 * start. The photo helper builds that intent with only the image name varying, text reads a
 * TextView, and arrow reports which drawable resource the arrow image was made from.
 */
package com.rentefen.onh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.rentefen.onh.data.InstanceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDrawable;

/**
 * The photo detail (job 16) and the tourist info detail (job 18).
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@Before
	public void setUp() throws Exception {
		Content.start();
		Content.loadLists();
		Content.download(1);
	}

	@After
	public void tearDown() {
		Content.stop();
	}

	static Intent photo(String image) {
		// The logo extras come from InstanceData for a named collection, giving a resource id and
		// a link the way the app supplies them.
		InstanceData logo = new InstanceData("Westfries Archief");
		return new Intent(Content.context(), DetailObjectActivity.class)
				.putExtra(DetailObjectActivity.TITLE, "Roode Steen")
				.putExtra(DetailObjectActivity.SUBTITLE, "J. de Vries, 1910")
				.putExtra(DetailObjectActivity.DESCRIPTION, "Photo of Roode Steen.")
				.putExtra(DetailObjectActivity.GPS, new LatLng(52.63, 4.95))
				.putExtra(DetailObjectActivity.GPS_PHOTOGRAPHER, new LatLng(52.6298, 4.9497))
				.putExtra(DetailObjectActivity.IMAGE, image)
				.putExtra(DetailObjectActivity.LOGORESOURCE, logo.getInstanceResourceId())
				.putExtra(DetailObjectActivity.LOGOURL, logo.getInstanceURL());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int arrow(Activity activity) {
		// ShadowDrawable records the resource a drawable was created from, which lets the test
		// tell the up arrow from the down arrow.
		return ((ShadowDrawable) shadowOf(((android.widget.ImageView) activity.findViewById(R.id.detail_arrow)).getDrawable())).getCreatedFromResId();
	}

	@Test
	public void photoDetailShowsTextsImageAndLinks() {
		Activity activity = Robolectric.buildActivity(DetailObjectActivity.class, photo("photo_101.png")).setup().get();
		assertEquals("Roode Steen", text(activity, R.id.detail_name));
		assertEquals("J. de Vries, 1910", text(activity, R.id.detail_year));
		assertEquals("Photo of Roode Steen.", text(activity, R.id.detail_description));
		// The image has a drawable only because setUp stored region 1's photo_101.png.
		assertNotNull(((ImageButton) activity.findViewById(R.id.detail_image)).getDrawable());

		activity.findViewById(R.id.detail_logo).performClick();
		assertEquals("http://www.westfriesarchief.nl/", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.detail_route).performClick();
		// The route link is built from GPS, the photo's position, not from the photographer's
		// point, with zoom 13.
		assertEquals("http://maps.google.com/maps?q=52.63,4.95&z=13", shadowOf(activity).getNextStartedActivity().getDataString());

		// Opens collapsed to a 60dp strip; the collapse button opens it 85dp from the top
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams panel = (RelativeLayout.LayoutParams) activity.findViewById(R.id.detail).getLayoutParams();
		// Collapsed, the top margin is the display height minus 60 dp, truncated to int. At
		// density 1.5 and a height of 800 px that gives 800 - 90 = 710.
		assertEquals((int) (activity.getWindowManager().getDefaultDisplay().getHeight() - 60 * dp), panel.topMargin);
		assertEquals(R.drawable.arrow_up_blue, arrow(activity));
		activity.findViewById(R.id.detail_collapse).performClick();
		// Expanded, the margin is 85 dp, which is 127 at density 1.5 because the cast truncates
		// 127.5.
		assertEquals((int) (85 * dp), ((RelativeLayout.LayoutParams) activity.findViewById(R.id.detail).getLayoutParams()).topMargin);
		assertEquals(R.drawable.arrow_blue, arrow(activity));
		// Tapping the image toggles the panel back, which shows as the arrow pointing up again.
		activity.findViewById(R.id.detail_image).performClick();
		assertEquals(R.drawable.arrow_up_blue, arrow(activity));

		assertEquals(View.VISIBLE, activity.findViewById(R.id.detail_share).getVisibility());
		activity.findViewById(R.id.detail_share).performClick();
		// The share button starts a chooser, and the actual send intent sits inside it under
		// EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

		activity.findViewById(R.id.now_then).performClick();
		Intent nowThen = shadowOf(activity).getNextStartedActivity();
		assertEquals(NowAndThenActivity.class.getName(), nowThen.getComponent().getClassName());
		assertEquals("photo_101.png", nowThen.getStringExtra(DetailObjectActivity.IMAGE));
		assertEquals(new LatLng(52.6298, 4.9497), nowThen.getParcelableExtra(DetailObjectActivity.GPS_PHOTOGRAPHER));
	}

	static int sharedImages() {
		// Counts the rows in the media store's external images table, where the screen places its
		// shareable copy.
		android.database.Cursor cursor = Content.context().getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void sharedImageLeavesTheMediaStoreWithTheScreen() {
		org.robolectric.android.controller.ActivityController<DetailObjectActivity> detail = Robolectric.buildActivity(DetailObjectActivity.class, photo("photo_101.png")).setup();
		// Opening the screen alone adds one image to the media store, before any share click.
		assertEquals(1, sharedImages());
		detail.pause().stop().destroy();
		// Destroying the screen removes that image again, so the count drops back to 0.
		assertEquals(0, sharedImages());
	}

	@Test
	public void logoOfCollectionWithoutWebsiteOpensNothing() {
		// Only LOGOURL changes here, to the link of a collection that has no website.
		Intent intent = photo("photo_101.png").putExtra(DetailObjectActivity.LOGOURL, new InstanceData("Foto Bakker").getInstanceURL());
		Activity activity = Robolectric.buildActivity(DetailObjectActivity.class, intent).setup().get();
		activity.findViewById(R.id.detail_logo).performClick();
		// getNextStartedActivity returns null when nothing was started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void photoDetailWithoutImageHidesShare() {
		// An image name with no stored file leaves nothing to share, so the share button is GONE
		// rather than merely invisible.
		Activity activity = Robolectric.buildActivity(DetailObjectActivity.class, photo("missing.png")).setup().get();
		assertEquals(View.GONE, activity.findViewById(R.id.detail_share).getVisibility());
		activity.findViewById(R.id.detail_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void touristInfoShowsCategoryAddressAndLinks() {
		// The user's fix becomes the route's start point (saddr), and LATLON becomes its end point
		// (daddr).
		Content.fix(52.6299, 4.95);
		Intent intent = new Intent(Content.context(), DetailTouristInfoActivity.class)
				.putExtra(DetailTouristInfoActivity.TITLE, "Tourist office Hoorn")
				.putExtra(DetailTouristInfoActivity.ADDRESS, "Veemarkt 4, Hoorn")
				.putExtra(DetailTouristInfoActivity.LATLON, new LatLng(52.629, 4.948))
				.putExtra(DetailTouristInfoActivity.TYPE, 2)
				.putExtra(DetailTouristInfoActivity.DESCRIPTION, "Information about the town.");
		Activity activity = Robolectric.buildActivity(DetailTouristInfoActivity.class, intent).setup().get();
		assertEquals("Tourist office Hoorn", text(activity, R.id.detail_name));
		// Type 2 shows the label VVV, while the unknown type 9 used below shows an empty label.
		assertEquals("VVV", text(activity, R.id.detail_type));
		assertEquals("Veemarkt 4, Hoorn", text(activity, R.id.detail_address));
		assertEquals("Information about the town.", text(activity, R.id.detail_description));
		// Without a URL extra, the website link is GONE.
		assertEquals(View.GONE, activity.findViewById(R.id.website).getVisibility());
		activity.findViewById(R.id.detail_route).performClick();
		assertEquals("http://maps.google.com/maps?saddr=52.6299,4.95&daddr=52.629,4.948", shadowOf(activity).getNextStartedActivity().getDataString());

		// The same intent is reused with a URL and type 9 added. putExtra overwrites the earlier
		// TYPE.
		intent.putExtra(DetailTouristInfoActivity.URL, "http://www.example.org/").putExtra(DetailTouristInfoActivity.TYPE, 9);
		activity = Robolectric.buildActivity(DetailTouristInfoActivity.class, intent).setup().get();
		assertEquals("", text(activity, R.id.detail_type));
		activity.findViewById(R.id.website).performClick();
		assertEquals("http://www.example.org/", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}

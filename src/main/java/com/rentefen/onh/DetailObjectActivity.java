/*
 * Shows one photo entry built from the extras that a caller puts under the key constants below.
 * These are the title, subtitle, description, logo, the image's file name in app storage, and two
 * coordinates. A bottom panel moves between open and closed by changing its top margin, and it
 * starts closed. Buttons open a route through ACTION_VIEW, the logo's web page, a share chooser,
 * and the then-and-now screen. That screen receives the same image name, texts and both
 * coordinates.
 */
package com.rentefen.onh;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.android.gms.maps.model.LatLng;
import com.rentefen.onh.helper.RouteHelper;
import com.rentefen.onh.ui.ArrowButton;
import com.rentefen.onh.ui.FettButton;
import com.rentefen.onh.ui.FettTextView;
import com.rentefen.onh.ui.NormalTextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DetailObjectActivity extends BaseActivity {

	/**
	 * Callers such as the camera screen fill these keys, and the then-and-now screen is given the
	 * same keys again.
	 */
	protected static final String TITLE = "title";
	protected static final String SUBTITLE = "subtitle";
	protected static final String DESCRIPTION = "description";
	protected static final String LOGORESOURCE = "logoresource";
	protected static final String LOGOURL = "logourl";
	protected static final String GPS = "gps";
	protected static final String GPS_PHOTOGRAPHER = "gps_photographer";
	protected static final String IMAGE = "image";
	/**
	 * True while the panel sits at the 85 dp top margin, and false while it is pushed down to a 60
	 * dp strip.
	 */
	protected boolean _opened;
	/**
	 * The media-store URI string returned when the image was inserted. onDestroy uses it to delete
	 * that entry again.
	 */
	private String _sharePath;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_object);

		final Bundle extras = getIntent().getExtras();

		final String title = extras.getString(TITLE);
		FettTextView text = (FettTextView) findViewById(R.id.detail_name);
		text.setText(title);

		final String subtitle = extras.getString(SUBTITLE);
		FettTextView subheader = (FettTextView) findViewById(R.id.detail_year);
		subheader.setText(subtitle);

		String description = extras.getString(DESCRIPTION);
		NormalTextView desc = (NormalTextView) findViewById(R.id.detail_description);
		desc.setText(description);

		// set logo + click behaviour
		Integer resource = extras.getInt(LOGORESOURCE);
		final String logoURL = extras.getString(LOGOURL);
		ImageButton logo = (ImageButton) findViewById(R.id.detail_logo);
		logo.setImageResource(resource);
		// Without a URL, the logo is only an image and has no click action.
		if(logoURL != null) logo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(logoURL));
				startActivity(intent);
			}
		});

		final LatLng gps = extras.getParcelable(GPS);
		ArrowButton route = (ArrowButton) findViewById(R.id.detail_route);
		route.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The route goes to the object's position, not to the photographer's position.
				String uri = RouteHelper.getRouteURL(getApplicationContext(), gps);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				startActivity(intent);
			}

		});

		final LatLng gps_photographer = extras.getParcelable(GPS_PHOTOGRAPHER);

		String img = extras.getString(IMAGE);

		// try to get the image
		Bitmap bitmap = null;
		// The name is opened from the app's private file storage. A missing file leaves fis null,
		// so no image, no tap behaviour and no share button follow.
		FileInputStream fis = null;
		try {
			fis = getApplicationContext().openFileInput(img);
		} catch (FileNotFoundException e) {}

		if (fis != null) {
			// decodeStream returns null for data it cannot decode. The share check below then
			// hides the button.
			bitmap = BitmapFactory.decodeStream(fis);
			try { fis.close(); } catch (IOException e) {}

			ImageButton imageButton = (ImageButton) findViewById(R.id.detail_image);
			imageButton.setImageBitmap(bitmap);

			// Tapping the picture collapses the panel, so the full image can be seen.
			imageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			});
		}

		Button collapseButton = (Button) findViewById(R.id.detail_collapse);
		collapseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				toggle();
			}

		});

		// Setting _opened to true and then toggling runs close(). The screen therefore always
		// opens with the panel collapsed.
		_opened = true;
		toggle();

		ImageButton back = (ImageButton) findViewById(R.id.detail_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				finish();
			}
		});

		// Share button
		FettButton share = (FettButton) findViewById(R.id.detail_share);

		// The image is added to the media store when the screen is created, not when share is
		// tapped, and removed when it is destroyed. path is the URI string the share intent sends.
		final String path = _sharePath = Images.Media.insertImage(getContentResolver(), bitmap, "onh_Share", null);

		// A hidden button cannot be tapped, so the share listener only runs when path is non-null.
		if (bitmap == null || path == null) {
			// if no image just hide the button
			share.setVisibility(View.GONE);
		}

		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shareIntent.setType("image/png");
				Uri uri = Uri.parse(path);

				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));

				startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
			}

		});

		// Then and Now
		ImageButton now_then = (ImageButton) findViewById(R.id.now_then);
		now_then.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(DetailObjectActivity.this, NowAndThenActivity.class);
				// Only the file name is passed on, and the next screen loads the image itself.
				intent.putExtra(IMAGE, extras.getString(IMAGE));
				intent.putExtra(TITLE, title);
				intent.putExtra(SUBTITLE, subtitle);
				intent.putExtra(GPS, gps);
				intent.putExtra(GPS_PHOTOGRAPHER, gps_photographer);
				startActivity(intent);
			}

		});
	}

	@Override
	protected void onDestroy() {
		// This removes the media-store copy made in onCreate, so each visit does not leave a
		// shared image behind.
		if (_sharePath != null) getContentResolver().delete(Uri.parse(_sharePath), null, null);

		super.onDestroy();
	}

	/**
	 * The pixel value is truncated to an int, for example 1740.9 becomes 1740.
	 */
	protected void setTopMargin(final float topMargin) {
		RelativeLayout detail = (RelativeLayout) findViewById(R.id.detail);
		LayoutParams lparams = (LayoutParams) detail.getLayoutParams();
		lparams.topMargin = (int) topMargin;
		detail.setLayoutParams(lparams);
	}

	/**
	 * The margin is the display height minus 60 dp, so only a 60 dp strip stays visible. For
	 * example, a height of 1920 px at density 3 gives 1920 − 180 = 1740.
	 */
	protected void close() {
		float value = getWindowManager().getDefaultDisplay().getHeight() - TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

		setTopMargin(value);

		ImageView arrow = (ImageView) findViewById(R.id.detail_arrow);
		arrow.setImageResource(R.drawable.arrow_up_blue);

		_opened = false;
	}

	protected void open() {
		// 85 dp from the top, which is 255 px at density 3.
		setTopMargin(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics()));

		ImageView arrow = (ImageView) findViewById(R.id.detail_arrow);
		arrow.setImageResource(R.drawable.arrow_blue);

		_opened = true;
	}

	/**
	 * The panel state is kept only in _opened, so open() and close() must be the only places that
	 * move the panel.
	 */
	protected void toggle() {
		if (_opened) {
			close();
		} else {
			open();
		}
	}

}

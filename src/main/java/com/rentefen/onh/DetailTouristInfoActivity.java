/*
 * Shows one tourist-information entry from intent extras. These are a title, an optional website,
 * a category id, an address, an optional description and a coordinate used for routing. The
 * category label comes from matching the id passed under TYPE against the categories that
 * RegionManager holds.
 */
package com.rentefen.onh;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.maps.model.LatLng;
import com.rentefen.onh.data.CategoryData;
import com.rentefen.onh.helper.RouteHelper;
import com.rentefen.onh.regionmanager.RegionManager;
import com.rentefen.onh.ui.ArrowButton;
import com.rentefen.onh.ui.FettTextView;
import com.rentefen.onh.ui.NormalTextView;

public class DetailTouristInfoActivity extends BaseActivity {

	protected static final String TITLE = "title";
	protected static final String DESCRIPTION = "description";
	protected static final String ADDRESS = "address";
	protected static final String LATLON = "latlon";
	protected static final String URL = "url";
	protected static final String TYPE = "type";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_touristinfo);

		Bundle extras = getIntent().getExtras();

		final String title = extras.getString(TITLE);
		FettTextView titleView = (FettTextView) findViewById(R.id.detail_name);
		titleView.setText(title);

		final String website = extras.getString(URL);
		Button websiteBtn = (Button) findViewById(R.id.website);
		// A missing URL hides the website button, so an empty button never appears.
		if (website != null) {
			websiteBtn.setText(website);
			websiteBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
					startActivity(intent);
				}
			});
		} else {
			websiteBtn.setVisibility(View.GONE);
		}

		String type = "";
		// If no category id matches, the label stays empty. If several categories match, the last
		// one in the list wins.
		int typeid = getIntent().getIntExtra(TYPE, -1);
		for (CategoryData c : RegionManager.getInstance(getApplicationContext()).getCategories())
			if (c.getId() == typeid) {
				type = c.getName();
			}

		FettTextView typeView = (FettTextView) findViewById(R.id.detail_type);
		typeView.setText(type);

		String address = extras.getString(ADDRESS);
		NormalTextView addressView = (NormalTextView) findViewById(R.id.detail_address);
		addressView.setText(address);

		String description = extras.getString(DESCRIPTION);
		// Without a description, the view keeps whatever the layout defines.
		if (description != null) {
			NormalTextView desc = (NormalTextView) findViewById(R.id.detail_description);
			desc.setText(description);
		}

		// The coordinate is stored as a Parcelable LatLng. It is read with a cast and handed to
		// RouteHelper when route is tapped.
		final LatLng to = (LatLng) extras.get(LATLON);

		ArrowButton route = (ArrowButton) findViewById(R.id.detail_route);
		route.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				String url = RouteHelper.getRouteURL(getApplicationContext(), to);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}

		});

		ImageButton back = (ImageButton) findViewById(R.id.detail_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				finish();
			}
		});
	}

}

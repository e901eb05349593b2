/*
 * Stand-in for the Google Maps Android API class of the same name: a support-library fragment
 * whose view is the stand-in GoogleMap's FrameLayout.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap _map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		_map = new GoogleMap(view);
		return view;
	}

	/** Null until the fragment's view exists, as with the real map. */
	public final GoogleMap getMap() {
		return _map;
	}
}

/*
 * Custom map info window for one data item. The constructor loads that item's image once, and
 * every window built afterwards shows the marker's title with that image, or hides the image slot
 * when none was loaded.
 */
package com.rentefen.onh.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.rentefen.onh.R;
import com.rentefen.onh.data.ONHData;
import com.rentefen.onh.data.ObjectData;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ONHInfoWindow implements GoogleMap.InfoWindowAdapter {
	
	private LayoutInflater _inflater;
	private Bitmap _image;
	
	public ONHInfoWindow(LayoutInflater inflater, ONHData data) {
		_inflater = inflater;
		
		// type 0 is an object entry, which carries an image
		if (data.getType().intValue() == 0) {
			ObjectData objectData = (ObjectData)data;
			FileInputStream imageStream = null;
			try {
				// Reads the stored image name from the app's private files; a missing file is only
				// logged and leaves _image null.
				imageStream = inflater.getContext().openFileInput(objectData.getImage());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (imageStream != null) {
				_image = BitmapFactory.decodeStream(imageStream);
				// Close errors are ignored because the bitmap has already been decoded.
				try { imageStream.close(); } catch (IOException e) {}
			}
		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		// The map asks for contents only when getInfoWindow returns null, which it never does
		// here.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		
		View view = _inflater.inflate(R.layout.maps_info_window, null);
		
		TextView title = (TextView)view.findViewById(R.id.title);
		title.setText(marker.getTitle());
		
		ImageView image = (ImageView)view.findViewById(R.id.image);
		if (_image != null) image.setImageBitmap(_image);
		else image.setVisibility(View.GONE);
								
		return view;
	}

	
}

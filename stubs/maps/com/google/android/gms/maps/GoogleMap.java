/*
 * Stand-in for the Google Maps Android API class of the same name. No tiles are drawn: the map is
 * a plain FrameLayout on which each marker shows as an image view at its projected point, and the
 * info window as the view its adapter gives. Taps on them reach the listeners as on the real map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public final class GoogleMap implements Marker.Host {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	private final FrameLayout _view;
	private final UiSettings _uiSettings = new UiSettings();
	private final ArrayList<Marker> _markers = new ArrayList<Marker>();
	private CameraPosition _camera = new CameraPosition(new LatLng(0, 0), 2);
	private boolean _myLocationEnabled;
	private OnCameraChangeListener _cameraListener;
	private OnMarkerClickListener _markerListener;
	private OnInfoWindowClickListener _infoWindowListener;
	private InfoWindowAdapter _infoWindowAdapter;
	private View _infoWindow;

	GoogleMap(FrameLayout view) {
		_view = view;
	}

	public UiSettings getUiSettings() {
		return _uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		_myLocationEnabled = enabled;
	}

	/** The stand-in draws no tiles, so every map type looks the same. */
	public void setMapType(int type) {
	}

	public void moveCamera(CameraUpdate update) {
		_camera = update.position;
		placeViews();
		if (_cameraListener != null) _cameraListener.onCameraChange(_camera);
	}

	/** The stand-in has no animation: the camera arrives at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return _camera;
	}

	/** The map's own size once laid out, the display's before. */
	public Projection getProjection() {
		DisplayMetrics metrics = _view.getResources().getDisplayMetrics();
		int width = _view.getWidth() > 0 ? _view.getWidth() : metrics.widthPixels;
		int height = _view.getHeight() > 0 ? _view.getHeight() : metrics.heightPixels;
		return new Projection(_camera, width, height);
	}

	public Marker addMarker(MarkerOptions options) {
		ImageView icon = new ImageView(_view.getContext());
		// With no icon, the real map shows its default pin. Here the image view stays empty, so
		// the marker has zero size and nothing visible.
		if (options.getIcon() != null) icon.setImageBitmap(options.getIcon().getBitmap());
		final Marker marker = new Marker(this, options, icon);
		icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When no listener consumes the tap, the real map also moves the camera to the
				// marker. This stub only shows the window.
				if (_markerListener == null || !_markerListener.onMarkerClick(marker)) marker.showInfoWindow();
			}
		});
		_markers.add(marker);
		_view.addView(icon);
		place(marker);
		return marker;
	}

	public void clear() {
		for (Marker marker : new ArrayList<Marker>(_markers)) remove(marker);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		_cameraListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		_markerListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		_infoWindowListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		_infoWindowAdapter = adapter;
	}

	/** The freshest last known fix of the device, as the my-location layer shows it. */
	public Location getMyLocation() {
		if (!_myLocationEnabled) return null;
		LocationManager manager = (LocationManager) _view.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
		}
		return best;
	}

	@Override
	public void remove(Marker marker) {
		if (_infoWindow != null && _infoWindow.getTag() == marker) hideInfoWindow();
		_markers.remove(marker);
		_view.removeView(marker.getView());
	}

	@Override
	public void showInfoWindow(final Marker marker) {
		hideInfoWindow();
		View window = null;
		if (_infoWindowAdapter != null) {
			window = _infoWindowAdapter.getInfoWindow(marker);
			if (window == null) window = _infoWindowAdapter.getInfoContents(marker);
		}
		if (window == null) {
			// The real default info window also shows the snippet under the title. This stub shows
			// the title alone.
			TextView title = new TextView(_view.getContext());
			title.setText(marker.getTitle());
			window = title;
		}
		window.setTag(marker);
		window.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (_infoWindowListener != null) _infoWindowListener.onInfoWindowClick(marker);
			}
		});
		_infoWindow = window;
		// The real map draws the info window as a still image, so only a click on the whole window
		// counts. Here the live view is added, and its children take their own taps.
		_view.addView(window);
		placeViews();
	}

	private void hideInfoWindow() {
		if (_infoWindow != null) _view.removeView(_infoWindow);
		_infoWindow = null;
	}

	private void placeViews() {
		for (Marker marker : _markers) place(marker);
	}

	/** Puts a marker's icon with its bottom centre on its point, and its info window above it. */
	private void place(Marker marker) {
		Point point = getProjection().toScreenLocation(marker.getPosition());
		View icon = marker.getView();
		int width = 0, height = 0;
		if (((ImageView) icon).getDrawable() != null) {
			width = ((ImageView) icon).getDrawable().getIntrinsicWidth();
			height = ((ImageView) icon).getDrawable().getIntrinsicHeight();
		}
		icon.setLayoutParams(at(point.x - width / 2, point.y - height));
		if (_infoWindow != null && _infoWindow.getTag() == marker) {
			_infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			_infoWindow.setLayoutParams(at(point.x - _infoWindow.getMeasuredWidth() / 2, point.y - height - _infoWindow.getMeasuredHeight()));
		}
	}

	private static FrameLayout.LayoutParams at(int left, int top) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = left;
		params.topMargin = top;
		return params;
	}
}

/*
 * Stand-in for the Google Maps Android API class of the same name: converts between map
 * positions and screen pixels with the Web Mercator projection, 256 * 2^zoom pixels for the whole
 * world, the camera target at the centre of a view of the given size.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
	private final double _worldSize;
	private final double _centreX;
	private final double _centreY;
	private final int _width;
	private final int _height;

	Projection(CameraPosition camera, int width, int height) {
		// The real map makes the world 256 dp wide at zoom 0. This stub uses 256 pixels at any
		// density.
		_worldSize = 256 * Math.pow(2, camera.zoom);
		_centreX = worldX(camera.target);
		_centreY = worldY(camera.target);
		_width = width;
		_height = height;
	}

	private double worldX(LatLng position) {
		return (position.longitude + 180) / 360 * _worldSize;
	}

	private double worldY(LatLng position) {
		double sin = Math.sin(Math.toRadians(position.latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * _worldSize;
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(worldX(location) - _centreX + _width / 2.0),
				(int) Math.round(worldY(location) - _centreY + _height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = point.x - _width / 2.0 + _centreX;
		double y = point.y - _height / 2.0 + _centreY;
		double n = Math.PI - 2 * Math.PI * y / _worldSize;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / _worldSize * 360 - 180);
	}
}

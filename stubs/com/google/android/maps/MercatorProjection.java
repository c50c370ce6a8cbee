// Small stand-in, written from this project's callers, for the Google Maps v1 add-on
// (com.google.android.maps), which no registry here serves.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Spherical Web Mercator with 256 px tiles (world 256 * 2^zoom px); the centre point sits at the
 * view's centre. A snapshot of the MapView state when getProjection() was called.
 */
class MercatorProjection implements Projection {
	private final double worldSize;
	private final double centerX;
	private final double centerY;
	private final int halfWidth;
	private final int halfHeight;

	MercatorProjection(GeoPoint center, int zoom, int width, int height) {
		worldSize = 256.0 * (1L << zoom);
		centerX = worldX(center);
		centerY = worldY(center);
		halfWidth = width / 2;
		halfHeight = height / 2;
	}

	private double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0 * worldSize;
	}

	private double worldY(GeoPoint p) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		return (0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI)) * worldSize;
	}

	@Override
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(worldX(in) - centerX + halfWidth);
		out.y = (int) Math.round(worldY(in) - centerY + halfHeight);
		return out;
	}

	@Override
	public GeoPoint fromPixels(int x, int y) {
		double wx = centerX + x - halfWidth;
		double wy = centerY + y - halfHeight;
		double lon = wx / worldSize * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}
}

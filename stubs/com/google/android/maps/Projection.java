// Small stand-in, written from this project's callers, for the Google Maps v1 add-on
// (com.google.android.maps), which no registry here serves.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between geographic points and pixels of the MapView.
 */
public interface Projection {
	/** Fills out (or a new Point when out is null) and returns it. */
	Point toPixels(GeoPoint in, Point out);

	/**
	 * Unlike the add-on, no metersToEquatorPixels is declared.
	 */
	GeoPoint fromPixels(int x, int y);
}

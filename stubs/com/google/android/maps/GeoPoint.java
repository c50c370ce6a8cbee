// Small stand-in, written from this project's callers, for the Google Maps v1 add-on
// (com.google.android.maps), which no registry here serves.
package com.google.android.maps;

/**
 * Geographic point in microdegrees (degrees * 1E6).
 */
public class GeoPoint {
	private final int latE6;
	private final int lonE6;

	/**
	 * equals is not overridden, unlike the add-on's GeoPoint.
	 */
	public GeoPoint(int latitudeE6, int longitudeE6) {
		latE6 = latitudeE6;
		lonE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latE6;
	}

	public int getLongitudeE6() {
		return lonE6;
	}
}

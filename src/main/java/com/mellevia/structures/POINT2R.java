package com.mellevia.structures;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;

/**
 * Geographic point in degrees with a height h.
 */
public class POINT2R implements Serializable {
	private static final long serialVersionUID = -4438419008970167247L;
	
	public double lat;  // vertical coordinate (latitude)
	public double lon;  // horizontal coordinate (longitude)
	public double h;
	
	public POINT2R () {
		clear ();
	}
	
	public POINT2R (double latData, double lonData) {
		lat = latData;
		lon = lonData;
		h = 0.0;
	}
	
	public void set (POINT2R data) {
		lat = data.lat;
		lon = data.lon;
		h = data.h;
	}
	
	/**
	 * GeoPoint stores microdegrees, e.g. 55750000 becomes 55.75; the height is reset to 0.
	 */
	public void set (GeoPoint data) {
		lat = data.getLatitudeE6() / 1e6;
		lon = data.getLongitudeE6() / 1e6;
		h = 0.0;
	}
	
	public void get (POINT2R data) {
		data.lat = lat;
		data.lon = lon;
		data.h = h;
	}
	
	/**
	 * Exactly 0,0 is treated as no position.
	 */
	public boolean isValid () {
		return (lat != 0.0) || 
			   (lon != 0.0); 
	}
	
	public void clear () {
		lat = 0.0;
		lon = 0.0;
		h = 0.0;
	}
	
	/**
	 * Includes the height, unlike isEqualDelta, which compares latitude and longitude only.
	 */
	public boolean isEqual (POINT2R data) {
		return (lat == data.lat) &&
			   (lon == data.lon) &&
			   (h == data.h);
	}
	
	public boolean isEqualDelta (POINT2R data, double delta) {
		return (Math.abs(lat - data.lat) <= delta) &&
			   (Math.abs(lon - data.lon) <= delta);
	}
	
	/**
	 * Strict bounds: a point lying on the box edge is outside. The check assumes ptMin is below
	 * ptMax and the box does not cross the antimeridian.
	 */
	public boolean isInside (POINT2R ptMin, POINT2R ptMax) {
		return (ptMin.lat < lat) &&
			   (ptMin.lon < lon) &&
			   (ptMax.lat > lat) &&
			   (ptMax.lon > lon);
	}

	/**
	 * Sets the latitude and longitude of this location.
	 */
	public final void setLocation(double latitude, double longitude) {
		// Leaves the height unchanged.
		lon = longitude;
	    lat = latitude;
	}

	public final void setLocation(double latitude, double longitude, double elevation) {
	    lon = longitude;
	    lat = latitude;
	    h = elevation;
		}

	/**
	 * Gets the longitude of this location.
	 */
	public final double getLongitude() {
	    return lon;
	}
	
	/**
	 * Gets the latitude of this location.
	 */
	public final double getLatitude() {
	    return lat;
	}

	/**
	 * Sets the elevation of this location.
	 */
	public final void setElevation(double elevation) {
	    h = elevation;
	}

	/**
	 * True if this location has a non-zero elevation.
	 */
	public final boolean hasElevation() {
	    // A real elevation of exactly 0 reads as having no elevation.
	    return h != 0.0;
	}

	/**
	 * Gets the elevation of this location.
	 */
	public final double getElevation() {
	    return h;
	}
}

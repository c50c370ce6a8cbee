/*
 * Stores a latitude and longitude as floats plus an integer height. It is filled from a POINT2R or
 * another CoordGeog and compared by position only.
 */
package com.mellevia.structures;

import com.mellevia.controllers.WayPointRecord;

public class CoordGeog {
	private float lat;
	private float lon;
	private int   h;

	public CoordGeog() {
		setLat(0);
		setLon(0);
		setH(0);
	}
	
	/**
	 * A point at exactly 0,0 counts as unset; any nonzero latitude or longitude makes it valid.
	 */
	public boolean isValide () {
		return (lat != 0.0) || (lon != 0.0);
	}
	
	public boolean isEquals (CoordGeog data) {
		return (lat == data.lat) && (lon == data.lon);
	}
	
	/**
	 * Compares exactly against the record's ptGeog latitude and longitude; height plays no part.
	 */
	public boolean isEquals (WayPointRecord data) {
		return (lat == data.ptGeog.lat) && (lon == data.ptGeog.lon);
	}
	
	/**
	 * Narrows doubles to float and truncates h toward zero, so h 12.9 becomes 12 and precision
	 * beyond a float is lost.
	 */
	public void set(POINT2R data) {
		setLat((float) data.lat);
    	setLon((float) data.lon);
    	setH((int) data.h);
	}
	
	public void set(CoordGeog data) {
	    lat = data.lat;
	    lon = data.lon;
     	h = data.h;
	}

	public void setLat(float lat)   {this.lat = lat;}
	public     float getLat()       {return lat;}
	public void setLon(float lon)   {this.lon = lon;}
	public     float getLon()       {return lon;}
	public void setH(int h)         {this.h = h;}
	public     int   getH()         {return h;}
}

/*
 * Track point extending POINT2R with a time stamp; a new record starts at zero coordinates and the
 * NO_TIME marker.
 */
package com.mellevia.structures;

import java.io.Serializable;

public class TrackRecord  extends POINT2R implements Serializable
{
	private static final long serialVersionUID = 6283893211983906562L;
	
	// Marks a record without a time stamp
	private static final long NO_TIME = -777;

	public TrackRecord() {
		super();
		lat = 0;
		lon = 0;
		h = 0;
		setTime(NO_TIME);
	}
	
	 
	 public void set(TrackRecord data) {
		this.lat = data.lat;
		this.lon = data.lon;
		this.h = data.h;
		this.setTime(data.getTime());
	}
	
	/**
	 * Copies position only and keeps this record's time; set(TrackRecord) or set(POINT2R, long)
	 * change the time as well.
	 */
	@Override
	 public void set(POINT2R data) {
		this.lat = data.lat;
		this.lon = data.lon;
		this.h = data.h;
	}
	
	 public void set(POINT2R data, long time) {
		this.lat = data.lat;
		this.lon = data.lon;
		this.h = data.h;
		this.time = time;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	 
	/**
	 * Also keeps the time unchanged, reading the coordinates through CoordGeog's getters.
	 */
	public void set(CoordGeog data) {
		this.lat = data.getLat();
		this.lon = data.getLon();
		this.h = data.getH();		
	}

	private long	time;

	public long getTime() {
		return time;
	}


};

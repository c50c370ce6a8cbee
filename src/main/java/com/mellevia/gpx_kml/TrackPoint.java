/*
 * A parsed GPX track point: a POINT2R position plus a time value that only this package can set.
 */
package com.mellevia.gpx_kml;

import com.mellevia.structures.POINT2R;

public class TrackPoint extends POINT2R{

	private static final long serialVersionUID = -6609726635503623912L;
	private long mTime;

	void setTime(long time) {
		this.mTime = time;
	}


	public long getTime() {
		return mTime;
	}

}

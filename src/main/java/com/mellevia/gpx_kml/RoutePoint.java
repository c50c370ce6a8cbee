/*
 * A parsed GPX route point: a POINT2R position plus a time value that only this package can set.
 */
package com.mellevia.gpx_kml;

import com.mellevia.structures.POINT2R;

public class RoutePoint extends POINT2R {

	private static final long serialVersionUID = 3493574140762040515L;
	private long mTime;

	void setTime(long time) {
		this.mTime = time;
	}


	public long getTime() {
		return mTime;
	}


}

/*
 * Holds the current map's file name, corner and centre points, latitude, longitude, scale, an OK
 * flag and a tile layer index.
 */
package com.mellevia.map;

import com.mellevia.structures.POINT2R;

import java.io.Serializable;

// Class to hold current map info
public class MAP_CALIBRATION_INFO implements Serializable{
    private static final long serialVersionUID = -4782671236025520593L;
	String sFileName;
	POINT2R ptMin, ptMax, ptCenter;
	double dLat, dLon, dScale;
	boolean bMapOk;
	int tileMapLayer;

	public MAP_CALIBRATION_INFO() {
		sFileName= "'";
		ptMin = new POINT2R();
		ptMax = new POINT2R();
		ptCenter = new POINT2R();
		dLat=0.; dLon=0.; dScale=0.;
		bMapOk = false;
		tileMapLayer = -1;
	}

	/**
	 * Only the two corner points and the scale are checked. A fresh instance fails because its
	 * scale starts at zero.
	 */
	public boolean isValid(){
		if (ptMin.isValid() && ptMax.isValid() && dScale>0.) return true;
		return false;
	}
	public void set(MAP_CALIBRATION_INFO data) {
		sFileName = data.sFileName;
		ptMin.set(data.ptMin);
		ptMax.set(data.ptMax);
		ptCenter.set(data.ptCenter);
		dLat = data.dLat; dLon = data.dLon; dScale = data.dScale;
		bMapOk = data.bMapOk;
		tileMapLayer = data.tileMapLayer;
	}
}

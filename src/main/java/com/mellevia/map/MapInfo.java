/*
 * Holds a map's geographic bounds, a scale and calibration points, and set copies all of them from
 * another instance into the objects this one already owns.
 */
package com.mellevia.map;

import com.mellevia.structures.POINT2R;

import java.io.Serializable;

public class MapInfo implements Serializable {
	private static final long serialVersionUID = -6237700870544131923L;
	public POINT2R m_ptMin;
	public POINT2R m_ptMax;
	public double m_dScale;
	public CalibrateInfo calibrateInfo;

	public MapInfo() {
		m_ptMin = new POINT2R();
		m_ptMax = new POINT2R();
		m_dScale = 0.0;
		calibrateInfo = new CalibrateInfo();
	}
	
	public void setScale(double dScale) {
		m_dScale = dScale;
	}
	
	/**
	 * Returns false and changes nothing for null; otherwise it returns whatever CalibrateInfo.set
	 * reports, after bounds and scale are already copied.
	 */
	public boolean set(MapInfo data) {
		if (data != null) {
			m_ptMin.set(data.m_ptMin);
			m_ptMax.set(data.m_ptMax);
			m_dScale = data.m_dScale;
			return calibrateInfo.set(data.calibrateInfo);
		}
		return false;
	}
}

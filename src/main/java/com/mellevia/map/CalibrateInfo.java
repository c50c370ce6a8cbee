/*
 * Holds a map's calibration as nine slots, each pairing a pixel position on the map bitmap with a
 * geographic point and an in-use flag, plus a used-point count, the bitmap height and a changed
 * flag. The constructor creates every slot object once. After that, set and the setters copy
 * values into those same objects, and the getters return them live.
 */
package com.mellevia.map;

import android.graphics.Point;

import com.mellevia.structures.POINT2R;

import java.io.Serializable;

/**
 * Class MAP calibration parameters
 */
public class CalibrateInfo implements Serializable {
	private static final long serialVersionUID = -7655771622249626344L;
	static final int MAX_CALIBRATION_POINTS = 9;
	
	public boolean m_bChanged = false;
	public int m_iUsedPoints = 0;
	public int m_iMapBmpHeight = 0;// in pixels
	/**
	 * Slots are indexed 0 to 8; any other index passed to the accessors throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Point m_ptMap[] = new Point[MAX_CALIBRATION_POINTS];
	public POINT2R m_ptGeog[] = new POINT2R[MAX_CALIBRATION_POINTS];
	public boolean m_bUsedPoint[] = new boolean[MAX_CALIBRATION_POINTS];
	
	public CalibrateInfo() {
    	for(int i=0;i<MAX_CALIBRATION_POINTS;i++) {
    		m_ptMap[i] = new Point(0,0);
    		m_ptGeog[i] = new POINT2R();
    		m_bUsedPoint[i] = false;
    	}
	}
	
	/**
	 * Copies values into this instance's own Point and POINT2R objects rather than taking data's.
	 * Returns false and changes nothing on null.
	 */
	public boolean set(CalibrateInfo data){
		if (data != null) {
			m_bChanged = data.m_bChanged;
			m_iUsedPoints = data.m_iUsedPoints;
			m_iMapBmpHeight = data.m_iMapBmpHeight;
	    	for(int i=0;i<MAX_CALIBRATION_POINTS;i++) {
	    		m_ptMap[i].set(data.m_ptMap[i].x, data.m_ptMap[i].y);
	    		m_ptGeog[i].set(data.m_ptGeog[i]);
	    		m_bUsedPoint[i] = data.m_bUsedPoint[i];
	    	}
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the stored Point itself, so changing it changes this calibration.
	 */
	public Point getPtMap(int i) {
		return m_ptMap[i];
	}
	public void setPtMap(int i, Point ptMap) {
		m_ptMap[i].set(ptMap.x, ptMap.y);
	}
	public void setPtMap(int i, int x, int y) {
		m_ptMap[i].set(x, y);
	}
	public POINT2R getPtGeog(int i) {
		return m_ptGeog[i];
	}
	public void setPtGeog(int i, POINT2R ptGeog) {
		m_ptGeog[i].set(ptGeog);
	}
	public boolean getUsedPoint(int i) {
		return m_bUsedPoint[i];
	}
	public void setUsedPoint(int i, boolean bUsedPoint) {
		this.m_bUsedPoint[i] = bUsedPoint;
	}
	public boolean isChanged() {
		return m_bChanged;
	}
	public void setChanged(boolean bChanged) {
		this.m_bChanged = bChanged;
	}
	public int getUsedPoints() {
		return m_iUsedPoints;
	}
	public void setUsedPoints(int iUsedPoints) {
		this.m_iUsedPoints = iUsedPoints;
	}
	public int getMapBmpHeight() {
		return m_iMapBmpHeight;
	}
	public void setMapBmpHeight(int iMapBmpHeight) {
		this.m_iMapBmpHeight = iMapBmpHeight;
	}
}

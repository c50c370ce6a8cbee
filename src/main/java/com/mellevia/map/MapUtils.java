/*
 * Builds a default two-point calibration for a geographic rectangle: the maximum corner is pinned
 * to the far raster corner and the minimum corner to pixel (0,0). The raster is sized so its
 * shorter side is 1024 pixels, and the metres-per-pixel scale follows from the ground and pixel
 * diagonals.
 */
package com.mellevia.map;

import android.graphics.Point;

import com.mellevia.structures.POINT2R;
import com.mellevia.utils.CalculatorGeo;

public class MapUtils {
	public static Point getDefaultCalibration(MapInfo aInfo, POINT2R ptMin, POINT2R ptMax) {
		aInfo.m_ptMax.set(ptMax);
		aInfo.m_ptMin.set(ptMin);
		POINT2R pt1 = new POINT2R(aInfo.m_ptMin.lat, aInfo.m_ptMin.lon);
		POINT2R pt2 = new POINT2R(aInfo.m_ptMin.lat, aInfo.m_ptMax.lon);
		boolean toDuble = false;
	    // Opposite longitudes are treated as spanning the date line: width is measured to
	    // longitude 0 and doubled, and height is set to that half width.
	    if (pt2.lon == -pt1.lon) {
	    	pt2.lon = 0.0;	// международная линия перемены дат
	    	toDuble = true;
	    }	    
		double distance_x = CalculatorGeo.GetSmallDistance(pt1, pt2);
		pt2.setLocation(aInfo.m_ptMax.lat, aInfo.m_ptMin.lon);
		double distance_y = CalculatorGeo.GetSmallDistance(pt1, pt2);
		if (toDuble) {
			distance_y = distance_x;
			distance_x += distance_x;
		}
		double distance =  Math.min(distance_x, distance_y);
		// Pixels per metre for a 1024-pixel shorter side: sides 2000 m and 1000 m give 1.024 and a
		// 2048 by 1024 raster, which is returned.
		double scale = 1024.0 / distance; 
		int rasterX = (int) (distance_x * scale + .5);
		int rasterY = (int) (distance_y * scale + .5);
		Point pnt = new Point(rasterX, rasterY);

		aInfo.calibrateInfo.m_ptMap[0].set(rasterX, rasterY);
		aInfo.calibrateInfo.m_ptGeog[0].lat = aInfo.m_ptMax.lat;
		aInfo.calibrateInfo.m_ptGeog[0].lon = aInfo.m_ptMax.lon;
		aInfo.calibrateInfo.setUsedPoint(0, true);
		aInfo.calibrateInfo.m_ptMap[1].set(0, 0);
		aInfo.calibrateInfo.m_ptGeog[1].lat = aInfo.m_ptMin.lat;
		aInfo.calibrateInfo.m_ptGeog[1].lon = aInfo.m_ptMin.lon;
		aInfo.calibrateInfo.setUsedPoint(1, true);
		aInfo.calibrateInfo.setUsedPoints(2);

		// metres per degree of latitude
		double dLatScale = 111132.56138780917;
		double dLonScale = dLatScale * Math.cos(aInfo.m_ptMin.lat * 0.017453292519943295);
		double ptX = aInfo.m_ptMin.lon * dLonScale;
		double ptY = aInfo.m_ptMin.lat * dLatScale;;
		double ptXw = aInfo.m_ptMax.lon * dLonScale;
		double ptYw = aInfo.m_ptMax.lat * dLatScale;
		double lw = Math.pow(Math.pow(ptXw - ptX, 2.0) + Math.pow(ptYw - ptY, 2.0), 0.5);
		double lm = Math.pow(Math.pow(rasterX + 0, 2.0) + Math.pow(rasterY + 0, 2.0), 0.5);
		aInfo.m_dScale = lw / lm;				
		return pnt;
	}
}

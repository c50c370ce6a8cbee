/*
 * Computes distances, bearings and turn directions between latitude/longitude points given in
 * degrees. The small-distance methods use a sphere of radius 6371000 m with the spherical law of
 * cosines, while GetDistance places both points on the WGS84 ellipsoid in Earth-centred
 * coordinates and turns their chord back into an arc. GoToCalculations combines these to fill a
 * GoToData with bearing, course error, turn side, speed made good and distances to the next,
 * previous and map points. The angle helpers fold and smooth headings in degrees, and the turn
 * helpers map a heading change to an entry of Icons.directionIcon.
 */
package com.mellevia.utils;

import static java.lang.Math.*;

import com.mellevia.R;
import com.mellevia.structures.GoToData;
import com.mellevia.structures.POINT2P;
import com.mellevia.structures.POINT2R;

public class CalculatorGeo {
public final static double DPI = 3.1415926535897931;
/**
 * Degrees-to-radians factor; D180delNaPI below is its inverse.
 */
public final static double DPIdelNa180 = DPI/180;
public final static double DPI2 = DPI/2;
public final static double D180delNaPI = 180/DPI;
public final static double D2PI = 2*DPI;
public final static double Awgs = 6378137.0;
public final static double E2wgs = 0.006694385;
public final static double DRad = 6367426.734;
public final static double D_ZONE = 1000000.0f;

public final static double RADTOMETERS = 6366707.02;

static final double c_A = 6378137.0;
static final double c_a = 0.0033528106647474805;
static final double c_e2 = 0.0066943799901413165;

public static double GetSmallDistance( POINT2R ptStart, POINT2R ptEnd ){
	double dStartLon = DPIdelNa180 * ptStart.lon;
	double dStartLat = DPIdelNa180 * ptStart.lat;
	double dEndLon = DPIdelNa180 * ptEnd.lon;
	double dEndLat = DPIdelNa180 * ptEnd.lat;

	// One degree of longitude on the equator gives acos(cos(0.017453)) * 6371000, about 111195 m.
	double fRet = 6371000 * acos(sin(dStartLat) * sin(dEndLat) +
		cos(dStartLat) * cos(dEndLat) * cos(dStartLon - dEndLon));
	// Rounding can push the acos argument just past 1 for equal or very close points, giving NaN;
	// that is reported as 0.
	if(Double.isNaN(fRet)) {
		fRet = 0.0f;
	}
	return fRet;
}

public double GetSmallDistanceFromTo( POINT2R ptFrom, POINT2R ptTo ){
	double vsNA180 = DPI / 180;
	double dStartLon = vsNA180 * ptFrom.lon;
	double dStartLat = vsNA180 * ptFrom.lat;
	double dEndLon = vsNA180 * ptTo.lon;
	double dEndLat = vsNA180 * ptTo.lat;

	double fRet = 6371000 * acos(sin(dStartLat) * sin(dEndLat) +
		cos(dStartLat) * cos(dEndLat) * cos(dStartLon - dEndLon));
	if(Double.isNaN(fRet)) {
		fRet = 0.0f;
	}
	return fRet;
}

public POINT2P GetSmallDistanceAzimuthFromTo( POINT2R ptFrom, POINT2R ptTo ){
	POINT2P ppGoTo = new POINT2P();
	double dStartLon = DPIdelNa180 * ptFrom.lon;
	double dStartLat = DPIdelNa180 * ptFrom.lat;
	double dEndLon = DPIdelNa180 * ptTo.lon;
	double dEndLat = DPIdelNa180 * ptTo.lat;

	double fCosY1 = cos(dEndLat);
	// Initial bearing in degrees, clockwise from north: from (0,0) to lat 0, lon 1 the atan2
	// arguments are (0.01745, 0), giving 90.
	ppGoTo.a = D180delNaPI * atan2(
			sin(dEndLon-dStartLon)*fCosY1,
			cos(dStartLat)*sin(dEndLat) - sin(dStartLat)*fCosY1*cos(dEndLon-dStartLon));
	// atan2 yields -180..180, so negative bearings are shifted into 0..360.
	if(ppGoTo.a < 0) {
		ppGoTo.a += 360;
	}
	ppGoTo.s = 6371000 * acos(sin(dStartLat) * sin(dEndLat) +
			cos(dStartLat) * cos(dEndLat) * cos(dStartLon - dEndLon));
	if(Double.isNaN(ppGoTo.s)) {
		ppGoTo.s = 0.0f;
	}
	return ppGoTo;	
}

POINT2P GetDistanceAzimuthFromTo( POINT2R ptFrom, POINT2R ptTo ){
	POINT2P ppGoTo = new POINT2P();
	double dStartLon = DPIdelNa180 * ptFrom.lon;
	double dStartLat = DPIdelNa180 * ptFrom.lat;
	double dEndLon = DPIdelNa180 * ptTo.lon;
	double dEndLat = DPIdelNa180 * ptTo.lat;

	double fCosY1 = cos(dEndLat);
	ppGoTo.a = D180delNaPI * atan2(
			sin(dEndLon-dStartLon)*fCosY1,
			cos(dStartLat)*sin(dEndLat) - sin(dStartLat)*fCosY1*cos(dEndLon-dStartLon));
	if(ppGoTo.a < 0) {
		ppGoTo.a += 360;
	}
	ppGoTo.s = GetDistance( dStartLat, dStartLon, dEndLat, dEndLon );
	return ppGoTo;	
}

public double GetAzimuthFromTo( POINT2R ptFrom, POINT2R ptTo ){
	double fAz = 0;
	double fBeamLon = ptFrom.lon * DPIdelNa180;
	double fBeamLat = ptFrom.lat * DPIdelNa180;
	double fAnchorLon = ptTo.lon * DPIdelNa180;
	double fAnchorLat = ptTo.lat * DPIdelNa180;

	double fCosY1 = cos(fAnchorLat);
	double fSinY1 = sin(fAnchorLat);
	double fCosX1 = cos(fAnchorLon-fBeamLon);
	double fSinX1 = sin(fAnchorLon-fBeamLon);
	
	fAz = D180delNaPI * atan2(fSinX1*fCosY1, cos(fBeamLat)*fSinY1 - sin(fBeamLat)*fCosY1*fCosX1);
	if( fAz < 0 ){
		fAz += 360;
	}
	return fAz;
}
        public double GetDistanceFromTo( POINT2R ptFrom, POINT2R ptTo ){
        	return GetDistance( ptFrom.lat * DPIdelNa180, 
        			ptFrom.lon * DPIdelNa180,
        			ptTo.lat * DPIdelNa180,
        			ptTo.lon * DPIdelNa180 );
        }
      private double GetDistance( double fRadLat, 
    		  		double fRadLon, 
    		  		double fCurLat, 
    		  		double fCurLon){
	double fSinB1 = sin(fRadLat);
	double fCosB1 = cos(fRadLat);
	double fSinL1 = sin(fRadLon);
	double fCosL1 = cos(fRadLon);
	// Prime-vertical radius of curvature at the first latitude, from the WGS84 semi-major axis and
	// squared eccentricity.
	double N1 = c_A / sqrt(1-c_e2*fSinB1*fSinB1);
	double X1 = N1*fCosB1*fCosL1;
	double Y1 = N1*fCosB1*fSinL1;
	double Z1 = N1*(1-c_e2)*fSinB1;

	double fSinB2 = sin(fCurLat);
	double fCosB2 = cos(fCurLat);
	double fSinL2 = sin(fCurLon);
	double fCosL2 = cos(fCurLon);
	double N2 = c_A / sqrt(1-c_e2*fSinB2*fSinB2);
	double X2 = N2*fCosB2*fCosL2;
	double Y2 = N2*fCosB2*fSinL2;
	double Z2 = N2*(1-c_e2)*fSinB2;
	double R = N1;
	double D = sqrt((X1-X2)*(X1-X2) + (Y1-Y2)*(Y1-Y2) + (Z1-Z2)*(Z1-Z2));
	// Turns the straight chord D into an arc on a sphere whose radius is that first point's N1.
	return 2*R*asin(0.5*(D/R));
}


public void GoToCalculations( GoToData gtData){
	boolean isTo = false; 
	if(gtData.ptTo.isValid()){
		gtData.toCurrentPoint = GetSmallDistanceAzimuthFromTo( gtData.ptFix, gtData.ptTo );
		// Positive when the heading lies clockwise of the bearing to the target.
		gtData.deltaCourse = gtData.headingFix - gtData.toCurrentPoint.a;
		
		// The cast truncates toward zero, so a difference of -0.7 becomes 0 and counts as dead
		// ahead.
		int iDa = (int)(gtData.deltaCourse+0.5);
		if( iDa > 0 ){
			gtData.kuda = 1;
		}else if( iDa < 0 ){
			gtData.kuda = 2;
			gtData.deltaCourse = Math.abs(gtData.deltaCourse);
		}else{
			gtData.kuda = 0;
		}
		if( gtData.deltaCourse > 180 ){
			gtData.deltaCourse = (360-gtData.deltaCourse);
		}
		// Heading 350 and bearing 10 give 340: kuda starts at 1, deltaCourse folds to 20,
		// angleKuda folds to 20 and kuda flips to 2.
		gtData.angleKuda = Math.abs(iDa);
		if( gtData.angleKuda > 180 ){
			gtData.angleKuda = 360 - gtData.angleKuda;
			gtData.kuda = gtData.kuda == 2 ? 1 : 2;
		}
		// Speed made good toward the target: speed 10 with a 60-degree course error gives 5.
		gtData.wmgSpeed = gtData.speedFix > 0.0 ? 
			gtData.speedFix * Math.cos(gtData.deltaCourse * DPIdelNa180) 
			: 0.0;
		if(gtData.ptNext.isValid()){
			gtData.fDistanceToNext = GetSmallDistanceFromTo( gtData.ptFix, gtData.ptNext );
			// Zero marks no earlier value, so the first distance seeds the previous one.
			if( gtData.fDistanceToNextPrev == 0.0 ){
				gtData.fDistanceToNextPrev = gtData.fDistanceToNext;
			}
		}else {
			gtData.fDistanceToNext = 0.0;
			gtData.fDistanceToNextPrev = 0.0;
		}
	}else{
		gtData.deltaCourse 	= 0.0;
		gtData.kuda 		= 0;
		gtData.angleKuda 	= 0;
		gtData.wmgSpeed 	= 0.0;
	}
	if(gtData.ptFrom.isValid()){
		gtData.toPreviousPoint = GetSmallDistanceAzimuthFromTo( gtData.ptFix, gtData.ptFrom );
		if( isTo ){
			double dToPrev = GetAzimuthFromTo( gtData.ptTo, gtData.ptFix );
			double dToPrevSinAngle = Math.abs(Math.sin((dToPrev-gtData.dNextToPrevAngle) * DPIdelNa180));
			gtData.distanceXTE = Math.asin(
					 Math.sin(gtData.toCurrentPoint.s/CalculatorGeo.RADTOMETERS) * dToPrevSinAngle
					 ) * CalculatorGeo.RADTOMETERS;
		} else {
			gtData.distanceXTE = 0.0;
		}
	}
	
	if( gtData.ptMapPoint.isValid() ){
		gtData.toMapPoint = GetDistanceAzimuthFromTo( gtData.ptFix, gtData.ptMapPoint );
	} else {
		// Without a map point both map results are cleared, and fromFixToMapPoint is filled below
		// only when both map points are valid.
		gtData.toMapPoint.clear();
		gtData.fromFixToMapPoint.clear();
	}
	if( gtData.ptFixMapPoint.isValid() ){
		gtData.toFixMapPoint = GetDistanceAzimuthFromTo( gtData.ptFix, gtData.ptFixMapPoint );
		if( gtData.ptMapPoint.isValid() ){
			gtData.fromFixToMapPoint = GetDistanceAzimuthFromTo( gtData.ptFixMapPoint, gtData.ptMapPoint );
		}
	}else{
		gtData.toFixMapPoint.clear();
	}
}



public int deltaAngle( int iAngle1, int iAngle2 ){
	// For angles in 0..360 this gives the smaller way round: 350 and 10 give 340, folded to 20.
	int iDa = Math.abs(iAngle1 - iAngle2);
	if( iDa > 180 ){
		iDa = 360 - iDa;
	}
	return iDa;
}
public double averageAngle( double dAngleOld,
                    double dAngleNew, 
                    double k ){
  double dAngle;
  
  // Across the 0/360 seam the new angle is unwrapped first: old 350, new 10, k 0.5 turns 10 into
  // 370 and averages to 360.
  if( Math.abs(dAngleNew - dAngleOld) > 180 ){
    if( dAngleOld > 180 ){
      dAngleNew += 360;
    } else {
      dAngleNew -= 360;
    }
  }
  dAngle = k * dAngleNew + (1-k) * dAngleOld;
  if( dAngle < 0 ) {
    dAngle += 360;
  } else if (dAngle > 360 ){
    dAngle -= 360;
  }
  return  dAngle;
}

public int GetTurnIcon(int iDirFrom, int iDirTo){
	int iDirIndex = GetTurnIndex( iDirFrom, iDirTo );
	return Icons.directionIcon[iDirIndex];
}

public int GetTurnIcon( int iD){
	// Out-of-range indices fall back to the unknown icon instead of throwing.
	if( iD >= 0 && iD < Icons.directionIcon.length ){
		return Icons.directionIcon[iD];
	} else {
		return R.drawable.unknown_icon;
	}
}

/**
 * The difference is folded to 0..180, which swaps the side, and bucketed into indices 0 and 8..11.
 * A left turn (positive difference) adds 12, the offset of the mirrored left-turn icons 20..23.
 */
public int GetTurnIndex(int iDirFrom, int iDirTo){
	int iDirIndex = 11;
	int iAngleB = 0;
	int iDirFr = iDirFrom - iDirTo;
	// From 30 to 90 the difference -60 becomes 60 with no offset and index 8; from 10 to 300, -290
	// becomes 290, folds to 70 with offset 12 and gives index 9 before the offset check.
	if( iDirFr > 0 ){
		iAngleB = 12;
	} else if( iDirFr < 0 ){
		iDirFr = Math.abs(iDirFr);
	}
	if( iDirFr > 180 ){
		iDirFr = 360 - iDirFr;
		iAngleB = 12 - iAngleB;
	}
	if( iDirFr < 23 ){
		iDirIndex = 0; 
	} else	if( iDirFr < 68 ){
		iDirIndex = 8; 
	} else if( iDirFr < 113 ){
		iDirIndex = 9;
	} else if( iDirFr < 167 ){
		iDirIndex = 10;
	} else {
		iDirIndex = 11;
	}
	// Only indices at or above Icons.FIRST_SYMMETRY_MANEUVER get the left-turn offset.
	if( iDirIndex >= Icons.FIRST_SYMMETRY_MANEUVER ){
		iDirIndex += iAngleB;
	}
	return iDirIndex;
}


}

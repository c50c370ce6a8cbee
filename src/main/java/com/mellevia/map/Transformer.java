/*
 * Converts between map bitmap pixels and geographic coordinates once Calibrate has been given
 * control points that pair pixel positions with longitude and latitude. With exactly two points it
 * builds a similarity transform: degrees are multiplied into scaled grid units, and pixels reach
 * the grid through an offset, one scale factor and a rotation. With more points it builds a GCP
 * transformer, and grid coordinates are the raw longitude and latitude. Every conversion reads
 * this shared calibration state, which Init clears.
 */
package com.mellevia.map;

import android.graphics.Point;

import com.mellevia.structures.POINT2D;
import com.mellevia.structures.POINT2R;

public class Transformer {

    static final int M_DETAIL_MAX = 5;
    static final int M_DETAIL = 3;
    static final int M_GENERAL_MAX = 4;
    static final int M_GENERAL = 2;
    static final int M_SIBLING_INSIDE = 1;
    static final int M_SIBLING = 0;
	static final int DELTA_TRACK_POINTS = 3;
    static final int MAX_SCALE_WORLD = 1000000000;
    static final int MAX_SCALE = 100000;
    
    /**
     * Origin of the two-point transform: the grid coordinates belonging to the smallest map x and
     * smallest map y, scaled into grid units at the end of Calibrate.
     */
    private POINT2D m_ptGrid0 = new POINT2D();
    /**
     * The smallest map x and y among the control points, possibly taken from different points.
     */
    private POINT2D m_ptMap0 = new POINT2D();
    private double m_dScale = 0.0;
    //matrix for rotation calculating
    private double m_dSinA = 0.0;
    private double m_dCosA = 0.0;
    /**
     * Grid units per degree of latitude and longitude; both stay 0 until Calibrate reaches its
     * scale step.
     */
    private double m_dLatScale = 0.0;
    private double m_dLonScale = 0.0;
    
    /**
     * Bitmap height that MapToGeog uses to turn a bitmap row into a row counted from the bottom.
     */
    private int m_iMapBmpHeight = 0;
    /**
     * 2 selects the rotation-and-scale path; any other value selects the GCP transformer held in
     * m_pTransformArg.
     */
    private int m_iUsedPoints = 0;
    private GCPTransformer gdalTransformer = new GCPTransformer();

    private GCPTransformInfo m_pTransformArg = null;

    /**
     * Resets scale, rotation and point count and drops the GCP transformer, so IsCalibrated
     * returns false afterwards. Origins and bitmap height keep their old values.
     */
    public void Init() {
        m_dScale = 0.0;
        m_dSinA = 0.0;
        m_dCosA = 0.0;
        m_dLatScale = 0.0;
        m_dLonScale = 0.0;
        m_iUsedPoints = 0;
        close();
    }

    public void close() {
		m_pTransformArg = null;
	}

    /**
     * Two-point mode counts as calibrated once the scale is nonzero; every other point count needs
     * the GCP transformer.
     */
    public boolean IsCalibrated(){
        boolean bSuccess = true;
        //check the last point is not empty
        if (m_iUsedPoints == 2)
        {
            //geographical coordinates
            if (m_dScale == 0)
            {
                bSuccess = false;
            }
        }
        else
        {
            //projection coordinates
            if (m_pTransformArg == null)
            {
                bSuccess = false;
            }
        }
        return bSuccess;
    }

    public POINT2D GeogToGrid(POINT2R ptGeog){
        POINT2D ptGrid;
        // In two-point mode degrees become grid units, for example latitude 2 becomes 2 *
        // m_dLatScale; otherwise the grid units are the degrees themselves, with x as longitude.
        if (m_iUsedPoints == 2) {
            //geographical coordinates
            //already in degrees to work correctly
            ptGrid = new POINT2D(ptGeog.lon * m_dLonScale, ptGeog.lat * m_dLatScale);
        } else {
            //no transformation for projection
            ptGrid = new POINT2D(ptGeog.lon, ptGeog.lat);
        }
        return ptGrid;
    }

    public POINT2D GeogToGrid(double dLat, double dLon){
        POINT2D ptGrid;
        if (m_iUsedPoints == 2) {
            //geographical coordinates
            //already in degrees to work correctly
            ptGrid = new POINT2D(dLon * m_dLonScale, dLat * m_dLatScale);
        } else {
            //no transformation for projection
            ptGrid = new POINT2D(dLon, dLat);
        }
        return ptGrid;
    }

    public POINT2R GridToGeog(POINT2D ptGrid){
        POINT2R ptGeog;
        // Undoes GeogToGrid by dividing by the same scales.
        if (m_iUsedPoints == 2) {
            //geographical coordinates
            //already in degrees to work correctly
            ptGeog = new com.mellevia.structures.POINT2R(ptGrid.y / m_dLatScale, ptGrid.x / m_dLonScale);
        } else {
            //no transformation for projection
            ptGeog = new com.mellevia.structures.POINT2R(ptGrid.y, ptGrid.x);
        }
        return ptGeog;
    }

    public POINT2R MapToGeog(Point point){
        POINT2R ptGeog;
        // Writes the flipped y back into the caller's point. Example: with height 1000, y 100
        // becomes 900 before conversion.
        point.y = m_iMapBmpHeight - point.y;

        POINT2D ptGrid = MapToGrid(point);
        ptGeog = GridToGeog(ptGrid);
        
        return ptGeog;
    }

    /**
     * Same conversion as the Point overload, without changing any caller object.
     */
    public POINT2R MapToGeog(int x, int y){
        POINT2R ptGeog;
        POINT2D ptGrid = MapToGrid(x, m_iMapBmpHeight - y);
        ptGeog = GridToGeog(ptGrid);
        return ptGeog;
    }

    
    /**
     * Chains GeogToGrid and GridToMap, so the result is rounded to whole pixels.
     */
    public Point GeogToMap(POINT2R ptGeog){
        POINT2D ptGrid = GeogToGrid(ptGeog);
        Point pt = GridToMap(ptGrid);
        return pt;
    }
    
    public Point GeogToMap(double dLat, double dLon){
        POINT2D ptGrid = GeogToGrid(dLat, dLon);
        Point pt = GridToMap(ptGrid);
        return pt;
    }

    
    public double GetScale(){
        return m_dScale;
    }

    
    /**
     * aInfo must hold m_iUsedPoints map points and geographic points. The scale is zeroed first,
     * so any failure leaves it at 0.
     */
    public boolean Calibrate(CalibrateInfo aInfo){

        m_dScale = 0;
        boolean bSuccess = true;

        m_iUsedPoints = aInfo.m_iUsedPoints;
        m_iMapBmpHeight = aInfo.m_iMapBmpHeight;
        Point ptMap1 = new Point(0, 0);
        POINT2D pt2DGrid1 = new POINT2D();

        if (m_iUsedPoints >= 2) {
            //calibration on map
            GDAL_GCP[] asGCPList = new GDAL_GCP[m_iUsedPoints];
            gdalTransformer.GDALInitGCPs(m_iUsedPoints, asGCPList);
            //
            for (int iGcp = 0; iGcp < m_iUsedPoints; iGcp++)
            {
                asGCPList[iGcp].dfGCPPixel = (double)aInfo.m_ptMap[iGcp].x;
                asGCPList[iGcp].dfGCPLine = (double)aInfo.m_ptMap[iGcp].y;
                POINT2D ptGrid = new POINT2D(aInfo.m_ptGeog[iGcp].lon, aInfo.m_ptGeog[iGcp].lat);

                // Tracks the smallest and largest map x and y separately, each with the grid
                // coordinate of the point that set it. Because the comparisons are strict, ties
                // keep the earlier point.
                if (iGcp == 0) {
                    m_ptMap0.x = aInfo.m_ptMap[iGcp].x;
                    ptMap1.x = aInfo.m_ptMap[iGcp].x;
                    m_ptMap0.y = aInfo.m_ptMap[iGcp].y;
                    ptMap1.y = aInfo.m_ptMap[iGcp].y;

                    m_ptGrid0.x = ptGrid.x;
                    pt2DGrid1.x = ptGrid.x;
                    m_ptGrid0.y = ptGrid.y;
                    pt2DGrid1.y = ptGrid.y;
                } else {
                    if (aInfo.m_ptMap[iGcp].x < m_ptMap0.x) {
                        m_ptMap0.x = aInfo.m_ptMap[iGcp].x;
                        m_ptGrid0.x = ptGrid.x;
                    }

                    if (aInfo.m_ptMap[iGcp].x > ptMap1.x) {
                        ptMap1.x = aInfo.m_ptMap[iGcp].x;
                        pt2DGrid1.x = ptGrid.x;
                    }

                    if (aInfo.m_ptMap[iGcp].y < m_ptMap0.y) {
                        m_ptMap0.y = aInfo.m_ptMap[iGcp].y;
                        m_ptGrid0.y = ptGrid.y;
                    }
                    if (aInfo.m_ptMap[iGcp].y > ptMap1.y) {

                        ptMap1.y = aInfo.m_ptMap[iGcp].y;
                        pt2DGrid1.y = ptGrid.y;
                    }
                }

                // The GCP target uses longitude as X and latitude as Y.
                asGCPList[iGcp].dfGCPX = ptGrid.x;
                asGCPList[iGcp].dfGCPY = ptGrid.y;
            }
 
            // Only more than two points build the GCP transformer, and a failed set clears it and
            // fails the whole calibration. The rotation and scale below are still computed in this
            // mode.
            if (m_iUsedPoints > 2) {
                //projection
                if (m_pTransformArg == null)
                    m_pTransformArg = new GCPTransformInfo(m_iUsedPoints);

                GCPTransformInfo pArg = gdalTransformer.GDALCreateGCPTransformer(m_iUsedPoints, asGCPList, 0, false);
                bSuccess = m_pTransformArg.set(pArg);
                if(!bSuccess){
                    close();
                    return false;
                }
            }
            //delete list of GCPs
            gdalTransformer.GDALDeinitGCPs(m_iUsedPoints, asGCPList);

            //calculate rotation and scale for all coordinates
            m_dLatScale = 111132.56138780917;
            //longitude scale shrinks with the cosine of the latitude
            m_dLonScale = m_dLatScale * (double) Math.cos(m_ptGrid0.y * 0.017453292519943295);

            //grid to scale
            m_ptGrid0.x *= m_dLonScale;
            // Origin and far corner are now in scaled grid units, with longitude shrunk by the
            // cosine of the origin latitude; multiplying degrees by pi/180 gives radians.
            m_ptGrid0.y *= m_dLatScale;
            //calculate the data for rotations
            pt2DGrid1.x *= m_dLonScale;
            pt2DGrid1.y *= m_dLatScale;
            //
            //calculate scale
            double 
			dDeltaX = pt2DGrid1.x - m_ptGrid0.x,
			dDeltaY = pt2DGrid1.y - m_ptGrid0.y,
			dDeltaMapX = ptMap1.x - m_ptMap0.x,
			dDeltaMapY = ptMap1.y - m_ptMap0.y,
			dLen01 = Math.pow(Math.pow(dDeltaX, 2) + Math.pow(dDeltaY, 2), 0.5),
            dLenMap = Math.pow(Math.pow(dDeltaMapX, 2) + Math.pow(dDeltaMapY, 2), 0.5);
            // Grid units per pixel, as the diagonal grid length over the diagonal pixel length.
            // Example: grid delta (300, 400) has length 500 and pixel delta (30, 40) has length
            // 50, so m_dScale is 10. The control points must not all share one map position, or
            // dLenMap is 0.
            m_dScale = dLen01 / dLenMap;
            //
            //calculate rotation
            double 
				dAngle01 = Math.asin((pt2DGrid1.y - m_ptGrid0.y) / dLen01),
				dAngleMap = Math.asin((double) (ptMap1.y - m_ptMap0.y) / dLenMap),
				dAngle = dAngle01-dAngleMap;
            // Both angles come from asin of the diagonal's y share, so each lies between -90 and
            // 90 degrees. When the shares are equal, the angle is 0 and only scaling and offset
            // remain.
            m_dSinA = Math.sin(dAngle);
            m_dCosA = Math.cos(dAngle);
            //
        }
        else
        {
            bSuccess = false;
        }
        return bSuccess;
    }

	/**
	 * Two-point mode shifts by the map origin, scales, rotates by the calibrated angle and adds
	 * the grid origin. Example: with both origins at (0,0), scale 10 and angle 0, pixel (3,4)
	 * gives grid (30,40). Otherwise the GCP transformer converts in place, called with false here
	 * and true in GridToMap; with no transformer the pixel comes back unchanged.
	 */
	private POINT2D MapToGrid(Point point) {
		POINT2D pt2Di, pt2Dnext, ptGrid;
		if (m_iUsedPoints == 2) {
			// simple transformation using the calculated rotation and scale
			pt2Di = new POINT2D(((double) point.x - m_ptMap0.x) * m_dScale,
					((double) point.y - m_ptMap0.y) * m_dScale);
			pt2Dnext = new POINT2D(pt2Di.x * m_dCosA - pt2Di.y * m_dSinA,
					pt2Di.x * m_dSinA + pt2Di.y * m_dCosA);
			ptGrid = new POINT2D(pt2Dnext.x + m_ptGrid0.x, pt2Dnext.y
					+ m_ptGrid0.y);
		} else {
			// use projection into the Grid
			ptGrid = new POINT2D(point.x, point.y);
			if (m_pTransformArg != null) {
				gdalTransformer.GDALGCPTransformOne(m_pTransformArg, false,
						ptGrid);
			}
		}
		return ptGrid;
	}
	/**
	 * Same as the Point overload, for raw coordinates.
	 */
	private POINT2D MapToGrid(int x, int y) {
		POINT2D pt2Di, pt2Dnext, ptGrid;
		if (m_iUsedPoints == 2) {
			// simple transformation using the calculated rotation and scale
			pt2Di = new POINT2D(
					((double) x - m_ptMap0.x) * m_dScale,
					((double) y - m_ptMap0.y) * m_dScale);
			pt2Dnext = new POINT2D(pt2Di.x * m_dCosA - pt2Di.y * m_dSinA,
					pt2Di.x * m_dSinA + pt2Di.y * m_dCosA);
			ptGrid = new POINT2D(pt2Dnext.x + m_ptGrid0.x, pt2Dnext.y
					+ m_ptGrid0.y);
		} else {
			// use projection into the Grid
			ptGrid = new POINT2D(x, y);
			if (m_pTransformArg != null) {
				gdalTransformer.GDALGCPTransformOne(m_pTransformArg, false,
						ptGrid);
			}
		}
		return ptGrid;
	}

	/**
	 * Reverses MapToGrid: removes the grid origin, divides by the scale, rotates by the negative
	 * angle and adds the map origin. Adding 0.5 before the int cast rounds non-negative values to
	 * the nearest pixel. When neither mode applies, the point (0, 0) is returned.
	 */
	private Point GridToMap(POINT2D point) {
		Point pt = new Point();
		if (m_iUsedPoints == 2) {
			POINT2D pt2Dprev = new POINT2D((double) (point.x - m_ptGrid0.x)
					/ m_dScale, (double) (point.y - m_ptGrid0.y) / m_dScale);

			POINT2D pt2DMap = new POINT2D(pt2Dprev.x * m_dCosA + pt2Dprev.y
					* m_dSinA, -pt2Dprev.x * m_dSinA + pt2Dprev.y * m_dCosA);

			pt = new Point((int) (pt2DMap.x + m_ptMap0.x + 0.5),
					(int) (pt2DMap.y + m_ptMap0.y + 0.5));
		} else if (m_pTransformArg != null) {
			POINT2D ptGrid = new POINT2D(point.x, point.y);
			gdalTransformer.GDALGCPTransformOne(m_pTransformArg, true, ptGrid);

			pt.x = (int) (ptGrid.x + 0.5);
			pt.y = (int) (ptGrid.y + 0.5);
		}
		return pt;
	}

	/**
	 * Returns the same value as GetScale: grid units per pixel, which is 0 before Calibrate or
	 * after it fails.
	 */
	public double GetMapScale() {
		return m_dScale;
	}

}

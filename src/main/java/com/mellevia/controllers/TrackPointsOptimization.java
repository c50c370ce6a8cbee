package com.mellevia.controllers;

import com.mellevia.structures.CoordGeog;
import com.mellevia.structures.POINT2P;
import com.mellevia.structures.POINT2R;
import com.mellevia.structures.TrackRecord;
import com.mellevia.utils.CalculatorGeo;

//excludes too similar points from track file

public class TrackPointsOptimization {

    private int m_iPointsCounter = 0;
    private int m_iMinAngle = 10;
    private int m_iMinDistance = 10;

    /**
     * Slot 0 holds the last stored point and its azimuth, slot 1 the latest accepted candidate.
     */
    TRK m_stTrk[] = new TRK[2];//last two points

    private class TRK{
        POINT2R ptPt = new POINT2R();
        int a = 0;

        public void setA(int angle) {a = angle;}
    }

    // initialize checker and clean last two points
    public void TrackPointsOptimizationInit(int m_iMinAngle, int m_iMinDistance) {

        m_iPointsCounter = 0; //ensure first 2 points stored
        this.m_iMinAngle = m_iMinAngle;
        this.m_iMinDistance = m_iMinDistance;

        m_stTrk[0] = new TRK();
        m_stTrk[1] = new TRK();
    }

    // returns true if a point should be stored
    public boolean CheckTrackPointsOptimization(CoordGeog src) {

        TrackRecord aRecOut = new TrackRecord();
        aRecOut.set(src);
        return CheckTrackPointsOptimization(aRecOut);
    }

    // returns true if a point should be stored: the first point, or when the direction
    // changes by at least m_iMinAngle; then aRec is replaced with the previous point.
    // points not farther than m_iMinDistance are ignored
    public boolean CheckTrackPointsOptimization(TrackRecord aRec) {

        boolean bResult = false;
        int a1, a2;

        if (aRec.isValid()) {

            POINT2P ppGoTo = new POINT2P();
            TrackRecord ptPointTo = new TrackRecord();
            ptPointTo.set(aRec);

            if(m_iPointsCounter < 1){
                m_stTrk[0].ptPt.set(ptPointTo);
                m_stTrk[0].setA(0);
                bResult = true;
                m_iPointsCounter = 1;
            }
            else {
                CalculatorGeo calculatorGeo = new CalculatorGeo();
                ppGoTo.set(calculatorGeo.GetSmallDistanceAzimuthFromTo(m_stTrk[m_iPointsCounter - 1].ptPt, ptPointTo));
                // Moves of m_iMinDistance or less are skipped and do not replace the candidate.
                if (ppGoTo.s > m_iMinDistance) {//else GPS fail or just optimize
                    if (m_iPointsCounter > 1) {
                        a1 = DeltaAngle(m_stTrk[1].a, (int) ppGoTo.a);  //absolute angle difference only
                        a2 = DeltaAngle(m_stTrk[0].a, (int) ppGoTo.a);  //absolute angle difference only
                        // The larger of the turn against the candidate and against the stored
                        // point is used, so slow bends add up until one reaches m_iMinAngle.
                        if (a1 < a2) a1 = a2;

                        if (a1 >= m_iMinAngle) {
                            // The candidate, not the new point, is what gets stored, as the turn
                            // happened there.
                            aRec.set(m_stTrk[1].ptPt);
                            m_stTrk[0].ptPt.set(m_stTrk[1].ptPt);
                            m_stTrk[0].setA((int) ppGoTo.a);
                            bResult = true;
                        }
                    }
                    m_iPointsCounter = 2;
                    m_stTrk[1].setA((int) ppGoTo.a);
                    m_stTrk[1].ptPt.set(ptPointTo);
                }
            }
        }
        return bResult;
    }

    /**
     * Smallest difference of two azimuths in degrees, e.g. 350 and 10 give 20, not 340.
     */
    private int DeltaAngle(int a1, int a2) {

        int a = Math.abs(a1-a2);
        return a > 180 ? 360 - a : a;
    }
}

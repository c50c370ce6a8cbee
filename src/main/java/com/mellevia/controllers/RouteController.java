/*
 * Holds one active route as a list of waypoint records, loaded either at once by Open (GPX, RTE
 * or, for any other name, RUT) or one record at a time by startLoad followed by repeated getLoad
 * calls. Loading ends in fillArrowPoints, which first marks the route as a car route with
 * maneuvers or as a set of parallel segment pairs, then places direction arrows along it. The
 * updateRoute overloads project the records to screen pixels for drawing. The navigation methods
 * move a current go-to index forward or back, skipping invalid separator points and, in car
 * routes, "<skeep>" points. Most state is static and so shared by every instance.
 */
package com.mellevia.controllers;

import android.app.Activity;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.Projection;
import com.mellevia.Vodilka;
import com.mellevia.gpx_kml.GpxUtils;
import com.mellevia.gpx_kml.KmlUtils;
import com.mellevia.map.MapRasterController;
import com.mellevia.structures.ArrowGeog;
import com.mellevia.structures.ArrowPoint;
import com.mellevia.structures.POINT2P;
import com.mellevia.structures.POINT2R;
import com.mellevia.utils.CalculatorGeo;
import com.mellevia.utils.CarRouteManeuverParser;
import com.mellevia.utils.FormaTer;
import com.mellevia.utils.LanguageTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class RouteController {

    /**
     * An arrow is placed once the summed distance fields of the records since the last arrow reach
     * this value.
     */
    private static final int MIN_ARROW_DIST = 2000;

    private static String m_strActive   = "";
	/**
	 * Index of the current go-to target; -1 means there is none.
	 */
	private static int m_iGoToIndex   = -1;
	/**
	 * Number of records without "<skeep>" in a car route; zero means the route is not a car route
	 * (see isCarRoute).
	 */
	private static int m_iManeuverCount  = 0;
    /**
     * Counts every loaded record, including invalid separator records appended by getLoad.
     */
    private static int m_iPointsCount = 0;

    private static boolean m_registeredVersion = false;

    private static boolean m_bIsParallel = false;
    private  static boolean m_bIsSeparator = false;

    /**
     * Set by the RUT loader, or by getLoad when a valid record's description contains "<skeep>";
     * checkCarRoute does nothing unless it is set.
     */
    private static boolean m_bIsSkeep = false;

    /**
     * Stays empty until checkCarRoute detects a language; getRouteLanguage then reports "en".
     */
    private static String m_routeLanguage = "";

    /**
     * Reused pixel points written by updateRoute and handed out directly by
     * getUpdatedStartPoint/getUpdatedFinishPoint; (-1,-1) until a route is projected.
     */
    private static Point startRoutePoint = new Point(-1, -1);
    private static Point finishRoutePoint = new Point(-1, -1);

    private ArrayList<WayPointRecord> m_ActiveRoute = null;
    private ArrayList<ArrowGeog> m_ArrowRoute = null;

	/**
	 * Reader used only by the incremental startLoad/getLoad path.
	 */
	private WayPointFile     aFile = null;
    private Activity parentActivity = null;
	private CalculatorGeo    calculatorGeo = null;
	/**
	 * Last valid record read by getLoad, used to compute the next record's heading and distance.
	 */
	private WayPointRecord   aRecPrev = null;

    /**
     * parentActivity stays null until Initialize; checkCarRoute passes it to LanguageTools and
     * CarRouteManeuverParser, so Initialize should come before any load.
     */
    public RouteController() {
        parentActivity = null;

        calculatorGeo = new CalculatorGeo();
        m_ActiveRoute = new ArrayList<WayPointRecord>();
        m_ArrowRoute = new ArrayList<ArrowGeog>();
        aFile = new WayPointFile();
		aRecPrev = new WayPointRecord();
    }

	public void unInitialize () {
		aFile.Close();
        KillActive();
	}

	public void Initialize (boolean bRegistered, Activity mActivity) {
        m_registeredVersion = bRegistered;
        parentActivity = mActivity;
        KillActive();
    }

    /**
     * Only the RUT loader can set the skeep flag, so only such files can become car routes; a load
     * that yields no points leaves the controller empty.
     */
    public void    Open(String szName) {
        KillActive();
		m_bIsSkeep = false;
		m_strActive = szName;
		if (FormaTer.isGpxFile(szName)) {
			GpxUtils gpx = new GpxUtils();
			m_iPointsCount = gpx.importRoute(m_strActive, m_ActiveRoute);
		}
		else if (FormaTer.isRteFile(szName)) {
			RouteFile rte = new RouteFile();
			m_iPointsCount = rte.loadRTE(m_strActive, m_ActiveRoute);
		}
		else {
			RouteFile rut = new RouteFile();
			m_iPointsCount = rut.loadRUT(m_strActive, m_ActiveRoute);
			m_bIsSkeep = rut.isSkeep();
		}
        if (m_iPointsCount < 1)
            KillActive();
        else {
            fillArrowPoints();
        }
    }

    /**
     * checkCarRoute must run before checkParallel, because checkParallel skips car routes by
     * reading the maneuver count that checkCarRoute sets.
     */
    private void fillArrowPoints() {
        checkCarRoute();
        checkParallel();
        m_ArrowRoute.clear();
        int idx = 0;
        m_bIsSeparator = false;
        long arrowDistance = 0;
        if (!m_ActiveRoute.isEmpty()) {
            // Holds the previous point so each arrow can sit at the midpoint of a leg.
            POINT2R arrowPoint = new POINT2R();
            if (isParallel()) {
                // each pair of points is a separate segment; one arrow per pair
                for (WayPointRecord wpt : m_ActiveRoute) {
                    if (idx++ % 2 > 0) {
                        ArrowGeog ag = new ArrowGeog();
                        ag.heading = wpt.heading_icon;
                        ag.ptGeog.lat = (arrowPoint.lat + wpt.ptGeog.lat) / 2;
                        ag.ptGeog.lon = (arrowPoint.lon + wpt.ptGeog.lon) / 2;
                        m_ArrowRoute.add(ag);
                    }
                    arrowPoint.set(wpt.ptGeog);
                }
            }
            else {
                // Example: leg distances 800, 900, 700 sum to 800, 1700, 2400; the third leg
                // reaches 2000, so its midpoint gets an arrow with that record's heading and the
                // sum restarts at 0.
                for (WayPointRecord wpt : m_ActiveRoute) {
                    if (wpt.ptGeog.isValid()) {
                        idx++;
                        // The first valid point after the start or after a separator has no
                        // previous point, so it only seeds arrowPoint.
                        if (idx > 1) {
                            // Records whose id contains "<DST>" do not add to the arrow distance.
                            if (!wpt.id.contains("<DST>"))
                                arrowDistance += wpt.distance;
                            if (arrowDistance >= MIN_ARROW_DIST) {
                                ArrowGeog ag = new ArrowGeog();
                                ag.heading = wpt.heading_icon;
                                ag.ptGeog.lat = (arrowPoint.lat + wpt.ptGeog.lat) / 2;
                                ag.ptGeog.lon = (arrowPoint.lon + wpt.ptGeog.lon) / 2;
                                m_ArrowRoute.add(ag);
                                arrowDistance = 0;
                            }
                        }
                        arrowPoint.set(wpt.ptGeog);
                    } else {
                        // An invalid point splits the route: counting restarts and the route is
                        // flagged as containing separators.
                        idx = 0;
                        arrowDistance = 0;
                        m_bIsSeparator = true;
                    }
                }
            }
        }
    }

    /**
     * Runs only for non-car routes in the registered version with at least six records, and reads
     * the headings of the records at positions 1, 3 and 5, stopping at the first invalid one.
     * Heading differences from deltaAngle below 2 count as the same direction and above 178 as
     * opposite. Example: differences 179 then 1 make the route parallel; differences 1 then 1 do
     * not.
     */
    private void checkParallel() {
        m_bIsParallel = false;
        if (!isCarRoute() && m_registeredVersion) {
            int idx = 0;
            int hi = 0;
            Integer a[] = new Integer[3];
            if (!m_ActiveRoute.isEmpty()) {
                if (m_ActiveRoute.size() >= 6) {
                    for (WayPointRecord wpt : m_ActiveRoute) {
                        if (wpt.ptGeog.isValid()) {
                            if (idx++ % 2 > 0)
                                a[hi++] = wpt.heading_icon;
                            if (hi >= 3)
                                break;
                        } else {
                            break;
                        }
                    }
                    if (hi == 3) {
                        int d = calculatorGeo.deltaAngle(a[0], a[1]);
                        if (d < 2 || d > 178) {
                            boolean a1 = d > 178;
                            d = calculatorGeo.deltaAngle(a[1], a[2]);
                            if ((d < 2 && a1) || d > 178)
                                m_bIsParallel = true;
                        }
                    }
                }
            }

            // Walks the pairs again, using a[0] as the heading of the previous pair; a pair whose
            // heading is within 2 of it gets its two points swapped, so consecutive pairs
            // alternate direction.
            if (m_bIsParallel) {
                // swap the ends of segments that point the same way as the previous one
                WayPointRecord aRecInv = new WayPointRecord();
                idx = 0;
                hi = 0;
                for (WayPointRecord wpt : m_ActiveRoute) {
                    if (idx++ % 2 > 0) {
                        int b = wpt.heading_icon;
                        if (hi++ > 0) {
                            if (calculatorGeo.deltaAngle(a[0], wpt.heading_icon) < 2) {
                                // idx has already moved past the current record, so idx - 2 is the
                                // pair's first record; for the record at index 3, idx is 4 and the
                                // pair is records 2 and 3.
                                int i2 = idx - 2;
                                WayPointRecord aRec0 = m_ActiveRoute.get(i2);
                                WayPointRecord aRec1 = m_ActiveRoute.get(i2 + 1);
                                aRecInv.set(m_ActiveRoute.get(i2 + 1));
                                aRec1.ptGeog.set(aRec0.ptGeog);
                                aRec0.ptGeog.set(aRecInv.ptGeog);
                                aRec1.heading_icon = aRec0.heading_icon;
                                // The swapped heading, not the loaded one, becomes the reference
                                // for the next pair.
                                b = aRec1.heading_icon;
                                aRec0.heading_icon = aRecInv.heading_icon;
                            }
                        }
                        a[0] = b;
                    }
                }
            }
        }
    }

    /**
     * Detects the description language, then treats each record without "<skeep>" as a maneuver.
     * When the next maneuver is reached, the previous one gets a turn icon parsed from its
     * description and a distance equal to the summed distances of the records after it, up to and
     * including the new maneuver. Example: maneuver 0, skeep records with 100 and 150, maneuver 3
     * with 50 gives record 0 a distance of 300. The last maneuver keeps its loaded values.
     */
    private void checkCarRoute() {
        m_iManeuverCount = 0;
        m_routeLanguage = "";
        if (m_bIsSkeep && !m_ActiveRoute.isEmpty()) {
            int i = 0;
            long distDST = 0;
            int iIdxDST = -1;
            for (WayPointRecord wpt : m_ActiveRoute) {
                if (!wpt.desc.contains("<skeep>") && m_routeLanguage.isEmpty()) {
                    String desc = wpt.desc.toLowerCase(Locale.US).toString();
                    // Ukrainian is tested first because "праворуч" also contains the Russian
                    // keyword "право".
                    if (desc.contains(/*UK*/"праворуч") || desc.contains("ліворуч")) {
                        m_routeLanguage = "uk";
                        break;
                    }
                    else if (desc.contains(/*RU*/"право") || desc.contains("правый") || desc.contains("лево") || desc.contains("левый")) {
                        m_routeLanguage = "ru";
                        break;
                    }
                    else if (desc.contains("turn") || desc.contains("take")) {
                        m_routeLanguage = "en";
                        break;
                    }
                }
            }
            CarRouteManeuverParser crmp = new CarRouteManeuverParser();

            // The detected language is active only while the icons are parsed, and the previous
            // language is restored afterwards.
            LanguageTools lt = new LanguageTools(parentActivity, -1);
            lt.switchTo(getRouteLanguage());
            for (WayPointRecord wpt : m_ActiveRoute) {
                distDST += wpt.distance;
                if (!wpt.desc.contains("<skeep>")) {
                    if (iIdxDST >= 0) {
                        WayPointRecord dst = m_ActiveRoute.get(iIdxDST);
                        dst.heading_icon = crmp.getTurnIcon(parentActivity, dst.desc);
                        dst.distance = distDST;
                    }
                    m_iManeuverCount++;
                    iIdxDST = i;
                    distDST = 0;
                }
                i++;
            }
            lt.restore();
        }
    }

    /**
     * Opens the file in mode 2 and returns its byte length from File.length, which lets the caller
     * measure progress as getLoad reads records.
     */
    public long    startLoad(String szName) {
        KillActive();
		m_bIsSkeep = false;
		m_strActive = szName;
        File f = new File(m_strActive);
		aFile.Open(m_strActive, 2);
        return f.length();
    }

	/**
	 * Reads one record per call, and the caller repeats it until it returns -1. Valid records get
	 * a heading and distance toward them from the previous valid point, rounded by adding 0.5
	 * before truncation, so 12.6 becomes 13. Invalid records are appended unchanged as separators
	 * and do not become the previous point.
	 */
	public int     getLoad() {
		WayPointRecord aRec = new WayPointRecord();
        int iRez = aFile.Read(aRec);
        if (iRez > 0) {
			if (aRec.ptGeog.isValid()) {
                if (!m_bIsSkeep && aRec.desc.contains("<skeep>"))
                    m_bIsSkeep = true;
				if (m_iPointsCount > 0) {
					POINT2P a2p = calculatorGeo.GetSmallDistanceAzimuthFromTo(aRecPrev.ptGeog, aRec.ptGeog);
					aRec.heading_icon = (int)(a2p.a + 0.5);
					aRec.distance = (long)(a2p.s + 0.5);
				}
				aRecPrev.set(aRec);
			}
			m_ActiveRoute.add(aRec);
			m_iPointsCount++;
        }
        else {
            // At end of input the file is closed and the route is finished exactly as Open
            // finishes it.
            aFile.Close();
            if (m_iPointsCount < 1)
                KillActive();
            else {
                fillArrowPoints();
            }
            iRez = -1;
        }
        return iRez;
    }

    /**
     * The records themselves are added, not copies, so changes made through alCopy reach the
     * active route.
     */
    public void    copyRoute(ArrayList<WayPointRecord> alCopy) {
        alCopy.clear();
        if (!m_ActiveRoute.isEmpty())
            for (WayPointRecord wpt : m_ActiveRoute)
                alCopy.add(wpt);
    }

    /**
     * Projects each valid point into finishRoutePoint, so the finish ends as the last valid point
     * and the start as the first. In parallel mode even segment positions begin a subpath and odd
     * ones end it, drawing each pair as its own line; otherwise every point after a separator
     * begins a new polyline. Car or parallel routes also get their non-skeep points copied out,
     * with their position within the current segment. Returns true only for two or more valid
     * points, and only then adds arrows.
     */
    public boolean updateRoute(Projection mapProjection, Path mPathAll, ArrayList<ArrowPoint> arrowRoutePointsPath,
                               ArrayList<WayPointRecord> carRouteCopy, ArrayList<Point> carRoutePointsPath, ArrayList<Integer> carRoutePointsIndex) {
        int iHit = 0;
        int iCountGeog = 0;
        if (!m_ActiveRoute.isEmpty()) {
            for (WayPointRecord wpt : m_ActiveRoute) {
                if (wpt.ptGeog.isValid()) {
                    Vodilka.GooglePointGeog aGoogle = new Vodilka.GooglePointGeog(wpt.ptGeog.lat, wpt.ptGeog.lon);
                    mapProjection.toPixels(aGoogle, finishRoutePoint);
                    if ((m_iManeuverCount > 0 || m_bIsParallel) && !wpt.desc.contains("<skeep>")) {
                        carRouteCopy.add(wpt);
                        // A new Point is needed because finishRoutePoint is overwritten by the
                        // next projection.
                        Point pt = new Point(finishRoutePoint.x, finishRoutePoint.y);
                        carRoutePointsPath.add(pt);
                        carRoutePointsIndex.add(iHit);
                    }

                    if (iCountGeog == 0) {
                        startRoutePoint.x = finishRoutePoint.x;
                        startRoutePoint.y = finishRoutePoint.y;
                    }
                    iCountGeog++;
                    if (m_bIsParallel) {
                        if (iHit % 2 == 0)
                            mPathAll.moveTo(finishRoutePoint.x, finishRoutePoint.y);
                        else
                            mPathAll.lineTo(finishRoutePoint.x, finishRoutePoint.y);
                        iHit++;
                    }
                    else {
                        if (iHit++ < 1)
                            mPathAll.moveTo(finishRoutePoint.x, finishRoutePoint.y);
                        else
                            mPathAll.lineTo(finishRoutePoint.x, finishRoutePoint.y);
                    }
                } else {
                    // A separator restarts the segment position, so the next valid point starts a
                    // new subpath.
                    iHit = 0;
                }
            }
        }
        if (iCountGeog > 1 && !m_ArrowRoute.isEmpty()) {
            for (ArrowGeog wpt : m_ArrowRoute) {
                if (wpt.ptGeog.isValid()) {
                    Vodilka.GooglePointGeog aGoogle = new Vodilka.GooglePointGeog(wpt.ptGeog.lat, wpt.ptGeog.lon);
                    ArrowPoint arrowPoint = new ArrowPoint();
                    mapProjection.toPixels(aGoogle, arrowPoint.position);
                    arrowPoint.heading = wpt.heading;
                    arrowRoutePointsPath.add(arrowPoint);
                }
            }
        }
        return (iCountGeog > 1);
    }

    /**
     * Same drawing rules as the Projection overload, using raster window coordinates from
     * GeogToWnd. The finish point is set after the loop to the last projected point, or to (-1,-1)
     * when no point was valid.
     */
    public boolean updateRoute(MapRasterController mapController, Path mPathAll, ArrayList<ArrowPoint> arrowRoutePointsPath,
                               ArrayList<WayPointRecord> carRouteCopy, ArrayList<Point> carRoutePointsPath, ArrayList<Integer> carRoutePointsIndex) {
        int iHit = 0;
        int iCountGeog = 0;
        if (!m_ActiveRoute.isEmpty()) {
            Point pt = null;
            for (WayPointRecord wpt : m_ActiveRoute) {
                if (wpt.ptGeog.isValid()) {
                    pt = mapController.GeogToWnd(wpt.ptGeog);
                    if ((m_iManeuverCount > 0 || m_bIsParallel) && !wpt.desc.contains("<skeep>")) {
                        carRouteCopy.add(wpt);
                        carRoutePointsPath.add(pt);
                        carRoutePointsIndex.add(iHit);
                    }

                    if (iCountGeog == 0)
                        startRoutePoint.set(pt.x, pt.y);

                    iCountGeog++;
                    if (m_bIsParallel) {
                        if (iHit % 2 == 0)
                            mPathAll.moveTo(pt.x, pt.y);
                        else
                            mPathAll.lineTo(pt.x, pt.y);
                        iHit++;
                    }
                    else {
                        if (iHit++ < 1)
                            mPathAll.moveTo(pt.x, pt.y);
                        else
                            mPathAll.lineTo(pt.x, pt.y);
                    }
                } else {
                    iHit = 0;
                }
            }
            if (pt != null)
                finishRoutePoint.set(pt.x, pt.y);
            else
                finishRoutePoint.set(-1, -1);
        }
        if (iCountGeog > 1 && !m_ArrowRoute.isEmpty()) {
            for (ArrowGeog ag : m_ArrowRoute) {
                ArrowPoint apt = new ArrowPoint();
                apt.position = mapController.GeogToWnd(ag.ptGeog);
                apt.heading = ag.heading;
                arrowRoutePointsPath.add(apt);
            }
        }
        return (iCountGeog > 1);
    }

    /**
     * Returns the shared static object itself, so a later updateRoute changes the value the caller
     * holds.
     */
    public Point getUpdatedStartPoint() {
        return startRoutePoint;
    }

    public Point getUpdatedFinishPoint() {
        return finishRoutePoint;
    }

    public void    Close() {
		KillActive();
	}

	/**
	 * Resets the counts and the parallel flag; the go-to index, skeep flag, language and separator
	 * flag are left as they are.
	 */
	private void KillActive() {
        m_iPointsCount = 0;
        m_iManeuverCount = 0;
        m_bIsParallel = false;
		if (!m_ActiveRoute.isEmpty()) {
			m_ActiveRoute.clear();
            m_ArrowRoute.clear();
		}
	}

	/**
	 * Clears the active route only when szName matches its name, then deletes the file through
	 * aFile.
	 */
	public void    Delete(String szName) {
		if (m_strActive == null ? szName == null : m_strActive.equals(szName))
			KillActive();
		aFile.Delete(szName);
	}
	
	public String getRouteLanguage() {
 		return m_routeLanguage.isEmpty() ? "en" : m_routeLanguage;
	}

	/**
	 * Copies the point into the caller's object; returns false and leaves it untouched when the
	 * index is out of range.
	 */
	public boolean GetPoint(int iIndex, POINT2R ptGeog) {
		boolean bRez = false;
		if (iIndex >= 0 && iIndex < m_ActiveRoute.size()) {
			ptGeog.set(m_ActiveRoute.get(iIndex).ptGeog);
			bRez = true;
		}
		return bRez;
	}

	public boolean GetPoint(int iIndex, WayPointRecord aRec) {
		boolean bRez = false;
		if (iIndex >= 0 && iIndex < m_ActiveRoute.size()) {
			aRec.set(m_ActiveRoute.get(iIndex));
			bRez = true;
		}
		return bRez;
	}

	/**
	 * Linear scan from iStartIndex using isEqual; iStartIndex must not be negative, since
	 * ArrayList.get rejects it.
	 */
	public boolean IsExistSamePoint(int iStartIndex, WayPointRecord aRec) {
		boolean bRez = false;
		for (int i = iStartIndex; i < m_ActiveRoute.size(); i++) {
			if (m_ActiveRoute.get(i).isEqual(aRec)) {
				bRez = true;
				break;
			}
		}
		return bRez;
	}

	/**
	 * Returns the last record even when it is an invalid separator.
	 */
	public boolean GetEndPoint(POINT2R ptGeog) {
		boolean bRez = false;
		if (!m_ActiveRoute.isEmpty()) {
            int iIndex = m_ActiveRoute.size() - 1;
			if (iIndex >= 0) {
				ptGeog.set(m_ActiveRoute.get(iIndex).ptGeog);
				bRez = true;
			}
		}
		return bRez;
	}
	
	public boolean GetEndPoint(WayPointRecord aRec) {
		boolean bRez = false;
		if (!m_ActiveRoute.isEmpty()) {
            int iIndex = m_ActiveRoute.size() - 1;
			if (iIndex >= 0) {
				aRec.set(m_ActiveRoute.get(iIndex));
				bRez = true;
			}
		}
		return bRez;
	}

    /**
     * Sums the legs from the record at iPtIndex to the last record, skipping invalid points so a
     * separator gap is spanned by one straight leg. iPtIndex must be a valid index.
     */
    public double   getDistanceFromPointToFinish(int iPtIndex) {
		double fDistanceLegs = 0;
		POINT2R ptGeog = new POINT2R();
		POINT2R ptGeogPrev = new POINT2R();
        ArrayList<WayPointRecord> alPoints = m_ActiveRoute;
        int iIndex;
        int idx = iPtIndex + 1;

		ptGeogPrev.set(alPoints.get(iPtIndex).ptGeog);
		for (iIndex = idx; iIndex < alPoints.size(); iIndex++) {
			ptGeog.set(alPoints.get(iIndex).ptGeog);
			if (ptGeog.isValid()) {
				fDistanceLegs += calculatorGeo.GetSmallDistanceFromTo(ptGeogPrev, ptGeog);
				ptGeogPrev.set(ptGeog);
			}
		}
		return fDistanceLegs;
	}

	public int     GetActiveSize() {
		return m_ActiveRoute.size();
	}
	
	/**
	 * A failed start clears the go-to index to -1.
	 */
	public boolean StartGoTo(int iIndex, WayPointRecord aRecInOut) {
		boolean bRez = false;
		if (!m_ActiveRoute.isEmpty() && iIndex >= 0 && GetPoint(iIndex, aRecInOut)) {
			m_iGoToIndex = iIndex;
			bRez = true;
		}
		else
			m_iGoToIndex = -1;
		return bRez;
	}

	public void StopGoTo() {
		m_iGoToIndex = -1;
	}

    /**
     * Returns the first usable index at or after iIndex without moving the go-to index.
     */
    public int GetNextCar(int iIndex, WayPointRecord aRecInOut) {
        return GetRoutePoint(iIndex, aRecInOut, false);
    }

	public boolean GetNext(WayPointRecord aRecInOut, boolean bGoTo) {
        return !m_ActiveRoute.isEmpty()
                && m_iGoToIndex >= 0
                && GetRoutePoint(m_iGoToIndex + 1, aRecInOut, bGoTo) >= 0;
	}

	/**
	 * Scans forward for a usable point. In parallel mode an odd index moves on to the next even
	 * one, so only pair starts are returned; invalid points and, in car routes, "<skeep>" points
	 * are skipped. Example: parallel, iIndex 3 checks 4. Returns -1 past the end.
	 */
	private int GetRoutePoint(int iIndex, WayPointRecord aRecInOut, boolean bGoTo) {
        while (iIndex < m_ActiveRoute.size()) {
            if (isParallel() && (iIndex % 2 > 0))
                iIndex++;
            if (GetPoint(iIndex, aRecInOut)) {
                if (!aRecInOut.ptGeog.isValid() || (m_iManeuverCount > 0 && aRecInOut.desc.contains("<skeep>"))) {
                    iIndex++;
                    continue;
                }
                if (bGoTo)
                    m_iGoToIndex = iIndex;
                return iIndex;
            }
            break;
        }
        return -1;
    }

	/**
	 * Backward version of GetRoutePoint; in parallel mode an odd index steps back to the even
	 * start of its pair.
	 */
	public boolean GetPrev(WayPointRecord aRecInOut, boolean bGoTo) {
		boolean bRez = false;
		if (!m_ActiveRoute.isEmpty() && m_iGoToIndex > 0) {
            int iIndex = m_iGoToIndex - 1;
            while (iIndex >= 0) {
                if (isParallel() && (iIndex % 2 > 0))
                    iIndex--;
                if (GetPoint(iIndex, aRecInOut)) {
                    // When bGoTo is false, the previous point is returned without moving.
                    if (!aRecInOut.ptGeog.isValid() || (m_iManeuverCount > 0 && aRecInOut.desc.contains("<skeep>"))) {
                        iIndex--;
                        continue;
                    }
                    if (bGoTo)
                        m_iGoToIndex = iIndex;
                    bRez = true;
                    break;
                }
                break;
            }
		}
		return bRez;
	}

	public boolean SetGoToNextPoint(WayPointRecord aWayPoint) {
		return GetNext(aWayPoint, true);
	}

    /**
     * Matches by id only and returns the first record with that id.
     */
    public int  getRoutePointIndex(WayPointRecord aRecIn) {
        int idx = 0;
        for (WayPointRecord wpt: m_ActiveRoute) {
            if (wpt.id.equals(aRecIn.id))
                return idx;
            idx++;
        }
        return -1;
    }

	public int  GetCurPointIndex() {
		return m_iGoToIndex;
	}

	/**
	 * Compares the raw index with the list size and ignores points that navigation would skip.
	 */
	public boolean hasNextPoint() {
		return (m_iGoToIndex < (m_ActiveRoute.size() - 1));
	}

	public boolean hasPrevPoint() {
		return (m_iGoToIndex > 0);
	}
	
	/**
	 * Gives the id of the current go-to record, or an empty string when none is set.
	 */
	@Override
	public String toString() {
		String sRez = "";
		if (m_iGoToIndex >= 0) {
			WayPointRecord aRec = new WayPointRecord();
			if (GetPoint(m_iGoToIndex, aRec))
				sRez = aRec.id;
		}
		return sRez;
	}

	public boolean  isLoaded() {
		return (m_ActiveRoute != null && !m_ActiveRoute.isEmpty());
	}

    public int GetPointsCount() {
        return m_iPointsCount;
    }

    public boolean isParallel() {
        return m_bIsParallel;
    }

    public boolean isCarRoute() {
        return (m_iManeuverCount > 0);
    }

    public boolean isSeparatorRoute() {
        return m_bIsSeparator;
    }

    public int getManeuverCount() {
        return m_iManeuverCount;
    }

    public boolean saveAsGpx(String version, String path) {
        GpxUtils gpx = new GpxUtils();
        try {
            return gpx.exportRoute(version, path, m_ActiveRoute, FormaTer.getNameOnly(m_strActive));
        } catch (IOException e) {
            return false;
        }
    }

    public boolean saveAsKml(String version, String path) {
        KmlUtils kml = new KmlUtils(version, Vodilka.gbNavy);
        try {
            return kml.exportRoute(path, m_ActiveRoute, m_strActive);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Starts with record 0 as the nearest. If its distance is 1000000 or more in
     * GetSmallDistanceFromTo's units, no scan runs and 0 is returned; otherwise every usable point
     * from GetRoutePoint is compared and the closest index is kept. The route must not be empty,
     * since record 0 is read directly.
     */
    public int getNearestRoutePoint(POINT2R aPoint) {
        WayPointRecord  aRec = new WayPointRecord();
        int iIndex = 0;
        int iMinIndex = 0;
        double dDistance = calculatorGeo.GetSmallDistanceFromTo(aPoint, m_ActiveRoute.get(0).ptGeog);
        double dDistanceMin = dDistance;
        if (dDistance < 1000000) {
            do {
                iIndex = this.GetRoutePoint(iIndex + 1, aRec, false);
                if (iIndex > 0) {
                    dDistance = calculatorGeo.GetSmallDistanceFromTo(aPoint, aRec.ptGeog);
                    if (dDistance < dDistanceMin) {
                        dDistanceMin = dDistance;
                        iMinIndex = iIndex;
                    }
                }
            } while (iIndex >= 0);
        }
        return iMinIndex;
    }

}

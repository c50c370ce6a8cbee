/*
 * Reads waypoints from a KML file and writes waypoints, a route or a track into a new KML
 * document. Import runs the file through KmlParser and copies each point with a valid location
 * into the caller's list, counting them in wayPointsSize. Export opens the file and writes the
 * header and the shared styles. It then writes the optional sections in a fixed order: a route
 * with its leg-distance balloon, line and leg-end points, then a track, then plain waypoints. Each
 * helper writes one fragment to the same BufferedWriter and returns false on an I/O error, which
 * makes export close the writer and return false. The unit suffix, the balloon style counter and
 * the document name live on the instance and carry over to later exports.
 */
package com.mellevia.gpx_kml;

import android.annotation.SuppressLint;

import com.mellevia.controllers.TrackPointsOptimization;
import com.mellevia.controllers.WayPointRecord;
import com.mellevia.structures.CoordGeog;
import com.mellevia.utils.CalculatorGeo;
import com.mellevia.utils.FormaTer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The lint suppression covers String.format calls written without a Locale, such as the "%s-%s"
 * leg label in export.
 */
@SuppressLint("DefaultLocale")
public class KmlUtils {

    /**
     * Count of valid points copied by the last successful Get when a list was given; importPoints
     * returns it.
     */
    private int wayPointsSize = 0;

    /**
     * Number used in the BalloonStyle_N id of the route's leg table. export writes the style with
     * the current value, and the route folder's styleUrl then uses the same value and increments
     * it, so each route written by this instance gets its own id starting at 1.
     */
    private int m_iBallonIndex = 1;
    /**
     * Icon codes passed to saveWaypoint. IC_ROUTE picks the marina or parking style, IC_START and
     * IC_FINISH pick the flag styles, and any other value picks DefaultIcon.
     */
    private static final int IC_ROUTE = 0;
    private static final int IC_START = 1;
    private static final int IC_FINISH = 2;

    private String version = null;
    private String filePath = null;
    /**
     * Unit suffix with a leading space so it can follow a number directly: "12" + " km" gives "12
     * km".
     */
    private String m_csUnits = null;
    /**
     * Document name. export sets it from the exported path only while it is null, so later exports
     * on the same instance keep the first name.
     */
    private String name = null;
    /**
     * When true, distances are shown in nautical miles and route points use the marina icon;
     * otherwise kilometres and the parking icon.
     */
    private boolean miles = false;

    private double trackLength = 0;

    /**
     * Shared by every pass for distances in metres and azimuths between consecutive points.
     */
    CalculatorGeo calculatorGeo = new CalculatorGeo();




    /**
     * Leaves version and m_csUnits null and miles false; import reads none of these fields.
     */
    public KmlUtils() {

    }


    /**
     * The unit suffix is derived here, so it follows the flag given at construction for the life
     * of the instance.
     */
    public KmlUtils(String _version, boolean miles) {
        this.version = _version;
        this.miles = miles;
        m_csUnits = !this.miles ? " km" : " nm";
    }


    /**
     * Fills aPoints with the valid waypoints of the file and returns how many were added. If
     * parsing fails, aPoints is left as it was and the count from the previous import is returned.
     */
    public int importPoints(String path, ArrayList<WayPointRecord> aPoints) {

        Get(path, aPoints, null, null, false);
        return wayPointsSize;
    }


    public double GetLength() {
        return trackLength;
    }


    /**
     * Parses the file and, when aPoints is given, replaces its contents with one new record per
     * waypoint whose location is valid. Points with an invalid location are dropped without being
     * counted.
     */
    public void Get(String fileName, ArrayList<WayPointRecord> aPoints, ArrayList<WayPointRecord> aRoutePoints,
                    ArrayList<CoordGeog> aTrackPoints, boolean bRoute) {
        KmlParser parser = new KmlParser(fileName);
        // A single scratch record receives each parsed location so validity can be checked before
        // a list entry is created.
        WayPointRecord aRec = new WayPointRecord();

        // A failed parse returns before aPoints is cleared, so the caller's list keeps its old
        // contents.
        if (parser.parse() == false) {
            System.out.println("ERROR");
            return;
        }

        if (aPoints != null) {
            List<WayPoint> aWayPoints = parser.getWayPoints();
            wayPointsSize = 0;
            aPoints.clear();
            if (aWayPoints.size() > 0) {
                for (WayPoint wayPoint : aWayPoints) {

                    aRec.ptGeog.setLocation(wayPoint.lat, wayPoint.lon, wayPoint.h);
                    if (aRec.ptGeog.isValid()) {
                        // A fresh record is created for each accepted point and filled from the
                        // scratch record, so the list entries are distinct objects rather than the
                        // one reused aRec.
                        WayPointRecord aRecCopy = new WayPointRecord();

                        aRecCopy.set(aRec);

                        // The parsed id and description are assigned after set, so they take the
                        // place of whatever set filled in.
                        aRecCopy.id = wayPoint.getId();
                        aRecCopy.desc = wayPoint.getDescription();
                        aPoints.add(aRecCopy);

                        wayPointsSize++;
                    }
                }
            }
        }


    }


    /**
     * Only the WayPoints folder is written, because every route and track argument is null.
     */
    public boolean exportPoints(String csFilePath, ArrayList<WayPointRecord> aPoints) throws IOException {
        return export(csFilePath, aPoints, null, null, null, null, 0);
    }


    /**
     * Only the route sections are written. names becomes the route folder name through
     * FormaTer.getNameOnly, and because aPoints is null, the route's start, named and finish
     * points are written as placemarks too.
     */
    public boolean exportRoute(String csFilePath, ArrayList<WayPointRecord> aRoutePoints, String names) throws IOException {
        return export(csFilePath, null, aRoutePoints, names, null, null, 0);
    }


    /**
     * Only the Tracks folder is written. dLength is in metres and is converted to km or nm inside
     * export.
     */
    public boolean exportTrack(String csFilePath, ArrayList<CoordGeog> aTrackPoints, String names, double dLength) throws IOException {
        return export(csFilePath, null, null, null, aTrackPoints, names, dLength);
    }


    /**
     * Writes one KML document to csFilePath and returns true only if every section was written and
     * the writer closed without error. A null list skips its section. On failure the file keeps
     * whatever was already written, since FileWriter truncates it when opened.
     */
    public boolean export(String csFilePath, ArrayList<WayPointRecord> aPoints,
                          ArrayList<WayPointRecord> aRoutePoints, String name_r, ArrayList<CoordGeog> aTrackPoints,
                          String name_t, double dLength) {

        filePath = csFilePath;
        if (name == null) {
            name = FormaTer.getNameOnly(filePath);
        }

        File file = new File(filePath);

        BufferedWriter bW = null;
        FileWriter fW;
        try {
            // FileWriter creates the file or replaces any existing one at this path.
            fW = new FileWriter(file);    // для вывода
            bW = new BufferedWriter(fW);

            bW.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            bW.write("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\"\n");
            bW.write("xmlns:kml=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\">\n");
            bW.write("<Document>\n");
            bW.write("<name>");
            // The name comes from a file name that may hold & or <, which would otherwise break
            // the XML.
            bW.write(escapeXml(name));
            bW.write("</name>\n");
            // open 1 asks the viewer to show the document expanded. The unnamed style that follows
            // hides the balloon of the document itself.
            bW.write("    <open>1</open>\r\n");

            bW.write("    <Style>\r\n");
            bW.write("      <BalloonStyle>\r\n");
            bW.write("        <displayMode>hide</displayMode>\r\n");
            bW.write("      </BalloonStyle>\r\n");
            bW.write("    </Style>\r\n");

            // The description credits the creator with the version given to the constructor.
            bW.write("    <description>creator \"Brodilka " + version + "\"\r\nauthor@mail.example");
            bW.write("</description>\r\n");

            // Styles must come before any placemark that refers to them by id. Route styles are
            // written only when a route is exported.
            if (this.prepareParameters(bW, aRoutePoints != null) == false) {
                // A helper may already have closed the writer; BufferedWriter.close has no effect
                // on a stream that is already closed.
                if (bW != null) {
                    bW.close();
                }
                return false;
            }

            // The route is processed in up to three passes over aRoutePoints: getRouteDistance for
            // the total, a loop writing one table row per leg, and, when aPoints is null, a loop
            // writing placemarks for the leg ends.
            if (aRoutePoints != null) {
                double dDistance;
                int iLegNumber = 0;
                String csFrom = null;
                String csTo = null;
                WayPointRecord aRecPred = new WayPointRecord();
                // Route info
                double trackLegLength = getRouteDistance(aRoutePoints);

                // The balloon style is written with the current m_iBallonIndex. The index is not
                // advanced until the folder's styleUrl is written, so both refer to the same id.
                if (saveRouteInfoStart(bW, m_iBallonIndex, trackLegLength) == false) {
                    if (bW != null) {
                        bW.close();
                    }
                    return false;
                }

                // Route

                // true for named points that end a leg
                boolean bSkeep = false;
                // iWpCnt counts valid records since the last invalid one, so distance is only
                // added between two valid points with no invalid record between them.
                int iWpCnt = 0;

                // iPnt counts every record, valid or not, and is compared with iEnd to recognise
                // the first and last records.
                int iPnt = 0;
                int iEnd = aRoutePoints.size() - 1;
                dDistance = 0;

                // Metres between consecutive valid points accumulate in dDistance until a leg
                // ends. For ids Pnt1, Pnt2, Bay, Pnt3: Pnt1 becomes _Start_, Pnt2 is passed
                // through, Bay ends row 1 "_Start_-Bay", and Pnt3, the last record, becomes
                // _Finish_ and ends row 2 "Bay-_Finish_".
                for (WayPointRecord aRec : aRoutePoints) {
                    if (aRec.ptGeog.isValid() == false) {
                        iWpCnt = 0;
                        iPnt++;
                        continue;
                    }

                    // A point counts as named (bSkeep true) unless its id starts with Pnt or PNT
                    // or its description holds "<skeep>". Unnamed points are pass-through vertices
                    // that do not end a leg.
                    bSkeep = !(aRec.id.startsWith("Pnt") || aRec.id.startsWith("PNT") || aRec.desc.contains("<skeep>"));

                    iWpCnt++;

                    // The first and last records are always stored, named or not, so every route
                    // has a start and an end.
                    boolean bStore = iPnt == 0 || iPnt == iEnd || bSkeep;

                    if (iWpCnt > 1) {
                        dDistance += calculatorGeo.GetSmallDistanceFromTo(aRecPred.ptGeog, aRec.ptGeog);
                    }

                    if (iPnt > 0) {
                        // prepare line description
                        if (bStore) {
                            // An unnamed end point is renamed "_Finish_". The assignment changes
                            // the caller's record, so the new id stays in aRoutePoints for the
                            // later passes and after export returns.
                            if (!bSkeep) {
                                aRec.id = "_Finish_";
                                // Setting bSkeep lets the leg condition below accept this end
                                // point.
                                bSkeep = true;
                            }
                            csTo = aRec.id;

                            // формируем LegInfo
                            if (bSkeep && dDistance > 0.001) {
                                // Metres become whole kilometres, rounded half up, and in miles
                                // mode are then divided by 1.852. For example, 12,400 m gives
                                // 12.4, then 12 km, then 6.48 nm, which saveRouteInfo prints as 6.
                                // A leg of 0.001 m or less writes no row and keeps csFrom and
                                // dDistance, so the next row starts from the earlier point.
                                dDistance /= 1000;
                                dDistance = (long) (0.5 + dDistance);
                                if (miles) {
                                    dDistance /= 1.852;
                                }
                                String csLegNumber = String.format("%s-%s", csFrom, csTo);

                                // Rows are numbered from 1 in route order.
                                iLegNumber++;
                                if (saveRouteInfo(bW, csLegNumber, iLegNumber, dDistance) == false) {
                                    if (bW != null) {
                                        bW.close();
                                    }
                                    return false;
                                }
                                dDistance = 0;
                                csFrom = csTo;
                            }
                        }
                    } else {
                        // An unnamed first record is renamed "_Start_" in the caller's list. Its
                        // id, whether renamed or not, starts the first leg label.
                        if (!bSkeep) {
                            aRec.id = "_Start_";
                        }
                        csFrom = aRec.id;
                    }

                    // aRecPred holds the previous valid record, because invalid records leave the
                    // loop before this point.
                    aRecPred.set(aRec);
                    iPnt++;
                }

                // The table and balloon style are closed here. This must follow the last
                // saveRouteInfo row, since it ends the CDATA text opened by saveRouteInfoStart.
                if (saveRouteInfoFinish(bW) == false) {
                    if (bW != null) {
                        bW.close();
                    }
                    return false;
                }

                // The Routes folder and the nested route folder opened here are closed after the
                // route line and its points.
                bW.write("    <Folder>\r\n      <name>Routes</name>\r\n      <visibility>1</visibility>\r\n");
                bW.write("      <Folder>\r\n        <name>");
                // The folder is named after name_r, or "unknown" when no name was given.
                String myName = "unknown";
                if (name_r != null)
                    myName = FormaTer.getNameOnly(name_r);
                bW.write(escapeXml(myName));
                bW.write("</name>\r\n        <visibility>1</visibility>\r\n        <styleUrl>#BalloonStyle_");
                // The post-increment writes the same index the balloon style was written with,
                // then advances it for the next route.
                bW.write(Integer.toString(m_iBallonIndex++));
                bW.write("</styleUrl>\r\n");

                // saveRoute writes this name unescaped; the literal has no characters that need
                // escaping.
                String csRoute = "Route";
                if (saveRoute(bW, aRoutePoints, csRoute) == false) {
                    if (bW != null) {
                        bW.close();
                    }
                    return false;
                }

                // waypoint правильной формы

                if (aPoints == null) {
                    // The counters are reset for the placemark pass. Because iWpCnt starts at 0,
                    // the first valid point never measures distance from the aRecPred left over by
                    // the leg pass. In this pass an invalid record does not advance iPnt.
                    iWpCnt = 0;
                    iPnt = 0;
                    iEnd = aRoutePoints.size() - 1;
                    dDistance = 0;
                    boolean bFolder = false;

                    int iWptIcon = 0;
                    double dCourse = 0;
                    for (WayPointRecord aRec : aRoutePoints) {
                        if (aRec.ptGeog.isValid() == false) {
                            iWpCnt = 0;
                            continue;
                        }

                        // Ids renamed by the leg pass no longer start with Pnt, so unless their
                        // description holds "<skeep>" they count as named here.
                        bSkeep = !(aRec.id.startsWith("Pnt") || aRec.id.startsWith("PNT") || aRec.desc.contains("<skeep>"));

                        iWpCnt++;

                        boolean bStore = iPnt == 0 || iPnt == iEnd || bSkeep;

                        if (iWpCnt > 1) {
                            dDistance += calculatorGeo.GetSmallDistanceFromTo(aRecPred.ptGeog, aRec.ptGeog);
                            // The azimuth of the step into this point becomes the LookAt heading
                            // of its placemark. The first point of a segment gets 0.
                            dCourse = calculatorGeo.GetAzimuthFromTo(aRecPred.ptGeog, aRec.ptGeog);
                        } else {
                            dCourse = 0;
                        }

                        // prepare line description
                        if (bStore) {
                            // Stored later points use the route icon if named, or the finish flag
                            // and the id "_Finish_" if not. The first record uses the route icon
                            // or the start flag.
                            if (iPnt > 0) {
                                if (bSkeep) {
                                    iWptIcon = IC_ROUTE;
                                } else {
                                    iWptIcon = IC_FINISH;
                                    aRec.id = "_Finish_";
                                    bSkeep = true;
                                }
                                csTo = aRec.id;
                            } else {
                                if (bSkeep) {
                                    iWptIcon = IC_ROUTE;
                                } else {
                                    iWptIcon = IC_START;
                                    aRec.id = "_Start_";
                                }
                                csFrom = aRec.id;

                                // When the first record is also the last (a one-record route), it
                                // is skipped, so no Points folder is written.
                                if (iPnt >= iEnd) {
                                    aRecPred.set(aRec);
                                    iPnt++;
                                    continue;
                                }
                            }

                            // сохранить waypoint

                            if (iPnt == 0 || bSkeep && dDistance > 0)
                            {
                                // Folder
                                if (!bFolder) {
                                    // The placemark condition groups as iPnt == 0 || (bSkeep &&
                                    // dDistance > 0): the start is always written, and a later
                                    // stored point only after some distance. The Points folder
                                    // opens before the first placemark written, so a route with
                                    // none gets no empty folder.
                                    bFolder = true;
                                    bW.write("        <Folder>\r\n          <name>Points</name>\r\n          <visibility>1</visibility>\r\n");
                                }
                                // Only a point more than 0.001 m past the last labelled point gets
                                // a "from" label. The start has zero distance, so it goes to the
                                // else branch with no description.
                                if (dDistance > 0.001) {
                                    dDistance /= 1000;
                                    dDistance = (long) (0.5 + dDistance);
                                    if (miles) {
                                        dDistance /= 1.852;
                                    }
                                    // The label shows the leg as the leg table does, so 6.48 nm
                                    // prints as "6". Locale.US keeps the number free of
                                    // locale-specific separators.
                                    String csLeg = String.format(Locale.US, "from %s %.0f %s", csFrom, dDistance, m_csUnits);

                                    // A non-null csLeg makes saveWaypoint choose the B style,
                                    // whose balloon template shows the label.
                                    if (saveWaypoint(bW, aRec, iWptIcon, dCourse, csLeg) == false) {
                                        if (bW != null) {
                                            bW.close();
                                        }
                                        return false;
                                    }
                                    // After a labelled point the distance restarts, and this point
                                    // becomes the "from" of the next label.
                                    dDistance = 0;
                                    csFrom = csTo;
                                } else {
                                    // Without a label the course is written as 0 and the plain,
                                    // balloon-hiding style is used.
                                    if (saveWaypoint(bW, aRec, iWptIcon, 0.0, null) == false) {
                                        if (bW != null) {
                                            bW.close();
                                        }
                                        return false;
                                    }
                                }
                            }
                        }

                        aRecPred.set(aRec);
                        iPnt++;
                    }

                    // The Points folder is closed only if the loop opened it.
                    if (bFolder) {
                        bW.write("        </Folder>\r\n");
                    }
                }

                // These tags close the nested route folder and the Routes folder opened before the
                // route line.
                bW.write("      </Folder>\r\n");
                bW.write("    </Folder>\r\n");
            }
            // Track

            if (aTrackPoints != null && aTrackPoints.size() > 1) {
                bW.write("    <Folder>\r\n      <name>Tracks</name>\r\n      <visibility>1</visibility>\r\n");

                // The caller's length in metres becomes kilometres, or nautical miles after the
                // division by 1.852.
                double dDistance = dLength / 1000.0;
                if (miles) {
                    dDistance /= 1.852;
                }

                // The track folder is named after name_t, or "unknown" when no name was given.
                String myName = "unknown";
                if (name_t != null)
                    myName = FormaTer.getNameOnly(name_t);
                // saveTrack writes its own named folder inside Tracks, holding the line and its
                // start and finish placemarks.
                if (saveTrack(bW, aTrackPoints, myName, dDistance) == false) {
                    if (bW != null) {
                        bW.close();
                    }
                    return false;
                }
                bW.write("    </Folder>\r\n");
            }


            if (aPoints != null) {

                // The inner folder uses the document name, since this method receives no separate
                // name for the point list.
                bW.write("    <Folder>\r\n      <name>WayPoints</name>\r\n      <visibility>1</visibility>\r\n");
                bW.write("        <Folder>\r\n          <name>");
                bW.write(escapeXml(name));
                bW.write("</name>\r\n          <visibility>1</visibility>\r\n");

                for (WayPointRecord aRec : aPoints) {
                    // Icon code 0 is IC_ROUTE, and with no leg label it selects the plain
                    // MarinaIcon or ParkingIcon style.
                    if (saveWaypoint(bW, aRec, 0, 0.0, null) == false) {
                        if (bW != null) {
                            bW.close();
                        }
                        return false;
                    }
                }
                bW.write("        </Folder>\r\n");
                bW.write("    </Folder>\r\n");

            }

            bW.write("</Document>\n");
            bW.write("</kml>\n");

            // close flushes the buffered text. An IOException here goes to the catch, and false is
            // returned even though all tags were written.
            if (bW != null) {
                bW.close();
            }
            return true;
        } catch (IOException e) {
        }

        // After any IOException in the body, close is attempted and its own failure is ignored.
        if (bW != null)
            try {
                bW.close();
            } catch (IOException e) {
            }
        return false;

    }


    // Escapes XML special characters in text written as element content
    static String escapeXml(String text) {
        // & is replaced first so the ampersands of the added entities are not escaped again:
        // "a<b&c" becomes "a&lt;b&amp;c", whereas replacing < first would give "a&amp;lt;b&amp;c".
        // Quotes are left as they are, so the result is for element content only. A null text
        // throws NullPointerException.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }


    /**
     * Writes the Style elements that saveWaypoint and saveTrack refer to by id. With a route it
     * writes a plain and a B style for route points (marina in miles mode, parking otherwise),
     * StartIcon and FinishIconB. DefaultIcon and TrackLine are written in every case. B styles
     * embed the balloon template from saveBalloonIcon, and plain ones hide the balloon. Returns
     * false on an I/O error.
     */
    private boolean prepareParameters(BufferedWriter _fw, boolean bHasRoute) {
        try {
            if (bHasRoute) {

                if (miles) {
                    _fw.write("    <Style id=\"MarinaIcon\">\r\n      <IconStyle>\r\n        <Icon>\r\n          <href>http://maps.google.com/mapfiles/kml/shapes/marina.png</href>\r\n        </Icon>\r\n        <scale>0.6</scale>\r\n      </IconStyle>\r\n      <LineStyle>\r\n        <width>2</width>\r\n      </LineStyle>\r\n      <BalloonStyle>\r\n        <displayMode>hide</displayMode>\r\n      </BalloonStyle>\r\n    </Style>\r\n");
                    _fw.write("    <Style id=\"MarinaIconB\">\r\n      <IconStyle>\r\n        <Icon>\r\n          <href>http://maps.google.com/mapfiles/kml/shapes/marina.png</href>\r\n        </Icon>\r\n        <scale>0.6</scale>\r\n      </IconStyle>\r\n      <LineStyle>\r\n        <width>2</width>\r\n      </LineStyle>\r\n");
                    // The balloon block goes between the opened Style and its closing tag, so the
                    // order head, balloon, close must stay.
                    if (saveBalloonIcon(_fw) == false) {
                        if (_fw != null) {
                            _fw.close();
                        }
                        return false;
                    }
                    _fw.write("    </Style>\r\n");
                } else {
                    _fw.write("    <Style id=\"ParkingIcon\">\r\n      <IconStyle>\r\n        <Icon>\r\n          <href>http://maps.google.com/mapfiles/kml/shapes/parking_lot.png</href>\r\n        </Icon>\r\n        <scale>0.6</scale>\r\n      </IconStyle>\r\n      <LineStyle>\r\n        <width>2</width>\r\n      </LineStyle>\r\n      <BalloonStyle>\r\n        <displayMode>hide</displayMode>\r\n      </BalloonStyle>\r\n    </Style>\r\n");
                    _fw.write("    <Style id=\"ParkingIconB\">\r\n      <IconStyle>\r\n        <Icon>\r\n          <href>http://maps.google.com/mapfiles/kml/shapes/parking_lot.png</href>\r\n        </Icon>\r\n        <scale>0.6</scale>\r\n      </IconStyle>\r\n      <LineStyle>\r\n        <width>2</width>\r\n      </LineStyle>\r\n");
                    if (saveBalloonIcon(_fw) == false) {
                        if (_fw != null) {
                            _fw.close();
                        }
                        return false;
                    }
                    _fw.write("    </Style>\r\n");
                }

                _fw.write("    <Style id=\"StartIcon\">\r\n      <IconStyle>\r\n        <Icon>\r\n          <href>http://maps.google.com/mapfiles/kml/shapes/flag.png</href>\r\n        </Icon>\r\n        <scale>0.6</scale>\r\n      </IconStyle>\r\n      <LineStyle>\r\n        <width>2</width>\r\n      </LineStyle>\r\n      <BalloonStyle>\r\n        <displayMode>hide</displayMode>\r\n      </BalloonStyle>\r\n    </Style>\r\n");

                _fw.write("    <Style id=\"FinishIconB\">\r\n      <IconStyle>\r\n        <Icon>\r\n          <href>http://maps.google.com/mapfiles/kml/shapes/flag.png</href>\r\n        </Icon>\r\n        <scale>0.6</scale>\r\n      </IconStyle>\r\n      <LineStyle>\r\n        <width>2</width>\r\n      </LineStyle>\r\n");
                if (saveBalloonIcon(_fw) == false) {
                    if (_fw != null) {
                        _fw.close();
                    }
                    return false;
                }
                _fw.write("    </Style>\r\n");
            }

            _fw.write("    <Style id=\"DefaultIcon\">\r\n      <IconStyle>\r\n        <Icon>\r\n          <href>http://maps.google.com/mapfiles/kml/shapes/placemark_circle.png</href>\r\n        </Icon>\r\n      </IconStyle>\r\n      <LineStyle>\r\n        <width>2</width>\r\n      </LineStyle>\r\n      <BalloonStyle>\r\n        <displayMode>hide</displayMode>\r\n      </BalloonStyle>\r\n    </Style>\r\n");

            // KML reads colors in aabbggrr order. The random colorMode lets the viewer vary the
            // base color of the track line.
            _fw.write("    <Style id=\"TrackLine\">\r\n      <LineStyle>\r\n        <color>ffc1ffff</color>\r\n        <colorMode>random</colorMode>\r\n        <width>3</width>\r\n      </LineStyle>\r\n    </Style>\r\n");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * $[name] and $[description] are KML entity placeholders that the viewer fills from the
     * placemark, so the leg labels written by saveWaypoint appear in this balloon.
     */
    private boolean saveBalloonIcon(BufferedWriter _fw) {
        try {
            _fw.write("      <BalloonStyle>\r\n        <bgColor>7ae0f8fe</bgColor>\r\n        <text><![CDATA[\r\n          <p align=center>\r\n            <STRONG><font color=\"#CC0000\" size=\"+3\">$[name]</font></STRONG>\r\n            <hr>\r\n            <br>\r\n            <STRONG><font face=\"Courier\" color=\"#003399\" size=\"+2\">                <table border=\"1\" padding=\"1\" width=\"225\">\r\n                <tr><td><p align=center>$[description]</font></STRONG></p></td></tr>\r\n          </p>\r\n        ]]></text>\r\n      </BalloonStyle>\r\n");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Opens Style BalloonStyle_iIndex and leaves the font and CDATA text open. It yields valid XML
     * only when followed by the route info content and saveBallonFinish.
     */
    private boolean saveBallonStart(BufferedWriter _fw, int iIndex) {
        try {
            _fw.write("    <Style id=\"BalloonStyle_");
            _fw.write(Integer.toString(iIndex));
            _fw.write("\">\r\n      <BalloonStyle>\r\n        <bgColor>7ae0f8fe</bgColor>\r\n        <text><![CDATA[\r\n          <p align=center>\r\n            <STRONG><font color=\"#CC0000\" size=\"+3\">$[name]</font></STRONG>\r\n            <hr>\r\n            <br>\r\n            <STRONG><font face=\"Courier\" color=\"#003399\" size=\"+2\">\r\n");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Closes, in reverse order, the font, paragraph, CDATA text, BalloonStyle and Style opened by
     * saveBallonStart.
     */
    private boolean saveBallonFinish(BufferedWriter _fw) {
        try {
            _fw.write("            </font>\r\n          </p>\r\n        ]]></text>\r\n      </BalloonStyle>\r\n    </Style>\r\n");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Sums the route's legs in display units, with each leg rounded to whole km before any
     * conversion. In miles mode the converted legs are summed unrounded: 12 km and 6 km give 6.48
     * + 3.24 = 9.72, which the balloon shows as Total 10 while the rows show 6 and 3.
     */
    private double getRouteDistance(ArrayList<WayPointRecord> aRoutePoints) {
        double dDistance = 0;
        double dDistanceTotal = 0;

        WayPointRecord aRecPred = new WayPointRecord();

        boolean bSkeep = false;
        int iWpCnt = 0;
        int iEnd = aRoutePoints.size() - 1;

        for (WayPointRecord aRec : aRoutePoints) {

            if (aRec.ptGeog.isValid() == false) {
                iWpCnt = 0;
                continue;
            }

            // A distance is added only when a valid predecessor exists in the current run of valid
            // records.
            if (iWpCnt > 0) {
                bSkeep = !(aRec.id.startsWith("Pnt") || aRec.id.startsWith("PNT") || aRec.desc.contains("<skeep>"));

                dDistance += calculatorGeo.GetSmallDistanceFromTo(aRecPred.ptGeog, aRec.ptGeog);

                // A leg ends at a named point or when iWpCnt equals iEnd. iWpCnt restarts after an
                // invalid record, so the iEnd test matches the last record only when no invalid
                // record comes before it.
                if (bSkeep || iWpCnt == iEnd) {
                    if (dDistance > 0) {
                        dDistance /= 1000;
                        dDistance = (long) (0.5 + dDistance);
                        if (miles) {
                            dDistance /= 1.852;
                        }
                        dDistanceTotal += dDistance;
                        dDistance = 0;
                    }
                }
            }

            iWpCnt++;

            aRecPred.set(aRec);
        }

        return dDistanceTotal;
    }


    /**
     * Writes the route as one LineString placemark over every valid record. Invalid records are
     * skipped, so the line joins across them. clampToGround makes the viewer ignore the 0
     * altitude.
     */
    private boolean saveRoute(BufferedWriter _fw, ArrayList<WayPointRecord> aRoutePoints, String name) {

        try {
            _fw.write("        <Placemark>\r\n          <name>");
            _fw.write(name);
            _fw.write("</name>\r\n");
            _fw.write("          <visibility>1</visibility>\r\n          <Style>\r\n          <LineStyle>\r\n");
            _fw.write("          <color>bb4080ff</color>\r\n");
            _fw.write("          <width>5</width>\r\n          </LineStyle>\r\n          </Style>\r\n          <LineString>\r\n            <extrude>0</extrude>\r\n            <tessellate>0</tessellate>\r\n            <altitudeMode>clampToGround</altitudeMode>\r\n            <coordinates>\r\n");
            for (WayPointRecord aRec : aRoutePoints) {
                if (aRec.ptGeog.isValid() == false) {
                    continue;
                }

                _fw.write("              ");
                // The float cast keeps about seven significant digits. For a longitude near 37
                // degrees the step is 2^-18, about 3.8e-6 degrees.
                _fw.write(Float.toString((float) aRec.ptGeog.lon));
                _fw.write(",");
                _fw.write(Float.toString((float) aRec.ptGeog.lat));
                _fw.write(",");
                _fw.write("0");
                _fw.write("\r\n");
            }
            _fw.write("            </coordinates>\r\n          </LineString>\r\n        </Placemark>\r\n");
        } catch (IOException e) {
            if (_fw != null) {
                try {
                    _fw.close();
                } catch (IOException e1) {
                }
            }

            return false;
        }
        return true;
    }


    /**
     * Writes the rounded total after the balloon head and opens the table for the leg rows. For
     * example, 9.72 becomes (long) 10.22, which is 10. Returns false if either write fails,
     * closing the writer on a failure here.
     */
    private boolean saveRouteInfoStart(BufferedWriter _fw, int iIndex, double dDistance) {
        boolean bOk = false;
        if (saveBallonStart(_fw, iIndex)) {
            try {
                _fw.write("            Total: ");
                _fw.write(Long.toString((long) (0.5 + dDistance)));
                _fw.write(m_csUnits);
                _fw.write("</font></STRONG>\r\n            <font face=\"Arial\" color=\"#000000\" size=\"+1\">\r\n            <br><br>\r\n            <table border=\"1\" padding=\"1\" width=\"225\">\r\n");
                bOk = true;
            } catch (IOException e) {
                if (_fw != null) {
                    try {
                        _fw.close();
                    } catch (IOException e1) {
                    }
                }

                return bOk;
            }
        }

        return bOk;
    }


    /**
     * Writes one table row: leg number, from-to label, distance rounded half up and unit. A
     * whole-km value is unchanged by the rounding, while 6.48 nm becomes 6.
     */
    private boolean saveRouteInfo(BufferedWriter _fw, String csLegNumber, int iIndex, double dDistance) {
        try {
            _fw.write("              <tr><td>");
            _fw.write(Integer.toString(iIndex));
            _fw.write("</td><td>");
            _fw.write(csLegNumber);
            _fw.write("</td><td>");
            _fw.write(Long.toString((long) (0.5 + dDistance)));
            _fw.write("</td><td>");
            _fw.write("<p align=center>");
            _fw.write(m_csUnits);
            _fw.write("</p>");
            _fw.write("</td></tr>\r\n");
        } catch (IOException e) {
            if (_fw != null) {
                try {
                    _fw.close();
                } catch (IOException e1) {
                }
            }
            return false;
        }

        return true;
    }


    /**
     * Ends the row table before saveBallonFinish closes the balloon text. Reversing the two would
     * leave the table tag outside the CDATA.
     */
    private boolean saveRouteInfoFinish(BufferedWriter _fw) {
        try {
            _fw.write("                </table>\r\n");
        } catch (IOException e) {
            if (_fw != null) {
                try {
                    _fw.close();
                } catch (IOException e1) {
                }
            }
            return false;
        }

        if (saveBallonFinish(_fw) == false)
            return false;

        return true;
    }


    /**
     * Writes one Point placemark. The LookAt puts the camera 1000 m from the point at a 45 degree
     * tilt, facing dCourse. The style is chosen from the icon code and from whether a leg label
     * was given. Returns false on an I/O error.
     */
    private boolean saveWaypoint(BufferedWriter _fw, WayPointRecord aRec, int iWptIcon, double dCourse, String csLeg) {
        try {

            _fw.write("          <Placemark>\r\n            <name>");
            _fw.write(escapeXml(aRec.id));
            _fw.write("</name>\r\n");

            // A null or empty leg label writes no description.
            if (csLeg != null && !csLeg.isEmpty()) {
                _fw.write("            <description>");
                _fw.write(escapeXml(csLeg));
                _fw.write("            </description>\r\n");
            }

            _fw.write("            <visibility>1</visibility>\r\n            <LookAt>\r\n              <longitude>");
            _fw.write(Float.toString((float) aRec.ptGeog.lon));
            _fw.write("</longitude>\r\n              <latitude>");
            _fw.write(Float.toString((float) aRec.ptGeog.lat));
            _fw.write("</latitude>\r\n              <altitude>0</altitude>\r\n              <heading>");
            _fw.write(Float.toString((float) dCourse));
            _fw.write("</heading>\r\n              <tilt>45.0</tilt>\r\n              <range>1000.0</range>\r\n            </LookAt>\r\n");

            // For route points the B variant is picked whenever csLeg is non-null, so an empty
            // label still gets the balloon style without a description.
            switch (iWptIcon) {
                case IC_ROUTE:
                    if (miles) {
                        if (csLeg == null) {
                            _fw.write("            <styleUrl>#MarinaIcon</styleUrl>\r\n");
                        } else {
                            _fw.write("            <styleUrl>#MarinaIconB</styleUrl>\r\n");
                        }
                    } else {
                        if (csLeg == null) {
                            _fw.write("            <styleUrl>#ParkingIcon</styleUrl>\r\n");
                        } else {
                            _fw.write("            <styleUrl>#ParkingIconB</styleUrl>\r\n");
                        }
                    }
                    break;

                case IC_START:
                    _fw.write("            <styleUrl>#StartIcon</styleUrl>\r\n");
                    break;

                case IC_FINISH:
                    _fw.write("            <styleUrl>#FinishIconB</styleUrl>\r\n");
                    break;

                default:
                    _fw.write("            <styleUrl>#DefaultIcon</styleUrl>\r\n");
                    break;
            }

            // <Point>
            _fw.write("            <Point>\r\n              <extrude>1</extrude>\r\n              <altitudeMode>relativeToGround</altitudeMode>\r\n              <coordinates>");
            _fw.write(Float.toString((float) aRec.ptGeog.lon));
            _fw.write(",");
            _fw.write(Float.toString((float) aRec.ptGeog.lat));
            _fw.write(",");
            // The point sits 20 m above the ground, and extrude draws a line from it down to the
            // ground.
            _fw.write(Integer.toString(20));
            _fw.write("</coordinates>\r\n            </Point>\r\n          </Placemark>\r\n");

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Writes a named folder holding the track line and placemarks for its start and finish. The
     * finish placemark carries the course of the last step and the length label. Points are
     * thinned for lists of 50,000 or more, and points within 1 m of the previous written point are
     * dropped. Returns false if any write fails.
     */
    private boolean saveTrack(BufferedWriter _fw, ArrayList<CoordGeog> aTrackPoints, String name, double dLength) {
        boolean bOk = false;

        // Оценка размеров файла зависит от количества точек
        TrackPointsOptimization cTrackPointsOptimization = new TrackPointsOptimization();
        // The threshold starts at 10 and rises by 5 per pass until a counting pass keeps at most
        // 50,000 points. For example, if 10 still keeps 70,000 points, the next pass tries 15.
        int iOptTreshold = 5;
        boolean bOptimiz = aTrackPoints.size() >= 50000;
        if (bOptimiz) {
            while (true) {
                iOptTreshold += 5;
                cTrackPointsOptimization.TrackPointsOptimizationInit(iOptTreshold, 1);
                int iCurrentPoints = 0;
                for (CoordGeog aTrackPoint : aTrackPoints) {
                    if (cTrackPointsOptimization.CheckTrackPointsOptimization(aTrackPoint))
                        iCurrentPoints++;
                }
                if (iCurrentPoints <= 50000) {
                    break;
                }
            }
            // The optimiser is initialised again with the chosen threshold before the writing
            // loop, as it was before each counting pass.
            cTrackPointsOptimization.TrackPointsOptimizationInit(iOptTreshold, 1);
        }

        try {

            // tessellate 1 with clampToGround lets the viewer drape the line over the terrain
            // between points.
            _fw.write("      <Folder>\r\n        <name>");
            _fw.write(escapeXml(name));
            _fw.write("</name>\r\n");
            _fw.write("        <Placemark>\r\n          <name>Track</name>\r\n          <visibility>1</visibility>\r\n          <styleUrl>#TrackLine</styleUrl>\r\n          <LineString>\r\n            <extrude>0</extrude>\r\n            <tessellate>1</tessellate>\r\n            <altitudeMode>clampToGround</altitudeMode>\r\n            <coordinates>\r\n");

        } catch (Exception e) {
            return bOk;
        }

        // aRecStart keeps the first point written, aRecFinish the last point accepted by the
        // distance check, and aRecPred the point compared against.
        WayPointRecord aRecStart = new WayPointRecord();
        WayPointRecord aRecFinish = new WayPointRecord();
        WayPointRecord aRecPred = new WayPointRecord();
        int iPoints = 0;

        for (CoordGeog aTrackPoint : aTrackPoints) {

            // a segment break is a record at 0,0, not a point
            if (!aTrackPoint.isValide())
                continue;

            // When thinning is on, only points the optimiser accepts are considered further.
            if (bOptimiz) {
                if (cTrackPointsOptimization.CheckTrackPointsOptimization(aTrackPoint) == false)
                    continue;
            }

            // From the second point on, the comparison is made against the point held in
            // aRecFinish.
            aRecPred.set(aRecFinish);

            StringBuilder sB = new StringBuilder();

            double x = aTrackPoint.getLon();
            double y = aTrackPoint.getLat();
            // Every vertex gets altitude 1, which clampToGround makes the viewer ignore.
            int h = 1;

            // iPoints counts every point that reaches this test, including those the duplicate and
            // 1 m checks then drop.
            if (iPoints++ == 0) {
                aRecPred.set(aTrackPoint);

                aRecStart.set(aTrackPoint);
                aRecStart.id = "Start";
            } else {
                // A point at the same position as the comparison point adds nothing to the line.
                if (aTrackPoint.isEquals(aRecPred)) {
                    continue;
                }

                aRecFinish.set(aTrackPoint);

                double dDistance = calculatorGeo.GetSmallDistanceFromTo(aRecPred.ptGeog, aRecFinish.ptGeog);
                // Points within 1 m of the last written point are dropped to keep the file small;
                // the finish goes back to that point, so a dropped point is no reference.
                // Distance here is in metres, matching the /1000 conversion used for kilometres
                // elsewhere.
                if (dDistance <= 1) {
                    aRecFinish.set(aRecPred);
                    continue;
                }
            }

            // Coordinates are written as lon,lat,alt at full double precision, separated by a
            // space and a newline.
            sB.append(x).append(",").append(y).append(",").append(h).append(" \n");

            try {
                _fw.write(sB.toString());
            } catch (Exception e) {
                return bOk;
            }
        }

        // The finish placemark is named here. Its position is the last point accepted by the
        // distance check.
        aRecFinish.id = "Finish";

        String csLeg = "";
        double dCourse = 0;
        // The course and the length label exist only when more than one point reached the counting
        // test.
        if (iPoints > 1) {
            dCourse = calculatorGeo.GetAzimuthFromTo(aRecPred.ptGeog, aRecFinish.ptGeog);

            // dLength is the track length in km or nm; %.0f rounds it to a whole number.
            csLeg = String.format(Locale.US, "Distanse %.0f %s", dLength, m_csUnits);
        }

        try {
            _fw.write("            </coordinates>\r\n          </LineString>\r\n        </Placemark>\r\n");

            // Both placemarks are written after the LineString inside the same folder. The start
            // has no label; the finish carries the length label.
            if (saveWaypoint(_fw, aRecStart, IC_START, 0.0, null))
                bOk = saveWaypoint(_fw, aRecFinish, IC_FINISH, dCourse, (iPoints > 1 ? csLeg : null));
            else
                bOk = false;
            if (bOk == false)
                return false;

            _fw.write("      </Folder>\r\n");

        } catch (Exception e) {
            return false;
        }

        // The folder was closed without error, so the track counts as written.
        bOk = true;

        return bOk;
    }
}

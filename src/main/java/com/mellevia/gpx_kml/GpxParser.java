/*
 * Pulls through the whole document once and keeps at most one open track segment and one open
 * route: a trkpt or rtept is added to the open one and dropped when none is open. readPoint
 * consumes each point element up to its end tag and fills lat, lon and the child values, and
 * parseTime turns time text into milliseconds. The three result lists keep document order and are
 * emptied at the start of every parse.
 */
package com.mellevia.gpx_kml;

import com.mellevia.structures.POINT2R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a GPX file: waypoints (wpt), the segments of all tracks (trk/trkseg/trkpt) and routes
 * (rte/rtept). Points get lat, lon, ele as h, and time (trkpt, rtept) or name and desc (wpt).
 */
public class GpxParser {

	/**
	 * Segments of every track go into one flat list; the trk a segment came from is not kept.
	 */
	public static class TrackSegment {
		private List<TrackPoint> mPoints = new ArrayList<TrackPoint>();

		public List<TrackPoint> getPoints() {
			return mPoints;
		}
	}

	public static class Route {
		private List<RoutePoint> mPoints = new ArrayList<RoutePoint>();

		public List<RoutePoint> getPoints() {
			return mPoints;
		}
	}

	// ISO-8601 date and time; the hour may have one digit
	private static final Pattern TIME_PATTERN =
			Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})T(\\d{1,2}):(\\d{1,2}):(\\d{1,2})(\\.\\d+)?(Z|([+-])(\\d{2}):?(\\d{2}))?");

	private String mFileName;
	private List<WayPoint> mWayPoints = new ArrayList<WayPoint>();
	private List<TrackSegment> mTracks = new ArrayList<TrackSegment>();
	private List<Route> mRoutes = new ArrayList<Route>();

	public GpxParser(String fullFileName) {
		mFileName = fullFileName;
	}

	/**
	 * Returns false when the file cannot be read or is not well-formed XML, or a point has bad
	 * coordinates or elevation.
	 */
	public boolean parse() {
		mWayPoints.clear();
		mTracks.clear();
		mRoutes.clear();

		// Any failure ends the parse, but the points and segments read before it stay in the
		// lists.
		try (InputStream in = new FileInputStream(mFileName)) {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespace awareness, getName gives the local name, so prefixed GPX tags still
			// match.
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(in, null);

			TrackSegment segment = null;
			Route route = null;
			int event;
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.END_TAG) {
					// Closing the segment or route makes the parser ignore later trkpt or rtept
					// elements that sit outside one.
					if (parser.getName().equals("trkseg")) {
						segment = null;
					} else if (parser.getName().equals("rte")) {
						route = null;
					}
				} else if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (tag.equals("wpt")) {
						WayPoint point = new WayPoint();
						point.setName("");
						point.setDescription("");
						readPoint(parser, point);
						mWayPoints.add(point);
					} else if (tag.equals("trkseg")) {
						segment = new TrackSegment();
						mTracks.add(segment);
					} else if (tag.equals("trkpt") && segment != null) {
						TrackPoint point = new TrackPoint();
						readPoint(parser, point);
						segment.mPoints.add(point);
					} else if (tag.equals("rte")) {
						route = new Route();
						mRoutes.add(route);
					} else if (tag.equals("rtept") && route != null) {
						RoutePoint point = new RoutePoint();
						readPoint(parser, point);
						route.mPoints.add(point);
					}
				}
			}
			return true;
		} catch (IOException | XmlPullParserException | RuntimeException e) {
			return false;
		}
	}

	public List<WayPoint> getWayPoints() {
		return mWayPoints;
	}

	public List<TrackSegment> getTracks() {
		return mTracks;
	}

	public List<Route> getRoutes() {
		return mRoutes;
	}

	/** Reads the point at its start tag up to its end tag; only direct children are used. */
	private void readPoint(XmlPullParser parser, POINT2R point) throws XmlPullParserException, IOException {
		// A missing lat or lon attribute gives null here; the NullPointerException that follows is
		// caught in parse as a RuntimeException, and parse returns false.
		point.lat = Double.parseDouble(parser.getAttributeValue(null, "lat").trim());
		point.lon = Double.parseDouble(parser.getAttributeValue(null, "lon").trim());
		// depth is the point element's own depth, so the loop ends at its matching end tag and
		// reads only the children one level deeper.
		int depth = parser.getDepth();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT
				&& !(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			// Skipping deeper elements keeps, for example, a name inside an extensions block from
			// overwriting the point's name.
			if (event != XmlPullParser.START_TAG || parser.getDepth() != depth + 1) {
				continue;
			}
			String tag = parser.getName();
			if (tag.equals("ele")) {
				// nextText moves the parser onto the child's end tag, so the loop goes on with the
				// next sibling.
				point.h = Double.parseDouble(parser.nextText().trim());
			} else if (tag.equals("time")) {
				// A time that does not parse becomes 0 and does not fail the file.
				long time = parseTime(parser.nextText());
				if (point instanceof TrackPoint) {
					((TrackPoint) point).setTime(time);
				} else if (point instanceof RoutePoint) {
					((RoutePoint) point).setTime(time);
				}
			} else if (point instanceof WayPoint && tag.equals("name")) {
				((WayPoint) point).setName(parser.nextText().trim());
			} else if (point instanceof WayPoint && tag.equals("desc")) {
				((WayPoint) point).setDescription(parser.nextText().trim());
			}
		}
	}

	/** ISO-8601 time to ms since 1970 (UTC unless an offset is given); 0 if it does not parse. */
	static long parseTime(String text) {
		Matcher m = TIME_PATTERN.matcher(text.trim());
		if (!m.matches()) {
			return 0;
		}
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
		// clear zeroes the milliseconds and the other fields left over from getInstance, so only
		// the parsed parts count.
		calendar.clear();
		// Calendar months start at 0, which is why one is subtracted.
		calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
				Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
		long time = calendar.getTimeInMillis();
		if (m.group(7) != null) {
			// The fraction group keeps its dot, so ".5" becomes "0.5" and adds 500 ms.
			time += Math.round(Double.parseDouble("0" + m.group(7)) * 1000);
		}
		if (m.group(9) != null) {
			long offset = (Integer.parseInt(m.group(10)) * 60 + Integer.parseInt(m.group(11))) * 60000L;
			// The offset is subtracted to get UTC: 12:00:00+02:00 gives 10:00 UTC, and a trailing
			// Z or no zone leaves the time as it is.
			time += m.group(9).equals("+") ? -offset : offset;
		}
		return time;
	}
}

/*
 * Scans the document for Placemark start tags and hands each one to readPlacemark, which reads up
 * to the Placemark's end tag and adds at most one WayPoint. Placemarks without a Point, such as
 * lines or polygons, add nothing.
 */
package com.mellevia.gpx_kml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the points of a KML file: each Placemark holding a Point gives a WayPoint with the
 * Placemark's name and description and the Point's coordinates "lon,lat[,alt]" (alt as h).
 */
public class KmlParser {

	private String mFileName;
	private List<WayPoint> mWayPoints = new ArrayList<WayPoint>();

	public KmlParser(String fileName) {
		mFileName = fileName;
	}

	/**
	 * Returns false when the file cannot be read or is not well-formed XML, or a Point has bad
	 * coordinates.
	 */
	public boolean parse() {
		// Points from an earlier call are dropped; if parsing fails, the points read so far
		// remain.
		mWayPoints.clear();

		try (InputStream in = new FileInputStream(mFileName)) {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(in, null);

			int event;
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("Placemark")) {
					readPlacemark(parser);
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

	/** Reads a Placemark from its start tag to its end tag; adds a point if it has one. */
	private void readPlacemark(XmlPullParser parser) throws XmlPullParserException, IOException {
		String name = "";
		String description = "";
		// Only the first coordinates inside a Point is kept; null means the Placemark had no Point
		// coordinates.
		String coordinates = null;
		// inPoint keeps other geometry, which also stores its values in coordinates elements, from
		// being read as the point.
		boolean inPoint = false;
		int depth = parser.getDepth();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT
				&& !(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (event == XmlPullParser.END_TAG && parser.getName().equals("Point")) {
				inPoint = false;
			} else if (event == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (tag.equals("Point")) {
					inPoint = true;
				} else if (inPoint && tag.equals("coordinates") && coordinates == null) {
					coordinates = parser.nextText().trim();
				} else if (parser.getDepth() == depth + 1 && tag.equals("name")) {
					name = parser.nextText().trim();
				} else if (parser.getDepth() == depth + 1 && tag.equals("description")) {
					description = parser.nextText().trim();
				}
			}
		}

		if (coordinates != null) {
			// Longitude comes first: "30.5,59.9,12" gives lon 30.5, lat 59.9 and h 12. Fewer than
			// two values throws, and parse then returns false.
			String[] values = coordinates.split(",");
			WayPoint point = new WayPoint();
			point.lon = Double.parseDouble(values[0].trim());
			point.lat = Double.parseDouble(values[1].trim());
			if (values.length > 2) {
				point.h = Double.parseDouble(values[2].trim());
			}
			point.setName(name);
			point.setDescription(description);
			mWayPoints.add(point);
		}
	}
}

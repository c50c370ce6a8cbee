/*
 * Tests the KML and GPX output of TrackController and RouteController. Track KML must give the
 * length in kilometres, route KML must label its legs, and the GPX time element must be a UTC
 * xsd:dateTime. Each test writes a GPX 1.1 file with gpx() and opens it in a controller. It then
 * saves to the temporary folder and reads the result back with saved(), which first asserts that
 * the save returned true.
 */
package com.mellevia.gpx_kml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellevia.controllers.RouteController;
import com.mellevia.controllers.TrackController;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpxKmlTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// two points 0.11° of latitude apart: 12.2 km
	static final String TWO_POINTS = "<pt lat=\"55.75\" lon=\"37.61\"/><pt lat=\"55.86\" lon=\"37.61\"/>";

	@Test
	public void trackKmlGivesTheGpxTrackLengthInKm() throws Exception {
		// Replacing "pt " (with its space) turns both self-closing <pt elements into <trkpt
		// elements, so no closing tags are needed.
		File gpx = gpx("walk.gpx", "<trk><name>walk</name><trkseg>" + TWO_POINTS.replace("pt ", "trkpt ") + "</trkseg></trk>");
		TrackController track = new TrackController();
		// The track controller is initialised before Open; the route tests open their controller
		// without such a call.
		track.Initialize();
		track.Open(gpx.getPath(), false);
		String kml = saved(track.saveAsKml("1.0", new File(tmp.getRoot(), "walk.kml").getPath()), "walk.kml");
		// The expected text, including its spelling and two spaces, is matched literally; the 12.2
		// km between the points appears as 12.
		assertTrue(kml, kml.contains("Distanse 12  km"));
	}

	@Test
	public void routeKmlLabelsShowTheLegsOfTheLegTable() throws Exception {
		File gpx = gpx("way.gpx", "<rte><name>way</name>" + TWO_POINTS.replace("pt ", "rtept ") + "</rte>");
		RouteController route = new RouteController();
		route.Open(gpx.getPath());
		String kml = saved(route.saveAsKml("1.0", new File(tmp.getRoot(), "way.kml").getPath()), "way.kml");
		// The leg table must have a row for the leg _Start_-_Finish_ with 12 as its value, and the
		// label must repeat that distance.
		assertTrue(kml, kml.contains("<td>_Start_-_Finish_</td><td>12</td>"));
		assertTrue(kml, kml.contains("from _Start_ 12  km"));
	}

	@Test
	public void gpxTimeIsAnXsdDateTimeInUtc() throws Exception {
		// The default zone is moved to GMT+05:00, so a time written in local time would be five
		// hours off and fail the 5 s check. The finally block restores the zone for the other
		// tests.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
		try {
			File gpx = gpx("way.gpx", "<rte><name>way</name>" + TWO_POINTS.replace("pt ", "rtept ") + "</rte>");
			RouteController route = new RouteController();
			route.Open(gpx.getPath());
			// now is taken before the save. The 5000 ms tolerance covers the time the save takes
			// and the seconds dropped by the format.
			long now = System.currentTimeMillis();
			String out = saved(route.saveAsGpx("1.0", new File(tmp.getRoot(), "out.gpx").getPath()), "out.gpx");
			// find() takes the first <time> element in the file.
			Matcher time = Pattern.compile("<time>(.*)</time>").matcher(out);
			assertTrue(out, time.find());
			assertTrue(time.group(1), time.group(1).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
			// The format is parsed with Locale.US and a UTC zone, so the check depends on neither
			// the JVM locale nor the zone set above.
			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			assertEquals(now, utc.parse(time.group(1)).getTime(), 5000);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private File gpx(String name, String body) throws Exception {
		File gpx = tmp.newFile(name);
		try (FileWriter w = new FileWriter(gpx)) {
			w.write("<?xml version=\"1.0\"?><gpx version=\"1.1\">" + body + "</gpx>");
		}
		return gpx;
	}

	private String saved(boolean ok, String name) throws Exception {
		assertTrue(ok);
		// The saved file is read as UTF-8, as a single string.
		return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), "UTF-8");
	}
}

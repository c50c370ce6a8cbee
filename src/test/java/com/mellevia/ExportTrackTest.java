/*
 * Writes tracks into the content folder, opens each through the track menu, exports it as GPX and
 * KML, and reads the points back out of the exported text by regular expression. The steps chain:
 * a TRK export is reopened as GPX and exported again, a two-segment PLT checks breaks and length,
 * and a slow PLT checks KML point thinning.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellevia.ui.MenuManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExportTrackTest extends JobTest {
	static final Pattern TRKPT = Pattern.compile("<trkpt lat=\"([-0-9.]+)\" lon=\"([-0-9.]+)\">");
	/**
	 * KML writes longitude first; MULTILINE anchors ^ and $ on each coordinate line.
	 */
	static final Pattern KML_POINT = Pattern.compile("^([-0-9.]+),([-0-9.]+),1 $", Pattern.MULTILINE);


	// "lat lon" of each point the file holds, to 5 decimals (the track keeps floats)
	List<String> points(String name, Pattern pattern, int lat, int lon) throws IOException {
		// Group numbers give the order, with GPX passing 1, 2 and KML 2, 1; Locale.US keeps a dot
		// as the decimal mark whatever the default locale.
		Matcher m = pattern.matcher(new String(Files.readAllBytes(new File(vodilka.contentPath, name).toPath()), "UTF-8"));
		List<String> out = new ArrayList<String>();
		while (m.find())
			out.add(String.format(Locale.US, "%.5f %.5f", Double.parseDouble(m.group(lat)), Double.parseDouble(m.group(lon))));
		return out;
	}

	/**
	 * Save picks the save form of the chooser; the idle lets the file load or be written before
	 * the next step reads it.
	 */
	void pick(int row, String name, boolean save) {
		host.pick(MenuManager.MENU_TRACK_ID, row);
		Host.chooseFile(name, save);
		Host.idle(1);
	}

	@Test
	public void exportsTheOpenedTrackAsGpxAndKml() throws IOException {
		try (FileWriter w = new FileWriter(new File(vodilka.contentPath, "walk.trk"))) {
			w.write("OziExplorer Track Point File Version 2.0\r\nWGS 84\r\nAltitude is in Feet\r\nReserved 3\r\n"
					+ "0,2,255,02.10.00 12:41:17        ,    129.0\r\n       3\r\n"
					+ " 55.750000, 37.610000,150,43200\r\n 55.750500, 37.610500,151,43210\r\n 55.751000, 37.610000,152,43220\r\n");
		}
		List<String> walk = List.of("55.75000 37.61000", "55.75050 37.61050", "55.75100 37.61000");
		pick(R.string.menu_track_open, "walk.trk", false);
		pick(R.string.menu_save_gpx, "walk.gpx", true);
		pick(R.string.menu_save_kml, "walk.kml", true);
		assertEquals(walk, points("walk.gpx", TRKPT, 1, 2));
		assertEquals(walk, points("walk.kml", KML_POINT, 2, 1));

		// the GPX opens again with the same points: its own export holds them
		host.pick(MenuManager.MENU_TRACK_ID, R.string.menu_track_close);
		pick(R.string.menu_track_open, "walk.gpx", false);
		pick(R.string.menu_save_gpx, "again.gpx", true);
		assertEquals(walk, points("again.gpx", TRKPT, 1, 2));

		// a two-segment plt: its segment breaks are no points; the length leaves out the jump between them
		try (FileWriter w = new FileWriter(new File(vodilka.contentPath, "two.plt"))) {
			w.write(OpenTrackTest.OZI + "0,2,255,two,0,0,2,8421376\r\n5\r\n");
			for (String p : new String[] { "50,30,1", "51,30,0", "52,30,0", "40,30,1", "41,30,0" })
				w.write(p + ",-777,40000.5,06-Jul-09,12:00:00\r\n");
		}
		List<String> two = List.of("50.00000 30.00000", "51.00000 30.00000", "52.00000 30.00000", "40.00000 30.00000", "41.00000 30.00000");
		host.pick(MenuManager.MENU_TRACK_ID, R.string.menu_track_close);
		pick(R.string.menu_track_open, "two.plt", false);
		pick(R.string.menu_save_gpx, "two.gpx", true);
		pick(R.string.menu_save_kml, "two.kml", true);
		assertEquals(two, points("two.gpx", TRKPT, 1, 2));
		Pattern bounds = Pattern.compile("<bounds minlat=\"([-0-9.]+)\" minlon=\"([-0-9.]+)\"");
		// Bounds hold the minimum of each axis: latitudes 40 to 52 at longitude 30 give 40, 30,
		// which is the fourth point.
		assertEquals(two.subList(3, 4), points("two.gpx", bounds, 1, 2));
		assertEquals(two, points("two.kml", KML_POINT, 2, 1));
		Pattern start = Pattern.compile("<name>Start</name>.*?<coordinates>([-0-9.]+),([-0-9.]+),", Pattern.DOTALL);
		// The lazy DOTALL match takes the first coordinates after Start: 50, 30, not the second
		// segment's 40, 30.
		assertEquals(two.subList(0, 1), points("two.kml", start, 2, 1));
		String kml = new String(Files.readAllBytes(new File(vodilka.contentPath, "two.kml").toPath()), "UTF-8");
		// On one meridian, 50 to 52 and 40 to 41 make 3°, about 334 km; the 12° jump would add
		// some 1334 km.
		assertTrue(kml, kml.contains("Distanse 334 "));

		// a slow walk, 0.67 m a point: KML keeps a point once it is over 1 m from the last one kept
		try (FileWriter w = new FileWriter(new File(vodilka.contentPath, "slow.plt"))) {
			w.write(OpenTrackTest.OZI + "0,2,255,slow,0,0,2,8421376\r\n11\r\n");
			for (int i = 0; i <= 10; i++)
				w.write(String.format(Locale.US, "%.6f,1.5,%d,-777,40000.5,06-Jul-09,12:00:00\r\n", 1.5 + i * 0.000006, i == 0 ? 1 : 0));
		}
		host.pick(MenuManager.MENU_TRACK_ID, R.string.menu_track_close);
		pick(R.string.menu_track_open, "slow.plt", false);
		pick(R.string.menu_save_kml, "slow.kml", true);
		List<String> slow = points("slow.kml", KML_POINT, 2, 1);
		// The track ends at 1.50006, so its last point is dropped; i = 8 (1.500048) and i = 9
		// (1.500054) both print as 1.50005.
		assertEquals("1.50005 1.50000", slow.get(slow.size() - 1));
	}
}

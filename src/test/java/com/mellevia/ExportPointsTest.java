/*
 * Opens a WPT file and a GPX file as two points files, both of which stay open. It then saves all
 * open points once as GPX and once as KML under the bare name "all", and checks that each output
 * holds points from both sources. The GPX checks fix the exact CRLF layout, the shortest number
 * form and XML escaping. The KML checks fix the longitude-first order and the altitude of 20
 * written for points.
 */
package com.mellevia;

import static org.junit.Assert.assertTrue;

import com.mellevia.ui.MenuManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExportPointsTest extends JobTest {
	String read(String name) throws IOException {
		// The save dialog writes into pointsPath, so the exported files are read back from there
		// as UTF-8.
		return new String(Files.readAllBytes(new File(vodilka.pointsPath(), name).toPath()), "UTF-8");
	}

	@Test
	public void exportsAllOpenPointsAsGpxAndKml() throws IOException {
		new File(vodilka.pointsPath()).mkdirs();
		try (FileWriter w = new FileWriter(new File(vodilka.pointsPath(), "towns.wpt"))) {
			w.write("\"Denver\",  39.740000,-104.990000,\"Colorado\"\r\n");
			// This description holds commas and an ampersand inside its quotes, which tests both
			// whole-field reading and XML escaping.
			w.write("\"Boulder\",  40.010000,-105.270000,\"Flatirons, trails, rocks & more\"\r\n");
		}
		try (FileWriter w = new FileWriter(new File(vodilka.pointsPath(), "lakes.gpx"))) {
			w.write("<?xml version=\"1.0\"?><gpx version=\"1.1\"><wpt lat=\"41.88\" lon=\"-87.63\"><name>Chicago</name></wpt></gpx>");
		}
		// Each file goes through its own open dialog, and the later assertions show that the
		// second open adds to the first rather than replacing it.
		for (String name : new String[] { "towns.wpt", "lakes.gpx" }) {
			host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_points_open);
			Host.chooseFile(name, false);
		}

		host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_save_gpx);
		// The name is typed without an extension, and the asserts read all.gpx and all.kml, so the
		// extension comes from the chosen format.
		Host.chooseFile("all", true);
		host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_save_kml);
		Host.chooseFile("all", true);
		// both files hold the points of both open files
		String gpx = read("all.gpx");
		assertTrue(gpx, gpx.contains("<wpt lat=\"39.74\" lon=\"-104.99\">\r\n   <ele>0.0</ele>\r\n  <name>Denver</name>\r\n  <desc>Colorado</desc>"));
		// a description read whole across its commas, and escaped for XML
		assertTrue(gpx, gpx.contains("<name>Boulder</name>\r\n  <desc>Flatirons, trails, rocks &amp; more</desc>"));
		assertTrue(gpx, gpx.contains("<wpt lat=\"41.88\" lon=\"-87.63\">\r\n   <ele>0.0</ele>\r\n  <name>Chicago</name>"));
		// Collapsing all whitespace to single spaces lets the regexes match whatever line breaks
		// the KML uses; KML coordinates are lon,lat,alt, so Denver reads -104.99,39.74.
		String kml = read("all.kml").replaceAll("\\s+", " ");
		assertTrue(kml, kml.matches(".*<name>Denver</name>.*<coordinates>-104.99,39.74,20</coordinates>.*"));
		assertTrue(kml, kml.matches(".*<name>Chicago</name>.*<coordinates>-87.63,41.88,20</coordinates>.*"));
	}
}

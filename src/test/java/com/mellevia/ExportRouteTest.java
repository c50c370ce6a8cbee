/*
 * Writes a three-point route file, opens it, and saves it as both GPX and KML. It checks the GPX
 * route points, the KML line string and one placemark per point, parsing the KML with the app's
 * own KmlParser. It then opens the exported GPX as a route and checks the file name, the point
 * count and the last point, so that export and import agree on the same data.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellevia.controllers.WayPointRecord;
import com.mellevia.gpx_kml.KmlParser;
import com.mellevia.gpx_kml.WayPoint;
import com.mellevia.ui.MenuManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExportRouteTest extends JobTest {
	String read(String name) throws Exception {
		// Route files are opened from and saved to contentPath, so the exports are read back from
		// there.
		return new String(Files.readAllBytes(new File(vodilka.contentPath, name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void exportsRouteAsGpxAndKml() throws Exception {
		Files.write(new File(vodilka.contentPath, "three.rut").toPath(), ("\"A\",  55.750000,  37.600000,\"a\"\r\n"
				+ "\"B\",  55.755000,  37.600000,\"b\"\r\n\"C\",  55.755000,  37.610000,\"c\"\r\n").getBytes(StandardCharsets.US_ASCII));
		host.pick(MenuManager.MENU_ROUTE_ID, R.string.menu_route_open);
		Host.chooseFile("three.rut", false);
		host.pick(MenuManager.MENU_ROUTE_ID, R.string.menu_save_gpx);
		Host.chooseFile("three.gpx", true);
		host.pick(MenuManager.MENU_ROUTE_ID, R.string.menu_save_kml);
		Host.chooseFile("three.kml", true);
		String gpx = read("three.gpx");
		assertTrue(gpx, gpx.contains("<rtept lat=\"55.755\" lon=\"37.61\">") && gpx.contains("<name>C</name>"));
		// the KML: the route's line and one placemark per point
		assertTrue(read("three.kml").replaceAll("\\s+", " ").contains("<coordinates> 37.6,55.75,0 37.6,55.755,0 37.61,55.755,0 </coordinates>"));
		KmlParser kml = new KmlParser(new File(vodilka.contentPath, "three.kml").getPath());
		assertTrue(kml.parse());
		StringBuilder placemarks = new StringBuilder();
		for (WayPoint point : kml.getWayPoints())
			placemarks.append(point.getName()).append(' ').append(point.lat).append(',').append(point.lon).append('|');
		// Doubles print in their shortest form, so 55.750000 in the file comes back as 55.75 and
		// the order A, B, C is kept.
		assertEquals("A 55.75,37.6|B 55.755,37.6|C 55.755,37.61|", placemarks.toString());
		// the GPX opens as the same route
		host.pick(MenuManager.MENU_ROUTE_ID, R.string.menu_route_open);
		Host.chooseFile("three.gpx", false);
		// The stored name is compared with any "//" collapsed, because a path join can double the
		// separator.
		assertEquals(new File(vodilka.contentPath, "three.gpx").getPath(), vodilka.routeOpenName.replace("//", "/"));
		assertEquals(3, vodilka.routeController.GetActiveSize());
		WayPointRecord last = new WayPointRecord();
		// Index 2 is the last of the three points; GetPoint fills the record that is passed in
		// rather than returning one.
		vodilka.routeController.GetPoint(2, last);
		assertEquals(55.755, last.ptGeog.lat, 1e-9);
		assertEquals(37.61, last.ptGeog.lon, 1e-9);
	}
}

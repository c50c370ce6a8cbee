/*
 * Checks that waypoint files in three formats can be open at the same time from the points folder,
 * and that one of them can be closed alone. The test writes each file with write and opens them
 * one by one through the Points menu and the file dialog. It then checks the controller's file and
 * point counts, and uses tap to check that each point is drawn where its coordinates put it.
 * Closing a file is checked both in the controller's list of files and on the map.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Point;

import com.mellevia.ui.MenuManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenPointsTest extends JobTest {
	/**
	 * Creates the points folder first, because FileWriter fails when the parent folder is missing.
	 * A file that already has this name is overwritten.
	 */
	void write(String name, String text) throws IOException {
		new File(vodilka.pointsPath()).mkdirs();
		try (FileWriter w = new FileWriter(new File(vodilka.pointsPath(), name))) {
			w.write(text);
		}
	}

	// a tap on the map at a place: a waypoint there shows its name
	String tap(double lat, double lon) {
		// The map view itself turns the geographic point into view pixels, so the tap lands where
		// the point is drawn at the current centre and zoom.
		Point p = vodilka.drawView.getWndPointFromGeog(lat, lon);
		// Clearing earlier toasts means a null result can only mean this tap showed nothing, and
		// not that an older toast was read.
		ShadowToast.reset();
		Host.press(vodilka.drawView, p.x, p.y, 0);
		// Host.texts joins the toast's texts, each followed by a bar, so a single name reads as
		// "Cairo|".
		return ShadowToast.getLatestToast() == null ? null : Host.texts(ShadowToast.getLatestToast().getView());
	}

	@Test
	public void opensSeveralPointFilesAndClosesOne() throws IOException {
		write("towns.wpt", "\"Cairo\",  30.040000,  31.240000,\"Egypt\"\r\n\"Lagos\",   6.520000,   3.380000,\"Nigeria\"\r\n");
		write("lakes.gpx", "<?xml version=\"1.0\"?><gpx version=\"1.1\"><wpt lat=\"-1.29\" lon=\"36.82\"><name>Nairobi</name></wpt></gpx>");
		write("bays.kml", "<?xml version=\"1.0\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark><name>Madrid</name>"
				+ "<Point><coordinates>-3.70,40.42,0</coordinates></Point></Placemark></Document></kml>");
		// a folder of four files: its dialog has an Up button in place of an Up row
		File old = new File(vodilka.pointsPath(), "old");
		old.mkdirs();
		for (int i = 0; i < 4; i++)
			new File(old, i + ".wpt").createNewFile();
		Host.screen(vodilka);
		for (String name : new String[] { "towns.wpt", "lakes.gpx", "bays.kml" }) {
			host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_points_open);
			// into a folder and up again: the file is picked in the folder above
			if (name.equals("lakes.gpx")) {
				Host.clickRow(R.id.file_list, "old");
				Host.click(R.id.button_up);
			}
			Host.chooseFile(name, false);
		}
		// Three files hold four points: two in towns.wpt and one each in lakes.gpx and bays.kml.
		assertEquals(3, vodilka.wayPointController.GetFileCount());
		assertEquals(4, vodilka.wayPointController.GetPointsCount());
		// each point draws where it lies: a tap there shows its name
		assertEquals("Nairobi|", tap(-1.29, 36.82));
		assertEquals("Cairo|", tap(30.04, 31.24));
		assertEquals("Madrid|", tap(40.42, -3.70));

		// Close lists the open files; picking a row and pressing the function button closes only
		// that file.
		host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_points_close);
		Host.clickRow(R.id.points_list, "lakes.gpx");
		Host.click(R.id.button_function);
		ArrayList<String> files = new ArrayList<String>();
		vodilka.wayPointController.getFiles(files);
		// The remaining files keep their opening order with lakes.gpx taken out, and each is
		// listed by its full path in the points folder.
		assertEquals("[" + vodilka.pointsPath() + "/towns.wpt, " + vodilka.pointsPath() + "/bays.kml]", files.toString());
		// Nairobi came only from the closed file, so no toast appears; Lagos shows that the other
		// files' points still draw.
		assertNull(tap(-1.29, 36.82));
		assertEquals("Lagos|", tap(6.52, 3.38));
	}
}

/*
 * Opens the same three-point track in five file formats, one after another. For each file it
 * checks that the track loads, that its path is remembered, and that both legs are drawn in the
 * track colour. It then checks that closing the track clears it from the map. shown renders the
 * whole map view into a bitmap and reads the pixel where a geographic point falls, so these checks
 * rely on native graphics mode and on the BLUE constant.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.mellevia.ui.MenuManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenTrackTest extends JobTest {
	// the opened track's colour (DrawView's colorList[3 - trackColorIndex 0])
	static final int BLUE = 0xFF0000FF;
	/**
	 * Four header lines shared by the .trk and .plt files; each file adds its own track line and
	 * point count after them.
	 */
	static final String OZI = "OziExplorer Track Point File Version 2.1\r\nWGS 84\r\nAltitude is in Feet\r\nReserved 3\r\n";


	/**
	 * Writes into the content folder, where the file dialog is picked from below.
	 */
	void write(String name, String text) throws IOException {
		try (FileWriter w = new FileWriter(new File(vodilka.contentPath, name))) {
			w.write(text);
		}
	}

	// the map's colour at a place
	int shown(double lat, double lon) {
		// Each call uses a fresh bitmap the size of the view, so nothing from an earlier drawing
		// is left in it.
		Bitmap screen = Bitmap.createBitmap(vodilka.drawView.getWidth(), vodilka.drawView.getHeight(), Bitmap.Config.ARGB_8888);
		vodilka.drawView.draw(new Canvas(screen));
		// The raster controller maps the place to window pixels. A place off screen would make
		// getPixel throw IllegalArgumentException.
		Point p = vodilka.mapRasterController.GeogToWnd(lat, lon);
		return screen.getPixel(p.x, p.y);
	}

	@Test
	public void opensAndClosesTrkPltCntAndGpxTracks() throws IOException {
		// each file: 50N 30E, 56N 40E, 50N 50E
		write("walk.trk", OZI + "0,2,255,02.10.00 12:41:17        ,1400000.0\r\n       3\r\n"
				+ " 50.000000, 30.000000,0,43200\r\n 56.000000, 40.000000,0,43260\r\n 50.000000, 50.000000,0,43320\r\n");
		write("walk.plt", OZI + "0,2,255,ComOzi Track,0,0,2,8421376\r\n3\r\n"
				+ "  50.000000,  30.000000,1,-777,40000.5000000,06-Jul-09,12:00:00\r\n"
				+ "  56.000000,  40.000000,0,-777,40000.5006944,06-Jul-09,12:01:00\r\n"
				+ "  50.000000,  50.000000,0,-777,40000.5013889,06-Jul-09,12:02:00\r\n");
		write("walk.cnt", "50.000000,30.000000\r\n56.000000,40.000000\r\n50.000000,50.000000\r\n");
		// no header, and a first line shorter than a header's first: it is still the first point
		write("bare.trk", "50.0,30.0,0,43200\r\n56.0,40.0,0,43260\r\n50.0,50.0,0,43320\r\n");
		write("walk.gpx", "<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg>"
				+ "<trkpt lat=\"50\" lon=\"30\"/><trkpt lat=\"56\" lon=\"40\"/><trkpt lat=\"50\" lon=\"50\"/></trkseg></trk></gpx>");
		for (String name : new String[] { "walk.trk", "walk.plt", "walk.cnt", "walk.gpx", "bare.trk" }) {
			host.pick(MenuManager.MENU_TRACK_ID, R.string.menu_track_open);
			Host.chooseFile(name, false);
			Host.idle(1);
			assertTrue(name, vodilka.trackController.isLoaded());
			// The stored name can hold a doubled slash, so it is collapsed before it is compared
			// with the file's path.
			assertEquals(new File(vodilka.contentPath, name).getPath(), vodilka.trackOpenName.replace("//", "/"));
			// both legs are drawn
			assertEquals(name, BLUE, shown(53, 35));
			assertEquals(name, BLUE, shown(53, 45));

			host.pick(MenuManager.MENU_TRACK_ID, R.string.menu_track_close);
			assertFalse(name, vodilka.trackController.isLoaded());
			// After the close, the first leg's midpoint may be any colour except the track's.
			assertTrue(name, shown(53, 35) != BLUE);
		}
	}
}

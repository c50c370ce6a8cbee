/*
 * Opens map files through the map menu: a calibrated image, point and line shapefiles, a text file
 * named .shp, and an unreadable image. It checks the current map name, the status text, the centre
 * and rendered pixels. Each file is written into the content folder just before it is chosen, and
 * each open starts from the map the previous step left. polyline() builds a one-part line
 * shapefile in memory, following the ESRI header and record layout.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import com.mellevia.esri.EsriMapTest;
import com.mellevia.ui.MenuManager;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenMapFileTest extends JobTest {
	// an ESRI PolylineZ shapefile of one straight path through the lon, lat pairs; its box is the given one
	private static void polyline(File file, double[] box, double... lonLat) throws IOException {
		// Each point takes 16 bytes, two doubles.
		int count = lonLat.length / 2;
		// The buffer holds 100 bytes of file header, 8 of record header and 52 of record content
		// before the points, so 40 points give 800 bytes.
		ByteBuffer shp = ByteBuffer.allocate(100 + 8 + 52 + count * 16);
		// File code and length are written big-endian, the buffer's default order. The length
		// counts 16-bit words, so 800 bytes give 400.
		shp.putInt(0, 9994).putInt(24, shp.capacity() / 2);
		// Version and shape type are little-endian, like the header fields after them. The
		// absolute puts leave the position at 0, hence the explicit position below.
		shp.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, 13);
		shp.position(36);
		// The box goes in as given: x min, y min, x max, y max, that is lon, lat, lon, lat.
		for (double side : box)
			shp.putDouble(side);
		shp.position(100);
		// The record header switches back to big-endian: record number 1, then the content length
		// in words.
		shp.order(ByteOrder.BIG_ENDIAN).putInt(1).putInt((52 + count * 16) / 2);
		shp.order(ByteOrder.LITTLE_ENDIAN).putInt(13);
		for (int i = 0; i < 4; i++)
			shp.putDouble(box[i]);
		// The record holds one part of count points starting at point 0, followed by the lon, lat
		// pairs in order.
		shp.putInt(1).putInt(count).putInt(0);
		for (double value : lonLat)
			shp.putDouble(value);
		Files.write(file.toPath(), shp.array());
	}

	@Test
	public void opensACalibratedImageThenAShapefile() throws IOException {
		// The image spans 55.01 to 55.0 N and 37.0 to 37.02 E, so its centre is 55.005, 37.01, the
		// centre asserted after drawing.
		Host.mapImage(new File(vodilka.contentPath, "town.png"), 800, 600, 55.01, 37.0, 55.0, 37.02);
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_raster_file);
		Host.chooseFile("town.png", false);
		Host.idle(2);
		assertEquals("town", vodilka.mapRasterController.getCurrentMapName());
		assertEquals("town|", Host.texts(vodilka.status));
		assertTrue(vodilka.mapRasterController.IsCalibrated());
		host.drawMap();
		assertEquals(55.005, vodilka.drawView.getMapCenterGeog().lat, 0.0001);
		assertEquals(37.01, vodilka.drawView.getMapCenterGeog().lon, 0.0001);

		// a shapefile of points over the same place: the vector map replaces the image
		EsriMapTest.shapefile(new File(vodilka.contentPath, "wells.shp"), 37.0, 55.0, 37.02, 55.01, 37.01, 55.005, 37.012, 55.006);
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_raster_file);
		Host.chooseFile("wells.shp", false);
		Host.idle(1);
		assertTrue(vodilka.mapVectorController.isMap());
		assertEquals("wells", vodilka.mapRasterController.getCurrentMapName());
		assertEquals("wells|", Host.texts(vodilka.status));
		assertTrue(vodilka.mapRasterController.IsCalibrated());
		Bitmap screen = host.drawMap();
		assertEquals(55.005, vodilka.drawView.getMapCenterGeog().lat, 0.0001);
		// each point in view is a black ring of radius 4
		for (double[] well : new double[][] { { 55.005, 37.01 }, { 55.006, 37.012 } }) {
			Point at = vodilka.drawView.getWndPointFromGeog(well[0], well[1]);
			// The pixel 4 px right of the point is drawn and the point itself is not, so the ring
			// is hollow.
			assertTrue(at.toString(), Color.alpha(screen.getPixel(at.x + 4, at.y)) > 0);
			assertEquals(at.toString(), 0, Color.alpha(screen.getPixel(at.x, at.y)));
		}

		// a text file named .shp is refused, and the map still draws
		Files.write(new File(vodilka.contentPath, "notes.shp").toPath(), "not a shapefile".getBytes());
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_raster_file);
		Host.chooseFile("notes.shp", false);
		// No assertion follows: drawing after the refused file must simply not throw.
		host.drawMap();
		// after a shapefile, an image opens again
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_raster_file);
		Host.chooseFile("town.png", false);
		Host.idle(2);
		assertEquals("town", vodilka.mapRasterController.getCurrentMapName());

		// a straight river of 40 points, longer in bytes than the free megabytes, crosses the view
		// with both corners of its box outside: a blue line
		double[] river = new double[80];
		for (int i = 0; i < 40; i++) {
			// 40 points run from 36.9 to 37.1 in steps of 0.2/39, about 0.0051°, all on 55.005, so
			// the line is straight east–west.
			river[2 * i] = 36.9 + i * 0.2 / 39;
			river[2 * i + 1] = 55.005;
		}
		// The box covers 36.9 to 37.1 and 55.0 to 55.01, wider than the town image.
		polyline(new File(vodilka.contentPath, "river.shp"), new double[] { 36.9, 55.0, 37.1, 55.01 }, river);
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_raster_file);
		Host.chooseFile("river.shp", false);
		Host.idle(1);
		assertEquals("river", vodilka.mapRasterController.getCurrentMapName());
		screen = host.drawMap();
		// The pixel on 55.005 at the centre's longitude lies on the line. 5 px below it, nothing
		// is drawn.
		Point at = vodilka.drawView.getWndPointFromGeog(55.005, vodilka.drawView.getMapCenterGeog().lon);
		assertTrue(Integer.toHexString(screen.getPixel(at.x, at.y)), Color.alpha(screen.getPixel(at.x, at.y)) > 0
				&& Color.blue(screen.getPixel(at.x, at.y)) == 0xFF);
		assertEquals(0, Color.alpha(screen.getPixel(at.x, at.y + 5)));
	}

	@Test
	public void anImageThatCantBeReadShowsTheWorldMapWithAWord() throws IOException {
		// mapImage returns the image file, which is then overwritten with text, so the chosen .gif
		// can't be decoded.
		Files.write(Host.mapImage(new File(vodilka.contentPath, "scan.gif"), 800, 600, 55.01, 37.0, 55.0, 37.02).toPath(),
				"not an image".getBytes());
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_raster_file);
		Host.chooseFile("scan.gif", false);
		Host.idle(2);
		assertTrue(vodilka.drawView.isDefaultMap());
		assertEquals("Error|Map not found|", Host.texts(ShadowToast.getLatestToast().getView()));
	}
}

/*
 * Tests raster map lookup and calibration in com.mellevia.map. MapController must find
 * OziExplorer-calibrated images in a folder by coordinate. MapUtils' default calibration is
 * checked by projecting through Transformer. The last test checks how far MapRasterController's
 * view leads ahead of a GPS position when scrolling to it. That test builds a MapVectorController
 * on a shapefile from EsriMapTest and hands it to the raster controller before the raster
 * controller opens the same file.
 */
package com.mellevia.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.mellevia.esri.EsriMapTest;
import com.mellevia.structures.POINT2R;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void findsOziMapWithItsBoxAndScalePastABrokenNci() throws Exception {
		String dir = tmp.getRoot().getPath();
		// The image only has to exist; it stays empty.
		tmp.newFile("a.jpg");
		// a 1000 x 800 image from 55°06'N 37°00'E at the top left to 55°00'N 37°12'E at the bottom right
		try (FileWriter w = new FileWriter(new File(dir, "a.map"))) {
			// The two calibration points are opposite corners: 55°06' is 55.1° and 12 minutes is
			// 0.2°. The image therefore spans 55.0 to 55.1 N and 37.0 to 37.2 E, and the queried
			// 55.05, 37.1 is its centre.
			w.write("OziExplorer Map Data File Version 2.2\r\na\r\na.jpg\r\n1 ,Map Code,\r\nWGS 84,WGS 84,   0.0000,   0.0000,WGS 84\r\n"
					+ "Reserved 1\r\nReserved 2\r\nMagnetic Variation,,,E\r\nMap Projection,Latitude/Longitude,PolyCal,No,AutoCalOnly,No,BSBUseWPX,No\r\n"
					+ "Point01,xy,    0,    0,in, deg,  55,  6.0000,N,  37,  0.0000,E, grid,   ,           ,           ,N\r\n"
					+ "Point02,xy, 1000,  800,in, deg,  55,  0.0000,N,  37, 12.0000,E, grid,   ,           ,           ,N\r\n"
					+ "Projection Setup,,,,,,,,,,\r\nMMPNUM,4\r\nIWH,Map Image Width/Height,1000,800\r\n");
		}
		MapController maps = new MapController();
		// The first lookup runs before any .nci file exists in the folder.
		assertFindsOziMap(maps, dir);
		// a calibration file that does not load leaves the Ozi file to calibrate the map
		try (FileWriter w = new FileWriter(new File(dir, "a_jpg.nci"))) {
			w.write("broken\r\n");
		}
		assertFindsOziMap(maps, dir);

		// grid mode: a first point at 0°N 0°E, the corners in the MMPXY and MMPLL lines
		tmp.newFile("b.jpg");
		// The MMPLL lines give longitude before latitude, so b.jpg spans 56.0 to 56.1 N and 38.0
		// to 38.2 E. The two boxes do not overlap, so each query can match only one image.
		try (FileWriter w = new FileWriter(new File(dir, "b.map"))) {
			w.write("OziExplorer Map Data File Version 2.2\r\nb\r\nb.jpg\r\n1 ,Map Code,\r\nWGS 84,WGS 84,   0.0000,   0.0000,WGS 84\r\n"
					+ "Reserved 1\r\nReserved 2\r\nMagnetic Variation,,,E\r\nMap Projection,Latitude/Longitude,PolyCal,No,AutoCalOnly,No,BSBUseWPX,No\r\n"
					+ "Point01,xy,    0,    0,in, deg,   0,  0.0000,N,   0,  0.0000,E, grid,   ,           ,           ,N\r\n"
					+ "Projection Setup,,,,,,,,,,\r\nMMPNUM,4\r\nMMPXY,1,0,0\r\nMMPXY,2,1000,0\r\nMMPXY,3,1000,800\r\nMMPXY,4,0,800\r\n"
					+ "MMPLL,1,  38.000000,  56.100000\r\nMMPLL,2,  38.200000,  56.100000\r\nMMPLL,3,  38.200000,  56.000000\r\n"
					+ "MMPLL,4,  38.000000,  56.000000\r\nIWH,Map Image Width/Height,1000,800\r\n");
		}
		ArrayList<MAP_CALIBRATION_INFO> found = new ArrayList<>();
		assertTrue(maps.getFolderMapByCoord(new POINT2R(56.05, 38.1), dir, found, false));
		// The file name is the folder path joined to the image name with "/".
		assertEquals(dir + "/b.jpg", found.get(0).sFileName);
	}

	private void assertFindsOziMap(MapController maps, String dir) {
		ArrayList<MAP_CALIBRATION_INFO> found = new ArrayList<>();
		assertTrue(maps.getFolderMapByCoord(new POINT2R(55.05, 37.1), dir, found, false));
		MAP_CALIBRATION_INFO map = found.get(0);
		assertEquals(dir + "/a.jpg", map.sFileName);
		// The map box must contain the queried point. The scale checked next works out as about
		// 12.77 km east by 11.12 km north. That is a 16.93 km diagonal, which over 1280.6 pixels
		// (the square root of 1000² + 800²) gives about 13.2 metres a pixel.
		assertTrue(new POINT2R(55.05, 37.1).isInside(map.ptMin, map.ptMax));
		// the diagonal: 0.2° of longitude at 55° and 0.1° of latitude over 1280.6 pixels
		assertEquals(13.21, map.dScale, 0.01);
	}

	@Test
	public void defaultCalibrationPutsTheCornersOnTheRasterCorners() {
		MapInfo info = new MapInfo();
		// The returned Point is the raster size. info.calibrateInfo is filled for the box from
		// 55.0, 37.0 to 55.01, 37.04.
		Point raster = MapUtils.getDefaultCalibration(info, new POINT2R(55.0, 37.0), new POINT2R(55.01, 37.04));
		Transformer transformer = new Transformer();
		// Transformer must accept the calibration written by getDefaultCalibration before it can
		// project.
		assertTrue(transformer.Calibrate(info.calibrateInfo));
		// y of the calibration grows to the north
		assertEquals(raster, transformer.GeogToMap(55.01, 37.04));
		// The north-west corner must fall at x 0 and, since y grows northward, at the top y of the
		// raster, each within one pixel.
		Point northWest = transformer.GeogToMap(55.01, 37.0);
		assertEquals(0, northWest.x, 1);
		assertEquals(raster.y, northWest.y, 1);
	}

	@Test
	public void gpsLookAheadEasesBackAfterATurn() throws Exception {
		String dir = tmp.getRoot().getPath();
		// The shapefile box spans 37.0 to 37.02 E and 55.0 to 55.01 N.
		String shp = EsriMapTest.shapefile(tmp.newFile("v.shp"), 37.0, 55.0, 37.02, 55.01).getPath();
		Context context = EsriMapTest.withMemory();
		Handler handler = new Handler(Looper.getMainLooper());
		MapVectorController vector = new MapVectorController(context, handler, dir);
		assertTrue(vector.OpenMapFile(shp));
		MapRasterController raster = new MapRasterController(context, handler, dir);
		// The raster controller gets the vector controller before it is initialised with a 400 by
		// 400 view and opens the shapefile.
		raster.setMapVectorController(vector);
		raster.InitialisationMap(400, 400);
		assertTrue(raster.OpenMapFile(shp));
		// SetNewBmpMap is called after the open and before the calibration is checked.
		raster.SetNewBmpMap();
		assertTrue(raster.IsCalibrated());

		// The position is the centre of the shapefile's box.
		POINT2R position = new POINT2R(55.005, 37.01);
		// heading north, the view moves a pixel per fix ahead of the position
		for (int i = 0; i < 3; i++)
			raster.ScrollMapToPosition(new POINT2R(position.lat, position.lon), true, true, 0);
		// a right turn is no steady course: the look-ahead eases back a pixel instead of turning east
		POINT2R shown = raster.ScrollMapToPosition(new POINT2R(position.lat, position.lon), true, true, 90);
		// After the three northward fixes the view leads by 3 pixels. The turn eases that back by
		// one, to 2, and adds no eastward offset, so x stays equal.
		Point at = raster.GeogToMap(position), ahead = raster.GeogToMap(shown);
		assertEquals(0, ahead.x - at.x);
		assertEquals(2, ahead.y - at.y);
	}
}

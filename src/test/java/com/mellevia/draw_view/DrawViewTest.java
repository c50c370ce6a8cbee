/*
 * Checks that a vector map drawn in a tall 400 by 800 view reaches the lower part of the window.
 * The test builds the icons and a 21 by 21 grid of points saved as a shapefile. It creates the
 * vector and raster controllers on one main-looper handler, plus the DrawView, and opens the file
 * in both controllers. It then draws into a canvas that records only circles and keeps the largest
 * y.
 */
package com.mellevia.draw_view;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.mellevia.controllers.RouteController;
import com.mellevia.controllers.TrackController;
import com.mellevia.controllers.WayPointController;
import com.mellevia.esri.EsriMapTest;
import com.mellevia.map.MapRasterController;
import com.mellevia.map.MapVectorController;
import com.mellevia.utils.Icons;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void vectorMapShowsShapesDownToTheFootOfAPortraitWindow() throws Exception {
		Context context = EsriMapTest.withMemory();
		// the icons, as Vodilka sets them up
		Icons icons = new Icons();
		icons.initialize(context, false);
		icons.initializeCursor(context, false);
		icons.initializePositionColorBmp(context);
		icons.initializePointsColorBmp(context);
		// a grid of points over a square of 2.2 km: 0.02° of latitude, 0.0349° of longitude at 55°
		double[] grid = new double[2 * 21 * 21];
		for (int i = 0; i < 21 * 21; i++) {
			grid[2 * i] = 37.0 + 0.001745 * (i % 21);
			grid[2 * i + 1] = 55.0 + 0.001 * (i / 21);
		}
		String dir = tmp.getRoot().getPath();
		String shp = EsriMapTest.shapefile(tmp.newFile("v.shp"), grid).getPath();
		Handler handler = new Handler(Looper.getMainLooper());
		MapVectorController vector = new MapVectorController(context, handler, dir);
		MapRasterController raster = new MapRasterController(context, handler, dir);
		raster.setMapVectorController(vector);
		DrawView view = new DrawView(context, handler, handler, null, new RouteController(), new TrackController(),
				new WayPointController(), raster, vector, "", 3);
		// The view is laid out before InitialisationMap so both use the same 400 by 800 size.
		view.layout(0, 0, 400, 800);
		raster.InitialisationMap(400, 800);
		assertTrue(vector.OpenMapFile(shp));
		// Both controllers open the same file; the raster controller was linked to the vector one
		// just above.
		assertTrue(raster.OpenMapFile(shp));
		view.rasterMapLoaded(true);
		final float[] lowest = { -1 };
		// the vector map draws each point as a circle of radius 4
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float x, float y, float radius, Paint paint) {
				if (radius == 4f)
					lowest[0] = Math.max(lowest[0], y);
			}
		};
		view.draw(canvas);
		// Above 600 px means points reach into the bottom quarter of the 800 px window.
		assertTrue("lowest point drawn at " + lowest[0], lowest[0] > 600);
	}
}

/*
 * Loads a raster map and a GPX track, then switches to the Google map view. It checks that the
 * view opens at the raster map's centre at zoom 8, that two presses of zoom in give zoom 10, and
 * that the track is drawn where the map projection puts its midpoint. It then toggles satellite
 * mode and goes back to the raster map, which must reopen at the same centre. tap() sends a down
 * and an up event at the same instant and then redraws.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mellevia.ui.MenuManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleMapTest extends JobTest {
	void tap(int x, int y) {
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			vodilka.drawView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		Host.idle(0.5);
		host.drawMap();
	}

	@Test
	public void showsTheTrackOnTheGoogleMapAndGoesBackToTheRasterMap() throws Exception {
		// The map's centre is 55.75, 37.6, which is where the Google map is expected to open.
		Host.mapImage(new File(vodilka.contentPath, "town.png"), 800, 600, 55.8, 37.5, 55.7, 37.7);
		Files.write(new File(vodilka.contentPath, "walk.gpx").toPath(), ("<?xml version=\"1.0\"?><gpx version=\"1.1\">"
				+ "<trk><trkseg><trkpt lat=\"55.72\" lon=\"37.55\"/><trkpt lat=\"55.78\" lon=\"37.65\"/></trkseg></trk></gpx>")
				.getBytes(StandardCharsets.US_ASCII));
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_raster_file);
		Host.chooseFile("town.png", false);
		Host.idle(2);
		host.drawMap();
		host.pick(MenuManager.MENU_TRACK_ID, R.string.menu_track_open);
		Host.chooseFile("walk.gpx", false);
		Host.idle(1);

		// the Google map opens at the same place, zoom 8; two taps on zoom in give 10
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_google_map);
		host.drawMap();
		assertEquals(View.VISIBLE, vodilka.mapView.getVisibility());
		assertEquals(55.75, vodilka.mapView.getMapCenter().getLatitudeE6() / 1e6, 0.001);
		assertEquals(37.6, vodilka.mapView.getMapCenter().getLongitudeE6() / 1e6, 0.001);
		tap(100, 100);
		host.pressButton(Vodilka.ITEM_ZOOM_IN);
		host.pressButton(Vodilka.ITEM_ZOOM_IN);
		// Zoom starts at 8 and each press adds one, giving 10.
		assertEquals(10, vodilka.mapView.getZoomLevel());
		// the track runs where the map's projection puts its points
		Bitmap screen = host.drawMap();
		// The track is one straight segment, and its midpoint, (55.72+55.78)/2 and
		// (37.55+37.65)/2, is 55.75, 37.6, so the line must cross that pixel.
		Point middle = vodilka.mapView.getProjection().toPixels(new Vodilka.GooglePointGeog(55.75, 37.6), null);
		assertTrue(Color.alpha(screen.getPixel(middle.x, middle.y)) > 0);
		// Off the line the overlay stays transparent, so 20 px east of the midpoint has alpha 0.
		assertEquals(0, Color.alpha(screen.getPixel(middle.x + 20, middle.y)));

		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_google_sat_map);
		assertTrue(vodilka.drawView.getSatelliteGoogleMap());
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_raster_map);
		// Two seconds lets the raster map load again before it is drawn and checked.
		Host.idle(2);
		host.drawMap();
		assertEquals(View.GONE, vodilka.mapView.getVisibility());
		assertEquals("town", vodilka.mapRasterController.getCurrentMapName());
		assertEquals(55.75, vodilka.drawView.getMapCenterGeog().lat, 0.001);
		assertEquals(37.6, vodilka.drawView.getMapCenterGeog().lon, 0.001);
	}
}

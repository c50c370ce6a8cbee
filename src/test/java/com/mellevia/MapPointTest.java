/*
 * Marks a fix point and a map point and checks the three distance-and-bearing windows against
 * Location.distanceBetween. Fixes set the current position, and presses at geographic points and
 * popup entries set the two points. After each change the test checks the windows that use the
 * changed point.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.mellevia.structures.POINT2R;
import com.mellevia.ui.MenuManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapPointTest extends JobTest {
	// the window shows the distance in km and the bearing from one point to the other
	void assertShows(int window, double lat1, double lon1, double lat2, double lon2) {
		// r[0] receives the distance in metres and r[1] the initial bearing in degrees, which can
		// be negative.
		float[] r = new float[2];
		Location.distanceBetween(lat1, lon1, lat2, lon2, r);
		String[] text = Host.texts(vodilka.infoViews[window]).split("\\|");
		// The window text splits on "|" with the distance in kilometres at index 1. The tolerance
		// r[0]/100000 is 1% of that value: 1500 m reads 1.5 km, allowed 0.015 off.
		assertEquals(r[0] / 1000, Double.parseDouble(text[1]), r[0] / 100000);
		// Adding 360 before % 360 turns a bearing of -90 into 270. Index 4 holds the degrees,
		// compared with the ° sign stripped and allowed 1° off.
		assertEquals((r[1] + 360) % 360, Double.parseDouble(text[4].replace("\u00b0", "")), 1);
	}

	@Test
	public void marksMapAndFixPointsAndShowsDistances() {
		Host.screen(vodilka);
		long time = 1700000000000L;
		for (int i = 0; i < 6; i++)
			host.fix(10, 10, 0, 0, time + i * 1000);
		// a tap on my position fixes it; that marker's popup makes it the fix point
		host.press(10, 10, 0);
		host.press(10, 10, 1.2);
		Host.popup(vodilka.getString(R.string.menu_fix_point));
		assertTrue(vodilka.drawView.isFixPoint());
		// Two fixes at 20, 0 move the current position away from the fix point at 10, 10, so
		// window 1 now has a non-zero distance.
		for (int i = 0; i < 2; i++)
			host.fix(20, 0, 0, 0, time + 10000 + i * 1000);
		// a long press on the empty map marks the map point there
		host.press(-10, 20, 2.2);
		assertTrue(vodilka.drawView.isMapPoint());
		POINT2R map = new POINT2R();
		map.set(vodilka.gogo.gotoData.ptMapPoint);
		assertEquals(-10, map.lat, 0.5);
		assertEquals(20, map.lon, 0.5);
		host.show(0, R.string.IDS_INF_POS_TO_PNT);
		host.show(1, R.string.IDS_INF_POS_TO_FIX);
		host.show(2, R.string.IDS_INF_FIX_TO_PNT);
		// By the argument order, window 0 runs from the position to the map point, window 1 from
		// the position to the fix point, and window 2 from the fix point to the map point.
		assertShows(0, 20, 0, map.lat, map.lon);
		assertShows(1, 20, 0, 10, 10);
		assertShows(2, 10, 10, map.lat, map.lon);

		// the map point's popup makes it the fix point; the crosshair marks a new map point
		host.press(map.lat, map.lon, 1.2);
		Host.popup(vodilka.getString(R.string.menu_fix_point));
		Host.idle(1);
		assertFalse(vodilka.drawView.isMapPoint());
		// With no map point left, the position-to-point window reads zero distance and 0°.
		assertEquals("Position to point|0.000|k|m|0\u00b0|", Host.texts(vodilka.infoViews[0]));
		assertShows(1, 20, 0, map.lat, map.lon);
		host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_settings_center_crosshair_off);
		host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_points_set_map_point);
		Host.idle(1);
		POINT2R centre = vodilka.drawView.getMapCenterGeog();
		// The new map point is the map centre, so the windows are checked against
		// getMapCenterGeog. Window 2 now starts at the old map point, which became the fix point.
		assertShows(0, 20, 0, centre.lat, centre.lon);
		assertShows(2, map.lat, map.lon, centre.lat, centre.lon);
	}
}

/*
 * Follows a three-point route file from a fix south of its first point. It checks the target
 * point, the distance windows, the arrival sound, and the next, previous and chosen-point
 * controls. Private fields of the view and the sound manager are read by reflection. Fixes drive
 * the route controller, and the assertions read its current index after each step.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.mellevia.draw_view.DrawItem;
import com.mellevia.ui.MenuManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigateRouteTest extends JobTest {
	Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so the field must be declared
		// there and not in a superclass.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	// taps a button on the map
	void tap(int itemId) throws Exception {
		// drawItems is indexed by item id, so nextItem and prevItem select their button directly,
		// and the press lands at the button's centre.
		DrawItem item = (DrawItem) ((List<?>) field(vodilka.drawView, "drawItems")).get(itemId);
		Host.press(vodilka.drawView, item.getCenterX(), item.getCenterY(), 0);
	}

	String windows() {
		// No separator is added, since Host.texts already ends each window's text with "|".
		return Host.texts(vodilka.infoViews[0]) + Host.texts(vodilka.infoViews[1]) + Host.texts(vodilka.infoViews[2]);
	}

	@Test
	public void followsRoutePointToPoint() throws Exception {
		// A, then B 556 m north, then C 626 m east
		Files.write(new File(vodilka.contentPath, "three.rut").toPath(), ("\"A\",  55.750000,  37.600000,\"a\"\r\n"
				+ "\"B\",  55.755000,  37.600000,\"b\"\r\n\"C\",  55.755000,  37.610000,\"c\"\r\n").getBytes(StandardCharsets.US_ASCII));
		host.pick(MenuManager.MENU_ROUTE_ID, R.string.menu_route_open);
		Host.chooseFile("three.rut", false);
		long time = 1700000000000L;
		// Starting at 55.745 puts the position 556 m south of A, so A is the nearest point.
		double lat = 55.745;
		host.fix(lat, 37.6, 10, 0, time);
		// from the nearest point: A
		host.pick(MenuManager.MENU_ROUTE_ID, R.string.menu_goto);
		assertTrue(windows(), windows().contains("Go to|A|"));
		vodilka.infoViews[0].performLongClick();
		Host.clickRow(R.id.info_list, vodilka.getString(R.string.IDS_INF_DISTANCE_LEFT));
		vodilka.infoViews[2].performLongClick();
		Host.clickRow(R.id.info_list, vodilka.getString(R.string.IDS_INF_DISTANCE_FINISH));
		// driving north: on arrival at A the sound plays and B becomes the target
		while (vodilka.routeController.GetCurPointIndex() == 0 && lat < 55.752)
			host.fix(lat += 0.0005, 37.6, 10, 0, time += 1000);
		assertEquals(1, vodilka.routeController.GetCurPointIndex());
		// Distance to finish is to B plus B to C: 0.556 + 0.626 = 1.182 km.
		assertEquals("Distance to point|0.556|||km|Go to|B|||Distance to finish|1.182|||km|", windows());
		assertTrue(shadowOf((SoundPool) field(vodilka.soundManager, "mSoundPool")).wasResourcePlayed(R.raw.arrived));

		tap(vodilka.nextItem);
		assertEquals(2, vodilka.routeController.GetCurPointIndex());
		tap(vodilka.prevItem);
		assertEquals(1, vodilka.routeController.GetCurPointIndex());
		// a chosen point: C
		host.pick(MenuManager.MENU_ROUTE_ID, R.string.menu_goto_point);
		// The row text is the name padded with spaces, and clickRow needs the exact text.
		Host.clickRow(R.id.points_list, "C        ");
		Host.click(R.id.button_function);
		assertEquals(2, vodilka.routeController.GetCurPointIndex());
		assertTrue(windows(), windows().contains("Go to|C|"));
		// another route opened: the go-to stops
		host.pick(MenuManager.MENU_ROUTE_ID, R.string.menu_route_open);
		Host.chooseFile("three.rut", false);
		// Reopening a route, even the same file, ends the go-to.
		assertFalse(windows(), windows().contains("Go to|"));
	}
}

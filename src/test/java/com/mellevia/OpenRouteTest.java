/*
 * Opens three routes in turn through Routes > Open route, each in a different format and charset.
 * For each one it checks what the route controller parsed and what the map view prepared to draw.
 * drawn reads private fields of the map view by reflection, so the assertions depend on those
 * field names staying as they are. Each open replaces the route before it, and the test ends by
 * closing the last one.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mellevia.controllers.WayPointRecord;
import com.mellevia.ui.MenuManager;
import com.mellevia.utils.Icons;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenRouteTest extends JobTest {
	// writes the file where the file manager opens and picks it with Routes > Open route
	void open(String name, String text, String charset) throws IOException {
		// The text is encoded in the given charset before it is written, so the reader must decode
		// the file in that charset; here that is windows-1251 for the Russian strings.
		Files.write(new File(vodilka.contentPath, name).toPath(), text.getBytes(Charset.forName(charset)));
		host.pick(MenuManager.MENU_ROUTE_ID, R.string.menu_route_open);
		Host.chooseFile(name, false);
	}

	// a private field of the map view
	Object drawn(String name) throws Exception {
		// getDeclaredField sees only fields declared on the view's own class, not inherited ones.
		// A wrong name throws NoSuchFieldException, which fails the test.
		Field field = vodilka.drawView.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(vodilka.drawView);
	}

	@Test
	public void opensRutRteAndGpxRoutes() throws Exception {
		// a car route in Russian: maneuvers <DST> n, a <skeep> point between them
		open("car.rut", "\"<DST> 1\",  55.750000,  37.600000,\"Двигайтесь на <b>восток</b>\"\r\n"
				+ "\"Pnt 2\",  55.750000,  37.650000,\"<skeep>\"\r\n"
				+ "\"<DST> 2\",  55.750000,  37.700000,\"Поверните <b>налево</b> на ул. Угловую\"\r\n"
				+ "\"<DST> 3\",  55.800000,  37.700000,\"Вы прибыли\"\r\n", "windows-1251");
		assertTrue(vodilka.routeController.isCarRoute());
		// Four rows make three maneuvers, one for each <DST> row; the <skeep> row is not counted.
		assertEquals(3, vodilka.routeController.getManeuverCount());
		assertEquals("ru", vodilka.routeController.getRouteLanguage());
		WayPointRecord turn = new WayPointRecord();
		// GetPoint fills the given record in place. Index 2 is the third row, the <DST> 2 left
		// turn.
		vodilka.routeController.GetPoint(2, turn);
		// the Russian maneuver strings read "turn left", so the left-turn icon (9 + 12)
		assertEquals((int) Icons.directionIcon[21], turn.heading_icon);
		assertEquals(3, ((List<?>) drawn("routePointsPath")).size());
		assertEquals(1, ((List<?>) drawn("arrowRoutePath")).size());

		// an OziExplorer route of three survey legs east, west, east, its ids shorter than 9 letters: parallel
		// only when registered, and this device is not, so one line with an arrow every 2 km of legs
		String rte = "OziExplorer Route File Version 1.0\r\nWGS 84\r\nReserved 1\r\nReserved 2\r\nR,  1,SURVEY,,255\r\n";
		double[][] legs = { { 55.70, 37.50 }, { 55.70, 37.60 }, { 55.71, 37.60 }, { 55.71, 37.50 }, { 55.72, 37.50 }, { 55.72, 37.60 } };
		// Each pair is the latitude and longitude of one waypoint. Locale.US keeps the dot as the
		// decimal separator whatever the default locale is.
		for (int i = 0; i < legs.length; i++)
			rte += String.format(Locale.US, "W,1,%d,%d,LEG%d,%.6f,%.6f,35000.0,0,1,3,0,65535,leg end,0,0\r\n",
					i + 1, i + 1, i + 1, legs[i][0], legs[i][1]);
		open("survey.rte", rte, "US-ASCII");
		// All six W rows become points of the active route.
		assertEquals(6, vodilka.routeController.GetActiveSize());
		// The registered flag is read directly, to confirm the condition behind the non-parallel
		// result below.
		assertFalse(vodilka.registered);
		assertFalse(vodilka.routeController.isParallel());
		assertFalse((Boolean) drawn("bIsParallelRoute"));
		assertEquals(3, ((List<?>) drawn("arrowRoutePath")).size());

		// a GPX route: arrows every 2 km of legs
		open("walk.gpx", "<?xml version=\"1.0\"?><gpx version=\"1.1\"><rte><rtept lat=\"55.75\" lon=\"37.61\"/>"
				+ "<rtept lat=\"55.76\" lon=\"37.65\"/><rtept lat=\"55.78\" lon=\"37.70\"/></rte></gpx>", "UTF-8");
		// The three rtept elements give three active points, replacing the six of the route
		// before.
		assertEquals(3, vodilka.routeController.GetActiveSize());
		assertTrue((Boolean) drawn("showRoute"));
		assertEquals(2, ((List<?>) drawn("arrowRoutePath")).size());

		// Close
		host.pick(MenuManager.MENU_ROUTE_ID, R.string.menu_route_close);
		// Closing is checked both in the controller and in the view's showRoute flag.
		assertFalse(vodilka.routeController.isLoaded());
		assertFalse((Boolean) drawn("showRoute"));
	}
}

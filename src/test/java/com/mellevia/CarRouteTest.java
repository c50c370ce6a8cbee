/*
 * Checks car routing against the directions service. It routes from the current position to a
 * pressed map point, then saves and loads that route with its maneuvers. It also turns an edited
 * route into a road route and undoes that. A default ResponseCache records every URL the app asks
 * for without answering it, so the requests still go out; the edited route is read by reflection.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellevia.controllers.WayPointRecord;
import com.mellevia.structures.POINT2R;
import com.mellevia.ui.MenuManager;
import com.mellevia.utils.Icons;

import java.lang.reflect.Field;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CarRouteTest extends JobTest {
	// waits for the directions service's answer on the map
	void answer() throws Exception {
		// Polls up to 50 times, 100 ms of sleep plus 0.1 s of idling each, until a maneuver point
		// appears in the edited route.
		for (int i = 0; i < 50 && !edited().contains("<DST>"); i++) {
			Thread.sleep(100);
			Host.idle(0.1);
		}
	}

	// the route edited on the map: id and text of each point
	@SuppressWarnings("unchecked")
	String edited() throws Exception {
		// editRouteList is static, so the field is read with a null instance.
		Field field = vodilka.drawView.getClass().getDeclaredField("editRouteList");
		field.setAccessible(true);
		StringBuilder out = new StringBuilder();
		for (WayPointRecord point : (List<WayPointRecord>) field.get(null))
			out.append(point.id).append(' ').append(point.desc).append('|');
		return out.toString();
	}

	@Test
	public void asksForCarRoutes() throws Exception {
		List<String> asked = new ArrayList<String>();
		ResponseCache.setDefault(new ResponseCache() {
			// Requests made through URLConnection consult this cache first; returning null means
			// no cached answer, so the request still goes to the server.
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				asked.add(uri.toString());
				return null;
			}

			public CacheRequest put(URI uri, URLConnection connection) {
				// Returning null stores nothing, so every answer is fetched afresh.
				return null;
			}
		});
		// pedestrian, no toll roads
		host.pick(MenuManager.MENU_SETTINGS_ID, R.string.menu_settings_car_route);
		Host.click(R.id.radio_road_pedestrian);
		Host.click(R.id.radio_road_free);
		Host.click(R.id.button_save);
		// Six fixes 0.00005° apart northward; the last, i = 5, is at 55.75025, the origin expected
		// in the URL.
		for (int i = 0; i < 6; i++)
			host.fix(55.75 + i * 0.00005, 37.60, 5, 0, 1700000000000L + i * 1000);
		// a map point by a long press, then its popup: a car route to it from my position
		Host.press(vodilka.drawView, 160, 130, 2.5);
		POINT2R to = new POINT2R(vodilka.gogo.gotoData.ptMapPoint.lat, vodilka.gogo.gotoData.ptMapPoint.lon);
		// The 2.5 s press above places the map point; this 1.5 s press on it opens its popup.
		Host.press(vodilka.drawView, 160, 130, 1.5);
		host.popup(R.string.menu_car_route);
		Host.clickRow(R.id.data_list, vodilka.getString(R.string.menu_from_pos));
		answer();
		// %f gives six decimals, so the origin reads 55.750250,37.600000; the pedestrian and
		// toll-free choices appear as mode=walking&avoid=tolls.
		assertEquals(String.format(Locale.US, "http://maps.google.com/directions?origin=%f,%f&destination=%f,%f&mode=walking&avoid=tolls",
				55.75025, 37.6, to.lat, to.lon), asked.get(0));
		// The two route points enclose the three maneuvers of the answer, each tagged <DST> and
		// numbered from 1.
		assertEquals("PNT 1 <skeep>|<DST> 1 Head <b>west</b> on <b>Start Street</b>|<DST> 2 Turn <b>left</b> onto <b>Corner Street</b>|"
				+ "<DST> 3 Arrive at <b>destination</b>|PNT 2 <skeep>|", edited());
		assertTrue(vodilka.routeData.isCarRoute);
		assertEquals(3, vodilka.routeData.maneuvers);
		// the editing menu is open, made for the car route: save and load it, then go to a maneuver from the list
		assertEquals("Route editing|Editing:||Save|Save and load|Cancel editing|Cancel|",
				Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		Host.clickRow(R.id.data_list, vodilka.getString(R.string.menu_save_and_load));
		Host.chooseFile("car.rut", true);
		assertEquals(3, vodilka.routeController.getManeuverCount());
		WayPointRecord turn = new WayPointRecord();
		// Index 2 is the point that the goto step below selects by its "Turn left" text, as the
		// index assertion there shows.
		vodilka.routeController.GetPoint(2, turn);
		assertEquals((int) Icons.directionIcon[21], turn.heading_icon);
		host.pick(MenuManager.MENU_ROUTE_ID, R.string.menu_goto_point);
		Host.clickRow(R.id.data_list, "Turn left onto Corner Street");
		assertEquals(2, vodilka.routeController.GetCurPointIndex());

		// an edited route made a road route through its points, then undone
		host.pick(MenuManager.MENU_ROUTE_ID, R.string.menu_route_create);
		Host.clickRow(R.id.data_list, vodilka.getString(R.string.menu_nothing));
		Host.press(vodilka.drawView, 60, 60, 2.5);
		Host.press(vodilka.drawView, 220, 60, 2.5);
		Host.press(vodilka.drawView, 140, 120, 2.5);
		String points = edited();
		host.pick(MenuManager.MENU_ROUTE_ID, R.string.menu_route_to_car);
		answer();
		// One request per routing: the first route, then this one.
		assertEquals(2, asked.size());
		assertTrue(edited(), edited().contains("|<DST> 2 Turn <b>left</b> onto <b>Corner Street</b>|"));
		assertTrue(edited(), edited().contains("|<DST> 3 Head <b>west</b> on <b>Start Street</b>|"));
		Host.clickRow(R.id.data_list, vodilka.getString(R.string.menu_undo));
		// points was taken before the conversion, so these checks show that undo restores the
		// three plain points.
		assertEquals("Pnt 1 |Pnt 2 |Pnt 3 |", points);
		assertEquals(points, edited());
	}
}

/*
 * Builds a route by long presses on the map, then selects, inserts, moves and deletes points
 * through each point's popup. It then reverses the route, saves and reopens it, and saves it again
 * under another name. A 2.5 s press adds or places a point and a 1.5 s press opens a point's
 * popup; the edited list is read by reflection from a static field.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mellevia.controllers.WayPointRecord;
import com.mellevia.ui.MenuManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditRouteTest extends JobTest {
	// a long press on the map
	void press(int x, int y, double seconds) {
		Host.press(vodilka.drawView, x, y, seconds);
	}

	// the route edited on the map
	@SuppressWarnings("unchecked")
	List<WayPointRecord> edited() throws Exception {
		Field field = vodilka.drawView.getClass().getDeclaredField("editRouteList");
		field.setAccessible(true);
		return (List<WayPointRecord>) field.get(null);
	}

	String ids() throws Exception {
		StringBuilder out = new StringBuilder();
		for (WayPointRecord point : edited())
			out.append(point.id).append('|');
		return out.toString();
	}

	@Test
	public void createsEditsSavesAndOpensRoute() throws Exception {
		host.pick(MenuManager.MENU_ROUTE_ID, R.string.menu_route_create);
		Host.clickRow(R.id.data_list, vodilka.getString(R.string.menu_nothing));
		// long presses on the map add points
		press(100, 100, 2.5);
		press(200, 100, 2.5);
		press(200, 200, 2.5);
		assertEquals(3, vodilka.routeData.size);
		// index is 0-based, so 2 is the last of three points.
		assertEquals(2, vodilka.routeData.index);
		// select the first point, insert one before it, move it, delete it
		press(100, 100, 1.5);
		host.popup(R.string.menu_select);
		assertEquals(0, vodilka.routeData.index);
		press(100, 100, 1.5);
		host.popup(R.string.menu_insert);
		press(100, 200, 2.5);
		// The inserted point takes the next id, Pnt 4, and goes before Pnt 1.
		assertEquals("Pnt 4|Pnt 1|Pnt 2|Pnt 3|", ids());
		press(100, 100, 1.5);
		host.popup(R.string.menu_move);
		press(150, 150, 2.5);
		// Moving puts a new point, Pnt 5, in place of Pnt 1.
		assertEquals("Pnt 4|Pnt 5|Pnt 2|Pnt 3|", ids());
		press(150, 150, 1.5);
		host.popup(R.string.menu_delete);
		assertEquals("Pnt 4|Pnt 2|Pnt 3|", ids());
		assertEquals(3, vodilka.routeData.size);
		// the editing menu: reverse, then save and load
		host.pick(MenuManager.MENU_ROUTE_ID, R.string.menu_route_back);
		// Reversing Pnt 4|Pnt 2|Pnt 3 gives Pnt 3|Pnt 2|Pnt 4.
		assertEquals("Pnt 3|Pnt 2|Pnt 4|", ids());
		// Copied because the edited list is emptied when editing ends, as the cancel step below
		// shows.
		List<WayPointRecord> route = new ArrayList<WayPointRecord>(edited());
		host.pick(MenuManager.MENU_ROUTE_ID, R.string.menu_save_and_load);
		Host.chooseFile("mine.rut", true);
		assertFalse(Vodilka.gbEditRouteByMap);
		assertEquals(3, vodilka.routeController.GetActiveSize());
		for (int i = 0; i < route.size(); i++) {
			WayPointRecord point = new WayPointRecord();
			vodilka.routeController.GetPoint(i, point);
			assertEquals(route.get(i).id, point.id);
			// Coordinates survive the round trip through the file to within 1e-6.
			assertEquals(route.get(i).ptGeog.lat, point.ptGeog.lat, 1e-6);
			assertEquals(route.get(i).ptGeog.lon, point.ptGeog.lon, 1e-6);
		}
		// edit the opened route: cancel, then save it under another name
		host.pick(MenuManager.MENU_ROUTE_ID, R.string.menu_route_edit);
		// The editing menu names the route that was opened.
		assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Editing:|" + vodilka.routeOpenName + "|"));
		assertEquals("Pnt 3|Pnt 2|Pnt 4|", ids());
		host.pick(MenuManager.MENU_ROUTE_ID, R.string.menu_cancel);
		assertFalse(Vodilka.gbEditRouteByMap);
		assertEquals("", ids());
		host.pick(MenuManager.MENU_ROUTE_ID, R.string.menu_route_edit);
		host.pick(MenuManager.MENU_ROUTE_ID, R.string.menu_save);
		Host.chooseFile("copy.rut", true);
		// Saving the opened route unchanged writes the same lines as the first file.
		assertEquals(Files.readAllLines(new File(vodilka.contentPath, "mine.rut").toPath()),
				Files.readAllLines(new File(vodilka.contentPath, "copy.rut").toPath()));
	}
}

/*
 * Checks that showing a waypoint centres the map on it with a pulsing indicator, and that a tap on
 * the indicator closes it. The test writes a two-point waypoint file, opens it through the points
 * menu and shows one point. It then compares the point's window position with the view's centre
 * and with the indicator's bounds. indicator() finds the indicator among mapHolder's children.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.mellevia.ui.MenuManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class ShowPointTest extends JobTest {
	@Override
	@Before
	public void start() throws Exception {
		// frames wait for their time: the indicator pulses forever
		ShadowChoreographer.setPaused(true);
		// The choreographer is paused before super.start() so the activity's views are created
		// under the paused frame clock.
		super.start();
	}

	// the point indicator shown over the map, or null
	ImageView indicator() {
		// Returns the first visible ImageView directly under mapHolder, so a null result means no
		// such view is visible.
		for (int i = 0; i < vodilka.mapHolder.getChildCount(); i++) {
			View v = vodilka.mapHolder.getChildAt(i);
			if (v instanceof ImageView && v.getVisibility() == View.VISIBLE)
				return (ImageView) v;
		}
		return null;
	}

	@Test
	public void findsAWaypointAndShowsIt() throws IOException {
		new File(vodilka.pointsPath()).mkdirs();
		try (FileWriter w = new FileWriter(new File(vodilka.pointsPath(), "towns.wpt"))) {
			// Each line holds a quoted name, a latitude, a longitude and a quoted description, and
			// ends in CRLF.
			w.write("\"Denver\",  39.740000,-104.990000,\"Colorado\"\r\n\"Cairo\",  30.040000,  31.240000,\"Egypt\"\r\n");
		}
		host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_points_open);
		Host.chooseFile("towns.wpt", false);
		Host.screen(vodilka);

		host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_point_show);
		// The row is matched by its exact text, with the name padded by spaces as the list shows
		// it.
		Host.clickRow(R.id.points_list, "Cairo    ");
		Host.click(R.id.button_function);
		Host.screen(vodilka);
		// the map centres on Cairo and the indicator pulses over it
		Point cairo = vodilka.drawView.getWndPointFromGeog(30.04, 31.24);
		// A tolerance of one pixel allows for rounding.
		assertEquals(vodilka.drawView.getWidth() / 2, cairo.x, 1);
		assertEquals(vodilka.drawView.getHeight() / 2, cairo.y, 1);
		ImageView indicator = indicator();
		assertNotNull(indicator);
		// The midpoint of the indicator's box must fall exactly on Cairo's window point.
		assertEquals(cairo.x, (indicator.getLeft() + indicator.getRight()) / 2);
		assertEquals(cairo.y, (indicator.getTop() + indicator.getBottom()) / 2);

		// a tap on the indicator closes it
		indicator.performClick();
		// Idle lets the close take effect before mapHolder is searched again.
		Host.idle(0.2);
		assertNull(indicator());
	}
}

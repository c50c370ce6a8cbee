/*
 * Drives north along the prime meridian and starts a go-to, first toward a waypoint from an opened
 * .wpt file and then toward a point set on the map. It checks the go-to panel, the distance,
 * course, speed and arrival time shown in the info windows, and the dashed line the map draws from
 * the position to the target. It then stops the go-to and checks that the panel, the go-to values
 * and the dashed line all go away. drive() keeps the latitude and fix time in fields, so every
 * call moves the position on by one step.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Point;
import android.location.Location;
import android.view.View;

import com.mellevia.structures.POINT2R;
import com.mellevia.ui.MenuManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class GoToPointTest extends JobTest {
	/**
	 * A fixed start time keeps the fix times the same on every run.
	 */
	long time = 1700000000000L;
	double lat = 0;

	// one more second driving north at 10 m/s
	void drive() {
		// Each call adds 0.0001 degree of latitude, about 11 m, with a reported speed of 10 m/s
		// and course 0, which is north.
		host.fix(lat += 0.0001, 0, 10, 0, time += 1000);
	}

	String window(int i) {
		return Host.texts(vodilka.infoViews[i]);
	}

	// the dashed line the map draws, as "x,y-x,y", or null
	String dashedLine() {
		// The map is drawn into a fresh canvas so that ShadowCanvas records its lines; the first
		// line whose paint has a DashPathEffect is taken as the go-to line.
		Canvas canvas = new Canvas(Bitmap.createBitmap(vodilka.drawView.getWidth(), vodilka.drawView.getHeight(),
				Bitmap.Config.ARGB_8888));
		vodilka.drawView.draw(canvas);
		ShadowCanvas shadow = Shadow.extract(canvas);
		for (int i = 0; i < shadow.getLinePaintHistoryCount(); i++) {
			ShadowCanvas.LinePaintHistoryEvent line = shadow.getDrawnLine(i);
			if (line.paint.getPathEffect() instanceof DashPathEffect)
				return (int) line.startX + "," + (int) line.startY + "-" + (int) line.stopX + "," + (int) line.stopY;
		}
		return null;
	}

	String line(double lat1, double lon1, double lat2, double lon2) {
		Point a = vodilka.drawView.getWndPointFromGeog(lat1, lon1);
		Point b = vodilka.drawView.getWndPointFromGeog(lat2, lon2);
		// getWndPointFromGeog gives int window coordinates, the same form that dashedLine()
		// produces by casting.
		return a.x + "," + a.y + "-" + b.x + "," + b.y;
	}

	@Test
	public void goesToAWaypointAndAMapPointAndStops() throws IOException {
		new File(vodilka.pointsPath()).mkdirs();
		try (FileWriter w = new FileWriter(new File(vodilka.pointsPath(), "towns.wpt"))) {
			w.write("\"Oasis\",   1.000000,   0.000000,\"Water\"\r\n");
		}
		// Drawing the window once lays the views out and draws them before the fixes arrive.
		Host.screen(vodilka);
		for (int i = 0; i < 6; i++)
			drive();
		host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_points_open);
		Host.chooseFile("towns.wpt", false);
		host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_point_goto);
		// The row text carries the trailing spaces the points list shows after a name.
		Host.clickRow(R.id.points_list, "Oasis    ");
		Host.click(R.id.button_function);
		assertEquals(View.VISIBLE, vodilka.status.findViewById(R.id.layoutGoTo).getVisibility());
		assertEquals("Go to|Oasis|||", window(1));
		// the go-to values come from the service with the next fix
		host.show(0, R.string.IDS_INF_DISTANCE_LEFT);
		host.show(1, R.string.IDS_INF_TO_COURSE);
		host.show(2, R.string.IDS_INF_WMG);
		drive();
		// along the meridian on the 6371 km sphere
		double km = Math.toRadians(1 - lat) * 6371;
		assertEquals(String.format(Locale.US, "Distance to point|%.1f|||km|", km), window(0));
		assertEquals("Course to point|0.0\u00b0|||CMG|", window(1));
		// 10 m/s is 36.0 km/h, and since the course points straight at the target, all of it
		// counts as speed toward the point.
		assertEquals("Speed to point|36.0|||km/h|", window(2));
		host.show(2, R.string.IDS_INF_TIME_ESTIMATE);
		// arrival: now plus the distance at 10 m/s, in minutes of the day
		Calendar now = Calendar.getInstance();
		// km * 100 is the travel time in seconds at 10 m/s; for example, 111.1 km takes 11110 s,
		// about 185 minutes. The sum is divided by 60 to give minutes of the day.
		double eta = (now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND) + km * 100) / 60;
		String[] shown = window(2).split("\\|")[1].split(":");
		// The modulo by 1440 wraps an arrival past midnight, and a one-minute tolerance allows for
		// the clock moving on.
		assertEquals(eta % 1440, Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1]), 1);
		assertEquals(line(lat, 0, 1, 0), dashedLine());

		// "Go here" in the map point's popup
		host.press(-15, 20, 2.2);
		POINT2R map = new POINT2R();
		map.set(vodilka.gogo.gotoData.ptMapPoint);
		// A shorter 1.2-second hold on that point opens its popup, where "Go here" is picked.
		host.press(map.lat, map.lon, 1.2);
		Host.popup(vodilka.getString(R.string.menu_goto_here));
		drive();
		float[] r = new float[2];
		Location.distanceBetween(lat, 0, map.lat, map.lon, r);
		// The distance is compared in km, with a tolerance of 1% of it (r[0]/100000 km).
		assertEquals(r[0] / 1000, Double.parseDouble(window(0).split("\\|")[1]), r[0] / 100000);
		// distanceBetween returns a bearing in the range -180 to 180, so it is shifted into 0 to
		// 360 to match the course the app shows.
		assertEquals((r[1] + 360) % 360, Double.parseDouble(window(1).split("\\|")[1].replace("\u00b0", "")), 1);
		assertEquals(line(lat, 0, map.lat, map.lon), dashedLine());

		host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_stop_goto);
		drive();
		assertEquals(View.GONE, vodilka.status.findViewById(R.id.layoutGoTo).getVisibility());
		// With no go-to active, window 1 shows plain speed instead of the course to the point.
		assertEquals("Speed|36.0|||km/h|", window(1));
		assertNull(dashedLine());
	}
}

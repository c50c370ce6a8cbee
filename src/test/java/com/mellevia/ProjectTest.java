/*
 * Builds a full session: a raster map, a dragged map centre, a track, a route, a points file, a
 * go-to target, a log being written, civil units and a track colour. It saves this session as a
 * project, undoes all of it, loads the project, and checks that the session matches what was
 * saved. state turns every part into one string, so one equality covers them all. The other
 * helpers drive the menus and dialogs the way a user would. The test also checks that loading the
 * warning row of an empty project list changes nothing.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.mellevia.ui.MenuManager;
import com.mellevia.utils.Flags;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectTest extends JobTest {
	/**
	 * Writes the text in the platform default charset into the content folder and returns the
	 * file's path.
	 */
	String write(String name, String text) throws IOException {
		File file = new File(vodilka.contentPath, name);
		try (FileWriter w = new FileWriter(file)) {
			w.write(text);
		}
		return file.getPath();
	}

	// opens a file through a menu row and the file manager
	void open(int menu, int row, String name, boolean save) {
		host.pick(menu, row);
		Host.chooseFile(name, save);
		// The one-second idle lets the opened file take effect before the next step reads the
		// state.
		Host.idle(1);
	}

	// the project dialog: a new name, or one from the list
	void project(int row, String name) {
		host.pick(MenuManager.MENU_MAP_ID, row);
		// Saving types a new name into the dialog's name field, while loading picks an existing
		// row; both then confirm with the same function button.
		if (row == R.string.menu_map_save_project)
			((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.point_name)).setText(name);
		else
			Host.clickRow(R.id.points_list, name);
		Host.click(R.id.button_function);
		Host.idle(1);
	}

	// drags the map by a finger
	void drag(int dx, int dy) {
		// All three events share one down time, as one gesture must; the move and the up come 100
		// ms and 200 ms later, at the same offset.
		long t = SystemClock.uptimeMillis();
		int x = vodilka.drawView.getWidth() / 2, y = vodilka.drawView.getHeight() / 2;
		vodilka.drawView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		vodilka.drawView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		vodilka.drawView.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		Host.idle(0.5);
		Host.screen(vodilka);
	}

	/**
	 * Any part the project fails to restore changes this string. That includes the map path, the
	 * centre to six decimals, the open points files, whether the WRITE_LOG bit is set, the second
	 * info panel's text and the track colour index.
	 */
	String state() {
		ArrayList<String> points = new ArrayList<String>();
		vodilka.wayPointController.getFiles(points);
		return vodilka.drawView.getCurrentMap() + String.format(Locale.US, " centre %.6f,%.6f", vodilka.drawView.getMapCenterGeog().lat,
				vodilka.drawView.getMapCenterGeog().lon) + " route " + vodilka.routeController.isLoaded() + " track "
				+ vodilka.trackOpenName + " " + vodilka.trackController.isLoaded() + " log " + vodilka.logWriteName + " "
				+ ((vodilka.flags & Flags.WRITE_LOG) != 0) + " points " + points + " goto " + vodilka.gogo.gotoData.gnGoToAction
				+ " " + Host.texts(vodilka.infoViews[1]) + " navy " + Vodilka.gbNavy + " track colour "
				+ Flags.colorSettings.trackColorIndex;
	}

	@Test
	public void savesAndLoadsAProject() throws IOException {
		// The numbers place area near 10N 20E and other about one degree north and east of it,
		// both 800 × 600 pixels.
		String area = Host.mapImage(new File(vodilka.contentPath, "area.png"), 800, 600, 10.01, 20.0, 10.0, 20.02).getPath();
		Host.mapImage(new File(vodilka.contentPath, "other.png"), 800, 600, 11.01, 21.0, 11.0, 21.02);
		write("walk.gpx", "<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg><trkpt lat=\"10.002\" lon=\"20.002\"/>"
				+ "<trkpt lat=\"10.004\" lon=\"20.006\"/></trkseg></trk></gpx>");
		write("path.gpx", "<?xml version=\"1.0\"?><gpx version=\"1.1\"><rte><rtept lat=\"10.003\" lon=\"20.001\"><name>A</name></rtept>"
				+ "<rtept lat=\"10.008\" lon=\"20.015\"><name>B</name></rtept></rte></gpx>");
		new File(vodilka.pointsPath()).mkdirs();
		try (FileWriter w = new FileWriter(new File(vodilka.pointsPath(), "towns.wpt"))) {
			w.write("\"Oasis\",  10.005000,  20.010000,\"Water\"\r\n");
		}
		open(MenuManager.MENU_MAP_ID, R.string.menu_map_raster_file, "area.png", false);
		Host.screen(vodilka);
		// The drag moves the centre away from the map's middle at 10.005, 20.01. A finger move of
		// 100 px right moves the centre 100 × 0.02/800 = 0.0025 degrees west, to 20.0075. A move
		// of 50 px up moves it 50 × 0.01/600 = 0.000833 degrees south, to 10.004167. That is the
		// centre the next check expects.
		drag(100, -50);
		open(MenuManager.MENU_TRACK_ID, R.string.menu_track_open, "walk.gpx", false);
		open(MenuManager.MENU_ROUTE_ID, R.string.menu_route_open, "path.gpx", false);
		open(MenuManager.MENU_POINTS_ID, R.string.menu_points_open, "towns.wpt", false);
		host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_point_goto);
		// The row text is the point's name padded with spaces, as the list shows it.
		Host.clickRow(R.id.points_list, "Oasis    ");
		Host.click(R.id.button_function);
		// save is true because the log is a new file, named in the save dialog.
		open(MenuManager.MENU_LOG_ID, R.string.menu_write_log, "trip.log", true);
		host.pick(MenuManager.MENU_SETTINGS_ID, R.string.menu_settings_units_civil);
		host.pick(MenuManager.MENU_SETTINGS_ID, R.string.menu_settings_color);
		Host.click(R.id.radio_blue_track);
		Host.click(R.id.button_save);
		String saved = state();
		// Only the start is compared here; after loading, the whole string must match.
		assertTrue(saved, saved.startsWith(area + " centre 10.004167,20.007500 route true"));
		// no project saved yet: the list's warning row loads nothing
		project(R.string.menu_map_load_project, vodilka.getString(R.string.no_files_in_list));
		assertEquals(saved, state());
		project(R.string.menu_map_save_project, "trip");

		// all of it undone, then the project loaded
		host.pick(MenuManager.MENU_TRACK_ID, R.string.menu_track_close);
		host.pick(MenuManager.MENU_ROUTE_ID, R.string.menu_route_close);
		host.pick(MenuManager.MENU_LOG_ID, R.string.menu_stop_write_log);
		host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_stop_goto);
		host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_points_close);
		Host.clickRow(R.id.points_list, "towns.wpt");
		Host.click(R.id.button_function);
		host.pick(MenuManager.MENU_SETTINGS_ID, R.string.menu_settings_units_navy);
		host.pick(MenuManager.MENU_SETTINGS_ID, R.string.menu_settings_color);
		Host.click(R.id.radio_red_track);
		Host.click(R.id.button_save);
		open(MenuManager.MENU_MAP_ID, R.string.menu_map_raster_file, "other.png", false);
		Host.screen(vodilka);
		// The other map and the changed track colour show that the session really differs from the
		// saved one before the project is loaded.
		assertTrue(state(), state().contains("other.png centre 11.0") && state().endsWith("navy false track colour 0"));
		project(R.string.menu_map_load_project, "trip");
		Host.screen(vodilka);
		// Loading must restore every part, so the string equals the saved one exactly.
		assertEquals(saved, state());
	}
}

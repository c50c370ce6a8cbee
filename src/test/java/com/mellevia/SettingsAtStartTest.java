/*
 * Checks that the app restores, at launch, the preferences and the start project that a previous
 * session left on disk. The @Before override writes both before JobTest's own start runs, so the
 * activity finds them during its first launch. The test then checks the map centre, the storage
 * paths, the window and orientation requests, the units, the coordinate format and the menu state
 * that come out of them.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.mellevia.controllers.ProjectFile;
import com.mellevia.structures.POINT2R;
import com.mellevia.structures.ProjectData;
import com.mellevia.ui.MenuManager;
import com.mellevia.utils.Flags;
import com.mellevia.utils.Icons;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAtStartTest extends JobTest {
	/**
	 * Overrides JobTest's setup so the seeding happens first; super.start() must stay last, or the
	 * activity would launch before these values exist.
	 */
	@Override
	@Before
	public void start() throws Exception {
		// the settings an earlier run saved on exit: SD card off, crosshair, slim cursor, screen kept on,
		// no sound, coordinates in degrees, portrait, nautical miles
		RuntimeEnvironment.getApplication().getSharedPreferences("Vodilka", Context.MODE_PRIVATE).edit()
				.putInt("flags", Flags.CENTER_CROSSHAIR | Flags.CURSOR_SLIM | Flags.NO_AUTO_SUSPEND)
				.putInt("formatCoord", 2).putInt("screenMode", 3).putBoolean("navy", true).commit();
		// and the start project it saved: a calibrated map, dragged off its centre
		File content = new File(RuntimeEnvironment.getApplication().getFilesDir(), Flags.vodilkaDataPathName);
		ProjectData project = new ProjectData();
		project.setVersion(Flags.PROJECT_FILE_VERSION);
		project.setbNavy(true);
		// The last four arguments of mapImage span latitudes 55.0 to 55.01 and longitudes 37.0 to
		// 37.02, so the image's middle is 55.005, 37.01. The saved centre 55.004, 37.012 lies
		// inside the map but off that middle, which lets the test tell a restored centre from a
		// recentred map.
		project.setFolderName(Host.mapImage(new File(content, "town.png"), 800, 600, 55.01, 37.0, 55.0, 37.02).getPath());
		project.setPtMapCenter(new POINT2R(55.004, 37.012));
		// ProjectFile gets the directory as a path ending in a slash, so the directory is created
		// before Save writes into it.
		new File(content, Flags.vodilkaProjectPathName).mkdirs();
		ProjectFile file = new ProjectFile(content + "/" + Flags.vodilkaProjectPathName + "/", "", false);
		file.Save(project);
		file.Close();
		super.start();
	}

	@Test
	public void startsWithTheSavedSettings() {
		// the start project's map at its centre
		Host.screen(vodilka);
		// A single text, the name of the map image the saved project points at, shows the start
		// project was opened and not an empty one.
		assertEquals("town|", Host.texts(vodilka.status));
		// The tolerance is 0.0001 degrees, tighter than the 0.001-degree offset from the image's
		// middle.
		assertEquals(55.004, vodilka.drawView.getMapCenterGeog().lat, 0.0001);
		assertEquals(37.012, vodilka.drawView.getMapCenterGeog().lon, 0.0001);
		// without the SD card the content lives in the app's own storage
		assertEquals(new File(vodilka.getFilesDir(), "VodilkaContent").getPath(), vodilka.contentPath);
		assertTrue(new File(vodilka.projectsPath()).isDirectory());
		// The saved screenMode of 3 shows up as a portrait request, and NO_AUTO_SUSPEND shows up
		// as the keep-screen-on window flag.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, vodilka.getRequestedOrientation());
		assertTrue(shadowOf(vodilka.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		assertTrue(Icons.mbCursorSlim);
		// The unit is knots because the saved navy preference is true.
		assertEquals("Speed|0.0|||kn|", Host.texts(vodilka.infoViews[1]));
		// formatCoord is static on Vodilka and holds the 2 read from the preferences.
		assertEquals(2, Vodilka.formatCoord);
		// the settings menu tells the crosshair is on; picking it turns it off
		host.pick(MenuManager.MENU_SETTINGS_ID, R.string.menu_settings_center_crosshair_on);
		// The mask gives 0 only if the crosshair bit alone was cleared, whatever the other saved
		// bits are.
		assertEquals(0, vodilka.flags & Flags.CENTER_CROSSHAIR);
	}
}

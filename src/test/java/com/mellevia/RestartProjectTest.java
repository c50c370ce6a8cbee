/*
 * Checks that restart reloads the start project, here one saved while online tiles were shown.
 * After the test switches back to the raster map, restart turns online mode on again and the
 * status line reads as it did before. The project is saved under a name that creates the start
 * project file, and the test checks that this file exists.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.mellevia.ui.MenuManager;
import com.mellevia.utils.Flags;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestartProjectTest extends JobTest {
	@Test
	public void restartsTheStartProjectInOnlineMode() {
		// online tiles; this state becomes the start project (the app also writes it on exit)
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_from_internet);
		Host.idle(1);
		Host.screen(vodilka);
		// The status text is kept so it can be compared after the restart.
		String online = Host.texts(vodilka.status);
		assertTrue(online, online.endsWith("-(RelGg_12)_TIL|"));
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_save_project);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.point_name)).setText("start_project");
		Host.click(R.id.button_function);
		assertTrue(new File(vodilka.projectsPath(), Flags.startProjectFileName).exists());

		// back to the raster map, then restart: online again
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_raster_map);
		Host.idle(1);
		assertFalse(Vodilka.gbFromInternet);
		// Restart loads the start project file saved above, so online mode comes back without
		// being picked again.
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_restart);
		Host.idle(1);
		Host.screen(vodilka);
		assertTrue(Vodilka.gbFromInternet);
		assertEquals(online, Host.texts(vodilka.status));
	}
}

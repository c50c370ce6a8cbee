/*
 * Checks that leaving the app takes two steps. A first BACK shows a confirm button over the map, a
 * second BACK hides it again, and only a click on the button finishes the activity. The click also
 * plays the exit sound and writes the start project, which names the open points file. The test
 * stops the host itself so it can check that the position service connection was unbound, and the
 * stopped flag tells the @After method that teardown has already happened.
 */
package com.mellevia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;

import com.mellevia.ui.MenuManager;
import com.mellevia.ui.SoundManager;
import com.mellevia.utils.Flags;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class ExitTest extends JobTest {
	/**
	 * Set once the test has stopped the host itself, so that stop() does not tear down a destroyed
	 * activity a second time.
	 */
	boolean stopped = false;

	@Override
	@Before
	public void start() throws Exception {
		// frames wait for their time: the confirm button pulses forever
		ShadowChoreographer.setPaused(true);
		// The pause is set before super.start() so that everything started there already runs with
		// frames held back.
		super.start();
	}

	@Override
	@After
	public void stop() {
		if (!stopped)
			super.stop();
	}

	// the exit confirm button shown over the map, or null
	View confirmButton() {
		// Only direct children of mapHolder are scanned, and the first visible, clickable
		// ImageView is taken as the button, so any other such view added to the holder would be
		// returned instead.
		for (int i = 0; i < vodilka.mapHolder.getChildCount(); i++) {
			View v = vodilka.mapHolder.getChildAt(i);
			if (v instanceof ImageView && v.isClickable() && v.getVisibility() == View.VISIBLE)
				return v;
		}
		return null;
	}

	void back() {
		vodilka.onBackPressed();
		// idle(0.2) runs two 100 ms looper steps, which lets the posted show or hide of the button
		// happen before the caller asserts on it.
		Host.idle(0.2);
	}

	@Test
	public void exitsOnlyWhenConfirmed() throws Exception {
		new File(vodilka.pointsPath()).mkdirs();
		try (FileWriter w = new FileWriter(new File(vodilka.pointsPath(), "towns.wpt"))) {
			w.write("\"Oasis\",   1.000000,   0.000000,\"Water\"\r\n");
		}
		host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_points_open);
		Host.chooseFile("towns.wpt", false);
		// The pool is private to SoundManager and is read by reflection, so that its shadow can
		// report which sound resources were played.
		Field pool = SoundManager.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);

		// BACK shows the confirm button, BACK again hides it: the app stays
		back();
		assertNotNull(confirmButton());
		back();
		assertNull(confirmButton());
		assertFalse(vodilka.isFinishing());
		// A third BACK shows the button again, because the second one hid it, and the click needs
		// it on screen.
		back();
		confirmButton().performClick();
		Host.idle(0.5);
		assertTrue(vodilka.isFinishing());
		assertTrue(shadowOf((SoundPool) pool.get(vodilka.soundManager)).wasResourcePlayed(R.raw.exit));
		// the start project holds the open points file
		String project = new String(Files.readAllBytes(Paths.get(vodilka.projectsPath(), Flags.startProjectFileName)));
		assertTrue(project, project.contains("PointFile-01 " + vodilka.pointsPath() + "/towns.wpt"));

		// the finished activity goes, and with it the bound service
		host.stop();
		// Set straight after host.stop() so that the @After stop() skips its call to super.stop().
		stopped = true;
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections()
				.contains(vodilka.positionConnection));
	}
}

/*
 * Feeds fixes to the app through host.fix and checks the track files it writes. These are a named
 * new track that is then terminated, the default track saved under a name, and a track recorded in
 * the detailed mode. drive moves a shared position one step north or east per fix, with the clock
 * one second further on, so each call continues where the last one stopped. track reduces a file
 * to its header length, its point count and each point's coordinates.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mellevia.ui.MenuManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordTrackTest extends JobTest {
	/**
	 * The time is in milliseconds. Each fix adds 1000, so fixes are one second apart and a time
	 * never repeats across drive calls.
	 */
	long time = 1700000000000L;
	double lat = 55.75, lon = 37.62;

	// n fixes a second apart, each 22.2 m north or 18.8 m east of the last
	void drive(int n, boolean east) {
		for (int i = 0; i < n; i++)
			host.fix(east ? lat : (lat += 0.0002), east ? (lon += 0.0003) : lon, 20, east ? 90 : 0, time += 1000);
	}

	// the header's length and count, then the points' coordinates
	String track(String name) throws IOException {
		List<String> lines = Files.readAllLines(new File(vodilka.contentPath, name).toPath());
		// The last comma field of line index 4 is the track length, line index 5 is the point
		// count, and the points start at line index 6.
		StringBuilder out = new StringBuilder(lines.get(4).substring(lines.get(4).lastIndexOf(',') + 1).trim());
		out.append(" m ").append(lines.get(5).trim());
		for (String point : lines.subList(6, lines.size()))
			out.append(" | ").append(point.substring(0, point.lastIndexOf(',', point.lastIndexOf(',') - 1)).replace(" ", ""));
		return out.toString();
	}

	@Test
	public void recordsNamesTerminatesSavesAndOptimizes() throws IOException {
		// the service publishes from the fifth fix; the first point opens the default track
		drive(8, false);
		host.pick(MenuManager.MENU_TRACK_ID, R.string.menu_track_new);
		Host.chooseFile("walk.trk", true);
		drive(4, false);
		host.pick(MenuManager.MENU_TRACK_ID, R.string.menu_track_terminate);
		// Three 22.2 m steps between four points make 66.7 m.
		assertEquals("66.7 m 4 | 55.751800,37.620000 | 55.752000,37.620000 | 55.752200,37.620000 | 55.752400,37.620000",
				track("walk.trk"));

		// back on the default track, which Save keeps under a name
		drive(3, false);
		host.pick(MenuManager.MENU_TRACK_ID, R.string.menu_save);
		Host.chooseFile("saved.trk", true);
		assertEquals("66.7 m 5 | 55.751200,37.620000 | 55.751400,37.620000 | 55.751600,37.620000"
				+ " | 55.752800,37.620000 | 55.753000,37.620000", track("saved.trk"));
		assertFalse(new File(vodilka.contentPath, "default.trk").exists());

		// optimized: the start and the corners of north, east, north (the new default track drops its first fix)
		host.pick(MenuManager.MENU_TRACK_ID, R.string.menu_track_detailed);
		drive(5, false);
		drive(3, true);
		drive(3, false);
		// 0.0006° north is 66.7 m and 0.0009° east at this latitude is about 56.3 m, which
		// together give 123.0 m.
		assertEquals("123.0 m 3 | 55.753400,37.620000 | 55.754000,37.620000 | 55.754000,37.620900", track("default.trk"));
	}
}

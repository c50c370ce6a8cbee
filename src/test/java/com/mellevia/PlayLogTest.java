/*
 * Plays a written NMEA log through the Log menu and times how fast its fixes arrive at regular
 * speed, at faster speed and at regular speed again, then stops it. epoch builds one fix from GGA,
 * RMC, GSA and two GSV sentences, and nmea adds each sentence's checksum. waitFor polls the
 * latitude of the shown fix to learn when fix k arrived. At the end the test checks the speed and
 * course panels and the points written to the default track.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;

import com.mellevia.ui.MenuManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayLogTest extends JobTest {
	// seconds of each fix after 12:00:00: the gaps are 1, 6, 8, 16 and 8 s
	static final int[] TIME = { 0, 1, 7, 15, 31, 39 };


	/**
	 * The checksum is the XOR of every character between $ and *, written as two upper-case hex
	 * digits. An empty body gives 00.
	 */
	static String nmea(String body) {
		int sum = 0;
		for (char c : body.toCharArray())
			sum ^= c;
		return String.format("$%s*%02X\r\n", body, sum);
	}

	// fix k: 93 m north of the last, 10 + 2k knots due north, six satellites
	static String epoch(int k) {
		// Fix k's time is 12:00 plus TIME[k] seconds, so fix 3 reads 120015.00.
		String time = String.format(Locale.US, "1200%02d.00", TIME[k]);
		// Latitude is written in degrees and minutes: 5545.0 is 55°45', and each fix adds 0.05'
		// (about 93 m), so fix 2 is 5545.100.
		String lat = String.format(Locale.US, "%.3f", 5545.0 + k * 0.05);
		return nmea("GPGGA," + time + "," + lat + ",N,03737.000,E,1,06,1.0,150.0,M,14.0,M,,")
				+ nmea("GPRMC," + time + ",A," + lat + ",N,03737.000,E," + (10 + 2 * k) + ".0,0.0,141226,,,A")
				+ nmea("GPGSA,A,3,04,05,09,12,24,29,,,,,,,2.5,1.3,2.1")
				+ nmea("GPGSV,2,1,06,04,40,083,46,05,17,308,41,09,07,344,39,12,22,228,45")
				+ nmea("GPGSV,2,2,06,24,60,120,44,29,35,200,40");
	}

	// waits for fix k, at most 15 s; returns the real time then, in seconds
	double waitFor(int k) {
		// The same latitude in decimal degrees: 45' is 0.75° and 0.05' is 0.05/60°, so fix 2 is
		// 55.75 + 0.001667 = 55.751667.
		double lat = 55.75 + k * 0.05 / 60;
		// Polls every 0.1 s of idle time. A tolerance of 1e-7 degrees tells fixes apart easily,
		// since they are about 0.00083 degrees apart.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Host.idle(0.1))
			if (Math.abs(vodilka.gogo.gotoData.ptFix.lat - lat) < 1e-7)
				return System.currentTimeMillis() / 1000.0;
		throw new AssertionError("no fix " + k + ": " + vodilka.gogo.gotoData.ptFix.lat);
	}

	@Test
	public void playsFasterAndRegularAndStops() throws IOException {
		try (FileWriter w = new FileWriter(new File(vodilka.contentPath, "drive.log"))) {
			for (int k = 0; k < TIME.length; k++)
				w.write(epoch(k));
		}
		host.pick(MenuManager.MENU_LOG_ID, R.string.menu_play_log);
		Host.chooseFile("drive.log", false);
		// asked to play again while it plays, as a project that plays this log asks when loaded: it starts over
		vodilka.onFile(MenuManager.MENU_ITEM_PLAY_LOG, vodilka.logPlayName);
		// fix 0 shows for only 1 s, which a busy machine can miss, so the wait starts at fix 1;
		// each fix comes when the gap before it, read at the previous fix, has passed
		double t1 = waitFor(1);
		host.pick(MenuManager.MENU_LOG_ID, R.string.menu_faster_play_log);
		double t2 = waitFor(2), t3 = waitFor(3);
		host.pick(MenuManager.MENU_LOG_ID, R.string.menu_regular_play_log);
		double t4 = waitFor(4), t5 = waitFor(5);
		host.pick(MenuManager.MENU_LOG_ID, R.string.menu_stop_play_log);
		// Faster is picked after fix 1, but the 6 s gap was already read, so it still takes 6 s.
		// The 8 s and 16 s gaps then take 2 s and 4 s, a quarter of the time. The last 8 s gap was
		// read before regular speed came back, and it takes its full time. Each check allows 2 s
		// either way.
		assertEquals(6, t2 - t1, 2);
		assertEquals(8 / 4, t3 - t2, 2);
		assertEquals(16 / 4, t4 - t3, 2);
		assertEquals(8, t5 - t4, 2);

		// stopped: the log does not start over (it would 8 s after its end)
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Host.idle(0.1))
			;
		waitFor(5);
		// Fix 5 reports 20 knots, which shows as 37.0 km/h: 20 × 1.852 = 37.04.
		assertEquals("Speed|37.0|||km/h|", Host.texts(vodilka.infoViews[1]));
		assertEquals("Course|0.0°|||true|", Host.texts(vodilka.infoViews[2]));
		// the track: its header counts its points, the last ones are fixes 2 to 5 (fix 0 opens the default track)
		List<String> track = Files.readAllLines(new File(vodilka.contentPath, "default.trk").toPath());
		// The first six lines are the header, and line index 5 holds the point count that the next
		// assertion compares.
		List<String> points = track.subList(6, track.size());
		assertEquals(points.size(), Integer.parseInt(track.get(5).trim()));
		// Each row holds latitude, longitude, the GGA altitude 150 and the time in seconds of the
		// day; for example, 12:00:07 is 43207.
		assertEquals("[ 55.751667,  37.616667,150,43207,  55.752500,  37.616667,150,43215,"
				+ "  55.753333,  37.616667,150,43231,  55.754167,  37.616667,150,43239]",
				points.subList(points.size() - 4, points.size()).toString());
	}
}

/*
 * Tests the track recorder in two ways. First, it must stop writing after a failed write. Second,
 * with optimisation on, it must keep only turn points and write their count and total leg length
 * into the file's header. recordInForeground makes the recorder's AsyncTasks run synchronously,
 * and record feeds one fix and drains the main looper, so the file is settled after each call.
 */
package com.mellevia.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mellevia.gpx_kml.KmlUtils;
import com.mellevia.structures.CoordGeog;
import com.mellevia.structures.POINT2R;
import com.mellevia.structures.TrackRecord;
import com.mellevia.utils.CalculatorGeo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TrackControllerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit makes a new instance per test, so each test gets a fresh controller.
	 */
	final TrackController track = new TrackController();

	@Before
	public void recordInForeground() {
		// the recorder writes each point in an AsyncTask: run it at once, onPostExecute on idle
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		track.Initialize();
	}

	@Test
	public void stopsWritingTheTrackAfterAFailedWrite() throws Exception {
		// With optimisation off, every recorded point would be written.
		track.setTrackOptimization(false);
		File dir = new File(tmp.getRoot(), "later");
		File active = new File(dir, "active.trk");
		track.Open(active.getPath(), true);
		record(55.75, 37.61); // the folder is missing: the write fails
		// The folder now exists, yet the second point creates no file: the recorder does not try
		// again.
		assertTrue(dir.mkdir());
		record(55.76, 37.62);
		assertFalse(active.exists());
	}

	@Test
	public void writesTurnPointsWithTheirLegLengthsAndKeepsItsThresholds() throws Exception {
		track.setTrackOptimization(true);
		File active = new File(tmp.getRoot(), "active.trk");
		track.Open(active.getPath(), true);
		// 100 m legs: north, north, east, east, north; the optimizer writes the first point and the
		// last point before each turn
		double[][] legs = { { 55.75, 37.61 }, { 55.7509, 37.61 }, { 55.7518, 37.61 }, { 55.7518, 37.6116 },
				{ 55.7518, 37.6132 }, { 55.7527, 37.6132 } };
		for (double[] p : legs)
			record(p[0], p[1]);
		CalculatorGeo geo = new CalculatorGeo();
		// Steps of 0.0009 degrees of latitude or 0.0016 degrees of longitude at 55.75 are each
		// about 100 m. The kept points are p0, then p2 before the turn east, then p4 before the
		// turn north.
		POINT2R p0 = new POINT2R(55.75, 37.61), p2 = new POINT2R(55.7518, 37.61), p4 = new POINT2R(55.7518, 37.6132);
		double length = geo.GetSmallDistanceFromTo(p0, p2) + geo.GetSmallDistanceFromTo(p2, p4);
		List<String> header = Files.readAllLines(active.toPath());
		assertEquals("3", header.get(5).trim());
		assertEquals(length, Double.parseDouble(header.get(4).substring(header.get(4).lastIndexOf(',') + 1)), 0.1);

		// a KML export of a long track thins it with its own optimizer
		ArrayList<CoordGeog> big = new ArrayList<>();
		for (int i = 0; i < 50000; i++) {
			CoordGeog point = new CoordGeog();
			point.setLat(55.75f + i * 0.0001f);
			point.setLon(37.61f);
			big.add(point);
		}
		// The export must succeed; it does not go through the recorder, whose header is checked
		// again below.
		assertTrue(new KmlUtils("1.0", false).exportTrack(new File(tmp.getRoot(), "big.kml").getPath(), big, "big", 0));
		// 5 m back and forth stays under the recorder's 10 m
		for (int i = 0; i < 4; i++)
			record(55.7527 + (i % 2) * 0.000045, 37.6132 + 0.00001 * (i / 2));
		// The four points move 0.000045 degrees of latitude, about 5 m, back and forth, and
		// longitude creeps 0.00001 every two points; the count stays at 3.
		assertEquals("3", Files.readAllLines(active.toPath()).get(5).trim());
	}

	private void record(double lat, double lon) {
		TrackRecord fix = new TrackRecord();
		fix.lat = lat;
		fix.lon = lon;
		track.AddToCurrentTreck(fix, true);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

package com.mellevia.controllers;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackControllerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void opensGpxTrackAndExportsItsPoints() throws Exception {
		File gpx = tmp.newFile("walk.gpx");
		try (FileWriter w = new FileWriter(gpx)) {
			w.write("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>walk</name><trkseg>"
					+ "<trkpt lat=\"55.750000\" lon=\"37.610000\"><ele>150</ele></trkpt>"
					+ "<trkpt lat=\"55.760000\" lon=\"37.620000\"><ele>151</ele></trkpt>"
					+ "</trkseg></trk></gpx>");
		}
		TrackController track = new TrackController();
		track.Initialize();
		track.Open(gpx.getPath(), false);
		assertTrue(track.isLoaded());

		File out = new File(tmp.getRoot(), "out.gpx");
		assertTrue(track.saveAsGpx("1.0", out.getPath()));
		String text = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		// the track keeps its points as floats
		assertTrue(text, text.contains("<trkpt lat=\"55.75\" lon=\"37.6100"));
		assertTrue(text, text.contains("<trkpt lat=\"55.7599") && text.contains("lon=\"37.6199"));
	}
}

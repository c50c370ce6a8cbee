package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mellevia.ui.MenuManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenTrackTest {
	final Host host = new Host();
	Vodilka vodilka;

	@Before
	public void start() {
		vodilka = host.start();
	}

	@After
	public void stop() {
		host.stop();
	}

	void write(String name, String text) throws IOException {
		try (FileWriter w = new FileWriter(new File(vodilka.contentPath, name))) {
			w.write(text);
		}
	}

	@Test
	public void opensAndClosesGpxTrack() throws IOException {
		write("walk.gpx", "<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg>"
				+ "<trkpt lat=\"55.75\" lon=\"37.61\"/><trkpt lat=\"55.76\" lon=\"37.62\"/></trkseg></trk></gpx>");
		host.pick(MenuManager.MENU_TRACK_ID, R.string.menu_track_open);
		Host.chooseFile("walk.gpx", false);
		Host.idle(1);
		assertTrue(vodilka.trackController.isLoaded());
		assertEquals(new File(vodilka.contentPath, "walk.gpx").getPath(), vodilka.trackOpenName.replace("//", "/"));

		host.pick(MenuManager.MENU_TRACK_ID, R.string.menu_track_close);
		assertFalse(vodilka.trackController.isLoaded());
	}
}

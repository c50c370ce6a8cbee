/*
 * Checks that a route file in the quoted, comma-separated waypoint format and the windows-1251
 * encoding is opened as a car route with Russian as its language.
 */
package com.mellevia.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void carRouteWithALeftTurnIsInRussian() throws Exception {
		// The first waypoint's description holds the marker string as it stands; the second holds
		// a Cyrillic turn instruction.
		File rut = write("car.rut", "\"WPT1\",  55.750000,  37.610000,\"<skeep>\"\r\n"
				+ "\"WPT2\",  55.760000,  37.620000,\"левый поворот\"\r\n");
		RouteController route = new RouteController();
		// Initialize takes an Activity; a bare one built and set up by Robolectric is enough here.
		route.Initialize(false, Robolectric.buildActivity(Activity.class).setup().get());
		route.Open(rut.getPath());
		assertTrue(route.isCarRoute());
		assertEquals("ru", route.getRouteLanguage());
	}

	private File write(String name, String text) throws Exception {
		File file = tmp.newFile(name);
		// The text is encoded in windows-1251, so the Cyrillic description reaches the reader only
		// in that encoding.
		Files.write(file.toPath(), text.getBytes(Charset.forName("windows-1251")));
		return file;
	}
}

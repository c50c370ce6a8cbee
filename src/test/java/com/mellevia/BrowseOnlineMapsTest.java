package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.mellevia.standin.TileServer;
import com.mellevia.tile.FromInternet;
import com.mellevia.ui.MenuManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Job 1: browse online maps (110), source and type (76), zoom between layers (227/228), cached tiles offline, back to raster (104)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseOnlineMapsTest extends JobTest {
	// the screen once the tiles had time to come
	Bitmap show() {
		Host.idle(1);
		return Host.screen(vodilka);
	}

	// the screen once the map of that layer, which loads in the background, is open and its tiles had time to come
	Bitmap show(int layer) {
		Bitmap screen = show();
		for (int i = 0; i < 50 && vodilka.mapRasterController.getFromInternetLayer() != layer; i++)
			screen = show();
		return screen;
	}

	// tiles cached in the store for a source/type folder and layer
	long cached(String sourceType, int layer) throws IOException {
		String store = vodilka.contentPath + "/0.5-ONLINE";
		return Files.walk(Paths.get(store)).map(Object::toString)
				.filter(p -> p.contains(sourceType) && p.contains("_" + layer + ").TIL/") && p.endsWith(".jpg")).count();
	}

	// the colour of the stand-in's tiles of a type (cached ones are JPEG) beside the map's middle
	static void assertColour(int red, int green, int blue, Bitmap screen) {
		int colour = screen.getPixel(screen.getWidth() / 2 + 20, screen.getHeight() / 2 + 20);
		assertEquals(red, Color.red(colour), 8);
		assertEquals(green, Color.green(colour), 8);
		assertEquals(blue, Color.blue(colour), 8);
	}

	@Test
	public void browsesCachesAndZoomsOnlineTiles() throws IOException {
		// the Google photo version comes from the version page at start
		assertEquals(TileServer.GOOGLE_PHOTO_VERSION, FromInternet.m_iGooglePhotoVersion);
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_from_internet);
		assertColour(215, 195, 150, show());
		assertTrue(Vodilka.gbFromInternet);
		assertEquals(16, cached("/GOOGLE/RELIEF/", 12));

		// source and type: the map menu names the current ones; OpenStreetMap roads
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_settings_google_relief);
		Host.click(R.id.radio_from_open_street);
		Host.click(R.id.button_save);
		int requests = host.tiles.requests();
		assertColour(240, 236, 228, show());
		assertEquals(requests + 16, host.tiles.requests());
		assertEquals(16, cached("/OSM/ROAD/", 12));
		assertTrue(Host.texts(vodilka.status).contains("(RutOsm_12)"));

		// zoom in: the next layer is downloaded
		vodilka.uiHandler.sendEmptyMessage(Vodilka.ITEM_ZOOM_IN);
		show(13);
		assertEquals(13, vodilka.mapRasterController.getFromInternetLayer());
		assertEquals(16, cached("/OSM/ROAD/", 13));

		// network off: back at layer 12 the cached tiles show and nothing is requested
		Vodilka.networkHandler.sendEmptyMessage(226);
		show();
		requests = host.tiles.requests();
		vodilka.uiHandler.sendEmptyMessage(Vodilka.ITEM_ZOOM_OUT);
		assertColour(240, 236, 228, show(12));
		assertEquals(12, vodilka.mapRasterController.getFromInternetLayer());
		assertEquals(requests, host.tiles.requests());

		// back to the raster map
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_raster_map);
		show();
		assertFalse(Vodilka.gbFromInternet);
		assertTrue(vodilka.drawView.isDefaultMap());
	}
}

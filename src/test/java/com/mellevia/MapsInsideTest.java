/*
 * Opens a raster folder holding a general map and a more detailed map inside it. By scanning
 * rendered pixels, it checks that the inner-maps setting draws a red frame on the detailed map's
 * bounds and that the frame is gone when the setting is off. red() renders the view into an
 * offscreen bitmap, so it can be called after each menu pick.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import com.mellevia.ui.MenuManager;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsInsideTest extends JobTest {
	// the box around the red pixels the screen shows, empty if none
	Rect red() {
		Bitmap screen = Bitmap.createBitmap(vodilka.drawView.getWidth(), vodilka.drawView.getHeight(), Bitmap.Config.ARGB_8888);
		vodilka.drawView.draw(new Canvas(screen));
		Host.idle(0.2);
		// The box starts inverted, left at the width and right at 0, so it stays empty when no
		// pixel is red. Right and bottom are inclusive pixel indices, so a single red column or
		// row also reads as empty.
		Rect box = new Rect(screen.getWidth(), screen.getHeight(), 0, 0);
		for (int x = 0; x < screen.getWidth(); x++)
			for (int y = 0; y < screen.getHeight(); y++)
				if (screen.getPixel(x, y) == Color.RED)
					box.set(Math.min(box.left, x), Math.min(box.top, y), Math.max(box.right, x), Math.max(box.bottom, y));
		return box;
	}

	@Test
	public void framesTheMoreDetailedMapsOfTheFolder() throws IOException {
		File folder = new File(vodilka.contentPath, "region");
		Host.mapImage(new File(folder, "general.png"), 400, 400, 55.2, 37.0, 55.0, 37.4);
		Host.mapImage(new File(folder, "detail.png"), 400, 400, 55.12, 37.16, 55.08, 37.24);
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_raster_folder);
		Host.chooseFile("region", false);
		Host.idle(2);
		assertTrue(red().isEmpty());

		host.pick(MenuManager.MENU_SETTINGS_ID, R.string.menu_settings_map_inside_off);
		// Picking the entry named for the off state turns the setting on.
		assertTrue(Vodilka.gbShowInsideMaps);
		// a red frame along the edges of the detailed map
		Rect frame = red();
		Point northWest = vodilka.drawView.getWndPointFromGeog(55.12, 37.16);
		Point southEast = vodilka.drawView.getWndPointFromGeog(55.08, 37.24);
		// The frame's edges may be up to 2 px from the corners getWndPointFromGeog gives for the
		// detailed map's north-west and south-east.
		assertEquals(northWest.x, frame.left, 2);
		assertEquals(northWest.y, frame.top, 2);
		assertEquals(southEast.x, frame.right, 2);
		assertEquals(southEast.y, frame.bottom, 2);

		host.pick(MenuManager.MENU_SETTINGS_ID, R.string.menu_settings_map_inside_on);
		assertTrue(red().isEmpty());
	}
}

/*
 * Switches to online tiles, turns on map creation under the name walk, saves the tiles in view,
 * finishes the map, and then opens it from its own files with the network off. show idles and lays
 * out the screen between steps. longPress finds a map button by the resource its drawable was
 * created from. tiles counts the saved .jpg files under a folder. The last check compares the tile
 * request count before and after opening, so nothing may be fetched online.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.mellevia.ui.MenuManager;
import com.mellevia.utils.Icons;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Job 2: save the tiles I view into a named offline map (111, 112 method view, 240/241, finish 112), open it offline
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveViewedTilesTest extends JobTest {
	void show() {
		Host.idle(1);
		Host.screen(vodilka);
	}

	// long-presses the button on the map that shows this icon
	void longPress(int icon) {
		// Only ImageView children are checked; the first whose drawable came from the given icon
		// is long-pressed, and if none is found the test fails.
		for (int i = 0; i < vodilka.mapHolder.getChildCount(); i++) {
			View button = vodilka.mapHolder.getChildAt(i);
			if (button instanceof ImageView && shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId() == icon) {
				button.performLongClick();
				Host.idle(0.5);
				return;
			}
		}
		throw new AssertionError("no button " + icon);
	}

	long tiles(File folder) throws IOException {
		// A missing folder counts as 0, so the wait loop can poll before saving has created it.
		return folder.exists() ? Files.walk(folder.toPath()).filter(p -> p.toString().endsWith(".jpg")).count() : 0;
	}

	@Test
	public void savesViewedTilesAndOpensTheMapOffline() throws IOException {
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_from_internet);
		show();
		host.tools(R.string.menu_map_create_on);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.filename_Base)).setText("walk");
		Host.click(R.id.button_save);
		show();
		assertTrue(Vodilka.gbMapCreateFromInternet);

		// start saving: the tiles in view go into the named map
		longPress(Icons.infoMapCreateStart);
		show();
		assertEquals(vodilka.getString(R.string.save_tile_start), Host.texts(ShadowToast.getLatestToast().getView()).replace("|", ""));
		// the tiles are saved on background threads in real time: give them up to 10 s
		File tiles = new File(vodilka.contentPath, "walk/walk-(RelGg_12).TIL");
		// The loop stops as soon as 16 tiles are on disk.
		for (int i = 0; i < 100 && tiles(tiles) < 16; i++)
			show();
		longPress(Icons.infoMapCreateStop);
		// Finishing writes the map's .nct and .nci files next to the tile folder; both are checked
		// below.
		host.tools(R.string.menu_finish);
		show();
		File map = new File(vodilka.contentPath, "walk/walk-(RelGg_12)_TIL.nct");
		assertTrue(map.exists());
		assertTrue(new File(vodilka.contentPath, "walk/walk-(RelGg_12)_TIL.nci").exists());
		// Exactly 16 shows that no tiles were added after the stop.
		assertEquals(16, tiles(tiles));

		// network off: the named map opens from its files
		Vodilka.networkHandler.sendEmptyMessage(226);
		// The request count is read before opening, and it must be unchanged afterwards, so the
		// map's tiles came from disk.
		int requests = host.tiles.requests();
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_raster_file);
		Host.clickRow(R.id.file_list, "walk");
		Host.chooseFile(map.getName(), false);
		show();
		// The stored path can hold a doubled slash, so it is collapsed before the comparison.
		assertEquals(map.getPath(), vodilka.mapRasterController.getCurrentMap().replace("//", "/"));
		assertTrue(vodilka.mapRasterController.IsTile());
		assertTrue(Host.texts(vodilka.status).contains("walk-(RelGg_12)_TIL"));
		// The colour check reuses BrowseOnlineMapsTest's helper on the screen drawn from the
		// offline map.
		BrowseOnlineMapsTest.assertColour(215, 195, 150, Host.screen(vodilka));
		assertEquals(requests, host.tiles.requests());
	}
}

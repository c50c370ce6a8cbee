/*
 * Downloads the rectangle shown on the map from internet tiles into a new map named block, one
 * layer deeper than the view. It then opens that map from its files with the network off. Request
 * counts from the TileServer tie every stored tile to exactly one download, and the closing screen
 * colour shows the saved tiles are drawn.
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
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Job 3: download the rectangle on the map into a named map one layer deeper (112, 113 rectangle, 240), open it offline
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadRectangleTest extends JobTest {
	void show() {
		Host.idle(1);
		Host.screen(vodilka);
	}

	String toast() {
		// With no toast yet this gives an empty string, which the wait loop below reads as not
		// done.
		return ShadowToast.getLatestToast() == null ? "" : Host.texts(ShadowToast.getLatestToast().getView());
	}

	@Test
	public void downloadsTheRectangleAndOpensItOffline() throws Exception {
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_from_internet);
		show();
		host.tools(R.string.menu_map_create_on);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.filename_Base)).setText("block");
		Host.click(R.id.button_save);
		show();
		// the method row names the current method: screen view; now the rectangle
		host.tools(R.string.menu_map_method_view);
		assertTrue(Vodilka.gbTileSaveRectangle && Vodilka.gbTileSaveRectangleOk);

		// the start button asks for the name and the layer: one deeper than the view
		View startButton = null;
		for (int i = 0; i < vodilka.mapHolder.getChildCount(); i++) {
			View child = vodilka.mapHolder.getChildAt(i);
			// The start button is found among the map holder's children by the icon resource its
			// drawable was created from.
			if (child instanceof ImageView && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId() == Icons.infoMapCreateStart)
				startButton = child;
		}
		startButton.performLongClick();
		Host.idle(0.5);
		Host.click(R.id.radio_layer2);
		// the view loads its own tiles in the background: the count is taken once they have stopped coming
		int requests;
		// Repeats until the count stays the same across about 2.5 s, so the view's own downloads
		// are not counted as part of the rectangle.
		do {
			requests = host.tiles.requests();
			Host.idle(0.5);
			Thread.sleep(2000);
		} while (requests != host.tiles.requests());
		Host.click(R.id.button_save);
		// the download runs in the background: wait for its message, at most a minute
		for (int i = 0; i < 240 && toast().isEmpty(); i++) {
			Thread.sleep(250);
			Host.idle(0.5);
		}
		assertEquals(vodilka.getString(R.string.rectangle_tile_saved) + "|", toast());
		// the rectangle grows to at least 8 x 8 tiles; every tile downloaded is in the map
		long tiles = Files.walk(new File(vodilka.contentPath, "block/block-(RelGg_13).TIL").toPath())
				.filter(p -> p.toString().endsWith(".jpg")).count();
		assertTrue(tiles >= 64);
		// Every request after the baseline stored one tile, with no repeats and no extra
		// downloads.
		assertEquals(requests + tiles, host.tiles.requests());
		File map = new File(vodilka.contentPath, "block/block-(RelGg_13)_TIL.nct");
		assertTrue(map.exists() && new File(vodilka.contentPath, "block/block-(RelGg_13)_TIL.nci").exists());

		// finish; network off: the map opens from its files at layer 13
		host.tools(R.string.menu_finish);
		Vodilka.networkHandler.sendEmptyMessage(226);
		show();
		requests = host.tiles.requests();
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_raster_file);
		Host.clickRow(R.id.file_list, "block");
		Host.chooseFile(map.getName(), false);
		show();
		// Double slashes in the returned path are collapsed before the comparison.
		assertEquals(map.getPath(), vodilka.mapRasterController.getCurrentMap().replace("//", "/"));
		assertEquals(13, vodilka.mapRasterController.getFromInternetLayer());
		// Same colour as the relief tiles in BrowseOnlineMapsTest, now drawn from the saved files.
		BrowseOnlineMapsTest.assertColour(215, 195, 150, Host.screen(vodilka));
		assertEquals(requests, host.tiles.requests());
	}
}

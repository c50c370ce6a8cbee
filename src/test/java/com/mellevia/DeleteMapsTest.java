/*
 * Sets up a map folder with two images covering given coordinates and a tile store, then opens the
 * folder. Through the map tools it deletes one map, a folder that only shares a name prefix, the
 * folder in use and the whole store. After each deletion it checks the files and the map in use.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mellevia.ui.MenuManager;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeleteMapsTest extends JobTest {
	// map tools, the delete row, then yes once the file manager (if any) is answered
	void delete(int row, String... choice) {
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_tools);
		Host.clickRow(R.id.data_list, vodilka.getString(row));
		// All choices but the last are clicked in the file list, e.g. a folder to enter; the last
		// is picked as the file. With none, as for the store, the yes button follows at once.
		for (int i = 0; i < choice.length; i++)
			if (i < choice.length - 1)
				Host.clickRow(R.id.file_list, choice[i]);
			else
				Host.chooseFile(choice[i], false);
		Host.click(R.id.button_yes_two);
		// Gives the deletion and any change of map time to take effect before the checks.
		Host.idle(2);
	}

	@Test
	public void deletesAMapItsFolderAndTheTileStore() throws IOException {
		File folder = new File(vodilka.contentPath, "region");
		Host.mapImage(new File(folder, "general.png"), 400, 400, 55.2, 37.0, 55.0, 37.4);
		Host.mapImage(new File(folder, "detail.png"), 400, 400, 55.12, 37.16, 55.08, 37.24);
		File store = new File(vodilka.contentPath, "0.5-ONLINE");
		Host.mapImage(new File(store, "2024-05-01/GOOGLE/PHOTO/moscow.png"), 400, 400, 55.2, 37.0, 55.0, 37.4);
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_raster_folder);
		Host.chooseFile("region", false);
		Host.idle(2);
		assertEquals("general", vodilka.mapRasterController.getCurrentMapName());

		// a map with its calibration; the map in use stays
		delete(R.string.menu_map_delete_map, "region", "detail.png");
		assertFalse(new File(folder, "detail.png").exists());
		assertFalse(new File(folder, "detail_png.nci").exists());
		assertTrue(new File(folder, "general.png").exists());
		assertEquals("general", vodilka.mapRasterController.getCurrentMapName());

		// a folder whose name begins the map's folder name: the map in use stays
		new File(vodilka.contentPath, "reg").mkdir();
		// "reg" is a string prefix of "region", yet the map in use must survive.
		delete(R.string.menu_map_delete_folder, "reg");
		assertEquals("general", vodilka.mapRasterController.getCurrentMapName());
		// the folder of the map in use: the world map replaces it
		delete(R.string.menu_map_delete_folder, "region");
		assertFalse(folder.exists());
		assertEquals("_WORLD_", vodilka.mapRasterController.getCurrentMap());
		assertTrue(vodilka.drawView.isDefaultMap());

		delete(R.string.menu_map_delete_store);
		assertFalse(store.exists());
	}
}

/*
 * Drives the tile download and naming code directly against a temporary folder, without the app
 * screen. One test counts how many failed tiles a rectangle download skips. Another checks that a
 * second, smaller download inside a saved block leaves the block's extent as it was, and the last
 * checks the file name an OSM tile gets.
 */
package com.mellevia.tile;

import static org.junit.Assert.assertEquals;

import com.mellevia.structures.FromInternetSettings;
import com.mellevia.structures.POINT2R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rectangleDownloadSkipsFailedTilesUpToOneInTen() {
		// AsyncTasks run at once on the calling thread, so each download has failed before the
		// next check.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FromInternetSettings settings = new FromInternetSettings();
		// type 2 has no tile server address, so every download fails at once
		settings.iDataTipe = 2;
		TileGetRectangle rectangle = new TileGetRectangle();
		POINT2R point = new POINT2R(55.75, 37.61);
		int tiles = rectangle.startGetRectangle(point, point, tmp.getRoot().getPath(), settings);
		assertEquals(81, tiles);
		// 81 / 10 is 8 in integer division: eight failures are skipped with 1, and the ninth gives
		// -1.
		for (int i = 0; i < tiles / 10; i++)
			assertEquals(1, rectangle.getDownload());
		assertEquals(-1, rectangle.getDownload());
	}

	@Test
	public void aRectangleInsideTheSavedBlockKeepsTheBlock() {
		FromInternetSettings settings = new FromInternetSettings();
		settings.iDataTipe = 2;
		settings.iLayer = 13;
		String folder = tmp.getRoot().getPath() + "/block.TIL";
		TileData saved = new TileData(), merged = new TileData();
		TileDownload download = new TileDownload();
		download.initGetRectangle(new POINT2R(56.0, 37.3), new POINT2R(55.5, 37.9), folder, settings);
		download.finishGetRectangle();
		TileFileTools.getTileData(folder, saved);
		// the saved block starts before this rectangle and ends after it
		download = new TileDownload();
		POINT2R point = new POINT2R(55.75, 37.61);
		download.initGetRectangle(point, point, folder, settings);
		download.finishGetRectangle();
		TileFileTools.getTileData(folder, merged);
		// The four extent fields are compared as one string so a failure shows them all.
		assertEquals(saved.iNumX + " " + saved.iNumY + " " + saved.iColumnCount + " " + saved.iRowCount,
				merged.iNumX + " " + merged.iNumY + " " + merged.iColumnCount + " " + merged.iRowCount);
	}

	@Test
	public void osmTilesNamedBySourceLieInTheTileFolder() {
		TileTools tools = new TileTools();
		String folder = tmp.getRoot().getPath() + "/osm.TIL";
		tools.initBlockFileNameLoop(folder, 12, 10, FromInternet.DFN_SOURCE, false);
		// The tile lies directly in the folder, named from the two numbers passed.
		assertEquals(folder + "/o5_7.png", tools.GetBlockFileNameLoop(5, 7));
	}
}

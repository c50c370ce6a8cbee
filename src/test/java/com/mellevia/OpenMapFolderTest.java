/*
 * Builds two map folders of calibrated images in the content folder, one with no saved view and
 * one with a folder_settings.fld, and opens each through the map menu's folder entry. The first
 * folder checks the centred opening, coordinates printed in whole seconds, and that a self-closing
 * info box leaves a later question open. The second checks that the saved map, centre, scale and
 * heading line come back, and that leaving the first folder wrote that folder's own view file.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.mellevia.ui.MenuManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OpenMapFolderTest extends JobTest {
	// the screen draws the map view
	void draw() {
		// Draws the view into an offscreen bitmap of its size so its drawing code runs without a
		// window.
		vodilka.drawView.draw(new Canvas(Bitmap.createBitmap(vodilka.drawView.getWidth(), vodilka.drawView.getHeight(),
				Bitmap.Config.ARGB_8888)));
		Host.idle(0.2);
	}

	void openFolder(String name) {
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_raster_folder);
		Host.chooseFile(name, false);
		Host.idle(2);
		draw();
	}

	@Test
	public void opensTheGeneralMapOrTheSavedViewOfAFolder() throws IOException, InterruptedException {
		File region = new File(vodilka.contentPath, "region");
		// general spans 47.5 to 47.3 N and 37.0 to 37.4 E, so its centre is 47.4, 37.2; detail
		// covers a far smaller area inside it.
		Host.mapImage(new File(region, "general.png"), 400, 400, 47.5, 37.0, 47.3, 37.4);
		Host.mapImage(new File(region, "detail.png"), 400, 400, 47.42, 37.16, 47.38, 37.24);
		File city = new File(vodilka.contentPath, "city");
		File street = Host.mapImage(new File(city, "street.png"), 400, 400, 56.02, 38.0, 56.0, 38.04);
		Files.write(new File(city, "folder_settings.fld").toPath(), ("FileName " + street.getPath() + "\r\nCenterX 100\r\n"
				+ "CenterY 300\r\nCenterLat 56.015\r\nCenterLon 38.01\r\nScale 2.0\r\nMapRotation 0\r\nShowHeadingLine 1\r\n"
				+ "Navy 0\r\n").getBytes(StandardCharsets.US_ASCII));

		// no saved view: the least detailed map of the folder, centred
		openFolder("region");
		assertEquals("general", vodilka.mapRasterController.getCurrentMapName());
		assertTrue(vodilka.mapRasterController.IsCalibrated());
		assertEquals(47.4, vodilka.drawView.getMapCenterGeog().lat, 0.01);
		assertEquals(37.2, vodilka.drawView.getMapCenterGeog().lon, 0.01);
		// in whole seconds: 47.4 N is 47°24'00"
		assertEquals("47°24'00\" N  37°12'00\" E|", Host.texts(vodilka.status));
		// the map point there: its description is in whole seconds as well
		host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_settings_center_crosshair_off);
		host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_points_set_map_point);
		host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_settings_center_crosshair_on);
		host.press(47.4, 37.2, 1.2);
		Host.popup(vodilka.getString(R.string.menu_info));
		// 37.2° is 37°12', as 0.2 × 60 = 12; here the degrees of longitude are padded to three
		// digits.
		assertEquals("47°24'00\" N\n037°12'00\" E",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageText)).getText().toString().trim());
		// the info closes itself after 10 s, and only itself: a question asked meanwhile stays
		Dialog info = ShadowDialog.getLatestDialog();
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_tools);
		Host.clickRow(R.id.data_list, vodilka.getString(R.string.menu_map_delete_map));
		Host.clickRow(R.id.file_list, "region");
		Host.chooseFile("detail.png", false);
		Dialog question = ShadowDialog.getLatestDialog();
		// A real 10.5 s sleep passes the 10 s mark, then the idle runs the pending close.
		Thread.sleep(10500);
		Host.idle(0.5);
		assertFalse(info.isShowing());
		assertTrue(question.isShowing());
		// Cancels the question so detail.png stays.
		Host.click(R.id.button_cancel_two);

		// the saved view of the other folder: its map, centre, zoom and heading line
		openFolder("city");
		assertEquals("street", vodilka.mapRasterController.getCurrentMapName());
		// The scale comes exactly from the file's Scale 2.0.
		assertEquals(2.0, vodilka.mapRasterController.GetScale(), 0);
		assertEquals(56.015, vodilka.drawView.getMapCenterGeog().lat, 0.0005);
		assertEquals(38.01, vodilka.drawView.getMapCenterGeog().lon, 0.0005);
		assertTrue(Vodilka.gbShowHeadingLine);
		// leaving the first folder saved its view
		String saved = new String(Files.readAllBytes(new File(region, "folder_settings.fld").toPath()), "windows-1251");
		// The view file is read as windows-1251; it names general.png, the map that was open.
		assertTrue(saved, saved.startsWith("FileName " + new File(region, "general.png").getPath()));
	}
}

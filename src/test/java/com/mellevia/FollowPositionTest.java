/*
 * Checks that a locked map follows GPS fixes. It loads a folder of two adjoining blank raster maps
 * and turns on map rotation, the heading line and the compass through the settings menu. It then
 * locks the screen and drives east, checking that the position stays centred and that the map
 * turns so the heading line points up. It also checks that an orientation sensor event sets the
 * compass azimuth, that crossing the first map's east edge opens the neighbouring map, and that
 * the compass resets when it is switched off.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.mellevia.draw_view.DrawView;
import com.mellevia.ui.MenuManager;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FollowPositionTest extends JobTest {
	/**
	 * Starts from the real clock, and each drive() moves the fix time on by one second.
	 */
	long time = System.currentTimeMillis();

	// driving east at 20 m/s
	void drive(double lat, double lon) {
		// Speed 20 m/s with course 90, which is due east.
		host.fix(lat, lon, 20, 90, time += 1000);
		host.drawMap();
	}

	float compass() throws Exception {
		// compassAzimuth is private to DrawView, so it is read by reflection.
		Field azimuth = DrawView.class.getDeclaredField("compassAzimuth");
		azimuth.setAccessible(true);
		return azimuth.getFloat(vodilka.drawView);
	}

	@Test
	public void lockedMapFollowsThePositionTurnsWithItAndShowsTheCompass() throws Exception {
		File folder = new File(vodilka.contentPath, "region");
		Host.mapImage(new File(folder, "general.png"), 400, 400, 55.2, 37.1, 55.05, 37.4);
		// The two maps share the 37.4 meridian as their common edge, with "general" to the west
		// and "east" to the east.
		Host.mapImage(new File(folder, "east.png"), 400, 400, 55.2, 37.4, 55.05, 37.69);
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_raster_folder);
		Host.chooseFile("region", false);
		Host.idle(2);
		host.drawMap();
		SensorManager sensors = (SensorManager) vodilka.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		// Picking the "off" rows switches each option on, as the assertion that follows confirms;
		// the compass row picked here is later undone by its "on" row.
		host.pick(MenuManager.MENU_SETTINGS_ID, R.string.menu_settings_map_rotation_off);
		host.pick(MenuManager.MENU_SETTINGS_ID, R.string.menu_settings_heading_off);
		host.pick(MenuManager.MENU_SETTINGS_ID, R.string.menu_settings_compass_off);
		assertTrue(Vodilka.gbMapRotation && Vodilka.gbShowHeadingLine);

		host.pressButton(Vodilka.ITEM_LOCK);
		assertTrue(Vodilka.gbScreenLocked);
		// after a few fixes the position is known and stays in the centre
		for (int i = 5; i >= 0; i--)
			drive(55.125, 37.25 - i / 256.0);
		assertEquals(55.125, vodilka.drawView.getMapCenterGeog().lat, 0.001);
		assertEquals(37.25, vodilka.drawView.getMapCenterGeog().lon, 0.001);
		// 55.125 degrees is 55°07'30" and 37.25 degrees is 37°15'00".
		assertEquals("55°07'30\" N  37°15'00\" E|", Host.texts(vodilka.status));
		// heading east the map turns a quarter: east is up, and so is the heading line
		assertEquals(3, vodilka.drawView.getMapRotation());
		Bitmap screen = host.drawMap();
		Point at = vodilka.drawView.getWndPointFromGeog(55.125, 37.25);
		assertNotEquals(Color.BLACK, screen.getPixel(at.x, at.y - 60));
		// The blank PNG is black, so a non-black pixel 60 px above the position shows the heading
		// line drawn upward, and black 20 px to the side shows the line is only there.
		assertEquals(Color.BLACK, screen.getPixel(at.x + 20, at.y - 60));

		// the compass shows the azimuth of the device's orientation sensor
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(orientation, new float[] { 45, 0, 0 }).build());
		// The first value of an orientation event is the azimuth, here 45 degrees.
		assertEquals(45, compass(), 0);

		// past the map's east edge the next map opens
		for (int i = 0; i < 4; i++)
			drive(55.125, 37.39 + i * 0.005);
		Host.idle(2);
		host.drawMap();
		assertEquals("east", vodilka.mapRasterController.getCurrentMapName());

		host.pick(MenuManager.MENU_SETTINGS_ID, R.string.menu_settings_compass_on);
		// The "on" row switches the compass off again, and its azimuth then reads -1.
		assertEquals(-1, compass(), 0);
	}
}

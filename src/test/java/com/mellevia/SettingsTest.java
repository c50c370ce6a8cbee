/*
 * Walks through every row of the settings menu, changing each setting and checking its visible
 * effect, then checks that the changes survive an exit and a reload. Each row's label names the
 * current value, and picking the row switches it; "Sound: on" becomes "Sound: off", for example.
 * The setup gives the emulated phone a device id and an orientation sensor so those rows have
 * something to show. pick drives the menu, lockSounds tests whether sound is on, and settings()
 * flattens the persisted state into one string for the before-and-after comparison.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.mellevia.ui.MenuManager;
import com.mellevia.ui.SoundManager;
import com.mellevia.utils.Flags;
import com.mellevia.utils.FormaTer;
import com.mellevia.utils.Icons;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends JobTest {
	/**
	 * The device id reported by the telephony shadow; it appears as a settings row and again in
	 * the device-id dialog.
	 */
	static final String ID = "356938035643809";

	@Override
	@Before
	public void start() throws Exception {
		// a phone that tells its device id
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// READ_PHONE_STATE is granted just before, so the app is allowed to read the id set here.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(ID);
		// and has an orientation sensor for the compass
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		// Called last so the activity launches with the id and the sensor already in place.
		super.start();
	}

	// the settings row with that text
	void pick(String row) {
		// The menu opens through the activity's shadow; 0.2 s of idle lets the list appear before
		// the row is matched by its exact text.
		shadowOf(vodilka).clickMenuItem(MenuManager.MENU_SETTINGS_ID);
		Host.idle(0.2);
		Host.clickRow(R.id.data_list, row);
	}

	boolean lockSounds() throws ReflectiveOperationException {
		// mSoundPool is a private field, so reflection reaches it; the pool's shadow records which
		// resources were played.
		Field pool = SoundManager.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(vodilka.soundManager));
		// Cleared first so that only the sounds triggered by the two messages below count.
		sounds.clearPlayed();
		vodilka.uiHandler.sendEmptyMessage(Vodilka.ITEM_LOCK);
		vodilka.uiHandler.sendEmptyMessage(Vodilka.ITEM_LOCK);
		Host.idle(0.2);
		// True means sound is enabled: it holds at the start, and it becomes false once "Sound:
		// on" has been picked.
		return sounds.wasResourcePlayed(R.raw.lock);
	}

	// what the settings hold
	String settings() {
		// Joins the flags, coordinate format, screen mode, the four static booleans (printed back
		// to back), the road mode and toll, and the internet data type. Equal strings before and
		// after the reload mean that every one of these values came back.
		return vodilka.flags + " " + Vodilka.formatCoord + " " + vodilka.screenMode + " " + Vodilka.gbNavy + Vodilka.gbMapRotation
				+ Vodilka.gbShowHeadingLine + Vodilka.gbShowInsideMaps + " " + vodilka.carRouteSettings.roadMode
				+ vodilka.carRouteSettings.roadToll + " " + vodilka.fromInternetSettings.iDataTipe;
	}

	@Test
	public void changesEachSettingAndKeepsThem() throws ReflectiveOperationException, IOException {
		SensorManager sensors = (SensorManager) vodilka.getSystemService(Context.SENSOR_SERVICE);
		assertTrue(lockSounds());
		pick("Units: kilometres");
		// The row read "kilometres", so picking it switched the unit to nautical miles, and speed
		// now shows knots.
		assertEquals("Speed|0.0|||kn|", Host.texts(vodilka.infoViews[1]));
		// The current bitmaps are kept so the test can check, by identity, that new colours
		// rebuild them.
		Bitmap position = Icons.bmpCurPositionRun, point = Icons.bmpWayPoint;
		pick("Colors");
		Host.click(R.id.radio_blue_position);
		Host.click(R.id.radio_green_point);
		Host.click(R.id.radio_blue_track);
		Host.click(R.id.button_save);
		// The three indices are joined into one string: here blue gives 3 and green gives 2.
		assertEquals("323", "" + Flags.colorSettings.positionColorIndex + Flags.colorSettings.wayPointColorIndex
				+ Flags.colorSettings.trackColorIndex);
		assertTrue(position != Icons.bmpCurPositionRun && point != Icons.bmpWayPoint);
		pick("Car route settings");
		Host.click(R.id.radio_road_car);
		Host.click(R.id.radio_road_toll);
		Host.click(R.id.button_save);
		pick("Map rotation: off");
		pick("Compass: off");
		// Turning the compass on registers compassListener with the sensor manager; that is why
		// the setup added an orientation sensor.
		assertTrue(shadowOf(sensors).hasListener(vodilka.compassListener));
		pick("Heading line: off");
		// the title shows the map centre, as after a move of the map, and takes the new format at once
		vodilka.uiHandler.sendEmptyMessage(220);
		pick("Degrees, minutes, seconds");
		Host.click(R.id.radio_3);
		Host.click(R.id.button_save);
		// radio_3 stores coordinate format 2, the "Degrees" of the final row, and the title is
		// redrawn in that format without a new map move.
		assertEquals(FormaTer.coorToString(vodilka.drawView.getMapCenterGeog().lat, vodilka.drawView.getMapCenterGeog().lon, 2)
				+ "|", Host.texts(vodilka.status.findViewById(R.id.titleMap)));
		pick("Sound: on");
		// Sound is now off, so the lock plays nothing.
		assertFalse(lockSounds());
		pick("Screen: auto");
		Host.click(R.id.radio_2);
		Host.click(R.id.button_save);
		pick("Auto suspend: on");
		// The "Auto suspend: on" row switched suspension off, so the window keeps the screen on.
		assertTrue(shadowOf(vodilka.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		pick("Exit confirmation: on");
		pick("Google relief");
		Host.click(R.id.radio_from_open_street);
		Host.click(R.id.button_save);
		// The screen dialog's radio_2 gives a landscape request.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, vodilka.getRequestedOrientation());
		pick("Center crosshair: off");
		pick("Cursor: wide");
		// Picking "Cursor: wide" sets the slim cursor.
		assertTrue(Icons.mbCursorSlim);
		pick("Map inside: off");
		pick("SD card: on");
		// The row that carries the device id opens a dialog showing the id and its registration
		// state.
		pick(ID);
		assertEquals("Device id|" + ID + " This device is not registered|  OK|",
				Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		// The dialog is cancelled so it does not cover the rows picked next.
		ShadowDialog.getLatestDialog().cancel();
		// autolock: a while after the last touch on the map, the map locks on my position
		pick("Auto lock: off");
		Host.press(vodilka.drawView, 10, 10, 0);
		// The touch at 10, 10 starts the idle period. Fixes then follow at the start time plus 0
		// to 5000 ms, too soon for the lock. After 30 s of idle, a fix at plus 40000 ms finds the
		// lock engaged.
		for (int i = 0; i < 6; i++)
			host.fix(10, 10, 0, 0, 1700000000000L + i * 1000);
		assertFalse(Vodilka.gbScreenLocked);
		Host.idle(30);
		host.fix(10, 10, 0, 0, 1700000040000L);
		assertTrue(Vodilka.gbScreenLocked);
		// Every row picked above now reads the opposite value; "Bluetooth GPS" and "Info fields"
		// were never picked and keep their labels.
		assertEquals("Units: nautical miles|Colors|Car route settings|Map rotation: on|Compass: on|Heading line: on|"
				+ "Bluetooth GPS: off|Degrees|Info fields|Auto lock: on|Sound: off|Screen: landscape|Auto suspend: off|"
				+ "Exit confirmation: off|OpenStreetMap road|Center crosshair: on|Cursor: slim|Map inside: on|SD card: off|"
				+ ID + "|Cancel|", host.menuRows(MenuManager.MENU_SETTINGS_ID));

		// BACK exits at once now; the settings are saved, the colours with the start project
		String kept = settings();
		// BACK finishes at once because exit confirmation was turned off; the half second of idle
		// lets the finish run.
		vodilka.onBackPressed();
		Host.idle(0.5);
		assertTrue(vodilka.isFinishing());
		// Every persisted field is reset so the comparison below can pass only if loadSettings
		// reads the values back from storage.
		vodilka.flags = 0;
		Vodilka.formatCoord = vodilka.screenMode = 0;
		Vodilka.gbNavy = Vodilka.gbMapRotation = Vodilka.gbShowHeadingLine = Vodilka.gbShowInsideMaps = false;
		vodilka.carRouteSettings.clear();
		vodilka.fromInternetSettings.clear();
		vodilka.loadSettings();
		assertEquals(kept, settings());
		// The colour indices are checked in the saved start project file; (?s) lets the dot in the
		// pattern span line breaks.
		String project = new String(Files.readAllBytes(Paths.get(vodilka.projectsPath(), Flags.startProjectFileName)));
		assertTrue(project, project.matches("(?s).*PositionColorIndex 3\\s+WayPointColorIndex 2\\s.*TrackColorIndex 3\\s.*"));
	}
}

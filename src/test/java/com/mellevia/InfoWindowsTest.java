/*
 * Drives the three info windows through fixes, taps, long presses and the fields dialog, and
 * checks their text after each step. shown() idles the host for a second so the windows refresh
 * before it reads them. check() toggles rows of whichever fields dialog was opened last, so it
 * must follow the menu pick that opens that dialog.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.mellevia.ui.MenuManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoWindowsTest extends JobTest {
	/**
	 * The loop adds 1000 ms to this value before each fix, so each fix comes one second after the
	 * last.
	 */
	long time = 1700000000000L;

	// what the three windows show after the next update
	String shown() {
		Host.idle(1);
		// Host.texts ends each window's text with "|", so these spaces mark only the borders
		// between windows.
		return Host.texts(vodilka.infoViews[0]) + " " + Host.texts(vodilka.infoViews[1]) + " " + Host.texts(vodilka.infoViews[2]);
	}

	// clicks the check box of a row of the fields dialog; null: of every checked row
	static void check(String text) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.info_list);
		// Each adapter item is a Map with "text" and "checked" keys. With null, every row whose
		// "checked" is true is clicked, so all checked fields are toggled in one call.
		for (int i = 0; i < list.getCount(); i++)
			if (text == null ? (Boolean) ((Map<?, ?>) list.getAdapter().getItem(i)).get("checked")
					: text.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("text")))
				list.getAdapter().getView(i, null, list).findViewById(R.id.itemCheck).performClick();
	}

	@Test
	public void tapsPicksAndChoosesTheValues() {
		// 11.1 m north a second at 36 km/h; the service publishes from the fifth fix on: 33 m in all
		for (int i = 0; i < 8; i++)
			host.fix(55.75 + i * 0.0001, 37.62, 10, 0, time += 1000);
		// "Trip time|" is ten characters, so only the first window's label is compared, not its
		// value.
		assertEquals("Trip time|", shown().substring(0, 10));
		assertEquals("Speed|36.0|||km/h|", Host.texts(vodilka.infoViews[1]));

		// a tap shows the next value not shown in another window
		vodilka.infoViews[1].performClick();
		assertEquals("Max speed|36.0|||km/h|", Host.texts(vodilka.infoViews[1]));
		vodilka.infoViews[1].performClick();
		// a long press picks one
		vodilka.infoViews[0].performLongClick();
		Host.idle(0.5);
		Host.clickRow(R.id.info_list, "Odometer");
		// The two taps moved window 1 past Speed and Max speed to Altitude, and window 0 now shows
		// the picked Odometer.
		assertEquals("Odometer|0.033|||km| Altitude|0|||m| Course|0.0°|||true|", shown());

		// the fields setting: without altitude and trip time, that window moves on to the trip distance
		host.pick(MenuManager.MENU_SETTINGS_ID, R.string.menu_settings_fields);
		check("Altitude");
		check("Trip time");
		Host.click(R.id.button_ok);
		assertEquals("Odometer|0.033|||km| Trip distance|0.033|||km| Course|0.0°|||true|", shown());

		// no field left: the timer ticks and a tap ends (a loop that never ends hangs here; GoGoTest
		// fails on it); each window keeps its value
		host.pick(MenuManager.MENU_SETTINGS_ID, R.string.menu_settings_fields);
		// check(null) clicks every field still checked, which leaves the dialog with none. The tap
		// below must still return with an empty list.
		check(null);
		Host.click(R.id.button_ok);
		vodilka.infoViews[1].performClick();
		assertEquals("Odometer|0.033|||km| Trip distance|0.033|||km| Course|0.0°|||true|", shown());
	}
}

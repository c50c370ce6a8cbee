/*
 * Checks two ways of saving a waypoint. The first starts from the map point set by a long press
 * and goes through its popup and the point editor. The second uses Create point with typed
 * degrees, minutes and seconds. Both points go into the same points file, which line reads back.
 * The second way also checks that a bad minutes field is refused while the dialog stays open.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mellevia.controllers.WayPointRecord;
import com.mellevia.structures.POINT2R;
import com.mellevia.ui.MenuManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SavePointTest extends JobTest {

	// types into a field of the point dialog
	void type(int id, String text) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
	}

	String field(int id) {
		return ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	// the points file's lines: name, latitude, longitude
	String[] line(File file, int i) throws IOException {
		// Splits line i on commas; the name keeps its quotes and the coordinates lose their
		// padding.
		String[] f = Files.readAllLines(file.toPath()).get(i).split(",");
		return new String[] { f[0], f[1].trim(), f[2].trim() };
	}

	@Test
	public void savesAMapPointAndCreatesAPoint() throws IOException {
		Host.screen(vodilka);
		host.press(-10, 20, 2.2);
		POINT2R map = new POINT2R();
		// The map point is read into its own POINT2R for the comparisons below.
		map.set(vodilka.gogo.gotoData.ptMapPoint);
		// the map point's popup saves it: the editor offers the default name, I name it
		host.press(map.lat, map.lon, 1.2);
		Host.popup(vodilka.getString(R.string.menu_save));
		assertEquals(vodilka.getString(R.string.def_point_name), field(R.id.Id_text));
		type(R.id.Id_text, "Camp");
		Host.click(R.id.button_save);
		assertEquals("Point saved|", Host.texts(ShadowToast.getLatestToast().getView()));
		// Saved points go to the file named by my_point_file in the points folder.
		File file = new File(vodilka.pointsPath(), vodilka.getString(R.string.my_point_file));
		String[] camp = line(file, 0);
		assertEquals("\"Camp\"", camp[0]);
		// The coordinates are compared to within 1e-5 degrees, about a metre, because the file
		// stores them as text with six decimals.
		assertEquals(map.lat, Double.parseDouble(camp[1]), 1e-5);
		assertEquals(map.lon, Double.parseDouble(camp[2]), 1e-5);
		// the file is open and its point draws: a tap there shows its name
		ShadowToast.reset();
		host.press(map.lat, map.lon, 0);
		assertEquals("Camp|", Host.texts(ShadowToast.getLatestToast().getView()));

		// a new point by its coordinates; a bad field is refused
		host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_point_create);
		type(R.id.Id_text, "Well");
		type(R.id.degree_int_lat, "12");
		// Seventy-five minutes is out of range, so saving shows Invalid input and the dialog stays
		// open.
		type(R.id.min_int_lat, "75");
		type(R.id.sec_lat, "0");
		type(R.id.degree_int_lon, "5");
		type(R.id.min_int_lon, "15");
		type(R.id.sec_lon, "0");
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.hem_lat)).setChecked(true);
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.hem_lon)).setChecked(false);
		Host.click(R.id.button_save);
		assertEquals("Invalid input|", Host.texts(ShadowToast.getLatestToast().getView()));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		type(R.id.min_int_lat, "30");
		Host.click(R.id.button_save);
		// 12° 30' is 12.5 and 5° 15' is 5.25. They are written with six decimals on the file's
		// second line.
		assertEquals("[\"Well\", 12.500000, -5.250000]", Arrays.toString(line(file, 1)));
		assertTrue(vodilka.wayPointController.getPointByName("Well", new WayPointRecord()));
	}
}

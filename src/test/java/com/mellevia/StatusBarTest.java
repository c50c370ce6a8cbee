/*
 * Exercises the status bar's icons and title against battery broadcasts, GPS fixes, map rotation,
 * a go-to point and a drag of the map. icon reads which drawable resource an image shows, battery
 * sends a battery broadcast and idles until it is handled, and drag feeds a touch gesture to the
 * map view. The one test uses these in order and shares the time field, so every fix's timestamp
 * is later than the one before.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mellevia.structures.POINT2R;
import com.mellevia.ui.MenuManager;
import com.mellevia.utils.FormaTer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusBarTest extends JobTest {
	/**
	 * The fix time starts here and is advanced in place by each fix, so it only increases across
	 * the test.
	 */
	long time = 1700000000000L;

	// the icon an image of the status bar shows, 0 if hidden
	int icon(int id) {
		ImageView image = (ImageView) vodilka.status.findViewById(id);
		// getCreatedFromResId gives the drawable's resource id, and a hidden image counts as 0, so
		// one assertion covers both presence and identity.
		return image.getVisibility() == View.VISIBLE ? shadowOf(image.getDrawable()).getCreatedFromResId() : 0;
	}

	void battery(int status, int level) {
		vodilka.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 200));
		// Half a second of idle lets the receiver handle the broadcast before the icon is read.
		Host.idle(0.5);
	}

	// a finger drags the map through these x at mid height; the screen draws after each move
	void drag(int... x) {
		long down = SystemClock.uptimeMillis();
		int y = vodilka.drawView.getHeight() / 2;
		for (int i = 0; i < x.length; i++) {
			// The first point is DOWN, the last is UP and those between are MOVE; a single x sends
			// only DOWN, and two x values send DOWN then UP.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == x.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share one down time and are 10 ms apart.
			vodilka.drawView.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, x[i], y, 0));
			vodilka.drawView.draw(new Canvas(Bitmap.createBitmap(vodilka.drawView.getWidth(), vodilka.drawView.getHeight(),
					Bitmap.Config.ARGB_8888)));
			Host.idle(0.2);
		}
	}

	@Test
	public void showsGpsBatteryNorthGoToAndCoordinates() throws IOException {
		assertEquals(R.drawable.gps_blue, icon(R.id.layoutGpsStatus));
		assertEquals(R.drawable.north_arrow_top, icon(R.id.layoutNorthDirection));
		assertEquals(0, icon(R.id.layoutGoTo));
		// 120 of 200 is 60 %; then charging
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 120);
		assertEquals(R.drawable.battery3, icon(R.id.layoutBatteryStatus));
		battery(BatteryManager.BATTERY_STATUS_CHARGING, 130);
		// While charging, the connected icon shows whatever the level is.
		assertEquals(R.drawable.battery_connected, icon(R.id.layoutBatteryStatus));

		// with map rotation on, going east at 36 km/h turns north to the left
		host.pick(MenuManager.MENU_SETTINGS_ID, R.string.menu_settings_map_rotation_off);
		// Each fix lies 0.0002 degrees further east, a second apart, at speed 10 and course 90; 10
		// m/s is the 36 km/h.
		for (int i = 0; i < 8; i++)
			host.fix(55.75, 37.62 + i * 0.0002, 10, 90, time += 1000);
		// After eight fixes the GPS icon has turned from blue to green.
		assertEquals(R.drawable.gps_green, icon(R.id.layoutGpsStatus));
		assertEquals(R.drawable.north_arrow_left, icon(R.id.layoutNorthDirection));

		// going to a point shows the go-to sign until it stops
		new File(vodilka.pointsPath()).mkdirs();
		try (FileWriter w = new FileWriter(new File(vodilka.pointsPath(), "home.gpx"))) {
			w.write("<?xml version=\"1.0\"?><gpx version=\"1.1\"><wpt lat=\"55.5\" lon=\"37.5\"><name>Home</name></wpt></gpx>");
		}
		host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_points_open);
		Host.chooseFile("home.gpx", false);
		host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_point_goto);
		// The point's row is matched by its name padded with spaces.
		Host.clickRow(R.id.points_list, "Home     ");
		Host.click(R.id.button_function);
		assertEquals(R.drawable.goto_status_icon, icon(R.id.layoutGoTo));
		host.pick(MenuManager.MENU_POINTS_ID, R.string.menu_stop_goto);
		assertEquals(0, icon(R.id.layoutGoTo));

		// the map dragged: the title shows its new centre
		POINT2R before = new POINT2R(vodilka.drawView.getMapCenterGeog().lat, vodilka.drawView.getMapCenterGeog().lon);
		// The finger moves from x 200 to 100 in steps of 30 or 40 pixels.
		drag(200, 170, 140, 100);
		POINT2R centre = vodilka.drawView.getMapCenterGeog();
		assertNotEquals(before.lon, centre.lon, 1);
		// The title shows the new centre in coordinate format 0.
		assertEquals(FormaTer.coorToString(centre.lat, centre.lon, 0) + "|", Host.texts(vodilka.status.findViewById(R.id.titleMap)));
	}
}

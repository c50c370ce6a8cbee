/*
 * Runs the app's outside world under Robolectric. start() must come first: it starts the HTTP
 * server, grants location, sets the compat change, creates PositionService and registers its
 * binder for bindService, and only then builds the activity. stop() takes these down in reverse
 * order. The static helpers act on the newest dialog or popup and end with idle(), so that work
 * posted by a click runs before the caller looks; the instance helpers do the same through the
 * vodilka fields that start() fills.
 */
package com.mellevia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppCompatCallbacks;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevia.position.PositionService;
import com.mellevia.ui.MenuManager;
import com.mellevia.standin.TileServer;

import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The device's part for tests and the launcher: permissions, the compat changes a device disables
 * for the app's targetSdk, the bound PositionService, the GPS fixes and the passing of time.
 */
public class Host {
	// LocationManager.BLOCK_GPS_STATUS_USAGE: a device disables it for apps that target SDK 30 or lower
	static final long BLOCK_GPS_STATUS_USAGE = 144027538L;

	/**
	 * Created before the activity so that the activity's bindService gets this service's binder.
	 */
	public ServiceController<PositionService> service;
	public ActivityController<Vodilka> controller;
	public Vodilka vodilka;
	// the tile servers' and directions service's stand-in: every HTTP request of the app goes to it
	public TileServer tiles;

	public Vodilka start() {
		try {
			// The IOException is wrapped in an unchecked exception so start() needs no throws
			// clause.
			tiles = TileServer.start();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		tiles.useAsProxy();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Set before the service and activity are created, so they see this change state from
		// their first call.
		AppCompatCallbacks.install(new long[] { BLOCK_GPS_STATUS_USAGE }, new long[0]);
		service = Robolectric.buildService(PositionService.class).create();
		// Robolectric answers a bindService for this component with the binder from the created
		// service's onBind.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PositionService.class),
				service.get().onBind(null));
		// setup() takes the activity through create, start, resume and visible.
		controller = Robolectric.buildActivity(Vodilka.class).setup();
		vodilka = controller.get();
		// One second lets the startup work and the service binding that were posted run.
		idle(1);
		return vodilka;
	}

	public void stop() {
		// The activity goes down first, then the service is unbound and destroyed, then the server
		// is stopped.
		controller.pause().stop().destroy();
		service.get().onUnbind(null);
		service.destroy();
		tiles.stop();
	}

	// runs the main looper for the given seconds of clock time, letting background tasks post back
	public static void idle(double seconds) {
		// Runs seconds times 10 steps of 100 ms, so idle(0.5) is 5 steps and idle(0.25) is 3. The
		// 5 ms sleep gives background threads real time to post, and an interrupt is ignored.
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
		}
	}

	// one GPS fix and the satellites, then a second passes
	public void fix(double lat, double lon, float speed, float course, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setSpeed(speed);
		location.setBearing(course);
		location.setAccuracy(5);
		location.setTime(time);
		ShadowLocationManager gps = shadowOf((LocationManager) vodilka.getSystemService(Context.LOCATION_SERVICE));
		// The shadow hands the location to the app's registered location listeners.
		gps.simulateLocation(location);
		// six satellites in view, five used in the fix
		GnssStatus.Builder satellites = new GnssStatus.Builder();
		for (int i = 0; i < 6; i++)
			satellites.addSatellite(GnssStatus.CONSTELLATION_GPS, 3 + i * 4, 30 + i * 2, 20 + i * 10, i * 60,
					true, true, i < 5, false, 0, false, 0);
		gps.simulateGnssStatus(satellites.build());
		// This is the second that passes after the fix.
		idle(1);
	}

	// opens a menu group with the MENU key's options menu and picks the row with that text
	public void pick(int menuId, int rowText) {
		shadowOf(vodilka).clickMenuItem(menuId);
		idle(0.2);
		// The row is found by its displayed text, which is the string resource in the current
		// locale.
		clickRow(R.id.data_list, vodilka.getString(rowText));
	}

	// clicks the row with that text in a list of the newest dialog
	public static void clickRow(int listId, String text) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(listId);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Rows may be Maps holding a "text" entry or plain objects; String.valueOf turns a
			// missing entry into "null".
			String row = String.valueOf(item instanceof Map ? ((Map<?, ?>) item).get("text") : item);
			if (row.equals(text)) {
				// getView builds a row view for the click, and the row index is passed as both the
				// position and the id.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle(0.5);
				return;
			}
			rows.append(row).append('|');
		}
		// The failure message lists every row seen, each followed by '|', so the missing text is
		// easy to diagnose.
		throw new AssertionError("no row " + text + " in " + rows);
	}

	// clicks a button of the newest dialog
	public static void click(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		idle(0.5);
	}

	// answers the file manager: picks the file or folder of the list, or types a name to save under
	public static void chooseFile(String name, boolean save) {
		// To save, the name is typed into the filename field; to open, the row is clicked; either
		// way button_pick confirms.
		if (save)
			((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.filename)).setText(name);
		else
			clickRow(R.id.file_list, name);
		click(R.id.button_pick);
	}

	// the texts a view shows, '|' after each
	public static String texts(View view) {
		// A hidden view contributes nothing, nor do its children, and a TextView's own text is
		// returned without looking further.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText() + "|";
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}

	// writes a plain PNG map and its .nci calibration (corners north-west and south-east); the device
	// reports free memory, which the program asks before it opens a map
	public static java.io.File mapImage(java.io.File png, int width, int height, double north, double west,
			double south, double east) throws java.io.IOException {
		android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
		// Both the available memory and the threshold are set to 512 MiB.
		memory.availMem = memory.threshold = 512L << 20;
		shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		png.getParentFile().mkdirs();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height,
				java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		com.mellevia.map.MapInfo info = new com.mellevia.map.MapInfo();
		// calibration y grows to the north
		info.calibrateInfo.setPtMap(0, 0, height);
		info.calibrateInfo.setPtGeog(0, new com.mellevia.structures.POINT2R(north, west));
		info.calibrateInfo.setPtMap(1, width, 0);
		info.calibrateInfo.setPtGeog(1, new com.mellevia.structures.POINT2R(south, east));
		info.calibrateInfo.setPtMap(2, 0, 0);
		info.calibrateInfo.setPtGeog(2, new com.mellevia.structures.POINT2R(south, west));
		info.m_ptMin.set(new com.mellevia.structures.POINT2R(south, west));
		info.m_ptMax.set(new com.mellevia.structures.POINT2R(north, east));
		// metres per pixel along the diagonal
		double metres = Math.hypot(north - south, (east - west) * Math.cos(Math.toRadians(south))) * 111132.56;
		info.setScale(metres / Math.hypot(width, height));
		new com.mellevia.map.MapInfoFile(com.mellevia.utils.FormaTer.GetCalibrationFileName(png.getPath()), false)
				.Save(info);
		return png;
	}

	// the display: draws the window into a bitmap; views draw, and the map loads its tiles, only when drawn
	public static android.graphics.Bitmap screen(android.app.Activity activity) {
		// The decor view must already be laid out, because createBitmap throws on a width or
		// height of zero.
		View decor = activity.getWindow().getDecorView();
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bmp));
		return bmp;
	}

	// holds a finger on a view at x, y for some seconds of real and clock time (the map's one-second
	// timer ticks meanwhile); 0 seconds is a tap
	public static void press(View view, int x, int y, double seconds) {
		long down = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		// The loop runs on wall-clock time, and each turn sleeps 100 ms and idles 100 ms of looper
		// time, so both clocks move together; with 0 seconds the loop is skipped and the press is
		// a tap.
		for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end;) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			idle(0.1);
		}
		// The up event keeps the down time and uses the current time, so the gesture lasts as long
		// as the hold.
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
				android.view.MotionEvent.ACTION_UP, x, y, 0));
		idle(0.5);
	}

	// clicks the item with that text in the popup shown on the map (DrawView's QuickAction)
	public static void popup(String item) {
		android.widget.PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A missing or dismissed popup fails the test at once.
		if (window == null || !window.isShowing())
			throw new AssertionError("no popup");
		ViewGroup items = (ViewGroup) window.getContentView().findViewById(R.id.tracks);
		for (int i = 0; i < items.getChildCount(); i++)
			if (texts(items.getChildAt(i)).equals(item + "|")) {
				items.getChildAt(i).performClick();
				idle(0.5);
				return;
			}
		throw new AssertionError("no item " + item + " in " + texts(items));
	}

	// the screen draws the map view
	public android.graphics.Bitmap drawMap() {
		android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(vodilka.drawView.getWidth(),
				vodilka.drawView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		vodilka.drawView.draw(new android.graphics.Canvas(screen));
		// Drawing can start tile loads that post back, so the looper runs briefly afterwards.
		idle(0.2);
		return screen;
	}

	// taps the map button that sends this message; it must be shown
	@SuppressWarnings("unchecked")
	public void pressButton(int message) throws ReflectiveOperationException {
		// drawItems is private to DrawView and is read by reflection; only a visible item with the
		// given message is pressed.
		java.lang.reflect.Field items = com.mellevia.draw_view.DrawView.class.getDeclaredField("drawItems");
		items.setAccessible(true);
		for (com.mellevia.draw_view.DrawItem item : (java.util.List<com.mellevia.draw_view.DrawItem>) items.get(vodilka.drawView))
			if (item.getMessage() == message && item.getVisible()) {
				// The button is tapped at its centre with a zero-length press.
				press(vodilka.drawView, item.getCenterX(), item.getCenterY(), 0);
				return;
			}
		throw new AssertionError("no button " + message);
	}

	// the rows a menu group shows; the menu is closed again
	public String menuRows(int menuId) {
		shadowOf(vodilka).clickMenuItem(menuId);
		idle(0.2);
		android.app.Dialog menu = ShadowDialog.getLatestDialog();
		ListView list = (ListView) menu.findViewById(R.id.data_list);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.append(((Map<?, ?>) list.getAdapter().getItem(i)).get("text")).append('|');
		// Cancelling closes the menu so the next call opens a fresh dialog.
		menu.cancel();
		idle(0.2);
		return rows.toString();
	}

	// a finger on the map at a place
	public void press(double lat, double lon, double seconds) {
		android.graphics.Point p = vodilka.drawView.getWndPointFromGeog(lat, lon);
		press(vodilka.drawView, p.x, p.y, seconds);
	}

	// a long press on an info window picks what it shows
	public void show(int window, int field) {
		// A long click on the info window opens the list of values it can show.
		vodilka.infoViews[window].performLongClick();
		idle(0.2);
		clickRow(R.id.info_list, vodilka.getString(field));
	}

	// clicks the item with that title in the newest popup on the map
	public void popup(int title) {
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tracks);
		// Matches on the tv_title text, clicks every item whose title matches, and does not fail
		// when none matches.
		for (int i = 0; i < items.getChildCount(); i++)
			if (((TextView) items.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().equals(vodilka.getString(title)))
				items.getChildAt(i).performClick();
		idle(0.5);
	}

	// the map tools menu, one row
	public void tools(int row) {
		// The tools row opens a second list dialog, and the requested row is then clicked in that
		// one.
		pick(MenuManager.MENU_MAP_ID, R.string.menu_map_tools);
		clickRow(R.id.data_list, vodilka.getString(row));
	}
}

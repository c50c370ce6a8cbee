/*
 * Checks panning, raster zooming and the loading of a neighbour map on a folder of three
 * calibrated images. It sends synthetic touch events to the map view and presses its buttons.
 * touch() and pinch() draw a frame after every event. The assertions read the current sheet name,
 * the exact raster scale and the centre. Each step starts from the sheet, scale and centre the
 * previous one left, so the order matters.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.mellevia.ui.MenuManager;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoveAndZoomMapTest extends JobTest {
	// a finger down at the first point, moved through the others, lifted at the last; the screen
	// draws after each
	void touch(int... xy) {
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			// The first pair is ACTION_DOWN, the last ACTION_UP and any between are moves, so two
			// equal pairs make a tap. A single pair would send a down with no up.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// i steps by 2, so successive events are 20 ms apart.
			vodilka.drawView.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, action, xy[i], xy[i + 1], 0));
			host.drawMap();
		}
	}

	// two fingers on a line across the map, moved apart through the given distances between them
	void pinch(int y, int... spans) {
		long time = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		fingers[1].id = 1;
		int[] actions = new int[spans.length + 2];
		// The pointer index sits above ACTION_POINTER_INDEX_SHIFT, so these two actions concern
		// the second finger, the one with id 1.
		actions[0] = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		Arrays.fill(actions, 1, actions.length - 1, MotionEvent.ACTION_MOVE);
		actions[actions.length - 1] = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		vodilka.drawView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 160 - spans[0] / 2, y, 0));
		for (int i = 0; i < actions.length; i++) {
			// Clamping i - 1 gives the pointer-down and the first move spans[0] and the pointer-up
			// the last span. For 200, 240, 290 the five events use 200, 200, 240, 290, 290.
			int span = spans[Math.max(0, Math.min(i - 1, spans.length - 1))];
			// Both fingers stay centred on x 160, so only their distance changes and the gesture
			// has no pan part.
			at[0].x = 160 - span / 2;
			at[1].x = 160 + span / 2;
			at[0].y = at[1].y = y;
			// The event has two pointers, no meta or button state, and a precision of 1 in x and
			// y.
			vodilka.drawView.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, actions[i], 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
			host.drawMap();
		}
		// The lone ACTION_UP ends the gesture after the second finger has lifted, at the first
		// finger's last x.
		vodilka.drawView.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, at[0].x, y, 0));
		host.drawMap();
	}

	void assertMap(String name, double scale) {
		assertEquals(name, vodilka.mapRasterController.getCurrentMapName());
		// Zero tolerance means the raster scale must be exactly the expected step.
		assertEquals(scale, vodilka.mapRasterController.GetScale(), 0);
	}

	void assertCentre(double lat, double lon) {
		// 0.002° is 2 px on the general map, whose 400 px span 0.4°.
		assertEquals(lat, vodilka.drawView.getMapCenterGeog().lat, 0.002);
		assertEquals(lon, vodilka.drawView.getMapCenterGeog().lon, 0.002);
	}

	@Test
	public void dragsZoomsAndLoadsTheNeighbourMap() throws Exception {
		File folder = new File(vodilka.contentPath, "region");
		Host.mapImage(new File(folder, "general.png"), 400, 400, 55.2, 37.0, 55.0, 37.4);
		Host.mapImage(new File(folder, "detail.png"), 400, 400, 55.12, 37.2, 55.08, 37.3);
		// a neighbour sheet is found only at another scale
		Host.mapImage(new File(folder, "east.png"), 400, 400, 55.2, 37.4, 55.0, 37.79);
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_raster_folder);
		Host.chooseFile("region", false);
		Host.idle(2);
		host.drawMap();
		assertMap("general", 1);
		assertCentre(55.1, 37.2);

		// dragged 100 px to the left the map stops at its east edge, 40 px on
		int y = vodilka.drawView.getHeight() / 2;
		// At 0.001° per pixel on the general map, the 40 px the map moves shift the centre from
		// 37.2 to 37.24.
		touch(200, y, 170, y, 140, y, 100, y);
		assertMap("general", 1);
		assertCentre(55.1, 37.24);
		// a tap shows the zoom buttons: zoom in opens the more detailed map, then enlarges it
		touch(160, y, 160, y);
		host.pressButton(Vodilka.ITEM_ZOOM_IN);
		Host.idle(2);
		host.drawMap();
		assertMap("detail", 1);
		assertCentre(55.1, 37.24);
		// spreading two fingers (below the side arrows) enlarges it; a raster zoom step keeps the centre
		pinch(y + 70, 200, 240, 290);
		assertMap("detail", 2);
		assertCentre(55.1, 37.24);
		host.pressButton(Vodilka.ITEM_ZOOM_OUT);
		Host.idle(2);
		host.drawMap();
		assertMap("detail", 1);
		assertCentre(55.1, 37.24);
		host.pressButton(Vodilka.ITEM_ZOOM_OUT);
		Host.idle(2);
		host.drawMap();
		assertMap("general", 1);
		// dragged again to the east edge, the arrow there loads the map to the east
		touch(200, y, 170, y, 140, y);
		host.pressButton(Vodilka.ITEM_RIGHT);
		Host.idle(2);
		host.drawMap();
		assertEquals("east", vodilka.mapRasterController.getCurrentMapName());
	}
}

/*
 * Toggles the shadowed active network, broadcasts the connectivity change, then checks which
 * online map entries the map menu offers. Unlike the JobTest subclasses, it sets up the host
 * itself, because it also keeps the connectivity service. It also keeps the network active at
 * start, which network(true) restores. Browsing online tiles and dragging between the two offline
 * checks gives the second check a tile store to find.
 */
package com.mellevia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mellevia.ui.MenuManager;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Job 4: network changes reach the app (CONNECTIVITY_ACTION -> NetworkChangeReceiver -> 225/226); online maps are offered only with a network or a tile store
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkChangesTest {
	final Host host = new Host();
	Vodilka vodilka;
	ConnectivityManager connectivity;
	NetworkInfo network;

	@Before
	public void start() throws IOException {
		vodilka = host.start();
		connectivity = (ConnectivityManager) vodilka.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so network(true) can restore the same object the device started with.
		network = connectivity.getActiveNetworkInfo();
	}

	@After
	public void stop() {
		host.stop();
	}

	// the device's network comes or goes
	void network(boolean on) {
		// A null active network is the offline state. The broadcast lets the app notice it, and
		// idling lets the receiver run.
		shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
		vodilka.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle(0.5);
	}

	// a finger moves the map, the screen redrawn at each step
	void drag(int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		int x = vodilka.drawView.getWidth() / 2, y = vodilka.drawView.getHeight() / 2;
		vodilka.drawView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Integer division spreads dx and dy over ten equal moves: -300 gives x - 30, x - 60,
			// up to x - 300, each one drawn.
			vodilka.drawView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
			Host.screen(vodilka);
		}
		// The finger lifts 20 ms after the last move, at the full offset, and the host idles
		// before the final screen.
		vodilka.drawView.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		Host.idle(1);
		Host.screen(vodilka);
	}

	@Test
	public void offersOnlineMapsWithANetworkOrATileStore() {
		String online = vodilka.getString(R.string.menu_map_from_internet), google = vodilka.getString(R.string.menu_map_google_map);
		assertTrue(Vodilka.gbNetworkAvailable);
		// menuRows joins the row texts with "|", so appending it ties the match to the end of a
		// row.
		assertTrue(host.menuRows(MenuManager.MENU_MAP_ID).contains(online + "|"));

		// no network, no tile store: neither online maps nor Google
		network(false);
		assertFalse(Vodilka.gbNetworkAvailable);
		String rows = host.menuRows(MenuManager.MENU_MAP_ID);
		assertFalse(rows.contains(online + "|") || rows.contains(google + "|"));

		// the network is back: browse online tiles and move the map, which writes the store's map files
		network(true);
		assertTrue(Vodilka.gbNetworkAvailable);
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_from_internet);
		Host.idle(1);
		Host.screen(vodilka);
		drag(-300, -200);
		// Switching back to the raster map leaves the online map before the network goes away
		// again.
		host.pick(MenuManager.MENU_MAP_ID, R.string.menu_map_raster_map);

		// offline again: the tile store keeps online maps on offer, Google is gone
		network(false);
		rows = host.menuRows(MenuManager.MENU_MAP_ID);
		// Online maps stay on offer offline because the browsing and drag above wrote the tile
		// store.
		assertTrue(rows.contains(online + "|"));
		assertFalse(rows.contains(google + "|"));
	}
}

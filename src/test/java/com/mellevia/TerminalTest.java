/*
 * Checks that the NMEA terminal dialog lists each sentence the location service delivers, in
 * arrival order, below a placeholder line, and that it stops once closed. receive pushes a
 * sentence through the location manager's shadow and idles; shown reads every adapter item as a
 * string.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mellevia.ui.MenuManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TerminalTest extends JobTest {
	/**
	 * Complete sentences with checksum and CRLF; they are compared verbatim with the listed items,
	 * so the terminal keeps each sentence exactly as received.
	 */
	static final String GGA = "$GPGGA,120000.00,5545.000,N,03737.000,E,1,06,1.0,150.0,M,14.0,M,,*68\r\n";
	static final String RMC = "$GPRMC,120000.00,A,5545.000,N,03737.000,E,0.0,0.0,141226,,,A*5E\r\n";


	// the GPS hands a sentence over
	void receive(String sentence) {
		shadowOf((LocationManager) vodilka.getSystemService(Context.LOCATION_SERVICE)).simulateNmeaMessage(sentence, 0);
		Host.idle(0.5);
	}

	List<String> shown(ListView terminal) {
		ListAdapter lines = terminal.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lines.getCount(); i++)
			out.add(String.valueOf(lines.getItem(i)));
		// String.valueOf turns a null item into "null" instead of throwing.
		return out;
	}

	@Test
	public void showsTheSentencesAsTheyArrive() {
		host.pick(MenuManager.MENU_LOG_ID, R.string.menu_show_terminal);
		ListView terminal = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.terminal_view);
		// "..." is the only line before any sentence arrives.
		assertEquals(List.of("..."), shown(terminal));
		receive(GGA);
		assertEquals(List.of("...", GGA), shown(terminal));
		receive(RMC);
		assertEquals(List.of("...", GGA, RMC), shown(terminal));

		// closed, it shows no more
		Host.click(R.id.button_cancel);
		receive(GGA);
		// Closing clears vodilka.terminal, and the old adapter keeps its three items and gains
		// none.
		assertNull(vodilka.terminal);
		assertEquals(3, terminal.getAdapter().getCount());
	}
}

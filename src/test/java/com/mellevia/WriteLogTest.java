/*
 * Checks that starting and stopping the NMEA log writes exactly the sentences received while
 * logging, each session into its own file. second delivers one second of GGA and RMC sentences and
 * returns them, so the expected file content is built from the seconds that fall between the menu
 * picks.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.mellevia.ui.MenuManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WriteLogTest extends JobTest {
	// a sentence with its checksum, as the GPS hands it over
	static String nmea(String body) {
		// The checksum is the XOR of every character of the body, written as two uppercase hex
		// digits; a body of "A" alone gives 41.
		int sum = 0;
		for (char c : body.toCharArray())
			sum ^= c;
		return String.format("$%s*%02X\r\n", body, sum);
	}

	// the GPS's NMEA for one second
	String second(int s) {
		// The second goes into the time field as 1200ss.00; s = 4 gives 120004.00.
		String gga = nmea(String.format("GPGGA,1200%02d.00,5545.000,N,03737.000,E,1,06,1.0,150.0,M,14.0,M,,", s));
		String rmc = nmea(String.format("GPRMC,1200%02d.00,A,5545.000,N,03737.000,E,0.0,0.0,141226,,,A", s));
		for (String sentence : new String[] { gga, rmc })
			shadowOf((LocationManager) vodilka.getSystemService(Context.LOCATION_SERVICE)).simulateNmeaMessage(sentence, s);
		Host.idle(1);
		// Returned in delivery order, GGA then RMC, the order the log should hold them in.
		return gga + rmc;
	}

	String log(String name) throws IOException {
		// The log is read as US-ASCII, the character range the sentences use.
		return new String(Files.readAllBytes(new File(vodilka.contentPath, name).toPath()), "US-ASCII");
	}

	@Test
	public void writesEachLogToItsOwnFile() throws IOException {
		// Seconds 0, 3 and 5 fall outside logging and must appear in neither file.
		second(0);
		host.pick(MenuManager.MENU_LOG_ID, R.string.menu_write_log);
		Host.chooseFile("first.log", true);
		String first = second(1) + second(2);
		host.pick(MenuManager.MENU_LOG_ID, R.string.menu_stop_write_log);
		second(3);
		host.pick(MenuManager.MENU_LOG_ID, R.string.menu_write_log);
		Host.chooseFile("second.log", true);
		String again = second(4);
		host.pick(MenuManager.MENU_LOG_ID, R.string.menu_stop_write_log);
		second(5);
		assertEquals(first, log("first.log"));
		assertEquals(again, log("second.log"));
	}
}

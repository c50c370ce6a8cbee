/*
 * Drives the app against Robolectric's Bluetooth shadows. The test picks the paired receiver from
 * the device list and feeds it NMEA sentences through the shadow socket. It checks that the map
 * position, speed and course follow those sentences rather than a device fix. Finally it sends a
 * script file to the receiver. Each test gets a fresh app from Host in start and releases it in
 * stop.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.widget.ListView;

import com.mellevia.position.DeviceListActivity;
import com.mellevia.structures.positionInfo;
import com.mellevia.ui.MenuManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class BluetoothGpsTest {
	/**
	 * Written to setup.txt and expected back, byte for byte, on the receiver's side of the socket.
	 */
	static final String SCRIPT = "$PMTK220,1000*1F\r\n$PMTK314,0,1,0,1,1,5,0,0,0,0,0,0,0,0,0,0,0,0,0*2C\r\n";

	final Host host = new Host();
	Vodilka vodilka;
	BluetoothSocket socket;

	@Before
	public void start() throws IOException {
		vodilka = host.start();
		// a paired receiver and a phone; the shadow device hands out one socket for all: the receiver's end
		BluetoothAdapter adapter = ((BluetoothManager) vodilka.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		BluetoothDevice gps = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(gps).setName("GPS");
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice phone = adapter.getRemoteDevice("66:77:88:99:AA:BB");
		shadowOf(phone).setName("Phone");
		shadowOf(adapter).setBondedDevices(new LinkedHashSet<BluetoothDevice>(Arrays.asList(gps, phone)));
		// Kept so the test can write the receiver's sentences into its input and read what the app
		// sends from its output.
		socket = gps.createRfcommSocketToServiceRecord(UUID.randomUUID());
	}

	@After
	public void stop() {
		host.stop();
	}

	/**
	 * The checksum is the XOR of all body characters as two upper-case hex digits; e.g. body "A"
	 * gives "$A*41" followed by CRLF.
	 */
	static String nmea(String body) {
		int sum = 0;
		for (char c : body.toCharArray())
			sum ^= c;
		return String.format("$%s*%02X\r\n", body, sum);
	}

	@Test
	public void takesThePositionFromTheReceiverAndSendsItAScript() throws IOException {
		// the device list: both paired devices show whole in the list; the receiver is picked
		host.pick(MenuManager.MENU_SETTINGS_ID, R.string.menu_settings_bluetooth_off);
		IntentForResult started = shadowOf(vodilka).getNextStartedActivityForResult();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, started.intent).setup().get();
		ListView paired = (ListView) list.findViewById(R.id.paired_devices);
		assertEquals(2, paired.getChildCount());
		// Both rows lie within the list's height, so neither device name is cut off.
		assertTrue(paired.getChildAt(0).getTop() >= 0 && paired.getChildAt(1).getBottom() <= paired.getHeight());
		paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
		// The picker's result is handed to the main activity by hand, since the list activity was
		// built apart from it.
		shadowOf(vodilka).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		Host.idle(1);

		// three fixes 93 m apart going north at 22.4 knots; the last is 48°07.138' N 11°31' E
		OutputStream receiver = shadowOf(socket).getInputStreamFeeder();
		for (int s = 0; s < 3; s++) {
			String time = String.format("1200%02d.00", s);
			// Locale.US keeps a decimal point; s = 2 gives 4807.138, i.e. 48°07.138', and the
			// 0.05' step between fixes is about 93 m.
			String lat = String.format(Locale.US, "%.3f", 4807.038 + s * 0.05);
			// The RMC speed of 022.4 knots is what the speed view must show as 41.5 km/h (22.4 ×
			// 1.852 = 41.48).
			receiver.write((nmea("GPGGA," + time + "," + lat + ",N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,")
					+ nmea("GPRMC," + time + ",A," + lat + ",N,01131.000,E,022.4,000.0,141226,003.1,W")).getBytes("US-ASCII"));
			receiver.flush();
			Host.idle(1);
		}
		// the device's own GPS is not heard meanwhile
		host.fix(55.75, 37.62, 10, 90, 1700000000000L);
		// Degrees and minutes of the last fix: 48 + 7.138 / 60 = 48.11897°, not the 55.75 passed
		// to host.fix.
		assertEquals(48 + 7.138 / 60, vodilka.gogo.gotoData.ptFix.lat, 1e-9);
		assertEquals(11 + 31.0 / 60, vodilka.gogo.gotoData.ptFix.lon, 1e-9);
		assertEquals(positionInfo.ST_GPS_OK, vodilka.status.getLastGpsStatus());
		assertEquals("Speed|41.5|||km/h|", Host.texts(vodilka.infoViews[1]));
		assertEquals("Course|0.0°|||true|", Host.texts(vodilka.infoViews[2]));

		// the script's lines go to the receiver
		try (FileWriter w = new FileWriter(new File(vodilka.contentPath, "setup.txt"))) {
			w.write(SCRIPT);
		}
		host.pick(MenuManager.MENU_LOG_ID, R.string.menu_send_to_receiver);
		Host.chooseFile("setup.txt", false);
		InputStream sent = shadowOf(socket).getOutputStreamSink();
		// available() is taken as everything the app wrote, read in one go.
		byte[] got = new byte[sent.available()];
		sent.read(got);
		assertEquals(SCRIPT, new String(got, "US-ASCII"));
	}
}

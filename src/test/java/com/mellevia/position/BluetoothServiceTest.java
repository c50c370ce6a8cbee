/*
 * Tests BluetoothService and DeviceListActivity against Robolectric's Bluetooth shadows. A
 * connection to a bonded device must report its state changes and each received line to the
 * caller's Handler. Written bytes must reach the socket, and stopping must end with state 0. The
 * device list must show the bonded devices and start a scan when asked. A device found in that
 * scan, once clicked, must come back as the activity's result.
 */
package com.mellevia.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.mellevia.Host;
import com.mellevia.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {
	/**
	 * A sample NMEA RMC sentence. The test sends it to the service followed by CRLF.
	 */
	static final String RMC = "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A";

	final Application app = RuntimeEnvironment.getApplication();
	final BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

	@Test
	public void readsLinesFromTheReceiverAndWritesToIt() throws Exception {
		BluetoothDevice gps = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(adapter).setEnabled(true);
		// The adapter is enabled and the GPS device is its only bonded one, so connecting by that
		// address needs no discovery.
		shadowOf(adapter).setBondedDevices(Collections.singleton(gps));
		// the shadow device hands out one socket for all: the receiver's end
		BluetoothSocket socket = gps.createRfcommSocketToServiceRecord(UUID.randomUUID());
		OutputStream receiver = shadowOf(socket).getInputStreamFeeder();
		final List<String> got = new ArrayList<String>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// READ messages carry the line in obj; every other message is recorded as "state "
				// plus arg1. The list therefore keeps state changes and lines in the order they
				// arrive.
				got.add(msg.what == BluetoothService.MESSAGE_READ ? (String) msg.obj : "state " + msg.arg1);
			}
		};
		BluetoothService bt = new BluetoothService(app, handler);
		assertTrue(bt.connect(gps.getAddress()));
		// These bytes become input on the socket that the service reads from.
		receiver.write((RMC + "\r\n").getBytes("US-ASCII"));
		// the read thread runs in real time: wait for it, at most 5 s
		for (int i = 0; i < 50 && got.size() < 3; i++) {
			// The loop runs at most 50 rounds of 100 ms and ends as soon as three messages have
			// arrived.
			Thread.sleep(100);
			Host.idle(0.1);
		}
		// The two state changes must come first, then the sentence without its CRLF.
		assertEquals("[state 2, state 3, " + RMC + "]", got.toString());
		assertEquals(BluetoothService.STATE_CONNECTED, bt.getState());

		bt.write("$PMTK220,1000*1F\r\n".getBytes("US-ASCII"));
		InputStream sent = shadowOf(socket).getOutputStreamSink();
		// available() sizes the buffer to exactly the bytes the service wrote, and a single read
		// takes them all.
		byte[] buf = new byte[sent.available()];
		sent.read(buf);
		assertEquals("$PMTK220,1000*1F\r\n", new String(buf, "US-ASCII"));

		bt.stop();
		receiver.close();// ends the read thread
		Host.idle(0.2);
		// The last message to arrive must be the state 0 report.
		assertEquals("state 0", got.get(got.size() - 1));
	}

	@Test
	public void deviceListReturnsTheFoundDevice() {
		BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:33:44:55");
		BluetoothDevice found = adapter.getRemoteDevice("66:77:88:99:AA:BB");
		shadowOf(found).setName("GPS");
		// Only the first device is bonded; the named "GPS" device can appear only through
		// discovery.
		shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
		// setup() takes the activity through create, start and resume, so the bonded list is
		// already filled.
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView pairedList = (ListView) list.findViewById(R.id.paired_devices);
		assertEquals(1, pairedList.getCount());

		// Clicking the scan button must start discovery on the adapter.
		list.findViewById(R.id.button_scan).performClick();
		assertTrue(adapter.isDiscovering());
		// An ACTION_FOUND broadcast carrying the device stands for what discovery delivers. The
		// idle call then lets the receiver add the device to the new-devices list.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		Host.idle(0.1);
		ListView newList = (ListView) list.findViewById(R.id.new_devices);
		// Clicking item 0 of the new-devices list picks the found device.
		newList.performItemClick(newList.getAdapter().getView(0, null, newList), 0, 0);

		// Picking a device finishes the activity with RESULT_OK and the device's address in
		// EXTRA_DEVICE_ADDRESS.
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("66:77:88:99:AA:BB", shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
	}
}

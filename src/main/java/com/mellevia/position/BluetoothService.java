/*
 * Keeps one link at a time: mThread names the current connection thread, and the fields it shares
 * with callers change only under this object's monitor. A thread that finds mThread pointing
 * elsewhere has been stopped or replaced, and it leaves without touching the state.
 */
package com.mellevia.position;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial (SPP) link to a Bluetooth GPS receiver. connect() opens the RFCOMM socket on a thread that
 * then sends every line read to the handler as MESSAGE_READ (obj = the line, without CR LF); state
 * changes go as MESSAGE_STATE_CHANGE (arg1 = STATE_*). STATE_NONE after STATE_CONNECTING means the
 * connection failed, after STATE_CONNECTED that it was lost (stop() also reports it). The handler
 * must be its own: these low codes collide with menu ids.
 */
public class BluetoothService {

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	/** arg1 = the new state */
	public static final int MESSAGE_STATE_CHANGE = 1;
	/** obj = one NMEA line (String) */
	public static final int MESSAGE_READ = 2;

	/**
	 * The service record id that the RFCOMM socket is created for.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private Thread mThread = null;
	private BluetoothSocket mSocket = null;
	private OutputStream mOutStream = null;
	private int mState = STATE_NONE;

	public BluetoothService(Context context, Handler handler) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		// Without a manager the adapter stays null, and both connect methods then do nothing.
		mAdapter = manager != null ? manager.getAdapter() : null;
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Runs on whichever thread changes the state, so the handler delivers the message on its own
	 * thread.
	 */
	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	/**
	 * connect(device) for a device address (DeviceListActivity.EXTRA_DEVICE_ADDRESS); false without an
	 * enabled adapter.
	 */
	public synchronized boolean connect(String address) {
		if (mAdapter == null || !mAdapter.isEnabled()) {
			return false;
		}
		connect(mAdapter.getRemoteDevice(address));
		return true;
	}

	/**
	 * Drops any link and connects to device; does nothing without an enabled adapter. Needs
	 * BLUETOOTH_CONNECT from API 31; without it the link just ends (STATE_NONE).
	 */
	public synchronized void connect(final BluetoothDevice device) {
		if (mAdapter == null || !mAdapter.isEnabled()) {
			return;
		}
		// stop clears mThread, so the old link thread's later lost call does nothing and cannot
		// reset the new connection.
		stop();
		setState(STATE_CONNECTING);
		mThread = new Thread() {
			@Override
			public void run() {
				BluetoothSocket socket = null;
				try {
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					// The socket is published before the blocking connect, so stop can close it
					// and make connect fail.
					synchronized (BluetoothService.this) {
						if (mThread != this) {
							return;// stopped meanwhile
						}
						mSocket = socket;
					}
					// Blocks outside the lock, so stop and getState stay available while it waits.
					socket.connect();
					BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
					synchronized (BluetoothService.this) {
						if (mThread != this) {
							return;
						}
						mOutStream = socket.getOutputStream();
						setState(STATE_CONNECTED);
					}
					String line;
					// Ends with null at the end of the stream, or with an IOException once the
					// socket is closed.
					while ((line = reader.readLine()) != null) {
						mHandler.obtainMessage(MESSAGE_READ, line).sendToTarget();
					}
				} catch (IOException | SecurityException e) {
				} finally {
					close(socket);
					lost(this);
				}
			}
		};
		mThread.start();
	}

	/** Closes the link, if any. */
	public synchronized void stop() {
		// Clearing mThread first makes the running thread's checks fail, so only stop reports
		// STATE_NONE for this link.
		mThread = null;
		close(mSocket);
		mSocket = null;
		mOutStream = null;
		if (mState != STATE_NONE) {
			setState(STATE_NONE);
		}
	}

	/** Writes to the connected receiver; does nothing when not connected. */
	public void write(byte[] buffer) {
		OutputStream out;
		// The stream is taken under the lock and written outside it; a failed write is ignored.
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			out = mOutStream;
		}
		try {
			out.write(buffer);
		} catch (IOException e) {
		}
	}

	/** End of a link thread: only the current one resets the state. */
	private synchronized void lost(Thread thread) {
		if (mThread == thread) {
			mThread = null;
			mSocket = null;
			mOutStream = null;
			setState(STATE_NONE);
		}
	}

	private static void close(BluetoothSocket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}

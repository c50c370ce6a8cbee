package com.mellevia.controllers;

import com.mellevia.position.BluetoothService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Sends text commands over a BluetoothService, either one string or a file line by line.
 */
public class BluetoothController {
	private FileReader mFileRead = null;
	private BufferedReader mReadBuf = null;
	private BluetoothService mBluetoothService = null;

	public BluetoothController(BluetoothService blutoothService) {
		mBluetoothService = blutoothService;
	}

	public boolean sendString(String command) {
		// 3 is the connected state of the service
		if (mBluetoothService.getState() != 3)
			return false;
		if (!command.isEmpty()) {
			// Uses the platform default charset.
			byte[] send = command.getBytes();
			mBluetoothService.write(send);
		}
		return true;
	}

	public boolean sendFromFile(String szFileName) {
		if (Open(szFileName)) {
			String szBuf;
			while (true) {
				try {
					szBuf = mReadBuf.readLine();
					// Blank lines are skipped. A failed send stops the file and reports false. Each
					// line goes with the CR LF that readLine took off, so commands stay apart.
					if (szBuf != null && !szBuf.isEmpty()) {
						if (!sendString(szBuf + "\r\n")) {
							Close();
							return false;
						}	
					}
					// A null line means end of file. Note that the reader stays open after a
					// normal finish until the next Open.
					if (szBuf == null)
						break;
					
				} catch (IOException e) {
					Close();
					e.printStackTrace();
					return false;
				}
			}
			return true;
		}
		
		return false;
	}

	boolean isOpen() {
		return mFileRead != null;
	}

	private boolean Open(String szFileName) {
		if (isOpen()) {
			Close();
		}
		try {
			mFileRead = new FileReader(szFileName);
			mReadBuf = new BufferedReader(mFileRead);
			return true;
		} catch (IOException e) {
			Close();
			e.printStackTrace();
		}
		return false;
	}

	private void Close() {
		if (mFileRead != null) {
			// Closing the BufferedReader also closes the underlying FileReader.
			mFileRead = null;
			if(mReadBuf != null) {
				try {
					mReadBuf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mReadBuf = null;
		}
	}

}

/*
 * Stores one folder's map view in a small text file: a FolderFile object is opened either for
 * reading or for writing, then used for a single Load or Save, and each of these closes the file
 * when done. Load assigns the values to FolderData by their position, not by their key, so the key
 * text before the first space is never checked. Save writes the nine keys in the order Load
 * expects.
 */
package com.mellevia.controllers;

import com.mellevia.structures.FolderData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;

/**
 * Reads and writes the view settings of a map folder (FolderData) in the file FOLDER_FILE_NAME
 * inside the folder: "Key value" lines in a fixed order, encoded as windows-1251 and ending in
 * CRLF, as in ProjectFile. The value is the rest of the line, so map paths may hold spaces.
 */
public class FolderFile {

	public static final String FOLDER_FILE_NAME = "folder_settings.fld";

	/** Number of value lines of a complete record. */
	private static final int maxParameterIndex = 9;

	/**
	 * At most one of the two is non-null, chosen by the constructor; it decides whether Load or
	 * Save has anything to work on.
	 */
	private BufferedReader mReadBuf = null;
	private BufferedWriter mWriteBuf = null;

	/**
	 * Opens the folder's file for reading (read true) or writing; writing starts a new file. A
	 * missing file or folder leaves nothing open.
	 */
	public FolderFile(String folderPath, boolean read) {
		if (folderPath != null && !folderPath.isEmpty()) {
			String fileName = folderPath + "/" + FOLDER_FILE_NAME;
			try {
				if (read) {
					mReadBuf = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "windows-1251"));
				} else {
					// FileOutputStream replaces any existing file, so opening for writing empties
					// it even if Save is never called.
					mWriteBuf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "windows-1251"));
				}
			} catch (IOException e) {
				Close();
			}
		}
	}

	public boolean isOpen() {
		return mReadBuf != null || mWriteBuf != null;
	}

	private void Close() {
		try {
			if (mReadBuf != null) {
				mReadBuf.close();
			}
			if (mWriteBuf != null) {
				// Closing the BufferedWriter flushes it, and that is how the lines from Save reach
				// the file.
				mWriteBuf.close();
			}
		} catch (IOException e) {
		}
		mReadBuf = null;
		mWriteBuf = null;
	}

	/**
	 * Returns 0 when no value was read, 2 for a complete record and 1 when reading stopped early
	 * (end of file, a line of two characters or fewer, or a value that does not parse); the values
	 * read so far are in data. Lines without a space are skipped. The file is closed on return.
	 */
	public int Load(FolderData data) {
		int nCounter = 0;

		if (mReadBuf != null) {
			try {
				String szBuf;
				// Stops after nine values, so any later lines are never read.
				while (nCounter < maxParameterIndex && (szBuf = mReadBuf.readLine()) != null && szBuf.length() > 2) {
					int start = szBuf.indexOf(' ');
					// A start of 0 means the line begins with a space, so it is skipped like a
					// line with no space, and it does not use up a position.
					if (start <= 0) {
						continue;
					}
					String value = szBuf.substring(start + 1).trim();
					switch (nCounter) {
					case 0:
						data.setFileName(value);
						break;
					case 1:
						data.setCenterX(Integer.parseInt(value));
						break;
					case 2:
						data.setCenterY(Integer.parseInt(value));
						break;
					case 3:
						data.setCenterLat(Double.parseDouble(value));
						break;
					case 4:
						data.setCenterLon(Double.parseDouble(value));
						break;
					case 5:
						data.setScale(Double.parseDouble(value));
						break;
					case 6:
						data.setMapRotation(Integer.parseInt(value));
						break;
					case 7:
						data.setShowHeadingLine(Integer.parseInt(value));
						break;
					case 8:
						data.setNavy(Integer.parseInt(value));
						break;
					}
					nCounter++;
				}
			} catch (IOException e) {
			} catch (NumberFormatException e) {
			}
		}

		Close();
		// Example: if the sixth value line holds "Scale abc", five fields are set, the parse error
		// leaves nCounter at 5, and 1 is returned.
		return nCounter >= maxParameterIndex ? 2 : (nCounter > 0 ? 1 : 0);
	}

	/**
	 * Writes the record and closes the file. Latitude and longitude keep six decimals as in
	 * ProjectFile; the scale is written in full.
	 */
	public void Save(FolderData data) {
		if (mWriteBuf != null) {
			// Locale.US keeps a dot as the decimal separator, so Double.parseDouble in Load can
			// read the numbers back; Scale uses Double.toString, which needs no locale.
			String[] lines = {
					String.format(Locale.US, "FileName %s", data.getFileName()),
					String.format(Locale.US, "CenterX %d", data.getCenterX()),
					String.format(Locale.US, "CenterY %d", data.getCenterY()),
					String.format(Locale.US, "CenterLat %f", data.getCenterLat()),
					String.format(Locale.US, "CenterLon %f", data.getCenterLon()),
					"Scale " + data.getScale(),
					String.format(Locale.US, "MapRotation %d", data.getMapRotation()),
					String.format(Locale.US, "ShowHeadingLine %d", data.getShowHeadingLine()),
					String.format(Locale.US, "Navy %d", data.getNavy())
			};
			try {
				for (String line : lines) {
					mWriteBuf.append(line);
					mWriteBuf.append("\r\n");
				}
			} catch (IOException e) {
			}
		}

		// Runs even when nothing was written, so the object cannot be used again after Save.
		Close();
	}
}

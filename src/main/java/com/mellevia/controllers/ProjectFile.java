/*
 * Reads and writes a project's settings as a text file of "Key value" lines, encoded in
 * windows-1251 and ended by CRLF. The file holds four sections in a fixed order: 20 general lines,
 * 11 go-to lines, 7 colour-index lines, then one line per point file. Load walks them in that
 * order over one shared reader, and Save does the same over one file path. An instance is opened
 * for either reading or writing through the constructor or Open. Load and Save both close it at
 * the end, so each pass needs a fresh Open. Keys are written but ignored on reading: only a line's
 * position within its section decides which field it fills.
 */
package com.mellevia.controllers;

import com.mellevia.structures.ColorSettings;
import com.mellevia.structures.ProjectData;
import com.mellevia.structures.ProjectGoToData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;

public class ProjectFile {

	/**
	 * Raw stream of the file being read. When it is non-null the object is in read mode, and the
	 * stream is closed through mReadBuf.
	 */
	private FileInputStream mFileRead = null;
	/**
	 * Decoding reader shared by Load and the section loaders, which take lines from it one after
	 * another.
	 */
	private BufferedReader mReadBuf = null;

	/**
	 * In write mode this is only a marker, because writes go through mFileName. Setting it to null
	 * after a failed write stops every later section.
	 */
	private File mFileWrite = null;
	
	/**
	 * Full path, kept after Close; each written line reopens this path in append mode.
	 */
	private String mFileName = null;

	/**
	 * Line counts of the three fixed sections, reserve lines included. Each loader reports success
	 * only when its section reached this count.
	 */
	private static final int maxParameterIndex = 20;
	private static final int maxGoToDataIndex = 11;
	private static final int maxColorSettingsIndex = 7;

	/**
	 * The folder is joined directly to the name, so it must end in a separator: folder "/data/"
	 * with name "" opens "/data/start_project.pro". With a null or empty folder nothing is opened
	 * and isOpen stays false.
	 */
	public ProjectFile(String szFolderPath, String szFileName, boolean bRead) {
		if (szFolderPath != null && !szFolderPath.isEmpty()) {
			szFileName = szFolderPath + (!szFileName.isEmpty() ? szFileName : "start_project.pro");
			Open(szFileName, bRead);
		}
	}

	/**
	 * True in either mode; after Load or Save it is false, since both end with Close.
	 */
	public boolean isOpen() {
		return mFileRead != null || mFileWrite != null;
	}

	/**
	 * mFileName is set before any earlier file is closed, because Close leaves it untouched. On a
	 * read failure Close leaves both read fields null, so isOpen reports false.
	 */
	public void Open(String szFilePath, boolean bRead) {

		mFileName = szFilePath;
		
		if (isOpen())
			Close();

		if (bRead) {
			try {
				mFileRead = new FileInputStream(szFilePath);
				// The same charset is used when writing, so non-ASCII names come back as written.
				mReadBuf = new BufferedReader(new InputStreamReader(mFileRead, "windows-1251"));
			} catch (IOException e) {
				Close();
			}
		} else {
			// Deleting and then creating yields an empty file, so the appends made by Save build
			// the file from scratch rather than extending old content. If creation fails,
			// mFileWrite is null and Save writes nothing.
			mFileWrite = new File(szFilePath);
			mFileWrite.delete();
			if (!mFileWrite.exists()) {
				try {
					mFileWrite.createNewFile();
				} catch (IOException e) {
					mFileWrite = null;
				}
			}
		}
	}

	/**
	 * Closing the BufferedReader also closes the FileInputStream it wraps, and errors on close are
	 * ignored. The write side holds no stream, so dropping the reference is enough.
	 */
	public void Close() {
		if (mFileRead != null) {
			mFileRead = null;
			if (mReadBuf != null) {
				try {
					mReadBuf.close();
				} catch (IOException e) {
				}
			}
			mReadBuf = null;
		}

		if (mFileWrite != null) {
			mFileWrite = null;
		}
	}

	/**
	 * Fills data from the general section, then hands the same reader to the later loaders. Each
	 * later section is read only if the one before it reached its full line count. Point files are
	 * read only when PointFileCount is positive; otherwise the list is cleared. Returns true only
	 * if all 20 general lines were counted, whatever the later sections gave.
	 */
	public boolean Load(ProjectData data) {
		int nCounter = 0;

		if (mReadBuf != null) {
			int nLen;
			do {
				// a missing or unreadable line ends the loop
				nLen = 0;
				try {
					String szBuf = mReadBuf.readLine();
					if (szBuf != null) {
						nLen = szBuf.length();
						// readLine strips the CRLF. A line of two characters or fewer, such as an
						// empty one, ends the section even before its count is reached.
						if (nLen > 2) {
							// The value runs from the first space to the next space or the line
							// end and is then trimmed, so only the first word after the key is
							// taken. A line with no space, or one starting with a space, is not
							// counted but does not end the loop.
							int start = szBuf.indexOf(' ');
							if (start > 0) {
								int end = szBuf.indexOf(' ', start + 1);
								if (end < 0) {
									end = szBuf.length();
								}
								// Counters 18 and 19 are the reserve lines: they have no case but
								// still move the counter on to 20.
								switch (nCounter) {
								case 0:
									data.setVersion(Integer.parseInt(szBuf.subSequence(start, end).toString().trim()));
									break;

								case 1:
									data.setMapSource(Integer.parseInt(szBuf.subSequence(start, end).toString().trim()));
									break;

								case 2:
									data.setPtMapCenterLat(Double.parseDouble(szBuf.subSequence(start, end).toString().trim()));
									break;

								case 3:
									data.setPtMapCenterLon(Double.parseDouble(szBuf.subSequence(start, end).toString().trim()));
									break;

								case 4:
									data.setRouteLoaded(Integer.parseInt(szBuf.subSequence(start, end).toString().trim()) > 0);
									break;

								case 5:
									data.setTrackOpenLoaded(Integer.parseInt(szBuf.subSequence(start, end).toString().trim()) > 0);
									break;

								case 6:
									data.setbNavy(Integer.parseInt(szBuf.subSequence(start, end).toString().trim()) > 0);
									break;

								case 7:
									data.setWriteLog(Integer.parseInt(szBuf.subSequence(start, end).toString().trim()) > 0);
									break;

								case 8:
									data.setPlayLog(Integer.parseInt(szBuf.subSequence(start, end).toString().trim()) > 0);
									break;

								case 9:
									data.setFolderName(szBuf.subSequence(start, end).toString().trim());
									break;

								case 10:
									data.setTrackActivName(szBuf.subSequence(start, end).toString().trim());
									break;

								case 11:
									data.setTrackOpenName(szBuf.subSequence(start, end).toString().trim());
									break;

								case 12:
									data.setTrackSavedFileName(szBuf.subSequence(start, end).toString().trim());
									break;

								case 13:
									data.setRouteName(szBuf.subSequence(start, end).toString().trim());
									break;

								case 14:
									data.setLogWriteFileName(szBuf.subSequence(start, end).toString().trim());
									break;

								case 15:
									data.setLogPlayFileName(szBuf.subSequence(start, end).toString().trim());
									break;

								case 16:
									data.setPointFileCount(Integer.parseInt(szBuf.subSequence(start, end).toString().trim()));
									break;
									
								case 17:
									// FromInternet is honoured only when the Version read at
									// counter 0 is above 1; for version 1 the flag is set to
									// false.
									data.setFromInternet(data.getVersion()>1?Integer.parseInt(szBuf.subSequence(start, end).toString().trim()) > 0:false);
									break;
								}
								nCounter++;
							}
						}
					}
				} catch (IOException e) {
					// Close nulls the reader, so nLen stays 0 and this loop ends. The later
					// loaders then find no reader and return false.
					Close();
				}
			} while (nLen > 2 && nCounter < maxParameterIndex);
		}

		if (loadGoToData(data)) {
			if (loadColorSettings(data)) {
				if (data.getPointFileCount() > 0)
					loadPointFiles(data);
				else
					data.clearFilePointsList();
			}
		}

		Close();
		return (nCounter >= maxParameterIndex);
	}

	/**
	 * Writes the sections in the order Load expects, then closes. Unless the file was opened for
	 * writing, it does nothing but Close.
	 */
	public void Save(ProjectData data) {
		if (mFileWrite != null) {
			int nCounter = 0;
			String wszBuf = "";

			do {
				// Post-increment makes each case use the old value, so 20 passes write counters 0
				// to 19 and the loop ends at 20.
				switch (nCounter++) {
				case 0:
					wszBuf = String.format(Locale.US, "Version %d", data.getVersion());
					break;

				case 1:
					wszBuf = String.format(Locale.US, "MapSource %d", data.getMapSource());
					break;

				case 2:
					// Locale.US keeps a dot as the decimal separator, which Double.parseDouble
					// needs on reading. %f gives six decimals, so 55.7558 becomes "55.755800".
					wszBuf = String.format(Locale.US, "CenterMapPointLat %f", data.getPtMapCenterLat());
					break;

				case 3:
					wszBuf = String.format(Locale.US, "CenterMapPointLon %f", data.getPtMapCenterLon());
					break;

				case 4:
					wszBuf = String.format(Locale.US, "RouteLoaded %d", data.getRouteLoaded() ? 1 : 0);
					break;

				case 5:
					wszBuf = String.format(Locale.US, "TrackOpenLoaded %d", data.getTrackOpenLoaded() ? 1 : 0);
					break;

				case 6:
					wszBuf = String.format(Locale.US, "Navy %d", data.getbNavy() ? 1 : 0);
					break;

				case 7:
					wszBuf = String.format(Locale.US, "WriteLog %d", data.getWriteLog() ? 1 : 0);
					break;

				case 8:
					wszBuf = String.format(Locale.US, "PlayLog %d", data.getPlayLog() ? 1 : 0);
					break;

				case 9:
					wszBuf = String.format(Locale.US, "FolderName %s", data.getFolderName());
					break;

				case 10:
					wszBuf = String.format(Locale.US, "TrackActivName %s", data.getTrackActivName());
					break;

				case 11:
					wszBuf = String.format(Locale.US, "TrackOpenName %s", data.getTrackOpenName());
					break;

				case 12:
					wszBuf = String.format(Locale.US, "TrackSavedName %s", data.getTrackSavedFileName());
					break;

				case 13:
					wszBuf = String.format(Locale.US, "RouteName %s", data.getRouteName());
					break;

				case 14:
					wszBuf = String.format(Locale.US, "LogWriteName %s", data.getLogWriteFileName());
					break;

				case 15:
					wszBuf = String.format(Locale.US, "LogPlayName %s", data.getLogPlayFileName());
					break;

				case 16:
					wszBuf = String.format(Locale.US, "PointFileCount %d", data.getPointFileCount());
					break;
					
				case 17:
					wszBuf = String.format(Locale.US, "FromInternet %d", data.getFromInternet() ? 1 : 0);
					break;
					
				case 18:
					wszBuf = String.format(Locale.US, "reserve 2");
					break;

				case 19:
					wszBuf = String.format(Locale.US, "reserve 1");
					break;
				}
				
				try {
					// Each line opens, appends to and closes the file again; the true flag keeps
					// the lines already written.
					FileOutputStream out  = new FileOutputStream(mFileName, true);
					BufferedWriter buf = new BufferedWriter(new OutputStreamWriter(out, "windows-1251"));
					buf.append(wszBuf);
					buf.append("\r\n");
					buf.close();

				} catch (IOException e) {
					// This ends the loop, and because every section writer checks mFileWrite, the
					// later sections are skipped too.
					mFileWrite = null;
				}
			} while (nCounter < maxParameterIndex && mFileWrite != null);

			saveGoToData(data);
			saveColorSettings(data);
			// Point-file lines are written only for a positive count, matching Load, which reads
			// them only then.
			if (data.getPointFileCount() > 0)
				savePointFiles(data);
		}

		Close();
	}

	/**
	 * Reads the go-to section into a new ProjectGoToData and stores it in data even when the
	 * section is incomplete, so fields not reached keep their initial values. Counter 10, the
	 * reserve line, has no case but must be counted for the result to be true.
	 */
	private boolean loadGoToData(ProjectData data) {
		int nCounter = 0;

		ProjectGoToData gotoData = new ProjectGoToData();
		
		if (mReadBuf != null) {
			int nLen;
			do {
				nLen = 0;
				try {
					String szBuf = mReadBuf.readLine();
					if (szBuf != null) {
						nLen = szBuf.length();
						if (nLen > 2) {
							int start = szBuf.indexOf(' ');
							if (start > 0) {
								int end = szBuf.indexOf(' ', start + 1);
								if (end < 0) {
									end = szBuf.length();
								}
								switch (nCounter) {
								case 0:
									gotoData.gnGoToAction = Integer.parseInt(szBuf.subSequence(start, end).toString().trim());
									break;

								case 1:
									gotoData.gnArrivedRadius = Integer.parseInt(szBuf.subSequence(start, end).toString().trim());
									break;

								case 2:
									gotoData.gnRouteGoToIndex = Integer.parseInt(szBuf.subSequence(start, end).toString().trim());
									break;

								case 3:
									gotoData.ptMapPoint.lat = Double.parseDouble(szBuf.subSequence(start, end).toString().trim());
									break;

								case 4:
									gotoData.ptMapPoint.lon = Double.parseDouble(szBuf.subSequence(start, end).toString().trim());
									break;

								case 5:
									gotoData.ptFixMapPoint.lat = Double.parseDouble(szBuf.subSequence(start, end).toString().trim());
									break;

								case 6:
									gotoData.ptFixMapPoint.lon = Double.parseDouble(szBuf.subSequence(start, end).toString().trim());
									break;

								case 7:
									gotoData.ptTo.lat = Double.parseDouble(szBuf.subSequence(start, end).toString().trim());
									break;

								case 8:
									gotoData.ptTo.lon = Double.parseDouble(szBuf.subSequence(start, end).toString().trim());
									break;

								case 9:
									gotoData.setWayPointName(szBuf.subSequence(start, end).toString().trim());
									break;
								}
								nCounter++;
							}
						}
					}
				} catch (IOException e) {
					Close();
				}
			} while (nLen > 2 && nCounter < maxGoToDataIndex);
		}
		data.setGotoData(gotoData);

		return (nCounter >= maxGoToDataIndex);
	}
	
	
	/**
	 * Public, but it only appends at the current end of the file. Load finds this section only
	 * when it directly follows the 20 general lines.
	 */
	public void saveGoToData(ProjectData data) {
		if (mFileWrite != null) {
			int nCounter = 0;
			String wszBuf = "";
			ProjectGoToData gotoData = new ProjectGoToData();
			gotoData.set(data.getGotoData());

			do {
				switch (nCounter++) {
				case 0:
					wszBuf = String.format(Locale.US, "GoToAction %d", gotoData.gnGoToAction);
					break;

				case 1:
					wszBuf = String.format(Locale.US, "ArrivedRadius %d", gotoData.gnArrivedRadius);
					break;

				case 2:
					wszBuf = String.format(Locale.US, "RouteGoToIndex %d", gotoData.gnRouteGoToIndex);
					break;

				case 3:
					wszBuf = String.format(Locale.US, "MapPointLat %f", gotoData.ptMapPoint.lat);
					break;

				case 4:
					wszBuf = String.format(Locale.US, "MapPointLon %f", gotoData.ptMapPoint.lon);
					break;

				case 5:
					wszBuf = String.format(Locale.US, "FixMapPointLat %f", gotoData.ptFixMapPoint.lat);
					break;

				case 6:
					wszBuf = String.format(Locale.US, "FixMapPointLon %f", gotoData.ptFixMapPoint.lon);
					break;

				case 7:
					wszBuf = String.format(Locale.US, "ToLat %f", gotoData.ptTo.lat);
					break;

				case 8:
					wszBuf = String.format(Locale.US, "ToLon %f", gotoData.ptTo.lon);
					break;

				case 9:
					wszBuf = String.format(Locale.US, "WayPointName %s", gotoData.getWayPointName());
					break;
					
				case 10:
					wszBuf = String.format(Locale.US, "reserve 1");
					break;
				}
				
				try {
					FileOutputStream out  = new FileOutputStream(mFileName, true);
					BufferedWriter buf = new BufferedWriter(new OutputStreamWriter(out, "windows-1251"));
					buf.append(wszBuf);
					buf.append("\r\n");
					buf.close();

				} catch (IOException e) {
					mFileWrite = null;
				}
			} while (nCounter < maxGoToDataIndex && mFileWrite != null);
		}
	}
	
	/**
	 * Uses the same line rules as the general section. Six colour indices plus a reserve line make
	 * the seven needed for true, and that result decides whether point files are loaded.
	 */
	private boolean loadColorSettings(ProjectData data) {
		int nCounter = 0;

		ColorSettings colorSettings = new ColorSettings();

		if (mReadBuf != null) {
			int nLen;
			do {
				nLen = 0;
				try {
					String szBuf = mReadBuf.readLine();
					if (szBuf != null) {
						nLen = szBuf.length();
						if (nLen > 2) {
							int start = szBuf.indexOf(' ');
							if (start > 0) {
								int end = szBuf.indexOf(' ', start + 1);
								if (end < 0) {
									end = szBuf.length();
								}
								switch (nCounter) {
								case 0:
									colorSettings.positionColorIndex = Integer.parseInt(szBuf.subSequence(start, end).toString().trim());
									break;

								case 1:
									colorSettings.wayPointColorIndex = Integer.parseInt(szBuf.subSequence(start, end).toString().trim());
									break;

								case 2:
									colorSettings.mapPointColorIndex = Integer.parseInt(szBuf.subSequence(start, end).toString().trim());
									break;

								case 3:
									colorSettings.fixPointColorIndex = Integer.parseInt(szBuf.subSequence(start, end).toString().trim());
									break;

								case 4:
									colorSettings.routeColorIndex = Integer.parseInt(szBuf.subSequence(start, end).toString().trim());
									break;

								case 5:
									colorSettings.trackColorIndex = Integer.parseInt(szBuf.subSequence(start, end).toString().trim());
									break;
								}
								nCounter++;
							}
						}
					}
				} catch (IOException e) {
					Close();
				}
			} while (nLen > 2 && nCounter < maxColorSettingsIndex);
		}
		data.setColorSettings(colorSettings);

		return (nCounter >= maxColorSettingsIndex);
	}
	
	
	/**
	 * Like saveGoToData, it appends its seven lines at the end and must come right after the go-to
	 * section for Load to read them in sequence.
	 */
	public void saveColorSettings(ProjectData data) {
		if (mFileWrite != null) {
			int nCounter = 0;
			String wszBuf = "";
			ColorSettings colorSettings = new ColorSettings();
			colorSettings.set(data.getColorSettings());

			do {
				switch (nCounter++) {
				case 0:
					wszBuf = String.format(Locale.US, "PositionColorIndex %d", colorSettings.positionColorIndex);
					break;

				case 1:
					wszBuf = String.format(Locale.US, "WayPointColorIndex %d", colorSettings.wayPointColorIndex);
					break;

				case 2:
					wszBuf = String.format(Locale.US, "MapPointColorIndex %d", colorSettings.mapPointColorIndex);
					break;

				case 3:
					wszBuf = String.format(Locale.US, "FixPointColorIndex %d", colorSettings.fixPointColorIndex);
					break;

				case 4:
					wszBuf = String.format(Locale.US, "RouteColorIndex %d", colorSettings.routeColorIndex);
					break;

				case 5:
					wszBuf = String.format(Locale.US, "TrackColorIndex %d", colorSettings.trackColorIndex);
					break;

				case 6:
					wszBuf = String.format(Locale.US, "reserve 1");
					break;
				}
				
				try {
					FileOutputStream out  = new FileOutputStream(mFileName, true);
					BufferedWriter buf = new BufferedWriter(new OutputStreamWriter(out, "windows-1251"));
					buf.append(wszBuf);
					buf.append("\r\n");
					buf.close();

				} catch (IOException e) {
					mFileWrite = null;
				}
			} while (nCounter < maxColorSettingsIndex && mFileWrite != null);
		}
	}
	
	
	/**
	 * Reads up to PointFileCount lines and keeps the value of each as a file name; the key, such
	 * as "PointFile-01", is not checked.
	 */
	private boolean loadPointFiles(ProjectData data) {
		int nCounter = 0;
		data.clearFilePointsList();
		boolean bRet = true;
		
		if (mReadBuf != null) {
			int nLen;
			do {
				nLen = 0;
				try {
					String szBuf = mReadBuf.readLine();
					if (szBuf != null) {
						nLen = szBuf.length();
						if (nLen > 2) {
							int start = szBuf.indexOf(' ');
							if (start > 0) {
								int end = szBuf.indexOf(' ', start + 1);
								if (end < 0) {
									end = szBuf.length();
								}
								
								data.addFilePoints(szBuf.subSequence(start, end).toString().trim());
								nCounter++;
							}
						}
					}
				} catch (IOException e) {
					Close();
					// The result is false only on a read error; a short list still returns true.
					bRet = false;
				}
			} while (nLen > 2 && nCounter < data.getPointFileCount());
		}
		// The stored count is replaced by the number actually read. A count of 3 with only 2 point
		// lines before a blank line or end of file leaves 2.
		data.setPointFileCount(data.getFilePointsList().size());
		return bRet;
	}
	
	
	private boolean savePointFiles(ProjectData data) {
		if (mFileWrite != null) {
			int nIndex = 0;
			for (String szFile: data.getFilePointsList()) {
				
				// Numbering starts at 1 and is zero-padded to two digits, giving "PointFile-01"
				// followed by the stored name. On reading, only the part of the name up to its
				// first space comes back.
				String wszBuf = String.format(Locale.US, "PointFile-%02d %s", ++nIndex, szFile);
				
				try {
					FileOutputStream out  = new FileOutputStream(mFileName, true);
					BufferedWriter buf = new BufferedWriter(new OutputStreamWriter(out, "windows-1251"));
					buf.append(wszBuf);
					buf.append("\r\n");
					buf.close();

				} catch (IOException e) {
					mFileWrite = null;
					// The first failed write abandons the rest of the list.
					return false;
				}
			}
		}
		
		return true;
	}
}

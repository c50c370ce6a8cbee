/*
 * Reads and writes map calibration text files. Open picks one mode: reading through a
 * BufferedReader that decodes windows-1251, or writing to a freshly emptied file; isOpen reports
 * whichever handle is set and Close drops both. Load parses nine calibration lines of pixel and
 * degree-minute coordinates, then the minimum corner, maximum corner and scale, using Scan for the
 * geographic text. LoadOzi parses a comma-separated format with Point01 reference lines and
 * derives bounds and scale itself. Save writes the layout Load reads, one appended line per
 * WriteString call.
 */
package com.mellevia.map;

import com.mellevia.structures.POINT2R;
import com.mellevia.utils.FormaTer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class MapInfoFile {
	private FileInputStream mFileRead;
	private BufferedReader mReadBuf;
	/**
	 * Only a path, not a stream: WriteString opens and closes an appending stream for every line.
	 */
	private File mFileWrite;
	
	public MapInfoFile(String szFilePath, boolean bReadOnly) {
		mFileRead = null;
		mReadBuf = null;
		mFileWrite = null;
		if ((szFilePath != null) && (!szFilePath.isEmpty())) {
			Open(szFilePath, bReadOnly);
		}
	}
	
	public boolean isOpen() {
		return ((mFileRead != null) || (mFileWrite != null));
	}
	
	public void Open(String szFilePath, boolean bReadOnly) {
		// Any IOException here, including a missing file, runs Close so both read handles are null
		// and isOpen returns false.
		if (bReadOnly) {
			try {
				mFileRead = new FileInputStream(szFilePath);
				mReadBuf = new BufferedReader(new InputStreamReader(mFileRead, "windows-1251"));
			} catch (IOException e) {
				Close();				
			}
		} else {
			mFileWrite = new File(szFilePath);
			// The old file is deleted because WriteString appends. If creation fails, the null
			// handle makes every later write return false.
			if (mFileWrite.exists()) {
				mFileWrite.delete();
			}
			try {
				mFileWrite.createNewFile();
			} catch (IOException e) {
				mFileWrite = null;
			}
		}
	}
	
	/**
	 * Closing the BufferedReader also closes the reader and stream it wraps, so mFileRead is only
	 * nulled.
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
	 * Reads exactly nine lines; null lines and lines of ten characters or fewer still count toward
	 * the nine but add no point. At least two points need valid geographic coordinates. On success
	 * the reader stays open for the caller to close.
	 */
	public boolean Load(MapInfo info) {
		if (!isOpen() || (mReadBuf == null)) {
			return false;
		}
		CalibrateInfo calibrateInfo = new CalibrateInfo();
		int i = 0;
		String szBuf;
		int x = 0;
		int iUsedPoints = 0;
		while (i < 9) {
			try {
				szBuf = mReadBuf.readLine();						
			} catch (IOException e1) {
				Close();
				return false;				
			}
			if (szBuf != null) {
				int length = szBuf.length();
				String curToken;
				try {
					if (length > 10) {
						// Degree sign, apostrophe, comma and space all separate tokens, so tokens
						// one and two are pixel x and y.
						StringTokenizer st = new StringTokenizer(szBuf, ",°' \r\n", false);
						if (st != null) {
							int count = 0;
							do {	
								curToken = st.nextToken();
								if (curToken.isEmpty()) {
									break;
								}
								switch (count) {
								case 0: x = Integer.parseInt(curToken.toString().trim());
								break;							
								case 1: {
									int y = Integer.parseInt(curToken.toString().trim());
									// Slots are indexed by accepted points, not line number, so a
									// line with invalid geographic text has its slot reused by the
									// next line.
									calibrateInfo.setPtMap(iUsedPoints, x, y);
								}
								break;
								case 2: {
									// Steps back to the start of a one- or two-digit degree value:
									// in "12 34 55°45.0'N,37°36.0'E" the sign is at 8, id becomes
									// 7, then 6, so Scan gets "55°45.0'N,37°36.0'E".
									int id = szBuf.indexOf('°') - 1;
									if (Character.isDigit(szBuf.charAt(id - 1))) {
										id--;
									}
									calibrateInfo.setPtGeog(iUsedPoints, Scan(szBuf.substring(id)));
									if (calibrateInfo.getPtGeog(iUsedPoints).isValid()) {
										calibrateInfo.setUsedPoint(iUsedPoints, true);
										iUsedPoints++;
									}
								}
								break;
								default:
									break;
								}
								// count is compared before incrementing, so tokenizing stops after
								// the third token; Scan reads the rest from the raw line.
								if (!st.hasMoreTokens() || (count++ >= 2)) {
									break;
								}
							} while (true);
						}
					}
					i++;								
				} catch (NoSuchElementException e2) {
					Close();
					return false;
				}
			} else {
				i++;
			}
		}
		
		calibrateInfo.m_iUsedPoints = iUsedPoints;
		if ((calibrateInfo.m_iUsedPoints <= 1) || (i < 9)) {
			return false;
		}
		// Copied only after the nine lines parse, so an earlier failure leaves info's calibration
		// unchanged.
		info.calibrateInfo.set(calibrateInfo);
		for (i = 0; i < 3; i++) {
			try {
				szBuf = mReadBuf.readLine();
				if (szBuf != null) {
					switch (i) {
					case 0: info.m_ptMin.set(Scan(szBuf));						
						break;
					case 1: info.m_ptMax.set(Scan(szBuf));							
						break;
					// A degree sign means coordinates instead of the decimal scale; min and max
					// have already been stored in info by now.
					case 2: if (szBuf.contains("°")) {
								Close();
								return false;
						}
						info.setScale(Double.parseDouble(szBuf));						
						break;	
					default: 
						break;
					}					
				}
			} catch (IOException e) {
				Close();
			}
		}

		if (i < 3) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Skips to the first line containing Point01 and reads up to nine reference points until a
	 * Projection line. A zero coordinate on the first point selects grid mode, where points come
	 * from an MMPNUM block instead. A raster height from an MM1A or IWH line flips pixel y. Needs
	 * at least two points.
	 */
	public boolean LoadOzi(MapInfo info) {
		if (!isOpen() || (mReadBuf == null)) {
			return false;
		}		
		String szBuf;
		int iCount = 0;		
		int i;
		double[] dVarX = new double[9];
		double[] dVarY = new double[9];
		double dMaxX = 0;
		double dMaxY = 0;
		double dMinX = 0;
		double dMinY = 0;
		long[] iVarX = new long[9];
		long[] iVarY = new long[9];
		long iMaxX = 0;
		long iMaxY = 0;
		long iMinX = 0;
		long iMinY = 0;
		long iRasterY = 0;
		boolean bGrid = false;

		while (true) {
			try {
				szBuf = mReadBuf.readLine();
				
				if (szBuf != null) {	
					if (szBuf.indexOf("WGS 84") >= 0) {
					}
				}
				if ((szBuf == null) || (szBuf.indexOf("Point01") >= 0)) {
					break;
				}
			} catch (IOException e1) {
				Close();
				return false;				
			}						
		}
		if (szBuf == null) {
			Close();
			return false;
		}

		while (true) {		
			if (!bGrid) {
				// Tokens 2 and 3 are pixel x and y, 6 to 8 latitude degrees, minutes and
				// hemisphere, 9 to 11 the same for longitude; 55 and 45.0 give 55.75.
				StringTokenizer st = new StringTokenizer(szBuf, ",\r\n", false);
				if (st.countTokens() < 11) {
					Close();
					return false;
				}
				String curToken;
				if (st != null) {
					int count = 0;
					do {		
						curToken = st.nextToken();
						if (curToken.isEmpty() || curToken.toString().trim().isEmpty()) {
							break;
						}
						switch (count) {
						case 2:							
							iVarX[iCount] = Long.parseLong(curToken.toString().trim());
						break;
						case 3:							
							iVarY[iCount] = Long.parseLong(curToken.toString().trim());
						break;
						case 6:							
							dVarX[iCount] = Integer.parseInt(curToken.toString().trim());
						break;
						case 7:							
							dVarX[iCount] += Double.parseDouble(curToken.toString().trim()) / 60.0;
							// Once set, later point lines are skipped because this parse block
							// runs only while bGrid is false.
							if ((dVarX[iCount] == 0) && (iCount == 0)) {
								bGrid = true;
								break;
							} 
						break;
						case 8:							
							// Any letter other than N negates, so 55.75 with S gives -55.75;
							// longitude does the same with E.
							if (curToken.charAt(0) != 'N') {
								dVarX[iCount] *= -1;
							}							
						break;
						case 9:							
							dVarY[iCount] = Integer.parseInt(curToken.toString().trim());
						break;
						case 10:						
							dVarY[iCount] += Double.parseDouble(curToken.toString().trim()) / 60.0;
							if ((dVarY[iCount] == 0) && (iCount == 0)) {
								bGrid = true;
								break;
							}
						break;
						case 11:							
							if (curToken.charAt(0) != 'E') {
								dVarY[iCount] *= -1;
							}
							iCount++;
						break;
						
						default:
							break;
						}
						if (bGrid) {
							break;
						}
						if (!st.hasMoreTokens() || (count++ >= 11)) {
							break;
						}
					} while (true);
				}
				
			}
			try {
				szBuf = mReadBuf.readLine();
			} catch (IOException e1) {
				Close();
				return false;				
			}							
			if ((szBuf == null) || (szBuf.indexOf("Projection") >= 0) || (iCount >= 9)) {
				break;
			}
		}
		if ((szBuf == null) || (!bGrid && (iCount < 2))) {
			Close();
			return false;
		}
		
		if (!bGrid) {
			while (szBuf != null) {
				int iSkip = 0;
				// MM1A carries width and height at tokens 7 and 8, IWH at 2 and 3; the width is
				// parsed and discarded.
				if (szBuf.indexOf("MM1A,") >= 0) {
					iSkip = 7;
				} else if (szBuf.indexOf("IWH,") >= 0) {
					iSkip = 2;
				}
				if (iSkip > 0) {
					StringTokenizer st = new StringTokenizer(szBuf, ",\r\n", false);
					String curToken;
					if ((st == null) || (st.countTokens() < 3)) {
						Close();
						return false;
					}
					for (int k = 0; k <= iSkip + 1; k++) {
						curToken = st.nextToken();
						if (curToken.isEmpty() || curToken.toString().trim().isEmpty()) {
							break;
						}
						if (k == iSkip) {
							Long.parseLong(curToken.toString().trim());
						} else if (k == (iSkip + 1)) {
							iRasterY = Long.parseLong(curToken.toString().trim());
						}
					}
				}
				try {
					szBuf = mReadBuf.readLine();
				} catch (IOException e1) {
					Close();
					return false;				
				}							
				
			}
		} else {
			do {
				try {
					szBuf = mReadBuf.readLine();
				} catch (IOException e) {
					Close();
					e.printStackTrace();
					return false;
				}
				
				if (szBuf == null) {
					break;
				}
				if (szBuf.indexOf("MMPNUM,") >= 0) {
					break;
				}
			} while (true);
			if (szBuf == null) {
				Close();
				return false;
			}
			String curToken;
			int count;
			
			StringTokenizer st = new StringTokenizer(szBuf, ",\r\n", false);
			if ((st == null) || (st.countTokens() < 1)) {
				Close();
				return false;
			}
			st.nextToken();
			// The arrays hold nine entries, so a count above nine throws
			// ArrayIndexOutOfBoundsException below.
			iCount = Integer.parseInt(st.nextToken().toString().trim());
			for (i = 0; i < iCount; i++) {
				try {
					szBuf = mReadBuf.readLine();
					if (szBuf != null) {
						st = new StringTokenizer(szBuf, ",\r\n", false);
						if ((st == null) || (st.countTokens() < 3)) {
							Close();
							return false;
						}
						count = 0;						
						do {		
							curToken = st.nextToken();
							if (curToken.isEmpty() || curToken.toString().trim().isEmpty()) {
								break;
							}
							switch (count) {
							case 2:							
								iVarX[i] = Long.parseLong(curToken.toString().trim());
							break;
							case 3:							
								iVarY[i] = Long.parseLong(curToken.toString().trim());
							break;							
							default:
								break;
							}
							if (!st.hasMoreTokens() || (count++ >= 3)) {
								break;
							}
						} while (true);						
					}
				} catch (IOException e1) {
					Close();
					return false;				
				}							
			}
			// Token 2 is longitude and token 3 latitude, stored so dVarX keeps latitude as in
			// point lines.
			for (i = 0; i < iCount; i++) {
				try {
					szBuf = mReadBuf.readLine();
					if (szBuf != null) {
						st = new StringTokenizer(szBuf, ",\r\n", false);
						if ((st == null) || (st.countTokens() < 3)) {
							Close();
							return false;
						}
						count = 0;						
						do {		
							curToken = st.nextToken();
							if (curToken.isEmpty() || curToken.toString().trim().isEmpty()) {
								break;
							}
							switch (count) {
							case 2:							
								dVarY[i] = Double.parseDouble(curToken.toString().trim());
							break;
							case 3:							
								dVarX[i] = Double.parseDouble(curToken.toString().trim());
							break;							
							default:
								break;
							}
							if (!st.hasMoreTokens() || (count++ >= 3)) {
								break;
							}
						} while (true);			
						
					}
				} catch (IOException e1) {
					Close();
					return false;				
				}							
			}
			do {
				try {
					szBuf = mReadBuf.readLine();
				} catch (IOException e) {
					Close();
					e.printStackTrace();
					return false;
				}
				if (szBuf == null) {
					break;
				}
				if (szBuf.indexOf("IWH,") >= 0) {
					break;
				}
			} while (true);
			if (szBuf == null) {
				Close();
				return false;
			}
			st = new StringTokenizer(szBuf, ",\r\n", false);
			if ((st == null) || (st.countTokens() < 3)) {
				Close();
				return false;
			}
			count = 0;						
			do {		
				curToken = st.nextToken();
				if (curToken.isEmpty() || curToken.toString().trim().isEmpty()) {
					break;
				}
				switch (count) {
				case 2:							
					Long.parseLong(curToken.toString().trim());
				break;
				case 3:							
					iRasterY = Long.parseLong(curToken.toString().trim());
				break;							
				default:
					break;
				}
				if (!st.hasMoreTokens() || (count++ >= 3)) {
					break;
				}
			} while (true);
		}
		Close();

		// Geographic extremes are chosen by absolute value: latitudes -10 and -20 give dMaxX -20
		// and dMinX -10. Pixel extremes compare numerically.
		if (iCount > 1) {
			for (i = 0; i < iCount; i++) {
				if (i == 0) {
					dMaxX = dVarX[0];
					dMinX = dVarX[0];
					dMaxY = dVarY[0];
					dMinY = dVarY[0];	
					iMaxX = iVarX[0];
					iMinX = iVarX[0];
					iMaxY = iVarY[0];
					iMinY = iVarY[0];	
				} else {
					if (Math.abs(dMaxX) < Math.abs(dVarX[i])) {
						dMaxX = dVarX[i];
					}
					if (iMaxX < iVarX[i]) {
						iMaxX = iVarX[i];
					}
					if (Math.abs(dMaxY) < Math.abs(dVarY[i])) {
						dMaxY = dVarY[i];
					}
					if (iMaxY < iVarY[i]) {
						iMaxY = iVarY[i];
					}
					if (Math.abs(dMinX) > Math.abs(dVarX[i])) {
						dMinX = dVarX[i];
					}
					if (iMinX > iVarX[i]) {
						iMinX = iVarX[i];
					}
					if (Math.abs(dMinY) > Math.abs(dVarY[i])) {
						dMinY = dVarY[i];
					}
					if (iMinY > iVarY[i]) {
						iMinY = iVarY[i];
					}
				}				
			}
			
			for (i = 0; i < iCount; i++) {
				// y counts from the bottom edge: height 1000 and y 200 give 800. Without an MM1A
				// or IWH line iRasterY stays 0 and y turns negative.
				info.calibrateInfo.m_ptMap[i].set((int)iVarX[i], (int)(iRasterY - iVarY[i]));
				info.calibrateInfo.m_ptGeog[i].lat = dVarX[i];
				info.calibrateInfo.m_ptGeog[i].lon = dVarY[i];
				info.calibrateInfo.setUsedPoint(i, true);
			}		
			info.calibrateInfo.setUsedPoints(iCount);

			// dVarX holds latitude and dVarY longitude, so min and max latitude come from the X
			// extremes.
			info.m_ptMin.lat = dMinX;
			info.m_ptMin.lon = dMinY;
			info.m_ptMax.lat = dMaxX;
			info.m_ptMax.lon = dMaxY;

			// metres per degree of latitude
			double dLatScale = 111132.56138780917;
			double dLonScale = dLatScale * Math.cos(info.m_ptMin.lat * 0.017453292519943295);
			double ptX = info.m_ptMin.lon * dLonScale;
			double ptY = info.m_ptMin.lat * dLatScale;;
			double ptXw = info.m_ptMax.lon * dLonScale;
			double ptYw = info.m_ptMax.lat * dLatScale;
			// Metres per pixel: corner ground diagonal over the pixel extent diagonal. Corners
			// (0,0) and (0.01,0.01) with 1000 by 1000 pixels give 1571.6 / 1414.2, about 1.111.
			double lw = Math.pow(Math.pow(ptXw - ptX, 2.0) + Math.pow(ptYw - ptY, 2.0), 0.5);
			double lm = Math.pow(Math.pow(iMaxX - iMinX, 2.0) + Math.pow(iMaxY - iMinY, 2.0), 0.5);
			info.m_dScale = lw / lm;				
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Turns "DD°MM.mm'N,DDD°MM.mm'E" text into decimal degrees, south and west negative:
	 * "55°45.0'N,37°36.0'E" gives 55.75 and 37.6. If the degree sign is not at index 1 or 2, or
	 * fewer than six tokens are read, a fresh POINT2R is returned.
	 */
	private POINT2R Scan(String szBuf) {
		StringTokenizer st;
		String curToken;
		POINT2R pt = new POINT2R();

		int index = szBuf.indexOf("°");
		if ((index > 0) && (index < 3)) {
			st = new StringTokenizer(szBuf, ",°' \r\n", false);
			if (st != null) {
				int count = 0;
				double lat = 0.0;
				double lon = 0.0;
				double dDegrees = 0.0;
				double dMinutes = 0.0;
				do {						
					curToken = st.nextToken();
					if (curToken.isEmpty()) {
						break;
					}
					switch (count) {
					case 0: // Latitude degrees
						dDegrees = Integer.parseInt(curToken.toString().trim());
					break;
					case 1: // Latitude minutes
						dMinutes = Double.parseDouble(curToken.toString().trim());
					break;
					case 2: // North/South latitude
						lat = dDegrees + dMinutes / 60.0;
						if (curToken.charAt(0) != 'N') {
							lat = -lat;
						}							
					break;
					case 3: // Longitude degrees
						dDegrees = 0.0;
						try {
							dDegrees = Integer.parseInt(curToken.toString().trim());
						} catch (NumberFormatException e2) {													
						}
					break;
					case 4: // Longitude minutes
						dMinutes = Double.parseDouble(curToken.toString().trim());
					break;
					case 5: // East/West longitude
						lon = dDegrees + dMinutes / 60.0;
						if (curToken.charAt(0) != 'E') {
							lon = -lon;
						}							
					break;
					
					default:
						break;
					}
					// count reaches 5 only once the sixth token, the longitude hemisphere, is
					// handled.
					if (!st.hasMoreTokens() || (count++ >= 5)) {
						break;
					}
				} while (true);
				if (count >= 5) {
					pt.lat = lat;
					pt.lon = lon;
				}
			}
		}
		return pt;
	}
	
	/**
	 * Needs write mode. Writes all nine calibration slots, used or not, then corners and scale.
	 * Returns false at the first failed line, leaving a partial file; on success the File
	 * reference is dropped, so further saves fail.
	 */
	public boolean Save(MapInfo info) {
		boolean bReturn = false;
		for (int iCoord = 0; iCoord < 9; iCoord++) {
			String wszBuf = String.format(Locale.US, "%d %d %s", info.calibrateInfo.m_ptMap[iCoord].x, info.calibrateInfo.m_ptMap[iCoord].y, FormaTer.coorToCalibrationString(info.calibrateInfo.m_ptGeog[iCoord]));
			if (!WriteString(wszBuf)) {
				return bReturn;
			}			
		}
		if (!WriteString(FormaTer.coorToCalibrationString(info.m_ptMin))) {
			return bReturn;
		}
		if (!WriteString(FormaTer.coorToCalibrationString(info.m_ptMax))) {
			return bReturn;
		}
		// Locale.US keeps a dot separator, so Load's parseDouble can read it back.
		String wszBuf = String.format(Locale.US, "%f", info.m_dScale);
		if (!WriteString(wszBuf)) {
			return bReturn;
		}
		bReturn = true;
		mFileWrite = null;
		return bReturn;
	}

	private boolean WriteString(String wszBuf) {
		boolean bReturn = false;
		FileOutputStream out;
		if (mFileWrite != null) {
			try {
				out = new FileOutputStream(mFileWrite, true);
				byte[] asciiBytesSource = wszBuf.getBytes("US-ASCII");
				int asciiBytesLenght = asciiBytesSource.length;
				byte[] asciiBytes = new byte[asciiBytesLenght];
				for (int i = 0; i < asciiBytesLenght; i++) {
					asciiBytes[i] =  asciiBytesSource[i];
				}
				// unmappable characters become the degree sign (0xB0)
				for (int i = 0; i < asciiBytesLenght; i++) {
					// A literal question mark cannot be told apart from a replaced character, so
					// it also becomes the degree byte.
					if (asciiBytes[i] == '?') {
						asciiBytes[i] = -80;
					}
				}
				out.write(asciiBytes);
				out.write('\r');
				out.write('\n');
				out.close();
				bReturn = true;
			} catch (IOException e) {
				// Dropping the handle makes every later WriteString fail, so Save stops here.
				mFileWrite = null;
			} 
		}
		return bReturn;
	}
}

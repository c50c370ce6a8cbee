/*
 * Reads and writes track point files in three line layouts, chosen by the file name: plt records
 * with seven or more fields and a segment-start flag, contour records of latitude and longitude,
 * and other records of latitude, longitude, altitude and time. Open picks reading (action 2),
 * overwriting (1) or appending (0). ReadHeader parses the six-line header. Read returns one record
 * per call and builds a recomputed point count and length. Append writes a record and rewrites the
 * header in place. Header values and recomputed values stay apart until setCalculatedAsTrue copies
 * the latter over.
 */
package com.mellevia.controllers;

import com.mellevia.structures.POINT2R;
import com.mellevia.structures.TrackRecord;
import com.mellevia.utils.CalculatorGeo;
import com.mellevia.utils.FormaTer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.StringTokenizer;

public class TrackFile{

	/**
	 * Index where the distance field starts in the fifth header line; ReadHeader also matches the
	 * first DELTA_HEADER_END + 1 characters of the first line against s_szHeader[0].
	 */
	private static final int DELTA_HEADER_END = 26;
	/**
	 * The sixth header line, the point count, is built separately by WriteHeader as an eight-wide
	 * number. The placeholder is nine characters, the width of the formatted distance, so for
	 * distances that fit nine characters the header keeps its length and can be overwritten
	 * without moving the records after it.
	 */
	private static final String s_szHeader[] = {
			"OziExplorer Track Point File Version 2.0\r\n"
			,"WGS 84\r\n"
			,"Altitude is in Feet\r\n"
			,"Reserved 3\r\n"
			// 123456789 is replaced with the track length
			,"0,2,255,02.10.00 12:41:17        ,123456789\r\n"
	};

	private double m_dDist = 0.0; //read from header, updated on append
    private double m_dDist_calculated = 0.0;

	/**
	 * Line length of the plt segment-start record held in m_aRecSaved, returned by Read on the
	 * call that delivers that record.
	 */
	private int m_szBufLengthSaved = 0;

	private int m_iCount = 0;// Trk POINTS
    private int m_iCount_calculated = 0;// counted while reading records

	/**
	 * True while a plt segment-start point waits in m_aRecSaved to be returned by the next Read.
	 */
	private boolean m_saved = false;
	private boolean m_bModified = false;// true if points were appended

	/**
	 * Last point returned by Read, the start of the next distance step; it is cleared at a segment
	 * start so no step spans the gap.
	 */
	private POINT2R m_pointPrev = new POINT2R();
	private TrackRecord m_aRecSaved = new TrackRecord();

    private CalculatorGeo calculatorGeo = new CalculatorGeo();
    private FileReader mFileRead = null;
	private BufferedReader mReadBuf = null;
	private File mFileWrite = null;
	private String mFileName = null;

	private boolean mIsCntFormat = false;
	private boolean mIsPltFormat = false;

	/**
	 * Open and Close keep at most one of mFileRead and mFileWrite non-null, so this tells whether
	 * the file is open in either mode.
	 */
	boolean isOpen() {return mFileRead != null || mFileWrite != null;}

	// returns true if it is a contour file
	// opens file without header processing if openOnly = true
    public boolean Open(String szFilePath, int action, boolean openOnly) {

        // Closing first writes a modified header of the previous file before mFileName changes.
        if(isOpen())
            Close();
        mFileName = szFilePath;

        // appending (action 0) goes on from the counts the reading left (setCalculatedAsTrue)
        if(action != 0) {
            m_dDist = 0.0;
            m_iCount = 0;	//points counter
            m_dDist_calculated = 0.0;
            m_iCount_calculated = 0;	//points counter
        }

        m_saved = false;
        m_bModified = false;

		// The format flags choose the record layout in Read and decide whether ReadHeader reads
		// the distance.
		mIsPltFormat = FormaTer.isPltFile(szFilePath);
		mIsCntFormat = FormaTer.isCntFile(szFilePath);

		if(action == 2) {
			try {
				mFileRead = new FileReader(szFilePath);
				mReadBuf = new BufferedReader(mFileRead);
				// With openOnly the header lines are left unread and the header count and length
				// stay zero.
				if (!openOnly) {
					ReadHeader();
				}
			} catch (IOException e) {
				Close();
			}
		}
		else{
			// Actions 0 and 1 write: action 1 starts from an empty file, while action 0 keeps an
			// existing file and its header until the first Append.
			mFileWrite = new File(szFilePath);

			if((action == 1) && mFileWrite.exists())
				mFileWrite.delete();

			if(!mFileWrite.exists()) {

				try {
					mFileWrite.createNewFile();
					// A new file gets a header with zero points and zero length before any record
					// is appended.
					WriteHeader(0, 0.0);
				} catch (IOException e) {
					mFileWrite = null;
				}
			}
		}
		// The contour flag is returned even when opening failed.
		return mIsCntFormat;
    }

    public void Close() {

        if(mFileRead != null){

			// Clearing mFileRead before the close makes isOpen report closed even if close throws;
			// closing the BufferedReader also closes the FileReader underneath.
			mFileRead = null;

            if(mReadBuf != null) {
				try {
					mReadBuf.close();
				} catch (IOException e) {
					// Do nothing
				}
			}
            mReadBuf = null;
        }

        if(mFileWrite != null) {

            if (m_bModified)
                // write corrected header
                WriteHeader(m_iCount, m_dDist);

			mFileWrite = null;
        }
    }

    /**
     * Reopens mFileName for reading from its first line; it does nothing when the file is not
     * open, and a failure leaves it closed.
     */
    private void ReadRewind(){

        if(isOpen()) {
            Close();
			try {
				mFileRead = new FileReader(mFileName);
				mReadBuf = new BufferedReader(mFileRead);
			} catch (IOException e) {
				Close();
			}
        }
    }

    /**
     * Returns the summed length of the six header lines without their line ends, or -1 when a line
     * is missing or the first line is not the expected header. It sets m_dDist (zero for plt
     * files) and m_iCount from the header.
     */
    public int ReadHeader() {
        int iResult = -1;
        if (mFileRead != null && mReadBuf != null) {

			String szBuf;
			try {
				if ((szBuf = mReadBuf.readLine()) == null)
					return -1;
				// A first line of 27 characters or fewer fails, as does one whose first 27
				// characters do not appear in s_szHeader[0].
				if ((szBuf.length() < DELTA_HEADER_END + 2) || !s_szHeader[0].contains(szBuf.subSequence(0, DELTA_HEADER_END + 1))) {
					// no header: reading starts again from the first line
					ReadRewind();
					return -1;
				}
				iResult = szBuf.length();
				for (int i = 1; i < 5; i++) {
					if ((szBuf = mReadBuf.readLine()) == null)
						return -1;
					iResult += szBuf.length();
				}
				String sText;
				m_dDist = 0.0;
				// After the loop szBuf holds the fifth line. Example: from index 26 it reads "
				// ,   1234.5", the comma becomes a space, and Double.parseDouble, which ignores
				// surrounding blanks, gives 1234.5. A line of 26 characters or fewer gives zero.
				if (!mIsPltFormat) {

					if (szBuf.length() > 26)
						sText = szBuf.substring(DELTA_HEADER_END);
					else
						sText = "0.0";

					if (!sText.isEmpty())
						m_dDist = Double.parseDouble(sText.replace(",", " "));
				}

				if ((szBuf = mReadBuf.readLine()) == null)
					return -1;

				iResult += szBuf.length();
				m_iCount = 0;
				// Spaces are removed before parsing, so "      42" gives 42, and an all-space line
				// leaves the count at zero.
				if (!szBuf.isEmpty()) {

					sText = szBuf.replace(" ", "");
					if (sText == null || sText.isEmpty())
						return iResult;
					m_iCount = Integer.parseInt(sText.toString().trim());
				}
			}
            catch (IOException e) {
                Close();
            }
        }
        return iResult;
    }

    /**
     * Rewrites the header at the start of mFileName through a separate RandomAccessFile, leaving
     * the records after it in place, and ignores errors. Example: 42 points and a length of 1234.5
     * give a fifth line ending ",   1234.5" and a sixth line "      42". From 9.9999999E06 up the
     * decimal is dropped, so nine digits still fit.
     */
    private void WriteHeader(int iCount, double dDist)  {
        RandomAccessFile f = null;

        try {
             f = new RandomAccessFile(mFileName, "rw");

             f.seek(0);
             //write fixed header lines
             for (int i = 0; i < 4; i++)
                 f.writeBytes(s_szHeader[i]);

             String sVar = s_szHeader[4];
			 sVar = sVar.replace("123456789", String.format(Locale.US, dDist < 9.9999999E06 ? "%9.1f" : "%9.0f", dDist));
             f.writeBytes(sVar);
             sVar = String.format(Locale.US, "%8d\r\n", iCount);
             f.writeBytes(sVar);
         }
         catch(FileNotFoundException e){
             // Do nothing
         }
         catch(IOException ex){
             // Do nothing
         }
         finally {
            if (f != null){

                try {
                    f.close();
                }
                catch (IOException e){
                    // Do nothing
                }
            }
         }

    }

    /**
     * Appends one line ending in CRLF, opening and closing a writer on each call so every record
     * reaches the file at once. A write error drops mFileWrite, and later Append calls then do
     * nothing.
     */
    private boolean WriteString(String wszBuf) {
        boolean bResult = false;
        if(mFileWrite != null) {

			try {
				BufferedWriter buf = new BufferedWriter(new FileWriter(mFileWrite, true));

				buf.append(wszBuf);
				buf.append("\r\n");

				buf.close();
				bResult = true;
			} catch (IOException e) {
				mFileWrite = null;
			}
		}

        return bResult;
    }

	// a plt segment start is returned as a cleared record first,
	// the point itself is returned from m_aRecSaved on the next call
	public int Read(TrackRecord aRec) {
		// Returns the record's line length, or -1 for end of file, a line of six characters or
		// fewer, too few fields, or no open reader. The cleared segment-start record keeps this
		// initial 1, so it still counts as a success.
		int iResult = 1;
		int iCountOk;
		int iCount;

		// The held segment-start point is counted and becomes the previous point, but it adds no
		// distance because m_pointPrev was cleared.
		if (m_saved) {
			m_saved = false;

			aRec.set(m_aRecSaved);
			iResult = m_szBufLengthSaved;
			m_iCount_calculated++;
			m_pointPrev.set(aRec);
		}
		else {
			String szBuf;
			String curToken = null;

			if(mReadBuf != null) {

				try {

					szBuf = mReadBuf.readLine();

					if(szBuf != null && szBuf.length() > 6) {
						// Runs of delimiters count as one, so empty fields are skipped and the
						// later fields shift down.
						StringTokenizer st = new StringTokenizer(szBuf, ",\t\r\n", false);
						iCount = 0;
						// Minimum field count for a record to be accepted: 7 for plt, 2 for
						// contour, 4 otherwise.
						if (mIsPltFormat)
							iCountOk = 7;
						else if (mIsCntFormat)
							iCountOk = 2;
						else
							iCountOk = 4;
						if (st != null) {

							if (mIsPltFormat) {
								do {
									curToken = st.nextToken();
									if (curToken.isEmpty())
										break;
									switch (iCount) {
										case 0:
											aRec.lat = Double.parseDouble(curToken.toString().trim());
											break;
										case 1:
											aRec.lon = Double.parseDouble(curToken.toString().trim());
											break;
										case 2:
											// A positive third field marks the start of a new
											// segment.
											m_saved = Integer.parseInt(curToken.toString().trim()) > 0;
											break;
										case 3:
											if ((aRec.h = Double.parseDouble(curToken.toString().trim())) == -777.0)
												aRec.h = 0.0;
											break;
										case 4:
										case 5:
											break;
										case 6:
										default:

											// Times containing a colon are passed as text to
											// GetSecFromHMS; other times are passed as a float.
											if (curToken.toString().trim().contains(":")) {
												aRec.setTime(FormaTer.GetSecFromHMS(curToken.toString().trim()));
											} else {
												aRec.setTime(FormaTer.GetSecFromHMS((float) Double.parseDouble(curToken.toString().trim())));
											}
											break;
									}
									iCount++;
								} while (st.hasMoreTokens() && iCount < 7);
							} else if (mIsCntFormat) {// contour

								do {
									curToken = st.nextToken();
									if (curToken.isEmpty())
										break;
									switch (iCount) {
										case 0:
											aRec.lat = Double.parseDouble(curToken.toString().trim());
											break;
										case 1:
											aRec.lon = Double.parseDouble(curToken.toString().trim());
											break;
									}
									iCount++;
								} while (st.hasMoreTokens() && iCount < 2);
							} else {

								do {
									curToken = st.nextToken();
									if (curToken.isEmpty())
										break;
									switch (iCount) {
										case 0:
											aRec.lat = Double.parseDouble(curToken.toString().trim());
											break;
										case 1:
											aRec.lon = Double.parseDouble(curToken.toString().trim());
											break;
										case 2:
											aRec.h = Double.parseDouble(curToken.toString().trim());
											break;
										case 3:
										default:
											// The time is read as a whole number, the same form
											// Append writes.
											aRec.setTime(Long.parseLong(curToken.toString().trim()));
											break;
									}
									iCount++;
								} while (st.hasMoreTokens() && iCount < 4);
							}
						}

						// A line with fewer fields than the layout needs ends reading with -1.
						if (iCount >= iCountOk) {

							if (m_saved) {

								m_szBufLengthSaved = szBuf.length();
								m_aRecSaved.set(aRec);
								// The cleared record signals a segment break; the point returned
								// next adds no length, so the jump between segments stays out.
								aRec.clear();
								m_pointPrev.clear();
 							}
							else {
                                // Distance is summed only from the second point on, and only after
                                // a valid previous point. Example: points A, B, C add A-B and B-C.
                                if (++m_iCount_calculated > 1 && m_pointPrev.isValid()) {
                                    m_dDist_calculated += calculatorGeo.GetSmallDistanceFromTo(m_pointPrev, aRec);
								}
								m_pointPrev.set(aRec);
								iResult = szBuf.length();
							}
						}
						else
							iResult = -1;
					}
					else
						iResult = -1;
				} catch (IOException e) {
					Close();
					iResult = -1;
				}
			}	// not opened
			else
				iResult = -1;
		}
		return iResult;
	}

	// reopens the file and skips iSeek lines from its start
	public boolean SeekFromStart(int iSeek)
	{
		// Each line of at least six characters lowers iSeek, and the result is true only once
		// iSeek lines are read. Example: with iSeek 3 and three such lines it returns true; if the
		// second line is short it stops with false. Closing first writes a modified header.
		boolean bResult = false;

        if(isOpen()) {
            Close();

			try {
				mFileRead = new FileReader(mFileName);
				mReadBuf = new BufferedReader(mFileRead);

				do {
					String szBuf = mReadBuf.readLine();

					if ((szBuf != null) && (szBuf.length() >= 6)) {
						if (--iSeek > 0)
							continue;
					} else
						break;
					bResult = true;
				} while (iSeek > 0);
			} catch (IOException e) {
				Close();
			}
		}
		return bResult;
	}

    /**
     * The header length grows only once a point exists, so the first dDist is ignored. Example:
     * appending with 5.0 and then 3.0 to an empty file gives a length of 3.0 and a count of 2.
     */
    public void Append(TrackRecord aRec, double dDist) {

        if(mFileWrite != null) {

            if (m_iCount > 0) {
                m_dDist += dDist;
            }
            // Records are always written in the latitude, longitude, altitude, time layout, with
            // the altitude rounded to whole units, whatever the format flags say.
            String wszBuf = String.format(Locale.US, "%10.6f,%11.6f,%.0f,%d"
					,Double.valueOf(aRec.lat)
					,Double.valueOf(aRec.lon)
					,Double.valueOf(aRec.h)
					,Long.valueOf(aRec.getTime()));

            if (WriteString(wszBuf)) {
                m_iCount += 1;
                m_bModified = true;
                // The header is rewritten after every record, so the counts in the file match its
                // records even if Close is never called.
                WriteHeader(m_iCount, m_dDist);
            }
        }
    }

	//header value if calculated == false
	public int GetSize(boolean calculated) {return calculated ? m_iCount_calculated : m_iCount;}

	//header value if calculated == false
	public double GetLength(boolean calculated) {return calculated ? m_dDist_calculated : m_dDist;}

	// after recheck header becomes obsolete
	public void setCalculatedAsTrue() {
        m_iCount = m_iCount_calculated;
        m_dDist = m_dDist_calculated;
    }

}

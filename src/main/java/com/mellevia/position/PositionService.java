/*
 * Turns the platform GPS feed, a replayed NMEA log file or NMEA sentences pushed by a client into
 * position, satellite, raw-NMEA and status messages for every registered Messenger client. Live
 * location updates, live NMEA sentences and log or client lines all fill the working fix
 * mPositionFix and set bits in mPositionReady, and PublishPositionData sends a fix only once all
 * three bits are set. It then filters the fix against the previous one and copies it into
 * mPosition for sending. Playback chains a 100 ms Timer task, timerHandler and a worker thread,
 * which reads lines until the next complete epoch. Nearly all state is static, so it is shared by
 * every instance of the service.
 */
package com.mellevia.position;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.mellevia.structures.GoToData;
import com.mellevia.structures.positionInfo;
import com.mellevia.structures.satellitesInfo;
import com.mellevia.utils.CalculatorGeo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The service is itself the LocationListener: startGps registers this instance for GPS updates and
 * closeDevices removes it again.
 */
@SuppressLint("HandlerLeak")
public class PositionService extends Service implements LocationListener {
	/**
	 * Clients put these codes in Message.what; IncomingHandler serves the request codes, and the
	 * service answers with the status, READY and notification codes.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_PAUSE = 3;
	public static final int MSG_RESUME = 4;
	public static final int MSG_GET_STATUS = 5;
	public static final int MSG_RET_STATUS_OK = 6;
	public static final int MSG_WRITE_GPS_LOG = 7;
	public static final int MSG_REWRITE_GPS_LOG = 8;
	public static final int MSG_PLAY_GPS_LOG = 9;
	public static final int MSG_REPLAY_GPS_LOG = 10;
	public static final int MSG_SET_REPLAY_FLAG = 11;
	public static final int MSG_PLAY_FASTER_LOG = 12;
	public static final int MSG_PLAY_REGULAR_LOG = 13;
	public static final int MSG_CLOSE_GPS_LOG = 14;
	public static final int MSG_PVT_READY = 15;
	public static final int MSG_SATELLITE_READY = 16;
	public static final int MSG_NMEA_READY = 17;
	public static final int MSG_ACCELEROMETER_READY = 18;
	public static final int MSG_ORIENTATION_READY = 19;
	public static final int MSG_GET_PLAY_LOG_EPOCH = 20;
	public static final int MSG_GPS_ON = 21;
	public static final int MSG_GPS_OFF = 22;
	public static final int MSG_POS_STATUS_READY = 23;
	public static final int MSG_SET_GOTO_DATA = 24;
	public static final int MSG_SET_EXTERN_NMEA = 25;
	public static final int MSG_EXTERN_NMEA = 26;
	public static final int MSG_SIZE = 27;

	/**
	 * Sent as NMEA text when location updates arrive but no RMC sentence has reset mNoNMEA;
	 * WAITING_POSITION is sent while that count is still climbing.
	 */
	public static final String NO_NMEA_MESSAGE = "No NMEA message";
	public static final String WAITING_POSITION = "Waiting Position";

	/**
	 * Folder under external storage where WriteLog creates gps.log when no file name was given.
	 */
	static final String logPath = "VodilkaContent";

	/**
	 * Capacity of mNmeaTokens; parseNmea stops collecting at 47 tokens so one slot stays free for
	 * a trailing empty field.
	 */
	private static final int MAX_NMEA_TOKENS_BUF_SIZE = 48;
	/**
	 * Ceiling for mNoNMEA; once location updates reach it without any RMC sentence, a location
	 * update alone counts as a complete epoch.
	 */
	private static final int USE_LOCATION_COUNT = 5;

	/**
	 * Bits of mPositionReady; a fix is published only when all three are set, and publishing
	 * clears them.
	 */
	private static final int LOCATION_PARSED = 0x0001; // LPOS
	private static final int GGA_PARSED = 0x0002; // $GPGGA
	private static final int RMC_PARSED = 0x0004; // $GPRMC

	/**
	 * Set by each location update and cleared by the next satellite status event, so a status
	 * event that finds it false knows no location arrived in between.
	 */
	private static boolean mGpsChanged = false;
	private static boolean mWriteLog = false;
	private static boolean mPlayLogRunning = false;
	private static boolean mPlayLog = false;
	private static boolean mRePlayLog = true;
	private static boolean mbFasterPlayLog = false;
	private static boolean mExternNmea = false;
	private static boolean mIsFirstFix = false;

	private static int mNmeaTokensCount = 0;
	/**
	 * m_satRest counts satellites still expected in the current GSV group; m_satCur is the next
	 * free slot in the satellite arrays.
	 */
	private static int m_satRest = 0;
	private static int m_satCur = 0;
	private static int mPositionReady = 0;
	/**
	 * Reset to 0 by each RMC sentence and by each log or client line; raised by location updates
	 * and by satellite events that saw no location.
	 */
	private static int mNoNMEA = 0;
	/**
	 * Direction bits of the last moving fix; a direction bit reaches directionOnMap only if it was
	 * also set here.
	 */
	private static int dwDirectionPrev = 0;
	/**
	 * Candidate map rotation; it is written to the fix only when two moving fixes in a row give
	 * the same value.
	 */
	private static int nMapRotation = 0;
	/**
	 * Last status sent, so PublishPositionStatus sends only changes.
	 */
	private static int mPositionStatus = 0;

	/**
	 * mEpochInterval is the wait in milliseconds before the next replayed epoch, mLastEpochTime
	 * the wall-clock time of the last one, and mLastNmeaTime the seconds-of-day of the previous
	 * replayed epoch.
	 */
	private static long mEpochInterval = 0;
	private static long mLastEpochTime = 0;
	private static long mLastNmeaTime = 0;

	/**
	 * Filled by parseNmea and read by its caller straight after, before another sentence can
	 * overwrite it.
	 */
	private static String[] mNmeaTokens = new String[MAX_NMEA_TOKENS_BUF_SIZE];
	private static String mWriteFile = "";
	private static String mPlayFile = "";

	/**
	 * Last location accuracy divided by 10; stands in for HDOP on live satellite data.
	 */
	private static double mCalculatedHDOP = 0;

	private static File mWriteLogFile = null;
	/**
	 * Playback state: reader, timer and worker thread all exist only between startPlayLog and
	 * stopPlayLog.
	 */
	private static FileReader mPlayLogFile = null;
	private static BufferedReader mPlayLogBuf = null;
	private static timerManager mPlayLogTimerManager = null;
	private static Timer mPlayLogTimer = null;
	private static Thread mPlayLogThread = null;
	private static LocationManager mPositionManager = null;
	/**
	 * Created lazily in startGps and set back to null by closeDevices, so each GPS start registers
	 * fresh listeners.
	 */
	private static GnssStatus.Callback mlGPS = null;
	private static OnNmeaMessageListener mlNMEA = null;
	private static CalculatorGeo calculatorGeo = new CalculatorGeo();

	/**
	 * Filled by MSG_REGISTER_CLIENT; every broadcast walks it from the end so removing a dead
	 * client by index never skips the next one.
	 */
	ArrayList<Messenger> mClients = new ArrayList<Messenger>();

	/**
	 * mPositionFix is the working fix, mPosition the copy sent to clients (written under the
	 * service lock), and mPositionPrev the last accepted fix used for distance, smoothing and
	 * heading.
	 */
	private positionInfo mPosition = new positionInfo();
	private positionInfo mPositionFix = new positionInfo();
	private positionInfo mPositionPrev = new positionInfo();

	/**
	 * Same split for satellites: mSatelliteFix is built up, then copied into mSatellite for
	 * sending.
	 */
	private satellitesInfo mSatellite = new satellitesInfo();
	private satellitesInfo mSatelliteFix = new satellitesInfo();

	/**
	 * Clients reach the service only through this Messenger; its handler runs on the thread that
	 * created the service.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	public static final int POS_NTF_SERVICE_STARTED = 40;
	public static final int POS_NTF_SERVICE_STOPPED = 41;
	public static final int POS_NTF_GPS_PROVIDER_UNAVAILABLE = 42;
	public static final int POS_NTF_GPS_AVAILABLE = 45;
	public static final int POS_NTF_GPS_OUT_OF_SERVICE = 46;
	public static final int POS_NTF_GPS_TEMPORARILY_UNAVAILABLE = 47;
	public static final int POS_NTF_GPS_STARTED = 48;
	public static final int POS_NTF_GPS_STOPPED = 49;
	public static final int POS_NTF_GPS_FIRST_FIX = 50;
	public static final int POS_NTF_GPS_ENABLED = 43;
	public static final int POS_NTF_GPS_DISABLED = 44;

	@Override
	public void onCreate() {
		startGps();
		sendNotificationMessage(POS_NTF_SERVICE_STARTED);
	}

	/**
	 * Sends a bare notification code to each client, dropping any client whose send throws
	 * RemoteException.
	 */
	private void sendNotificationMessage(int messageID) {
		for (int i = mClients.size() - 1; i >= 0; i--) {
			try {
				Message m = Message.obtain(null, messageID);
				mClients.get(i).send(m);
			} catch (RemoteException e) {
				mClients.remove(i);
			}
		}
	}

	/**
	 * The LocationManager is fetched and asked for updates only when none is held; any exception
	 * from the request leaves it null, and clients get POS_NTF_GPS_PROVIDER_UNAVAILABLE. When a
	 * manager already exists the update request is skipped, but the status callback and NMEA
	 * listener are still registered.
	 */
	private void startGps() {
		if (mPositionManager == null) {
			mPositionManager = (LocationManager) this
					.getSystemService(this.LOCATION_SERVICE);
			if (mPositionManager != null) {
				try {
					mPositionManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 0, 0, this);
				} catch (IllegalArgumentException e) {
					mPositionManager = null;
				} catch (RuntimeException e) {
					mPositionManager = null;
				} catch (Exception e) {
					mPositionManager = null;
				}
			}
			if (mPositionManager == null) {
				this.sendNotificationMessage(POS_NTF_GPS_PROVIDER_UNAVAILABLE);
				return;
			}
		}
		if (mlGPS == null) {
			// GnssStatus replaces the GpsStatus listener, which API 31+ no longer serves
			mlGPS = new GnssStatus.Callback() {
				@Override
				public void onStarted() {
					onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED, null);
				}

				@Override
				public void onStopped() {
					onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED, null);
				}

				@Override
				public void onFirstFix(int ttffMillis) {
					onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX, null);
				}

				@Override
				public void onSatelliteStatusChanged(GnssStatus status) {
					onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS, status);
				}

				// Maps each GNSS callback to the matching GpsStatus event code so one switch
				// serves all four; only the satellite event passes a status object.
				public void onGpsStatusChanged(int event, GnssStatus xGpsStatus) {
					switch (event) {
					case GpsStatus.GPS_EVENT_FIRST_FIX:
						try {
							PositionService.this
									.sendNotificationMessage(POS_NTF_GPS_FIRST_FIX);
						} catch (NullPointerException npe) {
						}
						break;

					// Live satellites are read only when no log is playing and no client NMEA is
					// in use. The loop copies at most 50 entries, keeping used satellites packed
					// at the front of iUsedSat.
					case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
						try {
							if (!mPlayLog && !mExternNmea) {
								mSatelliteFix.clear();
								if (mPositionManager != null) {
									int it = 0;
									mSatelliteFix.iTotalSat = 0;
									mSatelliteFix.iInUseSat = 0;
									while (it < xGpsStatus.getSatelliteCount()
											&& mSatelliteFix.iTotalSat < 50) {
										mSatelliteFix.iSatPRN[mSatelliteFix.iTotalSat] = xGpsStatus
												.getSvid(it);
										mSatelliteFix.iSatElevation[mSatelliteFix.iTotalSat] = (int) xGpsStatus
												.getElevationDegrees(it);
										mSatelliteFix.iSatAzimuth[mSatelliteFix.iTotalSat] = (int) xGpsStatus
												.getAzimuthDegrees(it);
										mSatelliteFix.iSatSNR[mSatelliteFix.iTotalSat] = (int) xGpsStatus
												.getCn0DbHz(it);
										if (xGpsStatus.usedInFix(it)) {
											mSatelliteFix.iUsedSat[mSatelliteFix.iInUseSat] = xGpsStatus
													.getSvid(it);
											mSatelliteFix.iInUseSat++;
										}
										mSatelliteFix.iTotalSat++;
										it++;
									}
									// HDOP comes from location accuracy; with fewer than 3
									// satellites in use the fix is downgraded to status 1 and HDOP
									// to 0.
									mSatelliteFix.fHDOP = mCalculatedHDOP;
									if (mSatelliteFix.iInUseSat < 3) {
										mSatelliteFix.fHDOP = 0;
										mPositionFix.status = 1;
									}
									PublishPositionStatus(mPositionFix.status);
									PublishSatelliteData();
									// Counts status events with no location in between. Example:
									// with no NMEA reset, the third such event makes mNoNMEA 3, so
									// status 1 and WAITING_POSITION go out, and the count stays
									// capped at 5.
									if (mGpsChanged) {
										mGpsChanged = false;
									} else {
										mNoNMEA++;
										if (mNoNMEA > 2) {
											PublishPositionStatus(1);
											PublishNmeaData(WAITING_POSITION);
											if (mNoNMEA >= USE_LOCATION_COUNT) {
												mNoNMEA = USE_LOCATION_COUNT;
											}
										}
									}
								}
							}
						} catch (NullPointerException npe) {
						}
						break;
					case GpsStatus.GPS_EVENT_STARTED:
						try {
							PositionService.this
									.sendNotificationMessage(POS_NTF_GPS_STARTED);
						} catch (NullPointerException npe) {
						}
						break;
					case GpsStatus.GPS_EVENT_STOPPED:
						try {
							PositionService.this
									.sendNotificationMessage(POS_NTF_GPS_STOPPED);
						} catch (NullPointerException npe) {
						}
						break;
					}
				}
			};
		}
		mPositionManager.registerGnssStatusCallback(mlGPS);
		if (mlNMEA == null) {
			// Live NMEA sentences go to ProcessNmea unless a log is playing.
			mlNMEA = new OnNmeaMessageListener() {
				@Override
				public void onNmeaMessage(String nmea, long timestamp) {
					if (!mPlayLog)
						ProcessNmea(timestamp, nmea);
				}
			};
		}
		mPositionManager.addNmeaListener(mlNMEA);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (!mPlayLog && !mPlayLogRunning && !mExternNmea) {
			mPositionFix.ptGeog.lat = location.getLatitude();
			mPositionFix.ptGeog.lon = location.getLongitude();
			mPositionFix.ptGeog.h = (location.hasAltitude()) ? location
					.getAltitude() : 0;
			mPositionFix.speed = (location.hasSpeed()) ? location.getSpeed()
					: 0; // m/sec
			mPositionFix.heading = (location.hasBearing()) ? location
					.getBearing() : 0;
			mNoNMEA++;
			mGpsChanged = true;
			mPositionReady |= LOCATION_PARSED;
			mPositionFix.status = 1;
			if (location.hasAccuracy()) {
				double accuracy = location.getAccuracy();
				if (accuracy < 40) {
					mPositionFix.status = 2;
				}
				mCalculatedHDOP = accuracy / 10;
			} else {
				mCalculatedHDOP = 0;
			}
			// RMC sentences keep mNoNMEA at 0, so normally this update supplies only
			// LOCATION_PARSED and the RMC completes the epoch. Without RMC, updates 3 and 4 send
			// WAITING_POSITION, and from the fifth on the location time and the GGA and RMC bits
			// are set here, so the update publishes alone.
			if (mNoNMEA > 2) {
				if (mNoNMEA >= USE_LOCATION_COUNT) {
					mNoNMEA = USE_LOCATION_COUNT;
					mPositionFix.time = longToGPSTime(location.getTime());
					PublishNmeaData(NO_NMEA_MESSAGE);
					mPositionReady |= GGA_PARSED;
					mPositionReady |= RMC_PARSED;
				} else {
					PublishNmeaData(WAITING_POSITION);
				}
			}
			PublishPositionData();
		}
	}

	/**
	 * Each live sentence is forwarded as text. A sentence with "RMC," after its first character is
	 * parsed, but only one whose first field is exactly $GPRMC updates time, date and validity.
	 * Because this sets the GGA and RMC bits, publishing waits only for the LOCATION bit from
	 * onLocationChanged.
	 */
	private void ProcessNmea(long timestamp, String nmeastring) {
		if (!nmeastring.isEmpty() && !mPlayLog && !mPlayLogRunning
				&& !mExternNmea) {
			PublishNmeaData(nmeastring);
			if (nmeastring.indexOf("RMC,") > 0) {
				if (parseNmea(nmeastring)) {
					if (mNmeaTokensCount >= 10 && mNmeaTokens[0].equals("$GPRMC")) {
						mPositionFix.GPSTime = mNmeaTokens[1].isEmpty() ? 0
								: Double.parseDouble(mNmeaTokens[1]);
						mPositionFix.GPSDate = mNmeaTokens[9].isEmpty() ? 0
								: Integer.parseInt(mNmeaTokens[9]);
						// Status 2 when the validity field contains "A", otherwise 1.
						mPositionFix.status = mNmeaTokens[2].isEmpty()
								|| !mNmeaTokens[2].contains("A") ? 1 : 2;
						mPositionFix.time = gpsTimeToLong(mPositionFix.GPSTime,
								mPositionFix.GPSDate);
						mPositionReady |= GGA_PARSED;
						mPositionReady |= RMC_PARSED;
						mNoNMEA = 0;
						PublishPositionData();
					}
				}
			}
			if (mWriteLog)
				WriteLog(nmeastring);
		}
	}

	/**
	 * Parses one log or client sentence into the fix. It returns true after a GGA, an RMC, or the
	 * last GSV message of a group; GSA and earlier GSV messages return false.
	 * NumberFormatException from a malformed field is left to the caller.
	 */
	private boolean ProcessNmeaLog(String nmeastring) {
		mNoNMEA = 0;
		if (!nmeastring.isEmpty()) {
			PublishNmeaData(nmeastring);
			if (nmeastring.indexOf("$GPGGA") == 0) {
				if (parseNmea(nmeastring)) {
					if (mNmeaTokensCount >= 10) {
						if (!mNmeaTokens[2].isEmpty()) {
							// GGA carries ddmm.mmmm with a hemisphere letter; for example
							// "4807.038" with "S" becomes -(48 + 7.038 / 60) = -48.1173.
							mPositionFix.ptGeog.lat = DDMM2DD(Double
									.parseDouble(mNmeaTokens[2]));
							if (mNmeaTokens[3].contains("S")) {
								mPositionFix.ptGeog.lat = -mPositionFix.ptGeog.lat;
							}
						} else {
							mPositionFix.ptGeog.lat = 0;
						}
						if (!mNmeaTokens[4].isEmpty()) {
							mPositionFix.ptGeog.lon = DDMM2DD(Double
									.parseDouble(mNmeaTokens[4]));
							if (mNmeaTokens[5].contains("W")) {
								mPositionFix.ptGeog.lon = -mPositionFix.ptGeog.lon;
							}
						} else {
							mPositionFix.ptGeog.lon = 0;
						}
						mPositionFix.ptGeog.h = mNmeaTokens[9].isEmpty() ? 0
								: Double.parseDouble(mNmeaTokens[9]);
						// A GGA supplies both the location and the GGA bit; the matching RMC
						// completes the epoch.
						mPositionReady |= GGA_PARSED;
						mPositionReady |= LOCATION_PARSED;
						return true;
					}
				}
			} else if (nmeastring.indexOf("$GPRMC") == 0) {
				if (parseNmea(nmeastring)) {
					if (mNmeaTokensCount >= 10) {
						mPositionFix.GPSTime = mNmeaTokens[1].isEmpty() ? 0
								: Double.parseDouble(mNmeaTokens[1]);
						mPositionFix.speed = mNmeaTokens[7].isEmpty() ? 0
								: Double.parseDouble(mNmeaTokens[7]);
						// RMC speed is in knots; multiplying by 1852 / 3600 gives m/s, so 10 knots
						// becomes about 5.144 m/s.
						mPositionFix.speed *= 1852.0 / 3600;
						mPositionFix.heading = mNmeaTokens[8].isEmpty() ? 0
								: Double.parseDouble(mNmeaTokens[8]);
						mPositionFix.GPSDate = mNmeaTokens[9].isEmpty() ? 0
								: Integer.parseInt(mNmeaTokens[9]);
						mPositionFix.status = mNmeaTokens[2].isEmpty()
								|| !mNmeaTokens[2].contains("A") ? 1 : 2;
						mPositionFix.time = gpsTimeToLong(mPositionFix.GPSTime,
								mPositionFix.GPSDate);
						PublishPositionStatus(mPositionFix.status);
						mPositionReady |= RMC_PARSED;
						return true;
					}
				}
			} else if (nmeastring.indexOf("$GPGSA") == 0) {
				mSatelliteFix.clear();
				if (parseNmea(nmeastring)) {
					// GSA tokens: 2 is the fix type, 3 to 14 hold twelve PRN slots (empty ones
					// become "0" and are not counted as used), then PDOP, HDOP and VDOP.
					int i = 2, j;
					if (mNmeaTokensCount >= 17) {
						mSatelliteFix.iFix = Integer.parseInt(mNmeaTokens[i++]);
						if (mNmeaTokensCount >= 15) {
							for (j = 0; j < 12; j++) {
								mSatelliteFix.iUsedSat[j] = Integer
										.parseInt(mNmeaTokens[i++]);
								if (mSatelliteFix.iUsedSat[j] > 0) {
									mSatelliteFix.iInUseSat++;
								}
							}
						} else {
							for (j = 0; j < 12; j++) {
								mSatelliteFix.iUsedSat[j] = 0;
							}
						}
						if (mNmeaTokensCount >= 18) {
							mSatelliteFix.fPDOP = Double
									.parseDouble(mNmeaTokens[i++]);
							mSatelliteFix.fHDOP = Double
									.parseDouble(mNmeaTokens[i++]);
							mSatelliteFix.fVDOP = Double
									.parseDouble(mNmeaTokens[i++]);
						} else {
							mSatelliteFix.fPDOP = 0;
							mSatelliteFix.fHDOP = 0;
							mSatelliteFix.fVDOP = 0;
						}
					}
				}
			} else if (nmeastring.indexOf("$GPGSV") == 0) {
				if (parseNmea(nmeastring)) {
					// GSV tokens: 1 is the message count and 2 the message number; the satellite
					// total in token 3 is read only from message 1, and later messages step over
					// it.
					int i = 1, j;
					if (mNmeaTokensCount >= 4) {
						int NumMessages = Integer.parseInt(mNmeaTokens[i++]);
						int MessageNb = Integer.parseInt(mNmeaTokens[i++]);
						if (MessageNb == 1) {
							m_satRest = Integer.parseInt(mNmeaTokens[i++]);
							if (m_satRest > 50) {
								m_satRest = 50;
							}
							mSatelliteFix.iTotalSat = m_satRest;
							m_satCur = 0;
						} else {
							i++;
						}
						j = 0;
						// Up to four satellites of four tokens each per message. Example: 10 in
						// view over 3 messages reads 4, 4 and then 2, as m_satRest falls 10, 6, 2;
						// the third message equals the count, so the group is published.
						while (((j < 4) && (j < m_satRest))
								&& (m_satCur < 50)
								&& (i + 4 <= mNmeaTokensCount)) {
							mSatelliteFix.iSatPRN[m_satCur] = Integer
									.parseInt(mNmeaTokens[i++]);
							mSatelliteFix.iSatElevation[m_satCur] = Integer
									.parseInt(mNmeaTokens[i++]);
							mSatelliteFix.iSatAzimuth[m_satCur] = Integer
									.parseInt(mNmeaTokens[i++]);
							mSatelliteFix.iSatSNR[m_satCur++] = Integer
									.parseInt(mNmeaTokens[i++]);
							j++;
						}
						m_satRest -= 4;
						if (NumMessages == MessageNb) {
							PublishSatelliteData();
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Splits on commas and asterisks, keeping the delimiters, so empty fields can be seen. A comma
	 * with no value before it stores "0", and parsing ends at "*", which drops the checksum.
	 * Example: "$GPGSA,A,3,,,*1E" yields $GPGSA, A, 3, 0, 0, 0. A sentence that fills all 48 slots
	 * returns false.
	 */
	private boolean parseNmea(String nmeastring) {
		boolean bOK = false;
		boolean bNoValue = true;
		mNmeaTokensCount = 0;
		StringTokenizer st = new StringTokenizer(nmeastring, ",*", true);
		if (st != null) {
			String curToken;
			do {
				curToken = st.nextToken();
				if (curToken.isEmpty() || curToken.equals("*")) {
					break;
				}
				if (curToken.equals(",")) {
					if (bNoValue) {
						mNmeaTokens[mNmeaTokensCount++] = "0";
					} else {
						bNoValue = true;
					}
				} else {
					mNmeaTokens[mNmeaTokensCount++] = curToken;
					bNoValue = false;
				}
			} while (st.hasMoreTokens()
					&& mNmeaTokensCount < (MAX_NMEA_TOKENS_BUF_SIZE - 1));
			if (bNoValue) {
				mNmeaTokens[mNmeaTokensCount++] = "0";
			}
			if (mNmeaTokensCount > 0 && mNmeaTokensCount < (MAX_NMEA_TOKENS_BUF_SIZE)) {
				bOK = true;
			}
		}
		return bOK;
	}

	/**
	 * Converts ddmm.mmmm to decimal degrees; the tiny addend keeps a division such as 4800 / 100
	 * from landing just below 48 and truncating to 47.
	 */
	private double DDMM2DD(double DegMin) {
		double Deg;
		int Min = (int) (DegMin / 100 + 0.0000001);
		Deg = (DegMin - (Min * 100)) / 60.0;
		Deg += Min;
		return Deg;
	}

	/**
	 * Counts seconds of the day from hhmmss.sss; GPSDate does not enter the result. Example:
	 * 123519.0 gives 12*3600 + 35*60 + 19 = 45319.
	 */
	private long gpsTimeToLong(double GPSTime, int GPSDate) {
		long newTime;
		newTime = ((long) (GPSTime / 10000)) * 3600 +
				((long) (GPSTime / 100)) % 100 * 60 +
				((long) (GPSTime)) % 100;
		return (newTime);
	}

	/**
	 * Fills GPSTime and GPSDate from a millisecond timestamp in the device time zone. getYear
	 * counts from 1900, so values of 100 and above lose 100 to fit the two-digit ddmmyy form that
	 * RMC uses.
	 */
	private long longToGPSTime(long time) {
		Date date;
		date = new Date(time);
		mPositionFix.GPSTime = Double.parseDouble(String.format(
				"%02d%02d%02d.000", date.getHours(), date.getMinutes(),
				date.getSeconds()));
		int year = date.getYear();
		if (year >= 100)
			year -= 100;
		mPositionFix.GPSDate = Integer.parseInt(String.format("%02d%02d%02d",
				date.getDate(), date.getMonth() + 1, year));
		return gpsTimeToLong(mPositionFix.GPSTime, mPositionFix.GPSDate);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
			this.sendNotificationMessage(POS_NTF_GPS_OUT_OF_SERVICE);
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			this.sendNotificationMessage(POS_NTF_GPS_TEMPORARILY_UNAVAILABLE);
			break;
		case LocationProvider.AVAILABLE:
			this.sendNotificationMessage(POS_NTF_GPS_AVAILABLE);
			break;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		this.sendNotificationMessage(POS_NTF_GPS_DISABLED);
	}

	@Override
	public void onProviderEnabled(String provider) {
		this.sendNotificationMessage(POS_NTF_GPS_ENABLED);
	}

	/**
	 * Sends the status in arg1 only when it differs from the last one sent.
	 */
	private void PublishPositionStatus(int status) {
		if (mPositionStatus != status) {
			mPositionStatus = status;
			for (int i = mClients.size() - 1; i >= 0; i--) {
				try {
					mClients.get(i).send(
							Message.obtain(null, MSG_POS_STATUS_READY,
									mPositionStatus, 0));
				} catch (RemoteException e) {
					// The client is dead. Remove it from the list;
					mClients.remove(i);
				}
			}
		}
	}

	/**
	 * Runs only when all three ready bits are set, then clears them. Fixes with status 2 are
	 * filtered against mPositionPrev and fed to the go-to calculation; any other fix just has its
	 * step from the previous fix cleared.
	 */
	private void PublishPositionData() {
		if ((mPositionReady & LOCATION_PARSED) != 0
				&& (mPositionReady & GGA_PARSED) != 0
				&& (mPositionReady & RMC_PARSED) != 0) {
			mPositionReady = 0;

			if (mPositionFix.status == 2) {
				// The step from the previous fix is measured only after a first fix, and only
				// while moving.
				if (mIsFirstFix && mPositionFix.speed > 0) {
					mPositionFix.fromPreviousFix = calculatorGeo
							.GetSmallDistanceAzimuthFromTo(
									mPositionPrev.ptGeog, mPositionFix.ptGeog);
				} else {
					PositionNoFix();
				}
				mIsFirstFix = true;
				// A jump of more than 1000 m is treated as no movement.
				if (mPositionFix.fromPreviousFix.s > 1000) {
					mPositionFix.speed = 0;
				}
				// A step counts as usable only when it is over 0 m and under 100 m.
				boolean useDirectionFix = mPositionFix.fromPreviousFix.s < 100 && mPositionFix.fromPreviousFix.s > 0;
				// Speeds up to 0.5 m/s count as standing still. With a usable step the position is
				// pulled 30% toward the previous one; otherwise the previous heading is kept.
				if (mPositionFix.speed <= 0.5) {
					mPositionFix.speed = 0;
					if (useDirectionFix) {
						// filtration
						mPositionFix.ptGeog.lat = mPositionFix.ptGeog.lat * 0.7
								+ mPositionPrev.ptGeog.lat * 0.3;
						mPositionFix.ptGeog.lon = mPositionFix.ptGeog.lon * 0.7
								+ mPositionPrev.ptGeog.lon * 0.3;
						mPositionFix.heading = mPositionFix.heading * 0.3
								+ mPositionFix.fromPreviousFix.a * 0.7;
                        mPositionFix.heading = calculatorGeo.averageAngle(
								mPositionFix.fromPreviousFix.a,
								mPositionFix.heading, 0.3);
                        mPositionFix.averageHeading = calculatorGeo.averageAngle(
							mPositionPrev.averageHeading,
							mPositionFix.heading, 0.3);
					} else {
						mPositionFix.heading = mPositionPrev.heading;
						mPositionFix.averageHeading = mPositionFix.heading;
					}
				} else {
					// While moving, the average heading is smoothed only over a usable step with a
					// turn under 15 degrees; a sharper turn or a long step restarts it at the
					// current heading.
					mPositionFix.averageHeading =
							(useDirectionFix &&
									calculatorGeo
									.deltaAngle(
											(int) mPositionFix.heading,
											(int) mPositionPrev.heading) < 15) ?
									calculatorGeo
									.averageAngle(mPositionPrev.averageHeading,
											mPositionFix.heading, 0.3) : mPositionFix.heading;
				}
				// Bit 8 marks a heading under 180 and 4 the rest; bit 2 marks 90 to 270 and 1 the
				// rest. A bit is kept only if the previous moving fix had it too; for example
				// headings 100 then 120 both give 10, so the second fix gets directionOnMap 10.
				mPositionFix.directionOnMap = 0;
				int dwDirectionCur = 0;
				if (mPositionFix.speed > 0) {
					int dwDirection = mPositionFix.heading < 180 ? 8 : 4;
					dwDirectionCur |= dwDirection;
					if ((dwDirectionCur & dwDirection) == (dwDirectionPrev & dwDirection)) {
						mPositionFix.directionOnMap |= dwDirection;
					}
					dwDirection = (mPositionFix.heading > 90 && mPositionFix.heading < 270) ? 2
							: 1;
					dwDirectionCur |= dwDirection;
					if ((dwDirectionCur & dwDirection) == (dwDirectionPrev & dwDirection)) {
						mPositionFix.directionOnMap |= dwDirection;
					}
					dwDirectionPrev = dwDirectionCur;
				}
				// Above 4.2 m/s (about 15 km/h) the heading picks one of four map rotations.
				// Headings in the 10-degree gaps between sectors keep the current one. A new
				// rotation is committed only when the same sector appears twice in a row; for
				// example heading 90 on two fixes gives 3.
				if (mPositionFix.speed > 4.2) {
					int mapRotation = mPositionFix.gnMapRotation;
					if (mPositionFix.heading <= 40
							|| mPositionFix.heading >= 320) {
						mapRotation = 0;
					} else if (mPositionFix.heading >= 50
							&& mPositionFix.heading <= 130) {
						mapRotation = 3;
					} else if (mPositionFix.heading >= 140
							&& mPositionFix.heading <= 220) {
						mapRotation = 2;
					} else if (mPositionFix.heading >= 230
							&& mPositionFix.heading <= 310) {
						mapRotation = 1;
					}
					if (nMapRotation != mapRotation) {
						nMapRotation = mapRotation;
					} else {
						mPositionFix.gnMapRotation = nMapRotation;
					}
				}
				// The previous fix is saved before the go-to data is refreshed from the current
				// position, heading and speed.
				mPositionPrev.set(mPositionFix);
				mPositionFix.gotoData.ptFix = mPositionFix.ptGeog;
				mPositionFix.gotoData.headingFix = mPositionFix.heading;
				mPositionFix.gotoData.speedFix = mPositionFix.speed;
				calculatorGeo.GoToCalculations(mPositionFix.gotoData);
			} else {
				PositionNoFix();
			}
			// Same lock as PublishSatelliteData, which reads mPosition.status.
			synchronized (this) {
				mPosition.set(mPositionFix);
			}
			for (int i = mClients.size() - 1; i >= 0; i--) {
				try {
					Bundle bundle = new Bundle();
					bundle.putSerializable("PVTdata", mPosition);
					Message m = Message.obtain(null, MSG_PVT_READY);
					m.setData(bundle);
					mClients.get(i).send(m);
				} catch (RemoteException e) {
					// The client is dead. Remove it from the list.
					mClients.remove(i);
				}
			}
		}
	}

	private void PositionNoFix() {
		mPositionFix.fromPreviousFix.clear();
	}
	
	/**
	 * EPE is 5 times HDOP only for a status-2 fix; for example HDOP 1.2 gives 6.0. Otherwise both
	 * are zeroed.
	 */
	private void PublishSatelliteData() {
		synchronized (this) {
			if (mPosition.status != 2) {
				mSatelliteFix.fEPE = 0;
				mSatelliteFix.fHDOP = 0;
			} else {
				mSatelliteFix.fEPE = mSatelliteFix.fHDOP * 5;
			}
			mSatellite.set(mSatelliteFix);
		}
		for (int i = mClients.size() - 1; i >= 0; i--) {
			try {
				Bundle bundle = new Bundle();
				bundle.putSerializable("SATELLITEdata", mSatellite);
				Message m = Message.obtain(null, MSG_SATELLITE_READY);
				m.setData(bundle);
				mClients.get(i).send(m);
			} catch (RemoteException e) {
				// The client is dead. Remove it from the list.
				mClients.remove(i);
			}
		}
	}

	private void PublishNmeaData(String nmea) {
		for (int i = mClients.size() - 1; i >= 0; i--) {
			try {
				Bundle bundle = new Bundle();
				bundle.putSerializable("NMEAmessage", nmea);
				Message m = Message.obtain(null, MSG_NMEA_READY);
				m.setData(bundle);
				mClients.get(i).send(m);
			} catch (RemoteException e) {
				// The client is dead. Remove it from the list.
				mClients.remove(i);
			}
		}
	}

	/**
	 * Deletes the current log file; the next WriteLog recreates it empty at the same choice of
	 * path.
	 */
	private void removeWriteLog() {
		if (mWriteLogFile != null) {
			mWriteLogFile.delete();
			mWriteLogFile = null;
		}
	}

	/**
	 * The file is resolved once: the client's name, or gps.log under the default folder. Each
	 * sentence is appended as given, and the file is closed again, so the log stays complete if
	 * the process ends. Any I/O error turns logging off.
	 */
	private void WriteLog(String nmeastring) {
		if (mWriteLogFile == null) {
			if (!mWriteFile.isEmpty()) {
				mWriteLogFile = new File(mWriteFile);
			} else {
				File sdDir = Environment.getExternalStorageDirectory(); // получаем
																		// корневую
																		// папку
																		// карты
				File sdPath = new File(sdDir, logPath); // переходим в папку
														// приложения
				sdPath.mkdirs(); // создаем папку
				mWriteLogFile = new File(sdPath, "gps.log"); // файл в папке
			}
			if (!mWriteLogFile.exists()) {
				try {
					mWriteLogFile.createNewFile();
				} catch (IOException e) {
					mWriteLog = false;
					e.printStackTrace();
				}
			}

		}
		try {
			BufferedWriter buf = new BufferedWriter(new FileWriter(
					mWriteLogFile, true));
			buf.append(nmeastring);
			buf.close();
		} catch (IOException e) {
			mWriteLog = false;
		}
	}

	/**
	 * Schedules the timer every 100 ms, opens mPlayFile, then starts the worker. If the file
	 * cannot be opened, stopPlayLog cancels the timer that was just scheduled.
	 */
	private void startPlayLog() {
		if (mPlayLogTimerManager == null) {
			mPlayLogTimerManager = new timerManager();
		}
		if (mPlayLogTimer == null) {
			mPlayLogTimer = new Timer();
		}

		if (mPlayLogTimerManager != null && mPlayLogTimer != null) {
			mPlayLogTimer.scheduleAtFixedRate(mPlayLogTimerManager, 1, 100);
			if (mPlayLogFile == null) {
				try {
					mPlayLogFile = new FileReader(mPlayFile);
					mPlayLogBuf = new BufferedReader(mPlayLogFile);
				} catch (IOException e) {
					// If the file cannot be opened, playback is stopped and not started.
					stopPlayLog();
					return;
				}
			}
			mPlayLog = true;
			startPlayLogTread();
		}
	}

	/**
	 * The worker polls every 100 ms and runs one epoch each time timerHandler raises
	 * mPlayLogRunning. It exits once stopPlayLogTread replaces mPlayLogThread.
	 */
	private synchronized void startPlayLogTread() {
		if (mPlayLogThread == null)
		{
			mPlayLogThread = new Thread(new Runnable() {
			public void run() {
				while (Thread.currentThread() == mPlayLogThread)
				{
					if (mPlayLogRunning)
					{
						// taken before the work: the thread that a restart at the log's end starts
						// must not take this request again
						mPlayLogRunning = false;
						processPlayLog();
					}
					else
					{
						try {
						    Thread.sleep(100);
						    }catch (InterruptedException e){}
					}
				}
			}
		  });
			mPlayLogThread.start();
		}
	}

	/**
	 * Clearing the field ends the loop at its next check; the interrupt cuts short a pending
	 * sleep.
	 */
	private synchronized void stopPlayLogTread() 
	{
	    if (mPlayLogThread != null)
	    {
	      Thread moribund = mPlayLogThread;
	      mPlayLogThread = null;
	      moribund.interrupt();
	    }
	}

	/**
	 * Publishes the epoch gathered by the previous call, then reads lines until the next full
	 * epoch, so each timer turn sends one epoch and prepares the next. Lines with bad numbers
	 * count as unprocessed, and reading goes on.
	 */
	private void processPlayLog() {
		String str;
		PublishPositionData();
		mPositionReady = 0;
		if (mPlayLogBuf != null) {
			try {
				do {
					str = mPlayLogBuf.readLine();
					if (str == null) {
						synchronized (this) {
							// At end of file the log restarts from the start when replay is on and no
							// stop came meanwhile; otherwise it stays at EOF.
							if (mRePlayLog && mPlayLog) {
								// Called from the worker itself: stopPlayLog clears
								// mPlayLogThread, so this loop ends, and startPlayLog starts a new
								// worker on the reopened file.
								stopPlayLog();
								startPlayLog();
							}
						}
						return;
					} else {
                        boolean processed;
                        try {
                            processed = ProcessNmeaLog(str);
                        } catch (NumberFormatException e) {
                            processed = false;
                        }
                        if (processed) {
                            if ((mPositionReady & LOCATION_PARSED) != 0
                                    && (mPositionReady & GGA_PARSED) != 0
                                    && (mPositionReady & RMC_PARSED) != 0) {
                                long newTime = gpsTimeToLong(
                                        mPositionFix.GPSTime, mPositionFix.GPSDate);
                                // The wait before the next epoch is the gap between epoch times in
                                // seconds, times 1000. A gap outside 1 to 60 s, such as the first
                                // epoch or a wrap past midnight, becomes 0, and the next tick
                                // fires at once. Fast mode quarters it, so 1 s becomes 250 ms.
                                mEpochInterval = newTime - mLastNmeaTime;
                                if (!(mEpochInterval >= 1 && mEpochInterval <= 60)) {
                                    mEpochInterval = 0;
                                }
                                mLastNmeaTime = newTime;
                                mEpochInterval *= 1000;
                                if (mbFasterPlayLog) {
                                    mEpochInterval /= 4;
                                }
                                break;
                            }
                        }
                    }
				} while (true);
			} catch (IOException e) {
				stopPlayLog();
			}
		}
	}

	/**
	 * A cancelled Timer cannot schedule again, and a TimerTask cannot be scheduled twice, so both
	 * are dropped here and startPlayLog builds new ones.
	 */
	private synchronized void stopPlayLog() {
		if (mPlayLogTimer != null) {
			mPlayLogTimer.cancel();
			mPlayLogTimer = null;
		}
		if (mPlayLogTimerManager != null) {
			mPlayLogTimerManager.cancel();
			mPlayLogTimerManager = null;
		}
        stopPlayLogTread();
		mPlayLog = false;
		mPlayLogRunning = false;
		mPlayLogFile = null;
		if (mPlayLogBuf != null) {
			try {
				mPlayLogBuf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mPlayLogBuf = null;
		}
	}

	/**
	 * Runs on the Timer thread and posts to timerHandler instead of touching the worker. With an
	 * interval of 0 it fires on every 100 ms tick.
	 */
	class timerManager extends TimerTask {
		public void run() {
			if (mPlayLog) {
				Date curTime = new Date();
				long currentTime = curTime.getTime();
				if (mLastEpochTime + mEpochInterval <= currentTime) {
					mLastEpochTime = currentTime;
					Message msg = Message.obtain(null, MSG_GET_PLAY_LOG_EPOCH);
					timerHandler.sendMessage(msg);
				}
			}
		}
	}

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REGISTER_CLIENT:
				mClients.add(msg.replyTo);
				break;
			case MSG_UNREGISTER_CLIENT:
				mClients.remove(msg.replyTo);
				break;
			case MSG_PAUSE:
				// Stops the GPS listeners without ending the process; MSG_RESUME registers them
				// again.
				closeDevices(false);
				break;
			case MSG_RESUME:
				startGps();
				break;
			case MSG_WRITE_GPS_LOG:
				// The new name comes from the "fileName" bundle entry.
				mWriteFile = msg.getData().getString("fileName");
				// the next sentence opens the file of the new name
				mWriteLogFile = null;
				mWriteLog = true;
				break;
			case MSG_REWRITE_GPS_LOG:
				removeWriteLog();
				mWriteLog = true;
				break;
			// An empty name is ignored; otherwise any running playback stops and starts again with
			// the new file.
			case MSG_PLAY_GPS_LOG:
				String writeFileName = msg.getData().getString("fileName");
				if (!writeFileName.isEmpty()) {
					mPlayFile = writeFileName;
					stopPlayLog();
					startPlayLog();
				}
				break;
			case MSG_REPLAY_GPS_LOG:
				if (mPlayLog) {
					stopPlayLog();
					startPlayLog();
				}
				break;
			case MSG_SET_REPLAY_FLAG:
				// arg1 greater than 0 turns restart-at-end on.
				mRePlayLog = msg.arg1 <= 0 ? false : true;
				break;
			case MSG_PLAY_FASTER_LOG:
				mbFasterPlayLog = true;
				break;
			case MSG_PLAY_REGULAR_LOG:
				mbFasterPlayLog = false;
				break;
			case MSG_CLOSE_GPS_LOG:
				mWriteLog = false;
				stopPlayLog();
				break;
			case MSG_GET_STATUS:
				for (int i = mClients.size() - 1; i >= 0; i--) {
					try {
						mClients.get(i).send(
								Message.obtain(null, MSG_RET_STATUS_OK, 1, 0));
					} catch (RemoteException e) {
						// The client is dead. Remove it from the list;
						mClients.remove(i);
					}
				}
				break;
			case MSG_SET_GOTO_DATA:
				GoToData gotoData = new GoToData();
				// The target comes from the "GOTOdata" bundle entry and is copied into the working
				// fix for the next GoToCalculations.
				gotoData = (GoToData) msg.getData().get("GOTOdata");
				mPositionFix.gotoData.set(gotoData);
				break;
			case MSG_GPS_ON:
				mExternNmea = false;
				startGps();
				break;
			case MSG_GPS_OFF:
				closeDevices(false);
				break;
			// Switching to client NMEA drops the GPS listeners and any half-gathered epoch bits.
			case MSG_SET_EXTERN_NMEA:
				if (!mExternNmea) {
					closeDevices(false);
					mExternNmea = true;
					mPositionReady = 0;
				}
				break;
			// Ignored during playback. A line ending is added when missing, so logged lines stay
			// one per sentence. A malformed number skips publishing for that sentence.
			case MSG_EXTERN_NMEA:
				if (!mPlayLog) {
					if (!mExternNmea) {
						closeDevices(false);
						mExternNmea = true;
						mPositionReady = 0;
					}
					String message = msg.getData().getString("nmea");
					if (!message.contains("\n"))
						message = message + "\r\n";
					if (mWriteLog)
						WriteLog(message);
					try {
						ProcessNmeaLog(message);
					} catch (NumberFormatException e) {
						break;
					}
					PublishPositionData();
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Raises the worker's request only while playback is on and a worker exists.
	 */
	final Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_PLAY_LOG_EPOCH:
				if (mPlayLog) {
					if (mPlayLogThread != null) {
						mPlayLogRunning = true;
					}
				}
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		this.sendNotificationMessage(POS_NTF_SERVICE_STOPPED);
	}

	/**
	 * Clients talk to the service only through messages on this binder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	/**
	 * A full close ends the whole process.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		closeDevices(true);
		stopPlayLog();
		return super.onUnbind(intent);
	}

	/**
	 * Removes both listeners and the update request, then nulls them and the manager, so the next
	 * startGps fetches the manager and registers everything afresh. With full set, the process is
	 * killed.
	 */
	private void closeDevices(boolean full) {
		if (mPositionManager != null) {
			if (mlNMEA != null) {
				mPositionManager.removeNmeaListener(mlNMEA);
				mlNMEA = null;
			}
			if (mlGPS != null) {
				mPositionManager.unregisterGnssStatusCallback(mlGPS);
				mlGPS = null;
			}
			mPositionManager.removeUpdates(PositionService.this);
			mPositionManager = null;
		}
		if (full) {
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		}
	}
}

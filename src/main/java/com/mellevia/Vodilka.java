package com.mellevia;

import android.app.Activity;
import android.os.Handler;

import com.google.android.maps.GeoPoint;

/**
 * Main Activity: owns the map, the controllers and the state flags the other classes read.
 */
public class Vodilka extends Activity {

	// state flags read by the map, controllers and dialogs
	public static boolean gbNavy = false;
	public static boolean gbScreenLocked = false;
	public static boolean gbMapCreateFromInternet = false;
	public static boolean gbFromInternet = false;
	public static boolean gbEditRouteByMap = false;
	public static boolean gbNetworkAvailable = false;
	public static boolean gbMapRotation = false;
	public static boolean gbShowHeadingLine = false;
	public static boolean gbGetDetail = false;
	public static boolean gbTileSaveRectangleOk = false;
	public static boolean gbScreenSizeBig = false;
	public static boolean gbTileSaveRectangle = false;
	public static boolean gbTileSave = false;
	public static boolean gbShowInsideMaps = false;
	public static boolean gbMapScaleToBig = false;
	public static boolean gbFoolScreen = false;
	public static boolean gbButtonExitConfirm = false;

	public static int displayWidth = 0;
	public static int displayHeight = 0;
	// 1 = Russian tile servers' parameters
	public static int countryCode = 0;
	// coordinate format: 0 gms, 1 gm, 2 g
	public static int formatCoord = 0;

	// receives 225 (network available) and 226 (no network) from NetworkChangeReceiver
	public static Handler networkHandler;

	/**
	 * Google map point built from degrees.
	 */
	public static class GooglePointGeog extends GeoPoint {
		public GooglePointGeog(double lat, double lon) {
			super((int) (lat * 1E6), (int) (lon * 1E6));
		}
	}
}

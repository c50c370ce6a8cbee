package com.mellevia;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.mellevia.controllers.AdditionalViewController;
import com.mellevia.controllers.RouteController;
import com.mellevia.controllers.TrackController;
import com.mellevia.controllers.WayPointController;
import com.mellevia.draw_view.DrawView;
import com.mellevia.map.MapRasterController;
import com.mellevia.map.MapVectorController;
import com.mellevia.position.PositionService;
import com.mellevia.position.goGo;
import com.mellevia.structures.POINT2R;
import com.mellevia.structures.positionInfo;
import com.mellevia.structures.satellitesInfo;
import com.mellevia.ui.MenuManager;
import com.mellevia.ui.SoundManager;
import com.mellevia.utils.BuildValues;
import com.mellevia.utils.Flags;
import com.mellevia.utils.Icons;
import com.mellevia.utils.NetworkChangeReceiver;
import com.mellevia.utils.NetworkUtil;
import com.mellevia.views.infoView;
import com.mellevia.views.statusView;

import java.io.File;
import java.util.ArrayList;

/**
 * Main Activity: owns the map, the controllers and the state flags the other classes read, binds
 * PositionService and routes the messages of menus, map, dialogs and service.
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

	// messages of the buttons on the map
	static final int ITEM_LOCK = 260;
	static final int ITEM_PREV = 261;
	static final int ITEM_NEXT = 262;
	static final int ITEM_TOP = 263;
	static final int ITEM_BOTTOM = 264;
	static final int ITEM_LEFT = 265;
	static final int ITEM_RIGHT = 266;
	static final int ITEM_ZOOM_IN = 267;
	static final int ITEM_ZOOM_OUT = 268;

	static final String VERSION = "1.0";

	// settings bits (Flags)
	int flags = Flags.PLAY_SOUND;
	int screenMode = Flags.SCREEN_MODE_AUTO;
	boolean registered = false;
	String deviceId = "";
	String contentPath;
	int mapSource = Flags.MAP_RASTER;
	int fromInternetDataTipe = 0;
	String lastNmea = "";
	String trackOpenName = "";
	boolean popupShown = false;

	MapView mapView;
	DrawView drawView;
	final RouteController routeController = new RouteController();
	final TrackController trackController = new TrackController();
	final WayPointController wayPointController = new WayPointController();
	MapRasterController mapRasterController;
	MapVectorController mapVectorController;
	final goGo gogo = new goGo();
	final SoundManager soundManager = new SoundManager();
	final MenuManager menuManager = new MenuManager();
	final AdditionalViewController additionalViewController = new AdditionalViewController();
	final Flags flagsData = new Flags();
	final Icons icons = new Icons();

	statusView status;
	final infoView[] infoViews = new infoView[3];
	FrameLayout mapHolder;
	FrameLayout statusHolder;
	int lockItem, unlockItem, prevItem, nextItem, topItem, bottomItem, leftItem, rightItem, zoomInItem, zoomOutItem;

	Messenger positionService = null;
	final Messenger positionMessenger = new Messenger(new PositionHandler());

	final Handler uiHandler = new UiHandler();
	final Handler dialogHandler = new DialogHandler();

	final ServiceConnection positionConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			positionService = new Messenger(service);
			Message msg = Message.obtain(null, PositionService.MSG_REGISTER_CLIENT);
			msg.replyTo = positionMessenger;
			sendToService(msg);
			sendGoToData();
		}

		public void onServiceDisconnected(ComponentName name) {
			positionService = null;
		}
	};

	final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			status.BatteryInfo(intent);
		}
	};
	final NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

	final Runnable infoTimer = new Runnable() {
		public void run() {
			gogo.updateInfo();
			uiHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
		gbScreenSizeBig = Math.min(displayWidth, displayHeight) > 600;
		networkHandler = uiHandler;
		gbNetworkAvailable = NetworkUtil.isNetworkAvailable(this);

		contentPath = Environment.getExternalStorageDirectory().getPath() + "/" + Flags.vodilkaDataPathName;
		new File(contentPath + "/" + Flags.vodilkaProjectPathName).mkdirs();
		flagsData.setTrackDefaultFileName(contentPath + "/default" + Flags.TRACK_FILE_EXT);

		try {
			String id = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
			deviceId = id == null ? "" : id;
		} catch (SecurityException e) {
			deviceId = "";
		}
		// no device id means unregistered
		registered = !deviceId.isEmpty() && new BuildValues().isUsedDeviceId(deviceId) >= 0;

		icons.initialize(this, gbScreenSizeBig);
		icons.initializeCursor(this, (flags & Flags.CURSOR_SLIM) != 0);
		icons.initializePositionColorBmp(this);
		icons.initializePointsColorBmp(this);

		soundManager.initSounds(this, (flags & Flags.PLAY_SOUND) != 0);
		soundManager.addSound(Flags.SOUND_SPLASH, R.raw.splash);
		soundManager.addSound(Flags.SOUND_EXIT, R.raw.exit);
		soundManager.addSound(Flags.SOUND_GPS_OK, R.raw.fix_ok);
		soundManager.addSound(Flags.SOUND_GPS_BAD, R.raw.fix_lost);
		soundManager.addSound(Flags.SOUND_ARRIVED, R.raw.arrived);
		soundManager.addSound(Flags.SOUND_LOCK, R.raw.lock);
		soundManager.addSound(Flags.SOUND_UNLOCK, R.raw.unlock);
		soundManager.addSound(Flags.SOUND_LOADING, R.raw.loading);

		routeController.Initialize(registered, this);
		trackController.Initialize();
		wayPointController.Initialize();
		mapRasterController = new MapRasterController(this, uiHandler, contentPath);
		mapVectorController = new MapVectorController(this, uiHandler, contentPath);
		mapView = new MapView(this, "");
		drawView = new DrawView(this, uiHandler, dialogHandler, mapView, routeController, trackController,
				wayPointController, mapRasterController, mapVectorController, "", mapSource);
		additionalViewController.initialize(this, (Vibrator) getSystemService(VIBRATOR_SERVICE), uiHandler);
		gogo.Initialize(this, uiHandler, routeController, soundManager);

		ArrayList<Integer> settingOrder = new ArrayList<Integer>();
		for (int i = 0; i < Flags.MAX_SETTING; i++)
			settingOrder.add(i);
		menuManager.initialize(this, this, uiHandler, settingOrder);

		setMainLayout();
		addMapItems();
		drawView.setCurrentMap(Flags.DEFAULT_MAP);

		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		bindService(new Intent(this, PositionService.class), positionConnection, BIND_AUTO_CREATE);
		uiHandler.postDelayed(infoTimer, 1000);
		soundManager.playSound(Flags.SOUND_SPLASH);
	}

	// portrait or landscape layout; the map views move from the old holder to the new one
	void setMainLayout() {
		if (mapHolder != null) {
			mapHolder.removeAllViews();
			additionalViewController.removeView();
		}
		setContentView(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? R.layout.main_land : R.layout.main_port);
		mapHolder = (FrameLayout) findViewById(R.id.mapHolder);
		statusHolder = (FrameLayout) findViewById(R.id.statusHolder);
		status = (statusView) findViewById(R.id.statusBar);
		int[] ids = { R.id.infoView_1, R.id.infoView_2, R.id.infoView_3 };
		for (int i = 0; i < ids.length; i++) {
			final int window = i;
			infoViews[i] = (infoView) findViewById(ids[i]);
			infoViews[i].setTextSize(gbScreenSizeBig);
			infoViews[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gogo.setNextInfo(window);
				}
			});
		}
		gogo.RefreshInfoView(infoViews);
		mapHolder.addView(mapView);
		mapView.setVisibility(mapSource == Flags.MAP_GOOGLE ? View.VISIBLE : View.GONE);
		mapHolder.addView(drawView);
		drawView.setAdditionalViewController(additionalViewController, mapHolder);
		additionalViewController.showAdditionalView();
		gogo.updateInfo();
	}

	// the buttons on the map that Icons prepares
	void addMapItems() {
		lockItem = drawView.addItem(Icons.lockScreen, DrawView.POSITION_BOTTOM_RIGHT, ITEM_LOCK, false);
		unlockItem = drawView.addItem(Icons.lockScreenUn, DrawView.POSITION_BOTTOM_RIGHT, ITEM_LOCK, false);
		prevItem = drawView.addItem(Icons.gotoPrev, DrawView.POSITION_BOTTOM_CENTER_LEFT, ITEM_PREV, false);
		nextItem = drawView.addItem(Icons.gotoNext, DrawView.POSITION_BOTTOM_CENTER_RIGHT, ITEM_NEXT, false);
		topItem = drawView.addItem(Icons.arrowToTop, DrawView.POSITION_TOP_CENTER, ITEM_TOP, false);
		bottomItem = drawView.addItem(Icons.arrowToBottom, DrawView.POSITION_BOTTOM_CENTER, ITEM_BOTTOM, false);
		leftItem = drawView.addItem(Icons.arrowToLeft, DrawView.POSITION_LEFT_CENTER, ITEM_LEFT, false);
		rightItem = drawView.addItem(Icons.arrowToRight, DrawView.POSITION_RIGHT_CENTER, ITEM_RIGHT, false);
		zoomInItem = drawView.addItem(R.drawable.zoom_in, DrawView.POSITION_TOP_RIGHT, ITEM_ZOOM_IN, false);
		zoomOutItem = drawView.addItem(R.drawable.zoom_out, DrawView.POSITION_TOP_LEFT, ITEM_ZOOM_OUT, false);
		showLock();
		showGoToButtons();
		setNextMapButtons(0);
		showZoomButtons(false);
	}

	void showLock() {
		drawView.setItemVisible(lockItem, gbScreenLocked);
		drawView.setItemVisible(unlockItem, !gbScreenLocked);
	}

	void showGoToButtons() {
		boolean route = gogo.gotoData.gnGoToAction == Flags.GOTO_ROUTE;
		drawView.setItemVisible(prevItem, route && routeController.hasPrevPoint());
		drawView.setItemVisible(nextItem, route && routeController.hasNextPoint());
	}

	void setNextMapButtons(int next) {
		drawView.setItemVisible(topItem, (next & Flags.NEXT_TOP_MAP) != 0);
		drawView.setItemVisible(bottomItem, (next & Flags.NEXT_BOTTOM_MAP) != 0);
		drawView.setItemVisible(leftItem, (next & Flags.NEXT_LEFT_MAP) != 0);
		drawView.setItemVisible(rightItem, (next & Flags.NEXT_RIGHT_MAP) != 0);
	}

	void showZoomButtons(boolean show) {
		drawView.setItemVisible(zoomInItem, show && drawView.isZoomIn());
		drawView.setItemVisible(zoomOutItem, show && drawView.isZoomOut());
		drawView.invalidate();
	}

	void sendToService(Message msg) {
		if (positionService != null) {
			try {
				positionService.send(msg);
			} catch (RemoteException e) {
				positionService = null;
			}
		}
	}

	void sendGoToData() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("GOTOdata", gogo.gotoData);
		Message msg = Message.obtain(null, PositionService.MSG_SET_GOTO_DATA);
		msg.setData(bundle);
		sendToService(msg);
	}

	void onPosition(positionInfo position) {
		gogo.SetNewPositionData(position);
		if (position.status == positionInfo.ST_GPS_OK) {
			drawView.setCurrentPositionGeog(position.ptGeog, position.speed, position.heading,
					position.averageHeading, position.directionOnMap, position.time, true);
			if (gbMapRotation) {
				drawView.setMapRotation(position.gnMapRotation);
				status.ShowNorthDirection(position.gnMapRotation);
			}
			if (gbScreenLocked) {
				drawView.centerToGeogPosition(position.ptGeog, true);
				status.setTitleCoord(position.ptGeog.lat, position.ptGeog.lon, formatCoord);
			}
		} else {
			drawView.badPosition();
			drawView.addZeroPointToTreck();
		}
		drawView.invalidate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MenuManager.MENU_MAP_ID, 0, R.string.menu_maps).setIcon(R.drawable.menu_maps_icon);
		menu.add(0, MenuManager.MENU_ROUTE_ID, 0, R.string.menu_routes).setIcon(R.drawable.menu_routes_icon);
		menu.add(0, MenuManager.MENU_POINTS_ID, 0, R.string.menu_points).setIcon(R.drawable.menu_points_icon);
		menu.add(0, MenuManager.MENU_TRACK_ID, 0, R.string.menu_files_track).setIcon(R.drawable.menu_track_icon);
		menu.add(0, MenuManager.MENU_LOG_ID, 0, R.string.menu_files_log).setIcon(R.drawable.menu_log_icon);
		menu.add(0, MenuManager.MENU_SETTINGS_ID, 0, R.string.menu_settings).setIcon(R.drawable.menu_settings_icon);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		showDialog(item.getItemId());
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		boolean goTo = gogo.gotoData.gnGoToAction != 0;
		switch (id) {
		case MenuManager.MENU_MAP_ID:
			return menuManager.showMenuMap(mapSource, !drawView.isDefaultMap(), drawView.getSatelliteGoogleMap(),
					gbNetworkAvailable, isFromInternetExist(), gbFromInternet, fromInternetDataTipe,
					new File(contentPath + "/" + Flags.vodilkaProjectPathName + "/" + Flags.startProjectFileName).exists(),
					true);
		case MenuManager.MENU_MAP_TOOLS_ID:
			return menuManager.showMenuMapTools(mapSource, gbNetworkAvailable, gbFromInternet, gbMapCreateFromInternet,
					isFromInternetExist(), gbTileSaveRectangle);
		case MenuManager.MENU_ROUTE_ID:
			return menuManager.showMenuRoute(routeController.isLoaded(), routeController.toString(), goTo,
					!routeController.isParallel());
		case MenuManager.MENU_POINTS_ID:
			return menuManager.showMenuPoints(wayPointController.isLoaded(), goTo,
					(flags & Flags.CENTER_CROSSHAIR) != 0, gbTileSave);
		case MenuManager.MENU_TRACK_ID:
			return menuManager.showMenuTrack((flags & Flags.USE_BLUETOOTH) != 0, trackOpenName,
					trackController.getActiveFileName(), (flags & Flags.USE_TRACK_OPTIMIZATION) != 0);
		case MenuManager.MENU_LOG_ID:
			return menuManager.showMenuLog((flags & Flags.USE_BLUETOOTH) != 0, (flags & Flags.WRITE_LOG) != 0, "",
					(flags & Flags.PLAY_LOG) != 0, "", (flags & Flags.PLAY_LOG_FASTER) != 0);
		case MenuManager.MENU_SETTINGS_ID:
			return menuManager.showMenuSettings(gbShowHeadingLine, (flags & Flags.COMPASS) != 0,
					(flags & Flags.CENTER_CROSSHAIR) != 0, (flags & Flags.CURSOR_SLIM) != 0,
					(flags & Flags.USE_BLUETOOTH) != 0, (flags & Flags.USE_AUTOLOCK) != 0, gbMapRotation,
					(flags & Flags.PLAY_SOUND) == 0, gbNavy, (flags & Flags.USE_INTERNAL_SD) != 0, formatCoord,
					fromInternetDataTipe, screenMode, registered, (flags & Flags.NO_AUTO_SUSPEND) == 0,
					(flags & Flags.NO_EXIT_CONFIRMATION) != 0, gbShowInsideMaps, (flags & Flags.USE_SDCARD) == 0,
					deviceId);
		}
		return super.onCreateDialog(id);
	}

	boolean isFromInternetExist() {
		return mapRasterController.isFromInternetStoreExist(contentPath + "/" + Flags.vodilkaTileStorePathName);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setMainLayout();
	}

	@Override
	protected void onDestroy() {
		uiHandler.removeCallbacks(infoTimer);
		unregisterReceiver(batteryReceiver);
		unregisterReceiver(networkReceiver);
		additionalViewController.removeView();
		if (positionService != null) {
			Message msg = Message.obtain(null, PositionService.MSG_UNREGISTER_CLIENT);
			msg.replyTo = positionMessenger;
			sendToService(msg);
		}
		// the service ends the process when it is unbound
		unbindService(positionConnection);
		super.onDestroy();
	}

	// replies of PositionService: their codes overlap the menu ids, so they have a handler of their own
	class PositionHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PositionService.MSG_PVT_READY:
				onPosition((positionInfo) msg.getData().getSerializable("PVTdata"));
				break;
			case PositionService.MSG_SATELLITE_READY:
				gogo.processNewSatellitesInfo((satellitesInfo) msg.getData().getSerializable("SATELLITEdata"));
				break;
			case PositionService.MSG_NMEA_READY:
				lastNmea = msg.getData().getString("NMEAmessage");
				break;
			case PositionService.MSG_POS_STATUS_READY:
				int last = status.getLastGpsStatus();
				status.ShowGpsStatus(msg.arg1);
				if (msg.arg1 == positionInfo.ST_GPS_OK && last != positionInfo.ST_GPS_OK)
					soundManager.playSound(Flags.SOUND_GPS_OK);
				else if (msg.arg1 != positionInfo.ST_GPS_OK && last == positionInfo.ST_GPS_OK)
					soundManager.playSound(Flags.SOUND_GPS_BAD);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	// results of the map popups
	class DialogHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				popupShown = false;
				break;
			}
		}
	}

	// menu items, map, dialogs and overlays
	class UiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
			case 202:
				popupShown = false;
				break;
			case 203:
				popupShown = true;
				break;
			case MenuManager.MENU_ITEM_TRACK_OPTIONS:
				showDialog(MenuManager.MENU_TRACK_ID);
				break;
			case MenuManager.MENU_ITEM_LOG_OPTIONS:
				showDialog(MenuManager.MENU_LOG_ID);
				break;
			case MenuManager.MENU_ITEM_MAP_TOOLS:
				showDialog(MenuManager.MENU_MAP_TOOLS_ID);
				break;
			case 201:
				drawView.setGoTo(gogo.gotoData.gnGoToAction != 0, gogo.gotoData.ptTo);
				status.ShowGoToStatus(gogo.gotoData.gnGoToAction != 0);
				showGoToButtons();
				sendGoToData();
				break;
			case 205:
				showZoomButtons(false);
				break;
			case 206:
				showZoomButtons(true);
				break;
			case 207:
				POINT2R point = (POINT2R) msg.getData().getSerializable("GeogPoint");
				drawView.setMapPoint(point);
				gogo.setMapPoint(point);
				break;
			case 210:
				sendGoToData();
				break;
			case 211:
				soundManager.playSound(Flags.SOUND_LOADING);
				break;
			case 212:
			case 215:
			case 246:
				drawView.rasterMapLoaded(true);
				status.setTitle(mapRasterController.getCurrentMapName());
				break;
			case 213:
				drawView.rasterMapNoLoaded();
				break;
			case 216:
				setNextMapButtons(0);
				break;
			case 217:
				setNextMapButtons(msg.getData().getInt("NextMapFlags"));
				break;
			case 220:
				if (!gbScreenLocked) {
					status.setTitleCoord(drawView.getMapCenterGeog().lat, drawView.getMapCenterGeog().lon, formatCoord);
				}
				break;
			case 223:
				showDialog(MenuManager.MENU_LOG_ID);
				break;
			case 224:
				showDialog(MenuManager.MENU_TRACK_ID);
				break;
			case 225:
			case 226:
				gbNetworkAvailable = msg.what == 225;
				mapRasterController.setNetworkAvailable(gbNetworkAvailable);
				break;
			case ITEM_LOCK:
				gbScreenLocked = !gbScreenLocked;
				soundManager.playSound(gbScreenLocked ? Flags.SOUND_LOCK : Flags.SOUND_UNLOCK);
				showLock();
				drawView.centerToLastPosition(true);
				break;
			case ITEM_PREV:
				gogo.GetPrevRoutePoint();
				break;
			case ITEM_NEXT:
				gogo.GetNextRoutePoint();
				break;
			case ITEM_TOP:
				drawView.loadTopMap();
				break;
			case ITEM_BOTTOM:
				drawView.loadBottomMap();
				break;
			case ITEM_LEFT:
				drawView.loadLeftMap();
				break;
			case ITEM_RIGHT:
				drawView.loadRightMap();
				break;
			case ITEM_ZOOM_IN:
				drawView.zoomIn();
				showZoomButtons(true);
				break;
			case ITEM_ZOOM_OUT:
				drawView.zoomOut();
				showZoomButtons(true);
				break;
			}
		}
	}

	/**
	 * Google map point built from degrees.
	 */
	public static class GooglePointGeog extends GeoPoint {
		public GooglePointGeog(double lat, double lon) {
			super((int) (lat * 1E6), (int) (lon * 1E6));
		}
	}
}

/*
 * Runs the navigation screen: it builds the map view, the route, track and point controllers and
 * the position display, then routes every event through three Handlers. Menu picks, map buttons,
 * dialog results and tile events arrive on UiHandler as message codes, map popups on
 * DialogHandler, and fixes, satellites, NMEA and fix status from the bound PositionService on
 * PositionHandler. The public static gb* flags are shared state that other classes read while this
 * Activity changes them. Settings are read in onCreate and written on exit, and the start project
 * (empty name) saves and restores the whole working state, including logs that reach the service
 * only after it binds.
 */
package com.mellevia;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.view.WindowManager;
import com.mellevia.controllers.BluetoothController;
import com.mellevia.controllers.ProjectFile;
import com.mellevia.structures.ProjectData;
import com.mellevia.structures.ProjectGoToData;
import com.mellevia.ui.ProjectsListDialog;
import com.mellevia.controllers.WayPointFile;
import com.mellevia.controllers.WayPointRecord;
import com.mellevia.ui.EditPointDialog;
import com.mellevia.structures.CarRouteSettings;
import com.mellevia.structures.ColorSettings;
import com.mellevia.structures.RouteData;
import com.mellevia.structures.FromInternetSettings;
import com.mellevia.structures.MapFromRectangleSettings;
import com.mellevia.tile.TileFileTools;
import com.mellevia.tile.TileGetGoogleVersion;
import com.mellevia.tile.TileGetRectangle;
import com.mellevia.ui.FromInternetSettingsDialog;
import com.mellevia.ui.TileFileNameDialog;
import com.mellevia.ui.CarRouteSettingsDialog;
import com.mellevia.ui.CarTackRoutePointsDialog;
import com.mellevia.ui.ColorSettingsDialog;
import com.mellevia.ui.FileManagerDialog;
import com.mellevia.ui.FilesListDialog;
import com.mellevia.ui.InfoManagerDialog;
import com.mellevia.ui.LoadFileProgress;
import com.mellevia.ui.RadioBoxDialog;
import com.mellevia.ui.RoutePointsDialog;
import com.mellevia.ui.TerminalDialog;
import com.mellevia.ui.WayPointsListDialog;
import com.mellevia.utils.DeleteFileOrDirectory;
import com.mellevia.utils.FormaTer;
import com.mellevia.utils.MyMessages;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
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
import com.mellevia.gpx_kml.KmlParser;
import com.mellevia.gpx_kml.WayPoint;
import com.mellevia.map.MapRasterController;
import com.mellevia.map.MapVectorController;
import com.mellevia.position.BluetoothService;
import com.mellevia.position.DeviceListActivity;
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
import com.mellevia.utils.UrlSrcGrabber;
import com.mellevia.views.infoView;
import com.mellevia.views.statusView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Main Activity: owns the map, the controllers and the state flags the other classes read, binds
 * PositionService and routes the messages of menus, map, dialogs and service.
 */
public class Vodilka extends Activity {

	// state flags read by the map, controllers and dialogs
	public static boolean gbNavy = false;
	/**
	 * True while the map follows my position. ITEM_LOCK toggles it, and while it is set onPosition
	 * recentres the map on each fix and the coordinate title is taken from the fix instead of the
	 * map centre.
	 */
	public static boolean gbScreenLocked = false;
	public static boolean gbMapCreateFromInternet = false;
	public static boolean gbFromInternet = false;
	public static boolean gbEditRouteByMap = false;
	/**
	 * Set in onCreate from NetworkUtil and then by messages 225 and 226. Menus and
	 * gbTileSaveRectangleOk are built from it.
	 */
	public static boolean gbNetworkAvailable = false;
	public static boolean gbMapRotation = false;
	public static boolean gbShowHeadingLine = false;
	public static boolean gbGetDetail = false;
	/**
	 * Recomputed wherever either input changes, so it is true only when the rectangle method is on
	 * and the network is up.
	 */
	public static boolean gbTileSaveRectangleOk = false;
	/**
	 * True when the shorter side of the screen is over 600 pixels. A 720x1280 screen gives min 720
	 * > 600, so true; 480x800 gives 480, so false.
	 */
	public static boolean gbScreenSizeBig = false;
	public static boolean gbTileSaveRectangle = false;
	public static boolean gbTileSave = false;
	public static boolean gbShowInsideMaps = false;
	public static boolean gbMapScaleToBig = false;
	public static boolean gbFoolScreen = false;
	/**
	 * True while the exit confirm button is shown on the map. The second BACK press hides it
	 * again.
	 */
	public static boolean gbButtonExitConfirm = false;

	/**
	 * Screen size in pixels, read once in onCreate.
	 */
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

	// dialog results: file manager (FILE + menu item), other dialogs (RESULT + menu item), yes (CONFIRM + menu item)
	static final int FILE = 1000;
	/**
	 * onFile receives FILE + item only for codes in [FILE, RESULT), so a menu item id must stay
	 * below 1000 for its file choice to reach onFile. For example, FILE + 15 = 1015 arrives as
	 * item 15.
	 */
	static final int RESULT = 2000;
	static final int CONFIRM = 3000;
	/**
	 * The same id is passed to every dialog this Activity opens.
	 */
	static final int DIALOG_ID = 100;
	// an info window's long press picks its value
	static final int INFO_SELECT = 1;

	/**
	 * Passed to every GPX and KML save of tracks, routes and points.
	 */
	static final String VERSION = "1.0";
	// the directions service: origin, destination, waypoints, mode and avoid in the query; a KML answer
	static final String DIRECTIONS_URL = "http://maps.google.com/directions";

	// settings bits (Flags)
	// the content lives on the SD card unless set otherwise
	int flags = Flags.PLAY_SOUND | Flags.USE_SDCARD;
	/**
	 * Index into the orientation table in setScreenMode, from 0 to 4.
	 */
	int screenMode = Flags.SCREEN_MODE_AUTO;
	/**
	 * Set in onCreate from the device id and passed to the route controller and the settings menu.
	 */
	boolean registered = false;
	String deviceId = "";
	String contentPath;
	int mapSource = Flags.MAP_RASTER;
	// the online tiles' source, type (menus name it by its index), layer and date; the named map built from them
	final FromInternetSettings fromInternetSettings = new FromInternetSettings();
	final MapFromRectangleSettings mapCreateSettings = new MapFromRectangleSettings();
	/**
	 * The last NMEA line from PositionService, kept even while no terminal is open.
	 */
	String lastNmea = "";
	String trackOpenName = "";
	String routeOpenName = "";
	// the file of the route edited on the map, blank for a new one
	String routeEditName = "";
	String logWriteName = "";
	String logPlayName = "";
	/**
	 * The name waiting for the yes answer of the delete question. CONFIRM + item then deletes this
	 * name.
	 */
	String pendingName = "";
	/**
	 * Which of the three info windows was long-pressed. Its index tells RESULT + INFO_SELECT which
	 * window gets the chosen field.
	 */
	int infoWindow = 0;
	/**
	 * The edited route as it was before it went to the directions service. Undo restores it once
	 * and then clears it.
	 */
	ArrayList<WayPointRecord> rawRoute = new ArrayList<WayPointRecord>();
	/**
	 * Non-null only while the terminal dialog is open. PositionHandler feeds it each NMEA line.
	 */
	TerminalDialog terminal = null;
	BluetoothService bluetoothService;
	BluetoothController bluetoothController;
	MyMessages messages;
	// autolock: the map locks on my position again after this long without a touch on the map
	static final long AUTOLOCK_DELAY = 30000;
	/**
	 * Uptime in milliseconds of the last touch on the map (message 202). Autolock measures its
	 * delay from here.
	 */
	long lastTouch = 0;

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
	CarRouteSettings carRouteSettings = new CarRouteSettings();
	/**
	 * The last RouteData from message 218, also handed to goGo.
	 */
	RouteData routeData = new RouteData();
	// the car route's end (popup 133) and the starts the car route menu offers (Flags.FROM_*)
	WayPointRecord carRouteTo;
	int carRouteFrom = 0;
	/**
	 * Handles returned by drawView.addItem, which are later used to show or hide each button.
	 */
	int crosshairItem;
	int lockItem, unlockItem, prevItem, nextItem, topItem, bottomItem, leftItem, rightItem, zoomInItem, zoomOutItem;

	/**
	 * The service's Messenger. It is null until the service binds and again after a disconnect or
	 * a failed send, and while it is null sendToService drops messages.
	 */
	Messenger positionService = null;
	/**
	 * Given as replyTo when this Activity registers, so the service's replies run on
	 * PositionHandler.
	 */
	final Messenger positionMessenger = new Messenger(new PositionHandler());

	/**
	 * Handles menu items, map buttons, dialog results and map events. onCreate also publishes it
	 * as networkHandler.
	 */
	final Handler uiHandler = new UiHandler();
	final Handler dialogHandler = new DialogHandler();

	/**
	 * Registers this Activity with the service and hands it the current go-to state. It then
	 * replays the logs: loadProject runs in onCreate before bindService, so its log messages were
	 * dropped while positionService was still null, and only the flags and names survived.
	 */
	final ServiceConnection positionConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			positionService = new Messenger(service);
			Message msg = Message.obtain(null, PositionService.MSG_REGISTER_CLIENT);
			msg.replyTo = positionMessenger;
			sendToService(msg);
			sendGoToData();
			if ((flags & Flags.WRITE_LOG) != 0)
				onFile(MenuManager.MENU_ITEM_WRITE_LOG, logWriteName);
			if ((flags & Flags.PLAY_LOG) != 0)
				onFile(MenuManager.MENU_ITEM_PLAY_LOG, logPlayName);
		}

		public void onServiceDisconnected(ComponentName name) {
			// Later sends are dropped until the service binds again.
			positionService = null;
		}
	};

	/**
	 * Registered in onCreate after setMainLayout, because a sticky battery broadcast is delivered
	 * at once and needs status to exist.
	 */
	final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			status.BatteryInfo(intent);
		}
	};
	final NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

	/**
	 * Refreshes the info windows once a second by posting itself again after each run. onDestroy
	 * removes it.
	 */
	final Runnable infoTimer = new Runnable() {
		public void run() {
			gogo.updateInfo();
			uiHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Startup order matters: settings come first because their flags choose the content path,
	 * sounds and cursor. Controllers and views are built next, then the layout. The project loads
	 * after that, because it uses drawView and mapHolder. Receivers and the service follow last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
		gbScreenSizeBig = Math.min(displayWidth, displayHeight) > 600;
		networkHandler = uiHandler;
		// This reads the network state at start, and later changes arrive through networkReceiver
		// as 225 and 226.
		gbNetworkAvailable = NetworkUtil.isNetworkAvailable(this);

		loadSettings();
		// the SD card setting picks where VodilkaContent lives (from the next start on)
		contentPath = ((flags & Flags.USE_SDCARD) != 0 ? Environment.getExternalStorageDirectory() : getFilesDir()).getPath()
				+ "/" + Flags.vodilkaDataPathName;
		// Creates the content folder and its projects folder so that project files can be written
		// at once.
		new File(contentPath + "/" + Flags.vodilkaProjectPathName).mkdirs();
		flagsData.setTrackDefaultFileName(contentPath + "/default" + Flags.TRACK_FILE_EXT);

		// Without the permission the call throws SecurityException, and a null id also becomes an
		// empty string.
		try {
			String id = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
			deviceId = id == null ? "" : id;
		} catch (SecurityException e) {
			deviceId = "";
		}
		// no device id means unregistered
		registered = !deviceId.isEmpty() && new BuildValues().isUsedDeviceId(deviceId) >= 0;

		// Stamps the online tile settings with today's date.
		fromInternetSettings.setData(Calendar.getInstance());
		icons.initialize(this, gbScreenSizeBig);
		icons.initializeCursor(this, (flags & Flags.CURSOR_SLIM) != 0);
		icons.initializePositionColorBmp(this);
		icons.initializePointsColorBmp(this);

		// Each sound id is bound to its raw resource. Sound plays only while PLAY_SOUND is set,
		// which the sound setting toggles.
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
		trackController.setTrackOptimization((flags & Flags.USE_TRACK_OPTIMIZATION) != 0);
		wayPointController.Initialize();
		mapRasterController = new MapRasterController(this, uiHandler, contentPath);
		mapVectorController = new MapVectorController(this, uiHandler, contentPath);
		// A MapView built with an empty key string. Its visibility follows mapSource in
		// setMainLayout.
		mapView = new MapView(this, "");
		drawView = new DrawView(this, uiHandler, dialogHandler, mapView, routeController, trackController,
				wayPointController, mapRasterController, mapVectorController, "", mapSource);
		additionalViewController.initialize(this, (Vibrator) getSystemService(VIBRATOR_SERVICE), uiHandler);
		gogo.Initialize(this, uiHandler, routeController, soundManager);

		// The settings menu gets its items in the natural order 0, 1, …, MAX_SETTING - 1.
		ArrayList<Integer> settingOrder = new ArrayList<Integer>();
		for (int i = 0; i < Flags.MAX_SETTING; i++)
			settingOrder.add(i);
		menuManager.initialize(this, this, uiHandler, settingOrder);
		messages = new MyMessages(this, uiHandler);
		bluetoothService = new BluetoothService(this, new BluetoothHandler());
		bluetoothController = new BluetoothController(bluetoothService);

		// The map buttons need drawView, and loadProject needs mapHolder for its track and log
		// indicators, so both come after the layout.
		setMainLayout();
		addMapItems();
		// the world map for a start that has no start project
		if (!loadProject(""))
			drawView.setCurrentMap(Flags.DEFAULT_MAP);
		// Orientation, screen-on and compass are applied from the flags that loadSettings read.
		setScreenMode();
		setAutoSuspend();
		setCompass();

		// Network changes reach NetworkChangeReceiver, which reports them on networkHandler as 225
		// or 226.
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// The rest of the service setup happens in positionConnection once the bind completes.
		bindService(new Intent(this, PositionService.class), positionConnection, BIND_AUTO_CREATE);
		// Starts the once-a-second refresh of the info windows.
		uiHandler.postDelayed(infoTimer, 1000);
		new TileGetGoogleVersion().getGoogleVersion();
		soundManager.playSound(Flags.SOUND_SPLASH);
	}

	// portrait or landscape layout; the map views move from the old holder to the new one
	void setMainLayout() {
		// Runs at start and after every configuration change. The same mapView and drawView are
		// reused, so they must leave the old holder first, because a View can have only one parent
		// and addView would throw otherwise.
		if (mapHolder != null) {
			mapHolder.removeAllViews();
			additionalViewController.removeView();
		}
		// The layout depends on orientation: main_land for landscape, main_port otherwise.
		setContentView(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? R.layout.main_land : R.layout.main_port);
		mapHolder = (FrameLayout) findViewById(R.id.mapHolder);
		statusHolder = (FrameLayout) findViewById(R.id.statusHolder);
		status = (statusView) findViewById(R.id.statusBar);
		// Wires the three info windows. A click moves the window to its next field, and a long
		// press opens field selection with RESULT + INFO_SELECT.
		int[] ids = { R.id.infoView_1, R.id.infoView_2, R.id.infoView_3 };
		for (int i = 0; i < ids.length; i++) {
			// The window index is captured per iteration so that each listener acts on its own
			// window.
			final int window = i;
			infoViews[i] = (infoView) findViewById(ids[i]);
			infoViews[i].setTextSize(gbScreenSizeBig);
			infoViews[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gogo.setNextInfo(window);
				}
			});
			infoViews[i].setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					infoWindow = window;
					new InfoManagerDialog().openDialog(Vodilka.this, DIALOG_ID, R.string.menu_select_fields, gogo, true,
							RESULT + INFO_SELECT, uiHandler);
					return true;
				}
			});
		}
		// goGo gets the new info views, because a configuration change replaces them with new
		// instances.
		gogo.RefreshInfoView(infoViews);
		mapHolder.addView(mapView);
		// The MapView stays in the holder but is visible only for the MAP_GOOGLE source. drawView
		// is added after it so it draws on top.
		mapView.setVisibility(mapSource == Flags.MAP_GOOGLE ? View.VISIBLE : View.GONE);
		mapHolder.addView(drawView);
		drawView.setAdditionalViewController(additionalViewController, mapHolder);
		additionalViewController.showAdditionalView();
		gogo.updateInfo();
	}

	// the buttons on the map that Icons prepares
	void addMapItems() {
		// Each button gets a screen position and the message code that UiHandler receives when it
		// is pressed. The crosshair is added with message -1, and only the CENTER_CROSSHAIR flag
		// shows it.
		crosshairItem = drawView.addItem(Icons.centerCrosshair, DrawView.POSITION_CENTER_CENTER, -1, false);
		drawView.setItemVisible(crosshairItem, (flags & Flags.CENTER_CROSSHAIR) != 0);
		// The lock and unlock buttons share one place and one message, and showLock keeps exactly
		// one of them visible.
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
		// The initial state shows one lock button, go-to buttons as the route allows, and no
		// next-map or zoom buttons.
		showLock();
		showGoToButtons();
		setNextMapButtons(0);
		showZoomButtons(false);
	}

	void showLock() {
		// Shows lockItem while the map is locked and unlockItem otherwise.
		drawView.setItemVisible(lockItem, gbScreenLocked);
		drawView.setItemVisible(unlockItem, !gbScreenLocked);
	}

	void showGoToButtons() {
		// Prev and next show only while going along a route, and each only if the route has a
		// point in that direction.
		boolean route = gogo.gotoData.gnGoToAction == Flags.GOTO_ROUTE;
		drawView.setItemVisible(prevItem, route && routeController.hasPrevPoint());
		drawView.setItemVisible(nextItem, route && routeController.hasNextPoint());
	}

	void setNextMapButtons(int next) {
		// next is a bit mask of Flags.NEXT_*_MAP. For example, NEXT_TOP_MAP | NEXT_LEFT_MAP shows
		// only the top and left arrows, and 0 (message 216) hides all four.
		drawView.setItemVisible(topItem, (next & Flags.NEXT_TOP_MAP) != 0);
		drawView.setItemVisible(bottomItem, (next & Flags.NEXT_BOTTOM_MAP) != 0);
		drawView.setItemVisible(leftItem, (next & Flags.NEXT_LEFT_MAP) != 0);
		drawView.setItemVisible(rightItem, (next & Flags.NEXT_RIGHT_MAP) != 0);
	}

	void showZoomButtons(boolean show) {
		// A zoom button shows only when show is true and drawView can still zoom that way. Message
		// 205 hides both, and 206 and the zoom buttons themselves show them again.
		drawView.setItemVisible(zoomInItem, show && drawView.isZoomIn());
		drawView.setItemVisible(zoomOutItem, show && drawView.isZoomOut());
		drawView.invalidate();
	}

	void sendToService(Message msg) {
		// The send happens only while bound. A RemoteException drops the Messenger, so all later
		// sends are skipped until the service binds again.
		if (positionService != null) {
			try {
				positionService.send(msg);
			} catch (RemoteException e) {
				// The failed message is lost and is not retried.
				positionService = null;
			}
		}
	}

	void sendToService(int what, Bundle data) {
		// Wraps a code and its Bundle into a Message for the service.
		Message msg = Message.obtain(null, what);
		msg.setData(data);
		sendToService(msg);
	}

	void sendGoToData() {
		// The go-to state is sent as a Serializable under "GOTOdata". This happens when the
		// service binds, when the go-to state changes (201) and on message 210.
		Bundle bundle = new Bundle();
		bundle.putSerializable("GOTOdata", gogo.gotoData);
		Message msg = Message.obtain(null, PositionService.MSG_SET_GOTO_DATA);
		msg.setData(bundle);
		sendToService(msg);
	}

	void onPosition(positionInfo position) {
		// goGo always gets the fix for the info windows. The map moves only on a good fix, and a
		// bad fix marks the position as bad and adds a zero point to the track.
		gogo.SetNewPositionData(position);
		if (position.status == positionInfo.ST_GPS_OK) {
			drawView.setCurrentPositionGeog(position.ptGeog, position.speed, position.heading,
					position.averageHeading, position.directionOnMap, position.time, true);
			// With rotation on, the map and the north arrow both take the service's map rotation.
			if (gbMapRotation) {
				drawView.setMapRotation(position.gnMapRotation);
				status.ShowNorthDirection(position.gnMapRotation);
			}
			// Autolock fires only while unlocked, with USE_AUTOLOCK set and more than
			// AUTOLOCK_DELAY without a touch. For example, a touch at uptime 100000 and a fix at
			// 131000 give 31000 > 30000, so ITEM_LOCK is sent, and because it toggles from
			// unlocked, the map locks.
			if (gbScreenLocked) {
				drawView.centerToGeogPosition(position.ptGeog, true);
				status.setTitleCoord(position.ptGeog.lat, position.ptGeog.lon, formatCoord);
			} else if ((flags & Flags.USE_AUTOLOCK) != 0 && SystemClock.uptimeMillis() - lastTouch > AUTOLOCK_DELAY)
				uiHandler.sendEmptyMessage(ITEM_LOCK);
		} else {
			drawView.badPosition();
			drawView.addZeroPointToTreck();
		}
		drawView.invalidate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The six groups use the menu ids that onOptionsItemSelected passes to showDialog and that
		// onCreateDialog builds.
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
		// while a route is edited on the map the routes group opens the editing menu
		showDialog(item.getItemId() == MenuManager.MENU_ROUTE_ID && gbEditRouteByMap ? MenuManager.MENU_ROUTE_EDITING_ID
				: item.getItemId());
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Going anywhere means any go-to action other than 0. The route and points menus receive
		// it.
		boolean goTo = gogo.gotoData.gnGoToAction != 0;
		switch (id) {
		case MenuManager.MENU_MAP_ID:
			// The map menu needs to know whether a map other than the world map is open, whether
			// the online tile store exists and whether the start project file exists.
			return menuManager.showMenuMap(mapSource, !drawView.isDefaultMap(), drawView.getSatelliteGoogleMap(),
					gbNetworkAvailable, isFromInternetExist(), gbFromInternet, fromInternetSettings.iDataTipe,
					new File(contentPath + "/" + Flags.vodilkaProjectPathName + "/" + Flags.startProjectFileName).exists(),
					true);
		case MenuManager.MENU_MAP_TOOLS_ID:
			// The map tools menu depends on the network, the online and map-create modes, the tile
			// store and the rectangle method.
			return menuManager.showMenuMapTools(mapSource, gbNetworkAvailable, gbFromInternet, gbMapCreateFromInternet,
					isFromInternetExist(), gbTileSaveRectangle);
		case MenuManager.MENU_ROUTE_ID:
			return menuManager.showMenuRoute(routeController.isLoaded(), routeOpenName, goTo,
					!routeController.isParallel());
		case MenuManager.MENU_ROUTE_EDITING_ID:
			return menuManager.showMenuRouteEditing(drawView.isEditCarRoute(), routeController.isParallel(),
					!rawRoute.isEmpty(), routeEditName);
		case MenuManager.MENU_CAR_ROUTE_ID:
			return menuManager.showMenuCarRoute(carRouteFrom, Icons.intCurPositionMenu[Flags.colorSettings.positionColorIndex],
					Icons.intMapPointMenu[Flags.colorSettings.mapPointColorIndex],
					Icons.intFixPoint[Flags.colorSettings.fixPointColorIndex]);
		case MenuManager.MENU_POINTS_ID:
			return menuManager.showMenuPoints(wayPointController.isLoaded(), goTo,
					(flags & Flags.CENTER_CROSSHAIR) != 0, gbTileSave);
		case MenuManager.MENU_TRACK_ID:
			// the default track counts as no active file: the menu offers Save for it, Terminate for a named one
			String active = trackController.getActiveFileName();
			return menuManager.showMenuTrack((flags & Flags.USE_BLUETOOTH) != 0, trackOpenName,
					active.equals(flagsData.getTrackDefaultFileName()) ? "" : active,
					(flags & Flags.USE_TRACK_OPTIMIZATION) != 0);
		case MenuManager.MENU_LOG_ID:
			return menuManager.showMenuLog((flags & Flags.USE_BLUETOOTH) != 0, (flags & Flags.WRITE_LOG) != 0, "",
					(flags & Flags.PLAY_LOG) != 0, "", (flags & Flags.PLAY_LOG_FASTER) != 0);
		case MenuManager.MENU_SETTINGS_ID:
			return menuManager.showMenuSettings(gbShowHeadingLine, (flags & Flags.COMPASS) != 0,
					(flags & Flags.CENTER_CROSSHAIR) != 0, (flags & Flags.CURSOR_SLIM) != 0,
					(flags & Flags.USE_BLUETOOTH) != 0, (flags & Flags.USE_AUTOLOCK) != 0, gbMapRotation,
					(flags & Flags.PLAY_SOUND) == 0, gbNavy, (flags & Flags.USE_INTERNAL_SD) != 0, formatCoord,
					fromInternetSettings.iDataTipe, screenMode, registered, (flags & Flags.NO_AUTO_SUSPEND) != 0,
					(flags & Flags.NO_EXIT_CONFIRMATION) != 0, gbShowInsideMaps, (flags & Flags.USE_SDCARD) == 0,
					deviceId);
		}
		// Ids that are not menus go to the default handling.
		return super.onCreateDialog(id);
	}

	// the file manager; its choice comes back as FILE + item with "fileName"
	void chooseFile(int item, int title, String path, String extensions, boolean save) {
		// Creates the folder first so the file manager can open in it. The answer returns as FILE
		// + item with "fileName" and goes through onFile.
		new File(path).mkdirs();
		new FileManagerDialog().openFileDialog(this, DIALOG_ID, title, save ? R.string.fm_save_button : R.string.fm_open_button,
				save, FileManagerDialog.BUTTON_UP_DINAMIC, path + "/*", extensions, "", new Integer[] { R.drawable.fm_file_icon },
				FILE + item, uiHandler);
	}

	void confirm(int item, String name) {
		// Keeps the name for the yes answer, which arrives as CONFIRM + item.
		pendingName = name;
		messages.dialogYesNo(R.string.question_delete, name, CONFIRM + item, -1);
	}

	void onFile(int item, String name) {
		// The "fileName" Bundle is used only by the log cases, which pass it to the service. Every
		// case ends with a redraw.
		Bundle bundle = new Bundle();
		bundle.putString("fileName", name);
		switch (item) {
		case MenuManager.MENU_ITEM_MAP_RASTER_FOLDER:
			drawView.changeWorkingFolder(name, true);
			break;
		case MenuManager.MENU_ITEM_MAP_RASTER_FILE:
			// The file name is lowercased so that a .SHP name also opens as a vector map. If the
			// vector controller cannot open it, nothing changes.
			if (name.toLowerCase().endsWith(Flags.FILE_SHP)) {
				if (mapVectorController.OpenMapFile(name))
					drawView.setVectorMap(name);
			} else
				drawView.setCurrentMap(name);
			break;
		case MenuManager.MENU_ITEM_MAP_DELETE_FOLDER:
		case MenuManager.MENU_ITEM_MAP_DELETE_MAP:
			confirm(item, name);
			break;
		case MenuManager.MENU_ITEM_PLAY_LOG:
			logPlayName = name;
			// The flag and the name are set even when the service is not bound, so
			// onServiceConnected can replay the log.
			flags |= Flags.PLAY_LOG;
			sendToService(PositionService.MSG_PLAY_GPS_LOG, bundle);
			additionalViewController.setInfoLogIndicator(mapHolder);
			break;
		case MenuManager.MENU_ITEM_WRITE_LOG:
			logWriteName = name;
			flags |= Flags.WRITE_LOG;
			sendToService(PositionService.MSG_WRITE_GPS_LOG, bundle);
			additionalViewController.setInfoLogIndicator(mapHolder);
			break;
		case MenuManager.MENU_ITEM_SEND_TO_DEVICE:
			// Failure to send the script file shows an error box for 3 seconds.
			if (!bluetoothController.sendFromFile(name))
				messages.messageBox(Flags.MB_LIGHT, 3, Flags.ERROR, R.string.error_send_to_receiver);
			break;
		case MenuManager.MENU_ITEM_TRACK_OPEN:
			trackOpenName = name;
			// The track is remembered as the open track before it loads, and it loads as a
			// non-active track.
			new TrackLoadTask(false).execute(name);
			break;
		case MenuManager.MENU_ITEM_TRACK_NEW:
			// An existing file loads as the active track, while a new name starts an empty active
			// track. The track indicator shows in both cases.
			if (new File(name).exists())
				new TrackLoadTask(true).execute(name);
			else
				trackController.Open(name, true);
			additionalViewController.setInfoTrkIndicator(mapHolder);
			break;
		case MenuManager.MENU_ITEM_TRACK_SAVE:
			trackController.saveActiveTrack(name);
			break;
		case MenuManager.MENU_ITEM_TRACK_SAVE_AS_GPX:
			trackController.saveAsGpx(VERSION, name);
			break;
		case MenuManager.MENU_ITEM_TRACK_SAVE_AS_KML:
			trackController.saveAsKml(VERSION, name);
			break;
		case MenuManager.MENU_ITEM_ROUTE_OPEN:
			// Go-to along the old route stops before that route is replaced.
			if (gogo.gotoData.gnGoToAction == Flags.GOTO_ROUTE)
				gogo.stopGoTo();
			routeOpenName = name;
			routeController.Open(name);
			drawView.recalculateRoutePath();
			break;
		case MenuManager.MENU_ITEM_ROUTE_SAVE_AS_GPX:
			routeController.saveAsGpx(VERSION, name);
			break;
		case MenuManager.MENU_ITEM_ROUTE_SAVE_AS_KML:
			routeController.saveAsKml(VERSION, name);
			break;
		case MenuManager.MENU_ITEM_ROUTE_SAVE:
		case MenuManager.MENU_ITEM_ROUTE_SAVE_AND_LOAD:
			// The edited route is saved and editing ends. SAVE_AND_LOAD then opens the saved file
			// as the current route.
			drawView.saveEditRoute(name);
			drawView.stopEditRoute();
			gbEditRouteByMap = false;
			if (item == MenuManager.MENU_ITEM_ROUTE_SAVE_AND_LOAD) {
				routeOpenName = name;
				routeController.Open(name);
				drawView.recalculateRoutePath();
			}
			break;
		case MenuManager.MENU_ITEM_POINTS_OPEN:
			// Adds the point file to those already open, then rebuilds the drawn points.
			wayPointController.Open(name, false);
			drawView.setPointsPath();
			break;
		case MenuManager.MENU_ITEM_POINTS_SAVE_AS_GPX:
			wayPointController.saveAsGpx(VERSION, name);
			break;
		case MenuManager.MENU_ITEM_POINTS_SAVE_AS_KML:
			wayPointController.saveAsKml(VERSION, name);
			break;
		}
		// The map view is redrawn whatever the item was.
		drawView.invalidate();
	}

	// asks the directions service (DIRECTIONS_URL) for a road route from the first point through the others
	// to the last: a KML whose placemarks are the maneuvers' points and texts; it is edited as a car route
	class CarRouteTask extends AsyncTask<Void, Void, List<WayPoint>> {
		/**
		 * Start and end are kept separately so that onPostExecute can add them as plain route
		 * points around the maneuvers.
		 */
		final POINT2R from = new POINT2R();
		final POINT2R to = new POINT2R();
		final String url;

		/**
		 * Builds the query from the first point as origin, the last as destination and any middle
		 * points as waypoints. Locale.US keeps the decimal point, since %f in some locales writes
		 * a comma. roadMode 0 asks for walking and any other value for driving.
		 */
		CarRouteTask(POINT2R... points) {
			from.set(points[0]);
			to.set(points[points.length - 1]);
			StringBuilder query = new StringBuilder(String.format(Locale.US, "?origin=%f,%f&destination=%f,%f&mode=%s",
					from.lat, from.lon, to.lat, to.lon, carRouteSettings.roadMode == 0 ? "walking" : "driving"));
			// The first middle point opens "&waypoints=" and each next one is joined by "%7C", the
			// URL-encoded pipe. For three points A, B, C the query gets "&waypoints=" plus B's
			// coordinates only, and two points add no waypoints.
			for (int i = 1; i < points.length - 1; i++)
				query.append(i == 1 ? "&waypoints=" : "%7C").append(String.format(Locale.US, "%f,%f", points[i].lat, points[i].lon));
			// roadToll 0 adds the avoid-tolls option, and any other value asks with no avoid.
			if (carRouteSettings.roadToll == 0)
				query.append("&avoid=tolls");
			url = DIRECTIONS_URL + query;
		}

		/**
		 * Runs off the UI thread. The answer is written to car_route.kml in the cache folder and
		 * parsed from there. An IOException, or a parse that fails, returns null.
		 */
		@Override
		protected List<WayPoint> doInBackground(Void... none) {
			try {
				File kml = new File(getCacheDir(), "car_route.kml");
				Writer out = new OutputStreamWriter(new FileOutputStream(kml), "UTF-8");
				out.write(new UrlSrcGrabber().grabSource(url));
				out.close();
				KmlParser parser = new KmlParser(kml.getPath());
				// A successful parse returns the placemarks as way points, which become the
				// maneuvers.
				return parser.parse() ? parser.getWayPoints() : null;
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<WayPoint> maneuvers) {
			// No answer and an empty answer both show the same error box, and the route stays as
			// it was.
			if (maneuvers == null || maneuvers.isEmpty()) {
				messages.messageBox(Flags.MB_LIGHT, 3, Flags.ERROR, R.string.car_route_error);
				return;
			}
			// the asked start and end join the maneuvers as plain points
			drawView.startCreateRoute();
			// The start gets route point id 1 and the end id 2, both with desc Flags.SKEEP.
			// Maneuver i gets car route point id i + 1 and its placemark description.
			drawView.addCarRoute(carRoutePoint(FormaTer.getRoutePointId(1), from, Flags.SKEEP));
			for (int i = 0; i < maneuvers.size(); i++)
				drawView.addCarRoute(carRoutePoint(FormaTer.getCarRoutePointId(i + 1), maneuvers.get(i),
						maneuvers.get(i).getDescription()));
			drawView.addCarRoute(carRoutePoint(FormaTer.getRoutePointId(2), to, Flags.SKEEP));
			// The finished car route is left in editing mode with the editing menu shown, so the
			// user saves it or cancels it.
			drawView.endCarRoute();
			gbEditRouteByMap = true;
			showDialog(MenuManager.MENU_ROUTE_EDITING_ID);
		}

		/**
		 * Builds one route record from a position, an id and a description.
		 */
		WayPointRecord carRoutePoint(String id, POINT2R point, String desc) {
			WayPointRecord record = new WayPointRecord();
			record.set(point);
			record.id = id;
			record.desc = desc;
			return record;
		}
	}

	// loads a track file off the UI thread with the progress dialog
	class TrackLoadTask extends AsyncTask<String, Integer, Void> {
		/**
		 * active chooses between loading the active track, which is recorded to, and the open
		 * track, which is only shown.
		 */
		final boolean active;
		LoadFileProgress progress;

		TrackLoadTask(boolean active) {
			this.active = active;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is created on the UI thread before loading starts.
			progress = new LoadFileProgress(Vodilka.this);
		}

		@Override
		protected Void doInBackground(String... name) {
			// A GPX file loads in one call, with no progress steps.
			if (FormaTer.isGpxFile(name[0])) {
				trackController.Open(name[0], active);
				return null;
			}
			// startLoad gives the file size. getLoad then returns the amount read per step until
			// it returns 0 or less, and each step publishes the percentage.
			long size = trackController.startLoad(name[0], active);
			long done = 0;
			int read;
			// For example, size 2000 read in steps of 500 publishes 25, 50, 75 and 100. A size of
			// 0 or less skips the loop. done is a long, so 100 * done does not overflow for large
			// files.
			while (size > 0 && (read = trackController.getLoad(active)) > 0) {
				done += read;
				publishProgress((int) (100 * done / size));
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... value) {
			progress.setProgress(value[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			// Closes the progress dialog and rebuilds the drawn path of whichever track was
			// loaded.
			progress.close();
			if (active)
				drawView.recalculateTrackActivePath();
			else
				drawView.recalculateTrackOpenPath();
			drawView.invalidate();
		}
	}

	// after the dialog has closed and released the orientation
	final Runnable screenModeAgain = new Runnable() {
		public void run() {
			setScreenMode();
		}
	};

	void setScreenMode() {
		// screenMode indexes this table: 0 leaves the orientation free, 1 is landscape, 2 reverse
		// landscape, 3 portrait and 4 reverse portrait. For example, screenMode 3 locks the screen
		// to portrait.
		int[] orientation = { ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT };
		setRequestedOrientation(orientation[screenMode]);
	}

	// the screen stays on unless auto-suspend is allowed
	void setAutoSuspend() {
		// NO_AUTO_SUSPEND keeps the screen on for this window, and clearing it lets the screen go
		// off again.
		if ((flags & Flags.NO_AUTO_SUSPEND) != 0)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// the compass listens to the orientation sensor; -1 hides it
	void setCompass() {
		SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Unregistering first keeps a toggle from adding the listener twice. The compass is hidden
		// until the sensor reports.
		sensors.unregisterListener(compassListener);
		drawView.setCompass(-1);
		if ((flags & Flags.COMPASS) != 0)
			sensors.registerListener(compassListener, sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION),
					SensorManager.SENSOR_DELAY_UI);
	}

	final SensorEventListener compassListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			// For the orientation sensor, values[0] is the azimuth in degrees, which the compass
			// draws.
			drawView.setCompass(event.values[0]);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	String projectsPath() {
		// The project folder created in onCreate, ending with "/".
		return contentPath + "/" + Flags.vodilkaProjectPathName + "/";
	}

	// the project: map, centre, route, tracks, logs, point files, go-to, colours, units and online mode
	void saveProject(String name) {
		// Writes the current state to a project file; the empty name is the start project that
		// exit writes and onCreate reads. The route name is stored only while a route is loaded,
		// and the point files are stored one by one followed by their count.
		ProjectData data = new ProjectData();
		data.setVersion(Flags.PROJECT_FILE_VERSION);
		data.setMapSource(mapSource);
		data.setPtMapCenter(drawView.getMapCenterGeog());
		data.setFolderName(drawView.getCurrentMap());
		data.setRouteLoaded(routeController.isLoaded());
		data.setRouteName(routeController.isLoaded() ? routeOpenName : "");
		data.setTrackOpenLoaded(!trackOpenName.isEmpty());
		data.setTrackOpenName(trackOpenName);
		data.setTrackActivName(trackController.getActiveFileName());
		data.setTrackSavedFileName(flagsData.getTrackDefaultFileName());
		data.setbNavy(gbNavy);
		data.setWriteLog((flags & Flags.WRITE_LOG) != 0);
		data.setLogWriteFileName(logWriteName);
		data.setPlayLog((flags & Flags.PLAY_LOG) != 0);
		data.setLogPlayFileName(logPlayName);
		data.setFromInternet(gbFromInternet);
		data.setGotoData(gogo.gotoData, gogo.getWayPointName());
		data.setColorSettings(Flags.colorSettings);
		ArrayList<String> files = new ArrayList<String>();
		wayPointController.getFiles(files);
		for (String file : files)
			data.addFilePoints(file);
		data.setPointFileCount(files.size());
		// A ProjectFile opened with false is written, and one opened with true is read by
		// loadProject.
		ProjectFile file = new ProjectFile(projectsPath(), name, false);
		file.Save(data);
		file.Close();
	}

	boolean loadProject(String name) {
		ProjectData data = new ProjectData();
		// Returns false when the file does not open or load, and changes nothing in that case.
		// Otherwise it restores the state piece by piece, and every file it names is opened only
		// if it still exists.
		ProjectFile file = new ProjectFile(projectsPath(), name, true);
		if (!file.isOpen() || !file.Load(data)) {
			file.Close();
			return false;
		}
		file.Close();
		// Units and colours come first, because the position and point bitmaps are rebuilt from
		// the restored colours.
		gbNavy = data.getbNavy();
		Flags.colorSettings.set(data.getColorSettings());
		icons.initializePositionColorBmp(this);
		icons.initializePointsColorBmp(this);
		additionalViewController.redrawColor();
		String map = data.getFolderName();
		// The map is tried as a folder, then as a vector .shp that opens, then as the world map or
		// an existing file. Only the start project falls back to the world map; a named project
		// whose map is gone keeps the current map.
		if (new File(map).isDirectory())
			drawView.changeWorkingFolder(map, true);
		else if (map.toLowerCase().endsWith(Flags.FILE_SHP) && mapVectorController.OpenMapFile(map))
			drawView.setVectorMap(map);
		else if (map.equals(Flags.DEFAULT_MAP) || new File(map).exists())
			drawView.setCurrentMap(map);
		else if (name.isEmpty())// the start project's map is gone
			drawView.setCurrentMap(Flags.DEFAULT_MAP);
		// The saved centre is applied after the map choice, so that an online map opened next is
		// built around it.
		drawView.setProjectMapCenterGeog(data.getPtMapCenterLat(), data.getPtMapCenterLon());
		if (data.getMapSource() == Flags.MAP_GOOGLE) {
			mapSource = Flags.MAP_GOOGLE;
			drawView.changeMapSource(Flags.MAP_GOOGLE, true);
		}
		// online mode around the restored centre
		if (data.getFromInternet())
			openFromInternet(true);
		// The route reopens only if it was loaded and its file still exists.
		if (data.getRouteLoaded() && new File(data.getRouteName()).exists()) {
			routeOpenName = data.getRouteName();
			routeController.Open(routeOpenName);
			drawView.recalculateRoutePath();
		}
		if (data.getTrackOpenLoaded() && new File(data.getTrackOpenName()).exists()) {
			trackOpenName = data.getTrackOpenName();
			trackController.Open(trackOpenName, false);
			drawView.recalculateTrackOpenPath();
		}
		// The active track is restored only when it is not the default track file.
		String active = data.getTrackActivName();
		if (!active.isEmpty() && !active.equals(flagsData.getTrackDefaultFileName()) && new File(active).exists()) {
			trackController.Open(active, true);
			additionalViewController.setInfoTrkIndicator(mapHolder);
		}
		// The project's point files replace every point file that is open now.
		wayPointController.closeAll();
		for (String points : data.getFilePointsList())
			if (new File(points).exists())
				wayPointController.Open(points, false);
		drawView.setPointsPath();
		// Logs go through onFile, which sets their flags. The write log starts again without a
		// check for an existing file, while play needs its file to exist.
		if (data.getWriteLog())
			onFile(MenuManager.MENU_ITEM_WRITE_LOG, data.getLogWriteFileName());
		if (data.getPlayLog() && new File(data.getLogPlayFileName()).exists())
			onFile(MenuManager.MENU_ITEM_PLAY_LOG, data.getLogPlayFileName());
		ProjectGoToData goTo = data.getGotoData();
		// Go-to along the route resumes at its saved index only when a route is now loaded. Any
		// other saved action points to the saved target.
		if (goTo.gnGoToAction == Flags.GOTO_ROUTE && routeController.isLoaded())
			gogo.startGoToRoute(goTo.gnRouteGoToIndex);
		else if (goTo.gnGoToAction != Flags.GOTO_NONE)
			gogo.startGoToWayPoint(goTo.ptTo, goTo.getWayPointName(), goTo.gnGoToAction);
		drawView.reDraw();
		return true;
	}

	// settings kept across a restart
	void saveSettings() {
		// Each key here must match the one that loadSettings reads. apply() writes in the
		// background, so exit does not wait for the write.
		getPreferences(MODE_PRIVATE).edit().putInt("flags", flags).putInt("formatCoord", formatCoord)
				.putInt("screenMode", screenMode).putBoolean("navy", gbNavy).putBoolean("rotation", gbMapRotation)
				.putBoolean("headingLine", gbShowHeadingLine).putBoolean("insideMaps", gbShowInsideMaps)
				.putInt("roadMode", carRouteSettings.roadMode).putInt("roadToll", carRouteSettings.roadToll)
				.putInt("source", fromInternetSettings.iFromDownload).putInt("sourceType", fromInternetSettings.iDataTipeBase)
				.putInt("dataType", fromInternetSettings.iDataTipe).apply();
	}

	void loadSettings() {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		// Log playing, log writing, fast play and Bluetooth are dropped from the saved flags. They
		// start clear on every launch, and only a project or the menus set them again.
		flags = settings.getInt("flags", flags) & ~(Flags.PLAY_LOG | Flags.WRITE_LOG | Flags.PLAY_LOG_FASTER | Flags.USE_BLUETOOTH);
		formatCoord = settings.getInt("formatCoord", formatCoord);
		screenMode = settings.getInt("screenMode", screenMode);
		gbNavy = settings.getBoolean("navy", gbNavy);
		gbMapRotation = settings.getBoolean("rotation", gbMapRotation);
		gbShowHeadingLine = settings.getBoolean("headingLine", gbShowHeadingLine);
		gbShowInsideMaps = settings.getBoolean("insideMaps", gbShowInsideMaps);
		carRouteSettings.roadMode = settings.getInt("roadMode", carRouteSettings.roadMode);
		carRouteSettings.roadToll = settings.getInt("roadToll", carRouteSettings.roadToll);
		fromInternetSettings.iFromDownload = settings.getInt("source", fromInternetSettings.iFromDownload);
		fromInternetSettings.iDataTipeBase = settings.getInt("sourceType", fromInternetSettings.iDataTipeBase);
		fromInternetSettings.iDataTipe = settings.getInt("dataType", fromInternetSettings.iDataTipe);
	}

	// BACK: with exit confirmation on, the confirm button on the map must be pressed (222); a shown
	// dialog or map popup takes BACK itself
	@Override
	public void onBackPressed() {
		// With exit confirmation off, BACK exits at once.
		if ((flags & Flags.NO_EXIT_CONFIRMATION) == 0) {
			if (gbButtonExitConfirm) {
				gbButtonExitConfirm = false;
				additionalViewController.closeExitButtonConfirm();
			} else {
				gbButtonExitConfirm = true;
				additionalViewController.addExitButtonConfirm(mapHolder);
			}
		} else
			exit();
	}

	void exit() {
		gbButtonExitConfirm = false;
		soundManager.playSound(Flags.SOUND_EXIT);
		// The start project and the settings are saved before finish, so the next onCreate
		// restores this state.
		saveProject("");
		saveSettings();
		finish();
	}

	// appends the point to my points file and reopens it so it draws
	void savePoint(WayPointRecord point) {
		// Points go to my point file in the points folder, and the folder is created if missing.
		String file = pointsPath() + "/" + getString(R.string.my_point_file);
		new File(pointsPath()).mkdirs();
		// The controller's copy of the file is closed before writing and reopened after, so it
		// rereads the file with the new point and the map draws it.
		wayPointController.closeFile(file);
		WayPointFile points = new WayPointFile();
		points.Open(file, WayPointFile.WRITE);
		points.Write(point);
		points.Close();
		wayPointController.Open(file, false);
		drawView.setPointsPath();
		drawView.invalidate();
		messages.messageBox(Flags.MB_LIGHT, 3, Flags.INFO, R.string.point_saved);
	}

	String pointsPath() {
		return contentPath + "/" + Flags.vodilkaPointsPathName;
	}

	// deletes a map folder, a map with its calibration, or the tile store; a map in use moves to the world map
	void deleteMap(String name) {
		// Both paths get a trailing "/", so only the deleted entry itself or something inside it
		// matches. For example, current "/c/maps/A/1.jpg" against name "/c/maps/A" matches and
		// switches to the world map, while name "/c/maps/AB" does not match.
		if ((drawView.getCurrentMap() + "/").startsWith(name + "/"))
			drawView.setCurrentMap(Flags.DEFAULT_MAP);
		new DeleteFileOrDirectory().delete(name);
	}

	boolean isFromInternetExist() {
		// True when the online tile store under the content folder exists. The map menus use it.
		return mapRasterController.isFromInternetStoreExist(tileStorePath());
	}

	String tileStorePath() {
		return contentPath + "/" + Flags.vodilkaTileStorePathName;
	}

	// online tiles around the map centre: a stored tile map there, else a new one in the store
	void openFromInternet(boolean stored) {
		gbFromInternet = true;
		// With stored true, a stored tile map that covers the centre is reused. With false, or
		// when none covers the centre, a new tile folder path is taken in the store and the
		// controller gets the settings and centre for it.
		POINT2R centre = drawView.getMapCenterGeog();
		String map = stored ? mapRasterController.getFromInternetMapByCoord(fromInternetSettings, centre, tileStorePath())
				: "";
		if (map.isEmpty()) {
			map = TileFileTools.getFromInternetTilePath(1, tileStorePath(), fromInternetSettings, true);
			mapRasterController.setNewTileFolderData(fromInternetSettings, centre);
		}
		openTileMap(map);
	}

	void openTileMap(String map) {
		mapSource = Flags.MAP_RASTER;
		// Opening a tile map always switches to the raster source and shows the logo of the tile
		// source.
		drawView.setFromInternetLayer(fromInternetSettings.iLayer);
		additionalViewController.setFromInternetLogo(mapHolder, fromInternetSettings.iFromDownload);
		drawView.setCurrentMap(map);
	}

	// the named map's tile folder for a layer: <content>/<name>/<name>-(type_layer).TIL
	String mapCreateFolder(int layer) {
		FromInternetSettings settings = new FromInternetSettings();
		// A separate settings instance takes the given layer, so fromInternetSettings keeps its
		// own layer.
		settings.set(fromInternetSettings);
		settings.iLayer = layer;
		return TileFileTools.getTileFolderFromName(settings, contentPath + "/" + mapCreateSettings.name,
				mapCreateSettings.name, true);
	}

	// the named map at the current layer; its tiles are downloaded, and saved while gbTileSave
	void openMapCreate() {
		String map = TileFileTools.getTileFileFromTileFolder(mapCreateFolder(fromInternetSettings.iLayer));
		// A tile file that does not exist yet gets new folder data around the map centre before it
		// opens.
		if (!new File(map).exists())
			mapRasterController.setNewTileFolderData(fromInternetSettings, drawView.getMapCenterGeog());
		openTileMap(map);
	}

	// name and layer of the named map: to start it, or (rectangle method) to download the rectangle
	void openTileFileName() {
		// The dialog's answer returns as RESULT + MENU_ITEM_MAP_CREATE_FROM_INTERNET. UiHandler
		// then starts the named map, or runs RectangleTask when map-create mode is already on.
		new TileFileNameDialog().openDialog(this, DIALOG_ID, fromInternetSettings.iDataTipe, mapCreateSettings.layer,
				fromInternetSettings.iLayer, mapRasterController.getFromInternetMaxLayer(), mapCreateSettings.name,
				RESULT + MenuManager.MENU_ITEM_MAP_CREATE_FROM_INTERNET, uiHandler);
	}

	// downloads the tiles under the rectangle on the map into the named map, off the UI thread
	class RectangleTask extends AsyncTask<Void, Integer, Integer> {
		final POINT2R min = new POINT2R(), max = new POINT2R();
		final FromInternetSettings settings = new FromInternetSettings();
		String folder;
		LoadFileProgress progress;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download. It reads the rectangle corners and takes
			// the online settings with the named map's layer into the task's own instance, so
			// later menu changes do not reach the download.
			drawView.getRectangleTile(min, max);
			settings.set(fromInternetSettings);
			settings.iLayer = mapCreateSettings.layer;
			folder = mapCreateFolder(settings.iLayer);
			progress = new LoadFileProgress(Vodilka.this);
		}

		@Override
		protected Integer doInBackground(Void... none) {
			TileGetRectangle rectangle = new TileGetRectangle();
			// startGetRectangle returns the number of tiles to fetch, and getDownload fetches the
			// next one, returning more than 0 while tiles come.
			int count = rectangle.startGetRectangle(min, max, folder, settings);
			int ok, done = 0;
			// Progress is the integer percentage of tiles done. With 8 tiles it goes 12, 25, 37,
			// 50 and so on up to 100.
			while ((ok = rectangle.getDownload()) > 0)
				publishProgress(100 * ++done / count);
			// The last getDownload result goes to finishGetRectangle, and a result above 0 counts
			// as success in onPostExecute.
			return rectangle.finishGetRectangle(ok);
		}

		@Override
		protected void onProgressUpdate(Integer... value) {
			progress.setProgress(value[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			progress.close();
			// Success or trouble shows for 3 seconds. The named map's contents are then reread
			// either way.
			messages.messageBox(Flags.MB_LIGHT, 3, result > 0 ? Flags.INFO : Flags.ERROR,
					result > 0 ? R.string.rectangle_tile_saved : R.string.rectangle_tile_problems);
			drawView.refrashInsideTmp(contentPath + "/" + mapCreateSettings.name);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation changes arrive here, and only the layout is rebuilt; the controllers and the
		// map state stay as they are.
		setMainLayout();
	}

	@Override
	protected void onDestroy() {
		// The timer, the compass and the receivers go first, so nothing updates the views while
		// they are torn down.
		uiHandler.removeCallbacks(infoTimer);
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(compassListener);
		unregisterReceiver(batteryReceiver);
		unregisterReceiver(networkReceiver);
		additionalViewController.removeView();
		// Unregistering needs the bound Messenger, so it happens before unbindService.
		if (positionService != null) {
			Message msg = Message.obtain(null, PositionService.MSG_UNREGISTER_CLIENT);
			msg.replyTo = positionMessenger;
			sendToService(msg);
		}
		// the service ends the process when it is unbound
		unbindService(positionConnection);
		// The Bluetooth connection is stopped with the Activity.
		bluetoothService.stop();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the Bluetooth device list answers here. resultCode is checked first, so the Intent
		// is read only when a device was picked, and the flag is set only when the connection
		// starts.
		if (requestCode == MenuManager.MENU_ITEM_SETTINGS_BLUETOOTH && resultCode == RESULT_OK
				&& bluetoothService.connect(data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS)))
			flags |= Flags.USE_BLUETOOTH;
	}

	// the Bluetooth receiver: its NMEA lines go to PositionService; its codes overlap the menu ids
	class BluetoothHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Once connected, the service is told to take NMEA from outside.
			if (msg.what == BluetoothService.MESSAGE_STATE_CHANGE && msg.arg1 == BluetoothService.STATE_CONNECTED) {
				sendToService(Message.obtain(null, PositionService.MSG_SET_EXTERN_NMEA));
				messages.messageBox(Flags.MB_LIGHT, 3, Flags.INFO, R.string.bluetooth_connected);
			} else if (msg.what == BluetoothService.MESSAGE_READ) {
				Bundle bundle = new Bundle();
				bundle.putString("nmea", (String) msg.obj);
				// Every line read from the receiver goes to the service under "nmea".
				sendToService(PositionService.MSG_EXTERN_NMEA, bundle);
			}
		}
	}

	// replies of PositionService: their codes overlap the menu ids, so they have a handler of their own
	class PositionHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PositionService.MSG_PVT_READY:
				// Each fix is a Serializable positionInfo under "PVTdata".
				onPosition((positionInfo) msg.getData().getSerializable("PVTdata"));
				break;
			case PositionService.MSG_SATELLITE_READY:
				gogo.processNewSatellitesInfo((satellitesInfo) msg.getData().getSerializable("SATELLITEdata"));
				break;
			case PositionService.MSG_NMEA_READY:
				lastNmea = msg.getData().getString("NMEAmessage");
				// The line is stored even when no terminal is open, but it is shown only in an
				// open terminal.
				if (terminal != null)
					terminal.newString(lastNmea);
				break;
			case PositionService.MSG_POS_STATUS_READY:
				// The previous status is read before ShowGpsStatus replaces it, so a sound plays
				// only on a change. For example, bad then OK plays the fix sound, while OK then OK
				// plays nothing.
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
			// Every popup carries its point as "WayPoint".
			WayPointRecord point = msg.getData() == null ? null : (WayPointRecord) msg.getData().getSerializable("WayPoint");
			switch (msg.what) {
			case 251:
			case 255:
			case 256:
			case 257:
				// Each popup code picks its go-to kind: 251 a way point, 255 the map point, 256
				// the fix point, and 257 the fixed position.
				gogo.startGoToWayPoint(point, msg.what == 251 ? Flags.GOTO_WAYPOINT : msg.what == 255 ? Flags.GOTO_MAPPOINT
						: msg.what == 256 ? Flags.GOTO_FIXPOINT : Flags.GOTO_FIXPOSITION);
				break;
			case 252:
				// Going along the route starts at the index of the tapped route point.
				gogo.startGoToRoute(routeController.getRoutePointIndex(point));
				break;
			case 250:
				new EditPointDialog().openDialog(Vodilka.this, DIALOG_ID, R.string.menu_save, point, formatCoord,
						RESULT + MenuManager.MENU_ITEM_POINT_CREATE, uiHandler);
				break;
			case 258:
				// a car route to the point: from my position, the map point or the fix point, other than the point itself
				carRouteTo = point;
				// Bits of Flags.FROM_*. The map or fix point is left out when it is itself the
				// target. For example, with my position and a map point present and the map point
				// as target, only FROM_POS is offered.
				carRouteFrom = (drawView.isCurrentPosition() ? Flags.FROM_POS : 0)
						| (drawView.isMapPoint() && !point.id.equals(getString(R.string.map_point)) ? Flags.FROM_MAP : 0)
						| (drawView.isFixPoint() && !point.id.equals(getString(R.string.fix_point)) ? Flags.FROM_FIX : 0);
				showDialog(MenuManager.MENU_CAR_ROUTE_ID);
				break;
			}
		}
	}

	// menu items, map, dialogs and overlays
	class UiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// File manager answers sit in [FILE, RESULT) and go to onFile with the item restored.
			// For example, 1000 + item gives item.
			if (msg.what >= FILE && msg.what < RESULT) {
				onFile(msg.what - FILE, msg.getData().getString("fileName"));
				return;
			}
			switch (msg.what) {
			case 202:
				// DrawView sends 202 on each touch of the map
				lastTouch = SystemClock.uptimeMillis();
				break;
			case -1:
				// the car route and online source dialogs release the orientation when they close
				setScreenMode();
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
			case MenuManager.MENU_ITEM_MAP_SAT_MAP:
			case MenuManager.MENU_ITEM_MAP_RUT_MAP:
				drawView.newSatelliteGoogleMap(msg.what == MenuManager.MENU_ITEM_MAP_SAT_MAP);
				break;
			case MenuManager.MENU_ITEM_MAP_GOOGLE:
				mapSource = Flags.MAP_GOOGLE;
				drawView.changeMapSource(Flags.MAP_GOOGLE, false);
				break;
			case MenuManager.MENU_ITEM_MAP_RASTER:
				mapSource = Flags.MAP_RASTER;
				// Leaving online mode reopens the current map as a plain raster map.
				if (gbFromInternet) {
					gbFromInternet = false;
					additionalViewController.closeFromInternetLogo();
					drawView.setCurrentMap(drawView.getCurrentMap());
				} else
					drawView.changeMapSource(Flags.MAP_RASTER, false);
				break;
			case MenuManager.MENU_ITEM_MAP_FROM_INTERNET:
				openFromInternet(true);
				break;
			case MenuManager.MENU_ITEM_SETTINGS_FROM_INTERNET:
			case 242:
				new FromInternetSettingsDialog().openDialog(Vodilka.this, DIALOG_ID, R.string.menu_settings_from_internet,
						R.drawable.menu_map_store_icon, fromInternetSettings,
						RESULT + MenuManager.MENU_ITEM_SETTINGS_FROM_INTERNET, uiHandler);
				break;
			case RESULT + MenuManager.MENU_ITEM_SETTINGS_FROM_INTERNET:
				// The new settings come as "FromInternetSettings". The orientation is applied
				// again after the dialog releases it.
				fromInternetSettings.set((FromInternetSettings) msg.getData().getSerializable("FromInternetSettings"));
				uiHandler.post(screenModeAgain);
				// Map-create mode reopens the named map at the new settings. Online mode opens a
				// fresh tile map for them rather than a stored one.
				if (gbMapCreateFromInternet)
					openMapCreate();
				else if (gbFromInternet)
					openFromInternet(false);
				break;
			case MenuManager.MENU_ITEM_MAP_CREATE_FROM_INTERNET:
				// The same item starts map creation by asking for the name and layer, or finishes
				// it when creation is on.
				if (!gbMapCreateFromInternet) {
					openTileFileName();
					break;
				}
				// finish: back to the raster map; the named map opens as a file
				gbMapCreateFromInternet = false;
				gbTileSave = false;
				mapRasterController.stopMapCreateFromInternet();
				mapRasterController.clearInsideTmp();
				additionalViewController.closeButtonMapCreateStart();
				additionalViewController.closeButtonMapCreateStop();
				additionalViewController.closeFromInternetLogo();
				drawView.setCurrentMap(drawView.getCurrentMap());
				break;
			case RESULT + MenuManager.MENU_ITEM_MAP_CREATE_FROM_INTERNET:
				mapCreateSettings.set((MapFromRectangleSettings) msg.getData().getSerializable("NapFromRectangleSettings"));
				// While creating, this answer comes from the rectangle method (240), so the
				// rectangle downloads at the chosen layer.
				if (gbMapCreateFromInternet) {
					drawView.setFromInternetLayer(mapCreateSettings.layer);
					new RectangleTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					break;
				}
				// This starts creation at the chosen layer. Plain online mode ends, and the start
				// button for tile saving shows.
				gbFromInternet = false;
				gbMapCreateFromInternet = true;
				fromInternetSettings.iLayer = mapCreateSettings.layer;
				openMapCreate();
				additionalViewController.setButtonMapCreateStart(mapHolder);
				drawView.refrashInsideTmp(contentPath + "/" + mapCreateSettings.name);
				break;
			case MenuManager.MENU_ITEM_MAP_CREATE_METHOD:
				// Toggles the rectangle method and recomputes whether it is usable now.
				gbTileSaveRectangle = !gbTileSaveRectangle;
				gbTileSaveRectangleOk = gbTileSaveRectangle && gbNetworkAvailable;
				drawView.invalidate();
				break;
			case 240:
				// With the rectangle method, start asks for the layer and downloads the rectangle.
				// Otherwise tiles are saved while the map is browsed.
				if (gbTileSaveRectangle) {
					openTileFileName();
					break;
				}
				// Tile saving runs until 241, and the start button swaps for the stop button.
				gbTileSave = true;
				mapRasterController.setTileSave(true);
				additionalViewController.closeButtonMapCreateStart();
				additionalViewController.setButtonMapCreateStop(mapHolder);
				messages.messageBox(Flags.MB_LIGHT, 3, Flags.INFO, R.string.save_tile_start);
				break;
			case 241:
				gbTileSave = false;
				mapRasterController.setTileSave(false);
				additionalViewController.closeButtonMapCreateStop();
				additionalViewController.setButtonMapCreateStart(mapHolder);
				drawView.refrashInsideTmp(contentPath + "/" + mapCreateSettings.name);
				messages.messageBox(Flags.MB_LIGHT, 3, Flags.INFO, R.string.save_tile_stop);
				break;
			case 227:
			case 228:
				// online tiles: the next layer
				if (gbFromInternet || gbMapCreateFromInternet) {
					// The layer moves one step from the controller's current layer: 227 up and 228
					// down.
					fromInternetSettings.iLayer = mapRasterController.getFromInternetLayer() + (msg.what == 227 ? 1 : -1);
					if (gbMapCreateFromInternet)
						openMapCreate();
					else
						openFromInternet(false);
				}
				break;
			case 230:
				drawView.reDraw();
				break;
			case 231:
			case 232:
			case 233:
			case 234:
				// Codes 231 to 234 show download indicator 0 to 3. For example, 233 shows
				// indicator 2, and 235 to 238 close them the same way.
				additionalViewController.setDownloadIndicator(mapHolder, msg.what - 231);
				break;
			case 235:
			case 236:
			case 237:
			case 238:
				additionalViewController.closeDownloadIndicator(msg.what - 235);
				break;
			case 239:
				status.setTitle(getString(R.string.network_is_bad));
				break;
			case MenuManager.MENU_ITEM_MAP_RASTER_FOLDER:
				chooseFile(msg.what, R.string.fm_folder_open_title, contentPath, "folder", false);
				break;
			case MenuManager.MENU_ITEM_MAP_RASTER_FILE:
				chooseFile(msg.what, R.string.fm_map_open_title, contentPath, ".jpg;.png;.gif;.bmp;.nct;.shp", false);
				break;
			case MenuManager.MENU_ITEM_MAP_DELETE_FOLDER:
				chooseFile(msg.what, R.string.fm_folder_open_title, contentPath, "folder", false);
				break;
			case MenuManager.MENU_ITEM_MAP_DELETE_MAP:
				chooseFile(msg.what, R.string.fm_map_open_title, contentPath, ".jpg;.png;.gif;.bmp;.nct;.shp", false);
				break;
			case MenuManager.MENU_ITEM_MAP_DELETE_TILE_STORE:
				confirm(msg.what, contentPath + "/" + Flags.vodilkaTileStorePathName);
				break;
			case CONFIRM + MenuManager.MENU_ITEM_MAP_DELETE_FOLDER:
			case CONFIRM + MenuManager.MENU_ITEM_MAP_DELETE_MAP:
			case CONFIRM + MenuManager.MENU_ITEM_MAP_DELETE_TILE_STORE:
				// All three delete questions end here with the name kept by confirm.
				deleteMap(pendingName);
				break;
			case MenuManager.MENU_ITEM_PLAY_LOG:
				chooseFile(msg.what, R.string.fm_log_open_title, contentPath, Flags.LOG_FILE_EXT, false);
				break;
			case MenuManager.MENU_ITEM_WRITE_LOG:
				chooseFile(msg.what, R.string.fm_log_open_title, contentPath, Flags.LOG_FILE_EXT, true);
				break;
			case MenuManager.MENU_ITEM_FASTER_PLAY_LOG:
			case MenuManager.MENU_ITEM_REGULAR_PLAY_LOG:
				// The fast-play flag follows the choice, and the service switches its play speed.
				flags = msg.what == MenuManager.MENU_ITEM_FASTER_PLAY_LOG ? flags | Flags.PLAY_LOG_FASTER : flags & ~Flags.PLAY_LOG_FASTER;
				sendToService(Message.obtain(null, msg.what == MenuManager.MENU_ITEM_FASTER_PLAY_LOG
						? PositionService.MSG_PLAY_FASTER_LOG : PositionService.MSG_PLAY_REGULAR_LOG));
				break;
			case MenuManager.MENU_ITEM_STOP_PLAY_LOG:
			case MenuManager.MENU_ITEM_STOP_WRITE_LOG:
				// Either stop item clears all three log bits and closes the service's log.
				flags &= ~(Flags.PLAY_LOG | Flags.WRITE_LOG | Flags.PLAY_LOG_FASTER);
				sendToService(Message.obtain(null, PositionService.MSG_CLOSE_GPS_LOG));
				additionalViewController.closeInfoLogIndicator();
				break;
			case MenuManager.MENU_ITEM_SHOW_TERMINAL:
				// The terminal stays referenced until its result arrives, so NMEA lines reach it
				// while it is open.
				terminal = new TerminalDialog();
				terminal.openDialog(Vodilka.this, DIALOG_ID, getString(R.string.menu_show_terminal),
						R.drawable.menu_terminal_icon, RESULT + msg.what, uiHandler);
				break;
			// The terminal has closed, so NMEA lines are no longer shown.
			case RESULT + MenuManager.MENU_ITEM_SHOW_TERMINAL:
				terminal = null;
				break;
			case MenuManager.MENU_ITEM_SEND_TO_DEVICE:
				chooseFile(msg.what, R.string.fm_script_open_title, contentPath, ".txt", false);
				break;
			case MenuManager.MENU_ITEM_TRACK_OPEN:
				chooseFile(msg.what, R.string.fm_track_open_title, contentPath, ".trk;.plt;.cnt;.gpx", false);
				break;
			case MenuManager.MENU_ITEM_TRACK_CLOSE:
				// Closes the shown track and forgets its name, so projects and menus see no open
				// track.
				trackController.Close(false);
				trackOpenName = "";
				drawView.recalculateTrackOpenPath();
				break;
			case MenuManager.MENU_ITEM_TRACK_TERMINATE:
				// Closes the active track and hides the recording indicator.
				trackController.Close(true);
				additionalViewController.closeInfoTrkIndicator();
				drawView.recalculateTrackActivePath();
				break;
			case MenuManager.MENU_ITEM_TRACK_SAVE:
			case MenuManager.MENU_ITEM_TRACK_NEW:
				chooseFile(msg.what, R.string.fm_track_open_title, contentPath, Flags.TRACK_FILE_EXT, true);
				break;
			case MenuManager.MENU_ITEM_TRACK_OPTIMIZATION:
				flags ^= Flags.USE_TRACK_OPTIMIZATION;
				trackController.setTrackOptimization((flags & Flags.USE_TRACK_OPTIMIZATION) != 0);
				break;
			case MenuManager.MENU_ITEM_TRACK_SAVE_AS_GPX:
				chooseFile(msg.what, R.string.fm_track_open_title, contentPath, Flags.GPX_FILE_EXT, true);
				break;
			case MenuManager.MENU_ITEM_TRACK_SAVE_AS_KML:
				chooseFile(msg.what, R.string.fm_track_open_title, contentPath, Flags.KML_FILE_EXT, true);
				break;
			case MenuManager.MENU_ITEM_ROUTE_OPEN:
				chooseFile(msg.what, R.string.fm_route_open_title, contentPath, ".rut;.rte;.gpx", false);
				break;
			case MenuManager.MENU_ITEM_ROUTE_CLOSE:
				// Go-to along the route stops before the route closes.
				if (gogo.gotoData.gnGoToAction == Flags.GOTO_ROUTE)
					gogo.stopGoTo();
				routeController.Close();
				routeOpenName = "";
				drawView.recalculateRoutePath();
				break;
			case MenuManager.MENU_ITEM_ROUTE_GOTO:
				// With a known position, going starts at the route point nearest the fix.
				// Otherwise it starts at index 0.
				gogo.startGoToRoute(drawView.isCurrentPosition() ? routeController.getNearestRoutePoint(gogo.gotoData.ptFix) : 0);
				break;
			case MenuManager.MENU_ITEM_ROUTE_GOTO_POINT:
				// Car and parallel routes have their own point list dialog. Both answer with
				// "pointIndex".
				if (routeController.isCarRoute() || routeController.isParallel())
					new CarTackRoutePointsDialog().openDialog(Vodilka.this, DIALOG_ID, R.string.route_points_title,
							routeController, routeController.GetCurPointIndex(), gbNavy, RESULT + msg.what, uiHandler);
				else
					new RoutePointsDialog().openDialog(Vodilka.this, DIALOG_ID, R.string.route_points_title,
							R.string.menu_goto, false, routeController, routeController.GetCurPointIndex(), gbNavy,
							RESULT + msg.what, uiHandler);
				break;
			case RESULT + MenuManager.MENU_ITEM_ROUTE_GOTO_POINT:
				gogo.startGoToRoute(msg.getData().getInt("pointIndex"));
				break;
			case MenuManager.MENU_ITEM_STOP_GOTO:
				gogo.stopGoTo();
				break;
			case MenuManager.MENU_ITEM_ROUTE_CREATE:
			case MenuManager.MENU_ITEM_ROUTE_EDIT:
				if (msg.what == MenuManager.MENU_ITEM_ROUTE_CREATE)
					drawView.startCreateRoute();
				else
					drawView.startEditRoute();
				// Editing keeps the open route's name, while a new route has none.
				routeEditName = msg.what == MenuManager.MENU_ITEM_ROUTE_EDIT ? routeOpenName : "";
				gbEditRouteByMap = true;
				// Each new edit starts with an empty undo copy.
				rawRoute.clear();
				showDialog(MenuManager.MENU_ROUTE_EDITING_ID);
				break;
			case MenuManager.MENU_ITEM_ROUTE_SAVE:
			case MenuManager.MENU_ITEM_ROUTE_SAVE_AND_LOAD:
				chooseFile(msg.what, R.string.fm_route_open_title, contentPath, Flags.ROUTE_FILE_EXT, true);
				break;
			case MenuManager.MENU_ITEM_ROUTE_BACK:
				drawView.backEditRoute();
				break;
			case MenuManager.MENU_ITEM_ROUTE_UNDO:
				// The copy made before the route went to the directions service is restored once
				// and then cleared.
				drawView.restoreEditRoute(rawRoute);
				rawRoute.clear();
				break;
			case MenuManager.MENU_ITEM_FROM_POS:
			case MenuManager.MENU_ITEM_FROM_MAP:
			case MenuManager.MENU_ITEM_FROM_FIX:
				rawRoute.clear();
				routeEditName = "";
				// A car route from the chosen start to the popup's point. With two points the
				// query has no waypoints.
				new CarRouteTask(msg.what == MenuManager.MENU_ITEM_FROM_POS ? gogo.gotoData.ptFix
						: msg.what == MenuManager.MENU_ITEM_FROM_MAP ? gogo.gotoData.ptMapPoint : drawView.getFixPoint(),
						carRouteTo.ptGeog).execute();
				break;
			case MenuManager.MENU_ITEM_ROUTE_TO_CAR:
				// the edited route is kept for undo (42) and asked for as a road route through its points
				if (drawView.copyEditRoute(rawRoute)) {
					// The edited route's points become origin, waypoints and destination, in
					// order.
					POINT2R[] points = new POINT2R[rawRoute.size()];
					for (int i = 0; i < points.length; i++)
						points[i] = rawRoute.get(i).ptGeog;
					new CarRouteTask(points).execute();
				}
				break;
			case MenuManager.MENU_ITEM_ROUTE_CANCEL:
				drawView.stopEditRoute();
				gbEditRouteByMap = false;
				break;
			case MenuManager.MENU_ITEM_ROUTE_SAVE_AS_GPX:
				chooseFile(msg.what, R.string.fm_route_open_title, contentPath, Flags.GPX_FILE_EXT, true);
				break;
			case MenuManager.MENU_ITEM_ROUTE_SAVE_AS_KML:
				chooseFile(msg.what, R.string.fm_route_open_title, contentPath, Flags.KML_FILE_EXT, true);
				break;
			case 218:
				// The route data under "RouteData" is kept and given to goGo.
				routeData = (RouteData) msg.getData().getSerializable("RouteData");
				gogo.setRouteData(routeData);
				break;
			case MenuManager.MENU_ITEM_POINTS_OPEN:
				chooseFile(msg.what, R.string.fm_points_open_title, pointsPath(), ".wpt;.gpx;.kml", false);
				break;
			case MenuManager.MENU_ITEM_POINTS_CLOSE:
				new FilesListDialog().openDialog(Vodilka.this, DIALOG_ID, R.string.menu_points_close, R.string.menu_points_close,
						wayPointController, RESULT + msg.what, uiHandler);
				break;
			case RESULT + MenuManager.MENU_ITEM_POINTS_CLOSE:
				// The file named by the list dialog is closed, and the drawn points are rebuilt
				// without it.
				wayPointController.closeFile(msg.getData().getString("fileName"));
				drawView.setPointsPath();
				break;
			case MenuManager.MENU_ITEM_SHOW_POINT:
			case MenuManager.MENU_ITEM_WAYPOINT_GOTO:
				new WayPointsListDialog().openDialog(Vodilka.this, DIALOG_ID, R.string.way_points_title,
						Icons.wayPointDlgIcon[Flags.colorSettings.wayPointColorIndex],
						msg.what == MenuManager.MENU_ITEM_SHOW_POINT ? R.string.menu_point_show : R.string.menu_goto,
						false, wayPointController, "", RESULT + msg.what, uiHandler);
				break;
			case RESULT + MenuManager.MENU_ITEM_SHOW_POINT:
			case RESULT + MenuManager.MENU_ITEM_WAYPOINT_GOTO:
				WayPointRecord point = new WayPointRecord();
				// The chosen name is looked up among the open point files, and an unknown name
				// does nothing.
				if (wayPointController.getPointByName(msg.getData().getString("pointName"), point)) {
					if (msg.what == RESULT + MenuManager.MENU_ITEM_WAYPOINT_GOTO)
						gogo.startGoToWayPoint(point, Flags.GOTO_WAYPOINT);
					else {
						drawView.setPointIndicator(true, point.ptGeog);
						// In online mode the tiles recentre on the point, and the indicator waits
						// for message 244.
						if (gbFromInternet)
							drawView.centerTileToGeogPosition(point.ptGeog);
						else {
							// the map holds the point: the indicator shows now (tiles answer 244)
							drawView.centerToGeogPoint(point.ptGeog);
							additionalViewController.setShowPintIndicator(null, mapHolder);
							additionalViewController.showAdditionalView();
						}
					}
				}
				break;
			case 244:
				additionalViewController.showAdditionalView();
				break;
			case 221:
				drawView.setPointIndicator(false, null);
				additionalViewController.closeShowPintIndicator();
				break;
			case MenuManager.MENU_ITEM_POINT_CENTER_CROSSHAIR:
				POINT2R center = drawView.getMapCenterGeog();
				drawView.setMapPoint(center);
				gogo.setMapPoint(center);
				break;
			case MenuManager.MENU_ITEM_POINTS_SAVE_AS_GPX:
				chooseFile(msg.what, R.string.fm_points_open_title, pointsPath(), Flags.GPX_FILE_EXT, true);
				break;
			case MenuManager.MENU_ITEM_POINTS_SAVE_AS_KML:
				chooseFile(msg.what, R.string.fm_points_open_title, pointsPath(), Flags.KML_FILE_EXT, true);
				break;
			case 208:
			case 209:
				// the map point that became the fix point is gone from the map: goGo drops it too
				if (!drawView.isMapPoint())
					gogo.gotoData.ptMapPoint.clear();
				// goGo takes the fix point as drawView has it now.
				gogo.setFixPointWpt(drawView.getFixPoint());
				break;
			case RESULT + INFO_SELECT:
				// The long-pressed window gets the chosen field index.
				gogo.setCurrentInfo(infoWindow, msg.getData().getInt("InfoIndex"));
				break;
			case MenuManager.MENU_ITEM_SETTINGS_SOUND:
				flags ^= Flags.PLAY_SOUND;
				soundManager.enabled((flags & Flags.PLAY_SOUND) != 0);
				break;
			case MenuManager.MENU_ITEM_SETTINGS_UNITS:
				// Switches the units, and the info windows refresh at once.
				gbNavy = !gbNavy;
				gogo.updateInfo();
				break;
			case MenuManager.MENU_ITEM_SETTINGS_FORMAT_COORD:
			case MenuManager.MENU_ITEM_SETTINGS_SCREEN_MODE:
				boolean format = msg.what == MenuManager.MENU_ITEM_SETTINGS_FORMAT_COORD;
				new RadioBoxDialog().openDialog(Vodilka.this, DIALOG_ID, format ? Flags.FORMAT_COORD_DIALOG : Flags.SCREEN_MODE_DIALOG,
						format ? R.string.menu_settings_format : R.string.menu_settings_screen_mode,
						format ? R.drawable.menu_format_coord_icon : R.drawable.menu_landscape_icon,
						format ? formatCoord : screenMode, RESULT + msg.what, uiHandler);
				break;
			case RESULT + MenuManager.MENU_ITEM_SETTINGS_FORMAT_COORD:
				// The new format is applied on redraw, and 220 rewrites the centre coordinates in
				// it.
				formatCoord = msg.getData().getInt("Choice");
				drawView.reDraw();
				// Re-sent through the handler so that the title update runs as its own message.
				uiHandler.sendEmptyMessage(220);
				break;
			case RESULT + MenuManager.MENU_ITEM_SETTINGS_SCREEN_MODE:
				screenMode = msg.getData().getInt("Choice");
				// The new orientation is applied at once.
				setScreenMode();
				break;
			case MenuManager.MENU_ITEM_SETTINGS_COLOR:
				new ColorSettingsDialog().openDialog(Vodilka.this, DIALOG_ID, R.string.menu_settings_color,
						R.drawable.menu_color_icon, Flags.colorSettings, RESULT + msg.what, uiHandler);
				break;
			case RESULT + MenuManager.MENU_ITEM_SETTINGS_COLOR:
				Flags.colorSettings.set((ColorSettings) msg.getData().getSerializable("ColorSettings"));
				icons.initializePositionColorBmp(Vodilka.this);
				icons.initializePointsColorBmp(Vodilka.this);
				additionalViewController.redrawColor();
				drawView.reDraw();
				break;
			case MenuManager.MENU_ITEM_SETTINGS_CARROUTE:
				new CarRouteSettingsDialog().openDialog(Vodilka.this, DIALOG_ID, R.string.menu_settings_car_route,
						R.drawable.menu_car_route_icon, carRouteSettings, RESULT + msg.what, uiHandler);
				break;
			case RESULT + MenuManager.MENU_ITEM_SETTINGS_CARROUTE:
				// The settings object is replaced by the dialog's one and is used by the next
				// CarRouteTask.
				carRouteSettings = (CarRouteSettings) msg.getData().getSerializable("CarRouteSettings");
				uiHandler.post(screenModeAgain);
				break;
			case MenuManager.MENU_ITEM_SETTINGS_MAP_ROTATION:
				gbMapRotation = !gbMapRotation;
				// Turning rotation off sets the map and the north arrow back to 0.
				if (!gbMapRotation) {
					drawView.setMapRotation(0);
					status.ShowNorthDirection(0);
				}
				drawView.reDraw();
				break;
			case MenuManager.MENU_ITEM_SETTINGS_COMPASS:
				// setCompass registers or drops the sensor listener to match the flag.
				flags ^= Flags.COMPASS;
				setCompass();
				break;
			case MenuManager.MENU_ITEM_SETTINGS_HEADING_LINE:
				gbShowHeadingLine = !gbShowHeadingLine;
				drawView.reDraw();
				break;
			case MenuManager.MENU_ITEM_SETTINGS_FIELDS:
				new InfoManagerDialog().openDialog(Vodilka.this, DIALOG_ID, R.string.menu_select_fields, gogo, false,
						RESULT + msg.what, uiHandler);
				break;
			case MenuManager.MENU_ITEM_SETTINGS_AUTOLOCK:
				flags ^= Flags.USE_AUTOLOCK;
				break;
			case MenuManager.MENU_ITEM_SETTINGS_AUTOSUSPEND:
				flags ^= Flags.NO_AUTO_SUSPEND;
				setAutoSuspend();
				break;
			case MenuManager.MENU_ITEM_SETTINGS_EXIT_CONFIRM:
				flags ^= Flags.NO_EXIT_CONFIRMATION;
				break;
			case MenuManager.MENU_ITEM_SETTINGS_CENTER_CROSSHAIR:
				flags ^= Flags.CENTER_CROSSHAIR;
				drawView.setItemVisible(crosshairItem, (flags & Flags.CENTER_CROSSHAIR) != 0);
				drawView.invalidate();
				break;
			case MenuManager.MENU_ITEM_SETTINGS_CURSOR_SLIM:
				flags ^= Flags.CURSOR_SLIM;
				icons.initializeCursor(Vodilka.this, (flags & Flags.CURSOR_SLIM) != 0);
				drawView.reDraw();
				break;
			case MenuManager.MENU_ITEM_SETTINGS_MAP_INSIDE:
				gbShowInsideMaps = !gbShowInsideMaps;
				drawView.refrashInsideMaps();
				drawView.invalidate();
				break;
			case MenuManager.MENU_ITEM_SETTINGS_USE_SDCARD:
				// Only the flag changes here. onCreate reads it to choose the content path at the
				// next start.
				flags ^= Flags.USE_SDCARD;
				break;
			// Shows the device id with the registration note.
			case MenuManager.MENU_ITEM_SETTINGS_DEVICE_ID:
				messages.dialogInfo(R.drawable.menu_id_icon, getString(R.string.device_id_title),
						deviceId + "\n" + getString(R.string.device_no_registered), false, false);
				break;
			case MenuManager.MENU_ITEM_MAP_SAVE_PROJECT:
			case MenuManager.MENU_ITEM_MAP_LOAD_PROJECT:
				// One list dialog serves both save and load. The answer carries "projectName".
				boolean save = msg.what == MenuManager.MENU_ITEM_MAP_SAVE_PROJECT;
				new ProjectsListDialog().openDialog(Vodilka.this, DIALOG_ID, save ? R.string.menu_save : R.string.menu_map_load_project,
						projectsPath(), "", save, RESULT + msg.what, uiHandler);
				break;
			case RESULT + MenuManager.MENU_ITEM_MAP_SAVE_PROJECT:
				saveProject(msg.getData().getString("projectName"));
				break;
			case RESULT + MenuManager.MENU_ITEM_MAP_LOAD_PROJECT:
				if (!loadProject(msg.getData().getString("projectName")))
					messages.messageBox(Flags.MB_LIGHT, 3, Flags.ERROR, R.string.project_error);
				break;
			case MenuManager.MENU_ITEM_MAP_RESTART_PROJECT:
				// Reloads the start project. Its result is not checked.
				loadProject("");
				break;
			case 222:
				// The exit confirm button on the map sends 222.
				exit();
				break;
			case MenuManager.MENU_ITEM_POINT_CREATE:
				// A new point starts at the map centre, and its answer saves it through savePoint.
				WayPointRecord centre = new WayPointRecord();
				centre.set(drawView.getMapCenterGeog());
				new EditPointDialog().openDialog(Vodilka.this, DIALOG_ID, R.string.menu_point_create, centre, formatCoord,
						RESULT + msg.what, uiHandler);
				break;
			case RESULT + MenuManager.MENU_ITEM_POINT_CREATE:
				savePoint((WayPointRecord) msg.getData().getSerializable("WayPoint"));
				break;
			case MenuManager.MENU_ITEM_SETTINGS_BLUETOOTH:
				// Switching Bluetooth off stops it and turns the service's own GPS back on.
				// Switching it on needs an enabled adapter, then a device list whose answer comes
				// back to onActivityResult.
				if ((flags & Flags.USE_BLUETOOTH) != 0) {
					flags &= ~Flags.USE_BLUETOOTH;
					bluetoothService.stop();
					sendToService(Message.obtain(null, PositionService.MSG_GPS_ON));
				} else if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled())
					messages.messageBox(Flags.MB_LIGHT, 3, Flags.ERROR, R.string.bluetooth_not_enabled);
				else
					startActivityForResult(new Intent(Vodilka.this, DeviceListActivity.class), MenuManager.MENU_ITEM_SETTINGS_BLUETOOTH);
				break;
			case 201:
				// The go-to state changed: the map target, the status, the prev and next buttons
				// and the service's copy all follow.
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
				POINT2R mapPoint = (POINT2R) msg.getData().getSerializable("GeogPoint");
				drawView.setMapPoint(mapPoint);
				gogo.setMapPoint(mapPoint);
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
				// 212, 215 and 246 all mark the raster map as loaded and set its name as the
				// title. 246 first shows that the map was not found.
				if (msg.what == 246)
					drawView.messageBoxError(R.string.map_not_found);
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
				// The next-map mask comes as "NextMapFlags" and shows the matching arrows.
				setNextMapButtons(msg.getData().getInt("NextMapFlags"));
				break;
			case 220:
				// While locked, onPosition writes the title from the fix, so the map centre is
				// used only when unlocked.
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
				// 225 means the network is up and 226 that it is down. The rectangle method's
				// readiness and the raster controller follow.
				gbNetworkAvailable = msg.what == 225;
				gbTileSaveRectangleOk = gbTileSaveRectangle && gbNetworkAvailable;
				mapRasterController.setNetworkAvailable(gbNetworkAvailable);
				break;
			case ITEM_LOCK:
				// ITEM_LOCK toggles the lock. The autolock in onPosition sends it only while
				// unlocked, so from there it always locks.
				gbScreenLocked = !gbScreenLocked;
				soundManager.playSound(gbScreenLocked ? Flags.SOUND_LOCK : Flags.SOUND_UNLOCK);
				showLock();
				// The map moves to the last known position after each toggle.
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
				// After zooming, each zoom button shows only if that direction is still possible.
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
			// Degrees become microdegrees cut toward zero. For example, lat 55.7512345678 gives
			// 55751234 and -37.1234567 gives -37123456.
			super((int) (lat * 1E6), (int) (lon * 1E6));
		}
	}
}

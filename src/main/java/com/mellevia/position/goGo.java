/*
 * Keeps the go-to target and trip figures for a navigation screen and renders them into up to
 * three info panels. Position updates enter through SetNewPositionData. It copies go-to geometry
 * into navData, adds up trip, odometer and speed totals, and in route mode detects arrival and
 * advances through the route controller. Each panel shows one info id taken from a static two-row
 * table: row 0 with no go-to, row 1 otherwise. Two polling worker threads draw the sky plot and
 * the direction rose and hand the frames back through Handlers. Initialize must come first, since
 * nearly every path uses what it stores.
 */
package com.mellevia.position;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;

import com.mellevia.R;
import com.mellevia.Vodilka;
import com.mellevia.controllers.RouteController;
import com.mellevia.controllers.WayPointRecord;
import com.mellevia.structures.GoToData;
import com.mellevia.structures.NavigationData;
import com.mellevia.structures.POINT2R;
import com.mellevia.structures.RouteData;
import com.mellevia.structures.positionInfo;
import com.mellevia.structures.satellitesInfo;
import com.mellevia.structures.tagWindowInfo;
import com.mellevia.ui.SoundManager;
import com.mellevia.utils.CalculatorGeo;
import com.mellevia.utils.Flags;
import com.mellevia.utils.FormaTer;
import com.mellevia.utils.Icons;
import com.mellevia.views.infoView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class goGo {
	public static final int					MAX_WINDOWINFO					= 40;
	/**
	 * Row count of gnInfoWindowList: infoWindowIndex picks row 0 when gotoData.gnGoToAction is 0
	 * and row 1 for any go-to action.
	 */
	public static final int					MAX_INFO_VARIANT				= 2;
	/**
	 * Number of info panels; mInfoView and each row of gnInfoWindowList are indexed 0..2, and
	 * setNextInfo, setCurrentInfo and isManeuverInfo ignore window numbers at or above this.
	 */
	public static final int					MAX_INFO_WINDOW					= 3;

	// Типы динамических данных 
	public static final int					WI_ONE							= 0;
	public static final int					WI_TWO							= 1;
	public static final int					WI_THREE						= 2;
	public static final int					WI_FOR							= 3;
	/**
	 * ShowDigitalWindow draws nothing for this window number.
	 */
	public static final int					WI_MAP							= 4;
	/**
	 * Column count of gnInfoWindowList, equal to MAX_INFO_WINDOW.
	 */
	public static final int					WI_COUNT						= 3;

	// Id Типов динамических данных 
	public static final int					SP_TIME							= 0;
	public static final int					SP_SPEED						= 1;
	public static final int					SP_MAX_SPEED					= 2;
	public static final int					SP_COURSE						= 3;
	public static final int					SP_ALTITUDE						= 4;
	public static final int					SP_TRIP_TIME					= 5;
	public static final int					SP_TRIP_DISTANCE				= 6;
	public static final int					SP_AVG_SPEED_TRIP				= 7;
	public static final int					SP_AVG_SPEED_DRIVE				= 8;
	public static final int					SP_ODOMETER						= 9;
	public static final int					SP_ABS_MAX_SPEED				= 10;
	public static final int					SP_ABS_AVG_SPEED				= 11;
	public static final int					SP_POS_TO_PNT					= 12;
	public static final int					SP_POS_TO_FIX					= 13;
	public static final int					SP_FIX_TO_PNT					= 14;
	public static final int					SP_SKY_PLOT						= 15;
	public static final int					SP_DELTA_COURSE					= 16;
	public static final int					SP_GOTO							= 17;
	public static final int					SP_NAVIGATION					= 18;
	public static final int					SP_DIRECTION					= 19;
	public static final int					SP_LEFT_TIME					= 20;
	public static final int					SP_LEFT_DISTANCE				= 21;
	public static final int					SP_COURSE_TO					= 22;
	public static final int					SP_WMG							= 23;
	public static final int					SP_ETA							= 24;
	public static final int					SP_XTE							= 25;
	public static final int					SP_FINISH_DISTANCE				= 26;
	public static final int					SP_FINISH_TIME					= 27;
	/**
	 * Equals the number of entries in gaWindowInfo, whose entry at position i has iIndex i, so
	 * these ids index that array directly; gnInfoCount starts from this value.
	 */
	public static final int					SP_NONE							= 28;

	// Типы режимов вывода
	public static int[][]					gnInfoWindowList				= new int[MAX_INFO_VARIANT][WI_COUNT];

	public static final int					MAX_ZERO_SPEED_COUNT			= 1;
	/**
	 * Ids of the three route-editing panels, indexing routeWindowInfo by window number; they reuse
	 * the values 0..2 of the SP_ ids above but form a separate numbering.
	 */
	public static final int					SP_ROUTE_LENGTH					= 0;
	public static final int					SP_ROUTE_SIZE					= 1;
	public static final int					SP_ROUTE_POINT					= 2;
	/**
	 * First id that needs a go-to target, equal to SP_DELTA_COURSE; the next constant equals
	 * SP_XTE, the first id offered only in route mode.
	 */
	public static final int					SP_FIRST_GOTO					= 16;
	public static final int					SP_FIRST_GOTO_ROUTE				= 25;
	/**
	 * Static and mutable: InitializeWindowInfo loops over this many entries of gaWindowInfo and
	 * route mode cycles through this many ids, so it must not exceed that array's length.
	 */
	public static int						gnInfoCount						= SP_NONE;

	public static final double				MIN_SPEED_TO_DELTA_POS			= 7.0;

	public static final int					MAX_NO_TO_CURRENT_CAR			= 5;
	/**
	 * Arrival fallback in calculationGoTo. When the distance to the current route point has grown
	 * on more fixes than it shrank, by more than 5 for car routes or 60 otherwise, the point
	 * counts as reached.
	 */
	public static final int					MAX_NO_TO_CURRENT				= 60;

	public static final int					KUDA_STRAIGHT					= 0;
	/**
	 * Turn-side codes compared with navData.iKuda and gotoData.kuda; in OnDeltaCourseWindow any
	 * value other than left or right shows the straight-ahead icon.
	 */
	public static final int					KUDA_LEFT						= 0x0001;
	public static final int					KUDA_RIGHT						= 0x0002;

	// Цвета в режиме вывода
	public static final int					infoCourseColor					= 0xFFEA0021;
	public static final int					infoGoToColor					= 0xFF00FF00;
	public static final int					crWindowText					= 0xFF000000;				// RGB( 0, 0, 0 )
	/**
	 * Red text colour, used when a time value is missing or negative and when WMG is zero or
	 * below.
	 */
	public static final int					crWindowTextLess				= 0xFFFF0000;

	public static final int					SAT_NO_USED						= 0x00;
	public static final int					SAT_USED_MIN					= 0x01;
	public static final int					SAT_USED_MID					= 0x02;
	public static final int					SAT_USED_MAX					= 0x03;
	/**
	 * Indexes into bmpSat chosen per satellite in drawSkyPlot: gray when not found among the used
	 * satellites, red, yellow or green by signal strength when used, blue for PRN 33 to 51.
	 */
	public static final int					SAT_SBAAS						= 0x04;

	/* ----- Окна для показа информации SpeedInfo -----------*/
	public tagWindowInfo[]					gaWindowInfo					= {
		new tagWindowInfo(SP_TIME, R.string.IDS_INF_CURRENT_TIME, R.drawable.info_time_icon, true, -1),
		new tagWindowInfo(SP_SPEED, R.string.IDS_INF_CURRENT_SPEED, R.drawable.info_speed_icon, true, -1),
		new tagWindowInfo(SP_MAX_SPEED, R.string.IDS_INF_MAX_SPEED, R.drawable.info_speed_icon, true, -1),
		new tagWindowInfo(SP_COURSE, R.string.IDS_INF_CURRENT_COURSE, R.drawable.info_course_icon, true, -1),
		new tagWindowInfo(SP_ALTITUDE, R.string.IDS_INF_ALTITUDE, R.drawable.info_dist_icon, true, -1),
		new tagWindowInfo(SP_TRIP_TIME, R.string.IDS_INF_TRIP_TIME, R.drawable.info_time_icon, true, -1),
		new tagWindowInfo(SP_TRIP_DISTANCE, R.string.IDS_INF_TRIP_DISTANCE, R.drawable.info_dist_km_icon, true, -1),
		new tagWindowInfo(SP_AVG_SPEED_TRIP, R.string.IDS_INF_AVG_SPEED_TRIP, R.drawable.info_speed_icon, true, -1),
		new tagWindowInfo(SP_AVG_SPEED_DRIVE, R.string.IDS_INF_AVG_SPEED_DRIVE, R.drawable.info_speed_icon, true, -1),
		new tagWindowInfo(SP_ODOMETER, R.string.IDS_INF_ODOMETER, R.drawable.info_dist_km_icon, true, -1),
		new tagWindowInfo(SP_ABS_MAX_SPEED, R.string.IDS_INF_ABS_MAX_SPEED, R.drawable.info_speed_icon, true, -1),
		new tagWindowInfo(SP_ABS_AVG_SPEED, R.string.IDS_INF_ABS_AVG_SPEED, R.drawable.info_speed_icon, true, -1),
		new tagWindowInfo(SP_POS_TO_PNT, R.string.IDS_INF_POS_TO_PNT, R.drawable.info_dist_dir_icon, true, -1),
		new tagWindowInfo(SP_POS_TO_FIX, R.string.IDS_INF_POS_TO_FIX, R.drawable.info_dist_dir_icon, true, -1),
		new tagWindowInfo(SP_FIX_TO_PNT, R.string.IDS_INF_FIX_TO_PNT, R.drawable.info_dist_dir_icon, true, -1),
		new tagWindowInfo(SP_SKY_PLOT, R.string.IDS_INF_SKY_PLOT, R.drawable.info_sky_icon, true, -1),
		new tagWindowInfo(SP_DELTA_COURSE, R.string.IDS_INF_DELTA_COURSE, R.drawable.info_steering_icon, true, -1),
		new tagWindowInfo(SP_GOTO, R.string.IDS_INF_GOTO, R.drawable.info_goto_icon, true, -1),
		new tagWindowInfo(SP_NAVIGATION, R.string.IDS_INF_NAVIGATION, R.drawable.info_navigation_icon, true, -1),
		new tagWindowInfo(SP_DIRECTION, R.string.IDS_INF_DIRECTION, R.drawable.info_direction_icon, true, -1),
		new tagWindowInfo(SP_LEFT_TIME, R.string.IDS_INF_TIME_LEFT, R.drawable.info_time_icon, true, -1),
		new tagWindowInfo(SP_LEFT_DISTANCE, R.string.IDS_INF_DISTANCE_LEFT, R.drawable.info_dist_km_icon, true, -1),
		new tagWindowInfo(SP_COURSE_TO, R.string.IDS_INF_TO_COURSE, R.drawable.info_cmg_icon, true, -1),
		new tagWindowInfo(SP_WMG, R.string.IDS_INF_WMG, R.drawable.info_speed_icon, true, -1),
		new tagWindowInfo(SP_ETA, R.string.IDS_INF_TIME_ESTIMATE, R.drawable.info_time_icon, true, -1),
		new tagWindowInfo(SP_XTE, R.string.IDS_INF_XTE_DISTANCE, R.drawable.info_dist_icon, true, -1),
		new tagWindowInfo(SP_FINISH_DISTANCE, R.string.IDS_INF_DISTANCE_FINISH, R.drawable.info_dist_km_icon, true, -1),
		new tagWindowInfo(SP_FINISH_TIME, R.string.IDS_INF_TIME_FINISH, R.drawable.info_time_icon, true, -1), };

	/* ----- Окна для показа информации RouteInfo -----------*/
	public tagWindowInfo[]					routeWindowInfo					= {
		new tagWindowInfo(SP_ROUTE_LENGTH, R.string.IDS_INF_ROUTE_LENGTH, R.drawable.unknown_icon, true, -1),
		new tagWindowInfo(SP_ROUTE_SIZE, R.string.IDS_INF_ROUTE_SIZE, R.drawable.unknown_icon, true, -1),
		new tagWindowInfo(SP_ROUTE_POINT, R.string.IDS_INF_ROUTE_POINT, R.drawable.unknown_icon, true, -1), };

	/**
	 * Icon shown under the go-to name. NextRouteGoTo sets it for route points, using finishIcon at
	 * the last one, and OnGoToWindow overwrites it for the other actions. GetDistanceLegs treats
	 * finishIcon as no legs remaining.
	 */
	private int								goToTargedTurnIcon				= Icons.finishIcon;

	// Размеры и радиусы kartin
	private int								iSkyR							= 0;
	/**
	 * Like iSkyR, these sizes, centres and radii are derived from loaded background and icon
	 * widths in the initialize methods and stay 0 until those run.
	 */
	private int								bmpSkyBackgroundCenter			= 0;
	private int								bmpSkyBackgroundSize			= 0;
	private int								bmpSatDelta						= 0;
	private int								iDirectionR						= 0;
	private int								radiusCourse					= 0;
	private int								bmpCenterDelta					= 0;
	private int								bmpCourseEndXY					= 0;
	private int								bmpCourseEndDelta				= 0;	     // (bmpCourseEndXY>>1)+1
	private int								bmpGoToEndDelta					= 0;			 // bmpGoToEnd width>>1
	private int								radiusGoTo						= 0;
	private int								iNavigationRadiusX				= 0;
	private int								iNavigationRadiusY				= 0;
	private int								bmpNavBackgroundSize			= 0;
	private int								bmpNavBackgroundCenterX			= 0;
	private int								bmpNavBackgroundCenterY			= 0;
	private int								bmpDirBackgroundSize			= 0;
	private int								bmpDirBackgroundCenter			= 0;

	/**
	 * Pixels per degree of elevation, iSkyR / 90, so elevation 90 maps to the centre and elevation
	 * 0 to radius iSkyR.
	 */
	private double							dSatKoef						= 1.0;

	private Rect							contentCenterRect				= new Rect();
	private Rect							contentInfoRect					= new Rect();
	private infoView[]						mInfoView						= new infoView[MAX_INFO_WINDOW];

	/**
	 * Static, so shared by every instance; InitializeWindowInfo sets their colour and stroke, and
	 * both the direction worker and OnNavigationWindow draw with them.
	 */
	private static Paint					otherPaint						= new Paint();
	private static Paint					coursePaint						= new Paint();
	private static Paint					gotoPaint						= new Paint();

	private boolean							bSoundArrived					= false;
	/**
	 * bSoundArrived limits the arrival sound to one play until the arrival condition is left. The
	 * two Ready flags hand work to the workers: the process methods set them, and each worker
	 * clears its flag after drawing.
	 */
	private boolean							processDirectionReady			= false;
	private boolean							processSatellitesReady			= false;

	private String							goToTargedName					= "";
	private String							waypointName					= "";

	private Bitmap							bmpSkyBackground				= null;
	private Bitmap[]						bmpSat							= new Bitmap[5];
	private Bitmap							bmpSky							= null;
	private Bitmap							bmpSkyPlot						= null;				// Буфер для рисования в
																								// SkyPlotTread
	private Bitmap							SkyPlotTreadResult				= null;
	private Bitmap							bmpCenter						= null;
	private Bitmap							bmpNavBackground				= null;
	private Bitmap							bmpNavigation					= null;
	private Bitmap							bmpDirBackground				= null;
	private Bitmap							bmpDirection					= null;
	private Bitmap							bmpCourseEnd					= null;
	private Bitmap							bmpGoToEnd						= null;
	private Bitmap							bmpDirectionBuffer				= null;				// Буфер для рисования в
																								// directionThread
	private Bitmap							DirectionTreadResult			= null;
	private Canvas							canvasSkyPlot					= null;
	private Canvas							canvasSky						= null;
	private Canvas							canvasDirectionBuffer			= null;
	private Canvas							canvasNavigation				= null;
	private Canvas							canvasDirection					= null;

	public NavigationData					navData							= new NavigationData();
	public GoToData							gotoData						= new GoToData();
	/**
	 * Snapshot of gotoData taken in processNewDirectionInfo; drawDirections reads only this copy,
	 * so position updates arriving while the worker draws do not change its input.
	 */
	public GoToData							gotoDataCopy					= new GoToData();

	private Context							contextVodilka					= null;
	private Handler							uiHandler						= null;
	private CalculatorGeo					calculatorGeo					= new CalculatorGeo();
	private satellitesInfo					gSatInfo						= new satellitesInfo();
	private RouteController					routeController					= null;
	private WayPointRecord					routeGoToPoint					= new WayPointRecord();
	private SoundManager					soundManager					= null;

	/**
	 * Each worker loop runs while Thread.currentThread() equals its field; the stop methods set
	 * the field to null, which ends the loop.
	 */
	private Thread							directionThread					= null;
	private Thread							skyPlotThread					= null;

	private RouteData						routeData						= new RouteData();

	/**
	 * Created with new Handler(), so bound to the looper of the thread that constructs goGo; the
	 * runnables that copy worker frames into canvasSky and canvasDirection run there.
	 */
	final Handler							getSkyPlotHandler				= new Handler();
	final Handler							getDirectionHandler				= new Handler();

	// ==========================================================================================
	// ================Методы Start===========================================================
	// ==========================================================================================

	public void Initialize(Context context, Handler handler, RouteController routeContr, SoundManager sound) {
		// Must precede every other call, since InitializeWindowInfo already reads contextVodilka
		// and ends in resetGoTo, which uses routeController.
		contextVodilka = context;
		uiHandler = handler;
		routeController = routeContr;
		soundManager = sound;
		InitializeWindowInfo();
	}

	/**
	 * The array is stored, not copied; a null entry makes every panel formatter skip that window.
	 */
	public void RefreshInfoView(infoView[] InfoView) {
		mInfoView = InfoView;
	}

	/**
	 * Redraws all three panels of the current row, replacing disabled info types first.
	 */
	public void updateInfo() {
		CheckDigitalWindow();
	}

	/**
	 * Row of gnInfoWindowList in use: 0 with no go-to action, 1 for any action, so starting or
	 * stopping a go-to swaps the whole panel layout.
	 */
	private int infoWindowIndex() {
		return gotoData.gnGoToAction == 0 ? 0 : 1;
	}

	/**
	 * Advances one panel to the next enabled type not shown elsewhere in the current mode and
	 * redraws it; if none qualifies the panel keeps its type.
	 */
	public void setNextInfo(int iWindow) {
		if (iWindow < MAX_INFO_WINDOW) {
			gnInfoWindowList[infoWindowIndex()][iWindow] = GetNextValidInfoWindow(
					gnInfoWindowList[infoWindowIndex()][iWindow], false);
			ShowDigitalWindow(iWindow);
		}
	}

	public boolean isManeuverInfo(int iWindow) {
		return iWindow < MAX_INFO_WINDOW && gnInfoWindowList[infoWindowIndex()][iWindow] == SP_GOTO
				&& routeData.isCarRoute;
	}

	/**
	 * Enables the chosen type and puts it in the panel without comparing against the other panels;
	 * isItemAvailable reports whether a type is already shown.
	 */
	public void setCurrentInfo(int iWindow, int info) {
		if (iWindow < MAX_INFO_WINDOW) {
			gaWindowInfo[info].bUse = true;
			gnInfoWindowList[infoWindowIndex()][iWindow] = info;
			ShowDigitalWindow(iWindow);
		}
	}

	/**
	 * Loads the default state. Five types start disabled and the two rows get their default
	 * layouts. Bitmaps are decoded and sized, and the three drawing surfaces are created if
	 * missing, which starts both workers on the first call. Finally the paints are configured and
	 * the go-to is cleared.
	 */
	private void InitializeWindowInfo() {
		for (int i = 0; i < gnInfoCount; i++) {
			int iIndex = gaWindowInfo[i].iIndex;
			// These five types are skipped by cycling until SetUsedInfoWindow or setCurrentInfo
			// enables them.
			if (iIndex == SP_TIME || iIndex == SP_POS_TO_FIX || iIndex == SP_FIX_TO_PNT || iIndex == SP_ETA
					|| iIndex == SP_XTE)
				gaWindowInfo[i].bUse = false;
			else
				gaWindowInfo[i].bUse = true;
		}

		// Default layouts, as ids into gaWindowInfo: row 0 for driving without a target, row 1 for
		// go-to mode.
		gnInfoWindowList[0][0] = SP_TRIP_TIME;
		gnInfoWindowList[0][1] = SP_SPEED;
		gnInfoWindowList[0][2] = SP_COURSE;
		gnInfoWindowList[1][0] = SP_DELTA_COURSE;
		gnInfoWindowList[1][1] = SP_GOTO;
		gnInfoWindowList[1][2] = SP_NAVIGATION;

		bmpSat[SAT_NO_USED] = BitmapFactory.decodeResource(contextVodilka.getResources(), Icons.satPosGray);
		bmpSat[SAT_USED_MIN] = BitmapFactory.decodeResource(contextVodilka.getResources(), Icons.satPosRed);
		bmpSat[SAT_USED_MID] = BitmapFactory.decodeResource(contextVodilka.getResources(), Icons.satPosYellow);
		bmpSat[SAT_USED_MAX] = BitmapFactory.decodeResource(contextVodilka.getResources(), Icons.satPosGreen);
		bmpSat[SAT_SBAAS] = BitmapFactory.decodeResource(contextVodilka.getResources(), Icons.satPosBlue);
		// Every satellite icon is centred using half the gray icon's width, so the coloured icons
		// are placed as if they had that width.
		bmpSatDelta = bmpSat[SAT_NO_USED].getWidth() >> 1;

		bmpCenter = BitmapFactory.decodeResource(contextVodilka.getResources(), R.drawable.center_icon);
		bmpCourseEnd = BitmapFactory.decodeResource(contextVodilka.getResources(), R.drawable.arrow_navigation_course);
		bmpGoToEnd = BitmapFactory.decodeResource(contextVodilka.getResources(), R.drawable.menu_goto_icon);
		// These widths must be set before the surfaces below: initializebmpDirection reads
		// bmpGoToEnd's width and initializebmpNavigation reads bmpGoToEndDelta.
		bmpCenterDelta = bmpCenter.getWidth() >> 1;
		bmpCourseEndXY = bmpCourseEnd.getWidth();
		bmpCourseEndDelta = (bmpCourseEndXY >> 1) + 1;
		bmpGoToEndDelta = bmpGoToEnd.getWidth() >> 1;

		// Each surface is created once; the panel methods call the same initializers lazily if
		// these are still null.
		if (bmpSky == null) {
			initializeBmpSky();
		}
		if (bmpDirection == null) {
			initializebmpDirection();
		}
		if (bmpNavigation == null) {
			initializebmpNavigation();
		}

		// The paints are static, so every initialization re-applies these settings: red 5 px for
		// heading, green 4 px for the target, gray 2 px for map and fix points.
		coursePaint.setColor(infoCourseColor);
		coursePaint.setDither(true);
		coursePaint.setAntiAlias(true);
		coursePaint.setStyle(Paint.Style.STROKE);
		coursePaint.setStrokeWidth(5.0f);

		gotoPaint.setColor(infoGoToColor);
		gotoPaint.setDither(true);
		gotoPaint.setAntiAlias(true);
		gotoPaint.setStyle(Paint.Style.STROKE);
		gotoPaint.setStrokeWidth(4.0f);

		otherPaint.setColor(Color.GRAY);
		otherPaint.setDither(true);
		otherPaint.setAntiAlias(true);
		otherPaint.setStyle(Paint.Style.STROKE);
		otherPaint.setStrokeWidth(2.0f);

		// Leaves no go-to active, with the no-target name set.
		resetGoTo();
	}

	/**
	 * False when any of the three panels in the current row already shows the id; the other row is
	 * not checked.
	 */
	public boolean isItemAvailable(int index) {
		int id = infoWindowIndex();
		for (int i = 0; i < MAX_INFO_WINDOW; i++) {
			if (gnInfoWindowList[id][i] == index)
				return false;
		}
		return true;
	}

	/**
	 * Returns the shared entry, so changing its bUse affects cycling.
	 */
	public tagWindowInfo getItem(int index) {
		return gaWindowInfo[index];
	}

	/**
	 * Uses the background's width as the side of two square ARGB buffers. The worker redraws
	 * bmpSkyPlot, and bmpSky, the bitmap the panel shows, only receives finished frames. With a
	 * 200 px background the centre is 100, iSkyR is 90 and dSatKoef 1.0, so a satellite at 30
	 * degrees elevation lands 60 px from the centre. The worker starts last, once its buffers
	 * exist.
	 */
	private void initializeBmpSky() {
		bmpSkyBackground = BitmapFactory.decodeResource(contextVodilka.getResources(), Icons.skyBackground); // Загружаем
																												// картинки
																												// фона
																												// инфо
																												// окна
		bmpSkyBackgroundSize = bmpSkyBackground.getWidth();
		bmpSkyPlot = Bitmap.createBitmap(bmpSkyBackgroundSize, bmpSkyBackgroundSize, Bitmap.Config.ARGB_8888);
		canvasSkyPlot = new Canvas(bmpSkyPlot);
		bmpSky = Bitmap.createBitmap(bmpSkyBackgroundSize, bmpSkyBackgroundSize, Bitmap.Config.ARGB_8888);
		canvasSky = new Canvas(bmpSky);
		canvasSky.drawBitmap(bmpSkyBackground, 0, 0, null);
		bmpSkyBackgroundCenter = bmpSkyBackgroundSize >> 1;
		iSkyR = bmpSkyBackgroundCenter - 10;
		dSatKoef = iSkyR / 90.0;
		startSkyPlotThread();
	}

	/**
	 * Same double-buffer scheme for the direction rose. With a 150 px background the centre is 75,
	 * iDirectionR 73 and radiusCourse 73-36 = 37. With a 32 px go-to icon radiusGoTo is 73-16-3 =
	 * 54, which keeps that icon inside the rim. Needs bmpGoToEnd loaded first.
	 */
	private void initializebmpDirection() {
		bmpDirBackground = BitmapFactory.decodeResource(contextVodilka.getResources(), Icons.imageCenter);
		bmpDirBackgroundSize = bmpDirBackground.getWidth();
		bmpDirectionBuffer = Bitmap.createBitmap(bmpDirBackgroundSize, bmpDirBackgroundSize, Bitmap.Config.ARGB_8888);
		canvasDirectionBuffer = new Canvas(bmpDirectionBuffer);

		bmpDirection = Bitmap.createBitmap(bmpDirBackgroundSize, bmpDirBackgroundSize, Bitmap.Config.ARGB_8888);
		canvasDirection = new Canvas(bmpDirection);
		canvasDirection.drawBitmap(bmpDirBackground, 0, 0, null);
		bmpDirBackgroundCenter = bmpDirBackgroundSize >> 1;
		iDirectionR = bmpDirBackgroundCenter - 2;
		radiusGoTo = iDirectionR - (bmpGoToEnd.getWidth() >> 1) - 3;
		radiusCourse = iDirectionR - (iDirectionR >> 1);
		startdirectionThread();
	}

	/**
	 * Builds one buffer, drawn on the caller's thread, with its pivot near the bottom centre: 14
	 * px above the bottom for backgrounds under 200 px, 31 px otherwise. Radii subtract half the
	 * go-to icon; a 180 px background with a 32 px icon gives pivot (90,166) and radii 74 and 150.
	 */
	private void initializebmpNavigation() {
		bmpNavBackground = BitmapFactory.decodeResource(contextVodilka.getResources(), Icons.imageCenterBottom);
		bmpNavBackgroundSize = bmpNavBackground.getWidth();
		bmpNavigation = Bitmap.createBitmap(bmpNavBackgroundSize, bmpNavBackgroundSize, Bitmap.Config.ARGB_8888);
		canvasNavigation = new Canvas(bmpNavigation);
		canvasNavigation.drawBitmap(bmpNavBackground, 0, 0, null);
		bmpNavBackgroundCenterX = bmpNavBackgroundSize >> 1;
		bmpNavBackgroundCenterY = bmpNavBackgroundSize - (bmpNavBackgroundSize < 200 ? 14 : 31);
		iNavigationRadiusX = bmpNavBackgroundCenterX - bmpGoToEndDelta;
		iNavigationRadiusY = bmpNavBackgroundCenterY - bmpGoToEndDelta;
	}

	/**
	 * Stops both workers; their surfaces stay allocated and non-null, so a later
	 * InitializeWindowInfo does not start the threads again.
	 */
	public void unInitialize() {
		stopSkyPlotThread();
		stopdirectionThread();
	}

	// ==========================================================================================
	// ===========Главные методы TREAD===========================================================
	// ==========================================================================================

	private synchronized void startSkyPlotThread() {
		// Starts at most one worker. It polls every 250 ms; when processSatellitesReady is set it
		// redraws into bmpSkyPlot, posts a copy into canvasSky to getSkyPlotHandler, and clears
		// the flag.
		if (skyPlotThread == null) {
			skyPlotThread = new Thread(new Runnable() {
				public void run() {
					while (Thread.currentThread() == skyPlotThread) {
						if (processSatellitesReady) {
							Bitmap bmpResult = drawSkyPlot(contentInfoRect);
							if (bmpResult != null) {
								SkyPlotTreadResult = bmpResult;
								getSkyPlotHandler.post(new Runnable() {
									public void run() {
										canvasSky.drawBitmap(SkyPlotTreadResult, 0, 0, null);
									}
								});
							}
							// Cleared after drawing; isNewSatellitesInfo reports true again from
							// here on.
							processSatellitesReady = false;
						} else
							try {
								// An interrupt from stopSkyPlotThread lands here; the exception is
								// printed and the loop test then fails because the field is null.
								Thread.sleep(250);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
					}
				}
			});
			skyPlotThread.start();
		}
	}

	/**
	 * Clears the field before interrupting, so the loop's identity test fails on its next pass; a
	 * frame already being drawn is finished first, and this method does not wait for the thread to
	 * end.
	 */
	private synchronized void stopSkyPlotThread() {
		if (skyPlotThread != null) {
			Thread moribund = skyPlotThread;
			skyPlotThread = null;
			moribund.interrupt();
		}
	}

	/**
	 * Same polling scheme as the sky worker, driven by processDirectionReady and drawing from
	 * gotoDataCopy through drawDirections into bmpDirectionBuffer.
	 */
	private synchronized void startdirectionThread() {
		if (directionThread == null) {
			directionThread = new Thread(new Runnable() {
				public void run() {
					while (Thread.currentThread() == directionThread) {
						if (processDirectionReady) {
							Bitmap bmpResult = drawDirections(contentCenterRect);
							if (bmpResult != null) {
								DirectionTreadResult = bmpResult;
								getDirectionHandler.post(new Runnable() {
									public void run() {
										canvasDirection.drawBitmap(DirectionTreadResult, 0, 0, null);
									}
								});
							}
							processDirectionReady = false;
						} else
							try {
								Thread.sleep(250);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
					}
				}
			});
			directionThread.start();
		}
	}

	private synchronized void stopdirectionThread() {
		if (directionThread != null) {
			Thread moribund = directionThread;
			directionThread = null;
			moribund.interrupt();
		}
	}

	// ================================================================================
	// ================Вывод инфо взависимости от режима===============================
	// ================================================================================

	private void CheckDigitalWindow() {
		// Redraws the three panels of the current row. A panel whose type was disabled first moves
		// to the next enabled one; if none is free it keeps the disabled type and still draws it.
		int id = infoWindowIndex();
		for (int i = 0; i < MAX_INFO_WINDOW; ++i) {
			if (!gaWindowInfo[gnInfoWindowList[id][i]].bUse) {
				gnInfoWindowList[id][i] = GetNextValidInfoWindow(gnInfoWindowList[id][i], false);
			}
			ShowDigitalWindow(i);
		}
	}

	/**
	 * Renders one panel unless it is WI_MAP or full-screen mode is on. Normal mode, used when the
	 * screen is locked or route editing by map is off, looks up the panel's id in the current row.
	 * Route-editing mode shows routeWindowInfo entry iWindow, so iWindow must be 0..2.
	 */
	private void ShowDigitalWindow(int iWindow) {
		if (iWindow != WI_MAP && !Vodilka.gbFoolScreen) {
			if (Vodilka.gbScreenLocked || !Vodilka.gbEditRouteByMap) {
				int spIndex = gnInfoWindowList[infoWindowIndex()][iWindow];
				int titleId = gaWindowInfo[spIndex].iTitle;
				// gaWindowInfo[i].iIndex equals i, so this switches on the stored id; an id
				// without a case leaves the panel as it was.
				switch (gaWindowInfo[spIndex].iIndex) {
				case SP_TIME:
					OnCurrentTime(iWindow, titleId);
					break;
				case SP_SPEED:
					OnCurrentSpeedWindow(iWindow, titleId);
					break;
				case SP_MAX_SPEED:
					OnCurrentMaxSpeedWindow(iWindow, titleId);
					break;
				case SP_COURSE:
					OnCurrentCourseWindow(iWindow, titleId);
					break;
				case SP_DIRECTION:
					OnDirectionWindow(iWindow, titleId);
					break;
				case SP_ALTITUDE:
					OnCurrentAltitudeWindow(iWindow, titleId);
					break;
				case SP_SKY_PLOT:
					OnSkyPlotWindow(iWindow, titleId);
					break;
				case SP_COURSE_TO:
					OnCourseToWindow(iWindow, titleId);
					break;
				case SP_TRIP_TIME:
					OnTripTimeWindow(iWindow, titleId);
					break;
				case SP_ODOMETER:
					OnOdometerWindow(iWindow, titleId);
					break;
				case SP_TRIP_DISTANCE:
					OnTripDistanceWindow(iWindow, titleId);
					break;
				case SP_AVG_SPEED_TRIP:
					OnAvgSpeedTripWindow(iWindow, titleId);
					break;
				case SP_AVG_SPEED_DRIVE:
					OnAvgSpeedDriveWindow(iWindow, titleId);
					break;
				case SP_ABS_MAX_SPEED:
					OnAbsMaxSpeedWindow(iWindow, titleId);
					break;
				case SP_ABS_AVG_SPEED:
					OnAbsAvgSpeedWindow(iWindow, titleId);
					break;
				case SP_LEFT_TIME:
					OnTimeLeftWindow(iWindow, titleId);
					break;
				case SP_LEFT_DISTANCE:
					OnDistanceLeftWindow(iWindow, titleId);
					break;
				case SP_WMG:
					OnWmgWindow(iWindow, titleId);
					break;
				case SP_POS_TO_PNT:
					OnPosToPntWindow(iWindow, titleId);
					break;
				case SP_POS_TO_FIX:
					OnPosToFixWindow(iWindow, titleId);
					break;
				case SP_FIX_TO_PNT:
					OnFixToPntWindow(iWindow, titleId);
					break;
				case SP_XTE:
					OnXteDistanceWindow(iWindow, titleId);
					break;
				case SP_ETA:
					OnEstimateTimeWindow(iWindow, titleId);
					break;
				case SP_DELTA_COURSE:
					OnDeltaCourseWindow(iWindow, titleId);
					break;
				case SP_NAVIGATION:
					OnNavigationWindow(iWindow, titleId);
					break;
				case SP_GOTO:
					OnGoToWindow(iWindow, titleId);
					break;
				case SP_FINISH_DISTANCE:
					OnDistanceFinishWindow(iWindow, titleId);
					break;
				case SP_FINISH_TIME:
					OnTimeFinishWindow(iWindow, titleId);
					break;
				}
			} else {
				switch (routeWindowInfo[iWindow].iIndex) {
				case SP_ROUTE_LENGTH:
					OnRouteLengthWindow(iWindow, routeWindowInfo[iWindow].iTitle);
					break;
				case SP_ROUTE_SIZE:
					OnRouteSizeWindow(iWindow, routeWindowInfo[iWindow].iTitle);
					break;
				case SP_ROUTE_POINT:
					// Window 2 in route editing shows the maneuver count for car routes and the
					// selected point otherwise.
					if (routeData.isCarRoute)
						OnRouteManeuversWindow(iWindow, R.string.IDS_INF_ROUTE_MANEUVERS);
					else
						OnRoutePointWindow(iWindow, routeWindowInfo[iWindow].iTitle);
					break;
				}
			}
		}
	}

	// ================================================================================
	public void SetUsedInfoWindow(int index, boolean use) {
		// Changes only the flag; a panel already showing a newly disabled type changes at the next
		// CheckDigitalWindow.
		gaWindowInfo[index].bUse = use;
	}

	/**
	 * This steps cyclically to the next info type after nSP that is enabled (or any type when bUse
	 * is set) and not shown in another window. The range depends on the go-to action: no action
	 * gives types below 16, actions 1 to 4 give types below 25, and route mode gives all of them.
	 * If no type qualifies in one round over the types, nSP is returned: the window keeps its type.
	 */
	public int GetNextValidInfoWindow(int nSP, boolean bUse) {
		int iSP = nSP;
		int iMaxSP = SP_FIRST_GOTO;

		switch (gotoData.gnGoToAction) {
		case 1:
		case 2:
		case 3:
		case 4:
			iMaxSP = SP_FIRST_GOTO_ROUTE;
			break;
		case 5:
			iMaxSP = gnInfoCount;
			break;
		}

		boolean bOk;
		int iRound = 0;
		do {
			bOk = true;
			// Also wraps to 0 when nSP is already outside the range: a panel holding id 20 after
			// the go-to stops (limit 16) continues at 0.
			if (++iSP >= iMaxSP) {
				iSP = SP_TIME;
			}
			if (bUse || gaWindowInfo[iSP].bUse) {
				int id = infoWindowIndex();
				for (int i = 0; i < MAX_INFO_WINDOW; i++) {
					// Panels holding nSP do not block, so with limit 16 and nSP 3 the loop tries
					// 4..15, then 0..3, and may end back at nSP itself.
					if ((gnInfoWindowList[id][i] != nSP && gnInfoWindowList[id][i] == iSP)) {
						bOk = false;
						break;
					}
				}
			} else {
				bOk = false;
			}
		} while (!bOk && ++iRound < iMaxSP);
		return bOk ? iSP : nSP;
	}

	// ================================================================================
	// ================Вывод инфо=====================================================
	// ================================================================================

	private void OnCurrentTime(int iWindow, int titleId) {
		// Shows the device clock as H:MM with seconds below, from Calendar.getInstance() in the
		// default time zone.
		Calendar c = Calendar.getInstance();
		SetTimeWindow(iWindow, titleId, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				c.get(Calendar.SECOND), crWindowText);
	}

	/**
	 * lCurrentTripTime holds the wall-clock start in milliseconds, set by ResetTripTime. Elapsed
	 * time is rounded to the nearest second: 12 499 ms gives 12 s and 12 500 ms gives 13 s.
	 * Long.MIN_VALUE means no trip and shows 0:00.
	 */
	private void OnTripTimeWindow(int iWindow, int titleId) {
		long lSec = 0;

		if (navData.lCurrentTripTime != Long.MIN_VALUE) {
			Date d = new Date();
			lSec = (long) ((d.getTime() - navData.lCurrentTripTime) / 1000.0 + 0.5);
		}
		SetTimeWindow(iWindow, titleId, lSec, crWindowText);
	}

	/**
	 * Long.MIN_VALUE, which updateNavData sets and calculationGoTo leaves when it finds no usable
	 * WMG, or any negative value shows 0:00 / 00 in red.
	 */
	private void OnTimeFinishWindow(int iWindow, int titleId) {
		long lSec;
		int crTextColor = crWindowText;
		if (navData.lTimeFinish == Long.MIN_VALUE || navData.lTimeFinish < 0) {
			lSec = 0;
			crTextColor = crWindowTextLess;
		} else {
			lSec = navData.lTimeFinish;
		}
		SetTimeWindow(iWindow, titleId, lSec, crTextColor);
	}

	/**
	 * Same rule as OnTimeFinishWindow, for the time to the current point.
	 */
	private void OnTimeLeftWindow(int iWindow, int titleId) {
		long lSec;
		int crTextColor = crWindowText;
		if (navData.lTimeLeft == Long.MIN_VALUE || navData.lTimeLeft < 0) {
			lSec = 0;
			crTextColor = crWindowTextLess;
		} else {
			lSec = navData.lTimeLeft;
		}
		SetTimeWindow(iWindow, titleId, lSec, crTextColor);
	}

	/**
	 * Adds the remaining seconds to the seconds since local midnight and wraps past one day: at
	 * 23:00 (82 800 s) with 7 200 s left, the sum 90 000 becomes 3 600, shown as 1:00 / 00.
	 */
	private void OnEstimateTimeWindow(int iWindow, int titleId) {
		long lSec;
		int crTextColor = crWindowText;
		if (navData.lTimeFinish == Long.MIN_VALUE || navData.lTimeFinish < 0) {
			lSec = 0;
			crTextColor = crWindowTextLess;
		} else {
			Calendar c = Calendar.getInstance();
			lSec = navData.lTimeFinish + c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60
					+ c.get(Calendar.SECOND);
			if (lSec > 86400)
				lSec -= 86400;
		}
		SetTimeWindow(iWindow, titleId, lSec, crTextColor);
	}

	/**
	 * Shows an already split clock time; hours are not padded, minutes and seconds get two digits.
	 */
	private void SetTimeWindow(int iWindow, int iTitleIdx, int iHour, int iMinute, int iSec, int crTextColor) {
		infoView iv = mInfoView[iWindow];
		if (iv != null) {
			iv.showTextTopBottomBig(crTextColor);
			iv.setTitle(contextVodilka.getString(iTitleIdx));
			iv.setTextTop(String.format("%d:%02d", iHour, iMinute));
			iv.setTextBottom(String.format("%02d", iSec));
		}
	}

	/**
	 * Splits a second count without wrapping hours at 24: 3 725 s shows 1:02 with 05 below, and 97
	 * 200 s shows 27:00.
	 */
	private void SetTimeWindow(int iWindow, int iTitleIdx, long iSec, int crTextColor) {
		int iHour, iMinute, iSecToShow;
		infoView iv = mInfoView[iWindow];
		if (iv != null) {
			iHour = (int) (iSec / 3600);
			iMinute = (int) ((iSec - iHour * 3600) / 60);
			iSecToShow = (int) (iSec - iHour * 3600 - iMinute * 60);
			iv.showTextTopBottomBig(crTextColor);
			iv.setTitle(contextVodilka.getString(iTitleIdx));
			iv.setTextTop(String.format("%d:%02d", iHour, iMinute));
			iv.setTextBottom(String.format("%02d", iSecToShow));
		}
	}

	private void OnPosToPntWindow(int iWindow, int titleId) {
		SetDistanceCourseWindow(iWindow, titleId, navData.fPosToPointDistance, navData.fPosToPointCourse);
	}

	private void OnPosToFixWindow(int iWindow, int titleId) {
		SetDistanceCourseWindow(iWindow, titleId, navData.fPosToFixDistance, navData.fPosToFixCourse);
	}

	private void OnFixToPntWindow(int iWindow, int titleId) {
		SetDistanceCourseWindow(iWindow, titleId, navData.fFixToPointDistance, navData.fFixToPointCourse);
	}

	/**
	 * The top line is FormaTer's distance text in the unit mode given by Vodilka.gbNavy, with
	 * matching unit strings; the course below is rounded to whole degrees.
	 */
	private void SetDistanceCourseWindow(int iWindow, int iTitleIdx, double fDistance, double fCourse) {
		infoView iv = mInfoView[iWindow];
		if (iv != null) {
			iv.showTextWithUnits(crWindowText);
			iv.setTitle(contextVodilka.getString(iTitleIdx));
			iv.setTextTop(String.format("%s", FormaTer.DistanceMeterToTextKmNm(fDistance, Vodilka.gbNavy)));
			if (Vodilka.gbNavy) {
				iv.setTextUnit(contextVodilka.getString(R.string.unitMiTop),
						contextVodilka.getString(R.string.unitMiBottom));
			} else {
				iv.setTextUnit(contextVodilka.getString(R.string.unitKmTop),
						contextVodilka.getString(R.string.unitKmBottom));
			}
			iv.setTextBottom(String.format(Locale.US, "%.0f\u00b0", fCourse));
		}
	}

	private void OnOdometerWindow(int iWindow, int titleId) {
		// Navy and car modes keep separate odometers; the flag at draw time picks which one is
		// shown.
		SetDistanceWindow(iWindow, titleId, Vodilka.gbNavy ? navData.fOdometer_navy : navData.fOdometer_car);
	}

	private void OnXteDistanceWindow(int iWindow, int titleId) {
		SetDistanceWindow(iWindow, titleId, navData.fXteDistance);
	}

	private void OnTripDistanceWindow(int iWindow, int titleId) {
		SetDistanceWindow(iWindow, titleId, navData.fCurrentTripDistance);
	}

	private void OnDistanceLeftWindow(int iWindow, int titleId) {
		SetDistanceWindow(iWindow, titleId, navData.fDistanceLeft);
	}

	private void OnDistanceFinishWindow(int iWindow, int titleId) {
		SetDistanceWindow(iWindow, titleId, navData.fDistanceFinish);
	}

	/**
	 * Input is in metres; the unit line follows Vodilka.gbNavy.
	 */
	private void SetDistanceWindow(int iWindow, int iTitleIdx, double fDistance) {
		infoView iv = mInfoView[iWindow];
		if (iv != null) {
			iv.showTextTopBottomSmall(crWindowText);
			iv.setTitle(contextVodilka.getString(iTitleIdx));
			iv.setTextTop(String.format("%s", FormaTer.DistanceMeterToTextKmNm(fDistance, Vodilka.gbNavy)));
			iv.setTextBottom(contextVodilka.getString(Vodilka.gbNavy ? R.string.unitMi : R.string.unitKm));
		}
	}

	private void OnCurrentSpeedWindow(int iWindow, int titleId) {
		int crTextColor = crWindowText;
		SetSpeedWindow(iWindow, titleId, navData.fCurrentSpeed, crTextColor);
	}

	/**
	 * A WMG of zero or below is shown in red.
	 */
	private void OnWmgWindow(int iWindow, int titleId) {
		int crTextColor;
		if (navData.fWmgSpeed <= 0.0) {
			crTextColor = crWindowTextLess;
		} else {
			crTextColor = crWindowText;
		}
		SetSpeedWindow(iWindow, titleId, navData.fWmgSpeed, crTextColor);
	}

	private void OnCurrentMaxSpeedWindow(int iWindow, int titleId) {
		SetSpeedWindow(iWindow, titleId, navData.fCurrentMaxSpeed, crWindowText);
	}

	private void OnAbsMaxSpeedWindow(int iWindow, int titleId) {
		SetSpeedWindow(iWindow, titleId, Vodilka.gbNavy ? navData.fMaxSpeed_navy : navData.fMaxSpeed_car,
				crWindowText);
	}

	private void OnAbsAvgSpeedWindow(int iWindow, int titleId) {
		SetSpeedWindow(iWindow, titleId, Vodilka.gbNavy ? navData.fAbsAvgSpeed_navy : navData.fAbsAvgSpeed_car,
				crWindowText);
	}

	private void OnAvgSpeedDriveWindow(int iWindow, int titleId) {
		SetSpeedWindow(iWindow, titleId, navData.fAvgSpeedDrive, crWindowText);
	}

	private void OnAvgSpeedTripWindow(int iWindow, int titleId) {
		SetSpeedWindow(iWindow, titleId, navData.fAvgSpeedTrip, crWindowText);
	}

	/**
	 * Input is metres per second: times 3.6 gives km/h, and in navy mode dividing by 1.852 gives
	 * knots. So 10 m/s shows 36.0, or 19.4 in navy mode.
	 */
	private void SetSpeedWindow(int iWindow, int iTitleIdx, double fSpeed, int crTextColor) {
		infoView iv = mInfoView[iWindow];
		if (iv != null) {
			iv.showTextTopBottomSmall(crTextColor);
			iv.setTitle(contextVodilka.getString(iTitleIdx));
			double speed = fSpeed * 3.6;
			iv.setTextTop(String.format(Locale.US, "%.1f", Vodilka.gbNavy ? speed / 1.852 : speed));
			iv.setTextBottom(contextVodilka.getString(Vodilka.gbNavy ? R.string.IDS_NMH : R.string.IDS_KMH));
		}
	}

	/**
	 * Uses fixed title and explanation resources and ignores titleId.
	 */
	private void OnCurrentCourseWindow(int iWindow, int titleId) {
		SetDegreeWindow(iWindow, R.string.IDS_INF_CURRENT_COURSE, R.string.IDS_TRUE_COURSE, navData.fCurrentCourse,
				crWindowText);
	}

	private void OnCourseToWindow(int iWindow, int titleId) {
		SetDegreeWindow(iWindow, titleId, R.string.IDS_CMG, navData.fToCourse, crWindowText);
	}

	/**
	 * Negative values, and values that would print as 360.0 at one decimal, are shown as 0.0. For
	 * example 359.96 formats as 360.0 and becomes 0.0, while 359.94 stays 359.9.
	 */
	private void SetDegreeWindow(int iWindow, int iTitleIdx, int iExplicationIdx, double fValue, int crTextColor) {
		infoView iv = mInfoView[iWindow];
		if (iv != null) {
			double d;
			if (fValue < 0 || Double.valueOf(String.format(Locale.US, "%.1f", fValue)) >= 360) {
				d = 0;
			} else {
				d = fValue;
			}
			iv.showTextTopBottomSmall(crTextColor);
			iv.setTitle(contextVodilka.getString(iTitleIdx));
			iv.setTextTop(String.format(Locale.US, "%.1f\u00b0", d));
			iv.setTextBottom(contextVodilka.getString(iExplicationIdx));
		}
	}

	/**
	 * While moving, shows the turn angle in whole degrees and a left, right or straight icon from
	 * navData.iKuda; at zero speed shows the no-move text and the unknown icon instead.
	 */
	private void OnDeltaCourseWindow(int iWindow, int titleId) {
		infoView iv = mInfoView[iWindow];
		if (iv != null) {
			iv.showImageBottom(crWindowText);
			iv.setTitle(contextVodilka.getString(titleId));

			if (navData.fCurrentSpeed > 0.0) {
				iv.setTextTopBig();
				iv.setTextTop(String.format("%d\u00b0", navData.iAngleKuda));
				switch (navData.iKuda) {
				case KUDA_LEFT:
					iv.setImageBottom(Icons.dovorotToLeft);
					break;
				case KUDA_RIGHT:
					iv.setImageBottom(Icons.dovorotToRight);
					break;
				default:
					iv.setImageBottom(Icons.dovorotToStraight);
					break;
				}
			} else {
				iv.setTextTop(contextVodilka.getString(R.string.no_move));
				iv.setImageBottom(R.drawable.unknown_icon);
			}
		}
	}

	/**
	 * Route length in metres, shown through the same distance formatter as the trip panels.
	 */
	private void OnRouteLengthWindow(int iWindow, int titleId) {
		SetDistanceWindow(iWindow, titleId, routeData.length);
	}

	/**
	 * Picks one of three count-word resources. Values 10 to 20 use form 0; otherwise the last
	 * digit decides: 1 gives form 1, 2 to 4 form 2, anything else form 0. So 21 gives form 1, 34
	 * form 2, and 15 and 0 form 0.
	 */
	public void OnRouteSizeWindow(int iWindow, int titleId) {
		infoView iv = mInfoView[iWindow];
		if (iv != null) {
			iv.showTextTopBottomSmall(crWindowText);
			iv.setTitle(contextVodilka.getString(titleId));
			iv.setTextTop(String.format("%d", routeData.size));
			if (routeData.size >= 10 && routeData.size <= 20)
				iv.setTextBottom(contextVodilka.getString(R.string.points_count_0));
			else {
				int dig = routeData.size % 10;
				iv.setTextBottom(contextVodilka.getString(
						dig == 1 ? R.string.points_count_1 : (dig >= 2 && dig <= 4) ? R.string.points_count_2
								: R.string.points_count_0));
			}
		}
	}

	/**
	 * Same count-word rule, applied to routeData.maneuvers.
	 */
	public void OnRouteManeuversWindow(int iWindow, int titleId) {
		infoView iv = mInfoView[iWindow];
		if (iv != null) {
			iv.showTextTopBottomSmall(crWindowText);
			iv.setTextTopSmallBold();
			iv.setTitle(contextVodilka.getString(titleId));
			iv.setTextTop(String.format("%d", routeData.maneuvers));
			if (routeData.maneuvers >= 10 && routeData.maneuvers <= 20)
				iv.setTextBottom(contextVodilka.getString(R.string.points_count_0));
			else {
				int dig = routeData.maneuvers % 10;
				iv.setTextBottom(contextVodilka.getString(
						dig == 1 ? R.string.points_count_1 : (dig >= 2 && dig <= 4) ? R.string.points_count_2
								: R.string.points_count_0));
			}
		}
	}

	/**
	 * A negative routeData.index means no point is selected, and placeholder strings are shown.
	 */
	public void OnRoutePointWindow(int iWindow, int titleId) {
		infoView iv = mInfoView[iWindow];
		if (iv != null) {
			iv.showTextTopBottomSmall(crWindowText);
			iv.setTextTopSmallBold();
			iv.setTitle(contextVodilka.getString(titleId));
			if (routeData.index >= 0) {
				iv.setTextTop(routeData.id);
				iv.setTextBottom(String.format("( %d )", routeData.index));
			} else {
				iv.setTextTop(contextVodilka.getString(R.string.point_name));
				iv.setTextBottom(contextVodilka.getString(R.string.point_index));
			}
		}
	}

	/**
	 * Shows the target name and an icon. Actions 1, 2 and 4 use the map-point, fix-point and
	 * position icons in their configured colours. Any other non-route action uses the waypoint
	 * icon, while route mode (5) keeps the turn icon NextRouteGoTo chose.
	 */
	public void OnGoToWindow(int iWindow, int titleId) {
		infoView iv = mInfoView[iWindow];
		if (iv != null) {
			iv.showImageBottom(crWindowText);
			iv.setTitle(contextVodilka.getString(titleId));
			iv.setTextTopSmallBold();
			iv.setTextTop(goToTargedName);

			if (gotoData.gnGoToAction != 5) {
				if (gotoData.gnGoToAction == 1) {
					goToTargedTurnIcon = Icons.intMapPoint[Flags.colorSettings.mapPointColorIndex];
				} else if (gotoData.gnGoToAction == 2) {
					goToTargedTurnIcon = Icons.intFixPoint[Flags.colorSettings.fixPointColorIndex];
				} else if (gotoData.gnGoToAction == 4) {
					goToTargedTurnIcon = Icons.intFixPosition[Flags.colorSettings.positionColorIndex];
				} else {
					goToTargedTurnIcon = Icons.intWayPoint[Flags.colorSettings.wayPointColorIndex];
				}
			}

			iv.setImageBottom(goToTargedTurnIcon);
		}
	}

	/**
	 * Shows the shared bmpSky, which the sky worker refreshes in the background, plus the number
	 * of satellites in use and the position error rounded to whole metres; an error of zero or
	 * below shows dashes.
	 */
	private void OnSkyPlotWindow(int iWindow, int titleId) {
		infoView iv = mInfoView[iWindow];
		if (iv != null) {
			iv.showSatInfo(crWindowText);
			iv.setTitle(contextVodilka.getString(titleId));
			if (bmpSky == null) {
				initializeBmpSky();
			}
			if (bmpSky != null) {
				iv.setImageSkyPlot(bmpSky);
				iv.setSatTop(String.format("%d", gSatInfo.iInUseSat));
				if (gSatInfo.fEPE > 0.0) {
					iv.setSatBottom(String.format("\u00b1%-2.0f%s", gSatInfo.fEPE,
							contextVodilka.getString(R.string.IDS_METERS)));
				} else {
					iv.setSatBottom(String.format("\u00b1-- %s", contextVodilka.getString(R.string.IDS_METERS)));
				}
			}
		}
	}

	/**
	 * True while the sky worker has no pending set, so data handed over then cannot replace a set
	 * being drawn.
	 */
	public boolean isNewSatellitesInfo() {
		return !processSatellitesReady;
	}

	/**
	 * Until contentInfoRect has a height, a call only fills it from panel 0's hit rectangle and
	 * drops the satellite data. Later calls copy the data and flag it for the worker. Whether a
	 * draw is pending is not checked here; isNewSatellitesInfo reports it.
	 */
	public void processNewSatellitesInfo(satellitesInfo Satellites) {
		if (contentInfoRect.height() <= 0) {
			if (mInfoView[0] != null)
				mInfoView[0].getHitRect(contentInfoRect);
		} else {
			gSatInfo.set(Satellites);
			processSatellitesReady = true;
		}
	}

	/**
	 * Runs on the sky worker: repaints the background, places each satellite with a positive PRN
	 * by azimuth and elevation, and returns the same buffer every time.
	 */
	private Bitmap drawSkyPlot(Rect contentRect) {
		canvasSkyPlot.drawBitmap(bmpSkyBackground, 0, 0, null);
		for (int i = 0; i < gSatInfo.iTotalSat; ++i) {
			int iN = gSatInfo.iSatPRN[i];
			if (iN > 0) {
				// Azimuth in degrees to radians, rotated so that north points up
				double dAz = gSatInfo.iSatAzimuth[i] * 0.017453292519943295 - 1.5707963267948966;
				// Higher elevation sits nearer the centre: with iSkyR 90 and dSatKoef 1.0,
				// elevation 45 gives radius 45, and azimuth 90 (dAz 0) puts the icon 45 px right
				// of centre.
				int iR = iSkyR - (int) (gSatInfo.iSatElevation[i] * dSatKoef);
				int iX = (int) (iR * Math.cos(dAz));
				int iY = (int) (iR * Math.sin(dAz));
				int iSatIndex = SAT_NO_USED;
				// PRNs 33 to 51 are drawn blue without checking the used list. Other PRNs are
				// looked up among the first 12 used entries and, if found, coloured green at SNR
				// 35 or more, yellow at 25 or more, and red below.
				if (iN >= 33 && iN <= 51) {
					iSatIndex = SAT_SBAAS;
				} else
					for (int n = 0; n < 12; n++)
						if (gSatInfo.iUsedSat[n] == iN) {
							if (gSatInfo.iSatSNR[i] >= 35)
								iSatIndex = SAT_USED_MAX;
							else if (gSatInfo.iSatSNR[i] >= 25)
								iSatIndex = SAT_USED_MID;
							else
								iSatIndex = SAT_USED_MIN;
							break;
						}
				// The top-left corner is offset by half the icon width so the icon centres on the
				// computed point.
				canvasSkyPlot.drawBitmap(bmpSat[iSatIndex], bmpSkyBackgroundCenter + iX - bmpSatDelta,
						bmpSkyBackgroundCenter + iY - bmpSatDelta, null);
			}
		}
		return bmpSkyPlot;
	}

	/**
	 * Shows bmpDirection, which the direction worker updates; creates it and starts that worker on
	 * first use if needed.
	 */
	private void OnDirectionWindow(int iWindow, int titleId) {
		infoView iv = mInfoView[iWindow];
		if (iv != null) {
			iv.showImageCenter();
			iv.setTitle(contextVodilka.getString(titleId));
			if (bmpDirection == null) {
				initializebmpDirection();
			}
			if (bmpDirection != null) {
				iv.setImageCenter(bmpDirection);
			}
		}
	}

	private boolean isNewDirectionInfo() {
		return !processDirectionReady;
	}

	/**
	 * Same hand-off as processNewSatellitesInfo, but the queued data is a snapshot of gotoData in
	 * gotoDataCopy.
	 */
	private void processNewDirectionInfo() {
		if (contentCenterRect.height() <= 0) {
			if (mInfoView[0] != null)
				mInfoView[0].getHitRect(contentCenterRect);
		} else {
			gotoDataCopy.set(gotoData);
			processDirectionReady = true;
		}
	}

	/**
	 * Draws a north-up rose on the worker thread from gotoDataCopy. Gray spokes lead to the map
	 * and fix points when valid, a green spoke and icon to the go-to target, and a red heading
	 * spoke ends in a rotated arrow. The centre icon goes last so it covers the spoke origins.
	 */
	private Bitmap drawDirections(Rect contentRect) {
		canvasDirectionBuffer.drawBitmap(bmpDirBackground, 0, 0, null);

		double radAngle;
		int endX, endY;

		if (gotoDataCopy.ptMapPoint.isValid()) {
			// Bearings are degrees clockwise from north; subtracting 90 turns 0 into straight up
			// on screen, so a bearing of 90 ends radiusGoTo px right of centre.
			radAngle = (gotoDataCopy.toMapPoint.a - 90) * 0.017453292519943295;
			endX = bmpDirBackgroundCenter + (int) (radiusGoTo * Math.cos(radAngle) + 0.5);
			endY = bmpDirBackgroundCenter + (int) (radiusGoTo * Math.sin(radAngle) + 0.5);
			canvasDirectionBuffer.drawLine(bmpDirBackgroundCenter, bmpDirBackgroundCenter, endX, endY, otherPaint);
			canvasDirectionBuffer.drawBitmap(Icons.bmpMapPoint, (float) endX - Icons.mapPointIconDeltaX,
					(float) endY - Icons.mapPointIconDeltaY, null);
		}

		if (gotoDataCopy.ptFixMapPoint.isValid()) {
			radAngle = (gotoDataCopy.toFixMapPoint.a - 90) * 0.017453292519943295;
			endX = bmpDirBackgroundCenter + (int) (radiusGoTo * Math.cos(radAngle) + 0.5);
			endY = bmpDirBackgroundCenter + (int) (radiusGoTo * Math.sin(radAngle) + 0.5);
			canvasDirectionBuffer.drawLine(bmpDirBackgroundCenter, bmpDirBackgroundCenter, endX, endY, otherPaint);
			canvasDirectionBuffer.drawBitmap(Icons.bmpFixPoint, (float) endX - Icons.fixPointIconDeltaX,
					(float) endY - Icons.fixPointIconDeltaY, null);
		}

		radAngle = (gotoDataCopy.toCurrentPoint.a - 90) * 0.017453292519943295;
		endX = bmpDirBackgroundCenter + (int) (radiusGoTo * Math.cos(radAngle) + 0.5);
		endY = bmpDirBackgroundCenter + (int) (radiusGoTo * Math.sin(radAngle) + 0.5);
		canvasDirectionBuffer.drawLine(bmpDirBackgroundCenter, bmpDirBackgroundCenter, endX, endY, gotoPaint);
		canvasDirectionBuffer.drawBitmap(bmpGoToEnd, endX - bmpGoToEndDelta, endY - bmpGoToEndDelta, null);

		Matrix mtx = new Matrix();
		mtx.postRotate((float) gotoDataCopy.headingFix);
		radAngle = (gotoDataCopy.headingFix - 90) * 0.017453292519943295;
		endX = bmpDirBackgroundCenter + (int) (radiusCourse * Math.cos(radAngle) + 0.5);
		endY = bmpDirBackgroundCenter + (int) (radiusCourse * Math.sin(radAngle) + 0.5);
		canvasDirectionBuffer.drawLine(bmpDirBackgroundCenter, bmpDirBackgroundCenter, endX, endY, coursePaint);
		// Rotation can enlarge the bitmap, so it is centred on the spoke end using the rotated
		// width and height rather than bmpCourseEndXY.
		Bitmap rotatedBMP = Bitmap.createBitmap(bmpCourseEnd, 0, 0, bmpCourseEndXY, bmpCourseEndXY, mtx, true);
		canvasDirectionBuffer.drawBitmap(rotatedBMP, endX - rotatedBMP.getWidth() / 2, endY - rotatedBMP.getHeight() / 2,
				null);

		canvasDirectionBuffer.drawBitmap(bmpCenter, bmpDirBackgroundCenter - bmpCenterDelta,
				bmpDirBackgroundCenter - bmpCenterDelta, null);

		return bmpDirectionBuffer;
	}

	/**
	 * Unlike the rose, this heading-up view is redrawn on the caller's thread each time the panel
	 * is shown. The heading spoke always points straight up, and the target spoke leans by
	 * gotoData.deltaCourse, capped at 90 degrees.
	 */
	private void OnNavigationWindow(int iWindow, int titleId) {
		infoView iv = mInfoView[iWindow];
		if (iv != null) {
			iv.showImageCenter();
			iv.setTitle(contextVodilka.getString(titleId));
			if (bmpNavigation == null) {
				initializebmpNavigation();
			}
			if (bmpNavigation != null) {
				canvasNavigation.drawBitmap(bmpNavBackground, 0, 0, null);

				int endX, endY;
				double angle = gotoData.deltaCourse;
				if (angle > 90)
					angle = 90;
				// angle is the spoke's elevation above the horizontal. A deltaCourse of 0 gives 90
				// degrees, so endX stays central and endY is iNavigationRadiusY above the pivot. A
				// deltaCourse of 90 gives a horizontal spoke iNavigationRadiusX to the side.
				angle = Math.abs((angle - 90.0) * 0.017453292519943295);
				endX = (int) (iNavigationRadiusX * Math.cos(angle) + 0.5);
				// Only KUDA_LEFT mirrors the spoke to the left; straight and right both place it
				// right of centre, which for deltaCourse 0 is the centre line.
				if (gotoData.kuda == KUDA_LEFT)
					endX = bmpNavBackgroundCenterX - endX;
				else
					endX += bmpNavBackgroundCenterX;
				endY = bmpNavBackgroundCenterY - (int) (iNavigationRadiusY * Math.sin(angle) + 0.5);

				canvasNavigation.drawLine(bmpNavBackgroundCenterX, bmpNavBackgroundCenterY, endX, endY, gotoPaint);
				canvasNavigation.drawBitmap(bmpGoToEnd, endX - bmpGoToEndDelta, endY - bmpGoToEndDelta, null);

				// The heading spoke reaches half the image size above the pivot and its arrow is
				// not rotated, since this view is heading-up.
				endY = bmpNavBackgroundCenterY - (bmpNavBackgroundSize >> 1);
				canvasNavigation.drawLine(bmpNavBackgroundCenterX, bmpNavBackgroundCenterY, bmpNavBackgroundCenterX,
						endY, coursePaint);
				canvasNavigation.drawBitmap(bmpCourseEnd, bmpNavBackgroundCenterX - bmpCourseEndDelta,
						endY - bmpCourseEndDelta, null);

				canvasNavigation.drawBitmap(bmpCenter, bmpNavBackgroundCenterX - bmpCenterDelta,
						bmpNavBackgroundCenterY - bmpCenterDelta, null);
				iv.setImageCenter(bmpNavigation);
			}
		}
	}

	/**
	 * Altitude in metres with no decimals.
	 */
	public void OnCurrentAltitudeWindow(int iWindow, int titleId) {
		infoView iv = mInfoView[iWindow];
		if (iv != null) {
			iv.showTextTopBottomSmall(crWindowText);
			iv.setTitle(contextVodilka.getString(titleId));
			iv.setTextTop(String.format("%.0f", navData.fAltitude));
			iv.setTextBottom(contextVodilka.getString(R.string.IDS_METERS));
		}
	}

	// ================================================================================
	// ================Рассчет информации==============================================
	// ================================================================================

	private void updateNavData(boolean updateNavigation) {
		// Copies distances, bearings, altitude, speed and heading from gotoData into navData, and
		// clears WMG and both times, which only calculationGoTo fills again. With updateNavigation
		// set and the direction worker idle, it also queues a rose redraw; the map and fix point
		// setters pass false.
		navData.fToCourse = gotoData.toCurrentPoint.a;
		navData.fDistanceLeft = gotoData.toCurrentPoint.s;
		navData.fAltitude = gotoData.ptFix.h;
		navData.fCurrentSpeed = gotoData.speedFix;
		navData.fCurrentCourse = gotoData.headingFix;
		navData.fWmgSpeed = 0.0;
		navData.lTimeLeft = Long.MIN_VALUE;
		navData.lTimeFinish = Long.MIN_VALUE;
		navData.fPosToPointDistance = gotoData.toMapPoint.s;
		navData.fPosToPointCourse = gotoData.toMapPoint.a;
		navData.fPosToFixDistance = gotoData.toFixMapPoint.s;
		navData.fPosToFixCourse = gotoData.toFixMapPoint.a;
		navData.fFixToPointDistance = gotoData.fromFixToMapPoint.s;
		navData.fFixToPointCourse = gotoData.fromFixToMapPoint.a;

		if (updateNavigation && isNewDirectionInfo()) {
			processNewDirectionInfo();
		}
	}

	public void SetNewPositionData(positionInfo positionData) {
		// setMapPoint, setFixPoint and setFixPointWpt raise gotoData's index through newIndex. An
		// update with a lower index is taken once, while indexChanged is set, after the local map
		// and fix points are written into it so they survive the copy below; further lower-index
		// updates are ignored entirely.
		if (positionData.gotoData.index < gotoData.index) {
			if (gotoData.indexChanged) {
				gotoData.clearIndexChanged();
				positionData.gotoData.ptMapPoint.set(gotoData.ptMapPoint);
				positionData.gotoData.ptFixMapPoint.set(gotoData.ptFixMapPoint);
			} else
				return;
		}

		gotoData.set(positionData.gotoData);
		updateNavData(true);

		long lCurrentTripTime = 0;
		// Trip time in wall-clock milliseconds since ResetTripTime; it stays 0 with no trip.
		if (navData.lCurrentTripTime != Long.MIN_VALUE && navData.lCurrentTripTime > 0) {
			Date d = new Date();
			lCurrentTripTime = d.getTime() - navData.lCurrentTripTime;
		}

		if (lCurrentTripTime > 0) {
			// The trip time is in milliseconds, turned into seconds for the metres per second that
			// SetSpeedWindow expects.
			navData.fAvgSpeedTrip = navData.fCurrentTripDistance / (lCurrentTripTime / 1000.0);
		}

		if (positionData.ptGeog.isValid()) {
			// uDeltaTime is taken before lLastGpsTime moves below, so the gap check and the drive
			// time use the gap from the previous fix.
			long uDeltaTime = positionData.time - navData.lLastGpsTime;
			if (navData.lStartTripTime == Long.MIN_VALUE) {
				navData.lLastGpsTime = positionData.time;
			}
			if (uDeltaTime > 1080)
				navData.lLastGpsTime = positionData.time;

			if (navData.lCurrentTripTime == Long.MIN_VALUE)
				navData.lLastGpsTime = positionData.time;

			// Restart the trip when no trip was started, when time ran backwards (midnight, or the
			// first fix after ResetTrip set Long.MAX_VALUE), when the gap is too long, or when the
			// trip clock was never set. ResetTrip zeroes the speed, so a restarting fix adds no
			// distance or drive time below.
			if (navData.lStartTripTime == Long.MIN_VALUE || navData.lLastGpsTime > positionData.time
					|| uDeltaTime > 1080 || navData.lCurrentTripTime == Long.MIN_VALUE) {
				ResetCurrentTrip();
			}

			// From here on the previous-fix time is this fix, even right after a trip reset.
			navData.lLastGpsTime = positionData.time;
			// Statistics and go-to calculations need status 2 and a positive speed; other fixes
			// only update the time bookkeeping and the navData copies above.
			if (positionData.status == 2) {
				if (navData.fCurrentSpeed > 0.0) {
					if (navData.fCurrentSpeed > navData.fCurrentMaxSpeed)
						navData.fCurrentMaxSpeed = navData.fCurrentSpeed;
					if (Vodilka.gbNavy) {
						if (navData.fCurrentSpeed > navData.fMaxSpeed_navy)
							navData.fMaxSpeed_navy = navData.fCurrentSpeed;
					} else {
						if (navData.fCurrentSpeed > navData.fMaxSpeed_car)
							navData.fMaxSpeed_car = navData.fCurrentSpeed;
					}

					// A single step over 1000 m is treated as a jump: the trip restarts and the
					// step adds nothing to distance, odometer or drive time.
					if (positionData.fromPreviousFix.s > 1000.0) { // 1 km
						ResetCurrentTrip();
					} else {
						// The trip average is recomputed with the new distance: 1 200 m after 120
						// 000 ms gives 10 m/s.
						navData.fCurrentTripDistance = navData.fCurrentTripDistance + positionData.fromPreviousFix.s;
						if (lCurrentTripTime > 0) {
							navData.fAvgSpeedTrip = navData.fCurrentTripDistance / (lCurrentTripTime / 1000.0);
						}

						if (Vodilka.gbNavy) {
							navData.fOdometer_navy += positionData.fromPreviousFix.s;
							// Drive time adds the time since the previous fix, so these averages
							// are metres per unit of positionData.time.
							navData.lDriveTime_navy += uDeltaTime;
							if (navData.lDriveTime_navy > 0) {
								navData.fAbsAvgSpeed_navy = navData.fOdometer_navy / navData.lDriveTime_navy;
							}
						} else {
							navData.fOdometer_car += positionData.fromPreviousFix.s;
							navData.lDriveTime_car += uDeltaTime;
							if (navData.lDriveTime_car > 0) {
								navData.fAbsAvgSpeed_car = navData.fOdometer_car / navData.lDriveTime_car;
							}
						}
						// A zero or negative gap adds no drive time; lCurrentDriveTime starts from
						// the first positive gap.
						if (uDeltaTime > 0) {
							if (navData.lCurrentDriveTime == Long.MIN_VALUE)
								navData.lCurrentDriveTime = uDeltaTime;
							else
								navData.lCurrentDriveTime += uDeltaTime;
							navData.fAvgSpeedDrive = navData.fCurrentTripDistance / navData.lCurrentDriveTime;
						}
					}
					// Go-to values are refreshed only on moving fixes; at standstill the WMG and
					// times cleared by updateNavData stay cleared.
					if (gotoData.gnGoToAction != 0)
						calculationGoTo();
				}
			}
		}
	}

	/**
	 * In route mode this first decides whether the current point is reached and, if so, moves on;
	 * then it derives the finish distance, turn data, WMG and time estimates. GetNextRoutePoint
	 * runs publishNewGoToTarget, which calls this method again, so an arrival re-enters here once
	 * for the new point before the outer call goes on with the new target's values.
	 */
	private void calculationGoTo() {
		if (gotoData.gnGoToAction == 5 && navData.fCurrentSpeed > 0) {
			// 0 is treated as unset, so the first fix counted does not look like moving away.
			if (navData.fDistanceLeftPrev == 0)
				navData.fDistanceLeftPrev = navData.fDistanceLeft;
			// A fix counts as moving away when the distance to the current point grew and either
			// the route is a car route, or the point is under 1 km away and the distance to the
			// next point shrank. Otherwise the counter steps back toward 0.
			if (navData.fDistanceLeftPrev < navData.fDistanceLeft
					&& (routeData.isCarRoute || (navData.fDistanceLeft < 1000.0
							&& gotoData.fDistanceToNextPrev > gotoData.fDistanceToNext))) {
				++navData.iNoToCurrentCounter;
			} else if (navData.iNoToCurrentCounter > 0) // FIXME проверить сколько точек пропустить за интервал?
				--navData.iNoToCurrentCounter;
			navData.fDistanceLeftPrev = navData.fDistanceLeft;
			// Arrival means within gnArrivedRadius, or a net moving-away count above 5 on car
			// routes or 60 otherwise; six moving-away fixes in a row on a car route trigger it.
			if ((navData.fDistanceLeft <= gotoData.gnArrivedRadius)
					|| (navData.iNoToCurrentCounter > (routeData.isCarRoute ? MAX_NO_TO_CURRENT_CAR : MAX_NO_TO_CURRENT))) {
				navData.iNoToCurrentCounter = 0;
				if (!bSoundArrived) {
					// The sound plays at most once per arrival and is skipped when a next point
					// exists less than 100 m away.
					if (gotoData.fDistanceToNext >= 100.0 || !routeController.hasNextPoint())
						soundManager.playSound(6);
					bSoundArrived = true;
				}
				// With no next point the go-to ends; otherwise the remaining legs are recomputed
				// for the new point.
				if (!GetNextRoutePoint())
					stopGoTo();
				else
					GetDistanceLegs();
			} else
				bSoundArrived = false;
		}
		// Runs for every action, including 0.
		navData.fDistanceFinish = navData.fDistanceLegs + navData.fDistanceLeft;

		if (gotoData.gnGoToAction != 0) {
			navData.fToCourse = gotoData.toCurrentPoint.a;
			navData.fDeltaCourse = gotoData.deltaCourse;
			navData.iKuda = gotoData.kuda;
			navData.iAngleKuda = gotoData.angleKuda;
			navData.fXteDistance = gotoData.distanceXTE;

			navData.fWmgSpeed = gotoData.wmgSpeed;
			if (navData.fWmgSpeed > 0.0) { // Если со скоростью нет проблем
				// dH is distance over WMG, in seconds when WMG is in metres per second as
				// SetSpeedWindow assumes; 5 000 m at 10 gives 500. Results above 359964 are not
				// stored, leaving Long.MIN_VALUE from updateNavData, which the time panels show as
				// 0 in red.
				double dH = navData.fDistanceLeft / navData.fWmgSpeed;
				if (dH <= 359964.0) {
					navData.lTimeLeft = (long) (dH + 0.5);
				}
				// Route mode estimates the finish from the whole remaining route; single targets
				// reuse the time left.
				if (gotoData.gnGoToAction == 5) {
					dH = navData.fDistanceFinish / navData.fWmgSpeed;
					if (dH <= 359964.0)
						navData.lTimeFinish = (long) (dH + 0.5);
				} else {
					navData.lTimeFinish = navData.lTimeLeft;
				}
			}
		}
	}

	/**
	 * Clears the target, then republishes so navData, the panels and the UI handler see the
	 * cleared state.
	 */
	public void stopGoTo() {
		resetGoTo();
		publishNewGoToTarget();
	}

	/**
	 * Clears local go-to state and tells the route controller to stop; it does not refresh panels
	 * or notify the UI, which publishNewGoToTarget does.
	 */
	private void resetGoTo() {
		goToTargedName = contextVodilka.getString(R.string.no_target);
		gotoData.clear();
		routeController.StopGoTo();
		bSoundArrived = false;
		navData.fDistanceLeft = navData.fDistanceLegs = navData.fDistanceFinish = 0.0;
	}

	/**
	 * The order is fixed. Geometry from gotoData comes first, then the navData copy with a queued
	 * rose redraw, the route arrival step and the remaining legs. The finish distance is set again
	 * because calculationGoTo used the previous legs. Then all panels redraw, and message 201 goes
	 * to the UI handler 100 ms later.
	 */
	private void publishNewGoToTarget() {
		calculatorGeo.GoToCalculations(gotoData);
		updateNavData(true);
		calculationGoTo();
		GetDistanceLegs();
		navData.fDistanceFinish = navData.fDistanceLegs + navData.fDistanceLeft;
		CheckDigitalWindow();
		uiHandler.sendEmptyMessageDelayed(201, 100);
	}

	// Старт или новый маршрут
	public boolean startGoToRoute(int pointGoToIndex) {
		// Clears any current go-to first, so a failed start leaves no target; on success
		// routeController.StartGoTo has filled routeGoToPoint, which NextRouteGoTo turns into the
		// target.
		resetGoTo();
		boolean b = routeController.StartGoTo(pointGoToIndex, routeGoToPoint);
		if (b) {
			NextRouteGoTo();
			publishNewGoToTarget();
		}
		return b;
	}

	/**
	 * Turns routeGoToPoint into a go-to target with action 5. It sets the current index, clears
	 * the next-point history, and takes the previous route point as the leg start and the
	 * following point as ptNext when they exist. Car routes show the point's own heading icon;
	 * other routes get a turn icon from this point's and the next point's icons. With no valid
	 * next point the finish icon is used, which also zeroes the legs in GetDistanceLegs.
	 */
	private void NextRouteGoTo() {
		routeData.isCarRoute = routeController.isCarRoute();
		gotoData.gnGoToAction = 5;
		gotoData.ptTo.set(routeGoToPoint.ptGeog);

		gotoData.gnRouteGoToIndex = routeController.GetCurPointIndex();
		gotoData.fDistanceToNextPrev = 0.0;
		goToTargedName = routeController.toString();

		WayPointRecord aRec = new WayPointRecord();
		if (gotoData.gnRouteGoToIndex > 0 && routeController.GetPoint(gotoData.gnRouteGoToIndex - 1, aRec))
			gotoData.ptFrom.set(aRec.ptGeog);
		else
			gotoData.ptFrom.clear();

		if (routeController.GetPoint(gotoData.gnRouteGoToIndex + 1, aRec) && aRec.ptGeog.isValid()) {
			gotoData.ptNext.set(aRec.ptGeog);
			goToTargedTurnIcon = routeData.isCarRoute ? routeGoToPoint.heading_icon
					: calculatorGeo.GetTurnIcon(routeGoToPoint.heading_icon, aRec.heading_icon);
		} else {
			gotoData.ptNext.clear();
			goToTargedTurnIcon = Icons.finishIcon;
		}
	}

	/**
	 * Returns false and changes nothing when the controller gives no further point; otherwise
	 * publishes that point as the target.
	 */
	public boolean GetNextRoutePoint() {
		boolean result = true;
		if (routeController.GetNext(routeGoToPoint, true)) {
			NextRouteGoTo();
			publishNewGoToTarget();
		} else
			result = false;
		return result;
	}

	/**
	 * Same as GetNextRoutePoint, stepping backward through the route.
	 */
	public boolean GetPrevRoutePoint() {
		boolean result = true;
		if (routeController.GetPrev(routeGoToPoint, true)) {
			NextRouteGoTo();
			publishNewGoToTarget();
		} else
			result = false;
		return result;
	}

	/**
	 * Route length still to go after the current point, taken from the controller. It is zero when
	 * no route index is set or the current point is the finish, so fDistanceFinish then equals the
	 * distance to the current point.
	 */
	private void GetDistanceLegs() {
		if (gotoData.gnRouteGoToIndex >= 0 && goToTargedTurnIcon != Icons.finishIcon)
			navData.fDistanceLegs = routeController.getDistanceFromPointToFinish(gotoData.gnRouteGoToIndex);
		else
			navData.fDistanceLegs = 0.0;
	}

	public String getManeuverText() {
		return routeGoToPoint.desc.toString();
	}

	/**
	 * Single-target go-to. OnGoToWindow draws actions 1, 2 and 4 with the map-point, fix-point and
	 * position icons and any other action with the waypoint icon. Only action 3 also records the
	 * name that getWayPointName returns.
	 */
	public void startGoToWayPoint(WayPointRecord aRec, int gotoAction) {
		resetGoTo();
		gotoData.gnGoToAction = gotoAction;
		gotoData.ptTo.set(aRec.ptGeog);
		goToTargedName = aRec.id;
		if (gotoAction == 3)
			waypointName = aRec.id;
		publishNewGoToTarget();
	}

	/**
	 * Same as the record overload, for a bare point and name.
	 */
	public void startGoToWayPoint(POINT2R ptGeog, String name, int gotoAction) {
		resetGoTo();
		gotoData.gnGoToAction = gotoAction;
		gotoData.ptTo.set(ptGeog);
		goToTargedName = name;
		if (gotoAction == 3)
			waypointName = name;
		publishNewGoToTarget();
	}

	public String getWayPointName() {
		return waypointName;
	}

	public void setWayPointName(String name) {
		waypointName = name;
	}

	// ============================================================================================

	private void ResetCurrentTrip() {
		// Restarts the trip statistics and sets both trip clocks to now in wall-clock
		// milliseconds, so lStartTripTime is no longer Long.MIN_VALUE and that reset reason in
		// SetNewPositionData stops applying.
		navData.ResetTrip();
		ResetTripTime();
		navData.lStartTripTime = navData.lCurrentTripTime;
	}

	private void ResetTripTime() {
		Date d = new Date();
		navData.lCurrentTripTime = d.getTime();
	}

	// ============================================================================================

	public void setMapPoint(POINT2R ptGeog) {
		// Raises the index so position updates computed before this call cannot overwrite the new
		// point, sends message 210 at once, recomputes geometry, and refreshes navData without
		// queuing a rose redraw.
		gotoData.newIndex();
		gotoData.ptMapPoint.set(ptGeog);
		uiHandler.sendEmptyMessage(210);
		calculatorGeo.GoToCalculations(gotoData);
		updateNavData(false);
	}

	/**
	 * Moves the current map point into the fix slot and clears the map point, with the same index
	 * and notification steps as setMapPoint.
	 */
	public void setFixPoint() {
		gotoData.newIndex();
		gotoData.ptFixMapPoint.set(gotoData.ptMapPoint);
		gotoData.ptMapPoint.clear();
		uiHandler.sendEmptyMessage(210);
		calculatorGeo.GoToCalculations(gotoData);
		updateNavData(false);
	}

	/**
	 * Sets the fix point from a given position and leaves the map point unchanged.
	 */
	public void setFixPointWpt(POINT2R ptGeog) {
		gotoData.newIndex();
		gotoData.ptFixMapPoint.set(ptGeog);
		uiHandler.sendEmptyMessage(210);
		calculatorGeo.GoToCalculations(gotoData);
		updateNavData(false);
	}

	/**
	 * Copies the route summary and redraws the panels, which show it in route-editing mode.
	 */
	public void setRouteData(RouteData data) {
		routeData.set(data);
		CheckDigitalWindow();
	}
}

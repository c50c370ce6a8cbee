/*
 * Draws navigation overlays (routes, an edited route, open and active tracks, waypoints, markers,
 * the current position, a compass and on-screen buttons) over either a Google MapView (source 1)
 * or a raster map that MapRasterController paints into the same canvas (source 3). Positions are
 * stored geographically in POINT2R fields and turned into window pixels by the recalculate*
 * methods whenever recalculateObjects is set. A small pan only shifts the cached pixels through
 * checkMapScrolling and scrollToOffset. Touches are turned into scrolling, pinch zoom,
 * quick-action popups and messages to the GUI and dialog handlers. A one-second TimerTask posts
 * ticks to drawHandler, which times long presses, map presses and how long the zoom controls stay
 * visible.
 */
package com.mellevia.draw_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;
import com.mellevia.R;
import com.mellevia.Vodilka;
import com.mellevia.controllers.AdditionalViewController;
import com.mellevia.controllers.FolderFile;
import com.mellevia.controllers.RouteController;
import com.mellevia.controllers.TrackController;
import com.mellevia.controllers.WayPointController;
import com.mellevia.controllers.WayPointFile;
import com.mellevia.controllers.WayPointRecord;
import com.mellevia.map.MapRasterController;
import com.mellevia.map.MapVectorController;
import com.mellevia.structures.ArrowPoint;
import com.mellevia.structures.FolderData;
import com.mellevia.structures.POINT2R;
import com.mellevia.structures.RectMap;
import com.mellevia.structures.RouteData;
import com.mellevia.structures.TrackRecord;
import com.mellevia.ui.QuickAction.ActionItem;
import com.mellevia.ui.QuickAction.QuickAction;
import com.mellevia.utils.CalculatorGeo;
import com.mellevia.utils.Flags;
import com.mellevia.utils.FormaTer;
import com.mellevia.utils.Icons;
import com.mellevia.utils.MyMessages;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Almost all state is static, so every DrawView instance shares it and it outlives one view
 * object; instance fields hold only the popups, action items, touch helpers, matrices and the list
 * of drawn items.
 */
@SuppressLint("HandlerLeak")
public class DrawView extends View {
	
	/**
	 * Edit-route modes read by pointToEditRoute: ADD puts a new point after the cursor (also the
	 * behaviour for NO_ACTION), INSERT puts it before the cursor, and MOVE replaces the point
	 * under the cursor.
	 */
	private static final int ACTION_ADD 					= 1;
	private static final int ACTION_INSERT 					= 2;
	private static final int ACTION_MOVE 					= 3;
	/**
	 * Number of one-second ticks the zoom controls stay visible before drawHandler sends 205 and
	 * clears mZoomVisible.
	 */
	private static final int MAX_SECOND_ZOOM_SHOW			= 10;
	/**
	 * A pressed point or a long-press item becomes selected (mSelected) once mSecondCount reaches
	 * this many ticks.
	 */
	private static final int MAX_SECOND_POUSHED				= 1;
	/**
	 * A map press held for at least this many ticks is treated as a long map press in ACTION_UP; a
	 * shorter press only shows the zoom controls.
	 */
	private static final int MAX_SECOND_MAP_POUSHED			= 2;
	private static final int NO_ACTION 						= 0;
	/**
	 * The negative IDs below are wptID values for touch targets that are not waypoints; a wptID of
	 * zero or more is an index into pointsList and pointsPath.
	 */
	public  static final int fixID 							= -2;	// ID of fix point
	public  static final int fpsID 							= -3;	// ID of fix position
	public  static final int carID 							= -4;	// ID of car route point
	public  static final int eRouteSelectPntID 				= -5;	// ID of edit route selected point
	public  static final int eRouteCurrentPntID 			= -6;	// ID of edit route current point
	/**
	 * Number of GPS centring calls between automatic best-map checks in centerToGeogPosition.
	 */
	private static final int MAXDETAILINTERVAL 				= 2;
	/**
	 * Margin in pixels that isPointIncide adds around the view, so a point exactly on an edge
	 * still counts as inside.
	 */
	private static final int deltaIncide					= 1;
	private static final int INVALID_POINTER_ID 			= -1;
	/**
	 * Serves both as the drawHandler message code and as the timer base: the task first runs after
	 * 1 ms, then every 1000 ms.
	 */
	private static final int MSG_ONE_SECOND 				= 1 ;
	private static final int VIBRATE_DURATION 				= 55;
	public static final int POSITION_XY				 		= 0;
	/**
	 * Default margins from the view edges for fixed-position items; onSizeChanged halves them on
	 * views of 320 pixels or less in either dimension.
	 */
	public static final int itemDeltaX				 		= 50;
	public static final int itemDeltaY				 		= 70;
	/**
	 * mapID and pntID share the value -1; no_ID marks "nothing selected", and posID marks a touch
	 * on the current-position icon.
	 */
	public static final int mapID							= -1;
	public static final int pntID							= -1;
	public static final int no_ID							= -100;
	public static final int posID							= -10;
	/**
	 * Stroke width of the route, edited-route and go-to lines, and the unit of the go-to dash
	 * pattern (10 on, 40 off, phase 10).
	 */
	private static final float gotoLineWidth				= 10;
	/**
	 * Placement flags that setItemFixPosition reads from each DrawItem; POSITION_XY (0) keeps the
	 * item's own coordinates, and recalculateFixedPosition skips items with flag 0.
	 */
	public static final int POSITION_BOTTOM_LEFT			= 1;
	public static final int POSITION_BOTTOM_RIGHT			= 2;
	public static final int POSITION_BOTTOM_LEFT_ABS		= 3;
	public static final int POSITION_BOTTOM_RIGHT_ABS		= 4;
	public static final int POSITION_BOTTOM_CENTER			= 5;
	public static final int POSITION_BOTTOM_CENTER_LEFT		= 6;
	public static final int POSITION_BOTTOM_CENTER_RIGHT	= 7;
	public static final int POSITION_TOP_LEFT				= 8;
	public static final int POSITION_TOP_RIGHT				= 9;
	public static final int POSITION_TOP_CENTER				= 10;
	public static final int POSITION_TOP_CENTER_LEFT		= 11;
	public static final int POSITION_TOP_CENTER_RIGHT		= 12;
	public static final int POSITION_LEFT_CENTER			= 13;
	public static final int POSITION_RIGHT_CENTER    		= 14;
	public static final int POSITION_CENTER_CENTER			= 15;
	/**
	 * Set by setCurrentMapCenterGeog; onDraw clears it and re-centres once, and while it is set
	 * getCurrentMapCenterGeog does not overwrite centerMapGeog with the raster centre.
	 */
	private static boolean needToCenter						= false;
	/**
	 * Set by setProjectMapCenterGeog so that the next rasterMapLoaded keeps the projected centre
	 * instead of the folder's saved centre; rasterMapLoaded always clears it at the end.
	 */
	private static boolean noFolderCenter					= false;
	private static boolean bIsCarRoute						= false;
	private static boolean bIsParallelRoute					= false;
	private static boolean bIsParallelNumber				= true;
	private static boolean bIsEditCarRoute					= false;
	private static boolean bAutoNextMap						= false;
	private static boolean mFirstTrackPoint					= false;
	private static boolean mSelected						= false;
	private static boolean mPoushed							= false;
	private static boolean mCanMove							= false;
	private static boolean mPoushedMap						= false;
	private static boolean mZoomVisible						= false;
	private static boolean mShowZoom						= false;
	private static boolean showCurrentPosition				= false;
	private static boolean showFixPosition					= false;
	private static boolean showRoute						= false;
	private static boolean showEditRoute					= false;
	private static boolean showOpenTrack					= false;
	private static boolean trackLoocked						= false;
	private static boolean showPoints						= false;
	private static boolean showInsideMaps					= false;
	private static boolean wayPointsLoocked					= false;
	private static boolean showGoTo							= false;
	private static boolean showPointIndicator				= false;
	private static boolean showPointInside					= false;
	private static boolean satelliteGoogleMap				= false;
	/**
	 * Set when a folder file loads with full settings (result 2); rasterMapLoaded then applies the
	 * folder's scale and centre instead of the last position.
	 */
	private static boolean bNeedCenterMapOfNewFolder		= false;
	/**
	 * Requests that onDraw shift the cached pixel geometry by the change of map centre
	 * (checkMapScrolling) instead of projecting everything again.
	 */
	private static boolean checkScrolling					= false;
	/**
	 * When true and mapOk, the next onDraw projects every overlay again from geographic
	 * coordinates through recalculateMapObjects.
	 */
	private static boolean recalculateObjects				= false;
	private static boolean showObjects						= true;
	private static boolean showMapPoint						= false;
	private static boolean showFixPoint						= false;
	/**
	 * False while a map file is being opened or cannot be drawn; zoom, map loading, redraw
	 * requests and the object recalculation in onDraw wait for it.
	 */
	private static boolean mapOk							= false;
	private static int mActivePointerId						= INVALID_POINTER_ID;
	/**
	 * Detail level 0 (highest) to 3 (lowest); it decides whether car-route points, direction
	 * arrows and edit-route markers are drawn.
	 */
	private static int mapDetail							= 3;
	/**
	 * gnMapRotation is the requested rotation; onDraw applies it only for raster maps with the
	 * screen locked and rotation enabled, and records what it applied in nMapRotationPrev, which
	 * getMapRotation returns.
	 */
	private static int gnMapRotation						= 0;
	private static int nMapRotationPrev						= 0;
	/**
	 * Border flags last sent with message 217; rasterMapLoaded sets -1 so the next frame always
	 * sends the flags again.
	 */
	private static int dwNextMapFlags						= 0;
	private static int mSelectedX							= 0;
	private static int mSelectedY							= 0;
	/**
	 * Tick counters driven by drawHandler: mSecondCount times a point or item press,
	 * mSecondPoushedCount a map press, and mSecondCountZoom how long the zoom controls have been
	 * shown.
	 */
	private static int mSecondCount							= 0;
	private static int mSecondPoushedCount					= 0;
	private static int mSecondCountZoom						= 0;
	private static int mStartX								= 0;
	private static int mStartY								= 0;
	/**
	 * Canvas size seen by the last onDraw; with viewWidthPrev it lets checkMapWindowChanged detect
	 * a resized drawing area.
	 */
	private static int mMapWindowWidth						= 0;
	private static int mMapWindowHeight						= 0;
	private static int viewWidthPrev						= 0;
	private static int viewWidth							= 0;
	private static int viewHeight							= 0;
	/**
	 * Difference between display and view size, added to view coordinates in messageBoxPointInfo
	 * to place the toast on the screen.
	 */
	private static int displayDx							= 0;
	private static int displayDy							= 0;
	/**
	 * Length of the heading line, so that from any point in the view it reaches past every edge.
	 */
	private static int viewDiagonal							= 0;
	private static int currentPositionDirection				= 0;
	private static int fixPositionIconXY						= 0;
	private static int fixPositionIconDeltaXY				= 0;
	/**
	 * 1 selects the Google MapView, 3 the raster controller, and -1 means no source yet;
	 * mapSourcePrev holds the source that was active before the last change.
	 */
	private static int mapSource							=-1;
	private static int mapSourcePrev						=-1;
	private static int mapGoogleZoom						= 8;
	private static int fromInternetLayer					= 8;
	private static int currentGoToIconDeltaX				= 0;
	private static int currentGoToIconDeltaY				= 0;
	private static int wayPointIconDeltaXY					= 0;
	private static int editRouteIconDeltaX					= 0;
	private static int editRouteIconDeltaY					= 0;
	private static int startRouteIconDeltaX					= 0;
	private static int startRouteIconDeltaY					= 0;
	private static int startRouteDownIconDeltaX				= 0;
	private static int startRouteDownIconDeltaY				= 0;
	private static int finishRouteIconDeltaX				= 0;
	private static int finishRouteIconDeltaY				= 0;
	private static int finishRouteDownIconDeltaX			= 0;
	private static int finishRouteDownIconDeltaY			= 0;
	/**
	 * Counts GPS centring calls toward MAXDETAILINTERVAL; it starts full so that the first locked
	 * GPS centre checks for a better map at once.
	 */
	private static int iGetDetailInterval					= MAXDETAILINTERVAL;
	private static int iScrollBorder						= 0;
	private static int compassCardIconXY					= 0;
	private static int compassCardIconDeltaXY				= 0;
	private static int arrowRouteIconXY						= 0;
	private static int pointRouteIconDeltaXY				= 0;
	private static int currentPositionIconXY				= 0;
	private static int currentPositionIconDeltaXY			= 0;
	private static int fixItemDeltaX						= itemDeltaX;
	private static int fixItemDeltaY						= itemDeltaY;
	/**
	 * itemID is the ID of the DrawItem under the finger, or negative; carRoutePointId indexes
	 * routePointsPath; editRoutePointId indexes editRoutePointsPath and is mapped to editRouteList
	 * through editRoutePointsIndex.
	 */
	private static int itemID								= pntID;
	private static int wptID								= no_ID;
	private static int carRoutePointId						= -1;
	private static int editRoutePointId						= -1;
	private static int editRouteAction						= NO_ACTION;
	/**
	 * Four colours indexed by the colour settings (0 to 3); the open track reads them in reverse
	 * order (3 - index), so it differs from the active track.
	 */
	private static int [] colorList							= new int[4];
	private static int [] colorListHeadingLine				= new int[4];
	private static Handler uiHandler						= null;
	private static Handler dlgHandler						= null;
	/**
	 * Tile-save frames in view pixels: the raster frame is the largest centred square 40 pixels
	 * smaller than the short side, and the Google frame is half that size.
	 */
	private static Rect rectangleTileRect					= new Rect();
	private static Rect rectangleTileRectGoogle				= new Rect();
	/**
	 * Window-pixel positions of markers, each paired with a geographic field below; (-1,-1) means
	 * not yet projected.
	 */
	private static Point currentPositionPoint				= new Point(-1,-1);
	private static Point editRoutePoint						= new Point(-1,-1);
	private static Point fixPositionPoint					= new Point(-1,-1);
	private static Point startRoutePoint					= new Point(-1,-1);
	private static Point finishRoutePoint					= new Point(-1,-1);
	private static Point pointIndicatorPoint				= new Point(-1,-1);
	private static Point currentGoToPoint					= new Point(-1,-1);
	private static Point currentMapPoint					= new Point(-1,-1);
	private static Point currentFixPoint					= new Point(-1,-1);
	/**
	 * Scratch point that holds the start of the current pass while onDraw numbers the passes of a
	 * parallel route.
	 */
	private static Point wptStart							= new Point();
	private static POINT2R pointIndicatorGeog				= new POINT2R();
	private static POINT2R editRoutePointGeog				= new POINT2R();
	private static POINT2R currentPositionGeog				= new POINT2R();
	private static POINT2R fixPositionGeog					= new POINT2R();
	private static POINT2R currentGoToGeog					= new POINT2R();
	/**
	 * centerMapGeog is the live map centre; Prev is the centre at the last projection, used to
	 * compute scroll offsets; Redraw is the centre that tile maps are scrolled back to; Moved is
	 * the centre last reported to the GUI with message 220.
	 */
	private static POINT2R centerMapGeog					= new POINT2R();
	private static POINT2R centerMapGeogPrev				= new POINT2R();
	private static POINT2R centerMapGeogRedraw				= new POINT2R();
	private static POINT2R centerMapGeogMoved				= new POINT2R();
	private static POINT2R currentMapPointGeog				= new POINT2R();
	private static POINT2R currentFixPointGeog				= new POINT2R();
	/**
	 * Geographic bounds of the raster map window, with min not greater than max, passed to the
	 * vector map renderer.
	 */
	private static POINT2R ptGeogWndMin						= new POINT2R();
	private static POINT2R ptGeogWndMax						= new POINT2R();
	/**
	 * Target reused by zoom, centring and map loading; getPointToScroll fills it.
	 */
	private static POINT2R ptToScroll						= new POINT2R();
	/**
	 * A negative value hides the compass; setCompass stores any new reading.
	 */
	private static float compassAzimuth						= -1;
	private static double currentPositionSpeed					= 0.0;
	/**
	 * A heading of -1 means unknown; onDraw draws the running icon and heading line only when the
	 * heading is 0 or more and the speed is above 0.
	 */
	private static double currentPositionHeading					= -1;
	private static double averagePositionHeading					= -1;
	/**
	 * A GPS fix is added to the track only when its time is strictly greater than this value, so
	 * repeated or older fixes are not recorded.
	 */
	private static long lastPositionTime					= 0;
	/**
	 * Number of points in trackActivePath; the path is drawn and shifted only when it has more
	 * than one point.
	 */
	private static long trackActiveSize						= 0;
	private static Bitmap bmpAllPoint						= null;
	private static Bitmap bmpEditRoute						= null;
	private static Bitmap bmpStartRoute						= null;// Start point
	private static Bitmap bmpStartRouteDown					= null;// Start point Down
	private static Bitmap bmpFinishRoute					= null;// Finish point
	private static Bitmap bmpFinishRouteDown				= null;// Finish point Down
	private static Bitmap bmpCompassCard					= null;
	private static Bitmap bmpCompassVizir					= null;
	private static Bitmap bmpGoTo							= null;
	private static Path routePath							= new Path();
	private static Path editRoutePath						= new Path();
	private static Path routeArcPath						= new Path();
	private static Path trackOpenPath						= new Path();
	private static Path trackActivePath						= new Path();
	private static Paint trackPaint							= new Paint();
	private static Paint routePaint							= new Paint();
	private static Paint routeArcPaint						= new Paint();
	private static Paint routeNumberPaint					= new Paint();
	private static Paint editRoutePaint						= new Paint();
	private static Paint headingPaint						= new Paint();
	private static Paint gotoPaint							= new Paint();
	private static Context mContext							= null;
	private static Timer oneSecondTimer						= new Timer();
	private static RouteController routeController			= null;
	private static TrackController trackController			= null;
	private static WayPointController waypointController		= null;
	private static MapRasterController mapRasterController	= null;
	private static MapVectorController mapVectorController	= null;
	private static MapController mapGoogleController		= null;
	private static MapView mapGoogleView					= null;
	/**
	 * Settings saved to and loaded from the working folder's folder file: map name, pixel and
	 * geographic centre, scale and display flags.
	 */
	private static FolderData folderData					= new FolderData();
	private static TrackRecord currentTrackPoint			= new TrackRecord();
	/**
	 * pointsList holds waypoint records and pointsPath their pixels at the same indices; routeList
	 * and routePointsPath hold the route in the same way; editRouteList is the route being edited.
	 */
	private static ArrayList<WayPointRecord> pointsList		= new ArrayList<WayPointRecord>();
	private static ArrayList<WayPointRecord> routeList		= new ArrayList<WayPointRecord>();
	private static ArrayList<WayPointRecord> editRouteList	= new ArrayList<WayPointRecord>();
	private static ArrayList<RectMap> insideMapRectList		= new ArrayList<RectMap>();
	private static ArrayList<Integer> carRoutePointsIndex	= new ArrayList<Integer>();
	/**
	 * For each edit-route marker, the index of its record in editRouteList; points whose
	 * description contains "<skeep>" get no marker, so the two lists can differ in length.
	 */
	private static ArrayList<Integer> editRoutePointsIndex	= new ArrayList<Integer>();
	private static ArrayList<Point> routePointsPath			= new ArrayList<Point>();
	private static ArrayList<Point> editRoutePointsPath		= new ArrayList<Point>();
	private static ArrayList<Point> pointsPath				= new ArrayList<Point>();
	private static ArrayList<ArrowPoint> arrowRoutePath		= new ArrayList<ArrowPoint>();
	/**
	 * gsCurrentMap is the map last loaded; sPreviousMap is what onDraw last saw, so a change
	 * triggers re-centring; sCurrentValidMap is the last map not opened from the internet and is
	 * used to reopen a raster map.
	 */
	private static String sPreviousMap						= "_WORLD_";
	private static String gsCurrentMap						= "_WORLD_";
	private static String sCurrentValidMap					= "_WORLD_";
	private static RouteData editRouteData					= new RouteData();
	/**
	 * Popups for long presses; each variant differs only in its action items, and onTouchEvent
	 * picks one by target type and state.
	 */
	private QuickAction quickActionEditRouteSelectPoint		= null;
	private QuickAction quickActionEditRouteCurrentPoint	= null;
	private QuickAction quickActionEditRouteCurrentPointAdd = null;
	private QuickAction quickActionEditRouteCurrentPointInsert	= null;
	private QuickAction quickActionWayPoint					= null;
	private QuickAction quickActionWayPointCar				= null;
	private QuickAction quickActionWayPointCarRoute			= null;
	private QuickAction quickActionMapPoint					= null;
	private QuickAction quickActionMapPointCar				= null;
	private QuickAction quickActionFixPoint					= null;
	private QuickAction quickActionFixPointCar				= null;
	private QuickAction quickActionFixPosition				= null;
	/**
	 * Action items shared by several popups; their IDs (121 to 201) are dispatched by
	 * quickActionSwitch.
	 */
	private ActionItem infoItem								= new ActionItem(121,		getResources().getString(R.string.menu_info),	getResources().getDrawable(R.drawable.info_icon));
	private ActionItem gotoItem								= new ActionItem(125,		getResources().getString(R.string.menu_goto_here),	getResources().getDrawable(R.drawable.menu_goto_icon));
	private ActionItem saveItem								= new ActionItem(126,		getResources().getString(R.string.menu_save),		getResources().getDrawable(R.drawable.menu_save_icon));
	private ActionItem routeItem							= new ActionItem(133,		getResources().getString(R.string.menu_car_route),	getResources().getDrawable(R.drawable.menu_car_route_icon));
	private ActionItem fixItem								= new ActionItem(127,			getResources().getString(R.string.menu_fix_point),	getResources().getDrawable(R.drawable.fix_icon));
	private ActionItem nothingItem							= new ActionItem(201,		getResources().getString(R.string.menu_nothing),	getResources().getDrawable(R.drawable.menu_cancel_ok_icon));
	/**
	 * The DrawItem hit by the current ACTION_DOWN, or null.
	 */
	private DrawItem itemPoushed 							= null;
	private Vibrator mVibrator 								= null;
	private SecondTimer oneSecond 							= new SecondTimer();
	/**
	 * Drawn in list order after the overlays; hit testing in ACTION_DOWN takes the first visible
	 * item in this order.
	 */
	private ArrayList<DrawItem> drawItems 					= new ArrayList<DrawItem>();
	private ScaleGestureDetector mScaleDetector 			= null;
	private MyMessages messages 							= null;
	/**
	 * Reused for every frame to rotate the position icon and route arrows; the compass builds its
	 * own matrix.
	 */
	private Matrix positionMtx 								= new Matrix();
	private Matrix arrowMtx 								= new Matrix();
	private AdditionalViewController addViewController		= null;
	private FrameLayout mapHolder							= null;
	
	
	
	/**
	 * Stores the handlers and controllers in static fields, so the most recently built view's
	 * collaborators serve every instance; paints, icons and popups are prepared before
	 * changeMapSource runs last.
	 */
	public DrawView(Context context, Handler guiHandle, Handler dialogHandle, MapView googleMap,
					RouteController route, TrackController track, WayPointController waypoint,
					MapRasterController raster, MapVectorController vector,
					String currentMap, int MapSource) {
		super(context);
		mContext = context;
		uiHandler = guiHandle;// Handler from GUI
		dlgHandler = dialogHandle;// Handler from dialogHandle
		// Must come before changeMapSource, because the Google branch uses mapGoogleController.
		setGoogleView(googleMap);
		routeController = route;
		trackController = track;
		waypointController = waypoint;
		mapRasterController = raster;
		mapVectorController = vector;
		
		setFocusable(true);
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		// The first tick comes after 1 ms, then one every 1000 ms; the timer is static and shared,
		// so each view replaces its task when attached and cancels it when detached.
		oneSecondTimer.scheduleAtFixedRate(oneSecond, MSG_ONE_SECOND , MSG_ONE_SECOND * 1000);// tick every second
		
		messages = new MyMessages(mContext, guiHandle);
	
		// Four opaque ARGB colours for tracks and routes; the heading-line list differs only in
		// its third entry.
		colorList[0] = 0xFFFF0000 ;
		colorList[1] = 0xFFFF7D01 ;
		colorList[2] = 0xFF00FF00 ;
		colorList[3] = 0xFF0000FF ;
		colorListHeadingLine[0] = 0xFFFF0000 ;
		colorListHeadingLine[1] = 0xFFFF7D01 ;
		colorListHeadingLine[2] = 0xFF209429 ;
		colorListHeadingLine[3] = 0xFF0000FF ;
		
		bmpAllPoint = BitmapFactory.decodeResource(this.getResources(),Icons.wptAll);
		bmpGoTo = BitmapFactory.decodeResource(this.getResources(), Icons.pointGoTo);
		bmpEditRoute = BitmapFactory.decodeResource(this.getResources(), Icons.pointAddGoto);
		bmpStartRoute = BitmapFactory.decodeResource(this.getResources(), Icons.pointStart);
		bmpFinishRoute = BitmapFactory.decodeResource(this.getResources(), Icons.pointFinish);
		bmpStartRouteDown = BitmapFactory.decodeResource(this.getResources(), Icons.pointStartDown);
		bmpFinishRouteDown = BitmapFactory.decodeResource(this.getResources(), Icons.pointFinishDown);

		// Picks the larger compass bitmaps on big screens.
		if (Vodilka.gbScreenSizeBig) {
			bmpCompassCard = BitmapFactory.decodeResource(this.getResources(), R.drawable.compass_card_500);
			bmpCompassVizir = BitmapFactory.decodeResource(this.getResources(), R.drawable.compass_vizir_500);
		} else {
			bmpCompassCard = BitmapFactory.decodeResource(this.getResources(), R.drawable.compass_card_300);
			bmpCompassVizir = BitmapFactory.decodeResource(this.getResources(), R.drawable.compass_vizir_300);
		}
		// Half sizes used to centre bitmaps on a point; a 64-pixel icon, for example, is drawn 32
		// pixels up and left of its point.
		compassCardIconXY = bmpCompassCard.getWidth();
		compassCardIconDeltaXY = compassCardIconXY >> 1;
		arrowRouteIconXY = Icons.bmpArrowRoute.getWidth();
		pointRouteIconDeltaXY = Icons.bmpPointRoute.getWidth()/2;
		currentPositionIconXY = Icons.bmpCurPositionRun.getWidth();
		currentPositionIconDeltaXY = currentPositionIconXY / 2;
		fixPositionIconDeltaXY = fixPositionIconXY / 2;
		fixPositionIconXY = Icons.bmpFixPosition.getWidth();
		fixPositionIconDeltaXY = fixPositionIconXY / 2;
		wayPointIconDeltaXY = Icons.bmpWayPoint.getWidth() >> 1;
		currentGoToIconDeltaX = bmpGoTo.getWidth() >> 1;
		// The go-to and edit icons are anchored at their horizontal centre and
		// Icons.deltaCenterPosition pixels above their bottom edge, so their tip sits on the
		// point.
		currentGoToIconDeltaY = bmpGoTo.getHeight() - Icons.deltaCenterPosition;
		editRouteIconDeltaX = bmpEditRoute.getWidth() >> 1;
		editRouteIconDeltaY = bmpEditRoute.getHeight() - Icons.deltaCenterPosition;
		// The start flag is drawn to the left of its point and the finish flag to the right; the
		// Down variants hang below the point, and onDraw uses them when the go-to target is on the
		// same spot.
		startRouteIconDeltaX = bmpGoTo.getWidth() - Icons.deltaCenterPosition;
		startRouteIconDeltaY = bmpStartRoute.getHeight() - Icons.deltaCenterPosition;
		finishRouteIconDeltaX = Icons.deltaCenterPosition;
		finishRouteIconDeltaY = bmpFinishRoute.getHeight() - Icons.deltaCenterPosition;
		startRouteDownIconDeltaX = bmpGoTo.getWidth() - Icons.deltaCenterPosition;
		startRouteDownIconDeltaY = Icons.deltaCenterPosition;
		finishRouteDownIconDeltaX = Icons.deltaCenterPosition;
		finishRouteDownIconDeltaY = Icons.deltaCenterPosition;

		// track
		trackPaint.setDither(true);
		trackPaint.setAntiAlias(true);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeJoin(Paint.Join.ROUND);
		trackPaint.setStrokeCap(Paint.Cap.ROUND);
		trackPaint.setStrokeWidth(5);
		// route
		routePaint.setDither(true);
		routePaint.setAntiAlias(true);
		routePaint.setStyle(Paint.Style.STROKE);
		routePaint.setStrokeJoin(Paint.Join.ROUND);
		routePaint.setStrokeCap(Paint.Cap.ROUND);
		routePaint.setStrokeWidth(gotoLineWidth);
		// arcs of the parallel route
		routeArcPaint.setDither(true);
		routeArcPaint.setAntiAlias(true);
		routeArcPaint.setStyle(Paint.Style.STROKE);
		routeArcPaint.setStrokeJoin(Paint.Join.ROUND);
		routeArcPaint.setStrokeCap(Paint.Cap.ROUND);
		routeArcPaint.setStrokeWidth(3);
		// edited route
		editRoutePaint.setDither(true);
		editRoutePaint.setAntiAlias(true);
		editRoutePaint.setStyle(Paint.Style.STROKE);
		editRoutePaint.setStrokeJoin(Paint.Join.ROUND);
		editRoutePaint.setStrokeCap(Paint.Cap.ROUND);
		editRoutePaint.setStrokeWidth(gotoLineWidth);
		editRoutePaint.setColor(0xFFF05ABD);
		// numbers of the parallel route
		routeNumberPaint.setAntiAlias(true);
		routeNumberPaint.setTextAlign(Paint.Align.CENTER);
		routeNumberPaint.setColor(colorList[Flags.colorSettings.routeColorIndex]);
		routeNumberPaint.setTextSize(35);
		routeNumberPaint.setStrokeWidth(2);
		routeNumberPaint.setStyle(Paint.Style.STROKE);
		// goto line
		gotoPaint.setDither(true);
		gotoPaint.setAntiAlias(true);
		gotoPaint.setColor(0xFFFF0000);
		gotoPaint.setStyle(Paint.Style.STROKE);
		gotoPaint.setStrokeCap(Paint.Cap.ROUND);
		gotoPaint.setStrokeWidth(gotoLineWidth);
		// Dash of 10 pixels, gap of 40, phase 10.
		DashPathEffect dashPath = new DashPathEffect(new float[]{gotoLineWidth, 4*gotoLineWidth}, gotoLineWidth);
		gotoPaint.setPathEffect(dashPath);
		// heading line
		headingPaint.setDither(true);
		headingPaint.setAntiAlias(false);
		headingPaint.setStyle(Paint.Style.STROKE);
		headingPaint.setStrokeCap(Paint.Cap.ROUND);
		headingPaint.setStrokeWidth(5);
		
		// Reapplies the stored satellite and zoom settings to a new Google view; setGoogleZoom
		// changes the controller's zoom only when the source is already 1.
		setSatelliteGoogleMap(satelliteGoogleMap);
		setGoogleZoom(mapGoogleZoom);

		createQuickActionWayPoint();
		createQuickActionMapPoint();
		createQuickActionFixPoint();
		createQuickActionFixPosition();
		createQuickActionEditRoutePoint();
		// Both names start at the given map; with directMake true, changeMapSource opens no file
		// itself.
		gsCurrentMap = currentMap;
		sCurrentValidMap = currentMap;
		changeMapSource(MapSource, true);
	}
	
	/**
	 * Without these, onDraw does not forward the point indicator position.
	 */
	public void setAdditionalViewController(AdditionalViewController controller, FrameLayout mapParent) {
		addViewController = controller;
		mapHolder = mapParent;
	}
	
	/**
	 * The Google view is disabled and has no built-in zoom controls, because this view handles all
	 * touches and drives the zoom and scrolling through mapGoogleController.
	 */
	private void setGoogleView(MapView googleMap) {
		mapGoogleView = googleMap;
		if (mapGoogleView != null) {
			mapGoogleView.setClickable(true);
			mapGoogleView.setBuiltInZoomControls(false);
			mapGoogleView.setEnabled(false);
			mapGoogleController = mapGoogleView.getController();
		} else {
			mapGoogleController = null;
		}
	}
	
	public boolean isCurrentPosition() {
		return showCurrentPosition;
	}
	
	public boolean isMapPoint() {
		return showMapPoint;
	}
	
	public boolean isFixPoint() {
		return showFixPoint;
	}

	public boolean isZoomViszible() {
		return mZoomVisible;
	}
	
	public void setFromInternetLayer(int iLayer) {
		fromInternetLayer = iLayer;
	}
	
	/**
	 * Redraws only when the reading changes and a map can be drawn.
	 */
	public void setCompass(float azimuth) {
		if (compassAzimuth != azimuth) {
			compassAzimuth = azimuth;
			if (mapOk) {
				invalidate();
			}
		}
	}
	
	/**
	 * Only stored; onDraw applies it.
	 */
	public void setMapRotation(int nMapRotation) {
		gnMapRotation = nMapRotation;
	}
	
	public int getMapRotation() {
		return nMapRotationPrev;
	}
	
	/* geographic corners of the tile rectangle */
	public void getRectangleTile(POINT2R ptGeogMin, POINT2R ptGeogMax) {
		if (mapSource == 3) {
			ptGeogMin.set(mapRasterController.MapToGeog(mapRasterController.WndToMap(
					new Point(rectangleTileRect.left, rectangleTileRect.top))));
			ptGeogMax.set(mapRasterController.MapToGeog(mapRasterController.WndToMap(
					new Point(rectangleTileRect.right, rectangleTileRect.bottom))));
		} else
			if (mapGoogleView != null) {
				GeoPoint ptGoogle;
				Projection projection = mapGoogleView.getProjection();
				ptGoogle = projection.fromPixels(rectangleTileRectGoogle.left, rectangleTileRectGoogle.top);
				ptGeogMin.set(ptGoogle);
				ptGoogle = projection.fromPixels(rectangleTileRectGoogle.right, rectangleTileRectGoogle.bottom);
				ptGeogMax.set(ptGoogle);
			}
	}
	
	/**
	 * Attaches the vector controller to the raster controller, then opens the file like any other
	 * map.
	 */
	public void setVectorMap(String fileName) {
		if (mapRasterController != null) {
			mapRasterController.setMapVectorController(mapVectorController);
			setCurrentMap(fileName);
		}
	}

	/**
	 * Does nothing for the map already loaded; otherwise it switches to the raster source so the
	 * controller is sized for the view, and leaves mapOk false until rasterMapLoaded or
	 * rasterMapNoLoaded runs.
	 */
	public void setCurrentMap(String fileName) {
		if (!fileName.equals(gsCurrentMap)) {
			mapOk = false;
			if (mapRasterController != null) {
				if (mapSource != 3) {
					changeMapSource(3, true);
				}
				if (!mapRasterController.OpenMapFile(fileName)) {
					messageBoxError(R.string.error_map_too_big);
				}
			}
		}
	}
	
	public boolean isDefaultMap() {
		// True only for the raster source showing the controller's default map.
		return mapSource == 3 && mapRasterController.IsDefaultMap();
	}
	
	public String getCurrentMap() {
		return sCurrentValidMap;
	}
	
	/**
	 * For internet maps, the folder part of the last valid map path; otherwise the controller's
	 * working folder.
	 */
	public String getWorkingFolder() {
		return Vodilka.gbFromInternet ? FormaTer.getPathOnly(sCurrentValidMap) : mapRasterController.getWorkingFolder(); 
	}

	/**
	 * Saves the current folder's state, switches folders, then tries the folder file; a load
	 * result of 0 means nothing, and 2 means full settings whose negative values leave the global
	 * flags unchanged. Emptying lastFolder marks success; with load set, the saved map and start
	 * scale are applied. Without a folder file, it falls back to the general map of the folder. If
	 * nothing loads, the previous folder is restored and an error is shown.
	 */
	public void changeWorkingFolder(String folderFileName, boolean load) {
		if (mapRasterController != null) {
			rasterFolderSave();
			String lastFolder = mapRasterController.getWorkingFolder();
			mapRasterController.changeWorkingFolder(folderFileName);
			FolderFile folderFile = new FolderFile(folderFileName, true);
			if (folderFile.isOpen()) {
				FolderData currentFolder = new FolderData();
				int loaded = folderFile.Load(currentFolder);
				if (loaded != 0) {
					folderData.set(currentFolder);
					if (loaded == 2) {// folder settings are complete
						if (folderData.getMapRotation() >= 0) {
							Vodilka.gbMapRotation = folderData.getMapRotation() > 0;
						}
						if (folderData.getShowHeadingLine() >= 0) {
							Vodilka.gbShowHeadingLine = folderData.getShowHeadingLine() > 0;
						}
						if (folderData.getNavy() >= 0) {
							Vodilka.gbNavy = folderData.getNavy() > 0;
						}
						bNeedCenterMapOfNewFolder = true;
					}
					lastFolder = "";
					if (load) {
						setCurrentMap(currentFolder.getFileName());
						mapRasterController.SetStartScale(folderData.getScale());
					}
				}
			} else
				if (mapRasterController.isMapInFolder()) {// load maps without folder file
					String generalMap = mapRasterController.getAbsoluteGeneralMap(null);
					if (generalMap != null && !generalMap.isEmpty()) {
						lastFolder = "";
						setCurrentMap(generalMap);
					} 
				} 
			if (!lastFolder.isEmpty()) {// nothing loaded: restore the previous folder
				mapRasterController.changeWorkingFolder(lastFolder);
				messageBoxError(R.string.no_map_in_folder);
			}
		}
	}

	
	public void setRecalculateObjects() {
		recalculateObjects = true;
	}
	
	/**
	 * Does nothing when the source is unchanged or there is no raster controller. The centre is
	 * read from the outgoing source first (when an earlier source exists and it was not 1), so the
	 * new source can open at the same place.
	 */
	public void changeMapSource(int mapSourceNew, boolean directMake) {
		if (mapRasterController != null && mapSource != mapSourceNew) {
			if (mapSourcePrev >= 0 && mapSourcePrev != 1) {
				getCurrentMapCenterGeog();
			}
			mapSourcePrev = mapSource;
			mapSource = mapSourceNew;
			switch (mapSource) {
				case 1:
					// Message 216 is sent here; after the switch the code falls through to closing
					// the raster map and showing the Google view.
					uiHandler.sendEmptyMessage(216);
					break;
				// The raster case returns early: the Google view stays visible until
				// rasterMapLoaded hides it, so a failed raster load can return to Google.
				case 3:
					if (viewWidth > 0 && viewHeight > 0) {
						mapRasterController.InitialisationMap(viewWidth, viewHeight);
					}
					// With directMake false, the last valid raster map is reopened here.
					if (!directMake) {
						mapOk = false;
						if (!mapRasterController.OpenMapFile(sCurrentValidMap)) {
							messageBoxError(R.string.error_map_too_big);
						}
						recalculateObjects = true;
					}
					return;
				default:
					break;
			}
			// Runs for the Google source and any other non-raster value: the raster state is saved
			// and the raster map closed.
			rasterMapClose();
			recalculateObjects = true;
			if (mapGoogleView != null) {
				mapGoogleView.setVisibility(View.VISIBLE);
				mapGoogleView.setSatellite(satelliteGoogleMap);
				mapGoogleController.setZoom(mapGoogleZoom);
				// Re-centres the Google map on the last known centre so the switch keeps the
				// viewed area.
				if (centerMapGeog.isValid()) {
					centerToGeogPosition(centerMapGeog, false);
				}
				invalidate();
				mapOk = true;
			}
		}
	}
	
	/**
	 * Returns false only when there is no raster controller; saves only when the controller
	 * reports it is ready. The geographic centre is stored only for a calibrated map, and flags
	 * are stored as 1 or 0 to match the "> 0" test in changeWorkingFolder.
	 */
	public boolean rasterFolderSave() {
		boolean bRet = true;
		if (mapRasterController != null) {
			if (mapRasterController.isReadyToSaveFolder()) {  
				folderData.setFileName(mapRasterController.getCurrentMap());
				folderData.setCenterX(mapRasterController.GetMapBmpCenterX());
				folderData.setCenterY(mapRasterController.GetMapBmpCenterY());
				folderData.setScale(mapRasterController.GetScale());
				if (mapRasterController.IsCalibrated()) {
					folderData.setCenterLat(centerMapGeog.lat);
					folderData.setCenterLon(centerMapGeog.lon);
				}
				folderData.setMapRotation(Vodilka.gbMapRotation ? 1 : 0);
				folderData.setShowHeadingLine(Vodilka.gbShowHeadingLine ? 1 : 0);
				folderData.setNavy(Vodilka.gbNavy ? 1 : 0);
				FolderFile folderFile = new FolderFile(mapRasterController.getWorkingFolder(), false);
				if (folderFile.isOpen()) {
					folderFile.Save(folderData);
				}
			} 
		} else {
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Closes the raster map only when a controller exists.
	 */
	public void rasterMapClose() {
		if (rasterFolderSave()) {
			mapRasterController.close();
		} 
	}
	
	/* raster map has been loaded */
	public void rasterMapLoaded(boolean needInvalidate) {
		if (mapSource != 3) {
			changeMapSource(3, true);
		}
		// -1 never equals real border flags, so SetGoButtons sends them again on the next frame.
		dwNextMapFlags = -1;
		mFirstTrackPoint = false;
		// Hides the Google view only now that a raster map has loaded.
		if (mapSourcePrev == 1 && mapGoogleView != null) {
			mapGoogleView.setVisibility(View.GONE);// close google
			mapSourcePrev = -1;
		}
		mapOk = true;
		mapRasterController.SetNewBmpMap();
		mapRasterController.SetMapChanged();
		gsCurrentMap = mapRasterController.getCurrentMap();
		// A map opened from internet tiles is not remembered as the valid map to reopen.
		if (!Vodilka.gbFromInternet && !Vodilka.gbMapCreateFromInternet
				&& !gsCurrentMap.isEmpty()) {
			sCurrentValidMap = gsCurrentMap;
		}
		recalculateObjects = true;
		if (needInvalidate) {
			// A new folder applies its saved scale, centre and pixel centre; otherwise the map is
			// centred on the current position or the last centre.
			if (bNeedCenterMapOfNewFolder) {
				bNeedCenterMapOfNewFolder = false;
				mapRasterController.SetScale(folderData.getScale());
				if (!noFolderCenter) {
					setCurrentMapCenterGeog(folderData.getCenterLat(), folderData.getCenterLon());
				}
				mapRasterController.RefreshMap(folderData.getCenterX(), folderData.getCenterY());
				invalidate();
			} else {
				centerToLastPosition(true);
			}
		}
		noFolderCenter = false;
	}
	
	/* raster map has not been loaded */
	public void rasterMapNoLoaded() {
		if (mapSourcePrev == 1 && mapGoogleView != null) {// return to Google map
			changeMapSource(1, true);
		}
		mapOk = true;
		bNeedCenterMapOfNewFolder = false;
	}
	
	public boolean isMapOk() {
		return mapOk;
	}
	
	/**
	 * Builds three waypoint popups: plain, one that adds the car-route item, and one for car-route
	 * points that uses message 252 and the all-points icon. Every popup's dismiss sends -1 to the
	 * dialog handler.
	 */
	private void createQuickActionWayPoint() {

		infoItem.setSticky(true);
		quickActionWayPoint = new QuickAction(mContext, 1);
		quickActionWayPoint.addActionItem(infoItem);
		quickActionWayPoint.addActionItem(gotoItem);
		quickActionWayPoint.addActionItem(fixItem);
		quickActionWayPoint.addActionItem(nothingItem);
		quickActionWayPoint.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				quickActionSwitch(actionId, wptID, 251, Icons.intWayPoint[Flags.colorSettings.wayPointColorIndex]);
			}
		});
		quickActionWayPoint.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				dlgHandler.sendEmptyMessage(-1);
			}
		});

		quickActionWayPointCar = new QuickAction(mContext, 1);
		quickActionWayPointCar.addActionItem(infoItem);
		quickActionWayPointCar.addActionItem(gotoItem);
		quickActionWayPointCar.addActionItem(routeItem);
		quickActionWayPointCar.addActionItem(fixItem);
		quickActionWayPointCar.addActionItem(nothingItem);
		quickActionWayPointCar.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				quickActionSwitch(actionId, wptID, 251, Icons.intWayPoint[Flags.colorSettings.wayPointColorIndex]);
			}
		});
		quickActionWayPointCar.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				dlgHandler.sendEmptyMessage(-1);
			}
		});
	
		quickActionWayPointCarRoute = new QuickAction(mContext, 1);
		quickActionWayPointCarRoute.addActionItem(infoItem);
		quickActionWayPointCarRoute.addActionItem(gotoItem);
		quickActionWayPointCarRoute.addActionItem(nothingItem);
		quickActionWayPointCarRoute.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				quickActionSwitch(actionId, wptID, 252, Icons.wptAll);
			}
		});
		quickActionWayPointCarRoute.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				dlgHandler.sendEmptyMessage(-1);
			}
		});

	}
	
	/**
	 * Map-point popups add a save item; the car variant also offers the car route.
	 */
	private void createQuickActionMapPoint() {

		infoItem.setSticky(true);
		quickActionMapPoint = new QuickAction(mContext, 1);
		quickActionMapPoint.addActionItem(infoItem);
		quickActionMapPoint.addActionItem(gotoItem);
		quickActionMapPoint.addActionItem(saveItem);
		quickActionMapPoint.addActionItem(fixItem);
		quickActionMapPoint.addActionItem(nothingItem);
		quickActionMapPoint.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				quickActionSwitch(actionId, mapID, 255, Icons.intMapPoint[Flags.colorSettings.mapPointColorIndex]);
			}
		});
		quickActionMapPoint.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				dlgHandler.sendEmptyMessage(-1);
			}
		});

		quickActionMapPointCar = new QuickAction(mContext, 1);
		quickActionMapPointCar.addActionItem(infoItem);
		quickActionMapPointCar.addActionItem(gotoItem);
		quickActionMapPointCar.addActionItem(saveItem);
		quickActionMapPointCar.addActionItem(fixItem);
		quickActionMapPointCar.addActionItem(routeItem);
		quickActionMapPointCar.addActionItem(nothingItem);
		quickActionMapPointCar.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				quickActionSwitch(actionId, mapID, 255, Icons.intMapPoint[Flags.colorSettings.mapPointColorIndex]);
			}
		});
		quickActionMapPointCar.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				dlgHandler.sendEmptyMessage(-1);
			}
		});

	}
	
	/**
	 * Fix-point popups offer save but not "fix", since the point is already fixed.
	 */
	private void createQuickActionFixPoint() {

		infoItem.setSticky(true);
		quickActionFixPoint = new QuickAction(mContext, 1);
		quickActionFixPoint.addActionItem(infoItem);
		quickActionFixPoint.addActionItem(gotoItem);
		quickActionFixPoint.addActionItem(saveItem);
		quickActionFixPoint.addActionItem(nothingItem);
		quickActionFixPoint.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				quickActionSwitch(actionId, fixID, 256, Icons.intFixPoint[Flags.colorSettings.fixPointColorIndex]);
			}
		});
		quickActionFixPoint.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				dlgHandler.sendEmptyMessage(-1);
			}
		});

		quickActionFixPointCar = new QuickAction(mContext, 1);
		quickActionFixPointCar.addActionItem(infoItem);
		quickActionFixPointCar.addActionItem(gotoItem);
		quickActionFixPointCar.addActionItem(saveItem);
		quickActionFixPointCar.addActionItem(routeItem);
		quickActionFixPointCar.addActionItem(nothingItem);
		quickActionFixPointCar.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				quickActionSwitch(actionId, fixID, 256, Icons.intFixPoint[Flags.colorSettings.fixPointColorIndex]);
			}
		});
		quickActionFixPointCar.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				dlgHandler.sendEmptyMessage(-1);
			}
		});

	}
	
	/**
	 * One popup for the fixed position; its fix item moves the fixed position into the fix point.
	 */
	private void createQuickActionFixPosition() {

		infoItem.setSticky(true);
		quickActionFixPosition = new QuickAction(mContext, 1);
		quickActionFixPosition.addActionItem(infoItem);
		quickActionFixPosition.addActionItem(gotoItem);
		quickActionFixPosition.addActionItem(saveItem);
		quickActionFixPosition.addActionItem(fixItem);
		quickActionFixPosition.addActionItem(nothingItem);
		quickActionFixPosition.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				quickActionSwitch(actionId, fpsID, 257, Icons.intFixPosition[Flags.colorSettings.positionColorIndex]);
			}
		});
		quickActionFixPosition.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				dlgHandler.sendEmptyMessage(-1);
			}
		});

	}
	
	/**
	 * The edit-route popups use their own items; nothingItem here is a local with ID 201, which
	 * editRouteAction ignores apart from recalculating the cursor pixel.
	 */
	private void createQuickActionEditRoutePoint() {

		ActionItem selectItem	= new ActionItem(128,	getResources().getString(R.string.menu_select),	getResources().getDrawable(R.drawable.menu_goto_icon));
		ActionItem deleteItem	= new ActionItem(129,	getResources().getString(R.string.menu_delete),	getResources().getDrawable(R.drawable.menu_close_icon));
		ActionItem addItem		= new ActionItem(130,		getResources().getString(R.string.menu_add),	getResources().getDrawable(R.drawable.menu_add_route_icon));
		ActionItem insertItem	= new ActionItem(131,	getResources().getString(R.string.menu_insert),	getResources().getDrawable(R.drawable.menu_insert_route_icon));
		ActionItem moveItem		= new ActionItem(132,	getResources().getString(R.string.menu_move),	getResources().getDrawable(R.drawable.menu_move_point_icon));
		ActionItem nothingItem	= new ActionItem(201,	getResources().getString(R.string.menu_nothing),	getResources().getDrawable(R.drawable.menu_cancel_ok_icon));

		quickActionEditRouteSelectPoint = new QuickAction(mContext, 1);
		quickActionEditRouteSelectPoint.addActionItem(selectItem);
		quickActionEditRouteSelectPoint.addActionItem(nothingItem);
		quickActionEditRouteSelectPoint.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				editRouteAction(actionId);
			}
		});
		quickActionEditRouteSelectPoint.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				dlgHandler.sendEmptyMessage(-1);
			}
		});

		// Full menu for the cursor point; the Add variant omits insert and the Insert variant
		// omits add. onTouchEvent shows the Insert variant while in add mode and the Add variant
		// while in insert mode, so the active mode is never offered again.
		quickActionEditRouteCurrentPoint = new QuickAction(mContext, 1);
		quickActionEditRouteCurrentPoint.addActionItem(deleteItem);
		quickActionEditRouteCurrentPoint.addActionItem(addItem);
		quickActionEditRouteCurrentPoint.addActionItem(insertItem);
		quickActionEditRouteCurrentPoint.addActionItem(moveItem);
		quickActionEditRouteCurrentPoint.addActionItem(nothingItem);
		quickActionEditRouteCurrentPoint.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				editRouteAction(actionId);
			}
		});
		quickActionEditRouteCurrentPoint.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				dlgHandler.sendEmptyMessage(-1);
			}
		});

		quickActionEditRouteCurrentPointAdd = new QuickAction(mContext, 1);
		quickActionEditRouteCurrentPointAdd.addActionItem(deleteItem);
		quickActionEditRouteCurrentPointAdd.addActionItem(addItem);
		quickActionEditRouteCurrentPointAdd.addActionItem(moveItem);
		quickActionEditRouteCurrentPointAdd.addActionItem(nothingItem);
		quickActionEditRouteCurrentPointAdd.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				editRouteAction(actionId);
			}
		});
		quickActionEditRouteCurrentPointAdd.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				dlgHandler.sendEmptyMessage(-1);
			}
		});

		quickActionEditRouteCurrentPointInsert = new QuickAction(mContext, 1);
		quickActionEditRouteCurrentPointInsert.addActionItem(deleteItem);
		quickActionEditRouteCurrentPointInsert.addActionItem(insertItem);
		quickActionEditRouteCurrentPointInsert.addActionItem(moveItem);
		quickActionEditRouteCurrentPointInsert.addActionItem(nothingItem);
		quickActionEditRouteCurrentPointInsert.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				editRouteAction(actionId);
			}
		});
		quickActionEditRouteCurrentPointInsert.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				dlgHandler.sendEmptyMessage(-1);
			}
		});

	}
	
	/**
	 * Maps a popup item to an action: info (253), go-to with the popup's own message, save (250)
	 * and car route (258) all go through sendWayPointMessage. "Fix" copies the point into
	 * currentFixPointGeog, clearing the fixed position or map point it came from, then notifies
	 * the GUI with 209 for waypoints or 208 otherwise.
	 */
	private void quickActionSwitch(int actionId, Integer pointId, int messageId, int intPicture) {
		switch (actionId) {
			case 121:// info
				sendWayPointMessage(pointId, 253, intPicture);
				break;
			case 125:// go to
				sendWayPointMessage(pointId, messageId, 0);
				break;
			case 126:// save
				sendWayPointMessage(pointId, 250, 0);
				break;
			case 133:// car route
				sendWayPointMessage(pointId, 258, 0);
				break;
			case 127:// fix point
				// pointId is an Integer and is unboxed here; zero or more is a pointsList index.
				if (pointId > -1) {
					currentFixPointGeog.set(pointsList.get(pointId).ptGeog);
				} else
					switch(pointId) {
						case fpsID:
							currentFixPointGeog.set(fixPositionGeog);
							fixPositionGeog.clear();
							break;
						default:
							currentFixPointGeog.set(currentMapPointGeog);
							currentMapPointGeog.clear();
							break;
					}
				recalculatePoints();
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(pointId > -1 ? 209 : 208);
				}
				invalidate();
				break;
			default:
				break;
		}
	}

	/**
	 * Stored statically so that a later Google view gets the same mode.
	 */
	public void setSatelliteGoogleMap(boolean set) {
		satelliteGoogleMap = set;
		if (mapGoogleView != null) {
			mapGoogleView.setSatellite(satelliteGoogleMap);
		}
	}
	public boolean getSatelliteGoogleMap() {
		return satelliteGoogleMap;
	}
	
	/**
	 * Always stored; pushed to the controller only while the Google source is active.
	 */
	public void setGoogleZoom(int iZoomGoogleMap) {
		mapGoogleZoom = iZoomGoogleMap;
		if (mapSource == 1) {
			mapGoogleController.setZoom(iZoomGoogleMap);
		}
	}
	
	public int getGoogleZoom() {
		return mapGoogleZoom;
	}
	
	/**
	 * Returns 1 when there is no raster controller.
	 */
	public double getRasterZoom() {
		return mapRasterController != null ? mapRasterController.GetScale() : 1;
	}

	public boolean isEditCarRoute() {
		return bIsEditCarRoute;
	}
	
  	/**
  	 * Drops every overlay and the edit route but keeps the position, marker points and the map
  	 * itself.
  	 */
  	public void clear() {
  		editRouteClear();
  		drawItems.clear();
  		routePath.reset();
  		routeArcPath.reset();
  		trackOpenPath.reset();
  		trackActivePath.reset();
  		trackActiveSize = 0;
  		pointsList.clear();
  		pointsPath.clear();
  		routeList.clear();
  		routePointsPath.clear();
  		carRoutePointsIndex.clear();
  		carRoutePointId = no_ID;
  		arrowRoutePath.clear();
  		insideMapRectList.clear();
  		mFirstTrackPoint = false;
  	}
  	
	/**
	 * Resets the edit route to empty, with no cursor, no pending mode and car mode off.
	 */
	private void editRouteClear() {
		bIsEditCarRoute = false;
		editRoutePath.reset();
		editRouteList.clear();
		editRoutePointsPath.clear();
		editRoutePointsIndex.clear();
		showEditRoute = false;  
		editRoutePointId = no_ID;
		editRouteAction = NO_ACTION;
		editRouteData.clear();
		editRoutePointGeog.clear();
	}
	
	public void reDraw() {
		invalidate();
	}
	
	/**
	 * A cancelled TimerTask cannot be scheduled again, so a new task replaces the old one on the
	 * shared timer.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		oneSecond.cancel();
		oneSecond = new SecondTimer();
		oneSecondTimer.scheduleAtFixedRate(oneSecond, MSG_ONE_SECOND , MSG_ONE_SECOND * 1000);// tick every second
	}
	
	/**
	 * Also removes pending ticks from the handler, so the press and zoom counters stop while the
	 * view is detached.
	 */
	@Override
	protected void onDetachedFromWindow() {
		oneSecond.cancel();
		oneSecondTimer.purge();
		drawHandler.removeMessages(MSG_ONE_SECOND);
		super.onDetachedFromWindow();
	}
	
	/**
	 * Records the size and screen offsets, dismisses every popup whose anchor is now stale,
	 * resizes the raster map, places fixed items and requests a full recalculation. For a 480x800
	 * view the raster frame is (20,180,460,620) and the Google frame (130,290,350,510).
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		displayDx = Vodilka.displayWidth - viewWidth;
		displayDy = Vodilka.displayHeight - viewHeight;
		viewDiagonal = (int) Math.sqrt(w*w + h*h);
		if (viewWidth > 320 && viewHeight > 320) {
			fixItemDeltaX = itemDeltaX;
			fixItemDeltaY = itemDeltaY;
		} else {
			fixItemDeltaX = itemDeltaX >> 1;
			fixItemDeltaY = itemDeltaY >> 1;
		}
		if (quickActionWayPoint != null) {
			quickActionWayPoint.dismiss();
		}
		if (quickActionWayPointCar != null) {
			quickActionWayPointCar.dismiss();
		}
		if (quickActionWayPointCarRoute != null) {
			quickActionWayPointCarRoute.dismiss();
		}
		if (quickActionMapPoint != null) {
			quickActionMapPoint.dismiss();
		}
		if (quickActionMapPointCar != null) {
			quickActionMapPointCar.dismiss();
		}
		if (quickActionFixPoint != null) {
			quickActionFixPoint.dismiss();
		}
		if (quickActionFixPointCar != null) {
			quickActionFixPointCar.dismiss();
		}
		if (quickActionEditRouteSelectPoint != null) {
			quickActionEditRouteSelectPoint.dismiss();
		}
		if (quickActionEditRouteCurrentPoint != null) {
			quickActionEditRouteCurrentPoint.dismiss();
		}
		if (quickActionEditRouteCurrentPointAdd != null) {
			quickActionEditRouteCurrentPointAdd.dismiss();
		}
		if (quickActionEditRouteCurrentPointInsert != null) {
			quickActionEditRouteCurrentPointInsert.dismiss();
		}
		
		if (mapRasterController != null) {
			mapRasterController.InitialisationMap(viewWidth, viewHeight);
		}
		recalculateFixedPosition();
		recalculateObjects = true;
		
		int drawMin = Math.min(viewWidth, viewHeight) - 40;
		int dx  = (viewWidth  - drawMin)/2;
		int dy = (viewHeight - drawMin)/2;
		rectangleTileRect.set(dx, dy, viewWidth - dx, viewHeight - dy);
		drawMin /= 2;// Google rectangle is half as large
		dx = (viewWidth  - drawMin)/2;
		dy = (viewHeight - drawMin)/2;
		rectangleTileRectGoogle.set(dx, dy, viewWidth - dx, viewHeight - dy);
		
	}
	
	/**
	 * Clears the flag first, records the centre as the baseline for later scroll offsets, then
	 * projects every overlay. Waypoints are fetched from the controller only while the list is
	 * empty, and the current position is re-projected without adding a track point (time 0, flag
	 * false).
	 */
	private void recalculateMapObjects() {
		recalculateObjects = false;
		centerMapGeogPrev.set(centerMapGeog);
		recalculateRoutePath();
		recalculateEditRoutePath();
		recalculateTrackOpenPath();
		recalculateTrackActivePath();
		recalculatePoints();
		recalculateEditRoutePoint();
		recalculateInsideMapRectList();
		if (pointsList.isEmpty()) {
			setPointsPath();
		} else {
			recalculatePointsPath();
		}
		setCurrentPositionGeog(currentPositionGeog, currentPositionSpeed, currentPositionHeading, averagePositionHeading, currentPositionDirection, 0, false);
		
	}
	
	/**
	 * Repositions items that use a placement flag; items with flag 0 keep their coordinates.
	 */
	private void recalculateFixedPosition() {
		int iPosition;
		for (DrawItem item : drawItems) {
			iPosition = item.getPositionFlag();
			if (iPosition != 0) {
				setItemFixPosition(item, iPosition);
			}
		} 
	}
	
	/**
	 * Projects the previous and current centres with the active source and shifts all cached
	 * pixels by their difference. For example, a previous centre at (240,400) and a new one at
	 * (250,390) shift everything by (-10,+10). An uncalibrated raster map leaves both points null
	 * and nothing moves.
	 */
	private void checkMapScrolling() {
		Point ptLastGPS = null;
		Point ptGPS = null;
		if (centerMapGeogPrev.isValid() && !centerMapGeog.isEqual(centerMapGeogPrev)) {
			if (mapSource == 1) {
				
				if (mapGoogleView != null) {
					Vodilka.GooglePointGeog pointLastGoogle;
					Vodilka.GooglePointGeog pointGoogle;

					ptLastGPS = new Point();
					pointLastGoogle = new Vodilka.GooglePointGeog(centerMapGeogPrev.lat, centerMapGeogPrev.lon);
					Projection projection = mapGoogleView.getProjection();
					projection.toPixels(pointLastGoogle, ptLastGPS);
					ptGPS = new Point();
					pointGoogle = new Vodilka.GooglePointGeog(centerMapGeog.lat, centerMapGeog.lon);
					projection.toPixels(pointGoogle, ptGPS);
				}
			} else if (mapRasterController != null && mapRasterController.IsCalibrated()){
				ptLastGPS = mapRasterController.GeogToWnd(centerMapGeogPrev);
				ptGPS = mapRasterController.GeogToWnd(centerMapGeog);
			}
			if (ptLastGPS != null) {
				// ptGPS is set in every branch that sets ptLastGPS, so it is not null here.
				if (!ptLastGPS.equals(ptGPS.x, ptGPS.y)) {
					scrollToOffset(ptLastGPS.x  - ptGPS.x, ptLastGPS.y - ptGPS.y);
					centerMapGeogPrev.set(centerMapGeog);
					if (!Vodilka.gbScreenLocked) {
						// While the screen is locked, the redraw centre is left to GPS centring.
						centerMapGeogRedraw.set(centerMapGeogPrev);
					}
					checkMapMoved();// message to Form
				}
			}
		}
		
	}
	
	/**
	 * Moves every cached pixel path and point by the same offset, so a pan needs no new
	 * projection; fixed-position DrawItems are not in these lists and stay in place. Route points
	 * are shifted only for car and parallel routes, the only ones whose points are drawn or
	 * hit-tested.
	 */
	private void scrollToOffset(int deltaX, int deltaY) {
		if (deltaX != 0 || deltaY != 0) {
			if (!routePath.isEmpty()) {
				routePath.offset(deltaX, deltaY);
				startRoutePoint.offset(deltaX, deltaY);
				finishRoutePoint.offset(deltaX, deltaY);
				if (!routeArcPath.isEmpty()) {
					routeArcPath.offset(deltaX, deltaY);
				}
				if ((bIsCarRoute || bIsParallelRoute) && !routePointsPath.isEmpty()) {
					for (Point point : routePointsPath) {
						point.offset(deltaX, deltaY);
					}
				}
			}
			if (!editRoutePath.isEmpty()) {
				editRoutePath.offset(deltaX, deltaY);
				if (!editRoutePointsPath.isEmpty()) {
					for (Point point : editRoutePointsPath) {
						point.offset(deltaX, deltaY);
					}
				}
			}
			if (!trackOpenPath.isEmpty()) {
				trackOpenPath.offset(deltaX, deltaY);
			}
			if (trackActiveSize > 1) {
				trackActivePath.offset(deltaX, deltaY);
			}
			if (!pointsPath.isEmpty()) {
				for (Point point : pointsPath) {
					point.offset(deltaX, deltaY);
				}
			}
			if (!arrowRoutePath.isEmpty()) {
				for (ArrowPoint arrow : arrowRoutePath) {
					arrow.position.offset(deltaX, deltaY);
				}
			}
			if (!insideMapRectList.isEmpty()) {
				for (RectMap mapRect : insideMapRectList) {
					mapRect.m_rect.offset(deltaX, deltaY);
				}
			}
			currentPositionPoint.offset(deltaX, deltaY);
			fixPositionPoint.offset(deltaX, deltaY);
			currentGoToPoint.offset(deltaX, deltaY);
			pointIndicatorPoint.offset(deltaX, deltaY);
			currentMapPoint.offset(deltaX, deltaY);
			currentFixPoint.offset(deltaX, deltaY);
			editRoutePoint.offset(deltaX, deltaY);
			
		}
	}
	
	/**
	 * Re-places every item with this ID from its stored placement flag.
	 */
	public void resetFixedItem(int id) {
		for(DrawItem item : drawItems){
			if (item.getID() == id) {
				setItemFixPosition(item);
			}
		}
	}
	
	private void setItemFixPosition(DrawItem item) {
		int iPosition;
		iPosition = item.getPositionFlag();
		setItemFixPosition(item, iPosition);
	}
	
	/**
	 * Computes the centre passed to setCenterXY from the view size, the margins and the item's
	 * getToCenterX/Y. BOTTOM_RIGHT in a 480x800 view with margins 50/70 and values 20/20 gives
	 * (410,710). It does nothing before the first layout (width 0); onDraw retries items still at
	 * (-1,-1).
	 */
	private void setItemFixPosition(DrawItem item, int iPosition) {
		if (viewWidth > 0) {
			int dx, dy;
			switch (iPosition) {
				case POSITION_BOTTOM_LEFT:
					dx = fixItemDeltaX + item.getToCenterX(); 
					dy = viewHeight - fixItemDeltaY - item.getToCenterY(); 
					break;
				case POSITION_BOTTOM_RIGHT:
					dx = viewWidth - fixItemDeltaX - item.getToCenterX(); 
					dy = viewHeight - fixItemDeltaY - item.getToCenterY(); 
					break;
				case POSITION_BOTTOM_LEFT_ABS:
					dx = 0; 
					dy = viewHeight - (item.getToCenterY() << 1);
					break;
				case POSITION_BOTTOM_RIGHT_ABS:
					dx = viewWidth - (item.getToCenterX() << 1); 
					dy = viewHeight - (item.getToCenterY() << 1);
					break;
				case POSITION_BOTTOM_CENTER:
					dx = viewWidth / 2; 
					dy = viewHeight - fixItemDeltaY - item.getToCenterY(); 
					break;
				case POSITION_BOTTOM_CENTER_LEFT:
					dx = viewWidth / 2 - fixItemDeltaX - item.getToCenterX(); 
					dy = viewHeight - fixItemDeltaX - item.getToCenterY(); 
					break;
				case POSITION_BOTTOM_CENTER_RIGHT:
					dx = viewWidth / 2 + fixItemDeltaX + item.getToCenterX(); 
					dy = viewHeight - fixItemDeltaX - item.getToCenterY(); 
					break;
				case POSITION_TOP_LEFT:
					dx = fixItemDeltaX + item.getToCenterX(); 
					dy = fixItemDeltaX + item.getToCenterY(); 
					break;
				case POSITION_TOP_RIGHT:
					dx = viewWidth - fixItemDeltaX - item.getToCenterX(); 
					dy = fixItemDeltaX + item.getToCenterY(); 
					break;
				case POSITION_TOP_CENTER:
					dx = viewWidth / 2; 
					dy = fixItemDeltaX + item.getToCenterY(); 
					break;
				case POSITION_TOP_CENTER_LEFT:
					dx = viewWidth / 2 - fixItemDeltaX - item.getToCenterX();
					dy = fixItemDeltaX + item.getToCenterY(); 
					break;
				case POSITION_TOP_CENTER_RIGHT:
					dx = viewWidth / 2 + fixItemDeltaX + item.getToCenterX(); 
					dy = fixItemDeltaX + item.getToCenterY(); 
					break;
				case POSITION_LEFT_CENTER:
					dx = fixItemDeltaX + item.getToCenterX(); 
					dy = viewHeight / 2; 
					break;
				case POSITION_RIGHT_CENTER:
					dx = viewWidth - fixItemDeltaX - item.getToCenterX(); 
					dy = viewHeight / 2; 
					break;
				case POSITION_CENTER_CENTER:
					dx = viewWidth / 2; 
					dy = viewHeight / 2; 
					break;
				case POSITION_XY:
				default:
					dx = item.getToCenterX(); 
					dy = item.getToCenterY(); 
					break;
			}
			item.setCenterXY(dx, dy);
		}
	}
	
	public int getViewHeight() {
		return viewHeight;
	}
	
	public int getViewWidth() {
		return viewWidth;
	}	
	
	/**
	 * Each overload returns the new item's ID, the handle for the ID-based setters below.
	 */
	public int addItem(int iDrawableRes, int iMessage, boolean bCoCoord) {
		DrawItem item = new DrawItem(mContext, iDrawableRes, iMessage, bCoCoord);
		drawItems.add(item);
		return item.getID();
	}
	
	public int addItem(int iDrawableRes, Point wndXY, int iMessage, boolean bCoCoord) {
		DrawItem item = new DrawItem(mContext, iDrawableRes, wndXY, iMessage, bCoCoord);
		drawItems.add(item);
		return item.getID();
	}
	
	public int addItem(int iDrawableRes, int iPositionFlag, int iMessage, boolean bCoCoord, boolean longPoush) {
		DrawItem item = new DrawItem(mContext, iDrawableRes, iPositionFlag, iMessage, bCoCoord, longPoush);
		drawItems.add(item);
		return item.getID();
	}
	
	public int addItem(int iDrawableRes, int iPositionFlag, int iMessage, boolean bCoCoord) {
		DrawItem item = new DrawItem(mContext, iDrawableRes, iPositionFlag, iMessage, bCoCoord);
		drawItems.add(item);
		return item.getID();
	}
	
	/**
	 * Returns (0,0) when no item has the ID.
	 */
	public Point getItemDimention(int id) {
		Point retSize = new Point();
		for(DrawItem item : drawItems){
			if (item.getID() == id) {
				retSize.x = item.getToCenterX();
				retSize.y = item.getToCenterY();
				break;
			}
		} 
		return retSize;
	}
	
	public void setItemCenterPosition(int id, Point wndPoint) {
		for(DrawItem item : drawItems){
			if (item.getID() == id) {
				item.setCenterXY(wndPoint.x, wndPoint.y);
				break;
			}
		} 
	}
	
	/**
	 * Negative IDs are ignored.
	 */
	public void setItemVisible(int id, boolean bVisible) {
		if (id >= 0) {
			for(DrawItem item : drawItems){
				if (item.getID() == id) {
					item.setVisible(bVisible);
					break;
				}
			}
		}
	}
	
	/**
	 * Reads the Google zoom back so the stored zoom follows changes made on the map.
	 */
	public void newSatelliteGoogleMap(boolean bGoogleMapSatellite) {
		setSatelliteGoogleMap(bGoogleMapSatellite);
		if (mapGoogleView != null) {
			mapGoogleZoom = mapGoogleView.getZoomLevel();
		}
		recalculateMapObjects();
	}
	
	/**
	 * True by default; only the Google zoom range and the internet tile layer range limit zooming
	 * in.
	 */
	public boolean isZoomIn() { 
		boolean isZoomInPossible = true;
		if (mapSource == 1) {
			if (mapGoogleView != null) {
				isZoomInPossible = mapGoogleView.getZoomLevel() < mapGoogleView.getMaxZoomLevel();
			}
		} else if (mapRasterController != null && (Vodilka.gbFromInternet || Vodilka.gbMapCreateFromInternet)) { 
			isZoomInPossible = mapRasterController.getFromInternetLayer() < mapRasterController.getFromInternetMaxLayer();
		}
		return isZoomInPossible;
	}
	
	/**
	 * Google: one level in, messages 227 and 206, and an immediate re-projection because the
	 * projection changed. Local raster: with the screen locked, automatic detail is switched on
	 * and the interval filled, so the next GPS centre checks for a better map at once. Internet
	 * maps: message 227 is passed on to the GUI.
	 */
	public void zoomIn() {
		if (mapOk) {
			if (mapSource == 1) {
				if (mapGoogleView != null) {
					int zoom = mapGoogleView.getZoomLevel();
					if (zoom < mapGoogleView.getMaxZoomLevel()) {
						setGoogleZoom(++zoom);
						uiHandler.sendEmptyMessage(227);
						uiHandler.sendEmptyMessage(206);
						recalculateMapObjects();
						invalidate();

					}
				}
			} else if (!Vodilka.gbFromInternet && !Vodilka.gbMapCreateFromInternet) {
				if (Vodilka.gbScreenLocked) {
					Vodilka.gbGetDetail = true;
					iGetDetailInterval = MAXDETAILINTERVAL;
				}
				if (mapRasterController != null) {
					getPointToScroll();
					int zoomResult = mapRasterController.ZoomIn(true, ptToScroll);
					// Result 0 means the zoom failed; 2 means the map cannot be drawn at the new
					// scale.
					if (zoomResult != 0) {// 0: zoom failed
						recalculateObjects = true;// need recalculate because WindowMap moved
						if (Vodilka.gbScreenLocked) {
							// While locked, the map is scrolled back to the position; the last
							// argument selects heading-based placement at 7 or more speed units.
							mapRasterController.ScrollMapToPosition(ptToScroll, true, currentPositionSpeed >= 7.0, currentPositionHeading);
						} else {
							mapOk = zoomResult != 2;// 2: can't draw Map
						}
						invalidate();// need repaint screen
					}
				}
			} else {
				uiHandler.sendEmptyMessage(227);
			}
		}
	}
	
	/**
	 * Internet tile maps cannot zoom out below layer 11, since the layer must be above 10.
	 */
	public boolean isZoomOut() { 
		boolean isZoomOutPossible = true;
		if (mapSource == 1) {
			if (mapGoogleView != null) {
				isZoomOutPossible = mapGoogleView.getZoomLevel() > 1;
			}
		} else if (Vodilka.gbFromInternet || Vodilka.gbMapCreateFromInternet) { 
			isZoomOutPossible = mapRasterController.getFromInternetLayer() > 10;
		}
		return isZoomOutPossible;
	}
	
	/**
	 * Mirrors zoomIn; with the screen locked, zooming out switches automatic detail off.
	 */
	public void zoomOut() {
		if (mapOk) {
			if (mapSource == 1) {
				if (mapGoogleView != null) {
					int zoom = mapGoogleView.getZoomLevel();
					if (zoom > 1) {
						setGoogleZoom(--zoom);
						uiHandler.sendEmptyMessage(228);
						uiHandler.sendEmptyMessage(206);
						recalculateMapObjects();
						invalidate();
					}
				}
			} else if (!Vodilka.gbFromInternet && !Vodilka.gbMapCreateFromInternet) {
				if (Vodilka.gbScreenLocked) {
					Vodilka.gbGetDetail = false;
				}
				if (mapRasterController != null) {
					getPointToScroll();
					int zoomResult = mapRasterController.ZoomOut(true, ptToScroll);
					if (zoomResult != 0) {// 0: zoom failed
						recalculateObjects = true;// need recalculate because WindowMap moved
						if (Vodilka.gbScreenLocked) {
							mapRasterController.ScrollMapToPosition(ptToScroll, true, currentPositionSpeed >= 7.0, currentPositionHeading);
						} else {
							mapOk = zoomResult != 2;// 2: can't draw Map
						}
						invalidate();// need repaint screen
					}
				}
			} else { 
				uiHandler.sendEmptyMessage(228);
			}
		}
	}
	
	/* map detail level from Google zoom: 0 - highest, 3 - lowest */
	private int getGoogleMapDetail() {
		int detail = 3;
		if (mapGoogleView != null) {
			int zoom = mapGoogleView.getZoomLevel();
			if (zoom >= 14) {
				detail = 0;
			} else
				if (zoom >= 11) {
					detail = 1;
				} else
					if (zoom >= 8) {
						detail = 2;
					}
		}
		return detail;
	}
	
	/**
	 * Order of preference: the position when locked, then the map centre, then the map point if it
	 * is inside the window, else the raster centre. For an uncalibrated map ptToScroll keeps its
	 * old value.
	 */
	private void getPointToScroll() {
		if (mapRasterController.IsCalibrated()) {
			if (Vodilka.gbScreenLocked && currentPositionGeog.isValid()) {
				ptToScroll.set(currentPositionGeog);
			} else
				if (centerMapGeog.isValid()) {
					ptToScroll.set(centerMapGeog);
				} else 
					if (currentMapPointGeog.isValid() && mapRasterController.IsInsideMapWindowGeog(currentMapPointGeog)) {
						ptToScroll.set(currentMapPointGeog);
					} else {
						ptToScroll.set(mapRasterController.GetCenterGeog());
					}
		}
	}
	
	/**
	 * needToCenter makes the next onDraw re-centre once on this point.
	 */
	public void setCurrentMapCenterGeog(double lat, double lon) {
		centerMapGeog.setLocation(lat, lon);// center of Map
		centerMapGeogRedraw.set(centerMapGeog);
		needToCenter = true;
		checkMapMoved();// message to Form
	}
	
	/**
	 * Unlike setCurrentMapCenterGeog, this sets neither the redraw centre nor needToCenter; it
	 * only protects the centre from the next folder load.
	 */
	public void setProjectMapCenterGeog(double lat, double lon) {
		centerMapGeog.setLocation(lat, lon);// center of Map
		noFolderCenter = true;
		checkMapMoved();// message to Form
	}
	
	/**
	 * The Google centre arrives in microdegrees, so 55750000 becomes 55.75. The raster centre is
	 * taken only when calibrated, loaded and not waiting to re-centre; in both cases any change is
	 * reported through checkMapMoved.
	 */
	private void getCurrentMapCenterGeog() {
		if (mapSource == 1) {
			if (mapGoogleView != null) {
				GeoPoint CenterPoint = new GeoPoint(0, 0);
				CenterPoint = mapGoogleView.getMapCenter();
				centerMapGeog.setLocation(CenterPoint.getLatitudeE6()/1000000.0, CenterPoint.getLongitudeE6()/1000000.0);
			}
		} else {
			if (!needToCenter && mapOk && mapRasterController != null && mapRasterController.IsCalibrated()) {
				centerMapGeog.set(mapRasterController.GetCenterGeog());// center of Map
			}
		}
		checkMapMoved();// message to Form
	}
	
	public POINT2R getMapCenterGeog() {
		return centerMapGeog;
	}
	
	/**
	 * Only after the track has started; on success the count drops to 0 so the next point begins a
	 * new subpath with moveTo.
	 */
	public void addZeroPointToTreck() {
		if (mFirstTrackPoint) {
			if (trackController.addZeroPointToTreck()){
				trackActiveSize = 0;
			}
		}
	}
	
	/**
	 * Ignores invalid points. The stored position is updated even when the raster map is
	 * uncalibrated, but the method then returns before updating pixels. A track point is written
	 * only when requested and newer than the last one, and that also asks onDraw to follow the
	 * scroll.
	 */
	public void setCurrentPositionGeog(POINT2R ptGeog, double speed, double headingPosition, double headingAverage, int iDirection, long timeCurrentPosition, boolean toAddTrackPoint) {
		if (ptGeog.isValid()) {
			boolean bAddingTrack = toAddTrackPoint && timeCurrentPosition > lastPositionTime;
			currentPositionGeog.set(ptGeog);
			if (bAddingTrack){
				checkScrolling = true;
				lastPositionTime = timeCurrentPosition;
				currentTrackPoint.set(ptGeog, timeCurrentPosition);// add trackpoint to file
				trackController.AddToCurrentTreck(currentTrackPoint, toAddTrackPoint);
			}
			Point ptNewPosition = new Point();
			if (mapSource == 1) {
				if (mapGoogleView != null) {
					Vodilka.GooglePointGeog ptGoogle = new Vodilka.GooglePointGeog(ptGeog.lat, ptGeog.lon);
					Projection projection = mapGoogleView.getProjection();
					projection.toPixels(ptGoogle, ptNewPosition);
				}
			} else {// raster map or FromInternet
				if (mapRasterController != null && mapRasterController.IsCalibrated()) {
					ptNewPosition = mapRasterController.GeogToWnd(ptGeog);
				} else 	return;
			}
			setCurrentPositionPoint(ptNewPosition, speed, headingPosition, headingAverage, iDirection, bAddingTrack);
		}
	}
	
	/**
	 * The first added fix after a reset only arms mFirstTrackPoint. After that, a count of 0 gives
	 * moveTo and larger counts give lineTo, so the second counted fix makes the path long enough
	 * (2) to be drawn.
	 */
	private void setCurrentPositionPoint(Point ptWnd, double speed, double headingPosition, double headingAverage, int iDirection, boolean toAddTrackPoint) {
		averagePositionHeading = headingAverage;
		currentPositionHeading = headingPosition;
		currentPositionSpeed = speed;
		currentPositionDirection = iDirection;
		currentPositionPoint.set(ptWnd.x, ptWnd.y);
		showCurrentPosition = true;
		if (toAddTrackPoint) {
			if (mFirstTrackPoint) {
				if (trackActiveSize++ < 1) {
					trackActivePath.moveTo(ptWnd.x, ptWnd.y);
				} else {
					trackActivePath.lineTo(ptWnd.x, ptWnd.y);
				}
			} else 
				mFirstTrackPoint = true;
		} 
	}
	
	/**
	 * Re-projects the last position with speed 0, so the stop icon replaces the running icon and
	 * the heading line is hidden.
	 */
	public void badPosition() {
		if (currentPositionGeog.lat != 0 && currentPositionGeog.lon !=0 ) {
			setCurrentPositionGeog(currentPositionGeog, 0.0, currentPositionHeading, averagePositionHeading, currentPositionDirection, 0, false);
			invalidate();// need repaint screen
		}
	}
	
	/**
	 * When locked with a known position, centres on it; otherwise on the stored centre if valid;
	 * with neither, only the optional redraw happens.
	 */
	public void centerToLastPosition(boolean invalidate) {
		if (Vodilka.gbScreenLocked && currentPositionGeog.lat != 0 && currentPositionGeog.lon !=0 ) {
			centerToGeogPosition(currentPositionGeog, false);
		} else 
			if (centerMapGeog.isValid()) {
				centerToGeogPosition(centerMapGeog, false);
			}
		if (invalidate) {
			invalidate();
		}
	}

	/**
	 * Sets the centre and reopens the map file; showPointInside makes onDraw report 244 or 245
	 * depending on whether the point indicator falls inside the new window.
	 */
	public void centerTileToGeogPosition(POINT2R ptGeog) {
		if (ptGeog.isValid() && mapRasterController != null) {
			centerMapGeog.setLocation(ptGeog.lat, ptGeog.lon);// center of Map
			centerMapGeogRedraw.set(centerMapGeog);
			checkScrolling = true;
			showPointInside = true;
			mapRasterController.reOpenMapFile();
		}
	}
	
	/**
	 * Google just re-centres. Raster scrolls, and for locked GPS updates also manages maps:
	 * outside the file or on the default map a similar map is loaded. With auto detail on, every
	 * second call tries the best map; if none and the current map is unsuitable while heading to a
	 * border that has a neighbour, a better map is loaded and the counter set to 1, so the next
	 * check comes one call later.
	 */
	public void centerToGeogPosition(POINT2R ptGeog, boolean bFromGPS) {
		if (ptGeog.isValid()) {
			checkScrolling = true;
			if (mapSource == 1) {
				Vodilka.GooglePointGeog ptGoogle = new Vodilka.GooglePointGeog(ptGeog.lat, ptGeog.lon);
				mapGoogleController.setCenter(ptGoogle);
			} else {
				if (mapRasterController != null && mapRasterController.IsCalibrated()) {
					POINT2R ptCenterMap = mapRasterController.ScrollMapToPosition(ptGeog, bFromGPS, currentPositionSpeed > 0, currentPositionHeading);
					if (Vodilka.gbScreenLocked && mapOk && bFromGPS) {
						centerMapGeogRedraw.set(ptCenterMap);
						if (!Vodilka.gbFromInternet && !Vodilka.gbMapCreateFromInternet) {
							ptToScroll.set(ptGeog);
							if (!mapRasterController.IsInsideMapFile(ptToScroll) || mapRasterController.IsDefaultMap()) {
								mapRasterController.LoadSimilarMap(ptToScroll, true);// reload similar Map around this point
								iGetDetailInterval = 0;
							} else {
								if (Vodilka.gbGetDetail) {// check for zoom in at autochange
									if (++iGetDetailInterval >= MAXDETAILINTERVAL) {
										iGetDetailInterval = 0;
										if (!mapRasterController.LoadBestMap(ptToScroll, currentPositionDirection)) {
											// The current map stays when it suits this point and
											// direction.
											if (mapRasterController.IsCurrentMapOk(ptToScroll, currentPositionDirection)) {
											} else 
												if (needToNextMap() && mapRasterController.LoadBetterMap(ptToScroll, currentPositionDirection)) {
													iGetDetailInterval = MAXDETAILINTERVAL >> 1;// shorter time to next check
												}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Centres without map loading or heading-based placement; only the raster branch requests a
	 * redraw.
	 */
	public void centerToGeogPoint(POINT2R ptGeog) {
		if (ptGeog.isValid()) {
			checkScrolling = true;
			if (mapSource == 1) {
				Vodilka.GooglePointGeog ptGoogle = new Vodilka.GooglePointGeog(ptGeog.lat, ptGeog.lon);
				mapGoogleController.setCenter(ptGoogle);
			} else {
				if (mapRasterController != null && mapRasterController.IsCalibrated()) {
					mapRasterController.ScrollMapToPosition(ptGeog, false, false, 0);
					invalidate();// need repaint screen
				}
			}
		}
	}
	
	/**
	 * Rebuilds all route geometry through routeController and, for parallel routes, joins passes
	 * with semicircles. Points alternate pass start and end, and each arc runs from the previous
	 * pass's end to the next pass's start. For ends at (100,100) and (100,140) the centre is
	 * (100,120), the radius 20 and the start angle -90 degrees. The sweep direction comes from the
	 * routeList entry at the same index.
	 */
	public void recalculateRoutePath() {
		routePath.reset();
		routeArcPath.reset();
		arrowRoutePath.clear();
		bIsCarRoute = false;
		bIsParallelRoute = false;
		routeList.clear();
		routePointsPath.clear();
		carRoutePointsIndex.clear();
		if (mapSource == 1 ) {
			if (mapGoogleView != null) {
				showRoute = routeController.updateRoute(mapGoogleView.getProjection(), routePath, arrowRoutePath, routeList, routePointsPath, carRoutePointsIndex);
			} 
		} else if (mapRasterController != null && mapRasterController.IsCalibrated()) {
			showRoute = routeController.updateRoute(mapRasterController, routePath, arrowRoutePath, routeList, routePointsPath, carRoutePointsIndex);
		} else {
			showRoute = false;
		}
		if (showRoute) {
			Point tmpPoint;
			tmpPoint = routeController.getUpdatedStartPoint();
			startRoutePoint.set(tmpPoint.x, tmpPoint.y);
			tmpPoint = routeController.getUpdatedFinishPoint();
			finishRoutePoint.set(tmpPoint.x, tmpPoint.y);
			bIsCarRoute = routeController.isCarRoute();
			bIsParallelRoute = routeController.isParallel();
		}
		if (bIsParallelRoute) {// calculate Arc
			int index = 0;
			int counter = 0;
			Point ptStart = new Point();
			Point ptFinish = new Point();
			float radius = 0;
			for (Point P : routePointsPath) {
				if ((index % 2) > 0) {// end point of a pass
					if (counter++ > 0) {// arc from the previous end to the current start
						// The halves use integer division before the float conversion.
						float cx = (ptStart.x+ptFinish.x)/2;
						float cy = (ptStart.y+ptFinish.y)/2;
						float dx = (ptStart.x-ptFinish.x)/2;
						float dy = (ptStart.y-ptFinish.y)/2;
						radius = (float) Math.sqrt(dx*dx + dy*dy);
						RectF oval = new RectF();
						oval.set(cx-radius, cy-radius, cx+radius, cy+radius);
						
						double radians = Math.atan2(ptFinish.y - cy, ptFinish.x - cx);
						float startAngle = (float) Math.toDegrees(radians);
						
						float sweepAngle = 180;
						if (routeList.get(index).heading_icon < 180) {
							sweepAngle = -180;
						}
						
						routeArcPath.addArc(oval, startAngle, sweepAngle);
					}
					ptFinish.set(P.x, P.y);
				} else {// start point of a pass
					ptStart.set(P.x, P.y);
				}
				index++;
			}
			// Pass numbers are drawn only when the last arc's radius exceeds 15 pixels; with fewer
			// than two passes the radius stays 0 and numbers are off.
			bIsParallelNumber = radius > 15;
		}
	}
	
	/**
	 * The line goes through every point, but points whose description contains "<skeep>" get no
	 * marker; editRoutePointsIndex keeps each marker's list position. showEditRoute follows only
	 * whether the list is empty.
	 */
	public void recalculateEditRoutePath() {
		editRoutePath.reset();
		editRoutePointsPath.clear();
		editRoutePointsIndex.clear();
		if (!editRouteList.isEmpty()) {        
			if(mapSource == 1) {
				if (mapGoogleView != null) { 
					Vodilka.GooglePointGeog ptGoogle;     
					Point ptMap;     
					int index = 0;     
					Projection projection = mapGoogleView.getProjection();
					for (WayPointRecord P : editRouteList) {
						ptGoogle = new Vodilka.GooglePointGeog(P.ptGeog.lat, P.ptGeog.lon);
						ptMap = new Point();
						projection.toPixels(ptGoogle, ptMap);
						if (!P.desc.contains("<skeep>")) {
							editRoutePointsPath.add(ptMap);
							editRoutePointsIndex.add(index);
						}
						if (index++ < 1) {
							editRoutePath.moveTo(ptMap.x, ptMap.y);
						} else {     
							editRoutePath.lineTo(ptMap.x, ptMap.y);
						}     
					}  
				}
			} else {// raster map or FromInternet
				if (mapRasterController != null && mapRasterController.IsCalibrated()) {
					Point ptMap;     
					int index = 0;     
					for (WayPointRecord P : editRouteList) {
						ptMap = mapRasterController.GeogToWnd(P.ptGeog);
						if (!P.desc.contains("<skeep>")) {
							editRoutePointsPath.add(new Point(ptMap.x, ptMap.y));
							editRoutePointsIndex.add(index);
						}
						if (index++ < 1) {
							editRoutePath.moveTo(ptMap.x, ptMap.y);
						} else {     
							editRoutePath.lineTo(ptMap.x, ptMap.y);
						}     
					}
				}
			} 
			showEditRoute = true;
		} else {
			showEditRoute = false;
		}
	}

	/**
	 * While locked, recalculateTrackOpenPath keeps the existing path and visibility.
	 */
	public void loockTrack(boolean bLoock) {
		trackLoocked = bLoock;
	}

	public String getActiveFileName() {
		return trackController != null ? trackController.getActiveFileName() : "";
		
	}

	/**
	 * Uses the Google projection or a calibrated raster map; an uncalibrated raster hides the open
	 * track.
	 */
	public void recalculateTrackOpenPath() {
		if (!trackLoocked) {
			trackOpenPath.reset();
			if(mapSource == 1) {
				if (mapGoogleView != null) { 
					showOpenTrack = trackController.updateOpenTrack(mapGoogleView.getProjection(), trackOpenPath);
				}
			} else {// raster map or FromInternet
				if (mapRasterController != null && mapRasterController.IsCalibrated()) {
					showOpenTrack = trackController.updateOpenTrack(mapRasterController, trackOpenPath);
				} else {
					showOpenTrack = false;
				}
			} 
		}
	}


	/**
	 * The point count returned by the controller decides whether the path is drawn.
	 */
	public void recalculateTrackActivePath() {
		trackActivePath.reset();
		if(mapSource == 1) {
			if (mapGoogleView != null) { 
				trackActiveSize = trackController.updateActiveTrack(mapGoogleView.getProjection(), trackActivePath);
			} 
		} else {// raster map or FromInternet
			if (mapRasterController != null && mapRasterController.IsCalibrated()) {
				trackActiveSize = trackController.updateActiveTrack(mapRasterController, trackActivePath);
			} else {
				trackActiveSize = 0;
			}
		}
	}

	/**
	 * Reloads the inside-map list, then projects the frames again.
	 */
	public void refrashInsideMaps() {
		if (mapRasterController != null) {
			mapRasterController.refrashInsideMaps();
			recalculateInsideMapRectList();
		}
	}

	public void refrashInsideTmp(String folderPath) {
		if (mapRasterController != null) {
			mapRasterController.refrashInsideTmp(folderPath);
			recalculateInsideMapRectList();
			reDraw();
		}
	}

	/**
	 * Mode 1 projects through the Google view and mode 0 through the raster controller, which
	 * needs no calibration here.
	 */
	private void recalculateInsideMapRectList() {
		insideMapRectList.clear();
		showInsideMaps = false;
		if (mapRasterController != null) {
			if (mapSource == 1 ) {
				if (mapGoogleView != null) {
					showInsideMaps = mapRasterController.updateInsideMapRect(mapGoogleView.getProjection(), insideMapRectList, 1);
				} 
			} else {// raster map or FromInternet
					showInsideMaps = mapRasterController.updateInsideMapRect(insideMapRectList, 0);
			} 
		}
	}

	public void loockWayPoint(boolean bLoock) {
		wayPointsLoocked = bLoock;
	}

	/**
	 * When locked or not loaded, points are hidden and the list is left as it is; otherwise the
	 * list is refilled and projected.
	 */
	public void setPointsPath() {
		if (wayPointsLoocked || waypointController.isLoaded() == false) {
			showPoints = false;
			return;
		}
		waypointController.getPointsGeogList(pointsList);
		recalculatePointsPath();
	}
	
	/**
	 * pointsPath keeps pointsList order, so a wptID found by hit testing indexes both lists. An
	 * uncalibrated raster leaves pointsPath empty while showPoints is still true.
	 */
	public void recalculatePointsPath() {
		pointsPath.clear();
		if(!pointsList.isEmpty()) {        
			if(mapSource == 1) {
				if (mapGoogleView != null) { 
					Vodilka.GooglePointGeog ptGoogle;     
					Point ptMap;     
					Projection projection = mapGoogleView.getProjection();
					for (WayPointRecord P : pointsList) {
						ptGoogle = new Vodilka.GooglePointGeog(P.ptGeog.lat, P.ptGeog.lon);
						ptMap = new Point();
						projection.toPixels(ptGoogle, ptMap);
						pointsPath.add(ptMap);
					}  
				}
			} else {// raster map or FromInternet
				if (mapRasterController != null && mapRasterController.IsCalibrated()) {
					Point ptMap;     
					for (WayPointRecord P : pointsList) {
						ptMap = mapRasterController.GeogToWnd(P.ptGeog);
						pointsPath.add(new Point(ptMap.x, ptMap.y));
					}
				}
			} 

			showPoints = true;
		} else {
			showPoints = false;
		}
	}
	
	/**
	 * Returns null when no projection is available.
	 */
	public Point getWndPointFromGeog(POINT2R ptGeog) {
		Point wndPoint = null;
		if(mapSource == 1) {
			if (mapGoogleView != null) { 
				Projection projection = mapGoogleView.getProjection();
				Vodilka.GooglePointGeog ptGoogle;     
				ptGoogle = new Vodilka.GooglePointGeog(ptGeog.lat, ptGeog.lon);
				wndPoint = new Point();
				projection.toPixels(ptGoogle, wndPoint);
			}
		} else {// raster map or FromInternet
			if (mapRasterController != null && mapRasterController.IsCalibrated()) {
				wndPoint = mapRasterController.GeogToWnd(ptGeog);
			}
		} 
		return wndPoint;
	}
	
	public Point getWndPointFromGeog(double plat, double plon) {
		Point wndPoint = null;
		if(mapSource == 1) {
			if (mapGoogleView != null) { 
				Projection projection = mapGoogleView.getProjection();
				Vodilka.GooglePointGeog ptGoogle;     
				ptGoogle = new Vodilka.GooglePointGeog(plat, plon);
				wndPoint = new Point();
				projection.toPixels(ptGoogle, wndPoint);
			}
		} else {// raster map or FromInternet
			if (mapRasterController != null && mapRasterController.IsCalibrated()) {
				wndPoint = mapRasterController.GeogToWnd(plat, plon);
			}
		} 
		return wndPoint;
	}
	
	/**
	 * The target is hidden when the point is invalid even if bShowGoTo is true.
	 */
	public void setGoTo(boolean bShowGoTo, POINT2R ptGeog) {
		currentGoToGeog.set(ptGeog);
		showGoTo = bShowGoTo && currentGoToGeog.isValid();
		recalculatePoints();
		invalidate();
	}
	
	/**
	 * Hiding only clears the flag without a redraw.
	 */
	public void setPointIndicator(boolean bShow, POINT2R ptGeog) {
		if (bShow && ptGeog != null && ptGeog.isValid()) {
			pointIndicatorGeog.set(ptGeog);
			showPointIndicator = true;
			recalculatePoints();
			invalidate();
		} else {
			showPointIndicator = false;
		}
	}
	
	/**
	 * Copies the pixel too, so the marker shows before the next projection.
	 */
	public void fixCurrentPosition() {
		fixPositionGeog.set(currentPositionGeog);
		fixPositionPoint.set(currentPositionPoint.x, currentPositionPoint.y);
		showFixPosition = showCurrentPosition;
	}

	/**
	 * Does not project or redraw; the points appear after the next recalculation.
	 */
	public synchronized void setMapFixPoint(POINT2R ptMap, POINT2R ptFix) {
		currentMapPointGeog.set(ptMap);
		currentFixPointGeog.set(ptFix);
	}
	
	public void setMapPoint(POINT2R ptGeog) {
		currentMapPointGeog.set(ptGeog);
		recalculatePoints();
		invalidate();
	}
	
	public void setFixPoint(POINT2R ptGeog) {
		currentFixPointGeog.set(ptGeog);
		recalculatePoints();
		invalidate();
	}
	
	public POINT2R getFixPoint() {
		return currentFixPointGeog;
	}
	
	/**
	 * Projects the go-to, indicator, map, fix and fixed-position points; each show flag follows
	 * the validity of its geographic point. The Google branch writes into the existing Point
	 * objects, while the raster branch replaces them with the controller's results, and does not
	 * require calibration.
	 */
	public void recalculatePoints() {
		if(mapSource == 1) {
			if (mapGoogleView != null) { 
				Projection projection = mapGoogleView.getProjection();
				Vodilka.GooglePointGeog ptGoogle;     
				if (showGoTo) {
					ptGoogle = new Vodilka.GooglePointGeog(currentGoToGeog.lat, currentGoToGeog.lon);
					projection.toPixels(ptGoogle, currentGoToPoint);
				}
				if (showPointIndicator) {
					ptGoogle = new Vodilka.GooglePointGeog(pointIndicatorGeog.lat, pointIndicatorGeog.lon);
					projection.toPixels(ptGoogle, pointIndicatorPoint);
				}
				if (currentMapPointGeog.isValid()) {
					ptGoogle = new Vodilka.GooglePointGeog(currentMapPointGeog.lat, currentMapPointGeog.lon);
					projection.toPixels(ptGoogle, currentMapPoint);
					showMapPoint = true;
				} else {
					showMapPoint = false;
				}
				if (currentFixPointGeog.isValid()) {
					ptGoogle = new Vodilka.GooglePointGeog(currentFixPointGeog.lat, currentFixPointGeog.lon);
					projection.toPixels(ptGoogle, currentFixPoint);
					showFixPoint = true;
				} else {
					showFixPoint = false;
				}
				if (fixPositionGeog.isValid()) {
					ptGoogle = new Vodilka.GooglePointGeog(fixPositionGeog.lat, fixPositionGeog.lon);
					projection.toPixels(ptGoogle, fixPositionPoint);
					showFixPosition = true;
				} else {
					showFixPosition = false;
				}
			}
		} else if (mapRasterController != null){// raster map or Internet
			if (showGoTo) {
				currentGoToPoint = mapRasterController.GeogToWnd(currentGoToGeog);
			}
			if (showPointIndicator) {
				pointIndicatorPoint = mapRasterController.GeogToWnd(pointIndicatorGeog);
			}
			if (currentMapPointGeog.isValid()) {
				currentMapPoint = mapRasterController.GeogToWnd(currentMapPointGeog);
				showMapPoint = true;
			} else {
				showMapPoint = false;
			}
			if (currentFixPointGeog.isValid()) {
				currentFixPoint = mapRasterController.GeogToWnd(currentFixPointGeog);
				showFixPoint = true;
			} else {
				showFixPoint = false;
			}
			if (fixPositionGeog.isValid()) {
				fixPositionPoint = mapRasterController.GeogToWnd(fixPositionGeog);
				showFixPosition = true;
			} else {
				showFixPosition = false;
			}
		} 
	}
	
	/**
	 * Leaves the pixel unchanged when there is no valid cursor point.
	 */
	public void recalculateEditRoutePoint() {
		if (editRoutePointGeog.isValid()) {
			if(mapSource == 1) {
				if (mapGoogleView != null) { 
					Projection projection = mapGoogleView.getProjection();
					Vodilka.GooglePointGeog ptGoogle;     
					ptGoogle = new Vodilka.GooglePointGeog(editRoutePointGeog.lat, editRoutePointGeog.lon);
					projection.toPixels(ptGoogle, editRoutePoint);
				}
			} else if (mapRasterController != null){// raster map or Internet
				editRoutePoint = mapRasterController.GeogToWnd(editRoutePointGeog);
			}
		}
	}

	/**
	 * In a 480-pixel-wide view, x from 0 to 480 inclusive passes, since x + 1 > 0 and x - 1 < 480.
	 */
	private boolean isPointIncide(int x, int y) {
		return (((x + deltaIncide) > 0) && ((x - deltaIncide) < viewWidth) && ((y + deltaIncide) > 0) && ((y - deltaIncide) < viewHeight));
	}
	
	/**
	 * Draws the base map, then overlays from bottom to top, then the DrawItems, so buttons are
	 * always on top.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		int mapRotation;
		boolean checkMap = false;
		// The loop repeats after re-centring when the rotation or map changed, the canvas size
		// changed, or a re-centre was requested, so the map is painted again at the new place in
		// the same frame; each trigger is reset on the first pass, which ends the loop.
		do {
			checkMap = false;
			if (mapSource != 1 &&
				Vodilka.gbScreenLocked && Vodilka.gbMapRotation) {
				mapRotation = gnMapRotation;
			} else {
				mapRotation = 0;
			}
			
			if (mapSource == 3) {// raster map or Internet
				// While switching from Google to raster, nothing is painted until the raster map
				// has loaded.
				if (mapSourcePrev != 1 || mapOk) {// not started to show Google map
					if (mapRasterController != null) {
						if (mapRasterController.showCurrentMap(canvas, mapRotation)) {
							// Tile maps are scrolled back to the redraw centre and painted again.
							if (mapRasterController.IsTile()) {
								mapRasterController.ScrollMapToPosition(centerMapGeogRedraw, false, false, 0);
								mapRasterController.showCurrentMap(canvas, mapRotation);
							}
							recalculateObjects = true;// need recalculate because WindowMap moved
						}
						if (showPointInside) {// check Point inside current Tile(Map)
							if (mapRasterController.IsInsideMapWindowGeog(pointIndicatorGeog)) {
								uiHandler.sendEmptyMessage(244);
								showPointInside = false;
								recalculateObjects = true;// because pointIndicator changed coordinate
							} else {
								uiHandler.sendEmptyMessage(245);
							}
						}
						// Runs every frame so the GUI can show or hide the next-map buttons.
						SetGoButtons();// set GoButtons visible or calm
						mapDetail = mapRasterController.getRasterMapDetail();
					}
				}
				if (nMapRotationPrev != mapRotation || !gsCurrentMap.equals(sPreviousMap)) {
					nMapRotationPrev = mapRotation;
					sPreviousMap = gsCurrentMap;
					recalculateObjects = true;// need recalculate because WindowMap changed
					checkMap = true;
					centerToLastPosition(false);
				} else 
					if (checkMapWindowChanged(canvas)) {
						checkMap = true;
						centerToLastPosition(false);
					} else 	if (needToCenter) {
						needToCenter = false;
						checkMap = true;
						centerToLastPosition(false);
					}
			} else {
				mapDetail = getGoogleMapDetail();
			}
		} while (checkMap); 

		// Vector data is drawn over the raster image within the window's geographic bounds.
		if (mapVectorController != null && mapVectorController.isMap()) {
			getGeogWndMinMax();
			mapVectorController.draw(this, canvas, ptGeogWndMin, ptGeogWndMax);
		}
		// Read every frame so panning is noticed and reported.
		getCurrentMapCenterGeog();// center of Map
		// The map rotation as an angle, added to headings so that icons turn with a rotated map.
		float fLeftTop = Flags.getMapRotationAngle(mapRotation) ;
		if (mapOk) {
			// A full recalculation replaces the cheaper scroll shift, so both flags are cleared.
			if (recalculateObjects) {
				recalculateMapObjects();
				checkScrolling = false;
			} else 
				if (checkScrolling) {
					checkScrolling = false;
					checkMapScrolling();
				}
		}
		int canvasCenterX;
		int canvasCenterY;
		// The frame is drawn in the paint for a good or bad selection, with the tile layer number
		// 10 pixels inside its top-left corner.
		if (Vodilka.gbMapCreateFromInternet && Vodilka.gbTileSaveRectangle) {
			Paint rectanglePaint;
			if (Vodilka.gbTileSaveRectangleOk) {
				rectanglePaint = Icons.rectangleTilePaint;
			} else {
				rectanglePaint = Icons.rectangleTileBadPaint;
			}
			if (mapSource == 1) {
				canvas.drawRect(rectangleTileRectGoogle, rectanglePaint);
				canvasCenterX = rectangleTileRectGoogle.left;
				canvasCenterY = rectangleTileRectGoogle.top;
			} else {
				canvas.drawRect(rectangleTileRect, rectanglePaint);
				canvasCenterX = rectangleTileRect.left;
				canvasCenterY = rectangleTileRect.top;
			}
			canvas.drawText("" + fromInternetLayer, canvasCenterX + 10, canvasCenterY + 10 + rectanglePaint.getTextSize(), rectanglePaint);
		} 
		if (showObjects || Vodilka.gbScreenLocked) {
			if (showInsideMaps && (Vodilka.gbMapCreateFromInternet || Vodilka.gbShowInsideMaps)) {
				for(RectMap insideMapRect :insideMapRectList){
					canvas.drawRect(insideMapRect.m_rect, Icons.rectangleInsideMapPaint );
					if (insideMapRect.m_tileMapLayer > 0) {
						canvasCenterY = insideMapRect.m_rect.top;
						canvas.drawText("" + insideMapRect.m_tileMapLayer, insideMapRect.m_rect.left + 10, canvasCenterY + 10 + Icons.rectangleInsideTextPaint.getTextSize(), Icons.rectangleInsideTextPaint);
					}
				} 
			}
			if (showOpenTrack) {
				trackPaint.setColor(colorList[3 - Flags.colorSettings.trackColorIndex]);
				canvas.drawPath(trackOpenPath, trackPaint);
			} 
			if (showRoute) {
				routePaint.setColor(colorList[Flags.colorSettings.routeColorIndex]);
				canvas.drawPath(routePath, routePaint);
				if (bIsParallelRoute) {
					routeNumberPaint.setColor(colorList[Flags.colorSettings.routeColorIndex]);
					routeArcPaint.setColor(colorList[Flags.colorSettings.routeColorIndex]);
					canvas.drawPath(routeArcPath, routeArcPaint);
					
					// Each pass is numbered at both ends; the third pass shows "3" at its start
					// and end, and off-screen labels are skipped.
					int index = 0;
					int counter = 0;
					if (bIsParallelNumber) {
						for (Point P : routePointsPath) {
							if ((index++ % 2) > 0) {// end point of a pass
								counter++;
								String sRouteNumber = String.format(Locale.US, "%d", counter );
								if (isPointIncide(wptStart.x, wptStart.y)) {
									canvas.drawText(sRouteNumber, wptStart.x, wptStart.y, routeNumberPaint);
								}
								if (isPointIncide(P.x, P.y)) {
									canvas.drawText(sRouteNumber, P.x, P.y, routeNumberPaint);
								}
							} else {// start point of a pass
								wptStart.set(P.x, P.y);
							}
						}  
					}
				}
				// Car-route maneuver points appear only at the highest detail.
				if (bIsCarRoute && mapDetail == 0) {// highest detail
					for (Point point : routePointsPath) {
						if (isPointIncide(point.x, point.y)) {
							canvas.drawBitmap(Icons.bmpPointRoute, point.x - pointRouteIconDeltaXY, point.y - pointRouteIconDeltaXY, null);
						}
					}
				}
				// iSkeep starts one below the skip count, so the second arrow is drawn first; at
				// detail 1 (skip 4) arrows 2, 7, 12 are drawn. Detail 0 draws every arrow from the
				// second, car routes multiply the skip by 100, and parallel routes draw every
				// arrow at detail 0 and none otherwise.
				if (mapDetail != 3) {// not lowest detail
					if (!arrowRoutePath.isEmpty()) {
						int iSkeep = 0;
						int indexSkeep;
						if (!bIsParallelRoute) {
							if (mapDetail == 2) {
								indexSkeep = 8;
							} else 
								if (mapDetail == 1) {
									indexSkeep = 4;
								} else {
									indexSkeep = 0;
								}
							if (bIsCarRoute) {
								indexSkeep *= 100;//show a few arrows on car route
							}
							iSkeep = indexSkeep - 1;
							
						} else if (mapDetail != 0) {
							indexSkeep = -1;// no arrows on parallel route
						} else {
							indexSkeep = 0;// all arrows on parallel route
						}
						
						if (indexSkeep >= 0) {
							for (ArrowPoint arrow : arrowRoutePath) {
								if (iSkeep >= indexSkeep) {
									iSkeep = 0;
									if (isPointIncide(arrow.position.x, arrow.position.y)) {
										arrowMtx.reset();
										arrowMtx.postRotate(getTrueAngle(arrow.heading, fLeftTop));
										// A rotated copy of the arrow is created for each visible
										// arrow on every frame.
										Bitmap doRotatedBMP = Bitmap.createBitmap(Icons.bmpArrowRoute, 0, 0, arrowRouteIconXY, arrowRouteIconXY, arrowMtx, true);
										canvas.drawBitmap(doRotatedBMP, arrow.position.x - doRotatedBMP.getWidth()/2, arrow.position.y - doRotatedBMP.getHeight()/2, null);
									}
								} else {
									iSkeep++;
								}
							}  
						}
					}
				}
			} 
			
			if (showEditRoute) {
				canvas.drawPath(editRoutePath, editRoutePaint);
				// Markers are drawn only at the highest detail or for routes under 50 points; the
				// marker whose position equals the cursor index is skipped because the cursor icon
				// marks it.
				if (mapDetail == 0 || editRouteData.size < 50) {
					int k = 0;
					for (Point point : editRoutePointsPath) {
						if (k++ != editRouteData.index && isPointIncide(point.x, point.y)) {
							canvas.drawBitmap(bmpAllPoint, point.x - Icons.deltaCenterPosition, point.y - Icons.deltaCenterPosition, null);
						}
					}
				}
			} 
			
			if (trackActiveSize > 1) {// show active track
				trackPaint.setColor(colorList[Flags.colorSettings.trackColorIndex]);
				canvas.drawPath(trackActivePath, trackPaint);
			} 
			
			if (showPoints) {
				for (Point point : pointsPath) {
					if (isPointIncide(point.x, point.y)) {
						canvas.drawBitmap(Icons.bmpWayPoint, point.x - wayPointIconDeltaXY, point.y - wayPointIconDeltaXY, null);
					}
				}
			} 
			
			if (showMapPoint) {
				// When the go-to target sits on the marker, the Down variant is drawn so both
				// icons stay visible.
				if (showGoTo && currentGoToPoint.equals(currentMapPoint)) {
					canvas.drawBitmap(Icons.bmpMapPointDown, currentMapPoint.x - Icons.mapPointDownIconDeltaX, currentMapPoint.y - Icons.mapPointDownIconDeltaY, null);
				} else {
					canvas.drawBitmap(Icons.bmpMapPoint, currentMapPoint.x - Icons.mapPointIconDeltaX, currentMapPoint.y - Icons.mapPointIconDeltaY, null);
				}
			} 
			if (showFixPoint) {
				if (showGoTo && currentGoToPoint.equals(currentFixPoint)) {
					canvas.drawBitmap(Icons.bmpFixPointDown, currentFixPoint.x - Icons.fixPointDownIconDeltaX, currentFixPoint.y - Icons.fixPointDownIconDeltaY, null);
				} else {
					canvas.drawBitmap(Icons.bmpFixPoint, currentFixPoint.x - Icons.fixPointIconDeltaX, currentFixPoint.y - Icons.fixPointIconDeltaY, null);
				}
			}
			if (showFixPosition) {
				canvas.drawBitmap(Icons.bmpFixPosition, fixPositionPoint.x - fixPositionIconDeltaXY, fixPositionPoint.y - fixPositionIconDeltaXY, null);
			}
			if (showRoute) {
				if (showGoTo && currentGoToPoint.equals(startRoutePoint)) {
					canvas.drawBitmap(bmpStartRouteDown, startRoutePoint.x - startRouteDownIconDeltaX, startRoutePoint.y - startRouteDownIconDeltaY, null);
				} else {
					canvas.drawBitmap(bmpStartRoute, startRoutePoint.x - startRouteIconDeltaX, startRoutePoint.y - startRouteIconDeltaY, null);
				}
				if (showGoTo && currentGoToPoint.equals(finishRoutePoint)) {
					canvas.drawBitmap(bmpFinishRouteDown, finishRoutePoint.x - finishRouteDownIconDeltaX, finishRoutePoint.y - finishRouteDownIconDeltaY, null);
				} else {
					canvas.drawBitmap(bmpFinishRoute, finishRoutePoint.x - finishRouteIconDeltaX, finishRoutePoint.y - finishRouteIconDeltaY, null);
				}
			}

			if (showEditRoute) {
				// start
				if (!bIsEditCarRoute && editRouteData.index == 0) {
					canvas.drawBitmap(bmpStartRouteDown, editRoutePoint.x - startRouteDownIconDeltaX, editRoutePoint.y - startRouteDownIconDeltaY, null);
				} else if (!editRoutePointsPath.isEmpty()) {
					Point point = editRoutePointsPath.get(0);
					canvas.drawBitmap(bmpStartRoute, point.x - startRouteIconDeltaX, point.y - startRouteIconDeltaY, null);
				}
				// finish
				if (!bIsEditCarRoute && editRouteData.index == editRouteData.size-1) {
					canvas.drawBitmap(bmpFinishRouteDown, editRoutePoint.x - finishRouteDownIconDeltaX, editRoutePoint.y - finishRouteDownIconDeltaX, null);
				} else if (!editRoutePointsPath.isEmpty()) {
					Point point = editRoutePointsPath.get(editRoutePointsPath.size() - 1);
					canvas.drawBitmap(bmpFinishRoute, point.x - finishRouteIconDeltaX, point.y - finishRouteIconDeltaY, null);
				}
				if (!bIsEditCarRoute) {
					canvas.drawBitmap(bmpEditRoute, editRoutePoint.x - editRouteIconDeltaX, editRoutePoint.y - editRouteIconDeltaY, null);	
				}
			}

			// A dashed line joins the position to the target; the target icon is hidden only when
			// the route has a current point and no next point.
			if (showGoTo) {
				if (showCurrentPosition) {
					canvas.drawLine(currentPositionPoint.x, currentPositionPoint.y, currentGoToPoint.x, currentGoToPoint.y, gotoPaint);
				}
				if (routeController.GetCurPointIndex() < 0 || routeController.hasNextPoint()) {
					canvas.drawBitmap(bmpGoTo, currentGoToPoint.x - currentGoToIconDeltaX, currentGoToPoint.y - currentGoToIconDeltaY, null);
				}
			}
			// compass is centered on the view, or on the position when the screen is locked
			canvasCenterX = viewWidth >> 1;
			canvasCenterY = viewHeight >> 1;
			if (showCurrentPosition && isPointIncide(currentPositionPoint.x, currentPositionPoint.y)) {
				if (Vodilka.gbScreenLocked) {
					canvasCenterX = currentPositionPoint.x;
					canvasCenterY = currentPositionPoint.y;
				}
				// Moving with a known heading gives the rotated running icon and, if enabled, a
				// heading line from the icon's edge out to the view diagonal. The -90 degrees
				// turns compass headings (0 up) into screen angles (0 right): heading 90 on an
				// unrotated map draws the line to the right.
				if (currentPositionSpeed > 0 && currentPositionHeading >= 0) {
					if (Vodilka.gbShowHeadingLine) {
						double angleRadianDelta = (getTrueAngle(averagePositionHeading, fLeftTop) - 90) * Math.PI/180;
						int Xst = currentPositionPoint.x + (int)(((double)currentPositionIconDeltaXY * Math.cos(angleRadianDelta)) + 0.5);
						int Yst = currentPositionPoint.y + (int)(((double)currentPositionIconDeltaXY * Math.sin(angleRadianDelta)) + 0.5);
						int Xfn = currentPositionPoint.x + (int)(((double)viewDiagonal * Math.cos(angleRadianDelta)) + 0.5);
						int Yfn = currentPositionPoint.y + (int)(((double)viewDiagonal * Math.sin(angleRadianDelta)) + 0.5);
						headingPaint.setColor(colorListHeadingLine[Flags.colorSettings.positionColorIndex]);
						canvas.drawLine(Xst, Yst, Xfn, Yfn, headingPaint);
					}
					positionMtx.reset();
					positionMtx.postRotate(getTrueAngle(currentPositionHeading, fLeftTop));
					Bitmap doRotatedBMP = Bitmap.createBitmap(Icons.bmpCurPositionRun, 0, 0, currentPositionIconXY, currentPositionIconXY, positionMtx, true);
					canvas.drawBitmap(doRotatedBMP, currentPositionPoint.x - doRotatedBMP.getWidth()/2, currentPositionPoint.y - doRotatedBMP.getHeight()/2, null);
				} else {
					canvas.drawBitmap(Icons.bmpCurPositionStop, currentPositionPoint.x - currentPositionIconDeltaXY, currentPositionPoint.y - currentPositionIconDeltaXY, null);// stop
				}
			}
			drawCompass(canvas, canvasCenterX, canvasCenterY);
		}


		int iPosition;
		// Items still at (-1,-1) are placed lazily on their first visible frame.
		for (DrawItem item : drawItems) {
			if (item.getVisible()) {
				if ((item.getX() == -1) && (item.getY() == -1)) {// position not set yet
					iPosition = item.getPositionFlag();
					if (iPosition != 0) {
						setItemFixPosition(item, iPosition);
					}
				}
				canvas.drawBitmap(item.getBitmap(), item.getX(), item.getY(), null);
			}
		} 
		if (showPointIndicator && addViewController != null && mapHolder != null) {
			addViewController.setShowPintIndicator(pointIndicatorPoint, mapHolder);
		}
	}

	/**
	 * Uses the raster window corners; the values are swapped where needed so min is not greater
	 * than max, since screen y grows downward while latitude grows northward.
	 */
	private void getGeogWndMinMax() {
		getGeogFromScreenPosition(ptGeogWndMin, 0, 0);
		getGeogFromScreenPosition(ptGeogWndMax, mapRasterController.getMapWindowWidth(), mapRasterController.getMapWindowHeight());
		if (ptGeogWndMin.lat > ptGeogWndMax.lat ) {// exchange
			double tmp = ptGeogWndMin.lat;
			ptGeogWndMin.lat = ptGeogWndMax.lat;
			ptGeogWndMax.lat = tmp;
		}
		if (ptGeogWndMin.lon > ptGeogWndMax.lon ) {// exchange
			double tmp = ptGeogWndMin.lon;
			ptGeogWndMin.lon = ptGeogWndMax.lon;
			ptGeogWndMax.lon = tmp;
		}
	}
	
	/**
	 * True on the first call and whenever the view width or the canvas size changes; the new
	 * values are stored so later calls return false.
	 */
	private boolean checkMapWindowChanged(Canvas canvas) {
		boolean bRet = true;
		if (viewWidthPrev == viewWidth && mMapWindowWidth == canvas.getWidth() && mMapWindowHeight == canvas.getHeight()) {
			bRet = false;
		} else {
			viewWidthPrev = viewWidth;
			mMapWindowWidth = canvas.getWidth();
			mMapWindowHeight = canvas.getHeight();
		}
		return bRet;
	}
	
	/**
	 * The card turns by minus the azimuth so its north stays toward north, and the sight is drawn
	 * unrotated on the same centre.
	 */
	private void drawCompass(Canvas canvas, int x, int y) {
		if (compassAzimuth >= 0) {
			Matrix mtx = new Matrix();
			mtx.postRotate(-compassAzimuth);
			Bitmap doRotatedBMP = Bitmap.createBitmap(bmpCompassCard, 0, 0, compassCardIconXY, compassCardIconXY, mtx, true);
			canvas.drawBitmap(doRotatedBMP, x - doRotatedBMP.getWidth()/2, y - doRotatedBMP.getHeight()/2, null);
			canvas.drawBitmap(bmpCompassVizir, x - compassCardIconDeltaXY, y - compassCardIconDeltaXY, null);
		}
	}
	
	/**
	 * Pinch zoom sees every event first, and input is ignored while the exit confirmation is
	 * pending. DOWN picks a target, MOVE drags an item or pans the map, and UP acts on the press
	 * by its length and target. Every event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);
		if( !Vodilka.gbButtonExitConfirm){
			int dX;
			int dY;
			double radCur;
			double radDltMin = 1000;
			final int action = ev.getAction();
			final int actionCode = action & MotionEvent.ACTION_MASK;
			final int xs = (int) ev.getRawX();// screen-coord
			final int ys = (int) ev.getRawY();
			final int x = (int) ev.getX();// window-coord
			final int y = (int) ev.getY();
			DrawItem item;
			switch (actionCode) {
			case MotionEvent.ACTION_DOWN: {
				// Message 202 goes to the GUI on every touch down.
				uiHandler.sendEmptyMessage(202);
				itemID = -1;
				itemPoushed = null;
				wptID = no_ID;
				editRoutePointId = no_ID;
				carRoutePointId = no_ID;
				mStartX = x;
				mStartY = y;
				mSecondCount = 0;
				mPoushedMap = false;
				mActivePointerId = ev.getPointerId(0);
				for (int i=0; i<drawItems.size(); i++){
					item = drawItems.get(i);
					if(item.getVisible()){
						dX = item.getCenterX();
						dY = item.getCenterY();
						radCur = Math.sqrt((dX - x)*(dX - x) + (dY - y)*(dY - y));// Radius
						// A visible item is hit when the touch is within twice its getToCenterX of
						// its centre; the first hit ends the search.
						if (radCur < (item.getToCenterX() + item.getToCenterX())) {
							itemPoushed = item;
							itemID = itemPoushed.getID();
							mCanMove = itemPoushed.getCanMove();
							mPoushed = itemPoushed.getLongPoush();
							mSecondCountZoom = 0;
							break;
						}
					}
				}
				// With no item hit and the screen unlocked, the nearest waypoint within one icon
				// width wins; only when none is found are the fixed position, map point, fix
				// point, car-route points and edit-route markers tested, with the nearest under 32
				// pixels winning.
				if (itemID < 0) {// no item touched: look for the nearest point
					if (!Vodilka.gbScreenLocked) {
						if (showPoints) {
							int iPoint = 0;
							int wptCenterRadius = wayPointIconDeltaXY + wayPointIconDeltaXY;
							for (Point wptPoint : pointsPath) {
								radCur = Math.sqrt((wptPoint.x - x)*(wptPoint.x - x) + (wptPoint.y - y)*(wptPoint.y - y));// Radius
								if (radCur < wptCenterRadius && radDltMin > radCur) {
									radDltMin = radCur;
									mSelectedX = wptPoint.x;
									mSelectedY = wptPoint.y;
									wptID = iPoint;
								}
								iPoint++;
							}
						}
						if (wptID == no_ID) {
							if (showFixPosition) {
								radCur = getRadius(x, y, fixPositionPoint);// Radius
								if (radCur < 32 ) {
									mSelectedX = fixPositionPoint.x;
									mSelectedY = fixPositionPoint.y;
									wptID = fpsID;
									radDltMin = radCur;
								}
							}
							if (showMapPoint) {
								radCur = getRadius(x, y, currentMapPoint);// Radius
								if (radCur < 32 && radDltMin > radCur) {
									mSelectedX = currentMapPoint.x;
									mSelectedY = currentMapPoint.y;
									wptID = mapID;
									radDltMin = radCur;
								}
							}
							if (showFixPoint) {
								radCur = getRadius(x, y, currentFixPoint);// Radius
								if (radCur < 32 && radDltMin > radCur) {
									mSelectedX = currentFixPoint.x;
									mSelectedY = currentFixPoint.y;
									wptID = fixID;
									radDltMin = radCur;
								}
							}
							int iPoint;
							if (showRoute && bIsCarRoute) {
								iPoint = 0;
								for (Point cpp : routePointsPath) {
									radCur = getRadius(x, y, cpp);// Radius
									if (radCur < 32 && radDltMin > radCur) {
										radDltMin = radCur;
										mSelectedX = cpp.x;
										mSelectedY = cpp.y;
										carRoutePointId = iPoint;
										wptID = carID;
									}
									iPoint++;
								}
							}
							// Edit Route
							if (showEditRoute){
								iPoint = 0;
								for (Point erpp : editRoutePointsPath) {
									radCur = getRadius(x, y, erpp);// Radius
									if (radCur < 32 && radDltMin > radCur) {
										radDltMin = radCur;
										mSelectedX = erpp.x;
										mSelectedY = erpp.y;
										editRoutePointId = iPoint;
										wptID = eRouteSelectPntID;
									}
									iPoint++;
								}
								// A touch on the cursor's own marker becomes eRouteCurrentPntID,
								// which opens the editing menu instead of the select menu.
								if (wptID == eRouteSelectPntID && editRoutePointId == editRouteData.index) {
									wptID = eRouteCurrentPntID;
								}
							}
						} 
					}
					// Also tested with the screen locked, so the position can be fixed; it does
					// not update radDltMin because it is the last candidate.
					if (showCurrentPosition) {
						radCur = getRadius(x, y, currentPositionPoint);// Radius
						if (radCur < 32 && radDltMin > radCur) {
							mSelectedX = currentPositionPoint.x;
							mSelectedY = currentPositionPoint.y;
							wptID = posID;
						}
					}
					// No target makes this a map press, which may show the zoom controls (only
					// scrolled when unlocked); any target starts long-press timing.
					if (wptID == no_ID) {
						mShowZoom = true;
						mSecondPoushedCount = 0;
						if (!Vodilka.gbScreenLocked) {
							mPoushedMap = true;
						}
					} else {
						mPoushed = true;
						mSecondCount = 0;
					}
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Only move if the ScaleGestureDetector isn't processing a gesture.
				if (!mScaleDetector.isInProgress()) {
					boolean doScroll = true;
					// Distance from the last recorded start point, which moves forward after every
					// scroll step, so for a pan this is the movement since the previous event.
					double dMoved = Math.sqrt((mStartX - x)*(mStartX - x) + (mStartY - y)*(mStartY - y));
					// A selected movable item follows the finger instead of the map.
					if (mSelected && itemPoushed != null && mCanMove) {
						item = itemPoushed;
						item.setCenterXY(x, y);// set item to new coordinants
						doScroll = false; // no scrolling the map
					} else {
						// Moving more than 15 pixels cancels the press and the target; smaller
						// movements over a movable item do not pan.
						if (dMoved > 15) {
							resetPoushed();// else can scroll map
							wptID = no_ID;
						} else {
							if (mCanMove) {
								doScroll = false; // no scrolling the map
							}
						}
					}
					if (doScroll) {// only move AreaMap, if moved item not pushed
						if (!Vodilka.gbScreenLocked) {
							// Movement of more than 5 pixels cancels showing the zoom controls on
							// release.
							if (dMoved > 5) { // to eliminate accidental movement
								mShowZoom = false;
							}
							if(mapSource == 1) {
								// Google takes the start-minus-current delta and raster the
								// current-minus-start delta, so in both the content follows the
								// finger.
								mapGoogleController.scrollBy(mStartX - x, mStartY - y);
								checkScrolling = true;
							} else {// raster map or Internet
								if (mapRasterController != null) {
									checkScrolling = true;
									Point ptMapDelta = new Point(x - mStartX, y - mStartY);
									int border = mapRasterController.ScrollMap(ptMapDelta, centerMapGeogRedraw);// to recalculate objects
									if (border == 0) {
										iScrollBorder = border;
									}
								}
							}
							mStartX = x;
							mStartY = y;
						}
					}
				} 
				break;
			}
			case MotionEvent.ACTION_UP: {
				mActivePointerId = INVALID_POINTER_ID;
				// Releasing over the current-position icon fixes that position.
				if (wptID == posID) {
					fixCurrentPosition();
				}
				// After a long press, an item sends its message with the touch point and movement;
				// any other target opens a popup or adds to the edit route.
				if (mSelected) {// long press
					if (itemID >= 0 && uiHandler != null) {
						DrawViewPointData drawData = new DrawViewPointData();
						drawData.setX(x); drawData.setY(y);
						drawData.setdX(Math.abs(mStartX - x)); drawData.setdY(Math.abs(mStartY - y));
						Bundle bundle = new Bundle();
						bundle.putSerializable("draw_point_data", drawData );
						Message msg = Message.obtain(null, itemPoushed.getMessage());
						msg.setData(bundle);
						uiHandler.sendMessage(msg);
					} else {
						QuickAction quickAction = null;
						if (wptID > -1) { // waypoint
							if (Vodilka.gbEditRouteByMap) {
								pointToEditRoute(wptID, x, y);
							} else {
								// The car variants are offered when not in navy mode, with network
								// access and with another reference point shown.
								if (!Vodilka.gbNavy && Vodilka.gbNetworkAvailable && (showCurrentPosition || showMapPoint || showFixPoint)) { 
									quickAction = quickActionWayPointCar;
								} else {
									quickAction = quickActionWayPoint;
								}
							}
						} else if (wptID == mapID) { // map point
								if (Vodilka.gbEditRouteByMap) {
									pointToEditRoute(wptID, x, y);
								} else {
									if (!Vodilka.gbNavy && Vodilka.gbNetworkAvailable && (showCurrentPosition || showFixPoint)) {
										quickAction = quickActionMapPointCar;
									} else {
										quickAction = quickActionMapPoint;
									}
								}
						} else if (wptID == fixID) { // fix point
								if (Vodilka.gbEditRouteByMap) {
									pointToEditRoute(wptID, x, y);
								} else {
									if (!Vodilka.gbNavy && Vodilka.gbNetworkAvailable && (showCurrentPosition || showMapPoint)) { 
										quickAction = quickActionFixPointCar;
									} else {
										quickAction = quickActionFixPoint;
									}
								}
						} else if (wptID == fpsID) { // fix position
								quickAction = quickActionFixPosition;
						} else if (wptID == carID) { // Car route point
								quickAction = quickActionWayPointCarRoute;
						} else if (wptID == eRouteSelectPntID) { // edit route point
								if (!bIsEditCarRoute) {
									quickAction = quickActionEditRouteSelectPoint;
								} else {
									sendWayPointMessage(wptID, 253, 0);
								}
						} else if (wptID == eRouteCurrentPntID) { // current edit route point
								if (!bIsEditCarRoute) {
									switch (editRouteAction) {
									case ACTION_ADD:
										quickAction = quickActionEditRouteCurrentPointInsert;
										break;
									case ACTION_INSERT:
										quickAction = quickActionEditRouteCurrentPointAdd;
										break;
									default:
										quickAction = quickActionEditRouteCurrentPoint;
										break;
									}
								} else {
									sendWayPointMessage(wptID, 253, 0);
								}
						}
						if (quickAction != null) {
							dX = xs - x;
							uiHandler.sendEmptyMessage(203);// for catch KEYCODE_BACK
							// The popup is anchored at the selected marker converted to screen
							// coordinates through the touch offset: a touch at view (100,200) and
							// screen (100,275) places a marker at (110,210) at (110,285).
							quickAction.show(mSelectedX - x + xs, mSelectedY - y + ys, 0, 0, dX, ys - y, dX + viewWidth, viewHeight, this);
						}
					}
				} else 
					if (itemID >= 0 && itemPoushed.getMessage() >= 0 && uiHandler != null && !mPoushed && !mCanMove) {
						Message msg = Message.obtain(null, itemPoushed.getMessage());
						uiHandler.sendMessage(msg);
					} else {
						// A short tap on a waypoint shows its name as a toast (254).
						if (wptID > -1) {
							sendWayPointMessage(wptID, 254, Icons.intWayPoint[Flags.colorSettings.wayPointColorIndex]);
						} else 
							if (mSecondPoushedCount < MAX_SECOND_MAP_POUSHED) {
								if (mShowZoom && !mZoomVisible){
									if (uiHandler != null) {
										uiHandler.sendEmptyMessage(206);
									}
									mSecondCountZoom = 0;
									mZoomVisible = true; 
								}
							} else 
								if (mPoushedMap) {
										if (Vodilka.gbEditRouteByMap) {
											pointToEditRoute(mapID, x, y);
										} else {
											sendGeogPointMessage(x, y, 207);
										}
								} 
					}
				// Always reset on release, so no press survives into the next gesture.
				resetPoushed();
				showObjects = true;
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				mActivePointerId = INVALID_POINTER_ID;
				break;
			}
			// When the tracked pointer lifts, tracking moves to the other pointer and the start
			// point jumps to it, so panning does not jump.
			case MotionEvent.ACTION_POINTER_UP: {
				final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = ev.getPointerId(pointerIndex);
				if (pointerId == mActivePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					mStartX = (int) ev.getX(newPointerIndex);
					mStartY = (int) ev.getY(newPointerIndex);
					mActivePointerId = ev.getPointerId(newPointerIndex);
				}
				break;
			}
			}
			// Redraws after every handled event.
			invalidate();
		}
        return true;
    }
	
	/**
	 * Clears every press and selection flag; wptID is left as it is.
	 */
	private void resetPoushed() {
		mSelected = false;
		mPoushed = false;
		mCanMove = false;
		mPoushedMap = false;
		itemID = no_ID;
		mSecondCount = 0;
	}
	
	/**
	 * Euclidean pixel distance; from (0,0) to (3,4) it is 5.
	 */
	private double getRadius(int x, int y, Point onMap) {
		return Math.sqrt((onMap.x - x)*(onMap.x - x) + (onMap.y - y)*(onMap.y - y));
	}
	
	/**
	 * Takes view pixels, as given by getX/getY. It returns false only for an uncalibrated raster
	 * map, in which case ptGeog is left unchanged.
	 */
	private boolean getGeogFromScreenPosition(POINT2R ptGeog, int x_pixel, int y_pixel){// Screen-coordinants
		boolean retVal = true;
		if(mapSource == 1) {
			if (mapGoogleView != null) {
				GeoPoint ptGoogle;     
				Projection projection = mapGoogleView.getProjection();
				ptGoogle = projection.fromPixels(x_pixel, y_pixel);
				ptGeog.set(ptGoogle);
			}
		} else {// raster map or FromInternet
			if (mapRasterController != null && mapRasterController.IsCalibrated()) {
				Point MapPoint = new Point(x_pixel, y_pixel);
				ptGeog.set(mapRasterController.MapToGeog(mapRasterController.WndToMap(MapPoint)));
			} else {
				retVal=false;
			}
		} 
		return retVal;
	}
	
	/**
	 * Sends the point in a Bundle under "GeogPoint"; nothing is sent when it cannot be converted.
	 */
	private void sendGeogPointMessage(int x_pixel, int y_pixel, int msgCmd){// Screen-coordinants
		if (uiHandler != null) {
			POINT2R ptGeog = new POINT2R();
			if (getGeogFromScreenPosition(ptGeog, x_pixel, y_pixel)){
				Bundle bundle = new Bundle();
				bundle.putSerializable("GeogPoint", ptGeog );
				Message msg = Message.obtain(null, msgCmd);
				msg.setData(bundle);
				uiHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Builds a WayPointRecord for the target: waypoints and route points are copied, and markers
	 * get a name and coordinate text (save names them by date). Dialog messages carry it under
	 * "WayPoint" to the dialog handler, 253 opens an info dialog and 254 a toast. Unknown negative
	 * IDs return without sending.
	 */
	private void sendWayPointMessage(int Id, int message, int picture){
		if (!pointsList.isEmpty() || Id <= -1) {
			Calendar c = Calendar.getInstance();
			WayPointRecord wayPoint = new WayPointRecord();
			boolean boldFon = true;
			if (Id > -1) {
				wayPoint.set(pointsList.get(Id));
			} else {
				if (message == 250 && Id != -3) { // saving any point except the fix position
					wayPoint.id = getResources().getString(R.string.def_point_name);
					wayPoint.desc = FormaTer.getCurrentDate();
				}
				switch(Id) {
				case eRouteSelectPntID:
				case eRouteCurrentPntID:
					// The marker index is first mapped to its position in editRouteList.
					wayPoint.set(editRouteList.get(editRoutePointsIndex.get(editRoutePointId)));
					picture = R.drawable.car_route_maneuver_icon;
					break;
				case carID:
					wayPoint.set(routeList.get(carRoutePointId));
					picture = R.drawable.car_route_maneuver_icon;
					boldFon = false;
					break;
				case fpsID:
					wayPoint.ptGeog.set(fixPositionGeog);
					wayPoint.id = getResources().getString(R.string.fix_position);
					if (message == 253) {
						wayPoint.desc = FormaTer.coorToTwoString(fixPositionGeog.lat, fixPositionGeog.lon, Vodilka.formatCoord);
					} else {
						wayPoint.desc = FormaTer.coorToString(fixPositionGeog.lat, fixPositionGeog.lon, Vodilka.formatCoord) + 
			    			String.format(Locale.US, " ; %s; %02d:%02d:%02d ", FormaTer.getCurrentDate(), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));

					}
					break;
				case fixID:
					wayPoint.ptGeog.set(currentFixPointGeog);
					if (message != 250) {
						wayPoint.id = getResources().getString(R.string.fix_point);
						wayPoint.desc = FormaTer.coorToTwoString(currentFixPointGeog.lat, currentFixPointGeog.lon, Vodilka.formatCoord);
					}
					break;
				case mapID:
					wayPoint.ptGeog.set(currentMapPointGeog);
					if (message != 250) {
						wayPoint.id = getResources().getString(R.string.map_point);
						wayPoint.desc = FormaTer.coorToTwoString(currentMapPointGeog.lat, currentMapPointGeog.lon, Vodilka.formatCoord);
					} 
					break;
				default:
					return;
				}
			}
			// These codes go to the dialog handler.
			switch (message) {
			case 250:
			case 251:
			case 252:
			case 255:
			case 256:
			case 257:
			case 258:
				Bundle bundle = new Bundle();
				bundle.putSerializable("WayPoint", wayPoint);
				Message msg = Message.obtain(null, message);
				msg.setData(bundle);
				dlgHandler.sendMessage(msg);
				break;
			case 253:
				messages.dialogInfo(picture, wayPoint.id, wayPoint.desc, boldFon, false);
				break;
			case 254:
				uiHandler.sendEmptyMessage(202);
				String stringMsg = wayPoint.id;
				messageBoxPointInfo(picture, stringMsg);
				break;
			default:
				break;
			}
		}
	}
	
	/* true if moving toward a map border that has a next map */
	private boolean needToNextMap() {
		boolean retVal;
		int dwBorder = mapRasterController.GetBorderFlag();
		retVal = (dwBorder != 0) && currentPositionSpeed != 0 &&
				( (((currentPositionDirection & 1) != 0) && ((dwBorder & 1) != 0)) ||
				  (((currentPositionDirection & 2) != 0) && ((dwBorder & 2) != 0)) ||
				  (((currentPositionDirection & 4) != 0) && ((dwBorder & 4) != 0)) ||
				  (((currentPositionDirection & 8) != 0) && ((dwBorder & 8) != 0)) );
		return retVal;
	}
	
	/**
	 * Tile and default maps send 216 on every frame; other maps send 217 with the border flags
	 * only when they change.
	 */
	private void SetGoButtons() {
		if (mapRasterController.IsTile() || mapRasterController.IsDefaultMap()) {
			uiHandler.sendEmptyMessage(216);
		} else {
			int nextMapFlags = mapRasterController.GetBorderFlag();
			if (dwNextMapFlags != nextMapFlags) {
				dwNextMapFlags = nextMapFlags;
				Bundle bundle = new Bundle();
		        bundle.putInt("NextMapFlags", dwNextMapFlags);
		        Message msg = Message.obtain(null, 217);
		        msg.setData(bundle);
				uiHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Runs only when mapOk, with ptToScroll refreshed first; the same holds for the other three
	 * directions.
	 */
	public void loadTopMap() {
		if (mapOk) {
			getPointToScroll();
			mapRasterController.LoadTopMap();
		}
	}
	public void loadBottomMap() {
		if (mapOk) {
			getPointToScroll();
			mapRasterController.LoadBottomMap();
		}
	}
	public void loadLeftMap() {
		if (mapOk) {
			getPointToScroll();
			mapRasterController.LoadLeftMap();
		}
	}
	
	public void loadRightMap() {
		if (mapOk) {
			getPointToScroll();
			mapRasterController.LoadRightMap();
		}
	}
	
	/**
	 * Adds the map angle with one wrap: 350 + 20 gives 10.
	 */
	private float getTrueAngle(double angle, float fMapAngle) { 
		float fRet = (float) angle + fMapAngle;
		return fRet >= 360 ? fRet - 360 : fRet;
	}
	
	/**
	 * Starts an empty edit route and tells the GUI.
	 */
	public void startCreateRoute() {
		editRouteClear();
		sendEditRouteData();
	}
	
	/**
	 * Appends without projecting; endCarRoute recalculates once the route is complete.
	 */
	public void addCarRoute(WayPointRecord wayPoint) {
		editRouteList.add(wayPoint);
		editRoutePointGeog.set(wayPoint.ptGeog);
	}
	
	/**
	 * Returns false for an empty route; otherwise switches to car mode with the cursor on the last
	 * point and reports the number of markers as maneuvers.
	 */
	public boolean endCarRoute() {
		boolean bRet = true;
		editRouteData.size = editRouteList.size();
		if (editRouteData.size > 0) {
			bIsEditCarRoute = true;
			editRouteData.isCarRoute = true;
			editRouteData.index = editRouteData.size - 1;
			WayPointRecord editRoutePoint = new WayPointRecord();
			editRoutePoint.set(editRouteList.get(editRouteData.index));
			editRouteData.id = editRoutePoint.id;
			editRoutePointGeog.set(editRoutePoint.ptGeog);
			calculateEditRouteData();
			recalculateEditRoutePath();
			recalculateEditRoutePoint();
			editRouteData.maneuvers = editRoutePointsPath.size();
			sendEditRouteData();
		} else {
			bRet = false;
		}
		return bRet;
	}
	
	public int getEditRouteSize() {
		return editRouteList.size();
	}
	
	/**
	 * Edits a copy of the displayed route, in car mode if that route is a car route.
	 */
	public void startEditRoute() {
		editRouteClear();
		routeController.copyRoute(editRouteList);
		prepareEditRoute(bIsCarRoute);
	}

	/**
	 * The cursor starts on the last point; with an empty list it still recalculates, notifies the
	 * GUI and redraws.
	 */
	private void prepareEditRoute(boolean isCarRoute) {
		if (!editRouteList.isEmpty()) {
			editRouteData.size = editRouteList.size();
			editRouteData.index = editRouteData.size - 1;
			WayPointRecord editRoutePoint = new WayPointRecord();
			editRoutePoint.set(editRouteList.get(editRouteData.index));
			editRouteData.id = editRoutePoint.id;
			editRoutePointGeog.set(editRoutePoint.ptGeog);
			editRouteData.isCarRoute = isCarRoute;
			bIsEditCarRoute = isCarRoute;
		}
		calculateEditRouteData();
		recalculateEditRoutePath();
		recalculateEditRoutePoint();
		sendEditRouteData();
		if (mapOk) {
			invalidate();
		}
	}
	
	/**
	 * Clears the edit route and reports the empty state.
	 */
	public void stopEditRoute() {
		editRouteClear();
		sendEditRouteData();
		if (mapOk) {
			invalidate();
		}
	}
	
	/* reverse the edited route */
	public void backEditRoute() {
		if (!editRouteList.isEmpty()) {
			ArrayList<WayPointRecord> bufRoute = new ArrayList<WayPointRecord>();
			for (WayPointRecord P : editRouteList) {
				bufRoute.add(P);
			}
			int i = editRouteList.size() - 1;
			for (WayPointRecord P : bufRoute) {
				editRouteList.set(i--, P);// reverse 
			}
			bufRoute.clear(); 
			int j = editRouteData.size - 1;
			editRouteData.index = j - editRouteData.index;
			WayPointRecord editRoutePoint = new WayPointRecord();
			editRoutePoint.set(editRouteList.get(editRouteData.index));
			editRouteData.id = editRoutePoint.id;
			editRoutePointGeog.set(editRoutePoint.ptGeog);
			recalculateEditRoutePath();
			recalculateEditRoutePoint();
			sendEditRouteData();
			if (mapOk) {
				invalidate();
			}
		}
	}
	
	/**
	 * Opens the file in mode 1, writes every point, closes it and ends editing.
	 */
	public void saveEditRoute(String name) {
		WayPointFile file = new WayPointFile();
		file.Open(name, 1);
		if (!editRouteList.isEmpty()) {
			for (WayPointRecord wayPoint : editRouteList) {
				file.Write(wayPoint);
			}
		}
		file.Close();     
		editRouteClear();
	}
	
	/* add a waypoint or a map position to the edited route */
	private void pointToEditRoute(int wptID, int x, int y) {
		if (!routeController.isParallel()) {
			WayPointRecord editRoutePoint = new WayPointRecord();
			if (wptID > -1) {
				editRoutePoint.set(pointsList.get(wptID));
			} else {
				POINT2R ptGeog = new POINT2R();
				if (getGeogFromScreenPosition(ptGeog, x, y)){// Screen-coordinants
					editRoutePoint.set(ptGeog);
					editRoutePoint.id = String.format(Locale.US, getResources().getString(R.string.def_pnt_format), editRouteList.size() + 1);
				} else {
					return;
				}
			}
			switch (editRouteAction) {
			case ACTION_INSERT:// before the current point
				editRouteList.add(editRouteData.index, editRoutePoint);
				editRouteData.index++;
				break;
			case ACTION_MOVE:
				editRouteList.set(editRouteData.index, editRoutePoint);
				editRoutePointGeog.set(editRoutePoint.ptGeog);
				break;
			default:// after the current point
				if (editRouteData.size < 1 || editRouteData.index == editRouteData.size-1) {
					editRouteList.add(editRoutePoint);
					editRouteData.index = editRouteData.size;
				} else {
					editRouteData.index++;
					editRouteList.add(editRouteData.index, editRoutePoint);
				}
				editRouteData.id = editRoutePoint.id;
				editRoutePointGeog.set(editRoutePoint.ptGeog);
				break;
			}
			calculateEditRouteData();
			recalculateEditRoutePath();
			recalculateEditRoutePoint();
			sendEditRouteData();
		}
	}
	
	/**
	 * Keeps the cursor index and recounts the size and total length; three points give size 3 and
	 * the length of two legs.
	 */
	private void calculateEditRouteData() {
		CalculatorGeo Calculator = new CalculatorGeo();
		editRouteData.clearNoIndex();
		if(!editRouteList.isEmpty()) {        
			WayPointRecord wptOld = new WayPointRecord();
			for (WayPointRecord wpt : editRouteList) {    
				
				// The post-increment skips the first point, which has no leg before it.
				if (editRouteData.size++ > 0) {
					editRouteData.length += Calculator.GetSmallDistanceFromTo(wptOld.ptGeog, wpt.ptGeog);
				}
				wptOld.set(wpt);
			}  
		}
	}
	
	/**
	 * Select moves the cursor to the touched marker and cancels the mode. Delete removes the
	 * cursor point and keeps the cursor in range, clearing the route when it becomes empty. Add,
	 * insert and move only set the mode used by the next map tap; it stays until a select or a
	 * clear.
	 */
	private void editRouteAction(int action) {
		WayPointRecord editRoutePoint = new WayPointRecord();
		switch (action) {
		case 128:// select
			editRouteData.index = editRoutePointsIndex.get(editRoutePointId);
			editRoutePoint.set(editRouteList.get(editRouteData.index));
			editRouteData.id = editRoutePoint.id;
			editRoutePointGeog.set(editRoutePoint.ptGeog);
			editRouteAction = NO_ACTION;
			sendEditRouteData();
			if (mapOk) {
				invalidate();
			}
			break;
		case 129:// delete
			editRouteList.remove(editRouteData.index);
			if (editRouteData.index >= editRouteList.size()) {
				editRouteData.index--;
			}
			if (editRouteData.index >= 0) {
				editRoutePoint.set(editRouteList.get(editRouteData.index));
				editRouteData.id = editRoutePoint.id;
				editRoutePointGeog.set(editRoutePoint.ptGeog);
				calculateEditRouteData();
				recalculateEditRoutePath();
				recalculateEditRoutePoint();
			} else {
				editRouteClear();
			}
			sendEditRouteData();
			if (mapOk) {
				invalidate();
			}
			break;
		case 130:// add
			editRouteAction = ACTION_ADD;
			break;
		case 131:// insert
			editRouteAction = ACTION_INSERT;
			break;
		case 132:// move
			editRouteAction = ACTION_MOVE;
			break;
		}
		recalculateEditRoutePoint();
	}
	
	/**
	 * Reports the edit-route summary to the GUI as message 218 under "RouteData".
	 */
	private void sendEditRouteData(){
		Bundle bundle = new Bundle();
		bundle.putSerializable("RouteData", editRouteData);
		Message msg = Message.obtain(null, 218);
		msg.setData(bundle);
		uiHandler.sendMessage(msg);
	}
	
	/**
	 * Returns false for fewer than two points; the target list is cleared in every case and
	 * receives the same record objects, not copies.
	 */
	public boolean copyEditRoute(ArrayList<WayPointRecord> rawRouteList) {
		boolean bRet = true;
		rawRouteList.clear();
		if (editRouteList.size() > 1) {
			for (WayPointRecord wpt : editRouteList) {
				rawRouteList.add(wpt);
			}
		} else {
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Loads a list of at least two points into a non-car edit route; shorter lists leave it
	 * cleared.
	 */
	public void restoreEditRoute(ArrayList<WayPointRecord> rawRouteList) {
		editRouteClear();
		if (rawRouteList.size() > 1) {
			for (WayPointRecord wpt : rawRouteList) {
				editRouteList.add(wpt);
			}
			prepareEditRoute(false);
		}
	}
	
	public void messageBoxInfo(int resId ) {
		messages.messageBox(true, 0, 2, resId);
	}
	
	public void messageBoxInfo(String stringMsg) {
		messages.messageBox(true, 0, 2, stringMsg);
	}
	
	public void messageBoxError(int resId ) {
		messages.messageBoxTitle(0, resId);
	}
	
	public void messageBoxWarning(int resId ) {
		messages.messageBoxTitle(1, resId);
	}
	
	/**
	 * Shows the point's icon and text near the touch: x is moved 100 pixels left, or 100 right if
	 * that would reach the screen edge (touch 60 gives 160); y moves 100 up, or 50 down near the
	 * top.
	 */
	public void messageBoxPointInfo(int id, String stringMsg) {
	   LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   View layout = inflater.inflate(R.layout.message_box_light, (ViewGroup) findViewById(R.id.messagelayout));
	   TextView msgText=(TextView) layout.findViewById(R.id.messageText);
	   ImageView msgIcon=(ImageView) layout.findViewById(R.id.messageIcon);
 	   msgIcon.setImageResource(id);
	   msgText.setText(stringMsg);
	   Toast toast = new Toast(mContext);
	   toast.setDuration(Toast.LENGTH_SHORT);
	   toast.setView(layout);
	   int x = mStartX + displayDx; 
	   if (x - 100 <=0) {
		   x = x + 100;
	   } else {
		   x = x - 100;
	   }
	   int y = mStartY + displayDy; 
	   if (y - 100 <=0) {
		   y = y + 50;
	   } else {
		   y = y - 100;
	   }
	   toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);// show infoWindow at screen location x, y
	   toast.show(); 
	}
	
	/**
	 * Message 220 is sent only when the centre actually changes.
	 */
	private void checkMapMoved() {
		if (!centerMapGeog.isEqual(centerMapGeogMoved)) {
			centerMapGeogMoved.set(centerMapGeog);
			uiHandler.sendEmptyMessage(220);
		}
	}
	
    /**
     * Each scale event with a factor of 1.1 or more zooms in one step, and 0.9 or less zooms out
     * one step; returning true makes the detector measure the next factor from this point.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
        	float scale = detector.getScaleFactor(); 
            if (scale >= 1.1) {// Zoom In
            	zoomIn();
            } else if (scale <= 0.9) {
            	zoomOut();
            }
            return true;
        }
    }

	/**
	 * Bound to the thread that constructs the view, so the timer thread's ticks are handled there
	 * alongside touch and drawing state.
	 */
	final Handler drawHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MSG_ONE_SECOND:
				// The map-press counter stops at 1000 to avoid growing without limit; at exactly
				// two ticks in edit-by-map mode it vibrates to signal that releasing will add a
				// point.
				if (mSecondPoushedCount < 1000) {
					mSecondPoushedCount++;
					if (mPoushedMap && mSecondPoushedCount == MAX_SECOND_MAP_POUSHED) {
						if (Vodilka.gbEditRouteByMap) {
							mVibrator.vibrate(VIBRATE_DURATION);
						}
					}
				}
				// The first tick that reaches the threshold vibrates and marks the press as long.
				if (!mSelected && mPoushed) {// long press detection
					mSecondCount++;
					if (mSecondCount >= MAX_SECOND_POUSHED) {
						mVibrator.vibrate(VIBRATE_DURATION);
						mSelected = true;
					}
				}
				// Hides the zoom controls after ten ticks.
				if (mZoomVisible) {
					mSecondCountZoom++;
					if (mSecondCountZoom >= MAX_SECOND_ZOOM_SHOW) {
						if (uiHandler != null) {
							uiHandler.sendEmptyMessage(205);
						}
						mZoomVisible = false;
					}
				}
				break;
			default: {
			}
			}
		}
	};

	/**
	 * Runs on the Timer's thread and only posts a tick, leaving all state changes to drawHandler.
	 */
	class SecondTimer extends TimerTask {
	    @Override
		public void run() {
	    	drawHandler.sendEmptyMessage(MSG_ONE_SECOND);
	    }
	}
}

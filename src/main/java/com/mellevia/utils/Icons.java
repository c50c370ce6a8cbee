/*
 * Holds the app-wide drawable resource IDs, decoded bitmaps and Paint objects used for drawing,
 * all as static fields. initialize chooses a small or a middle icon set from the screen-size flag
 * and fills the four-colour lookup arrays. It then calls initializeCursor, which picks slim or fat
 * cursor artwork and decodes the colours selected in Flags.colorSettings into bitmaps, and finally
 * sets up the shared paints. Decoding reads the Integer arrays, so they must be filled before any
 * decoding method runs; initialize does this in the needed order. Calling the cursor or bitmap
 * methods again replaces the shared bitmaps, and every reader of these static fields sees the
 * change.
 */
package com.mellevia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

import com.mellevia.R;

/**
 * Although its methods are instance methods, they write only static fields, so a call through any
 * instance changes what every other part of the program reads from Icons.
 */
public class Icons
{
	/**
	 * Index of the first right-hand maneuver in directionIcon. The right maneuvers occupy 8 to 19,
	 * and their left counterparts sit 12 slots higher, at 20 to 31.
	 */
	public static final	int		FIRST_SYMMETRY_MANEUVER = 8;
	/**
	 * Evaluates to 8 + 4 = 12, the distance between each right maneuver and the left icon stored
	 * for it in initialize. For example, MANEUVER_RIGHT_SHARP (10) pairs with the left icon at 22,
	 * and MANEUVER_RIGHT_TURN_5 (19) pairs with 31.
	 */
	public static final	int		DIRECTIONION_SYMMETRY = Icons.FIRST_SYMMETRY_MANEUVER + 4;
	
	/**
	 * Maneuver codes double as indexes into directionIcon, so each one must stay below
	 * MAX_DIRECTIONION_ICON.
	 */
	public static final	int		MANEUVER_MERGE = 1;
	
	/**
	 * Six consecutive roundabout codes, 2 through 7, fill the gap between MANEUVER_MERGE at 1 and
	 * FIRST_SYMMETRY_MANEUVER at 8. A seventh would collide with the first right maneuver.
	 */
	public static final	int		MANEUVER_ROUNDABOUT_0 = 2;
	public static final	int		MANEUVER_ROUNDABOUT_1 = MANEUVER_ROUNDABOUT_0 + 1;
	public static final	int		MANEUVER_ROUNDABOUT_2 = MANEUVER_ROUNDABOUT_1 + 1;
	public static final	int		MANEUVER_ROUNDABOUT_3 = MANEUVER_ROUNDABOUT_2 + 1;
	public static final	int		MANEUVER_ROUNDABOUT_4 = MANEUVER_ROUNDABOUT_3 + 1;
	public static final	int		MANEUVER_ROUNDABOUT_5 = MANEUVER_ROUNDABOUT_4 + 1;
	
	public static final	int		MANEUVER_STRAIGHT = 0;
	public static final	int		MAX_DIRECTIONION_ICON = 32;
	/**
	 * Indexed by maneuver code 0 to 31. Both branches of initialize set every slot, but entries
	 * stay null until then, so unboxing one earlier throws a NullPointerException.
	 */
	public static Integer[]		directionIcon = new Integer[MAX_DIRECTIONION_ICON];
	
	/**
	 * The right block is a chain of +1 steps from 8: SLIGHT 8, plain 9, SHARP 10, BACK 11, EXIT
	 * 12, INTERCH 13, FORK 14.
	 */
	public static final	int		MANEUVER_RIGHT_SLIGHT = Icons.FIRST_SYMMETRY_MANEUVER;
	
	public static final	int		MANEUVER_RIGHT = Icons.MANEUVER_RIGHT_SLIGHT + 1;
	public static final	int		MANEUVER_RIGHT_SHARP = Icons.MANEUVER_RIGHT + 1;	
	public static final	int		MANEUVER_RIGHT_BACK = Icons.MANEUVER_RIGHT_SHARP + 1;
	public static final	int		MANEUVER_RIGHT_EXIT = Icons.MANEUVER_RIGHT_BACK + 1;
	public static final	int		MANEUVER_RIGHT_INTERCH = Icons.MANEUVER_RIGHT_EXIT + 1;
	public static final	int		MANEUVER_RIGHT_FORK = Icons.MANEUVER_RIGHT_INTERCH + 1;
	
	/**
	 * The five numbered turn codes run from 15 to 19, which ends the right-hand block just before
	 * the left icons begin at 20.
	 */
	public static final	int		MANEUVER_RIGHT_TURN_1 = Icons.MANEUVER_RIGHT_FORK + 1;
	public static final	int		MANEUVER_RIGHT_TURN_2 = Icons.MANEUVER_RIGHT_TURN_1 + 1;
	public static final	int		MANEUVER_RIGHT_TURN_3 = Icons.MANEUVER_RIGHT_TURN_2 + 1;
	public static final	int		MANEUVER_RIGHT_TURN_4 = Icons.MANEUVER_RIGHT_TURN_3 + 1;
	public static final	int		MANEUVER_RIGHT_TURN_5 = Icons.MANEUVER_RIGHT_TURN_4 + 1;
	
	/**
	 * Four logo drawables selected by position, so an index from 0 to 3 picks one. Reordering the
	 * entries changes which logo each index yields.
	 */
	public static final int[]	fromInternetlogoIcon = 
	{
		R.drawable.logo_google_icon,
		R.drawable.logo_microsoft_icon,
		R.drawable.logo_yandex_icon,
		R.drawable.logo_openstreetmap_icon
	};

	/**
	 * Single drawable IDs that initialize sets to the small or middle resource. 0 is never a valid
	 * Android resource ID, so a 0 here means initialize has not run yet.
	 */
	public static int			recordingIndicator = 0;
	public static int			downloadIndicator = 0;
	public static int			centerCrosshair = 0;
	public static int			infoLog = 0;
	public static int			infoTrk = 0;
	public static int			infoMapCreateStart = 0;
	public static int			infoMapCreateStop = 0;
	public static int			satPosGray = 0;
	public static int			satPosBlue = 0;
	public static int			satPosGreen = 0;
	public static int			satPosYellow = 0;
	public static int			satPosRed = 0;
	public static int			imageCenter = 0;
	public static int			imageCenterBottom = 0;
	public static int			wptAll = 0;
	public static int			skyBackground = 0;
	public static int			pointAddGoto = 0;
	public static int			startIcon = 0;
	public static int			finishIcon = 0;
	public static int			pointGoTo = 0;
	public static int			pointStart = 0;
	public static int			pointFinish = 0;
	public static int			pointStartDown = 0;
	public static int			pointFinishDown = 0;
	public static int 			dovorotToLeft = 0;
	public static int 			dovorotToRight = 0;
	public static int 			dovorotToStraight = 0;
	public static int 			lockScreen = 0;
	public static int 			lockScreenUn = 0;
	public static int 			gotoPrev = 0;
	public static int 			gotoNext = 0;
	public static int 			arrowToBottom = 0;
	public static int 			arrowToTop = 0;
	public static int 			arrowToLeft = 0;
	public static int 			arrowToRight = 0;
	/**
	 * Highest colour index. The per-colour arrays below have maxColorIndex + 1 = 4 slots, filled
	 * throughout this class in the order red 0, yellow 1, green 2, blue 3.
	 */
	public final static int		maxColorIndex = 3;

	/**
	 * Cursor and head-line colour arrays, filled by initializeCursor with either slim or fat
	 * artwork.
	 */
	public static Integer[] 	intHeadLineOnMenu = new Integer[maxColorIndex + 1];
	public static Integer[] 	intHeadLineOffMenu = new Integer[maxColorIndex + 1];
	public static Integer[] 	intCurPositionMenu = new Integer[maxColorIndex + 1];
	public static Integer[] 	intCurPositionRun = new Integer[maxColorIndex + 1];
	public static Integer[] 	intCurPositionStop = new Integer[maxColorIndex + 1];
	public static Integer[] 	intFixPosition = new Integer[maxColorIndex + 1];
	
	/**
	 * Colour arrays filled by initialize. wayPointDlgIcon, intMapPointMenu, intArrowRoute,
	 * intPointRoute and intIndicator get the same resources for both screen sizes. intWayPoint,
	 * intMapPoint, intMapPointDown, intFixPoint and intFixPointDown switch with the screen-size
	 * flag.
	 */
	public static Integer[] 	wayPointDlgIcon = new Integer[maxColorIndex + 1];
	public static Integer[] 	intFixPoint = new Integer[maxColorIndex + 1];
	public static Integer[] 	intFixPointDown = new Integer[maxColorIndex + 1];
	public static Integer[] 	intMapPoint = new Integer[maxColorIndex + 1];
	public static Integer[] 	intMapPointMenu = new Integer[maxColorIndex + 1];
	public static Integer[] 	intMapPointDown = new Integer[maxColorIndex + 1];
	public static Integer[] 	intArrowRoute = new Integer[maxColorIndex + 1];
	public static Integer[] 	intPointRoute = new Integer[maxColorIndex + 1];
	public static Integer[] 	intIndicator = new Integer[maxColorIndex + 1];
	public static Integer[] 	intWayPoint = new Integer[maxColorIndex + 1];
	
	/**
	 * Remembers the cursor style. initialize passes it back into initializeCursor, so a style
	 * chosen through a direct initializeCursor call survives a later initialize.
	 */
	public static boolean		mbCursorSlim = false;
	public static boolean		mBigSize = false;
	/**
	 * Pixel offset used to place point icons: 5 for the small set and 11 for the middle set. It
	 * feeds every delta field computed in initializePointsColorBmp.
	 */
	public static int 			deltaCenterPosition = 0;
	/**
	 * Pixel offsets derived from deltaCenterPosition and the decoded bitmap heights. They stay 0
	 * until the first call to initializePointsColorBmp.
	 */
	public static int 			mapPointIconDeltaX = 0;
	public static int 			mapPointIconDeltaY = 0;
	public static int 			mapPointDownIconDeltaX = 0;
	public static int 			mapPointDownIconDeltaY = 0;
	public static int 			fixPointIconDeltaX = 0;
	public static int 			fixPointIconDeltaY = 0;
	public static int 			fixPointDownIconDeltaX = 0;
	public static int 			fixPointDownIconDeltaY = 0;
	/**
	 * Stroke width for rectangleInsideMapPaint; it also scales that paint's dash pattern. Both
	 * branches of initialize overwrite it, with 3 for the small set or 2 for the middle set,
	 * before initializePaint reads it.
	 */
	private static float		rectangleInsideMapLineWidth = 2;
	
	/**
	 * Bitmaps decoded for the currently chosen colours. They are null until initializeCursor first
	 * runs, and later calls to the decoding methods replace them.
	 */
	public static Bitmap		bmpCurPositionRun = null;
	public static Bitmap		bmpCurPositionStop = null;
	public static Bitmap		bmpFixPosition = null;
	public static Bitmap		bmpWayPoint = null;
	public static Bitmap		bmpMapPoint = null;
	public static Bitmap		bmpMapPointDown = null;
	public static Bitmap		bmpFixPoint = null;
	public static Bitmap		bmpFixPointDown = null;
	public static Bitmap		bmpPointRoute = null;
	public static Bitmap		bmpArrowRoute = null;

	/**
	 * Shared Paint instances created once and reconfigured in place by initializePaint, so
	 * references held elsewhere pick up new settings without being reassigned.
	 */
	public static Paint								rectangleInsideMapPaint = new Paint();
	public static Paint								rectangleInsideTextPaint = new Paint();
	public static Paint								rectangleTilePaint = new Paint();
	public static Paint								rectangleTileBadPaint = new Paint();
	public static Paint								borderTilePaint = new Paint();
	
	/**
	 * Fills the drawable tables for the given screen size, then the cursor tables and bitmaps,
	 * then the paints; the context is used only for resource lookups. Order matters. The route
	 * arrays and the size-dependent point arrays must be set before initializeCursor, because it
	 * decodes bitmaps from them. rectangleInsideMapLineWidth must be chosen before initializePaint
	 * reads it.
	 */
	public void initialize( Context context, boolean bScreenSizeBig )
	{
		// The size-independent colour arrays are set first, so they are ready whichever branch
		// follows.
		wayPointDlgIcon[0] = R.drawable.points_red_dialog_icon;
		wayPointDlgIcon[1] = R.drawable.points_yellow_dialog_icon;
		wayPointDlgIcon[2] = R.drawable.points_green_dialog_icon;
		wayPointDlgIcon[3] = R.drawable.points_blue_dialog_icon;
		
		intFixPosition[0] = R.drawable.arrow_0_small_red;
		intFixPosition[1] = R.drawable.arrow_0_small_yellow;
		intFixPosition[2] = R.drawable.arrow_0_small_green;
		intFixPosition[3] = R.drawable.arrow_0_small_blue;
		
		intIndicator[0] = R.drawable.indicator_red_icon;
		intIndicator[1] = R.drawable.indicator_yellow_icon;
		intIndicator[2] = R.drawable.indicator_green_icon;
		intIndicator[3] = R.drawable.indicator_blue_icon;

		intMapPointMenu[0] = R.drawable.flag_red_icon;
		intMapPointMenu[1] = R.drawable.flag_yellow_icon;
		intMapPointMenu[2] = R.drawable.flag_green_icon;
		intMapPointMenu[3] = R.drawable.flag_blue_icon;
		
		// Small icon set
		if ( !bScreenSizeBig )
		{
			// The small set uses an offset of 5 pixels for the icon delta fields computed after
			// decoding.
			Icons.deltaCenterPosition = 5;
			
			// Codes below the right block: straight 0, merge 1, roundabouts 2 to 7.
			Icons.directionIcon[MANEUVER_STRAIGHT] = R.drawable.direction_straight_icon;						// 0
			Icons.directionIcon[Icons.MANEUVER_MERGE] = R.drawable.direction_merge_icon;
			Icons.directionIcon[Icons.MANEUVER_ROUNDABOUT_0] = R.drawable.direction_round_0_icon;
			Icons.directionIcon[Icons.MANEUVER_ROUNDABOUT_1] = R.drawable.direction_round_1_icon;
			Icons.directionIcon[Icons.MANEUVER_ROUNDABOUT_2] = R.drawable.direction_round_2_icon;
			Icons.directionIcon[Icons.MANEUVER_ROUNDABOUT_3] = R.drawable.direction_round_3_icon;
			Icons.directionIcon[Icons.MANEUVER_ROUNDABOUT_4] = R.drawable.direction_round_4_icon;
			Icons.directionIcon[Icons.MANEUVER_ROUNDABOUT_5] = R.drawable.direction_round_5_icon;
	
			// Right-hand maneuvers fill 8 to 19 through their constants. The left entries below
			// use literal indexes that must stay equal to the matching right constant plus 12.
			Icons.directionIcon[Icons.MANEUVER_RIGHT_SLIGHT] = R.drawable.direction_right_s_icon;				// 8-19
			Icons.directionIcon[Icons.MANEUVER_RIGHT] = R.drawable.direction_right_icon;
			Icons.directionIcon[Icons.MANEUVER_RIGHT_SHARP] = R.drawable.direction_right_b_icon;
			Icons.directionIcon[Icons.MANEUVER_RIGHT_BACK] = R.drawable.direction_right_back_icon;
			Icons.directionIcon[Icons.MANEUVER_RIGHT_EXIT] = R.drawable.direction_right_exit_icon;
			Icons.directionIcon[Icons.MANEUVER_RIGHT_INTERCH] = R.drawable.direction_right_intercl_icon;
			Icons.directionIcon[Icons.MANEUVER_RIGHT_FORK] = R.drawable.direction_right_fork_icon;		
	
			Icons.directionIcon[Icons.MANEUVER_RIGHT_TURN_1] = R.drawable.direction_right_1_icon;
			Icons.directionIcon[Icons.MANEUVER_RIGHT_TURN_2] = R.drawable.direction_right_2_icon;
			Icons.directionIcon[Icons.MANEUVER_RIGHT_TURN_3] = R.drawable.direction_right_3_icon;
			Icons.directionIcon[Icons.MANEUVER_RIGHT_TURN_4] = R.drawable.direction_right_4_icon;
			Icons.directionIcon[Icons.MANEUVER_RIGHT_TURN_5] = R.drawable.direction_right_5_icon;

			// Left icons follow the same order as the right block: 8 + 12 = 20 for slight, 9 + 12
			// = 21 for plain, up to 19 + 12 = 31 for turn 5.
			Icons.directionIcon[20] = R.drawable.direction_left_s_icon;			// 20-31
			Icons.directionIcon[21] = R.drawable.direction_left_icon;
			Icons.directionIcon[22] = R.drawable.direction_left_b_icon;
			Icons.directionIcon[23] = R.drawable.direction_left_back_icon;
			Icons.directionIcon[24] = R.drawable.direction_left_exit_icon;
			Icons.directionIcon[25] = R.drawable.direction_left_intercl_icon;
			Icons.directionIcon[26] = R.drawable.direction_left_fork_icon;
			
			Icons.directionIcon[27] = R.drawable.direction_left_1_icon;
			Icons.directionIcon[28] = R.drawable.direction_left_2_icon;
			Icons.directionIcon[29] = R.drawable.direction_left_3_icon;
			Icons.directionIcon[30] = R.drawable.direction_left_4_icon;
			Icons.directionIcon[31] = R.drawable.direction_left_5_icon;
	
			// Point artwork for the small set, one entry per colour index.
			// initializePointsColorBmp decodes from these arrays using the indexes in
			// Flags.colorSettings.
			Icons.intWayPoint[0] = R.drawable.wpt_red_icon;
			Icons.intWayPoint[1] = R.drawable.wpt_yellow_icon;
			Icons.intWayPoint[2] = R.drawable.wpt_green_icon;
			Icons.intWayPoint[3] = R.drawable.wpt_blue_icon;
			
			Icons.intMapPoint[0] = R.drawable.flag_red_icon;
			Icons.intMapPoint[1] = R.drawable.flag_yellow_icon;
			Icons.intMapPoint[2] = R.drawable.flag_green_icon;
			Icons.intMapPoint[3] = R.drawable.flag_blue_icon;
			
			Icons.intMapPointDown[0] = R.drawable.flag_red_down_icon;
			Icons.intMapPointDown[1] = R.drawable.flag_yellow_down_icon;
			Icons.intMapPointDown[2] = R.drawable.flag_green_down_icon;
			Icons.intMapPointDown[3] = R.drawable.flag_blue_down_icon;
			
			Icons.intFixPoint[0] = R.drawable.fix_point_red_icon;
			Icons.intFixPoint[1] = R.drawable.fix_point_yellow_icon;
			Icons.intFixPoint[2] = R.drawable.fix_point_green_icon;
			Icons.intFixPoint[3] = R.drawable.fix_point_blue_icon;
			
			Icons.intFixPointDown[0] = R.drawable.fix_point_red_down_icon;
			Icons.intFixPointDown[1] = R.drawable.fix_point_yellow_down_icon;
			Icons.intFixPointDown[2] = R.drawable.fix_point_green_down_icon;
			Icons.intFixPointDown[3] = R.drawable.fix_point_blue_down_icon;

			recordingIndicator = R.drawable.recording_icon;
			downloadIndicator = R.drawable.download_icon;
			
			Icons.centerCrosshair = R.drawable.crosshair_icon;
			Icons.infoLog = R.drawable.log_info_icon;
			Icons.infoTrk = R.drawable.trk_info_icon;
			Icons.infoMapCreateStart = R.drawable.map_start_write_icon;
			Icons.infoMapCreateStop = R.drawable.map_stop_write_icon;
			Icons.satPosGray = R.drawable.sat_pos_gray_icon;
			Icons.satPosBlue = R.drawable.sat_pos_blue_icon;
			Icons.satPosGreen = R.drawable.sat_pos_green_icon;
			Icons.satPosYellow = R.drawable.sat_pos_yellow_icon;
			Icons.satPosRed = R.drawable.sat_pos_red_icon;
			Icons.imageCenter = R.drawable.image_center_icon;
			Icons.imageCenterBottom = R.drawable.image_center_bottom_icon;
			Icons.wptAll = R.drawable.wpt_all_icon;
			Icons.skyBackground = R.drawable.sky_background_icon;
			Icons.pointAddGoto = R.drawable.point_add_goto_icon;
			Icons.pointGoTo = R.drawable.point_goto_icon;
			Icons.pointStart = R.drawable.point_start_icon;
			Icons.pointFinish = R.drawable.point_finish_icon;
			Icons.pointStartDown = R.drawable.point_start_down_icon;
			Icons.pointFinishDown = R.drawable.point_finish_down_icon;
			Icons.startIcon = R.drawable.start_icon;
			Icons.finishIcon = R.drawable.finish_icon;
			Icons.dovorotToLeft = R.drawable.dovorot_to_left_icon;
			Icons.dovorotToRight = R.drawable.dovorot_to_right_icon;
			Icons.dovorotToStraight = R.drawable.dovorot_to_sraight_icon;
			Icons.lockScreen = R.drawable.lock_screen_icon;
			Icons.lockScreenUn = R.drawable.lock_screen_un_icon;
			Icons.gotoPrev = R.drawable.goto_prev_icon;
			Icons.gotoNext = R.drawable.goto_next_icon;
			Icons.arrowToBottom = R.drawable.arrow_to_bottom_icon;
			Icons.arrowToTop = R.drawable.arrow_to_top_icon;
			Icons.arrowToLeft = R.drawable.arrow_to_left_icon;
			Icons.arrowToRight = R.drawable.arrow_to_right_icon;
			
			// A 3-pixel stroke for the small set. initializePaint turns it into dashes 24 pixels
			// long with gaps of 12.
			rectangleInsideMapLineWidth = 3;

		}
		// Middle icon set for big screens
		else
		{
			// The middle set uses an offset of 11 pixels for the icon delta fields.
			Icons.deltaCenterPosition = 11;
			
			Icons.directionIcon[Icons.MANEUVER_STRAIGHT] = R.drawable.direction_straight_icon_middle;			// 0
			Icons.directionIcon[Icons.MANEUVER_MERGE] = R.drawable.direction_merge_icon_middle;
			Icons.directionIcon[Icons.MANEUVER_ROUNDABOUT_0] = R.drawable.direction_round_0_icon_middle;
			Icons.directionIcon[Icons.MANEUVER_ROUNDABOUT_1] = R.drawable.direction_round_1_icon_middle;
			Icons.directionIcon[Icons.MANEUVER_ROUNDABOUT_2] = R.drawable.direction_round_2_icon_middle;
			Icons.directionIcon[Icons.MANEUVER_ROUNDABOUT_3] = R.drawable.direction_round_3_icon_middle;
			Icons.directionIcon[Icons.MANEUVER_ROUNDABOUT_4] = R.drawable.direction_round_4_icon_middle;
			Icons.directionIcon[Icons.MANEUVER_ROUNDABOUT_5] = R.drawable.direction_round_5_icon_middle;
			
			Icons.directionIcon[Icons.MANEUVER_RIGHT_SLIGHT] = R.drawable.direction_right_s_icon_middle;		// 8-19
			Icons.directionIcon[Icons.MANEUVER_RIGHT] = R.drawable.direction_right_icon_middle;
			Icons.directionIcon[Icons.MANEUVER_RIGHT_SHARP] = R.drawable.direction_right_b_icon_middle;
			Icons.directionIcon[Icons.MANEUVER_RIGHT_BACK] = R.drawable.direction_right_back_icon_middle;
			Icons.directionIcon[Icons.MANEUVER_RIGHT_EXIT] = R.drawable.direction_right_exit_icon_middle;
			Icons.directionIcon[Icons.MANEUVER_RIGHT_INTERCH] = R.drawable.direction_right_intercl_icon_middle;
			Icons.directionIcon[Icons.MANEUVER_RIGHT_FORK] = R.drawable.direction_right_fork_icon_middle;
			
			Icons.directionIcon[Icons.MANEUVER_RIGHT_TURN_1] = R.drawable.direction_right_1_icon_middle;
			Icons.directionIcon[Icons.MANEUVER_RIGHT_TURN_2] = R.drawable.direction_right_2_icon_middle;
			Icons.directionIcon[Icons.MANEUVER_RIGHT_TURN_3] = R.drawable.direction_right_3_icon_middle;
			Icons.directionIcon[Icons.MANEUVER_RIGHT_TURN_4] = R.drawable.direction_right_4_icon_middle;
			Icons.directionIcon[Icons.MANEUVER_RIGHT_TURN_5] = R.drawable.direction_right_5_icon_middle;

			Icons.directionIcon[20] = R.drawable.direction_left_s_icon_middle;		// 20-31
			Icons.directionIcon[21] = R.drawable.direction_left_icon_middle;
			Icons.directionIcon[22] = R.drawable.direction_left_b_icon_middle;
			Icons.directionIcon[23] = R.drawable.direction_left_back_icon_middle;
			Icons.directionIcon[24] = R.drawable.direction_left_exit_icon_middle;
			Icons.directionIcon[25] = R.drawable.direction_left_intercl_icon_middle;
			Icons.directionIcon[26] = R.drawable.direction_left_fork_icon_middle;		
			
			Icons.directionIcon[27] = R.drawable.direction_left_1_icon_middle;
			Icons.directionIcon[28] = R.drawable.direction_left_2_icon_middle;
			Icons.directionIcon[29] = R.drawable.direction_left_3_icon_middle;
			Icons.directionIcon[30] = R.drawable.direction_left_4_icon_middle;
			Icons.directionIcon[31] = R.drawable.direction_left_5_icon_middle;
			
			Icons.intWayPoint[0] = R.drawable.wpt_red_icon_middle;
			Icons.intWayPoint[1] = R.drawable.wpt_yellow_icon_middle;
			Icons.intWayPoint[2] = R.drawable.wpt_green_icon_middle;
			Icons.intWayPoint[3] = R.drawable.wpt_blue_icon_middle;
			
			Icons.intMapPoint[0] = R.drawable.flag_red_icon_middle;
			Icons.intMapPoint[1] = R.drawable.flag_yellow_icon_middle;
			Icons.intMapPoint[2] = R.drawable.flag_green_icon_middle;
			Icons.intMapPoint[3] = R.drawable.flag_blue_icon_middle;
			
			Icons.intMapPointDown[0] = R.drawable.flag_red_down_icon_middle;
			Icons.intMapPointDown[1] = R.drawable.flag_yellow_down_icon_middle;
			Icons.intMapPointDown[2] = R.drawable.flag_green_down_icon_middle;
			Icons.intMapPointDown[3] = R.drawable.flag_blue_down_icon_middle;
			
			Icons.intFixPoint[0] = R.drawable.fix_point_red_icon_middle;
			Icons.intFixPoint[1] = R.drawable.fix_point_yellow_icon_middle;
			Icons.intFixPoint[2] = R.drawable.fix_point_green_icon_middle;
			Icons.intFixPoint[3] = R.drawable.fix_point_blue_icon_middle;

			Icons.intFixPointDown[0] = R.drawable.fix_point_red_down_icon_middle;
			Icons.intFixPointDown[1] = R.drawable.fix_point_yellow_down_icon_middle;
			Icons.intFixPointDown[2] = R.drawable.fix_point_green_down_icon_middle;
			Icons.intFixPointDown[3] = R.drawable.fix_point_blue_down_icon_middle;
			
			// centerCrosshair and skyBackground use the same resources as in the small set; the
			// other single icons switch to their middle variants.
			Icons.centerCrosshair = R.drawable.crosshair_icon;
			Icons.recordingIndicator = R.drawable.recording_icon_middle;
			Icons.downloadIndicator = R.drawable.download_icon_middle;
			Icons.infoLog = R.drawable.log_info_icon_middle;
			Icons.infoTrk = R.drawable.trk_info_icon_middle;
			Icons.infoMapCreateStart = R.drawable.map_start_write_icon_middle;
			Icons.infoMapCreateStop = R.drawable.map_stop_write_icon_middle;
			Icons.satPosGray = R.drawable.sat_pos_gray_icon_middle;
			Icons.satPosBlue = R.drawable.sat_pos_blue_icon_middle;
			Icons.satPosGreen = R.drawable.sat_pos_green_icon_middle;
			Icons.satPosYellow = R.drawable.sat_pos_yellow_icon_middle;
			Icons.satPosRed = R.drawable.sat_pos_red_icon_middle;
			Icons.imageCenter = R.drawable.image_center_icon_middle;
			Icons.imageCenterBottom = R.drawable.image_center_bottom_icon_middle;
			Icons.wptAll = R.drawable.wpt_all_icon_middle;
			Icons.skyBackground = R.drawable.sky_background_icon;
			Icons.pointAddGoto = R.drawable.point_add_goto_icon_middle;
			Icons.startIcon = R.drawable.start_icon_middle;
			Icons.finishIcon = R.drawable.finish_icon_middle;
			Icons.pointGoTo = R.drawable.point_goto_icon_middle;
			Icons.pointStart = R.drawable.point_start_icon_middle;
			Icons.pointFinish = R.drawable.point_finish_icon_middle;
			Icons.pointStartDown = R.drawable.point_start_down_icon_middle;
			Icons.pointFinishDown = R.drawable.point_finish_down_icon_middle;
			Icons.dovorotToLeft = R.drawable.dovorot_to_left_icon_middle;
			Icons.dovorotToRight = R.drawable.dovorot_to_right_icon_middle;
			Icons.dovorotToStraight = R.drawable.dovorot_to_sraight_icon_middle;
			Icons.lockScreen = R.drawable.lock_screen_icon_middle;
			Icons.lockScreenUn = R.drawable.lock_screen_un_icon_middle;
			Icons.gotoPrev = R.drawable.goto_prev_icon_middle;
			Icons.gotoNext = R.drawable.goto_next_icon_middle;
			Icons.arrowToBottom = R.drawable.arrow_to_bottom_icon_middle;
			Icons.arrowToTop = R.drawable.arrow_to_top_icon_middle;
			Icons.arrowToLeft = R.drawable.arrow_to_left_icon_middle;
			Icons.arrowToRight = R.drawable.arrow_to_right_icon_middle;

			// A 2-pixel stroke here gives dashes of 16 pixels with gaps of 8.
			rectangleInsideMapLineWidth = 2;
		}
		// The route colour arrays must be filled before initializeCursor below, because
		// initializePointsColorBmp decodes bmpArrowRoute and bmpPointRoute from them.
		Icons.intArrowRoute[0] = R.drawable.arrow_route_red;
		Icons.intArrowRoute[1] = R.drawable.arrow_route_yellow;
		Icons.intArrowRoute[2] = R.drawable.arrow_route_green;
		Icons.intArrowRoute[3] = R.drawable.arrow_route_blue;

		Icons.intPointRoute[0] = R.drawable.route_point_red_icon;
		Icons.intPointRoute[1] = R.drawable.route_point_yellow_icon;
		Icons.intPointRoute[2] = R.drawable.route_point_green_icon;
		Icons.intPointRoute[3] = R.drawable.route_point_blue_icon;
		
		// Passes the stored style rather than a parameter, so the cursor keeps the look last
		// chosen. This call also decodes every colour bitmap.
		initializeCursor( context, Icons.mbCursorSlim );
		// Runs last so it sees the stroke width chosen in the branch above.
		initializePaint(context);
	}
	
	/**
	 * Selects slim or fat artwork, in all four colours, for the head-line on and off menu icons,
	 * the menu cursor, and the moving and stopped position cursors, and stores the choice. It then
	 * redecodes all point bitmaps, not only the cursor ones. Once initialize has filled the other
	 * arrays, it can be called alone to switch style.
	 */
	public void initializeCursor( Context context, boolean bCursorSlim )
	{
		Icons.mbCursorSlim = bCursorSlim;
		
		if ( Icons.mbCursorSlim )
		{
			Icons.intHeadLineOnMenu[0] = R.drawable.menu_head_line_red_slim_on_icon;
			Icons.intHeadLineOnMenu[1] = R.drawable.menu_head_line_yellow_slim_on_icon;
			Icons.intHeadLineOnMenu[2] = R.drawable.menu_head_line_green_slim_on_icon;
			Icons.intHeadLineOnMenu[3] = R.drawable.menu_head_line_blue_slim_on_icon;
			
			Icons.intHeadLineOffMenu[0] = R.drawable.menu_head_line_red_slim_off_icon;
			Icons.intHeadLineOffMenu[1] = R.drawable.menu_head_line_yellow_slim_off_icon;
			Icons.intHeadLineOffMenu[2] = R.drawable.menu_head_line_green_slim_off_icon;
			Icons.intHeadLineOffMenu[3] = R.drawable.menu_head_line_blue_slim_off_icon;

			Icons.intCurPositionMenu[0] = R.drawable.menu_cursor_red_slim_icon;
			Icons.intCurPositionMenu[1] = R.drawable.menu_cursor_yellow_slim_icon;
			Icons.intCurPositionMenu[2] = R.drawable.menu_cursor_green_slim_icon;
			Icons.intCurPositionMenu[3] = R.drawable.menu_cursor_blue_slim_icon;

			// In both styles, run cursors use the arrow_1 artwork and stop cursors use arrow_0.
			Icons.intCurPositionRun[0] = R.drawable.arrow_1_red_slim;
			Icons.intCurPositionRun[1] = R.drawable.arrow_1_yellow_slim;
			Icons.intCurPositionRun[2] = R.drawable.arrow_1_green_slim;
			Icons.intCurPositionRun[3] = R.drawable.arrow_1_blue_slim;
			
			Icons.intCurPositionStop[0] = R.drawable.arrow_0_red_slim;
			Icons.intCurPositionStop[1] = R.drawable.arrow_0_yellow_slim;
			Icons.intCurPositionStop[2] = R.drawable.arrow_0_green_slim;
			Icons.intCurPositionStop[3] = R.drawable.arrow_0_blue_slim;
		}
		else
		{
			Icons.intHeadLineOnMenu[0] = R.drawable.menu_head_line_red_fat_on_icon;
			Icons.intHeadLineOnMenu[1] = R.drawable.menu_head_line_yellow_fat_on_icon;
			Icons.intHeadLineOnMenu[2] = R.drawable.menu_head_line_green_fat_on_icon;
			Icons.intHeadLineOnMenu[3] = R.drawable.menu_head_line_blue_fat_on_icon;

			Icons.intHeadLineOffMenu[0] = R.drawable.menu_head_line_red_fat_off_icon;
			Icons.intHeadLineOffMenu[1] = R.drawable.menu_head_line_yellow_fat_off_icon;
			Icons.intHeadLineOffMenu[2] = R.drawable.menu_head_line_green_fat_off_icon;
			Icons.intHeadLineOffMenu[3] = R.drawable.menu_head_line_blue_fat_off_icon;

			Icons.intCurPositionMenu[0] = R.drawable.menu_cursor_red_fat_icon;
			Icons.intCurPositionMenu[1] = R.drawable.menu_cursor_yellow_fat_icon;
			Icons.intCurPositionMenu[2] = R.drawable.menu_cursor_green_fat_icon;
			Icons.intCurPositionMenu[3] = R.drawable.menu_cursor_blue_fat_icon;

			Icons.intCurPositionRun[0] = R.drawable.arrow_1_red;
			Icons.intCurPositionRun[1] = R.drawable.arrow_1_yellow;
			Icons.intCurPositionRun[2] = R.drawable.arrow_1_green;
			Icons.intCurPositionRun[3] = R.drawable.arrow_1_blue;
			
			Icons.intCurPositionStop[0] = R.drawable.arrow_0_red;
			Icons.intCurPositionStop[1] = R.drawable.arrow_0_yellow;
			Icons.intCurPositionStop[2] = R.drawable.arrow_0_green;
			Icons.intCurPositionStop[3] = R.drawable.arrow_0_blue;
		}
		// Decoding has to follow the array updates above; otherwise the bitmaps would still show
		// the previous style.
		initializePointsColorBmp( context );
	}

	/**
	 * Replaces the moving and stopped cursor bitmaps with the artwork for
	 * Flags.colorSettings.positionColorIndex. That index must lie in 0 to 3, or the array access
	 * throws ArrayIndexOutOfBoundsException. The arrays are filled by initializeCursor, so calling
	 * this earlier unboxes a null Integer and throws a NullPointerException.
	 */
	public void initializePositionColorBmp( Context context )
	{
		// The old bitmaps are recycled to release their pixel memory before the new ones are
		// decoded. Anything still holding the old objects must not draw them afterwards.
		if ( Icons.bmpCurPositionRun != null )			{ Icons.bmpCurPositionRun.recycle(); }
		if ( Icons.bmpCurPositionStop != null )			{ Icons.bmpCurPositionStop.recycle(); }
	
		// Both lookups use positionColorIndex, so the run and stop cursors always share a colour.
		Icons.bmpCurPositionRun = BitmapFactory.decodeResource( context.getResources(), Icons.intCurPositionRun[Flags.colorSettings.positionColorIndex] );						// Cursor Bitmap
		Icons.bmpCurPositionStop = BitmapFactory.decodeResource( context.getResources(), Icons.intCurPositionStop[Flags.colorSettings.positionColorIndex] );						// Cursor Bitmap
	}
	
	/**
	 * Rebuilds the colour-dependent bitmaps from the current Flags.colorSettings indexes, then
	 * derives the icon offsets from the decoded heights. Each index it reads (position, way point,
	 * map point, fix point and route) must be within 0 to 3.
	 */
	public void initializePointsColorBmp( Context context )
	{
		// The two cursor bitmaps are handled by initializePositionColorBmp, which can also be
		// called on its own to refresh just those two.
		initializePositionColorBmp( context );
	
		if ( Icons.bmpWayPoint != null )		{ Icons.bmpWayPoint.recycle(); }
		if ( Icons.bmpMapPoint != null )		{ Icons.bmpMapPoint.recycle(); }
		if ( Icons.bmpFixPoint != null )		{ Icons.bmpFixPoint.recycle(); }
		if ( Icons.bmpMapPointDown != null )	{ Icons.bmpMapPointDown.recycle(); }
		if ( Icons.bmpFixPointDown != null )	{ Icons.bmpFixPointDown.recycle(); }
		if ( Icons.bmpFixPosition != null )		{ Icons.bmpFixPosition.recycle(); }
		if ( Icons.bmpArrowRoute != null )		{ Icons.bmpArrowRoute.recycle(); }
	
		// Each upright map or fix point and its Down variant share one colour index.
		// bmpFixPosition follows the position colour rather than its own index.
		Icons.bmpWayPoint = BitmapFactory.decodeResource( context.getResources(), Icons.intWayPoint[Flags.colorSettings.wayPointColorIndex] );						// Way Point Bitmap
		Icons.bmpMapPoint = BitmapFactory.decodeResource( context.getResources(), Icons.intMapPoint[Flags.colorSettings.mapPointColorIndex] );						// Map Point Bitmap
		Icons.bmpFixPoint = BitmapFactory.decodeResource( context.getResources(), Icons.intFixPoint[Flags.colorSettings.fixPointColorIndex] );						// Fix Point Bitmap
		Icons.bmpMapPointDown = BitmapFactory.decodeResource( context.getResources(), Icons.intMapPointDown[Flags.colorSettings.mapPointColorIndex] );						// Map Point Bitmap
		Icons.bmpFixPointDown = BitmapFactory.decodeResource( context.getResources(), Icons.intFixPointDown[Flags.colorSettings.fixPointColorIndex] );						// Fix Point Bitmap
		Icons.bmpFixPosition = BitmapFactory.decodeResource( context.getResources(), Icons.intFixPosition[Flags.colorSettings.positionColorIndex] );						// Cursor Bitmap
		Icons.bmpArrowRoute = BitmapFactory.decodeResource( context.getResources(), Icons.intArrowRoute[Flags.colorSettings.routeColorIndex] );							// Route Bitmap
		// Decoded from the same routeColorIndex as bmpArrowRoute, so route arrows and route points
		// always share a colour.
		Icons.bmpPointRoute = BitmapFactory.decodeResource( context.getResources(), Icons.intPointRoute[Flags.colorSettings.routeColorIndex] );							// Point Route Bitmap

		// bmpMapPoint and bmpFixPoint must have decoded to real bitmaps, since their heights are
		// read here. For example, with the small offset of 5 and a 40-pixel-tall flag,
		// mapPointIconDeltaX is 5 and mapPointIconDeltaY is 40 - 5 = 35.
		Icons.mapPointIconDeltaX = Icons.deltaCenterPosition;
		Icons.mapPointIconDeltaY = Icons.bmpMapPoint.getHeight() - Icons.deltaCenterPosition;
		
		Icons.fixPointIconDeltaX = Icons.deltaCenterPosition;
		Icons.fixPointIconDeltaY = Icons.bmpFixPoint.getHeight() - Icons.deltaCenterPosition;
		
		// The Down variants use the plain offset on both axes and ignore bitmap size, so with the
		// middle set both values are 11.
		Icons.mapPointDownIconDeltaX = Icons.deltaCenterPosition;
		Icons.mapPointDownIconDeltaY = Icons.deltaCenterPosition;
		
		Icons.fixPointDownIconDeltaX = Icons.deltaCenterPosition;
		Icons.fixPointDownIconDeltaY = Icons.deltaCenterPosition;
	}

	/**
	 * Configures the five shared Paint objects. Dithering and anti-aliasing are turned off and
	 * STROKE style is set on all of them, so shapes are drawn as outlines. The tile border colour
	 * comes from an app colour resource; the others use fixed colours.
	 */
	private void initializePaint( Context context )
	{
		Icons.borderTilePaint.setDither(false);
		Icons.borderTilePaint.setAntiAlias(false);
		Icons.borderTilePaint.setStyle(Paint.Style.STROKE);
		Icons.borderTilePaint.setStrokeWidth(1);
		Icons.borderTilePaint.setColor( context.getResources().getColor( R.color.tile_border ) );

		Icons.rectangleTilePaint.setDither(false);
		Icons.rectangleTilePaint.setAntiAlias(false);
		Icons.rectangleTilePaint.setStyle(Paint.Style.STROKE);
		// rectangleTilePaint and rectangleTileBadPaint differ only in width (3 and 4) and colour
		// (magenta and blue), and both carry a text size of 25.
		Icons.rectangleTilePaint.setStrokeWidth(3);
		Icons.rectangleTilePaint.setColor(Color.MAGENTA);
		Icons.rectangleTilePaint.setTextSize(25);

		Icons.rectangleTileBadPaint.setDither(false);
		Icons.rectangleTileBadPaint.setAntiAlias(false);
		Icons.rectangleTileBadPaint.setStyle(Paint.Style.STROKE);
		Icons.rectangleTileBadPaint.setStrokeWidth(4);
		Icons.rectangleTileBadPaint.setColor(Color.BLUE);
		Icons.rectangleTileBadPaint.setTextSize(25);

		Icons.rectangleInsideMapPaint.setDither(false);
		Icons.rectangleInsideMapPaint.setAntiAlias(false);
		Icons.rectangleInsideMapPaint.setStyle(Paint.Style.STROKE);
		Icons.rectangleInsideMapPaint.setStrokeWidth(rectangleInsideMapLineWidth);
		Icons.rectangleInsideMapPaint.setColor(Color.RED);
		
		// The dash pattern scales with the stroke width: 8 widths drawn, 4 widths skipped,
		// starting one width into the pattern. Width 3 gives 24 on, 12 off, phase 3; width 2 gives
		// 16 on, 8 off, phase 2.
		PathEffect dashPath = new DashPathEffect(new float[]{8 * rectangleInsideMapLineWidth, 4 * rectangleInsideMapLineWidth }, rectangleInsideMapLineWidth);
		Icons.rectangleInsideMapPaint.setPathEffect(dashPath);

		// Also uses STROKE style, so text drawn with it appears outlined rather than filled. No
		// stroke width is set for it.
		Icons.rectangleInsideTextPaint.setDither(false);
		Icons.rectangleInsideTextPaint.setAntiAlias(false);
		Icons.rectangleInsideTextPaint.setStyle(Paint.Style.STROKE);
		Icons.rectangleInsideTextPaint.setColor(Color.RED);
		Icons.rectangleInsideTextPaint.setTextSize(25);
	}
}

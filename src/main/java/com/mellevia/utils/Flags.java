/*
 * Holds app-wide constants: language codes, option bit masks, mode and setting ids, map scales,
 * sound ids, file extensions and storage folder names, plus a little shared mutable state. Values
 * in most groups are ordinal ids compared with ==, while the option masks are single bits combined
 * with | and tested with &. Two static fields, colorSettings and trackDefaultFileName, are shared
 * by every user of the class. getMapRotationAngle turns a rotation index into degrees.
 */
package com.mellevia.utils;

import com.mellevia.structures.ColorSettings;

public class Flags {
    // Values
    public static final int UNKNOWN = 0;
    /**
     * Same code as EN_NAME, so UNKNOWN and EN both map to "en", and the int cannot be recovered
     * from the name.
     */
    public static final String UNKNOWN_NAME = "en";

    public static final int RU = 1;
    public static final String RU_NAME = "ru";

    public static final int EN = 2;
    public static final String EN_NAME = "en";

    public static final int FR = 3;
    public static final String FR_NAME = "fr";

    public static final int UK = 4;
    public static final String UK_NAME = "uk";

    public static final int FROM_FIX = 2;
    public static final int FROM_MAP = 1;
    public static final int FROM_POS = 4;
    public static final int CUR_MAP = 0;
    public static final int TMP_MAP = 1;

    public static final int GET_FOLDER 		= 0;
    public static final int GET_CALIBRATION	= 2;
    public static final int GET_MAP			= 3;

    public static final int ERROR 			= 0;
    public static final int WARNING			= 1;
    public static final int INFO			= 2;

    public static final int SCREEN_MODE_AUTO		  = 0;
    /**
     * Equal to SCREEN_MODE_AUTO, so a stored 0 stands for both and the two cannot be told apart.
     */
    public static final int SCREEN_MODE_DIALOG		  = 0;
    public static final int SCREEN_MODE_HORIZONTAL	  = 1;
    public static final int SCREEN_MODE_HOR_REVERSE	  = 2;
    public static final int SCREEN_MODE_VERTICAL	  = 3;
    public static final int SCREEN_MODE_VER_REVERSE	  = 4;

    public static final int MIN_GOTO_RADIUS		= 50; // meters

    public static final int KUDA_STRAIGHT = 0;
    public static final int KUDA_LEFT = 1;
    public static final int KUDA_RIGHT = 2;

    /**
     * Neighbour-map directions are separate bits that can combine; for example, NEXT_TOP_MAP |
     * NEXT_LEFT_MAP = 0x05 marks both.
     */
    public static final int NEXT_TOP_MAP	  = 0x01;
    public static final int NEXT_BOTTOM_MAP	  = 0x02;
    public static final int NEXT_LEFT_MAP	  = 0x04;
    public static final int NEXT_RIGHT_MAP	  = 0x08;

    // GoTo modes

    public static final int GOTO_NONE			= 0;
    /**
     * Goto modes are ids, not bits: GOTO_WAYPOINT (3) equals GOTO_MAPPOINT | GOTO_FIXPOINT, so
     * compare modes with ==.
     */
    public static final int GOTO_MAPPOINT		= 1;
    public static final int GOTO_FIXPOINT		= 2;
    public static final int GOTO_WAYPOINT		= 3;
    public static final int GOTO_FIXPOSITION	= 4;
    public static final int GOTO_ROUTE			= 5;

    // flags
    public static final int PLAY_SOUND		 = 0x00000001;
    /**
     * The DIR masks reuse bits of the option masks: DIR_TOP equals PLAY_SOUND, DIR_LEFT equals
     * FOOL_SCREEN and DIR_RIGHT equals ROUTE_OPPENED. A direction and those options therefore
     * cannot share one int.
     */
    public static final int DIR_TOP	 	 = 0x00000001;

    public static final int DIR_BOTTOM  	 = 0x00000002;
    public static final int ROUTE_OPPENED  	 = 0x00000008;

    public static final int DIR_LEFT	 = 0x00000004;
    public static final int FOOL_SCREEN		 = 0x00000004;

    public static final int DIR_RIGHT	 = 0x00000008;

    public static final int DIR_NO = 0;

    /**
     * Among the option masks, meaning every non-DIR mask from PLAY_SOUND to SATELLITE_MAP, no two
     * share a bit. Bits 0x2, 0x10000000, 0x20000000 and 0x40000000 are still free for a new
     * option.
     */
    public static final int PLAY_LOG	  	= 0x00000040;

    public static final int WRITE_LOG	  	= 0x00000020;
    public static final int USE_INTERNAL_SD			   	      = 0x00000080;

    public static final int USE_TRACK_OPTIMIZATION			  = 0x00000100;

    public static final int COMPASS	             = 0x00000200;

    public static final int ROTATION	   		 = 0x00000400;

    public static final int LOG_IS_LAST_MENU	   		= 0x00000800;

    public static final int TRACK_OPEN_OPPENED       = 0x00002000;

    public static final int HEADIND_LINE		  	 = 0x00001000;

    public static final int DETAIL_TRACK         		 	  = 0x00000010;

    public static final int USE_BLUETOOTH		   	   = 0x00004000;
    public static final int USE_AUTOLOCK		   	   = 0x00008000;
    public static final int SCREEN_LOCKED			   = 0x00010000;
    public static final int NO_AUTO_SUSPEND		   	   = 0x00040000;

    public static final int PLAY_LOG_FASTER	  		    = 0x00020000;
    public static final int NO_EXIT_CONFIRMATION  	   	= 0x00080000;
    public static final int ROUTE_INFO_ACTIVE		   	= 0x00100000;
    public static final int FROM_INTERNET     	     	= 0x00400000;
    public static final int SHOW_INSIDE_MAPS	     	= 0x04000000;
    public static final int USE_SDCARD  		  	  	= 0x08000000;
    public static final int TILE_SAVE_RECTANGLE		    = 0x02000000;
    public static final int GET_DETAIL_MAP		    	= 0x00200000;
    /**
     * This is the top bit of an int, so the value is negative (Integer.MIN_VALUE). Test it with
     * (flags & SATELLITE_MAP) != 0, because a > 0 check fails.
     */
    public static final int SATELLITE_MAP		    	= 0x80000000;
    public static final int CENTER_CROSSHAIR   		    = 0x00800000;
    public static final int CURSOR_SLIM            		= 0x01000000;
    public static final String DEFAULT_MAP              = "_WORLD_";

    public static final int FORMAT_COORD_DIALOG		  = 4;
    public static final int POINT					  = 3;
    public static final int NAVY					  = 2;

    public static final int MAP_DETAIL			    = 0;
    public static final int MAP_MEDIUM				= 1;

    public static final int MAP_GENERAL				= 2;

    public static final int MAP_GLOBAL				= 3;
    	public static final double SCALE_DETAIL				= 25;

    public static final int GOOGLE_SCALE_DETAIL		= 14;
    public static final int GOOGLE_SCALE_MEDIUM		= 11;
    public static final double SCALE_MEDIUM			= 180;
    public static final int GOOGLE_SCALE_GENERAL	= 8;
    public static final double SCALE_GENERAL		= 250;

    public static final long MAX_IMAGE_SIZE = (long) 2250000;

    //Sound

    public static final int SOUND_SPLASH				= 0x0001;
    /**
     * Sound ids are plain numbers despite the hex form; 0x0003 equals 0x0001 | 0x0002, so they
     * cannot be combined as bits.
     */
    public static final int SOUND_EXIT					= 0x0002;
    public static final int SOUND_GPS_OK				= 0x0003;
    public static final int SOUND_GPS_BAD				= 0x0005;
    public static final int SOUND_ARRIVED				= 0x0006;
    public static final int SOUND_LOCK					= 0x0007;
    public static final int SOUND_UNLOCK				= 0x0008;
    public static final int SOUND_LOADING				= 0x0009;

    //Map types

    public static final int MAP_ONLINE				= 2;
    /**
     * Map type ids and the online provider ids below are separate numberings: MAP_ONLINE and
     * MAP_YANDEX are both 2, so compare each value only with its own group.
     */
    public static final int MAP_RASTER				= 3;

    //Online maps

    public static final int MAP_YANDEX		= 2;
    public static final int MAP_GOOGLE		= 1;

    public static final int SR_0 	  = 0;
    public static final int SR_90 	  = 3;
    public static final int SR_180 	  = 2;
    public static final int SR_270	  = 1;

    //Settings
    public static final int SETTING_UNITS = 0;
    /**
     * Setting ids run without gaps from 0 to 18 across both groups; SETTING_USE_SDCARD is 18 even
     * though it is listed before 15 to 17.
     */
    public static final int SETTING_COLOR = 1;
    public static final int SETTING_CARROUTE = 2;
    public static final int SETTING_MAP_ROTATION = 3;
    public static final int SETTING_COMPASS = 4;
    public static final int SETTING_HEADING_LINE = 5;
    public static final int SETTING_BLUETOOTH	= 6;
    public static final int SETTING_FORMAT_COORD = 7;

    //Others
    public static final int SETTING_FIELDS = 8;
    public static final int SETTING_AUTOLOCK	= 9;
    public static final int SETTING_SOUND = 10;
    public static final int SETTING_SCREEN_MODE = 11;
    public static final int SETTING_AUTOSUSPEND = 12;
    public static final int SETTING_EXIT_CONFIRM = 13;
    public static final int SETTING_FROM_INTERNET = 14;

    public static final int SETTING_USE_SDCARD = 18;
    public static final int SETTING_CENTER_CROSSHAIR           = 15;
    public static final int SETTING_CURSOR_SLIM                = 16;
    public static final int SETTING_MAP_INSIDE                 = 17;

    /**
     * Count of setting ids (0 to 18), usable as the size of an array indexed by them. A new
     * setting takes id 19, and this value must then become 20.
     */
    public static final int MAX_SETTING              = 19;

    //Extensions

    public static final String FILE_BMP			= ".bmp";
    public static final String FILE_JPG       	= ".jpg";
    public static final String FILE_PNG         = ".png";
    public static final String FILE_GIF         = ".gif";
    public static final String FILE_TILE			= ".til";
    public static final String FILE_SHP      		= ".shp";

    /**
     * DeleteFileOrDirectory tests paths with the literal ".nct" rather than this constant, so the
     * two must change together.
     */
    public static final String FILE_CALIBRATION_TILE	= ".nct";
    /**
     * Same extension as CALIB_FILE_EXT, and FILE_CALIBRATION_OZI equals CALIB_OZI_FILE_EXT; each
     * pair names one value twice.
     */
    public static final String FILE_CALIBRATION_VODILKA	= ".nci";
    public static final String FILE_CALIBRATION_OZI		= ".map";
    public static final String FILE_CALIBRATION_MAPINFO	= ".tab";
    public static final String FILE_PROJECT_EXT		= ".pro";
    public static final String GPX_FILE_EXT			= ".gpx";
    public static final String KML_FILE_EXT			= ".kml";
    public static final String TRACK_FILE_EXT		= ".trk";
    public static final String ROUTE_FILE_EXT		= ".rut";
    public static final String CALIB_FILE_EXT		= ".nci";
    public static final String LOG_FILE_EXT			= ".log";
    public static final String CALIB_OZI_FILE_EXT	= ".map";
    public static final String POINTS_FILE_EXT		= ".wpt";
    /**
     * Upper case, unlike FILE_TILE. String comparisons such as endsWith are case-sensitive, so the
     * two do not match each other.
     */
    public static final String FOLDER_TILE			= ".TIL";

    /**
     * Ends in ".nct", so paths built with it take the tile branch of DeleteFileOrDirectory.delete.
     */
    public static final String FILE_TILE_TILE		= "_TIL.nct";

    public static final String FOLDER_TIL_LABEL_IN	= "(";
    public static final String FOLDER_TIL_LABEL_OUT	= ")";
    public static final String FILE_TILE_CALIB		= "_TIL.nci";

    public static final String SEPARATOR_ID = "<NEWLINE>";
    public static final String ROUTEPOINT_ID = "PNT";
    public static final String DESTINATION_ID = "<DST>";
    public static final String SKEEP = "<skeep>";
    /**
     * Differs from ROUTEPOINT_ID only in case, so a case-insensitive comparison would not tell
     * them apart.
     */
    public static final String ROUTEPOINT_OLD_ID = "Pnt";

    public static final String vodilkaDataPathName =
            "VodilkaContent";
    public static final String vodilkaProjectPathName =
            "_projects";
    public static final String vodilkaTileStorePathName =
            "0.5-ONLINE";
    public static final String vodilkaPointsPathName =
            "POINTS";
    /**
     * Evaluates to "start_project.pro".
     */
    public static final String startProjectFileName =
            "start_project" + Flags.FILE_PROJECT_EXT;

    /**
     * A single mutable instance held in a static field, so a change made through it is seen by
     * every reader of Flags.colorSettings.
     */
    public static ColorSettings colorSettings = new ColorSettings();

    public static final int PROJECT_FILE_VERSION = 2;

    public static final boolean MB_LIGHT = true;
    public static final boolean MB_DARK = false;

    /**
     * Static, so the instance getter and setter below read and write one value shared by every
     * Flags object. It starts as an empty string.
     */
    public static String trackDefaultFileName = "";

    public String getTrackDefaultFileName () {
        return (Flags.trackDefaultFileName);
    }

    public void setTrackDefaultFileName (String _fileName) {
        Flags.trackDefaultFileName = _fileName;
    }

    /**
     * Turns 1, 2 and 3 into 90, 180 and 270 degrees. Zero and any other value, negative or above
     * 3, give 0.
     */
    public static float getMapRotationAngle (int value) {
        float v_MAP_ROTATION_ANGLE;

        switch (value){
            case 1:
                v_MAP_ROTATION_ANGLE = (float)90;

                break;

            case 2:
                v_MAP_ROTATION_ANGLE = (float)180;

                break;

            case 3:
                v_MAP_ROTATION_ANGLE = (float)270;

                break;

            default:
                v_MAP_ROTATION_ANGLE = 0;
        }
        return (v_MAP_ROTATION_ANGLE);
    }
}

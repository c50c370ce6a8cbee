/*
 * Builds the application's popup menus as Android dialogs, with one public show method per menu,
 * each choosing which entries to add from the state flags its caller passes in. Every show method
 * creates a MyMenu from a menu id, title, icon and the shared handler, calls addItem or addFile in
 * the order the entries are wanted, and returns the Dialog from createMenu. The activity, context,
 * handler and the settings order sit in static fields that initialize fills, so every MenuManager
 * instance shares them and they must be set before any menu is built. The integer constants are
 * the menu ids and item ids handed to MyMenu.
 */
package com.mellevia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.mellevia.R;
import com.mellevia.utils.Flags;
import com.mellevia.utils.Icons;

import java.util.ArrayList;

public class MenuManager
{
	public final static int MENU_MANAGER_MAX_ID 			= 100;
	
	/**
	 * Menu ids 21 to 29 name whole menus, but they share values with item ids such as
	 * MENU_ITEM_TRACK_OPEN (21) and MENU_ITEM_SHOW_TERMINAL (29), so a menu id cannot be told from
	 * an item id by its value alone.
	 */
	public final static int MENU_SETTINGS_ID				= 28;
	public final static int MENU_ROUTE_ID					= 22;
	public final static int MENU_POINTS_ID					= 25;
	public final static int MENU_TRACK_ID					= 24;
	public final static int MENU_LOG_ID						= 21;
	public final static int MENU_MAP_TOOLS_ID				= 27;
	public final static int MENU_MAP_ID						= 26;
	public final static int MENU_CAR_ROUTE_ID				= 29;
	public final static int MENU_ROUTE_EDITING_ID			= 23;
	
	/**
	 * Map entry ids sit in 101 to 116, apart from the other groups; across this class no two item
	 * ids share a value, so each item id names a single entry, and a new id must avoid every
	 * existing one.
	 */
	public final static int MENU_ITEM_MAP_GOOGLE			= 103;
	public final static int MENU_ITEM_MAP_RUT_MAP			= 102;
	public final static int MENU_ITEM_MAP_SAT_MAP			= 101;
	public final static int MENU_ITEM_MAP_RASTER			= 104;
	public final static int MENU_ITEM_MAP_FROM_INTERNET		= 110;
	public final static int MENU_ITEM_MAP_TOOLS				= 111;
	public final static int MENU_ITEM_MAP_CREATE_FROM_INTERNET	= 112;
	
	public final static int MENU_ITEM_MAP_RASTER_FOLDER		= 105;
	public final static int MENU_ITEM_MAP_RASTER_FILE		= 106;
	public final static int MENU_ITEM_MAP_RESTART_PROJECT	= 107;
	public final static int MENU_ITEM_MAP_SAVE_PROJECT		= 108;
	public final static int MENU_ITEM_MAP_LOAD_PROJECT		= 109;
	
	public final static int MENU_ITEM_MAP_CREATE_METHOD		= 113;
	public final static int MENU_ITEM_MAP_DELETE_FOLDER		= 114;
	public final static int MENU_ITEM_MAP_DELETE_MAP		= 115;
	public final static int MENU_ITEM_MAP_DELETE_TILE_STORE	= 116;
	
	/**
	 * Track entry ids run 21 to 26; 27 to 29 in the same run belong to log options, send to
	 * receiver and show terminal, and the last two are added by both the log and the track menus.
	 */
	public final static int MENU_ITEM_TRACK_OPEN			= 21;
	public final static int MENU_ITEM_TRACK_CLOSE			= 22;
	public final static int MENU_ITEM_TRACK_TERMINATE		= 23;
	public final static int MENU_ITEM_TRACK_SAVE			= 24;
	public final static int MENU_ITEM_TRACK_NEW				= 25;
	public final static int MENU_ITEM_TRACK_OPTIMIZATION	= 26;
	
	public final static int MENU_ITEM_LOG_OPTIONS			= 27;
	
	public final static int MENU_ITEM_SHOW_TERMINAL			= 29;
	
	/**
	 * Log playback and recording ids run 11 to 17; the send entry takes 28 instead, which fills
	 * the track run.
	 */
	public final static int MENU_ITEM_PLAY_LOG				= 11;
	public final static int MENU_ITEM_FASTER_PLAY_LOG		= 12;
	public final static int MENU_ITEM_REGULAR_PLAY_LOG		= 13;
	public final static int MENU_ITEM_STOP_PLAY_LOG			= 14;
	public final static int MENU_ITEM_WRITE_LOG				= 15;
	public final static int MENU_ITEM_STOP_WRITE_LOG		= 16;
	public final static int MENU_ITEM_TRACK_OPTIONS			= 17;
	public final static int MENU_ITEM_SEND_TO_DEVICE		= 28;
	
	/**
	 * Route entry ids run 31 to 42, while the route GPX and KML exports use 93 and 94 beside the
	 * other export ids 91 to 96.
	 */
	public final static int MENU_ITEM_ROUTE_CREATE			= 32;
	public final static int MENU_ITEM_ROUTE_EDIT			= 33;
	public final static int MENU_ITEM_ROUTE_CLOSE			= 34;
	public final static int MENU_ITEM_ROUTE_OPEN			= 31;
	public final static int MENU_ITEM_ROUTE_CANCEL			= 37;
	public final static int MENU_ITEM_ROUTE_SAVE			= 35;
	public final static int MENU_ITEM_ROUTE_SAVE_AND_LOAD	= 36;
	public final static int MENU_ITEM_ROUTE_TO_CAR			= 41;

	public final static int MENU_ITEM_ROUTE_BACK			= 40;
	public final static int MENU_ITEM_ROUTE_GOTO			= 38;
	public final static int MENU_ITEM_ROUTE_UNDO			= 42;
	public final static int MENU_ITEM_ROUTE_GOTO_POINT		= 39;
	public final static int MENU_ITEM_ROUTE_SAVE_AS_GPX		= 93;
	public final static int MENU_ITEM_ROUTE_SAVE_AS_KML		= 94;
	
	/**
	 * Points entry ids run 46 to 51, with their exports at 95 and 96 and the track exports at 91
	 * and 92.
	 */
	public final static int MENU_ITEM_POINT_CREATE			= 47;
	public final static int MENU_ITEM_POINTS_OPEN			= 46;
	public final static int MENU_ITEM_POINTS_CLOSE			= 49;
	public final static int MENU_ITEM_POINT_EDIT			= 48;
	public final static int MENU_ITEM_POINT_CENTER_CROSSHAIR= 51;
	public final static int MENU_ITEM_WAYPOINT_GOTO			= 50;
	public final static int MENU_ITEM_POINTS_SAVE_AS_GPX	= 95;
	public final static int MENU_ITEM_POINTS_SAVE_AS_KML	= 96;
	public final static int MENU_ITEM_TRACK_SAVE_AS_GPX		= 91;
	public final static int MENU_ITEM_TRACK_SAVE_AS_KML		= 92;
	/**
	 * These two sit outside the grouped ranges; MENU_ITEM_STOP_GOTO is added by both the points
	 * menu and the route menu.
	 */
	public final static int MENU_ITEM_SHOW_POINT			= 199;
	public final static int MENU_ITEM_STOP_GOTO				= 200;
	
	//Settings menu
	public final static int MENU_ITEM_SETTINGS_COLOR 		= 64;
	public final static int MENU_ITEM_SETTINGS_UNITS  		= 62;
	public final static int MENU_ITEM_SETTINGS_MAP_ROTATION = 65;
	public final static int MENU_ITEM_SETTINGS_COMPASS  	= 66;
	public final static int MENU_ITEM_SETTINGS_HEADING_LINE	= 67;
	public final static int MENU_ITEM_SETTINGS_CARROUTE 	= 69;
	public final static int MENU_ITEM_SETTINGS_BLUETOOTH 	= 70;
	public final static int MENU_ITEM_SETTINGS_FROM_INTERNET= 76;
	public final static int MENU_ITEM_SETTINGS_FORMAT_COORD = 63;
	public final static int MENU_ITEM_SETTINGS_FIELDS 	 	= 68;
	public final static int MENU_ITEM_SETTINGS_AUTOLOCK  	= 71;
	public final static int MENU_ITEM_SETTINGS_SOUND  		= 61;
	public final static int MENU_ITEM_SETTINGS_SCREEN_MODE 	= 73;
	public final static int MENU_ITEM_SETTINGS_AUTOSUSPEND 	= 74;
	public final static int MENU_ITEM_SETTINGS_DEVICE_ID 	= 72;
	public final static int MENU_ITEM_SETTINGS_EXIT_CONFIRM = 75;
	public final static int MENU_ITEM_SETTINGS_CENTER_CROSSHAIR= 77;
	public final static int MENU_ITEM_SETTINGS_CURSOR_SLIM  = 78;
	public final static int MENU_ITEM_SETTINGS_MAP_INSIDE	= 79;
	public final static int MENU_ITEM_SETTINGS_USE_SDCARD	= 80;
	
	//Car route menu
	public final static int MENU_ITEM_FROM_POS 	 	 		= 56;
	public final static int MENU_ITEM_FROM_MAP 	 			= 57;
	public final static int MENU_ITEM_FROM_FIX 	 			= 58;
	
	//Maps context menu
	public final static int MENU_ITEM_ACTION_WAYPOINT_INFO 	= 121;
	public final static int MENU_ITEM_ACTION_TRACKPOINT_INFO= 122;
	public final static int MENU_ITEM_ACTION_MAP_POINT_INFO = 123;
	public final static int MENU_ITEM_ACTION_FIX_POINT_INFO = 124;
	public final static int MENU_ITEM_ACTION_GOTO 			= 125;
	public final static int MENU_ITEM_ACTION_SAVE 			= 126;
	public final static int MENU_ITEM_ACTION_FIX 			= 127;
	public final static int MENU_ITEM_ACTION_ROUTE_SELECT 	= 128;
	public final static int MENU_ITEM_ACTION_ROUTE_DELETE 	= 129;
	public final static int MENU_ITEM_ACTION_ROUTE_ADD 		= 130;
	public final static int MENU_ITEM_ACTION_ROUTE_INSERT 	= 131;
	public final static int MENU_ITEM_ACTION_ROUTE_MOVE 	= 132;
	public final static int MENU_ITEM_ACTION_CAR_ROUTE 		= 133;
	
	public final static int MENU_ITEM_NOTHING				= 201;
	
	/**
	 * Static, so they are shared by all instances and replaced by each initialize call; every show
	 * method passes parentVodilka and handlerVodilka to MyMenu, and showMenuTrack also reads
	 * contextVodilka for a default name.
	 */
	private static Context contextVodilka = null;
	private static Activity parentVodilka = null;
	private static Handler  handlerVodilka = null;
	
	/**
	 * Sets which settings entries showMenuSettings builds and in what order; each element is a
	 * code from 0 to 18 that picks one entry.
	 */
	private static ArrayList<Integer> settingPriorityList = null;
	
	/**
	 * Names for the internet map data types, indexed by fromInternetDataTipe in showMenuSettings
	 * and showMenuMap; it has 11 entries, so valid indexes are 0 to 10 and any other value throws
	 * ArrayIndexOutOfBoundsException, while index 10, for example, picks menu_settings_os_route.
	 */
	private final int fromInternetText[] = {
			R.string.menu_settings_google_photo,
			R.string.menu_settings_google_route,
			R.string.menu_settings_google_hybrid,
			R.string.menu_settings_google_relief,		
			R.string.menu_settings_microsoft_photo,
			R.string.menu_settings_microsoft_route,
			R.string.menu_settings_microsoft_hybrid,
			R.string.menu_settings_yandex_photo,
			R.string.menu_settings_yandex_route,
			R.string.menu_settings_yandex_hybrid,
			R.string.menu_settings_os_route
	};
	
	/**
	 * Holds no state of its own; all configuration arrives through initialize into the static
	 * fields.
	 */
	public MenuManager()
	{
	}
	
	//---------------------------------------------------------------------------------------------------------
	public void initialize(
			Activity parent,
			Context context,
			Handler handler,
			ArrayList<Integer> settingPriorityList)
	{
		// Plain static assignment, so a later call on any instance replaces these for all of them,
		// and the list is kept by reference, meaning changes the caller makes to it later alter
		// the order of the next settings menu.
		MenuManager.contextVodilka = context;
		MenuManager.parentVodilka = parent;
		MenuManager.handlerVodilka = handler;
		MenuManager.settingPriorityList = settingPriorityList;
	}

	//---------------------------------------------------------------------------------------------------------
	public boolean isInitialized()
	{
		// True only when activity, context and handler are all set; settingPriorityList is not
		// checked here, so a null list still makes the loop in showMenuSettings throw
		// NullPointerException after this returns true.
		if(parentVodilka == null) return false;

		if(contextVodilka == null) return false;

		if(handlerVodilka == null) return false;
		
		return true;
	}

	//---------------------------------------------------------------------------------------------------------
	public Dialog showMenuSettings(
			boolean gbShowHeadingLine,
			boolean compassOn,
			boolean centerCrosshairOn,
			boolean cursorSlim,
			boolean bluetoothOn,
			boolean autolockOn,
			boolean mapRotation,
			boolean soundOff,
			boolean navy,
			boolean useInternalSD,
			int format,
			int fromInternetDataTipe,
			int mode,
			boolean registered,
			boolean autoSuspendOff,
			boolean exitConfirmationOff,
			boolean mapInsideOn,
			boolean useSdCardOff,
			String deviceId)
	{
		// Indexed by format, so format must be 0 to 2; format 1, for example, shows the
		// format_coor_gm text.
		int formatCoordText[] = {
				R.string.format_coor_gms,
				R.string.format_coor_gm,
				R.string.format_coor_g
		};
		
		// Indexed by mode, so mode must be 0 to 4; mode 0 shows the automatic screen mode text.
		int screenModeText[] = {
				R.string.menu_screen_mode_auto,
				R.string.menu_screen_mode_landscape,
				R.string.menu_screen_mode_landscape_reverse,
				R.string.menu_screen_mode_portrait,
				R.string.menu_screen_mode_portrait_reverse
		};
		
		// Without an activity from initialize this returns null and builds nothing; the other show
		// methods pass parentVodilka on without this test.
		if(parentVodilka != null)
		{
			MyMenu menu = new MyMenu(parentVodilka, MENU_SETTINGS_ID,				
					R.string.menu_settings, 
					R.drawable.menu_settings_icon,
					handlerVodilka);
			
	        // Only the priority list decides which settings appear and where: a code absent from
	        // the list gives no entry, an unknown code matches no case and adds nothing, and a
	        // repeated code adds its entry twice. For example, the list [10, 0] with soundOff
	        // false and navy true adds the sound-on entry and then the navy units entry. A null
	        // element throws NullPointerException when it is unboxed for the switch.
	        for(Integer setting: settingPriorityList)
	        {
	        	switch(setting)
	        	{
		        	case 0:
		        		// Each toggle picks the text and icon for the current state but keeps one
		        		// item id, so both states of a setting share the same id.
		        		if(navy)
		    				menu.addItem(R.string.menu_settings_units_navy, R.drawable.menu_units_icon, MENU_ITEM_SETTINGS_UNITS);
		        		else
		    				menu.addItem(R.string.menu_settings_units_civil, R.drawable.menu_units_icon, MENU_ITEM_SETTINGS_UNITS);
		        		break;
		        
		        	case 1:
		      			menu.addItem(R.string.menu_settings_color, R.drawable.menu_color_icon, MENU_ITEM_SETTINGS_COLOR);
		        		break;
		        
		        	case 2:
		      			menu.addItem(R.string.menu_settings_car_route, R.drawable.menu_car_route_icon, MENU_ITEM_SETTINGS_CARROUTE);
		        		break;
		        
		        	case 3:
		        		if(mapRotation)
		      				menu.addItem(R.string.menu_settings_map_rotation_on, R.drawable.menu_map_rotation_on_icon, MENU_ITEM_SETTINGS_MAP_ROTATION);
		        		else
		      				menu.addItem(R.string.menu_settings_map_rotation_off, R.drawable.menu_map_rotation_off_icon, MENU_ITEM_SETTINGS_MAP_ROTATION);
		        		break;
		        
		        	case 4:
		        		if(compassOn)
		     				menu.addItem(R.string.menu_settings_compass_on, R.drawable.menu_compass_on_2_icon, MENU_ITEM_SETTINGS_COMPASS);
		        		else
		     				menu.addItem(R.string.menu_settings_compass_off, R.drawable.menu_compass_off_2_icon, MENU_ITEM_SETTINGS_COMPASS);
		        		break;
		        
		        	case 5:
		        		// The heading line icon is read from the Icons arrays at
		        		// Flags.colorSettings.positionColorIndex, so it changes with that colour
		        		// index as well as with the flag.
		        		if(gbShowHeadingLine)
		     				menu.addItem(R.string.menu_settings_heading_on, Icons.intHeadLineOnMenu[Flags.colorSettings.positionColorIndex], MENU_ITEM_SETTINGS_HEADING_LINE);
		        		else
		     				menu.addItem(R.string.menu_settings_heading_off, Icons.intHeadLineOffMenu[Flags.colorSettings.positionColorIndex], MENU_ITEM_SETTINGS_HEADING_LINE);
		        		break;
		        
		        	case 6:
						if(bluetoothOn)
		      				menu.addItem(R.string.menu_settings_bluetooth_on, R.drawable.menu_bluetooth_icon, MENU_ITEM_SETTINGS_BLUETOOTH);
						else
		      				menu.addItem(R.string.menu_settings_bluetooth_off, R.drawable.menu_bluetooth_off_icon, MENU_ITEM_SETTINGS_BLUETOOTH);
		        		break;
		        
		        	case 7:
		      			menu.addItem(formatCoordText[format], R.drawable.menu_format_coord_icon, MENU_ITEM_SETTINGS_FORMAT_COORD);
		        		break;
		        
		        	case 8:
		      			menu.addItem(R.string.menu_settings_fields, R.drawable.menu_fields_icon, MENU_ITEM_SETTINGS_FIELDS);
		        		break;
		        
		        	case 9:
						if(autolockOn)
		      				menu.addItem(R.string.menu_settings_autolock_on, R.drawable.menu_autolock_icon, MENU_ITEM_SETTINGS_AUTOLOCK);
						else
		      				menu.addItem(R.string.menu_settings_autolock_off, R.drawable.menu_autolock_off_icon, MENU_ITEM_SETTINGS_AUTOLOCK);
		        		break;
		        
		        	case 10:
						// The flag is negative: soundOff true shows the sound-off entry, false
						// shows sound-on.
						if(soundOff)
		      				menu.addItem(R.string.menu_settings_sound_off, R.drawable.menu_sound_off_icon, MENU_ITEM_SETTINGS_SOUND);
						else
		      				menu.addItem(R.string.menu_settings_sound_on, R.drawable.menu_sound_on_icon, MENU_ITEM_SETTINGS_SOUND);
		        		break;
		        
		        	case 11:
		      			// The text comes from screenModeText[mode], while every mode uses the same
		      			// landscape icon.
		      			menu.addItem(screenModeText[mode], R.drawable.menu_landscape_icon, MENU_ITEM_SETTINGS_SCREEN_MODE);
		        		break;
		        
		        	case 12:
						if(autoSuspendOff)
		      				menu.addItem(R.string.menu_settings_autosuspend_off, R.drawable.menu_sleep_off_icon, MENU_ITEM_SETTINGS_AUTOSUSPEND);
						else
		      				menu.addItem(R.string.menu_settings_autosuspend_on, R.drawable.menu_sleep_on_icon, MENU_ITEM_SETTINGS_AUTOSUSPEND);
		        		break;
		        
		        	case 13:
						if(exitConfirmationOff)
		      				menu.addItem(R.string.menu_settings_exit_confirmation_off, R.drawable.menu_confirmation_off_icon, MENU_ITEM_SETTINGS_EXIT_CONFIRM);
						else
		      				menu.addItem(R.string.menu_settings_exit_confirmation_on, R.drawable.menu_confirmation_on_icon, MENU_ITEM_SETTINGS_EXIT_CONFIRM);
		        		break;
		        
		        	case 14:
		      			// Shows the name of the selected data type; showMenuMap adds the same text
		      			// under the same id MENU_ITEM_SETTINGS_FROM_INTERNET.
		      			menu.addItem(fromInternetText[fromInternetDataTipe], R.drawable.menu_map_store_icon, MENU_ITEM_SETTINGS_FROM_INTERNET);
		        		break;
		        
		        	case 15:
		        		// Shared with showMenuPoints through showCenterCrosshair, so both menus
		        		// build the identical toggle entry.
		        		showCenterCrosshair(menu, centerCrosshairOn);
		        		break;
		        
		        	case 16:
		        		showCursorSlim(menu, cursorSlim);
		        		break;
		        
		        	case 17:
						if(mapInsideOn)
		      				menu.addItem(R.string.menu_settings_map_inside_on, R.drawable.menu_map_inside_on_icon, MENU_ITEM_SETTINGS_MAP_INSIDE);
						else
		      				menu.addItem(R.string.menu_settings_map_inside_off, R.drawable.menu_map_inside_off_icon, MENU_ITEM_SETTINGS_MAP_INSIDE);
		        		break;
		        
		        	case 18:
						// Negated flag: useSdCardOff false shows the "on" entry and true shows the
						// "off" entry.
						if(!useSdCardOff)
		      				menu.addItem(R.string.menu_settings_use_sdcard_on, R.drawable.menu_sdcard_on_icon, MENU_ITEM_SETTINGS_USE_SDCARD);
						else
		      				menu.addItem(R.string.menu_settings_use_sdcard_off, R.drawable.menu_sdcard_off_icon, MENU_ITEM_SETTINGS_USE_SDCARD);
		        		break;
	        	}
	        }
			
			// Added after all priority entries, and only when not registered and deviceId is
			// neither null nor empty; the null test runs first, so isEmpty is never called on
			// null.
			if(!registered)
				if(deviceId != null && !deviceId.isEmpty())
					menu.addItem(deviceId, R.drawable.menu_id_icon, MENU_ITEM_SETTINGS_DEVICE_ID);
			
			// createMenu turns the entries collected above into the Dialog handed back to the
			// caller.
			return menu.createMenu();
		}
		
		return null;
		
	}	

	//---------------------------------------------------------------------------------------------------------
	public Dialog showMenuMapTools(
			int mapSource,
			boolean isNetworkAvailable,
			boolean isFromInternet,
			boolean isCreateFromInternet,
			boolean isFromInternetExist,
			boolean isMethodRectangle)
	{
		// Relies on initialize having run, since parentVodilka and handlerVodilka go to MyMenu
		// without a check.
		MyMenu menu = new MyMenu(parentVodilka, MENU_MAP_TOOLS_ID,				
				R.string.menu_map_tools_title, 
				R.drawable.menu_map_tools_icon,
				handlerVodilka);

		// While tiles are being created from the internet, only the finish entry and, when
		// mapSource is 3, the method toggle are offered; finish reuses the id of the start entry,
		// MENU_ITEM_MAP_CREATE_FROM_INTERNET, so both states share one id.
		if(isCreateFromInternet)
		{
			menu.addItem(R.string.menu_finish, R.drawable.menu_map_create_off_icon, MENU_ITEM_MAP_CREATE_FROM_INTERNET);				

			if(mapSource == 3)
			{
				// Text and icon show which creation method is current, rectangle or view, under
				// one id.
				if(isMethodRectangle)
					menu.addItem(R.string.menu_map_method_rectangle, R.drawable.menu_save_tile_rect_icon, MENU_ITEM_MAP_CREATE_METHOD);
				else
					menu.addItem(R.string.menu_map_method_view, R.drawable.menu_save_tile_view_icon, MENU_ITEM_MAP_CREATE_METHOD);
			}
		}
		else
		{
			// The start entry needs a network, but both delete entries below are offered whether
			// or not one is available.
			if(isNetworkAvailable)
			{
				menu.addItem(R.string.menu_map_create_on, R.drawable.menu_map_create_on_icon, MENU_ITEM_MAP_CREATE_FROM_INTERNET);				
			}

			menu.addItem(R.string.menu_map_delete_folder, R.drawable.menu_map_delete_folder_icon, MENU_ITEM_MAP_DELETE_FOLDER);			
			menu.addItem(R.string.menu_map_delete_map, R.drawable.menu_map_delete_map_icon, MENU_ITEM_MAP_DELETE_MAP);			

			// Needs the internet source inactive and a tile store present; for example,
			// isFromInternet false with isFromInternetExist true adds the entry, and
			// isFromInternet true never does.
			if(!isFromInternet && isFromInternetExist)
				menu.addItem(R.string.menu_map_delete_store, R.drawable.menu_map_delete_store_icon, MENU_ITEM_MAP_DELETE_TILE_STORE);			
		}
		
		return menu.createMenu();
	}	
	
	//---------------------------------------------------------------------------------------------------------
	public Dialog showMenuMap(
			int mapSource,
			boolean isRasterMapExist,
			boolean isSatellite,
			boolean isNetworkAvailable,
			boolean isFromInternetExist,
			boolean isFromInternet,
			int fromInternetDataTipe,
			boolean isRestart,
			boolean isProjects)
	{
		MyMenu menu = new MyMenu(parentVodilka, MENU_MAP_ID,				
				R.string.menu_maps, 
				R.drawable.menu_maps_icon,
				handlerVodilka);

		// Map source 1 gets a street or satellite toggle, the internet entry and a raster entry;
		// every other value gets a Google entry, the internet entry, the current data type and the
		// raster folder and file entries. The project and tools entries after the switch are
		// shared by both.
		switch(mapSource)
		{
  		    case 1:

	    		// Offers the view not currently shown: isSatellite true adds the street map entry,
	    		// false adds the satellite entry.
	    		if(isSatellite)
	    			menu.addItem(R.string.menu_map_google_rut_map, R.drawable.menu_map_street_icon, MENU_ITEM_MAP_RUT_MAP);

	    		else
	    			menu.addItem(R.string.menu_map_google_sat_map, R.drawable.menu_map_sat_icon, MENU_ITEM_MAP_SAT_MAP);
  		    	
		    	// For source 1 the network flag alone decides whether the internet entry appears.
		    	showFromInternet(menu, mapSource, isNetworkAvailable);
  		    	
		  	    menu.addItem(R.string.menu_map_raster_map, R.drawable.menu_map_raster_icon, MENU_ITEM_MAP_RASTER);
		  	    
		    	break;
		    	
		    default:
		    	
		    	if(isNetworkAvailable)
		    		menu.addItem(R.string.menu_map_google_map, R.drawable.menu_map_google_icon, MENU_ITEM_MAP_GOOGLE);
		    	
				// Because && binds tighter than ||, the entry appears when the internet source is
				// inactive and either a network is up or a tile store exists; for example,
				// isFromInternet false, no network and a store present still adds it, while
				// isFromInternet true never does.
				showFromInternet(menu, mapSource, !isFromInternet && isNetworkAvailable || !isFromInternet && isFromInternetExist);
		    	
				// With the internet source active, the current data type is shown under the
				// settings id MENU_ITEM_SETTINGS_FROM_INTERNET, and the raster map entry is added
				// only if a raster map exists.
				if(isFromInternet)
				{
		  		    menu.addItem(fromInternetText[fromInternetDataTipe], R.drawable.menu_map_store_icon, MENU_ITEM_SETTINGS_FROM_INTERNET);

		    		if(isRasterMapExist)
			  		    menu.addItem(R.string.menu_map_raster_map, R.drawable.menu_map_raster_icon, MENU_ITEM_MAP_RASTER);
				}

		  	    // Both raster entries are added for every source other than 1, whatever the
		  	    // internet state.
		  	    menu.addItem(R.string.menu_map_raster_folder, R.drawable.fm_directory_icon, MENU_ITEM_MAP_RASTER_FOLDER);
		  	    menu.addItem(R.string.menu_map_raster_file, R.drawable.menu_map_raster_icon, MENU_ITEM_MAP_RASTER_FILE);
		}

        // Save project is always offered; load needs isProjects, and restart needs both isProjects
        // and isRestart, so isRestart alone adds nothing.
        menu.addItem(R.string.menu_map_save_project, R.drawable.menu_save_icon, MENU_ITEM_MAP_SAVE_PROJECT);
    	if(isProjects)
		{
	        menu.addItem(R.string.menu_map_load_project, R.drawable.menu_load_icon, MENU_ITEM_MAP_LOAD_PROJECT);
	        if(isRestart)
	            menu.addItem(R.string.menu_map_restart, R.drawable.menu_restart_icon, MENU_ITEM_MAP_RESTART_PROJECT);
		}
    	
        // Map tools is added for every source and is always the last entry.
        menu.addItem(R.string.menu_map_tools, R.drawable.menu_map_tools_icon, MENU_ITEM_MAP_TOOLS);

		return menu.createMenu();
	}
	
	/**
	 * Adds the internet source entry only when the flag is true and returns the negated flag; the
	 * mapSource switch leaves both results unchanged.
	 */
	private boolean showFromInternet(MyMenu menu, int mapSource, boolean isFromInternet)
	{
		switch(mapSource)
		{
  		    case 1:
	  		    break;
	  		    
	  		default:
		}

		if(isFromInternet)
	  	    menu.addItem(R.string.menu_map_from_internet, R.drawable.menu_map_store_icon, MENU_ITEM_MAP_FROM_INTERNET);
		
		return !isFromInternet;
	}

	//---------------------------------------------------------------------------------------------------------
	private void showCenterCrosshair(MyMenu menu, boolean centerCrosshairOn)
	{
		// Both states use MENU_ITEM_SETTINGS_CENTER_CROSSHAIR; only text and icon tell whether the
		// crosshair is on.
		if(centerCrosshairOn)
  				menu.addItem(R.string.menu_settings_center_crosshair_on, R.drawable.menu_center_on_icon, MENU_ITEM_SETTINGS_CENTER_CROSSHAIR);
		else
  				menu.addItem(R.string.menu_settings_center_crosshair_off, R.drawable.menu_center_off_icon, MENU_ITEM_SETTINGS_CENTER_CROSSHAIR);
	}
	
	//---------------------------------------------------------------------------------------------------------
	private void showCursorSlim(MyMenu menu, boolean cursorSlim)
	{
		// Only the text follows cursorSlim; both branches take the same icon from
		// Icons.intCurPositionMenu at Flags.colorSettings.positionColorIndex.
		if(cursorSlim)
  				menu.addItem(R.string.menu_settings_cursor_slim_on, Icons.intCurPositionMenu[Flags.colorSettings.positionColorIndex], MENU_ITEM_SETTINGS_CURSOR_SLIM);
		else
  				menu.addItem(R.string.menu_settings_cursor_slim_off, Icons.intCurPositionMenu[Flags.colorSettings.positionColorIndex], MENU_ITEM_SETTINGS_CURSOR_SLIM);
	}
	
	//---------------------------------------------------------------------------------------------------------
	public Dialog showMenuLog(
			boolean bluetooth, 
			boolean writing, 
			String writingName, 
			boolean playing, 
			String	playingName, 
			boolean faster)
	{
		// Relies on initialize for parentVodilka and handlerVodilka, as the other menus built
		// without a null test do.
		MyMenu menu = new MyMenu(parentVodilka, MENU_LOG_ID,				
				R.string.menu_files_log, 
				R.drawable.menu_files_icon,
				handlerVodilka);

        // Three states: idle offers play and write, playing shows the playing file and its
        // controls, and writing shows the written file and stop; if both playing and writing are
        // true the playing branch wins, so the writing branch needs playing false.
        if(!writing && !playing)
        {
			menu.addItem(R.string.menu_play_log, R.drawable.menu_play_start_icon, MENU_ITEM_PLAY_LOG);
			menu.addItem(R.string.menu_write_log, R.drawable.menu_record_start_icon, MENU_ITEM_WRITE_LOG);
        }
        else if(playing)
		{
			// addFile puts the playing label and the file name ahead of the controls.
			menu.addFile(R.string.menu_playing, playingName);
			// Offers the other speed: faster true adds regular play, false adds faster play.
			if(faster)
				menu.addItem(R.string.menu_regular_play_log, R.drawable.menu_play_start_icon, MENU_ITEM_REGULAR_PLAY_LOG);
			else
				menu.addItem(R.string.menu_faster_play_log, R.drawable.menu_play_faster_icon, MENU_ITEM_FASTER_PLAY_LOG);
			menu.addItem(R.string.menu_stop_play_log, R.drawable.menu_play_stop_icon, MENU_ITEM_STOP_PLAY_LOG);
  		}
        else
		{
			menu.addFile(R.string.menu_writing, writingName);
			menu.addItem(R.string.menu_stop_write_log, R.drawable.menu_record_stop_icon, MENU_ITEM_STOP_WRITE_LOG);
		}
        
	    // Track options and the terminal are added in every state, and the send entry only when
	    // bluetooth is true.
	    menu.addItem(R.string.menu_track_options, R.drawable.menu_track_icon, MENU_ITEM_TRACK_OPTIONS);
		
        menu.addItem(R.string.menu_show_terminal, R.drawable.menu_terminal_icon, MENU_ITEM_SHOW_TERMINAL);
		
        if(bluetooth)
			menu.addItem(R.string.menu_send_to_receiver, R.drawable.menu_send_to_receiver_icon, MENU_ITEM_SEND_TO_DEVICE);
		
		return menu.createMenu();
        
	}

	//---------------------------------------------------------------------------------------------------------
	public Dialog showMenuTrack(
			boolean bluetooth, 
			String fileOpenName, 
			String fileActiveName, 
			boolean trackOptimization) 
	{
		// fileOpenName and fileActiveName must not be null, as isEmpty is called on both; an empty
		// string means that file is absent.
		MyMenu menu = new MyMenu(parentVodilka, MENU_TRACK_ID,				
				R.string.menu_files_track, 
				R.drawable.menu_files_icon,
				handlerVodilka);
		
		//Открыть
		menu.addItem(R.string.menu_track_open, R.drawable.menu_load_icon, MENU_ITEM_TRACK_OPEN);

		//Закрыть
	    if(!fileOpenName.isEmpty())
		{
			// A loaded track adds its name, close and the GPX and KML exports together.
			menu.addFile(R.string.menu_loaded, fileOpenName);
			menu.addItem(R.string.menu_track_close, R.drawable.menu_close_icon, MENU_ITEM_TRACK_CLOSE);
  			menu.addItem(R.string.menu_save_gpx, R.drawable.menu_save_gpx_icon, MENU_ITEM_TRACK_SAVE_AS_GPX);
  			menu.addItem(R.string.menu_save_kml, R.drawable.menu_save_kml_icon, MENU_ITEM_TRACK_SAVE_AS_KML);
		}
	    
		//Завершить, Сохранить
	    if(!fileActiveName.isEmpty())
		{
			menu.addFile(R.string.menu_writing, fileActiveName);
			menu.addItem(R.string.menu_track_terminate, R.drawable.menu_save_icon, MENU_ITEM_TRACK_TERMINATE);
  		}
	    else
		{
			// With no active file the default track name from the string resources is shown and
			// save takes the place of terminate; reading it through contextVodilka needs
			// initialize to have supplied a context.
			menu.addFile(R.string.menu_writing, contextVodilka.getString(R.string.menu_track_default));
			menu.addItem(R.string.menu_save, R.drawable.menu_save_icon, MENU_ITEM_TRACK_SAVE);
  		}
	    
		//Новый trek
	    menu.addItem(R.string.menu_track_new, R.drawable.menu_create_icon, MENU_ITEM_TRACK_NEW);
	    
		//Оптимизация
	    if(trackOptimization)
			menu.addItem(R.string.menu_track_optimized, R.drawable.menu_track_optimized_icon, MENU_ITEM_TRACK_OPTIMIZATION);
	    else
			menu.addItem(R.string.menu_track_detailed, R.drawable.menu_track_detailed_icon, MENU_ITEM_TRACK_OPTIMIZATION);
	    
	    // The track menu offers log options where the log menu offers track options; terminal and
	    // send follow the same rules as in the log menu.
	    menu.addItem(R.string.menu_log_options, R.drawable.menu_log_icon, MENU_ITEM_LOG_OPTIONS);
		
        menu.addItem(R.string.menu_show_terminal, R.drawable.menu_terminal_icon, MENU_ITEM_SHOW_TERMINAL);
		
        if(bluetooth)
			menu.addItem(R.string.menu_send_to_receiver, R.drawable.menu_send_to_receiver_icon, MENU_ITEM_SEND_TO_DEVICE);
		
		return menu.createMenu();
	}

	//---------------------------------------------------------------------------------------------------------
	public Dialog showMenuPoints(boolean oppened, boolean goTo, boolean centerCrosshairOn, boolean tileSave) 
	{
		// Points file entries depend on oppened, while go-to and crosshair entries depend on their
		// own flags.
		MyMenu menu = new MyMenu(parentVodilka, MENU_POINTS_ID,				
				R.string.menu_points, 
				R.drawable.menu_points_icon,
				handlerVodilka);
		
  		//Открыть
  		menu.addItem(R.string.menu_points_open, R.drawable.menu_load_icon, MENU_ITEM_POINTS_OPEN);
		
  		// Show and go-to need an opened points file and are hidden while tileSave is true, even if
  		// a file is open.
  		if(oppened && !tileSave)
		{
  			menu.addItem(R.string.menu_point_show, R.drawable.menu_show_point_icon, MENU_ITEM_SHOW_POINT);
  			menu.addItem(R.string.menu_point_goto, R.drawable.menu_goto_icon, MENU_ITEM_WAYPOINT_GOTO);
		}
  		
  		// Stop go-to depends only on goTo, so it appears even with no points file open.
  		if(goTo)
  		    menu.addItem(R.string.menu_stop_goto, R.drawable.menu_goto_stop_icon, MENU_ITEM_STOP_GOTO);		

  		// Set map point appears only with the centre crosshair on, its icon taken at
  		// Flags.colorSettings.mapPointColorIndex rather than the position colour index.
  		if(centerCrosshairOn)
            menu.addItem(R.string.menu_points_set_map_point, Icons.intMapPointMenu[Flags.colorSettings.mapPointColorIndex], MENU_ITEM_POINT_CENTER_CROSSHAIR);
		
  		//Закрыть
		if(oppened)
		{
  			// Close and both exports need an opened file, but unlike show and go-to they stay
  			// available while tileSave is true.
  			menu.addItem(R.string.menu_points_close, R.drawable.menu_close_icon, MENU_ITEM_POINTS_CLOSE);
  			menu.addItem(R.string.menu_save_gpx, R.drawable.menu_save_gpx_icon, MENU_ITEM_POINTS_SAVE_AS_GPX);
  			menu.addItem(R.string.menu_save_kml, R.drawable.menu_save_kml_icon, MENU_ITEM_POINTS_SAVE_AS_KML);
		}
			
        // Создать
        menu.addItem(R.string.menu_point_create, R.drawable.menu_create_icon, MENU_ITEM_POINT_CREATE);
		
        //centerCrosshairOn
        showCenterCrosshair(menu, centerCrosshairOn);
		
		// The crosshair toggle from showCenterCrosshair is always added, after create.
		return menu.createMenu();
	}

	//---------------------------------------------------------------------------------------------------------
	public Dialog showMenuRoute(
			boolean oppened, 
			String fileName,
			boolean goTo,
			boolean edit) 
	{
		MyMenu menu = new MyMenu(parentVodilka, MENU_ROUTE_ID,				
				R.string.menu_routes, 
				R.drawable.menu_routes_icon,
				handlerVodilka);
		
    	//Открыть
    	menu.addItem(R.string.menu_route_open, R.drawable.menu_load_icon, MENU_ITEM_ROUTE_OPEN);
		
    	// With a route loaded, its name, go-to, go-to-point, close, the optional edit entry and
    	// both exports are added; stop go-to depends only on goTo and appears in both branches, so
    	// it is offered whether a route is open or not.
    	if(oppened)
		{
    		//Route открыт
    		menu.addFile(R.string.menu_loaded, fileName);
    		
    		//Goto()
    		menu.addItem(R.string.menu_goto, R.drawable.menu_goto_icon, MENU_ITEM_ROUTE_GOTO);
    		
    		//GotoPoint()
    		menu.addItem(R.string.menu_goto_point, R.drawable.menu_goto_point_icon, MENU_ITEM_ROUTE_GOTO_POINT);
		
    		//StopGoto
    		if(goTo)
    		    menu.addItem(R.string.menu_stop_goto, R.drawable.menu_goto_stop_icon, MENU_ITEM_STOP_GOTO);
    		
    		//Закрыть
  			menu.addItem(R.string.menu_route_close, R.drawable.menu_close_icon, MENU_ITEM_ROUTE_CLOSE);
		
    		//Редактировать
    		if(edit)
    			menu.addItem(R.string.menu_route_edit, R.drawable.menu_edit_icon, MENU_ITEM_ROUTE_EDIT);
		
    		//Save as GPX and KML
    		menu.addItem(R.string.menu_save_gpx, R.drawable.menu_save_gpx_icon, MENU_ITEM_ROUTE_SAVE_AS_GPX);
    		// The route exports use ids 93 and 94, separate from the points and track export ids.
    		menu.addItem(R.string.menu_save_kml, R.drawable.menu_save_kml_icon, MENU_ITEM_ROUTE_SAVE_AS_KML);
		}
    	else
    	{
    		//StopGoto
    		if(goTo)
    		    menu.addItem(R.string.menu_stop_goto, R.drawable.menu_goto_stop_icon, MENU_ITEM_STOP_GOTO);
    	}
		
    	// Создать
    	menu.addItem(R.string.menu_route_create, R.drawable.menu_create_icon, MENU_ITEM_ROUTE_CREATE);
		
	    // Create is added in every case and is always the last entry.
	    return menu.createMenu();
		
	}

	//---------------------------------------------------------------------------------------------------------
	public Dialog showMenuRouteEditing(
			boolean isCarRoute, 
			boolean isParallel,
			boolean isUndo, 
			String fileName)
	{
		// The name of the route being edited comes first, then save and save-and-load, whatever
		// the flags.
		MyMenu menu = new MyMenu(parentVodilka, MENU_ROUTE_EDITING_ID,				
				R.string.menu_route_editing, 
				R.drawable.menu_routes_icon,
				handlerVodilka);
		
		//Route edited
		menu.addFile(R.string.menu_editing, fileName);
		
		//Сохранить
		menu.addItem(R.string.menu_save, R.drawable.menu_save_icon, MENU_ITEM_ROUTE_SAVE);
		
		//Сохранить и Загрузить
		menu.addItem(R.string.menu_save_and_load, R.drawable.menu_save_and_load_icon, MENU_ITEM_ROUTE_SAVE_AND_LOAD);
		
		// Car routes get neither back nor to-car; for other routes to-car also needs isParallel
		// false, so a parallel route offers back only.
		if(!isCarRoute)
		{
			//Вернуться,
			menu.addItem(R.string.menu_route_back, R.drawable.menu_back_icon, MENU_ITEM_ROUTE_BACK);
			
			//построить автомобильный маршрут
			if(!isParallel)
			    menu.addItem(R.string.menu_route_to_car, R.drawable.menu_car_route_icon, MENU_ITEM_ROUTE_TO_CAR);
		}
		
	    //Undo()
	    if(isUndo)
		    menu.addItem(R.string.menu_undo, R.drawable.menu_undo_icon, MENU_ITEM_ROUTE_UNDO);
		
		//Отменить
		menu.addItem(R.string.menu_cancel, R.drawable.menu_close_icon, MENU_ITEM_ROUTE_CANCEL);
		
	    // Cancel is always the last entry, after the optional undo.
	    return menu.createMenu();
	}

	//---------------------------------------------------------------------------------------------------------
	public Dialog showMenuCarRoute(int from, int iconPos, int iconMap, int iconFix) 
	{
		// Icons come from the caller instead of fixed drawables. Entries follow the order
		// position, map, fix whatever the bit values, so from = 5 (bits 4 and 1) adds position and
		// then map, and from = 0 builds a menu with no entries.
		MyMenu menu = new MyMenu(parentVodilka, MENU_CAR_ROUTE_ID,				
				R.string.menu_car_route_from, 
    			R.drawable.menu_car_route_icon,
				handlerVodilka);

		// "from" is a bit mask of the available start sources
		if((from & 4) > 0)
		    menu.addItem(R.string.menu_from_pos, iconPos, MENU_ITEM_FROM_POS);
		
		if((from & 1) > 0)
		    menu.addItem(R.string.menu_from_map, iconMap, MENU_ITEM_FROM_MAP);
		
		if((from & 2) > 0)
		    menu.addItem(R.string.menu_from_fix,  iconFix, MENU_ITEM_FROM_FIX);
		
		return menu.createMenu();
	}
	
}

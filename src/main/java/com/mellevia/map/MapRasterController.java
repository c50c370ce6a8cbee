/*
 * Keeps the state of one map shown in a view: which file is open, which part of its bitmap fills
 * the window, the zoom factor, and the calibration that converts between bitmap pixels, window
 * pixels and latitude/longitude. openMap starts the loadMap background task, which builds a
 * CUIRasterMap (falling back to the built-in world map), hands it over through SetBmpMap and
 * reports to the UI handler. The loaded map becomes current only when SetNewBmpMap is called,
 * which loads its calibration and centres it. Scrolling, zooming and GPS following move the bitmap
 * window and set m_bMapChanged, and the next showCurrentMap call either redraws into the screen
 * copy bitmap or repaints that copy unchanged. Most geometry and flags are static fields, so all
 * instances share them.
 */
package com.mellevia.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Surface;

import com.google.android.maps.Projection;
import com.mellevia.Vodilka;
import com.mellevia.structures.FromInternetSettings;
import com.mellevia.structures.POINT2R;
import com.mellevia.structures.RectCoord;
import com.mellevia.structures.RectMap;
import com.mellevia.tile.PhotoBmpParam;
import com.mellevia.tile.TileData;
import com.mellevia.tile.TileDownload;
import com.mellevia.tile.TileFileTools;
import com.mellevia.tile.TileTools;
import com.mellevia.utils.FormaTer;

import java.util.ArrayList;

public class MapRasterController {

	/**
	 * Lowest zoom factor checkScsle allows. Below factor 1, zoom moves in ZOOM_STEP increments; at
	 * 1 and above it moves in whole steps.
	 */
	private static final double			ZOOM_MIN					= 0.6;
	private static final double			ZOOM_STEP					= 0.2;
	/**
	 * Window-sized bitmap that DrawStretchedAngle renders into, then repainted as is while the map
	 * is unchanged. It stays null if allocation ran out of memory, so every use checks for null.
	 */
	private Bitmap						gpScreenCopy				= null;
	/**
	 * Map being built by the loadMap task before SetBmpMap hands it over.
	 */
	private CUIRasterMap				pTmp						= null;
	private static Handler				uiHandler					= null;
	/**
	 * Name used by the next or running load. The task replaces it with "_WORLD_" when it falls
	 * back to the world map, and SetNewBmpMap reads it as the map's final name.
	 */
	private static String				sLoadMap					= "????";
	private static String				gsCurrentMap				= "";
	private static String				gsCurrentMapName			= "";
	/**
	 * Name of the last map handed over. Empty means nothing is loaded (isMapLoaded), and openMap
	 * compares against it to skip reopening the same raster map.
	 */
	private static String				gsLoadedMap					= "";
	/**
	 * Compared with the current map name in SetNewBmpMap to set the matching fast-map flag.
	 */
	private static String				gsFastMap_1					= "";
	private static String				gsFastMap_2					= "";
	private static String				gsWorkingFolder				= "";
	/**
	 * True from the moment a raster load is started until onPostExecute. While it is set, openMap
	 * refuses new opens, and doInBackground does nothing unless it is set.
	 */
	private static boolean				bLoad						= false;
	private static boolean				m_bCalibrated				= false;
	private static boolean				m_bIsTile					= false;
	private static boolean				m_bIsNewTileData			= false;
	private static boolean				m_bIsDownload				= false;
	private static boolean				m_bIsFastMap_1				= false;
	private static boolean				m_bIsFastMap_2				= false;
	private static boolean				m_bVectorMap				= false;
	private static boolean				m_bDefaultMap				= false;
	/**
	 * Tells the draw path to render from the map again rather than repaint the screen copy. Each
	 * draw clears it.
	 */
	private static boolean				m_bMapChanged				= false;
	/**
	 * True once the transformer has been calibrated for the current tile block. From then on, the
	 * coordinate conversions add that block's raster offsets.
	 */
	private static boolean				m_bTileRecalibrated			= false;
	/**
	 * Side length in pixels of the tile raster block, read from the tile map. ShowMapTile keeps
	 * its source rectangle inside it.
	 */
	private static int					PHOTO_RASTER_BLOCK_LINE		= 0;
	private static int					gnMapRotation				= 0;
	/**
	 * Countdown of tile reloads left before ShowMapTile recalibrates again without internet mode;
	 * it is reset to 5 on each recalibration.
	 */
	private static int					m_nTileRecalibrated			= 0;
	/**
	 * Whole view area in window pixels; the map window below is inset from it by m_iDeltaBorderXY
	 * on the left, right and bottom.
	 */
	private static int					m_iMapMainWindowStartX		= 0;
	private static int					m_iMapMainWindowStartY		= 0;
	private static int					m_iMapMainWindowWidth		= 0;
	private static int					m_iMapMainWindowHeight		= 0;
	private static int					m_iMapWindowStartX			= 0;
	private static int					m_iMapWindowStartY			= 0;
	private static int					m_iMapWindowWidth			= 0;
	private static int					m_iMapWindowHeight			= 0;
	/**
	 * A quarter of the map window size: the largest look-ahead offset ScrollMapToPosition lets the
	 * centre drift ahead of a GPS position.
	 */
	private static int					m_iMapDeltaPosX				= 0;
	private static int					m_iMapDeltaPosY				= 0;
	/**
	 * Current look-ahead offset in window pixels, moved one pixel per GPS update toward its
	 * target.
	 */
	private static int					m_iDeltaPosX				= 0;
	private static int					m_iDeltaPosY				= 0;
	/**
	 * Bitmap coordinates of the window's top-left corner as last drawn. WndToMap and MapToWnd
	 * convert relative to this.
	 */
	private static int					m_iMapWindowScrollX			= 0;
	private static int					m_iMapWindowScrollY			= 0;
	/**
	 * Centre, top-left corner and size of the bitmap part shown, all in file bitmap pixels; the
	 * size is the window size divided by the zoom.
	 */
	private static int					m_iMapBmpCurrentCenterX		= 0;
	private static int					m_iMapBmpCurrentCenterY		= 0;
	private static int					m_iMapBmpStartX				= 0;
	private static int					m_iMapBmpStartY				= 0;
	private static int					m_iMapBmpWidth				= 0;
	private static int					m_iMapBmpHeight				= 0;
	/**
	 * Full size of the open map's bitmap; m_iFileBmpMin is the smaller side and caps the shown
	 * part in getVindowDimentions.
	 */
	private static int					m_iFileBmpWidth				= 0;
	private static int					m_iFileBmpHeight			= 0;
	private static int					m_iFileBmpMin				= 0;
	private static int					m_iDeltaBorderXY			= 0;
	private CUIRasterMap				m_pBmpCurrentMap			= null;
	private CUIRasterMap				m_pBmpLoadedMap				= null;
	private Context						mContext					= null;
	private static int					m_iTileLayer				= 0;
	private static int					m_iTileDataTipe				= 0;
	private static int					m_iFromDownload				= 0;
	public static final int				RASTER_ZOOM					= 1;
	public static final int				NEW_MAP						= 2;
	public static final int				NO_ZOOM						= 0;
	/**
	 * Offsets of the loaded tile block within the tile map, used once tile calibration is redone.
	 */
	private static int					m_iTileMapRasterXStart		= 0;
	private static int					m_iTileMapRasterYStart		= 0;
	private static int					m_iTileBmpHeight			= 0;
	// Bit flags: 1 = top edge, 2 = bottom edge, 4 = left edge, 8 = right edge
	private static int					dwNextMapFlags				= 0;
	public static final int				BORDER_NO					= 0;
	public static final int				BORDER_LEFT					= 1;
	public static final int				BORDER_TOP					= 2;
	public static final int				BORDER_RIGHT				= 3;
	public static final int				BORDER_BOTTOM				= 4;
	public static final int				BORDER_SAME					= 5;
	/**
	 * Zoom as window pixels per bitmap pixel. At 2, an 800-pixel-wide window shows 400 bitmap
	 * pixels.
	 */
	private static double				m_dScale					= 1;
	/**
	 * Zoom for the next map made current by SetNewBmpMap; 0 means none pending. It is consumed
	 * there.
	 */
	private static double				m_dScaleStart				= 0;
	private Transformer					m_Transformer				= new Transformer();
	private MapController				m_MapController				= new MapController();
	private MapInfo						m_aNewMapInfo				= null;
	private MapInfo						m_aCurrentMapInfo			= new MapInfo();
	private TileData					m_aNewTileData				= null;
	private MapVectorController			m_pVectorCurrentMap			= null;
	private PhotoBmpParam				m_PhotoBmpParam				= new PhotoBmpParam();
	/**
	 * Set by a rotation change so the next tile draw recalibrates; cleared after each draw.
	 */
	private static boolean				m_bIsNewRotation			= false;
	/**
	 * Course of the previous GPS update, compared with the new one to see if the heading is
	 * steady.
	 */
	private static double				m_fPredCourse				= 0;
	/**
	 * Geographic rectangles of other maps, for the current map folder and for a temporary folder,
	 * turned into screen rectangles by updateInsideMapRect.
	 */
	private ArrayList<RectCoord>		m_insideMapRectCoordList	= new ArrayList<RectCoord>();
	private ArrayList<RectCoord>		m_insideTmpRectCoordList	= new ArrayList<RectCoord>();

	/**
	 * uiHandler is static, so constructing another controller replaces the handler that every
	 * instance and load task reports to. Setting the folder also initialises MapController.
	 */
	public MapRasterController(Context context, Handler mainHandler, String folder) {
		mContext = context;
		uiHandler = mainHandler;
		changeWorkingFolder(folder);
	}

	public void setMapVectorController(MapVectorController vectorMap) {
		m_pVectorCurrentMap = vectorMap;
	}

	public String getAbsoluteGeneralMap(POINT2R ptPos) {
		return m_MapController.GetAbsoluteGeneralMapName(ptPos);
	}

	public boolean isMapLoaded() {
		return !gsLoadedMap.isEmpty();
	}

	public String getCurrentMap() {
		return gsCurrentMap;
	}

	public String getCurrentMapName() {
		return gsCurrentMapName;
	}

	public void changeWorkingFolder(String folder) {
		gsWorkingFolder = folder;
		InitialisationFolder();
	}

	public String getWorkingFolder() {
		return gsWorkingFolder;
	}

	/**
	 * A rotation change marks the map changed and recomputes the shown bitmap size, since 90 and
	 * 270 swap width and height. Returns true only when a tile draw redid the calibration.
	 */
	public boolean showCurrentMap(Canvas canvas, int rotation) {
		if (gnMapRotation != rotation) {
			m_bMapChanged = true;
			m_bIsNewRotation = true;
			gnMapRotation = rotation;
			getVindowDimentions();
		}
		return ShowMap(canvas);
	}

	/**
	 * Releases the screen copy and current raster map and empties the loaded name, so isMapLoaded
	 * turns false and the next open of the same name loads again.
	 */
	public void close() {
		CloseMapProcesse();
		cleanScreenCopy();
		cleanRasterMap(m_pBmpCurrentMap);
		m_pBmpCurrentMap = null;
		gsLoadedMap = "";
		m_Transformer.close();
		m_insideMapRectCoordList.clear();
		m_insideTmpRectCoordList.clear();
	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	/**
	 * Clears the loading flag so openMap accepts opens again.
	 */
	public void StartMapProcesse() {
		bLoad = false;
	}

	public void SetMapChanged() {
		m_bMapChanged = true;
	}

	public void CloseMapProcesse() {
	}

	/**
	 * Resets change, tile and download modes before a new map is set up, so the previous map's
	 * modes don't carry over.
	 */
	public void Clean() {
		m_bMapChanged = false;
		m_bIsTile = false;
		m_bIsDownload = false;
	}

	/**
	 * Synchronized so that the UI thread and the load task don't clean maps at the same time. Null
	 * is ignored, and a GC is requested afterwards to free the bitmap memory.
	 */
	private synchronized void cleanRasterMap(CUIRasterMap rasterMap) {
		if (rasterMap != null)
			rasterMap.Clean();
		Runtime.getRuntime().gc();
	}

	public boolean isReadyToSaveFolder() {
		// True only for a raster map that is open and is not the built-in world map.
		return ((m_pBmpCurrentMap != null) && !gsCurrentMap.isEmpty() && !gsCurrentMap.equals("_WORLD_"));
	}

	public boolean IsMapChanged() {
		return m_bMapChanged;
	}

	public boolean IsTile() {
		return m_bIsTile;
	}

	public int getFromInternetLayer() {
		if (m_pBmpCurrentMap != null)
			return m_pBmpCurrentMap.GetTileFileLayer();
		else
			return 0;
	}

	/**
	 * Photo data types allow layer 20, all other types 18.
	 */
	public int getFromInternetMaxLayer() {
		return TileTools.IsPhotoTipe(m_iTileDataTipe) ? 20 : 18;
	}

	public int getFromDownload() {
		return m_iFromDownload;
	}

	/**
	 * Fills the settings only for a tile map and returns true. Otherwise the argument is left
	 * untouched and false is returned.
	 */
	public boolean getCurrentFromInternetSettings(FromInternetSettings fromInternetSettings) {
		if (m_bIsTile) {
			fromInternetSettings.iLayer = m_iTileLayer;
			fromInternetSettings.iFromDownload = m_iFromDownload;
			fromInternetSettings.iDataTipe = m_iTileDataTipe;
			fromInternetSettings.iDataTipeBase = TileTools.getDataTipeBase(m_iTileDataTipe);
			return true;
		} else
			return false;
	}

	/**
	 * Sets the window geometry for a view of the given size. For example, an 800x480 view with no
	 * border gives an 800x480 map window and look-ahead limits of 200x120. The previous screen
	 * copy is always dropped; a raster map gets a new one and is re-centred, while a vector map
	 * gets neither.
	 */
	public synchronized void InitialisationMap(int viewWidth, int viewHeight) {
		m_iMapMainWindowStartX = 0;
		m_iMapMainWindowStartY = 0;
		m_iMapMainWindowWidth = viewWidth;
		m_iMapMainWindowHeight = viewHeight;
		m_iMapWindowStartX = m_iMapMainWindowStartX + m_iDeltaBorderXY;
		m_iMapWindowStartY = m_iMapMainWindowStartY;
		m_iMapWindowWidth = m_iMapMainWindowWidth - (m_iDeltaBorderXY << 1);
		m_iMapWindowHeight = m_iMapMainWindowHeight - m_iDeltaBorderXY;
		m_iMapDeltaPosX = m_iMapWindowWidth >> 2;
		m_iMapDeltaPosY = m_iMapWindowHeight >> 2;
		m_iDeltaPosY = 0;
		m_iDeltaPosX = 0;
		m_iMapBmpWidth = m_iMapWindowWidth;
		m_iMapBmpHeight = m_iMapWindowHeight;
		m_bMapChanged = true;
		cleanScreenCopy();
		if (!m_bVectorMap) {
			createScreenCopy();
			RefreshMap();
		}
	}

	public void InitialisationFolder() {
		m_MapController.Init(gsWorkingFolder);
	}

	public boolean isMapInFolder() {
		return m_MapController.isMapInFolder();
	}

	public boolean reOpenMapFile() {
		return openMap("", true);
	}

	public boolean OpenMapFile(String sMapFile) {
		return openMap(sMapFile, false);
	}

	/**
	 * Shared by open and reopen. It returns false only when a load is already running or memory is
	 * too short; the actual load result arrives later through handler messages. A name containing
	 * ".shp" is a vector map, and an empty name means the world map.
	 */
	private boolean openMap(String sMapFile, boolean reopen) {
		boolean opened = true;
		if (!bLoad) {
			if (reopen)
				sMapFile = gsLoadedMap;
			String sName = sMapFile;
			if (sMapFile.contains(".shp")) {
				m_bVectorMap = true;
				cleanScreenCopy();
			} else {
				m_bVectorMap = false;
				if (!reopen) {
					if (sName.isEmpty())
						sName = "_WORLD_";
					// Same raster map already loaded: there is no reload, only the current map's
					// download and tile-border settings follow the global flags. This path needs
					// m_pBmpCurrentMap to be set.
					if (sName.equals(gsLoadedMap)) {
						m_pBmpCurrentMap.setDownload(Vodilka.gbFromInternet || Vodilka.gbMapCreateFromInternet);
						m_pBmpCurrentMap.setTileBorder(Vodilka.gbMapCreateFromInternet);
						uiHandler.sendEmptyMessage(212);
						return opened;
					}
				}
			}

			boolean memory = true;
			if (!m_bVectorMap) {
				// A ".TIL" name is turned into its tile file and skips the memory check, which
				// applies to other raster images only.
				if (sName.contains(".TIL"))
					sName = TileFileTools.getTileFileFromTileFolder(sMapFile);
				else
					memory = FormaTer.isMemoryEnoughForOpenImageFile(mContext, sName);
			}

			if (memory) {
				// The opening message is not sent for a reopen.
				if (!reopen)
					uiHandler.sendEmptyMessage(211);
				Clean();
				// Rebuilds a missing screen copy, but only once the window size is known.
				if (!m_bVectorMap && gpScreenCopy == null) {
					if (m_iMapWindowWidth > 0 && m_iMapWindowHeight > 0)
						createScreenCopy();
				}
				sLoadMap = sName;
				// Set before the task starts; onPostExecute clears it, so overlapping opens are
				// refused until then. A vector map opens at once.
				bLoad = !m_bVectorMap;

				if (!m_bVectorMap)
					new loadMap().execute();
				else {
					cleanRasterMap(m_pBmpCurrentMap);
					m_pBmpCurrentMap = null;
					gsLoadedMap = sLoadMap;
					uiHandler.sendEmptyMessage(215);
				}
			}

			else
				opened = false;
		}

		else
			opened = false;
		return opened;
	}

	private void cleanScreenCopy() {
		if (gpScreenCopy != null) {
			gpScreenCopy.recycle();
			gpScreenCopy = null;
		}
	}

	/**
	 * ARGB_8888 uses 4 bytes per pixel, so an 800x480 window needs 1,536,000 bytes. On
	 * OutOfMemoryError the copy stays null instead of failing.
	 */
	private void createScreenCopy() {
		final Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		try {
			gpScreenCopy = Bitmap.createBitmap(m_iMapWindowWidth, m_iMapWindowHeight, conf);
		} catch (OutOfMemoryError e) {

			gpScreenCopy = null;
		}
	}

	public void SetBmpMap(CUIRasterMap pTmp) {
		m_pBmpLoadedMap = pTmp;
	}

	public void setNetworkAvailable(boolean bNetworkAvailable) {
		if (m_pBmpCurrentMap != null)
			m_pBmpCurrentMap.setNetworkAvailable(bNetworkAvailable);
	}

	public void stopMapCreateFromInternet() {
		setTileSave(false);
		setDownload(false);
		setTileBorder(false);
	}

	public void setTileSave(boolean bSave) {
		if (m_pBmpCurrentMap != null)
			m_pBmpCurrentMap.setTileSave(bSave);
	}

	public void setDownload(boolean bDownload) {
		if (m_pBmpCurrentMap != null)
			m_pBmpCurrentMap.setDownload(bDownload);
	}

	public void setTileBorder(boolean bTileBorder) {
		if (m_pBmpCurrentMap != null)
			m_pBmpCurrentMap.setTileBorder(bTileBorder);
	}

	public void setNewTileFolderData(FromInternetSettings fromInternetSettings, POINT2R ptGeogCenter) {
		m_bIsNewTileData = true;
		m_aNewMapInfo = new MapInfo();
		m_aNewTileData = new TileData();
		new TileDownload().initNewTileData(fromInternetSettings, ptGeogCenter, m_aNewMapInfo, m_aNewTileData);
	}

	/**
	 * Makes the map from the finished load (or the vector map) current. It reads the bitmap size,
	 * sets the zoom, centres on the bitmap, loads and applies the calibration, moves the working
	 * folder, and rebuilds the neighbour and inside-map data. Nothing happens when no raster map
	 * is waiting and the map is not vector.
	 */
	public void SetNewBmpMap() {
		MapInfo CurrentMapInfo = new MapInfo();
		m_bIsFastMap_2 = false;
		m_bIsFastMap_1 = false;
		if (m_pBmpLoadedMap != null || m_bVectorMap) {
			Clean();
			m_pBmpCurrentMap = m_pBmpLoadedMap;
			m_pBmpLoadedMap = null;
			// The file size must be read first, because the centre, tile data and calibration
			// below all use it.
			getFileBmpParameters();
			if (!m_bVectorMap) {
				m_bIsTile = m_pBmpCurrentMap.IsMapTile();
				m_bIsDownload = m_pBmpCurrentMap.IsDownload();
			}
			// The start zoom is 2 when the scale-to-big setting is on, otherwise 1. A pending
			// start scale replaces it, is normalised, and is then discarded.
			m_dScale = Vodilka.gbMapScaleToBig ? 2 : 1;
			if (m_dScaleStart > 0) {
				m_dScale = m_dScaleStart;
				checkScsle();
				m_dScaleStart = 0;
			}
			// Centres on the middle of the file bitmap, e.g. (1000, 750) for 2000x1500.
			m_iMapBmpCurrentCenterX = m_iFileBmpWidth >> 1;
			m_iMapBmpCurrentCenterY = m_iFileBmpHeight >> 1;
			m_iMapWindowScrollX = 0;
			m_iMapWindowScrollY = 0;
			m_iMapBmpWidth = m_iMapWindowWidth;
			m_iMapBmpHeight = m_iMapWindowHeight;
			boolean bCalibrated = false;
			// The world map takes its calibration from built-in values. When the world map
			// replaces itself, MapController is told first.
			if (sLoadMap.equals("_WORLD_")) {
				if (sLoadMap.equals(gsLoadedMap))
					m_MapController.SetNoLoadedMap(gsLoadedMap);
				bCalibrated = LoadMapInfo(null, CurrentMapInfo);
				m_bDefaultMap = true;
			} else
				m_bDefaultMap = false;
			gsLoadedMap = sLoadMap;
			gsCurrentMap = sLoadMap;
			gsCurrentMapName = FormaTer.getNameOnly(gsCurrentMap);
			// Calibration prefers freshly prepared tile data, which is used once and cleared.
			// Otherwise it is read from the map's calibration files.
			if (!bCalibrated) {
				if (m_bIsNewTileData && m_aNewMapInfo != null) {
					CurrentMapInfo.set(m_aNewMapInfo);
					m_aNewMapInfo = null;
					m_bIsNewTileData = false;
					bCalibrated = true;
					getTileData();
				} else
					bCalibrated = LoadMapInfo(sLoadMap, CurrentMapInfo);
			}
			if (bCalibrated) {
				m_Transformer.Init();
				// Calibrate receives the file bitmap height together with the control points;
				// WndToWnd and MapToWnd flip y against the same height.
				CurrentMapInfo.calibrateInfo.m_iMapBmpHeight = m_iFileBmpHeight;
				bCalibrated = m_Transformer.Calibrate(CurrentMapInfo.calibrateInfo);
			}
			m_bIsFastMap_1 = (gsCurrentMap.equals(gsFastMap_1));
			m_bIsFastMap_2 = (gsCurrentMap.equals(gsFastMap_2));
			m_bCalibrated = bCalibrated;
			m_aCurrentMapInfo.set(CurrentMapInfo);
			// Opening a map from another folder makes that folder the working folder, which
			// re-initialises MapController before the neighbour info is built.
			if (!m_bDefaultMap) {
				String path = FormaTer.getPathOnly(gsCurrentMap);
				if (!gsWorkingFolder.equals(path))
					changeWorkingFolder(path);
			}

			// Builds neighbour info and the inside-map list for the new map, clears edge flags and
			// tile recalibration, and draws at the centre.
			m_MapController.CreateAroundInfo(sLoadMap, m_aCurrentMapInfo, m_bCalibrated);
			m_MapController
					.getInsideMapRectList(m_insideMapRectCoordList, m_MapController.GetMapScale(), 0);
			dwNextMapFlags = 0;
			m_bMapChanged = true;
			m_bTileRecalibrated = false;
			m_nTileRecalibrated = 0;
			RefreshMap();
		}
	}

	/**
	 * Vector maps get calibration from the vector controller. A file name first tries the native
	 * calibration file (for a "_TIL.nct" file, found through its tile folder), then the Ozi
	 * calibration file, whose result is returned without reading tile data. A null or empty name
	 * fills in the built-in world calibration and returns true.
	 */
	private boolean LoadMapInfo(String szFileName, MapInfo aInfo) {
		boolean stat = true;

		if (m_bVectorMap)
			stat = m_pVectorCurrentMap.LoadMapCalibration(aInfo);

		else {
			if (szFileName != null && !szFileName.isEmpty()) {
				String fileName = szFileName;
				if (szFileName.contains("_TIL.nct"))
					fileName = TileFileTools.getTileFolderFromTileFile(szFileName);
				String sFileName = FormaTer.GetCalibrationFileName(fileName);
				stat = m_MapController.LoadMapCalibration(sFileName, aInfo);
				if (!stat) {
					sFileName = FormaTer.GetOziCalibrationFileName(szFileName);
					return m_MapController.LoadOziMapCalibration(sFileName, aInfo);
				}
				getTileData();
			} else {
				// Built-in calibration of the default world map
				aInfo.calibrateInfo.m_ptMap[0].x = 36;
				aInfo.calibrateInfo.m_ptMap[0].y = 453;
				aInfo.calibrateInfo.m_ptMap[1].x = 989;
				aInfo.calibrateInfo.m_ptMap[1].y = 123;
				aInfo.calibrateInfo.m_ptMap[2].x = 61;
				aInfo.calibrateInfo.m_ptMap[2].y = 127;
				aInfo.calibrateInfo.m_ptMap[3].x = 958;
				aInfo.calibrateInfo.m_ptMap[3].y = 402;
				aInfo.calibrateInfo.m_ptMap[4].x = 331;
				aInfo.calibrateInfo.m_ptMap[4].y = 136;
				aInfo.calibrateInfo.m_ptMap[5].x = 732;
				aInfo.calibrateInfo.m_ptMap[5].y = 281;
				aInfo.calibrateInfo.m_ptMap[6].x = 509;
				aInfo.calibrateInfo.m_ptMap[6].y = 427;
				aInfo.calibrateInfo.m_ptMap[7].x = 657;
				aInfo.calibrateInfo.m_ptMap[7].y = 289;
				aInfo.calibrateInfo.m_ptMap[8].x = 426;
				aInfo.calibrateInfo.m_ptMap[8].y = 316;

				aInfo.calibrateInfo.m_ptGeog[0].lat = 69.015365;
				aInfo.calibrateInfo.m_ptGeog[0].lon = -164.847505;
				aInfo.calibrateInfo.m_ptGeog[1].lat = -46.50862333333333;
				aInfo.calibrateInfo.m_ptGeog[1].lon = 168.30189333333334;
				aInfo.calibrateInfo.m_ptGeog[2].lat = -43.942675;
				aInfo.calibrateInfo.m_ptGeog[2].lon = -160.96012;
				aInfo.calibrateInfo.m_ptGeog[3].lat = 50.989925;
				aInfo.calibrateInfo.m_ptGeog[3].lon = 156.50038;
				aInfo.calibrateInfo.m_ptGeog[4].lat = -42.335075;
				aInfo.calibrateInfo.m_ptGeog[4].lon = -63.60957833333333;
				aInfo.calibrateInfo.m_ptGeog[5].lat = 8.5204;
				aInfo.calibrateInfo.m_ptGeog[5].lon = 76.88601;
				aInfo.calibrateInfo.m_ptGeog[6].lat = 60.86296333333333;
				aInfo.calibrateInfo.m_ptGeog[6].lon = -1.2646816666666667;
				aInfo.calibrateInfo.m_ptGeog[7].lat = 11.500436666666667;
				aInfo.calibrateInfo.m_ptGeog[7].lon = 50.721756666666664;
				aInfo.calibrateInfo.m_ptGeog[8].lat = 20.757978333333334;
				aInfo.calibrateInfo.m_ptGeog[8].lon = -29.831101666666665;
				// All nine built-in control points are marked used, and the bounds and scale are
				// set for the whole world bitmap.
				boolean[] usedPoint = aInfo.calibrateInfo.m_bUsedPoint;
				aInfo.calibrateInfo.m_bUsedPoint[8] = true;
				usedPoint[7] = true;
				usedPoint[6] = true;
				usedPoint[5] = true;
				usedPoint[4] = true;
				usedPoint[3] = true;
				usedPoint[2] = true;
				usedPoint[1] = true;
				usedPoint[0] = true;
				aInfo.calibrateInfo.m_bChanged = false;
				aInfo.calibrateInfo.m_iUsedPoints = 9;
				aInfo.m_ptMin.lat = -88.685875;
				aInfo.m_ptMin.lon = -183.32212;
				aInfo.m_ptMax.lat = 91.16925833333333;
				aInfo.m_ptMax.lon = 178.51712666666666;
				aInfo.m_dScale = 28291.955527;
			}
		}
		return stat;
	}

	/**
	 * For tile maps only: reads layer, data type and block size, and derives the tile bitmap
	 * height. For example, a 1536-pixel file with a 1024-pixel block gives 512.
	 */
	private void getTileData() {
		if (m_bIsTile) {
			TileTools tileTools = new TileTools();
			m_iTileLayer = m_pBmpCurrentMap.GetTileFileLayer();
			m_iTileDataTipe = m_pBmpCurrentMap.GetTileFileDataTipe();
			PHOTO_RASTER_BLOCK_LINE = m_pBmpCurrentMap.GetTileRasterBlockLine();
			m_iFromDownload = TileTools.GetFromDownload(m_iTileDataTipe);
			m_iTileBmpHeight = m_iFileBmpHeight - PHOTO_RASTER_BLOCK_LINE;
			tileTools.GetBmpParam(m_iTileLayer, m_PhotoBmpParam);
		}
	}

	public boolean IsCalibrated() {
		return m_bCalibrated;
	}

	public boolean IsDefaultMap() {
		return m_bDefaultMap;
	}

	public boolean IsNoDefMapLoaded() {
		return isReadyToSaveFolder();
	}

	/**
	 * Effective scale is the map scale divided by the zoom. For example, a scale of 300 at zoom 2
	 * gives 150, which is detail level 1; at most 25 is 0, at most 250 is 2, and above that is 3.
	 */
	public int getRasterMapDetail() {
		double scale = m_aCurrentMapInfo.m_dScale / m_dScale;
		return (scale <= 25) ? 0 : ((scale <= 180) ? 1 : ((scale <= 250) ? 2 : 3));

	}

	/**
	 * For download type 4 the tile calibration flag is just cleared. Otherwise the transformer is
	 * calibrated for the block at the current tile numbers, with the block size as bitmap height,
	 * and the block's raster offsets are stored for the conversions.
	 */
	private void SetReLoadedTileCalibration() {
		TileTools tileTools = new TileTools();
		MapInfo CurrentMapInfo = new MapInfo();
		if (m_iFromDownload == 4) {
			m_bTileRecalibrated = false;
		} else {
			tileTools.GetInternetCalibration(CUIRasterMap.RASTER_BLOCK_COUNT, CUIRasterMap.RASTER_BLOCK_COUNT,
					m_pBmpCurrentMap.GetTileCurrentNumX(), m_pBmpCurrentMap.GetTileCurrentNumY(), m_PhotoBmpParam,
					m_iFromDownload, CurrentMapInfo, true);
			CurrentMapInfo.calibrateInfo.m_iMapBmpHeight = PHOTO_RASTER_BLOCK_LINE;
			m_Transformer.Init();
			m_Transformer.Calibrate(CurrentMapInfo.calibrateInfo);
			m_iTileMapRasterXStart = m_pBmpCurrentMap.GetTileMapRasterXStart();
			m_iTileMapRasterYStart = m_pBmpCurrentMap.GetTileMapRasterYStart();
			m_iTileBmpHeight = m_iFileBmpHeight - PHOTO_RASTER_BLOCK_LINE - m_iTileMapRasterYStart;
			m_bTileRecalibrated = true;
		}
	}

	/**
	 * Rebuilds the inside-map rectangles of the working folder at the current map scale.
	 */
	public void refrashInsideMaps() {
		m_MapController.refrashInsideMaps(null);
		m_MapController
				.getInsideMapRectList(m_insideMapRectCoordList, m_MapController.GetMapScale(), 0);
	}

	/**
	 * Rebuilds the temporary list from the given folder with a fixed scale of 100000 and mode 1.
	 */
	public void refrashInsideTmp(String folderTmpFullPath) {
		m_MapController.refrashInsideMaps(folderTmpFullPath);
		m_MapController.getInsideMapRectList(m_insideTmpRectCoordList, 100000.0, 1);
	}

	public void clearInsideTmp() {
		m_insideTmpRectCoordList.clear();
	}

	/**
	 * Re-centres on the stored centre, or on a new one that is stored first. This does nothing and
	 * returns false while there is no raster map.
	 */
	public boolean RefreshMap() {
		return ShowCenter(m_iMapBmpCurrentCenterX, m_iMapBmpCurrentCenterY);
	}

	public boolean RefreshMap(int iMapBmpCurrentCenterX, int iMapBmpCurrentCenterY) {
		m_iMapBmpCurrentCenterX = iMapBmpCurrentCenterX;
		m_iMapBmpCurrentCenterY = iMapBmpCurrentCenterY;
		return ShowCenter(m_iMapBmpCurrentCenterX, m_iMapBmpCurrentCenterY);
	}

	private boolean ShowCenter(int x, int y) {
		return (m_pBmpCurrentMap != null) ? ShowMapBmpFileCenterXY(x, y) : false;

	}

	/**
	 * The point (0, 0) counts as no position and returns false. The shown part is sized for the
	 * zoom, then centred on the point. Outside download mode, only the top and left edges are
	 * clamped here; right and bottom are clamped at draw time. For example, a centre of (300, 200)
	 * with an 800x480 part gives a start of (-100, -40), which becomes (0, 0) with flags 4|1 = 5.
	 */
	private boolean ShowMapBmpFileCenterXY(int xIn, int yIn) {
		boolean bRet = true;
		if (xIn != 0 || yIn != 0) {
			dwNextMapFlags = 0;
			// the window's size for the current scale first: the corner is placed with it
			if (m_iMapWindowHeight > 0 && m_iMapWindowWidth > 0)
				getVindowDimentions();
			else
				bRet = false;
			m_iMapBmpStartX = xIn - (m_iMapBmpWidth >> 1);
			m_iMapBmpStartY = yIn - (m_iMapBmpHeight >> 1);
			if (!m_bIsDownload) {
				if (m_iMapBmpStartX < 0) {
					m_iMapBmpStartX = 0;
					dwNextMapFlags |= 4; // left edge
				}
				if (m_iMapBmpStartY < 0) {
					m_iMapBmpStartY = 0;
					dwNextMapFlags |= 1; // top edge
				}
			}
			m_bMapChanged = true;
			getMapBmpCenter();
		} else
			bRet = false;
		return bRet;
	}

	/**
	 * Finds the smallest allowed zoom, starting from the current one, at which the shown part fits
	 * within the file's shorter side. For example, an 800x480 window on a 2000x600 file at zoom 1
	 * needs 800 > 600, so the zoom goes to 2 and the part becomes 400x240. This may raise
	 * m_dScale.
	 */
	private void getVindowDimentions() {
		double dMapWindowWidth;
		double dMapWindowHeight;

		if (gnMapRotation == Surface.ROTATION_270 || gnMapRotation == Surface.ROTATION_90) {
			dMapWindowWidth = m_iMapWindowHeight;
			dMapWindowHeight = m_iMapWindowWidth;
		} else {
			dMapWindowWidth = m_iMapWindowWidth;
			dMapWindowHeight = m_iMapWindowHeight;
		}
		double dScale = m_dScale;
		int iBmpWidth;
		int iBmpHeight;
		do {
			m_dScale = dScale;
			checkScsle();
			iBmpWidth = ((int) (dMapWindowWidth / m_dScale + 0.5));
			iBmpHeight = ((int) (dMapWindowHeight / m_dScale + 0.5));
			dScale += m_dScale >= 1 ? 1 : ZOOM_STEP;
		} while ((iBmpWidth > m_iFileBmpMin) || (iBmpHeight > m_iFileBmpMin));
		m_iMapBmpWidth = iBmpWidth;
		m_iMapBmpHeight = iBmpHeight;
	}

	private boolean ShowMap(Canvas canvas) {
		boolean recalibrate = false;
		if (m_bIsTile)
			recalibrate = ShowMapTile(canvas);
		else
			ShowMapFile(canvas);
		return recalibrate;
	}

	/**
	 * Draws only when the window and shown part have size and the part fits in the file. For
	 * example, a file 1000 wide, a part 400 wide and a start of 700 is pulled back to 600 with
	 * right-edge flag 8.
	 */
	private void ShowMapFile(Canvas canvas) {
		if (m_iMapWindowHeight > 0 && m_iMapWindowWidth > 0 && m_iMapBmpWidth > 0 && m_iMapBmpHeight > 0) {
			if (m_iMapBmpWidth <= m_iFileBmpWidth && m_iMapBmpHeight <= m_iFileBmpHeight) {
				if ((m_iMapBmpStartX + m_iMapBmpWidth) > m_iFileBmpWidth) {
					m_iMapBmpStartX = m_iFileBmpWidth - m_iMapBmpWidth;
					m_bMapChanged = true;
					dwNextMapFlags |= 8; // right edge
				}
				if ((m_iMapBmpStartY + m_iMapBmpHeight) > m_iFileBmpHeight) {
					m_iMapBmpStartY = m_iFileBmpHeight - m_iMapBmpHeight;
					m_bMapChanged = true;
					dwNextMapFlags |= 2; // bottom edge
				}
				getMapBmpCenter();

				// a vector map has no bitmap: DrawView draws its shapes over the window set here
				boolean bRet = m_bVectorMap;

				// Repaints the saved copy when nothing changed, or when no raster map is loaded
				// but a copy remains.
				if (gpScreenCopy != null && (!m_bMapChanged || m_pBmpCurrentMap == null)) {
					DrawScreenCopy(canvas);
					bRet = true;
				} else {
					if (m_pBmpCurrentMap != null)
						bRet = m_pBmpCurrentMap.DrawStretchedAngle(canvas, gpScreenCopy, (float) m_dScale,
								m_iMapBmpStartX, m_iMapBmpStartY, m_iMapBmpWidth, m_iMapBmpHeight, gnMapRotation);
				}
				// After a drawing, the start reported back by the raster map is taken, and the
				// scroll origin follows it.
				if (bRet) {

					if (m_pBmpCurrentMap != null) {
						m_iMapBmpStartX = m_pBmpCurrentMap.getRealStartX();
						m_iMapBmpStartY = m_pBmpCurrentMap.getRealStartY();
					}

					m_iMapWindowScrollX = m_iMapBmpStartX;
					m_iMapWindowScrollY = m_iMapBmpStartY;
				}
				m_bMapChanged = false;
				m_bIsNewRotation = false;
			}
		}
	}

	/**
	 * Always repaints the saved copy first. When the map has changed, it loads tiles around the
	 * centre, turns the start into a source offset inside the tile block, draws, and may
	 * recalibrate. It returns true when the calibration was redone.
	 */
	private boolean ShowMapTile(Canvas canvas) {
		boolean bRecalibrate = false;
		if (m_pBmpCurrentMap != null) {
			int srcx, srcy, dstw, dsth;
			if (gpScreenCopy != null)
				DrawScreenCopy(canvas);
			if (m_bMapChanged) {
				int iMapBmpCurrentCenterX = m_iMapBmpStartX + (m_iMapBmpWidth >> 1);
				int iMapBmpCurrentCenterY = m_iMapBmpStartY + (m_iMapBmpHeight >> 1);
				boolean bReLoaded;
				// Before the first recalibration (except for download type 4), tiles are loaded
				// fresh and treated as reloaded.
				if (m_bTileRecalibrated || m_iFromDownload == 4) {
					bReLoaded = m_pBmpCurrentMap.MapTileTry(iMapBmpCurrentCenterX, iMapBmpCurrentCenterY,
							m_iMapBmpStartX, m_iMapBmpStartY, m_iMapBmpWidth, m_iMapBmpHeight);
				} else {
					bReLoaded = true;
					m_pBmpCurrentMap.FirstLoadTile(iMapBmpCurrentCenterX, iMapBmpCurrentCenterY, false);
				}
				if (bReLoaded) {
					getFileBmpParameters();
				}
				srcx = m_iMapBmpStartX - m_pBmpCurrentMap.GetTileMapRasterXStart();
				srcy = m_iMapBmpStartY - m_pBmpCurrentMap.GetTileMapRasterYStart();
				dstw = m_iMapWindowWidth;
				dsth = m_iMapWindowHeight;
				// Above zoom 1, only about half the window's bitmap pixels are needed, e.g. 800
				// becomes 401.
				if (m_dScale > 1) {
					dstw = (dstw >> 1) + 1;
					dsth = (dsth >> 1) + 1;
				}
				// Keeps the source rectangle inside the tile block. For example, with a 1024
				// block, srcx 900 and width 401 gives 1301, so srcx becomes 623. A negative offset
				// is set to 0.
				if (srcx >= 0) {
					if ((srcx + dstw) > PHOTO_RASTER_BLOCK_LINE)
						srcx = PHOTO_RASTER_BLOCK_LINE - dstw;
					while ((srcx + dstw) > PHOTO_RASTER_BLOCK_LINE)
						srcx--;
					if ((m_iMapBmpWidth + srcx) > PHOTO_RASTER_BLOCK_LINE)
						srcx = PHOTO_RASTER_BLOCK_LINE - m_iMapBmpWidth - 1;
					while ((m_iMapBmpWidth + srcx) > PHOTO_RASTER_BLOCK_LINE)
						srcx = PHOTO_RASTER_BLOCK_LINE - dstw;
					if (srcx < 0)
						srcx = 0;
				} else
					srcx = 0;
				if (srcy >= 0) {
					if ((srcy + dsth) > PHOTO_RASTER_BLOCK_LINE)
						srcy = PHOTO_RASTER_BLOCK_LINE - dsth;
					while ((srcy + dsth) > PHOTO_RASTER_BLOCK_LINE)
						srcy--;
					if ((m_iMapBmpHeight + srcy) > PHOTO_RASTER_BLOCK_LINE)
						srcy = PHOTO_RASTER_BLOCK_LINE - m_iMapBmpHeight - 1;
					while ((m_iMapBmpHeight + srcy) > PHOTO_RASTER_BLOCK_LINE)
						srcy--;
					if (srcy < 0)
						srcy = 0;
				} else
					srcy = 0;
				// The countdown is decremented only on a reload with neither internet flag set,
				// because || stops at the first true operand. In that case, every fifth reload
				// after a recalibration recalibrates again; with the count at 0, the first reload
				// does.
				if (m_bIsNewRotation || (bReLoaded && (Vodilka.gbFromInternet || Vodilka.gbMapCreateFromInternet || --m_nTileRecalibrated <= 0))) {
					m_nTileRecalibrated = 5;
					bRecalibrate = true;
				}
				if (m_pBmpCurrentMap.DrawStretchedAngle(canvas, gpScreenCopy, (float) m_dScale, srcx, srcy,
						m_iMapBmpWidth, m_iMapBmpHeight, gnMapRotation)) {
					// The new start is the tile block's raster start plus the clamped source
					// offset.
					m_iMapBmpStartX = m_pBmpCurrentMap.GetTileMapRasterXStart() + srcx;
					m_iMapBmpStartY = m_pBmpCurrentMap.GetTileMapRasterYStart() + srcy;
					m_iMapWindowScrollX = m_iMapBmpStartX;
					m_iMapWindowScrollY = m_iMapBmpStartY;
					getMapBmpCenter();
				}
				if (bRecalibrate)
					SetReLoadedTileCalibration();
			}
		}
		m_bMapChanged = false;
		m_bIsNewRotation = false;
		return bRecalibrate;
	}

	private void DrawScreenCopy(Canvas canvas) {
		canvas.drawBitmap(gpScreenCopy, 0, 0, null);
	}

	public int GetMapBmpCenterX() {
		return m_iMapBmpCurrentCenterX;
	}

	public int GetMapBmpCenterY() {
		return m_iMapBmpCurrentCenterY;
	}

	/**
	 * Window drag is divided by zoom and truncated, so a 50-pixel drag at zoom 2 moves 25 bitmap
	 * pixels and a 1-pixel drag moves none. Subtracting it moves the view against the drag.
	 * Outside download mode, edges are clamped, and a flag is set only where a neighbour map
	 * exists. A y border overrides an x border in the result. A zero delta returns BORDER_SAME.
	 */
	public int ScrollMap(Point ptDelta, POINT2R ptGeog) {
		int iRet = BORDER_NO;
		dwNextMapFlags = 0;
		if (ptDelta.x != 0 || ptDelta.y != 0) {
			int iDx = (int) (ptDelta.x / m_dScale);
			int iDy = (int) (ptDelta.y / m_dScale);
			int x = m_iMapWindowScrollX - iDx;
			int y = m_iMapWindowScrollY - iDy;

			if (!m_bIsDownload) {
				if (x <= 0) {
					x = 0;
					iRet = BORDER_LEFT;
					if (m_MapController.HasLeftMap())
						dwNextMapFlags |= 4;
				} else if ((m_iMapBmpWidth + x) >= m_iFileBmpWidth) {
					x = m_iFileBmpWidth - m_iMapBmpWidth;
					iRet = BORDER_RIGHT;
					if (m_MapController.HasRightMap())
						dwNextMapFlags |= 8;
				}
				if (y <= 0) {
					y = 0;
					iRet = BORDER_TOP;
					if (m_MapController.HasTopMap())
						dwNextMapFlags |= 1;
				} else if ((m_iMapBmpHeight + y) >= m_iFileBmpHeight) {
					y = m_iFileBmpHeight - m_iMapBmpHeight;
					iRet = BORDER_BOTTOM;
					if (m_MapController.HasBottomMap())
						dwNextMapFlags |= 2;
				}
			}
			if (m_iMapBmpStartX == x && m_iMapBmpStartY == y) {
				m_bMapChanged = false;
			} else {
				m_iMapBmpStartX = x;
				m_iMapBmpStartY = y;
				m_bMapChanged = true;
				getMapBmpCenter();
				// The geographic centre is reported only when the position actually moved.
				if (ptGeog != null)
					ptGeog.set(MapToGeog(new Point(m_iMapBmpCurrentCenterX, m_iMapBmpCurrentCenterY)));
			}
		} else {
			iRet = BORDER_SAME;
		}
		return iRet;
	}

	/**
	 * Only acts on a calibrated map with a valid position, and returns the input otherwise. The
	 * position becomes a bitmap point through WndToWnd. On detailed maps (scale at most 15), GPS
	 * updates shift the centre ahead along the course. It returns the geographic point of the
	 * adjusted centre when centring succeeded for GPS.
	 */
	public POINT2R ScrollMapToPosition(POINT2R ptGeog, boolean bFromGPS, boolean bSpeedOK, double fCurrentCourse) {
		if (m_bCalibrated)
			if (ptGeog.isValid()) {
				Point ptMap = WndToWnd(m_Transformer.GeogToMap(ptGeog));
				if (bFromGPS && m_aCurrentMapInfo.m_dScale <= 15) {
					// Course difference wraps around 360, so 350 and 10 differ by 20, not 340.
					double fDeltaCourse = Math.abs(m_fPredCourse - fCurrentCourse);
					if (fDeltaCourse > 180)
						fDeltaCourse = 360 - fDeltaCourse;
					// With a steady heading (within 5°) and acceptable speed, each offset moves
					// one pixel toward a quarter of the window times sin or cos of the course.
					// Otherwise offsets decay one step, and y decays only in calls where x is not
					// positive.
					if (fDeltaCourse <= 5 && bSpeedOK) {
						int iDelta;
						// π/180, degrees to radians.
						final double dAngle = 0.01745329251994329444444444444444 * fCurrentCourse;
						iDelta = (int) (m_iMapDeltaPosX * Math.sin(dAngle));
						m_iDeltaPosX += ((iDelta > 0) ? 1 : -1);
						if (Math.abs(m_iDeltaPosX) > Math.abs(iDelta))
							m_iDeltaPosX = iDelta;
						iDelta = (int) (m_iMapDeltaPosY * Math.cos(dAngle));
						m_iDeltaPosY += ((iDelta > 0) ? 1 : -1);
						if (Math.abs(m_iDeltaPosY) > Math.abs(iDelta))
							m_iDeltaPosY = iDelta;
					} else if (m_iDeltaPosX > 0) {
						m_iDeltaPosX--;
					} else {
						if (m_iDeltaPosX < 0)
							m_iDeltaPosX++;
						if (m_iDeltaPosY > 0)
							m_iDeltaPosY--;
						else if (m_iDeltaPosY < 0)
							m_iDeltaPosY++;
					}
					// The window-pixel offset is divided by zoom into bitmap pixels. Y is
					// subtracted because bitmap y grows downward while cos gives north as
					// positive.
					ptMap.x += (int) ((m_iDeltaPosX / m_dScale) + 0.5);
					ptMap.y -= (int) ((m_iDeltaPosY / m_dScale) + 0.5);
					m_fPredCourse = fCurrentCourse;
				}
				if (ShowMapBmpFileCenterXY(ptMap.x, ptMap.y) && bFromGPS) {
					ptGeog = MapToGeog(ptMap);
				}
			}
		return ptGeog;
	}

	public double GetScale() {
		return m_dScale;
	}

	/**
	 * A zoom of zero or less keeps the current zoom, but it is still normalised. Any pending start
	 * scale is cancelled.
	 */
	public void SetScale(double scale) {
		if (scale > 0)
			m_dScale = scale;
		checkScsle();
		m_dScaleStart = 0;
	}

	public void SetStartScale(double scale) {
		m_dScaleStart = scale;
	}

	/**
	 * On a calibrated map that is tiled or at zoom 1 or more, it first looks for a better map
	 * (condition 3) at the given point or the centre, and opens it, returning NEW_MAP. Otherwise
	 * non-tile maps zoom by 1 (or 0.2 below 1), up to 100000 or 1E09 for the world map.
	 */
	public int ZoomIn(boolean bGeog, POINT2R ptToGeog) {
		checkScsle();
		if (m_bCalibrated && (IsTile() || m_dScale >= 1)) {
			POINT2R ptGeog = new POINT2R();
			if (bGeog && ptToGeog.isValid())
				ptGeog.set(ptToGeog);
			else
				ptGeog.set(GetCenterGeog());
			String csMap = m_MapController.GetBestMapName(ptGeog, 3, 0);
			if (csMap != null && !csMap.isEmpty()) {
				OpenMapFile(csMap);
				return NEW_MAP;
			}
		}
		if (!m_bIsTile) {
			double newScale = m_dScale + ((m_dScale >= 1) ? 1 : ZOOM_STEP);
			if ((!m_bDefaultMap && newScale <= 100000.0)
					|| (m_bDefaultMap && newScale <= 1E09)) {
				m_dScale = newScale;
				checkScsle();
				RefreshMap();
				return RASTER_ZOOM;
			}
		}
		return NO_ZOOM;

	}

	/**
	 * Mirrors ZoomIn with condition 2, tried at zoom 1 or below. The raster zoom steps down by 1
	 * above 1.1, else by 0.2, and only from 0.8 up. For example, 2 goes to 1, then 1 goes to 0.8.
	 */
	public int ZoomOut(boolean bGeog, POINT2R ptToGeog) {
		checkScsle();
		if (m_bCalibrated && (IsTile() || m_dScale <= 1)) {
			POINT2R ptGeog = new POINT2R();
			if (bGeog && ptToGeog.isValid())
				ptGeog.set(ptToGeog);
			else
				ptGeog.set(GetCenterGeog());
			String csMap = m_MapController.GetBestMapName(ptGeog, 2, 0);
			if (csMap != null && !csMap.isEmpty()) {
				OpenMapFile(csMap);
				return NEW_MAP;
			}
		}
		if (!m_bIsTile && m_dScale >= 0.8) {
			m_dScale -= (m_dScale > 1.1) ? 1 : ZOOM_STEP;
			checkScsle();
			RefreshMap();
			return RASTER_ZOOM;
		}
		return NO_ZOOM;
	}

	/**
	 * Snaps the zoom: below 0.6 it becomes 0.6, values between 0.9 and 1.9 become 1, and others
	 * keep one decimal. The 0.01 added first keeps a value just below a tenth from dropping. For
	 * example, 2.37 becomes 2.3, and 3.1 becomes 3 because a single tenth is dropped.
	 */
	private void checkScsle() {
		if (m_dScale < ZOOM_MIN)
			m_dScale = ZOOM_MIN;
		else if (m_dScale < 1.9 && m_dScale > 0.9)
			m_dScale = 1;
		else {
			m_dScale += 0.01;
			int iScale = (int) m_dScale;
			int iiScale = (int) ((m_dScale - iScale) * 10);
			m_dScale = iScale;
			if (iiScale > 1)
				m_dScale += iiScale / (double) 10;
		}

	}

	/**
	 * Opens the map MapController names as the neighbour above, if any. The other three sides work
	 * the same way.
	 */
	public void LoadTopMap() {
		String csMap = m_MapController.GetTopMapName();
		if (csMap != null && !csMap.isEmpty()) {
			OpenMapFile(csMap);
		}
	}

	public void LoadBottomMap() {
		String csMap = m_MapController.GetBottomMapName();
		if (csMap != null && !csMap.isEmpty()) {
			OpenMapFile(csMap);
		}
	}

	public void LoadLeftMap() {
		String csMap = m_MapController.GetLeftMapName();
		if (csMap != null && !csMap.isEmpty()) {
			OpenMapFile(csMap);
		}
	}

	public void LoadRightMap() {
		String csMap = m_MapController.GetRightMapName();
		if (csMap != null && !csMap.isEmpty()) {
			OpenMapFile(csMap);
		}
	}

	/**
	 * Window pixel to bitmap pixel, rounded with 0.45. For example, at zoom 2 with window start 0
	 * and scroll 300, x 101 gives 300 + 50 = 350.
	 */
	public Point WndToMap(Point ptWnd) {
		final Point ptMap = new Point(m_iMapWindowScrollX
				+ (int) ((ptWnd.x - m_iMapWindowStartX) / m_dScale + 0.45), m_iMapWindowScrollY
				+ (int) ((ptWnd.y - m_iMapWindowStartY) / m_dScale + 0.45));
		return ptMap;
	}

	/**
	 * Turns a transformer map point into a bitmap pixel by flipping y against the file height. For
	 * a recalibrated tile map, it flips against the block size and adds the block's raster start.
	 */
	public Point WndToWnd(Point ptWnd) {
		Point ptMap = new Point(ptWnd.x, ptWnd.y);
		if (m_bIsTile && m_bTileRecalibrated) {
			ptMap.y = PHOTO_RASTER_BLOCK_LINE - ptMap.y;
			ptMap.x += m_iTileMapRasterXStart;
			ptMap.y += m_iTileMapRasterYStart;
		} else
			ptMap.y = m_iFileBmpHeight - ptMap.y;

		return ptMap;
	}

	/**
	 * Bitmap point to window pixel: flip y against the file height, subtract the scroll origin,
	 * multiply by zoom, and add the window start. For example, with height 1000, point (350, 600),
	 * scroll (300, 350) and zoom 2, the result is (100, 100). Rotations 270 and 90 swap and mirror
	 * the axes; any other non-zero rotation mirrors both axes.
	 */
	public Point MapToWnd(Point ptMap) {
		Point ptWnd = new Point(0, 0);
		if (gnMapRotation != Surface.ROTATION_0) {
			if (gnMapRotation == Surface.ROTATION_270) {
				ptWnd.y = m_iMapWindowStartY + m_iMapWindowHeight
						- (int) ((ptMap.x - m_iMapWindowScrollX) * m_dScale + 0.45);
				ptWnd.x = m_iMapWindowStartX
						+ (int) (((m_iFileBmpHeight - ptMap.y) - m_iMapWindowScrollY) * m_dScale + 0.45);
			}
			else if (gnMapRotation == Surface.ROTATION_90) {
				ptWnd.y = m_iMapWindowStartY + (int) ((ptMap.x - m_iMapWindowScrollX) * m_dScale + 0.45);
				ptWnd.x = m_iMapWindowStartX + m_iMapWindowWidth -
						(int) (((m_iFileBmpHeight - ptMap.y) - m_iMapWindowScrollY) * m_dScale + 0.45);
			} else {
				ptWnd.x = m_iMapWindowStartX + m_iMapWindowWidth -
						(int) ((ptMap.x - m_iMapWindowScrollX) * m_dScale + 0.45);
				ptWnd.y = m_iMapWindowStartY + m_iMapWindowHeight
						- (int) (((m_iFileBmpHeight - ptMap.y) - m_iMapWindowScrollY) * m_dScale + 0.45);
			}

		} else {
			ptWnd.x = m_iMapWindowStartX + (int) ((ptMap.x - m_iMapWindowScrollX) * m_dScale + 0.45);
			ptWnd.y = m_iMapWindowStartY + (int) (((m_iFileBmpHeight - ptMap.y) - m_iMapWindowScrollY) * m_dScale + 0.45);

		}
		return ptWnd;
	}

	/**
	 * For a recalibrated tile map, the block's raster start is removed first, since the
	 * transformer was calibrated on the block alone.
	 */
	public POINT2R MapToGeog(Point ptMap) {
		POINT2R geog;
		if (m_bIsTile && m_bTileRecalibrated) {
			Point ptMapTile = new Point(ptMap.x, ptMap.y);
			ptMapTile.x -= m_iTileMapRasterXStart;
			ptMapTile.y -= m_iTileMapRasterYStart;
			geog = m_Transformer.MapToGeog(ptMapTile);
		} else
			geog = m_Transformer.MapToGeog(ptMap);
		return geog;
	}

	/**
	 * The tile offsets added here are the x start and the tile bitmap height.
	 */
	public Point GeogToMap(POINT2R ptGeog) {
		Point point;
		if (m_bIsTile && m_bTileRecalibrated) {
			point = m_Transformer.GeogToMap(ptGeog);
			point.x += m_iTileMapRasterXStart;
			point.y += m_iTileBmpHeight;
		} else
			point = m_Transformer.GeogToMap(ptGeog);
		return point;
	}

	public Point GeogToWnd(POINT2R ptGeog) {
		Point ptMap;
		ptMap = m_Transformer.GeogToMap(ptGeog);
		if (m_bIsTile && m_bTileRecalibrated) {
			ptMap.x += m_iTileMapRasterXStart;
			ptMap.y += m_iTileBmpHeight;
		}
		return MapToWnd(ptMap);
	}

	public Point GeogToWnd(double lat, double lon) {
		Point ptMap;
		ptMap = m_Transformer.GeogToMap(lat, lon);
		if (m_bIsTile && m_bTileRecalibrated) {
			ptMap.x += m_iTileMapRasterXStart;
			ptMap.y += m_iTileBmpHeight;
		}
		return MapToWnd(ptMap);
	}

	/**
	 * Both bounds are inclusive, so the point (width, height) counts as inside.
	 */
	public boolean IsInsideMapFile(int x, int y) {
		return x >= 0 && x <= m_iFileBmpWidth && y >= 0 && y <= m_iFileBmpHeight;
	}

	public boolean IsInsideMapWindow(int x, int y) {
		return x >= m_iMapWindowStartX && x <= (m_iMapWindowStartX + m_iMapWindowWidth) && y >= m_iMapWindowStartY
				&& y <= (m_iMapWindowStartY + m_iMapWindowHeight);
	}

	public int GetBorderFlag() {
		return dwNextMapFlags;
	}

	public boolean IsInsideMapFile(POINT2R ptGeog) {
		return m_MapController.IsInside(ptGeog);
	}

	public boolean IsInsideMapWindowGeog(POINT2R ptGeog) {
		Point ptWnd;
		ptWnd = GeogToWnd(ptGeog);
		return IsInsideMapWindow(ptWnd.x, ptWnd.y);
	}

	/**
	 * Uses condition 5 together with the course. It returns false for an invalid point, when no
	 * map is named, or when the open is refused.
	 */
	public boolean LoadBestMap(POINT2R ptGeog, int iCourse) {
		boolean bRet = false;
		if (ptGeog.isValid()) {
			String csMap = m_MapController.GetBestMapName(ptGeog, 5, iCourse);
			if (csMap != null && !csMap.isEmpty())
				bRet = OpenMapFile(csMap);
		}
		return bRet;
	}

	public boolean LoadSimilarMap(POINT2R ptGeog, boolean bAllMaps) {
		return LoadConditionMap(ptGeog, 0, bAllMaps);
	}

	/**
	 * When the condition finds nothing and bAllMaps is set, it tries condition 2, then the default
	 * world map.
	 */
	public boolean LoadConditionMap(POINT2R ptGeog, int iCondition, boolean bAllMaps) {
		boolean bRet = false;
		if (ptGeog.isValid()) {
			String csMap = m_MapController.GetBestMapName(ptGeog, iCondition, 0);
			if (csMap != null && !csMap.isEmpty())
				bRet = OpenMapFile(csMap);
			else if (bAllMaps) {
				csMap = m_MapController.GetBestMapName(ptGeog, 2, 0);
				if (csMap != null && !csMap.isEmpty())
					bRet = OpenMapFile(csMap);
				else
					bRet = OpenMapFile(""); // Default Map
			}
		}
		return bRet;
	}

	/**
	 * Only checks that a condition-5 map exists; nothing is opened.
	 */
	public boolean GetBestMap(POINT2R ptGeog) {
		boolean bRet = false;
		if (ptGeog.isValid()) {
			String csMap = m_MapController.GetBestMapName(ptGeog, 5, 0);
			if (csMap != null && !csMap.isEmpty())
				bRet = true;
		}
		return bRet;
	}

	public boolean LoadBetterMap(POINT2R ptGeog, int dwDirection) {
		boolean bRet = false;
		if (ptGeog.isValid()) {
			String csMap = m_MapController
					.GetBestMapName(ptGeog, 1, dwDirection);
			if (csMap != null && !csMap.isEmpty())
				bRet = OpenMapFile(csMap);
		}
		return bRet;
	}

	public boolean isFromInternetStoreExist(String storeFolder) {
		return m_MapController.actionFromInternetStore(1, storeFolder, null, null);
	}

	/**
	 * Returns the tile file of the matching stored map and copies its settings into the argument.
	 * It returns "" and leaves the argument unchanged when the point is invalid or any step fails.
	 */
	public String getFromInternetMapByCoord(FromInternetSettings fromInternetSettings, POINT2R ptGeog,
			String storeFolder) {
		if (ptGeog.isValid()) {
			ArrayList<MAP_CALIBRATION_INFO> mapCalibrationVector = new ArrayList<MAP_CALIBRATION_INFO>();
			if (m_MapController.actionFromInternetStore(0, storeFolder, ptGeog, mapCalibrationVector)) {
				String map = m_MapController.GetAbsoluteGeneralTmpName(mapCalibrationVector);
				if (map != null && !map.isEmpty()) {
					FromInternetSettings settings = new FromInternetSettings();
					if (TileFileTools.getSettingsFromTileDataFilePath(map, settings)) {
						fromInternetSettings.set(settings);
						return TileFileTools.getTileFileFromCalibration(map);
					}
				}
			}
		}
		return "";
	}

	public String getOneMapByCoord(POINT2R ptGeog, String parentFolder, boolean tileOnly) {
		if (ptGeog.isValid()) {
			ArrayList<MAP_CALIBRATION_INFO> mapCalibrationVector = new ArrayList<MAP_CALIBRATION_INFO>();
			if (m_MapController.getMapByCoord(ptGeog, parentFolder, true, mapCalibrationVector, tileOnly))
				return m_MapController.GetAbsoluteGeneralTmpName(mapCalibrationVector);
		}
		return "";
	}

	/**
	 * Returns the file of the first match, or "" when there is none.
	 */
	public String getOneFolderMapByCoord(POINT2R ptGeog, String folder, boolean tileOnly) {
		ArrayList<MAP_CALIBRATION_INFO> mapCalibrationVector = new ArrayList<MAP_CALIBRATION_INFO>();
		return (m_MapController.getFolderMapByCoord(ptGeog, folder, mapCalibrationVector, tileOnly))
				&& !mapCalibrationVector.isEmpty() ? mapCalibrationVector.get(0).sFileName : "";
	}

	/**
	 * Converts each stored rectangle's north-west corner (max lat, min lon) and south-east corner
	 * (min lat, max lon) to screen pixels with the given projection. Source 0 uses the
	 * working-folder list; any other value uses the temporary list. The output list is always
	 * cleared first.
	 */
	public boolean updateInsideMapRect(Projection projection, ArrayList<RectMap> insideMapRectList, int source) {
		boolean res;
		insideMapRectList.clear();
		ArrayList<RectCoord> insideMapRectCoordList;
		if (source == 0)
			insideMapRectCoordList = m_insideMapRectCoordList;
		else
			insideMapRectCoordList = m_insideTmpRectCoordList;
		if (insideMapRectCoordList != null && !insideMapRectCoordList.isEmpty()) {
			Point pointX = new Point();
			Point pointY = new Point();
			Vodilka.GooglePointGeog pointGoogleX;
			Vodilka.GooglePointGeog pointGoogleY;
			RectMap rect;
			for (RectCoord mapInside : insideMapRectCoordList) {
				pointGoogleX = new Vodilka.GooglePointGeog(mapInside.m_ptMax.lat, mapInside.m_ptMin.lon);
				pointGoogleY = new Vodilka.GooglePointGeog(mapInside.m_ptMin.lat, mapInside.m_ptMax.lon);
				projection.toPixels(pointGoogleX, pointX);
				projection.toPixels(pointGoogleY, pointY);
				rect = new RectMap(pointX.x, pointX.y, pointY.x, pointY.y, mapInside.m_tileMapLayer);
				insideMapRectList.add(rect);
			}
			res = !insideMapRectList.isEmpty();
		} else
			res = false;
		return res;
	}

	/**
	 * Same as above, but the corners go through this map's own calibration and window instead of a
	 * projection.
	 */
	public boolean updateInsideMapRect(ArrayList<RectMap> insideMapRectList, int source) {
		boolean res;
		insideMapRectList.clear();
		ArrayList<RectCoord> insideMapRectCoordList;
		if (source == 0)
			insideMapRectCoordList = m_insideMapRectCoordList;
		else
			insideMapRectCoordList = m_insideTmpRectCoordList;
		if (insideMapRectCoordList != null && !insideMapRectCoordList.isEmpty()) {
			Point pointX = new Point();
			Point pointY = new Point();
			Point ptMap;
			RectMap rect;
			for (RectCoord mapInside : insideMapRectCoordList) {
				ptMap = GeogToWnd(mapInside.m_ptMax.lat, mapInside.m_ptMin.lon);
				pointX.x = ptMap.x;
				pointX.y = ptMap.y;
				ptMap = GeogToWnd(mapInside.m_ptMin.lat, mapInside.m_ptMax.lon);
				pointY.x = ptMap.x;
				pointY.y = ptMap.y;
				rect = new RectMap(pointX.x, pointX.y, pointY.x, pointY.y, mapInside.m_tileMapLayer);
				insideMapRectList.add(rect);
			}
			res = !insideMapRectList.isEmpty();
		} else
			res = false;
		return res;
	}

	/**
	 * Without calibration, returns a new POINT2R instead of converting.
	 */
	public POINT2R GetCenterGeog() {
		return m_bCalibrated ? MapToGeog(new Point(m_iMapBmpCurrentCenterX, m_iMapBmpCurrentCenterY))
				: new POINT2R();
	}

	public int GetMapWindowMinX() {
		return m_iMapWindowStartX;
	}

	public int GetMapWindowMinY() {
		return m_iMapWindowStartY;
	}

	public int GetMapWindowMaxX() {
		return m_iMapWindowStartX + m_iMapWindowWidth;
	}

	public int GetMapWindowMaxY() {
		return m_iMapWindowStartY + m_iMapWindowHeight;
	}

	public int getMapWindowWidth() {
		return m_iMapWindowWidth;
	}

	public int getMapWindowHeight() {
		return m_iMapWindowHeight;
	}

	public boolean IsCurrentMapOk(POINT2R ptPos, int dwDirection) {
		return m_MapController.IsCurrentMapOk(ptPos, dwDirection);
	}

	public boolean IsFastMap_1() {
		return m_bIsFastMap_1;
	}

	public boolean IsFastMap_2() {
		return m_bIsFastMap_2;
	}

	/**
	 * Takes the size from the raster or the vector map, and keeps the shorter side for
	 * getVindowDimentions.
	 */
	private void getFileBmpParameters() {
		if (!m_bVectorMap) {
			m_iFileBmpWidth = m_pBmpCurrentMap.GetWidth();
			m_iFileBmpHeight = m_pBmpCurrentMap.GetHeight();
		} else {
			m_iFileBmpWidth = m_pVectorCurrentMap.GetWidth();
			m_iFileBmpHeight = m_pVectorCurrentMap.GetHeight();
		}
		m_iFileBmpMin = Math.min(m_iFileBmpWidth, m_iFileBmpHeight);
	}

	/**
	 * The centre is the start plus half the shown size, e.g. a start of (100, 40) with 800x480
	 * gives (500, 280).
	 */
	private void getMapBmpCenter() {
		m_iMapBmpCurrentCenterX = m_iMapBmpStartX + (m_iMapBmpWidth >> 1);
		m_iMapBmpCurrentCenterY = m_iMapBmpStartY + (m_iMapBmpHeight >> 1);
	}

	public boolean isInsideTileMapByCalibration(String calibrationFile, POINT2R ptPos) {
		return m_MapController.isInsideTileMapByCalibration(calibrationFile, ptPos);
	}

	/**
	 * Loads a raster map off the UI thread. The result is 1 when the requested map loaded, 2 when
	 * it failed and the world map was loaded instead, and 0 when nothing loaded. onPostExecute
	 * turns these into handler messages.
	 */
	class loadMap extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before loading and drops the current map, so it is null until
			// SetNewBmpMap.
			cleanRasterMap(m_pBmpCurrentMap);
			m_pBmpCurrentMap = null;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			Integer bRet = 0;
			try {
				cleanRasterMap(pTmp);
				pTmp = null;
				int reload = 0;
				if (bLoad) {
					if (!sLoadMap.equals("_WORLD_")) {
						String sFileName = sLoadMap;
						// Download, tile-saving, network and create-from-internet modes are taken
						// from the global flags when the map is built.
						pTmp = new CUIRasterMap(mContext, uiHandler, sFileName, Vodilka.gbFromInternet
								|| Vodilka.gbMapCreateFromInternet, Vodilka.gbTileSave || Vodilka.gbFromInternet,
								Vodilka.gbNetworkAvailable, Vodilka.gbMapCreateFromInternet);
						if (pTmp != null) {
							// Freshly prepared tile data is given to this map only once, then
							// cleared.
							if (m_bIsNewTileData && m_aNewTileData != null) {
								pTmp.setTileData(m_aNewTileData);
								m_aNewTileData = null;
							}
							bRet = pTmp.loadMap() ? 1 : 0;
							if (bRet == 0)
								reload = 1;
						}
					}

					// Fall back to the default world map
					if (bRet == 0) {
						if (pTmp != null) {
							cleanRasterMap(pTmp);
							pTmp = null;
						}
						sLoadMap = "_WORLD_";
						// The world map is built with every internet mode off.
						pTmp = new CUIRasterMap(mContext, uiHandler, "_WORLD_", false, false, false,
								false);
						if (pTmp != null) {
							bRet = pTmp.loadMap() ? 1 : 0;
						}
					}

					if (bRet > 0) {
						// The reload mark turns a fallback success into 2. The loaded name is set
						// here only when empty; otherwise SetNewBmpMap sets it.
						bRet += reload;
						if (gsLoadedMap.isEmpty())
							gsLoadedMap = sLoadMap;
						SetBmpMap(pTmp);

					}
				}
			} catch (Exception e) {
			}
			return bRet;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The loading flag is cleared on the UI thread before the result message is sent, so
			// the handler can open another map.
			bLoad = false;
			if (result == 1)
				uiHandler.sendEmptyMessage(212);
			else if (result == 2)
				uiHandler.sendEmptyMessage(246);
			else
				uiHandler.sendEmptyMessage(213);
			super.onPostExecute(result);
		}

	}

}

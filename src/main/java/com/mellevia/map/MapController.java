/*
 * Finds calibrated maps on disk and chooses which one to show for a position. Image, shapefile and
 * tile files in a folder are read into records that hold bounds, center, half extents and scale.
 * Init fills the main list for the working folder, and the other folder scans reuse a shared
 * scratch list that each scan overwrites. CreateAroundInfo fixes the current map and the
 * calibrated flag, which GetBestMapName, IsMapOk and the neighbour lookups all depend on. The
 * directory walkers rescan each subfolder into the scratch list and copy its best match into the
 * caller's list.
 */
package com.mellevia.map;

import com.mellevia.esri.ShapeFileTools;
import com.mellevia.structures.POINT2R;
import com.mellevia.structures.RectCoord;
import com.mellevia.tile.TileFileTools;
import com.mellevia.utils.DirectoryFilter;
import com.mellevia.utils.FormaTer;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;

public class MapController {
	
	/**
	 * Action codes for actionFromInternetStore; only ACTION_GET_MAP_BY_COORD has its own branch,
	 * and the other two both stop at the first type folder that holds a map.
	 */
	public static final int ACTION_GET_MAP_BY_COORD		= 0; 
	public static final int ACTION_IS_ANY_MAP_EXIST		= 1; 
	public static final int ACTION_CLEAR_DATA			= 2; 

	// vodilka parameters
	private static final int indexTile 			= 5;
	/**
	 * The entry at indexTile marks a tile file; isValidVodilkaFile loops over all six entries,
	 * from 0 through indexTile.
	 */
	private static String extentionList[] = {".jpg", ".bmp", ".gif", ".png", ".shp", ".nct"};

	/**
	 * Edge thresholds for IsMapOk, as a percent of the half extent from the map center: one for
	 * the map on screen and a stricter one for candidates.
	 */
	private static final double MAX_PERCENT_CURRENT		= 80.0;
	private static final double MAX_PERCENT_LOAD		= 70.0;
	
	/**
	 * The map on screen, filled by CreateAroundInfo; GetBestMapName measures candidates against
	 * its scale and file name.
	 */
	private MAP_CALIBRATION_INFO m_CurrentMapInfo = new MAP_CALIBRATION_INFO(); 
	private ArrayList<MAP_CALIBRATION_INFO> m_MapCalibrationVector 	= new ArrayList<MAP_CALIBRATION_INFO>();
	/**
	 * Scratch list overwritten by every initFolderMaps call and by refrashInsideMaps with a
	 * folder, so it holds only the last folder scanned.
	 */
	private ArrayList<MAP_CALIBRATION_INFO> m_TmpCalibrationVector 	= new ArrayList<MAP_CALIBRATION_INFO>();
	
	/**
	 * Set only by CreateAroundInfo; while false, positional lookups, IsMapOk and the neighbour
	 * queries all return false or "".
	 */
	private boolean m_bCalibrated	= false;
	
	private boolean m_bHasLeftMap	 = false;
	private boolean m_bHasTopMap	 = false;
	private boolean m_bHasRightMap	 = false;
	private boolean m_bHasBottomMap	 = false;

	private String gsWorkingFolder 	= "";
	/**
	 * Last folder loaded by Init; close does not reset it, so Init with the same folder afterwards
	 * does not rescan.
	 */
	private String m_strPrevFolder 	= "";
	
	public MapController(){}
	
	public void close(){
		m_MapCalibrationVector.clear();
		m_TmpCalibrationVector.clear();
	}

	/**
	 * Matches by substring rather than by suffix, so any name containing one of the extensions is
	 * accepted.
	 */
	private boolean isValidVodilkaFile(String fileName) {
		
		for(int currentExtention = 0; currentExtention <= indexTile; ++currentExtention 	)
			if(fileName.contains(extentionList[currentExtention]))	
				return true;
		
		return false;
	}

	public boolean isMapInFolder()
	{
		return (m_MapCalibrationVector!=null && m_MapCalibrationVector.size() > 0);
	}

	/**
	 * Collects the bounds of maps whose scale is strictly below dScale. Source 0 reads the main
	 * list and any other value reads the scratch list. Returns true only if at least one rectangle
	 * was added.
	 */
	public boolean getInsideMapRectList(ArrayList<RectCoord> insideMapRectList, double dScale, int source)
	{
		if(insideMapRectList != null) {
			insideMapRectList.clear();
			
			ArrayList<MAP_CALIBRATION_INFO> calibInfo;
			
			if(source == 0)
				calibInfo = m_MapCalibrationVector;
			else
				calibInfo = m_TmpCalibrationVector;
			
			if (calibInfo != null && !calibInfo.isEmpty()) {
				
				for (MAP_CALIBRATION_INFO info : calibInfo) {
					if (info.dScale < dScale) {
	
						RectCoord rectCoord = new RectCoord(info.ptMin, info.ptMax, info.tileMapLayer);
						insideMapRectList.add(rectCoord);
					}
				}

				if (!insideMapRectList.isEmpty())
					return true;
			}
		}
		return false;
	}

	/**
	 * The working folder is always updated, but the disk is rescanned only when the folder differs
	 * from the previous call.
	 */
	public void Init(String sWorkingFolder) {

		gsWorkingFolder = sWorkingFolder;
		
		if( !m_strPrevFolder.equals(sWorkingFolder) ) {
			m_strPrevFolder = sWorkingFolder;

			initFolderCalibrationInfo(sWorkingFolder, m_MapCalibrationVector, false);
		}	
		
	}
	
	/**
	 * A non-empty folder is scanned into the scratch list; otherwise the working folder is
	 * rescanned into the main list.
	 */
	public void refrashInsideMaps(final String folder) {
		if(folder != null && !folder.isEmpty())
			initFolderCalibrationInfo(folder, m_TmpCalibrationVector, false);
		else
			initFolderCalibrationInfo(gsWorkingFolder, m_MapCalibrationVector, false);
	}
	
	private boolean initFolderMaps(final String sWorkingFolder, boolean tileOnly) {

		initFolderCalibrationInfo(sWorkingFolder, m_TmpCalibrationVector, tileOnly);
		
		if(m_TmpCalibrationVector != null && m_TmpCalibrationVector.size() > 0)
			return true;
		
		return false;
	}
	
	/**
	 * Clears the target list and then rebuilds it from the files that pass the filter. A tile file
	 * is first turned into its tile folder name, and when tileOnly is set every other file is
	 * skipped. The three loaders are tried in order and stop at the first success, so the native
	 * calibration file wins over the Ozi file and then the shapefile. Files that no loader accepts
	 * are left out.
	 */
	private void initFolderCalibrationInfo(final String folder, ArrayList<MAP_CALIBRATION_INFO> mapCalibrationVector, boolean tileOnly) {
		
		mapCalibrationVector.clear();
		
		File path = new File(folder);
		
		FilenameFilter filter = new FilenameFilter() {
		    @Override
		    public boolean accept(File dir, String filename) {
		    
		    	File sel = new File(dir, filename);
		    	
		        return sel.isFile() && !sel.isDirectory() && !sel.isHidden() && isValidVodilkaFile(filename);
		    }
		};
		
		String[] fList = path.list(filter);
        
        if (fList != null && path != null) {
 
        	String strName;
        	boolean isTile;
        	
			for (int i=0; i < fList.length; i++) {
				    				
				strName = fList[i];
				isTile = false;
				
				// Tile files are resolved through TileFileTools to their folder, and that folder
				// name is used to find the calibration.
				if(strName.contains(extentionList[indexTile])){
					strName = TileFileTools.getTileFolderFromTileFile(fList[i]);
					isTile = true;
				}
				else
					if(true == tileOnly)
						continue;
					
				
				MapInfo aInfo = new MapInfo();
				
				if ( LoadMapCalibration( FormaTer.GetCalibrationFileName(folder + "/" + strName), aInfo)
				  || LoadOziMapCalibration( FormaTer.GetOziCalibrationFileName(folder + "/" + strName), aInfo)
				  || LoadShpMapCalibration(folder + "/" + strName, aInfo)){

					MAP_CALIBRATION_INFO CalibrationInfo = new MAP_CALIBRATION_INFO();
					
					// A tile folder name is converted back into its tile file name so that
					// sFileName and the layer lookup use the file.
					if(strName.contains(".TIL")) {
						CalibrationInfo.sFileName = TileFileTools.getTileFileFromTileFolder(strName);
					}
					else
						CalibrationInfo.sFileName = strName;

					if(isTile)
						CalibrationInfo.tileMapLayer = TileFileTools.getTileMapLayer(folder + "/" + CalibrationInfo.sFileName);
					
					CalibrationInfo.dScale = aInfo.m_dScale;

					CalibrationInfo.ptMax = aInfo.m_ptMax;
					CalibrationInfo.ptMin = aInfo.m_ptMin;
					// Signed half extents are needed first so the center is correct even when max
					// is below min. Example: lat 10..12 gives half 1 and center 11. The absolute
					// values are taken afterwards so IsMapOk's percentages stay positive.
					CalibrationInfo.dLat = (aInfo.m_ptMax.lat - aInfo.m_ptMin.lat) / 2.0;
					CalibrationInfo.dLon = (aInfo.m_ptMax.lon - aInfo.m_ptMin.lon) / 2.0;
					CalibrationInfo.ptCenter.lat = aInfo.m_ptMin.lat + CalibrationInfo.dLat;
					CalibrationInfo.ptCenter.lon = aInfo.m_ptMin.lon + CalibrationInfo.dLon;
					CalibrationInfo.dLat = Math.abs(CalibrationInfo.dLat);
					CalibrationInfo.dLon = Math.abs(CalibrationInfo.dLon);

					CalibrationInfo.bMapOk = true;

					// vector add
					mapCalibrationVector.add(CalibrationInfo);

				}
			}
		}
	}
	
	public double GetMapScale(){
		return m_CurrentMapInfo.dScale; 
	}

	/**
	 * m_bCalibrated must be set before the four neighbour lookups, because each of them returns ""
	 * while it is false. All four flags are cleared first so a failed lookup leaves them false.
	 */
	public void CreateAroundInfo(String sMapFile, MapInfo aInfo, boolean bCalibrated ) 
	{
		m_bHasBottomMap = false;
		m_bHasRightMap = false;
		m_bHasTopMap = false;
		m_bHasLeftMap = false;
		m_bCalibrated = bCalibrated;
		
		m_CurrentMapInfo.sFileName = sMapFile;
		
		m_CurrentMapInfo.dScale = aInfo.m_dScale;

		m_CurrentMapInfo.ptMax = aInfo.m_ptMax;
		m_CurrentMapInfo.ptMin = aInfo.m_ptMin;
		m_CurrentMapInfo.dLat = (aInfo.m_ptMax.lat - aInfo.m_ptMin.lat) / 2.0;
		m_CurrentMapInfo.dLon = (aInfo.m_ptMax.lon - aInfo.m_ptMin.lon) / 2.0;
		m_CurrentMapInfo.ptCenter.lat = aInfo.m_ptMin.lat + m_CurrentMapInfo.dLat;
		m_CurrentMapInfo.ptCenter.lon = aInfo.m_ptMin.lon + m_CurrentMapInfo.dLon;
		m_CurrentMapInfo.dLat = Math.abs(m_CurrentMapInfo.dLat);
		m_CurrentMapInfo.dLon = Math.abs(m_CurrentMapInfo.dLon);

		m_bHasLeftMap 	= !GetLeftMapName().isEmpty();
		m_bHasTopMap 	= !GetTopMapName().isEmpty();
		m_bHasRightMap 	= !GetRightMapName().isEmpty();
		m_bHasBottomMap = !GetBottomMapName().isEmpty();
	}

	public boolean IsInside( POINT2R ptPos ) {
		return IsInsideAnyMap( ptPos, m_CurrentMapInfo );
	}

	/**
	 * Marks only the first entry with that name. GetBestMapName then skips it until a rescan
	 * creates fresh records with bMapOk set to true.
	 */
	public void SetNoLoadedMap( String sBadMapFile ) {
		MAP_CALIBRATION_INFO cur;
		
		Iterator<MAP_CALIBRATION_INFO> currentMap = m_MapCalibrationVector.iterator();
		
		while(currentMap.hasNext()){
			
			cur = currentMap.next();
			
			if ( cur.sFileName.contentEquals(sBadMapFile) == true ) {
        		cur.bMapOk = false;
        		break;
        	}
    	}
	}

	private boolean IsInsideAnyMap( POINT2R ptPos, MAP_CALIBRATION_INFO CalibrationInfo ){
		return 	 m_bCalibrated && ptPos.isInside(CalibrationInfo.ptMin, CalibrationInfo.ptMax); 
	}
	
	/**
	 * Measures the distance from the map center as a percent of the half extent on each axis.
	 * Example: center lat 50, half height 1, position lat 50.9 gives 90%, which is above 80 for
	 * the current map, so northward travel returns false. North is tested before south, and east
	 * or west is checked only inside those branches. A direction with only the east or west bit
	 * set therefore always returns true.
	 */
	public boolean IsMapOk(POINT2R ptPos, MAP_CALIBRATION_INFO CalibrationInfo, int dwDirection, boolean bCurrent) {
		
		if ( m_bCalibrated == false )
			return false;
		
		double dPercent;

		if (bCurrent)
			 dPercent = MAX_PERCENT_CURRENT;
		else dPercent = MAX_PERCENT_LOAD;
		
		double dLat = Math.abs((CalibrationInfo.ptCenter.lat - ptPos.lat));		// расстояние от центра
		double dLon = Math.abs((CalibrationInfo.ptCenter.lon - ptPos.lon));		
		                                                                  
		double dPercLat = 100.0 * dLat / CalibrationInfo.dLat;	// удаление от центра в % от размера подложки
		double dPercLon = 100.0 * dLon / CalibrationInfo.dLon;	

		// direction bits: 1 - north, 2 - south, 4 - west, 8 - east
		if ((dwDirection & 1) > 0) {
			// двигаюсь к северу
			                                              
			if (CalibrationInfo.ptCenter.lat < ptPos.lat && dPercLat > dPercent)		// центр подложки южнее чем наша позиция		// выход за северную границу
				return false;
			

			if ((dwDirection & 4) > 0) {
										// двигаюсь к северо-западу
				if (CalibrationInfo.ptCenter.lon > ptPos.lon && dPercLon > dPercent)	// выход за западную границу
					return false;
			} else if ((dwDirection & 8) > 0) {	// двигаюсь к северо-востоку
				
				if (CalibrationInfo.ptCenter.lon < ptPos.lon && dPercLon > dPercent)	// выход за восточную границу
					return false;
			}
		} else if ((dwDirection & 2) > 0) {	// двигаемся к югу

			if (CalibrationInfo.ptCenter.lat > ptPos.lat && dPercLat > dPercent)	// центр подложки севернее чем наша позиция 		// выход за южную границу
				return false;

			if ((dwDirection & 4) > 0) {		// двигаюсь к юго-западу
				
				if (CalibrationInfo.ptCenter.lon > ptPos.lon && dPercLon > dPercent)	// выход за западную границу
					return false;
			} else if ((dwDirection & 8) > 0) {		// двигаюсь к юго-востоку
				
				if (CalibrationInfo.ptCenter.lon < ptPos.lon && dPercLon > dPercent)	// выход за восточную границу
					return false;
			}
		}

		return true;
	}
	
	public boolean IsCurrentMapOk(POINT2R ptPos, int dwDirection) {
		return IsMapOk(ptPos, m_CurrentMapInfo, dwDirection, true);
	}

	/**
	 * An invalid or null position falls back to the absolute search over the working folder.
	 * Otherwise candidates must be usable, differ from the current file, contain the position and
	 * have a scale different from the current one. nFlag decides which remaining candidate is
	 * kept.
	 */
	public String GetBestMapName(POINT2R ptPos, int nFlag, int dwDirection)
	{		
		MAP_CALIBRATION_INFO CalibrationInfo;
		
		// если позиция нулевая, значит мы просто хотим поиска любой поодложки в папке
		if ( ptPos == null || ptPos.isValid() == false) {
			return GetAbsoluteBestMapName(nFlag, gsWorkingFolder, m_MapCalibrationVector, null);
		}
		
		if ( m_bCalibrated == false )
			return "";

		String strResult = "";

		double dScale = m_CurrentMapInfo.dScale;

		// Sentinel: the default case accepts its first candidate while dResScale still holds this
		// value.
		double dResScale = 100000.0;
		
		double dMapScale;
		double dResScaleMin = dScale;
		double dResScaleMax = dScale;
		boolean bDeltaScale;

		Iterator<MAP_CALIBRATION_INFO> currentMap = m_MapCalibrationVector.iterator();
		
		while(currentMap.hasNext()){
		
			CalibrationInfo = currentMap.next();
			
			if ( CalibrationInfo.bMapOk == false ) continue;

			if (CalibrationInfo.sFileName.contentEquals(m_CurrentMapInfo.sFileName) == true)
				continue;

			if ( IsInsideAnyMap( ptPos, CalibrationInfo ) == false ) continue;

			dMapScale = CalibrationInfo.dScale;

			if ( dMapScale == dScale ) continue; // эту муть не учитываем

			// True when this candidate is farther in scale from the current map than the best so
			// far. Ties count as not farther, so a later equal candidate replaces an earlier one.
			if ( Math.abs(dMapScale - dScale) > Math.abs(dResScale - dScale) )
				 bDeltaScale = true;
			else bDeltaScale = false;

			// если эта подложка менее приоритетна..
			switch ( nFlag )
			{
			case 2: // цель - крупнее
				if ( dMapScale < dScale || bDeltaScale ) continue;
				break;
			case 3: // цель - мельче
				if ( dMapScale > dScale || bDeltaScale ) continue;
				break;
			case 4: // цель - любая - самая мелькая
				if ( dMapScale < dResScaleMin 
					) continue;
				break;
			case 5: // цель - любая, но тоже более-менее более крупная
				if ( dMapScale > dResScaleMax || 
					( dwDirection != 0 && IsMapOk(ptPos, CalibrationInfo, dwDirection, false) == false ) 
					) continue;
				break;
			case 1: // цель - подходящая
				if ( bDeltaScale
					|| IsMapOk(ptPos, CalibrationInfo, dwDirection, false) == false
					|| dMapScale > dResScale ) continue;
				break;
			// Example with current scale 50000 and candidates 25000 then 100000. The first is
			// taken because of the sentinel. The second has a distance of 50000 against 25000, so
			// it is skipped and 25000 is returned.
			default: // цель - масштабно ближайшая
				if ( dResScale != 100000.0 && bDeltaScale ) continue;
				break;
			}

			if ( CalibrationInfo.sFileName.isEmpty() == false ) {
	    		strResult = CalibrationInfo.sFileName;
				dResScale = dResScaleMin = dResScaleMax = dMapScale;
			}
		}

		if ( strResult.isEmpty() == false )
			 return gsWorkingFolder + "/" + strResult;
		else return "";
	}

	private String GetAbsoluteBestMapName(int nFlag, String folder, ArrayList<MAP_CALIBRATION_INFO> mapCalibrationVector, POINT2R ptPos) {
		MAP_CALIBRATION_INFO info = GetAbsoluteBestMapInfo(nFlag, folder, mapCalibrationVector, ptPos);
		return (info != null)? info.sFileName:"";
	}
	
	/**
	 * Keeps a running best without a distance test. Flags 2 and 4 keep scales at or above the
	 * running minimum, which starts at 0. Every other flag keeps scales at or below the running
	 * maximum, which starts at 100000, so scales above that are never chosen. Example with scales
	 * 50000, 200000, 25000: flag 5 ends at 25000 and flag 4 ends at 200000. A null position
	 * applies no area filter, while an invalid one rejects every entry.
	 */
	private MAP_CALIBRATION_INFO GetAbsoluteBestMapInfo(int nFlag, String folder, ArrayList<MAP_CALIBRATION_INFO> mapCalibrationVector, POINT2R ptPos) {

		MAP_CALIBRATION_INFO CalibrationInfo;
		MAP_CALIBRATION_INFO info= new MAP_CALIBRATION_INFO();
		
		double dResScaleMax = 100000.0;
		double dResScaleMin = 0.0;
		double dMapScale;
		
		Iterator<MAP_CALIBRATION_INFO> currentMap = mapCalibrationVector.iterator();
		
		while(currentMap.hasNext()){
		
			CalibrationInfo = currentMap.next();

			dMapScale = CalibrationInfo.dScale;
			switch ( nFlag ) {
			case 2: // цель - крупнее
			case 4: // цель - любая - самая мелькая
				if ( dMapScale < dResScaleMin ) continue;
				break;
			default:
				if ( dMapScale > dResScaleMax ) continue;
			}
			if ( ptPos != null && ( ptPos.isValid() == false
				|| ptPos.isInside(CalibrationInfo.ptMin, CalibrationInfo.ptMax) == false )
				) continue;
				
			if ( CalibrationInfo.sFileName.isEmpty() == false ) {
				// The copy gets the folder prefix, and the record in the list keeps its bare name.
				info.set(CalibrationInfo);
				if (folder != null) 
					info.sFileName = folder + "/" + CalibrationInfo.sFileName;
				dResScaleMin = dResScaleMax = dMapScale;
			}
		}
	
		return (info.isValid())? info:null;
	}

	public String GetLeftMapName()
	{
		if(!m_bCalibrated)
			return "";
		
		// Probes a point at mid height, one quarter of the map width past the west edge. Example:
		// lon 10..14 gives a probe at lon 9. Flag 0 then returns the map at that point closest in
		// scale.
		POINT2R ptGeog = new POINT2R(
				(( m_CurrentMapInfo.ptMax.lat + m_CurrentMapInfo.ptMin.lat) / 2.0),
				(m_CurrentMapInfo.ptMin.lon - (m_CurrentMapInfo.ptMax.lon - m_CurrentMapInfo.ptMin.lon) / 4.0));

		return GetBestMapName( ptGeog, 0, 0 );
	}
	
	public String GetTopMapName()
	{
		if(!m_bCalibrated)
			return "";

		POINT2R ptGeog = new POINT2R(
				(m_CurrentMapInfo.ptMax.lat + (m_CurrentMapInfo.ptMax.lat - m_CurrentMapInfo.ptMin.lat) / 4.0),
				((m_CurrentMapInfo.ptMax.lon + m_CurrentMapInfo.ptMin.lon) / 2.0 ));

		return GetBestMapName( ptGeog, 0, 0 );
	}

	public String GetBottomMapName() 
	{
		if(!m_bCalibrated)
			return "";
		
		POINT2R ptGeog = new POINT2R(
				(m_CurrentMapInfo.ptMin.lat - (m_CurrentMapInfo.ptMax.lat - m_CurrentMapInfo.ptMin.lat) / 4.0),
				((m_CurrentMapInfo.ptMax.lon + m_CurrentMapInfo.ptMin.lon) / 2.0));

		return GetBestMapName( ptGeog, 0, 0 );
	}

	public String GetRightMapName()
	{
		if(!m_bCalibrated)
			return "";

		POINT2R ptGeog = new POINT2R(
				((m_CurrentMapInfo.ptMax.lat + m_CurrentMapInfo.ptMin.lat) / 2.0),
				(m_CurrentMapInfo.ptMax.lon + (m_CurrentMapInfo.ptMax.lon - m_CurrentMapInfo.ptMin.lon) / 4.0));

		return GetBestMapName( ptGeog, 0, 0 );
	}

	public String GetAbsoluteGeneralMapName(POINT2R ptPos)
	{
		// Flag 4 returns the containing map with the largest scale value, with the working folder
		// as prefix.
		return GetAbsoluteBestMapName(4, gsWorkingFolder, m_MapCalibrationVector, ptPos);
	}

	public String GetAbsoluteGeneralTmpName(ArrayList<MAP_CALIBRATION_INFO> mapCalibrationVector)
	{
		// No folder prefix and no area filter, so the largest scale in the given list is returned
		// as a bare name.
		return GetAbsoluteBestMapName(4, null, mapCalibrationVector, null);
	}
	
	public boolean HasLeftMap() {
		return m_bHasLeftMap;
	}
	
	public boolean HasTopMap() {
		return m_bHasTopMap;
	}
	
	public boolean HasRightMap() {
		return m_bHasRightMap;
	}
	
	public boolean HasBottomMap() {
		return m_bHasBottomMap;
	}
	
	/**
	 * Returns false for an empty name or a file that cannot be opened; otherwise it returns what
	 * Load reports, after closing the file.
	 */
	public boolean LoadMapCalibration(String szFileName, MapInfo aInfo) {
		// чтение файла проекции
		if( !szFileName.isEmpty()) {
			MapInfoFile aFile = new MapInfoFile(szFileName, true);
			if (aFile.isOpen()) {
				boolean result = aFile.Load(aInfo);
				aFile.Close();
				return result;
			}
		}
		return false;
	}
	
	public boolean LoadOziMapCalibration(String szFileName, MapInfo aInfo) {
		// чтение файла проекции
		if(!szFileName.isEmpty()) {
			MapInfoFile aFile = new MapInfoFile(szFileName, true);
			if(aFile.isOpen()) {
				boolean result = aFile.LoadOzi(aInfo);
				aFile.Close();
				return result;
			}
		}
		return false;
	}
	
	public boolean LoadShpMapCalibration(String szFileName, MapInfo aInfo) {
		if(!szFileName.isEmpty()) {
			ShapeFileTools shapeFileTools = new ShapeFileTools();
			if(shapeFileTools.open(szFileName))
				return shapeFileTools.getCalibration(aInfo, true);
		}
		return false;
	}

	/**
	 * Scans each subfolder except "_projects", "POINTS" and, when noWorkingFolder is set, the
	 * working folder. Each subfolder is reloaded into the scratch list, and one entry per
	 * subfolder is added: flag 5's smallest scale containing the point. As a side effect the
	 * scratch list is left holding the last subfolder scanned.
	 */
	public boolean getMapByCoord(POINT2R ptGeog, String parentFolder, boolean noWorkingFolder, ArrayList<MAP_CALIBRATION_INFO> mapCalibrationVector, boolean tileOnly) {

		// clear vector
		mapCalibrationVector.clear();

		DirectoryFilter directoryFilter = new DirectoryFilter();
		
		File path = new File(parentFolder);
		String[] fList = path.list( directoryFilter.filter );
		if (fList == null || path == null)
			return false;

		for (String name : fList) {

			String folder = parentFolder + "/" + name;

			if(noWorkingFolder && folder.equals(gsWorkingFolder))
				continue;			
			
			if(name.equals("_projects"))
				continue;
			
			if(name.equals("POINTS"))
				continue;
			
			if(initFolderMaps(folder, tileOnly)) {
				MAP_CALIBRATION_INFO info = GetAbsoluteBestMapInfo(5, folder, m_TmpCalibrationVector, ptGeog);
				if(info != null){
					
					MAP_CALIBRATION_INFO mapCalibration = new MAP_CALIBRATION_INFO();
					mapCalibration.set(info);
					mapCalibrationVector.add(mapCalibration);
				}
			}
		}
		return !mapCalibrationVector.isEmpty();		
		
	}
	
	/**
	 * If no map contains the point, it retries without the area filter so the folder still yields
	 * its smallest scale map.
	 */
	public boolean getFolderMapByCoord(POINT2R ptGeog, String folder, ArrayList<MAP_CALIBRATION_INFO> mapCalibrationVector, boolean tileOnly){
		// clear vector
		mapCalibrationVector.clear();

		if(initFolderMaps(folder, tileOnly)) {
			MAP_CALIBRATION_INFO info = GetAbsoluteBestMapInfo(5, folder, m_TmpCalibrationVector, ptGeog);
			
			if(info == null)
				info = GetAbsoluteBestMapInfo(5, folder, m_TmpCalibrationVector, null);
			
			if(info != null){
				
				MAP_CALIBRATION_INFO mapCalibration = new MAP_CALIBRATION_INFO();
				mapCalibration.set(info);
				mapCalibrationVector.add(mapCalibration);
			}
		}
		return !mapCalibrationVector.isEmpty();		
		
	}
	
	
	/**
	 * Walks three directory levels: store, then date, then source, then type. Source and type
	 * folders are kept only when TileFileTools gives a non-negative code for their names.
	 * mapCalibrationVector may be null for the existence and clear actions, which then return
	 * false unless a map is found, but the coordinate action adds to it.
	 */
	public boolean actionFromInternetStore(int iAction, String storeFolder, POINT2R ptGeog, ArrayList<MAP_CALIBRATION_INFO> mapCalibrationVector)
	{
		
		// clear vector
		if(mapCalibrationVector != null)
			mapCalibrationVector.clear();

		DirectoryFilter directoryFilter = new DirectoryFilter();
		
		//folder data store
		File path_DATE = new File(storeFolder);
		String[] fList_DATE = path_DATE.list( directoryFilter.filter );

		if (fList_DATE == null || path_DATE == null)
			return false;

		for (String name_DATE : fList_DATE){
		
			//folder from store
			String folder_DATE = storeFolder + "/" + name_DATE;
			
			File path_FROM = new File(folder_DATE);
			String[] fList_FROM = path_FROM.list( directoryFilter.filter );
			
			if (fList_FROM == null || path_FROM == null)
				continue;
			
			for (String name_FROM : fList_FROM) {
				
				//checking for download source folder
				if( TileFileTools.getFromDownloadFromString(name_FROM) < 0 )
					continue; 
				
				//folder tipe
				String folder_FROM = folder_DATE + "/" + name_FROM;
				
				File path_TIPE = new File(folder_FROM);
				String[] fList_TIPE = path_TIPE.list( directoryFilter.filter );
				
				if (fList_TIPE == null || path_TIPE == null)
					continue;
						
				
				for (String name_TIPE : fList_TIPE){
					//checking for data tipe folder
					if( TileFileTools.getDataTipeBaseFromString(name_TIPE) < 0 )
						continue;
					
					String folder_TIPE = folder_FROM + "/" + name_TIPE;
					
					//find
					switch (iAction) {
					case ACTION_GET_MAP_BY_COORD:
						{
							if(initFolderMaps(folder_TIPE, false)) {
								MAP_CALIBRATION_INFO info = GetAbsoluteBestMapInfo(5, folder_TIPE, m_TmpCalibrationVector, ptGeog);
								if(info != null){
									
									MAP_CALIBRATION_INFO mapCalibration = new MAP_CALIBRATION_INFO();
									mapCalibration.set(info);
									mapCalibrationVector.add(mapCalibration);
								}
							}
						}
						break;
					default:
						{
							if(initFolderMaps(folder_TIPE, false)){
								// Returns at the first type folder with any map, without looking
								// at the remaining folders.
								return true;
							}
						}
					break;
					}
				}
			}
		}

		return (mapCalibrationVector != null)? !mapCalibrationVector.isEmpty():false;
	}

	/**
	 * Reads only the native calibration format; Ozi and shapefile calibrations are not tried here.
	 */
	public boolean isInsideTileMapByCalibration(String calibrationFile, POINT2R ptPos) {

		MapInfo aInfo = new MapInfo();
		
		if (LoadMapCalibration(calibrationFile, aInfo))
			return ptPos.isInside(aInfo.m_ptMin, aInfo.m_ptMax);
		
		return false;		
	}
	
}

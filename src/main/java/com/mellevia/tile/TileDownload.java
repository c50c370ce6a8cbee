/*
 * Works out which tile blocks cover an area at one zoom layer, builds a calibration for that block
 * rectangle and writes it, with the block data, into a tile folder. One of the init methods must
 * run first, since it fills m_info, the source code and m_PhotoBmpParam that every later step
 * reads. initNewTileFolder handles a fixed 4×4 start block around a centre. For an area,
 * initGetRectangle sets bounds and a cursor, getRectangleNextNum is called until it returns false
 * to hand out each block's file name and URL, and finishGetRectangle merges the bounds with the
 * saved tile data and writes the result.
 */
package com.mellevia.tile;

import com.mellevia.map.MapInfo;
import com.mellevia.map.MapInfoFile;
import com.mellevia.structures.FromInternetSettings;
import com.mellevia.structures.POINT2R;

/**
 * Сохраняет данные о скачиваемом растре-тайле и калибровку для папки тайла
 */
public class TileDownload {
    private boolean m_bYandex = false;
    
    private int m_iFromDownload = 0;//FD_GOOGLE 
    // для перебора тайлов-растров
    private int m_iNumXcur=0, m_iNumYcur=0;
    /**
     * Inclusive tile-number bounds of the area, set by initGetRectangle and possibly widened by
     * finishGetRectangle; m_iNumXcur and m_iNumYcur walk through them.
     */
    private int m_iNumXmin=0, m_iNumYmin=0;
    private int m_iNumXmax=0, m_iNumYmax=0;
    
    private PhotoBmpParam m_PhotoBmpParam = new PhotoBmpParam();
    private TileTools tileTools = new TileTools();
    private TileData m_info = new TileData();
    private String   m_tileFolder = "";
    private MapInfo m_mapInfo = new MapInfo();

    /**
     * tileData must not be null: m_info.set would skip it, but the source code is then read from
     * tileData.iDataTipe directly.
     */
    public void init(String  tileFolder, TileData tileData){
    	m_info.set(tileData);
        m_bYandex = tileTools.IsYandex(m_info.iDataTipe);
        m_tileFolder = tileFolder;
        m_iFromDownload =TileTools.GetFromDownload(tileData.iDataTipe);
        tileTools.GetBmpParam(m_info.iLayer, m_PhotoBmpParam);
    }

    /**
     * Заносит в m_info данные из fromInternetSettings
     * @param tileFolder
     * @param fromInternetSettings
     */
    public void init(String  tileFolder, FromInternetSettings  fromInternetSettings) {
        m_bYandex = tileTools.IsYandex(fromInternetSettings.iDataTipe);
        m_tileFolder = tileFolder;
        m_iFromDownload =fromInternetSettings.iFromDownload;
        
        m_info.iDataTipe = fromInternetSettings.iDataTipe;
        m_info.iTileNameTipe = FromInternet.DFN_TILE_XFOLDER_Y;
        m_info.iLayer = fromInternetSettings.iLayer;
        // Needs both m_bYandex and iLayer, so it has to follow the lines that set them.
        m_info.iZone = TileTools.GetZone(m_bYandex, m_info.iLayer);

        tileTools.GetBmpParam(m_info.iLayer, m_PhotoBmpParam);
        
    }

    
    /**
     * Centres an iDelta×iDelta block on the tile holding ptGeog. Example with iDelta 4 and centre
     * tile X 100: iNumX becomes 100 - 2 = 98, covering 98..101, and lRasterXSize is (4 - 1) × 256
     * = 768, one block less than the count.
     */
    private void getTileParametersByRect(POINT2R ptGeog, int iDelta){
        m_info.iNumX = tileTools.GetNumX(m_PhotoBmpParam, ptGeog);
        m_info.iNumY = m_bYandex ? 
                            tileTools.YandexGetNumY(m_PhotoBmpParam, ptGeog)
                           : tileTools.GetNumY(m_PhotoBmpParam, ptGeog);
        m_info.iColumnCount = iDelta;
        m_info.iRowCount = iDelta;
        m_info.iNumX -= m_info.iColumnCount>>1;
        m_info.iNumY -= m_info.iRowCount>>1;
        m_info.lRasterXSize = (m_info.iColumnCount -1)*FromInternet.PHOTO_RASTER_BLOCK_INT;
        m_info.lRasterYSize = (m_info.iRowCount -1)*FromInternet.PHOTO_RASTER_BLOCK_INT;
    }
    
    /**
     * The tile data file is written only after the calibration file saves, so true means both were
     * written; opening the tile data file for writing deletes its earlier copy.
     */
    public boolean saveFromInternetFiles(MapInfo mapInfo, TileData aSettings ){ 
        boolean res = false;
        MapInfoFile aFile = new MapInfoFile(TileFileTools.getCalibrationFromTileFolder(m_tileFolder), false);
        if (aFile.isOpen()){
            if (aFile.Save(mapInfo)){
                TileFile tFile = new TileFile(TileFileTools.getTileFileFromTileFolder(m_tileFolder), false);
                if (tFile.isOpen()){
                    res = tFile.Save(aSettings);
                };
            };
        };
        return res;
    }
    
    /**
     * Заполнить данными по тайлам в Rect - используется для начальной картинки
     * @param tileFolder - путь к тайлу
     * @param fromInternetSettings - выбранные настройки
     * @param ptGeogCenter - центр тайлов-растров
     */
    public void initNewTileFolder( String tileFolder,  FromInternetSettings  fromInternetSettings, POINT2R ptGeogCenter){
        init(tileFolder, fromInternetSettings);  
        getTileParametersByRect(ptGeogCenter, 4); //сколько тайлов-растров запрашивать
        tileTools.GetInternetCalibration(m_info.iColumnCount, m_info.iRowCount,
                                              m_info.iNumX, m_info.iNumY, m_PhotoBmpParam,
                                              m_iFromDownload, m_mapInfo, true);
        // Zeroed only after the calibration has used the 4×4 counts, so the saved tile data
        // records zero columns and rows while both raster sizes stay at 768.
        m_info. iRowCount =0;
        m_info. iColumnCount =0;
        
        // A null or empty folder skips writing; initNewTileData relies on this to compute without
        // touching any files.
        if (tileFolder!=null && !tileFolder.isEmpty()){
            saveFromInternetFiles(m_mapInfo, m_info);
        }
    }
  
    /**
     * Заполнить данными по тайлам в Rect - используется для начальной картинки
     * В отличие от initNewTileFolder не создает файлы в папке
     * @param fromInternetSettings - выбранные настройки
     * @param ptGeogCenter - центр тайлов-растров
     * @param mapInfo - калибровка для начального Rect
     * @param info - данные по тайлам-растрам для начального Rect 
     */
    public void initNewTileData(FromInternetSettings  fromInternetSettings, POINT2R ptGeogCenter, MapInfo mapInfo, TileData info ){
    	initNewTileFolder( "",  fromInternetSettings,  ptGeogCenter);
    	mapInfo.set(m_mapInfo);
    	info.set(m_info);
    };
  
    
    /**
     * Reuses m_PhotoBmpParam and m_iFromDownload from the last init, so an init must have run;
     * aSettings supplies the block rectangle and is saved as given.
     */
    public  void saveNewFromInternetFiles(TileData aSettings){
        tileTools.GetInternetCalibration(aSettings.iColumnCount, aSettings.iRowCount,
                aSettings.iNumX, aSettings.iNumY, m_PhotoBmpParam, m_iFromDownload,  m_mapInfo, true);
        saveFromInternetFiles(m_mapInfo, aSettings);
      };
      
      
      /**
       * Прочитать файл данных о тайле и заполнить по нему fromInternetSettings.
       * @param tileFolder файл данных о тайле
       * @param fromInternetSettings заполняются iDataTipe, iFromDownload, iDataTipeBase, iLayer
       * @return true, если файл прочитан
       */
      public static boolean getMapTileSettings(String  tileFolder, FromInternetSettings  fromInternetSettings){
    	  TileData tileData = new TileData(); 
    	  boolean res = TileFileTools.getTileData(tileFolder, tileData);
    	  // fromInternetSettings is written only when the file was read, so on false it keeps its
    	  // previous values.
    	  if (res){
    		  fromInternetSettings.iDataTipe = tileData.iDataTipe;
    		  fromInternetSettings.iFromDownload = TileTools.GetFromDownload(tileData.iDataTipe);
    		  fromInternetSettings.iDataTipeBase = TileTools.getDataTipeBase(tileData.iDataTipe);
    		  fromInternetSettings.iLayer = tileData.iLayer;
    	  }
    	  
          return res;
      };
      
      public int initGetRectangle(POINT2R ptGeogMin, POINT2R ptGeogMax, String  tileFolder, FromInternetSettings  fromInternetSettings 
    		  ) {
          init(tileFolder, fromInternetSettings);
          m_iNumXmin = tileTools.GetNumX(m_PhotoBmpParam, ptGeogMin);
          m_iNumYmin = m_bYandex ? 
                            tileTools.YandexGetNumY(m_PhotoBmpParam, ptGeogMin)
                           : tileTools.GetNumY(m_PhotoBmpParam, ptGeogMin);
          m_iNumXmax = tileTools.GetNumX(m_PhotoBmpParam, ptGeogMax);
          m_iNumYmax = m_bYandex ? 
                            tileTools.YandexGetNumY(m_PhotoBmpParam, ptGeogMax)
                           : tileTools.GetNumY(m_PhotoBmpParam, ptGeogMax);
          int iWidth, iHeight; // расширим область
          do{ // расширяем по краям, пока по каждой оси не будет не менее 8 тайлов
              // Each pass adds one tile on every side, so each size grows by two and the loop runs
              // at least once. Example: a single tile (min equals max) gives widths 3, 5, 7 and
              // then 9, so 9 × 9 = 81 blocks are requested.
              m_iNumXmin --;
              m_iNumYmin --;
              m_iNumXmax ++;
              m_iNumYmax ++;
              iWidth = m_iNumXmax - m_iNumXmin +1;
              iHeight = m_iNumYmax - m_iNumYmin +1;
          }while (iWidth<8 || iHeight<8);
              // нужно запросить (iWidth*iHeight) кадров
          m_iNumXcur = m_iNumXmin;
          m_iNumYcur = m_iNumYmin;        
          // Prepares the TileTools naming loop that getRectangleNextNum reads through
          // GetBlockFileNameLoop and GetBlockUrlLoop.
          tileTools.initBlockFileNameLoop(m_tileFolder, m_info.iLayer, m_info.iDataTipe, m_info.iTileNameTipe, true);

          return iWidth*iHeight;
      };
      
      /**
       * заполнит данные для следующего файла-тайла с учетом выполнения initGetRectangle(.
       * @return true, если loadTileData заполнен, false - если файлы кончились
       */
      public boolean getRectangleNextNum(LoadTileData loadTileData){
          // X is the outer and Y the inner index: for X = min it yields Y = min..max, then resets
          // Y and moves on to the next X. Y is advanced before returning and the break skips the X
          // step, so the next call resumes at the following block; once X passes max every call
          // returns false. The grid position given to init is always 0, 0.
          boolean res = false;
          while (m_iNumXcur<=m_iNumXmax){
              if (m_iNumYcur<=m_iNumYmax){
            	  int iNumX = m_iNumXcur;
            	  int iNumY = m_iNumYcur;
                  m_iNumYcur++;
            	  loadTileData.init(0,0,
            			  tileTools.GetBlockFileNameLoop(iNumX, iNumY), 
            			  tileTools.GetBlockUrlLoop(iNumX, iNumY));
                  res = true;
                  break;
              }else{
                  m_iNumYcur = m_iNumYmin;
              };
              m_iNumXcur++;
          };
          
          return res;
      };

      public void finishGetRectangle(){
          // учтём область уже сохранённого тайла
          TileData md = new TileData(); 
          // Must be read before saveFromInternetFiles below, which reopens this file for writing
          // and deletes it.
          String tileFileName = TileFileTools.getTileFileFromTileFolder(m_tileFolder);
          if (TileFileTools.getTileData(tileFileName, md)){
              
              // Both sides of each axis are widened to take in the saved block.
              if (md.iNumX<m_iNumXmin){
                  m_iNumXmin = md.iNumX;
              }
              int iNumXmax = md.iNumX + md.iColumnCount -1;
              if (iNumXmax>m_iNumXmax)
                  m_iNumXmax = iNumXmax;
              if (md.iNumY<m_iNumYmin){
                  m_iNumYmin = md.iNumY;
              }
              int iNumYmax = md.iNumY + md.iRowCount -1;
              if (iNumYmax>m_iNumYmax)
                  m_iNumYmax = iNumYmax;
          }
          
          m_info.iNumX = m_iNumXmin;
          m_info.iNumY = m_iNumYmin;
          // Example: a saved block with NumX 98 and 4 columns (98..101) inside a new range 95..103
          // leaves 95..103, giving 9 columns and lRasterXSize (9 - 1) × 256 = 2048.
          m_info.iColumnCount = m_iNumXmax - m_iNumXmin +1;
          m_info.iRowCount = m_iNumYmax - m_iNumYmin +1;
          m_info.lRasterXSize = (m_info.iColumnCount -1)*FromInternet.PHOTO_RASTER_BLOCK_INT;
          m_info.lRasterYSize = (m_info.iRowCount -1)*FromInternet.PHOTO_RASTER_BLOCK_INT;
          tileTools.GetInternetCalibration(m_info.iColumnCount, m_info.iRowCount,
                  m_info.iNumX, m_info.iNumY, m_PhotoBmpParam, m_iFromDownload,
                  m_mapInfo, true);
          saveFromInternetFiles(m_mapInfo, m_info);

      
      };    
}

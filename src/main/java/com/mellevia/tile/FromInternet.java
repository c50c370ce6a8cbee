/*
 * Collects the shared constants of the tile code: codes for map sources (FD_), raster kinds (BT_)
 * and concrete raster types (DT_), layer and grid limits, the 256-pixel block size, tile naming
 * modes (DFN_), URL host loop modes and download modes. Every member is static, and all but the
 * three version counters at the end are final, so those counters are the only values here that can
 * change at run time.
 */
package com.mellevia.tile;

public class FromInternet {
	public static final int START_ALL_LAYER = 11;
	public static final int MAX_ALL_LAYER = 10;

	/**
	 * Indexed by the FD_ codes: FD_GOOGLE 0 gives "GOOGLE" up to FD_OSM 3 giving "OSM", while
	 * FD_USER 4 has no entry and would throw ArrayIndexOutOfBoundsException; path_tipe follows the
	 * BT_ codes the same way.
	 */
	public static final String path_from[] = { "GOOGLE", "MICROSOFT", "YANDEX", "OSM" };
    public static final String path_tipe[] = { "PHOTO", "ROAD", "HYBRID", "RELIEF" };

	
	public static final int DEFAULT_START_LAYER = 12;
	   
    public static final int BT_PHOTO = 0; // "Фото"
    public static final int BT_ROUTES = 1; // "Схема"
    public static final int BT_HYBRID = 2; // "Гибрид"
    public static final int BT_RELIEF = 3; // "Рельеф"
    
    public static final int FD_GOOGLE = 0; 
    public static final int FD_MS = 1; 
    public static final int FD_YANDEX = 2; 
    public static final int FD_OSM = 3; 
    public static final int FD_USER = 4; 
    
    public static final int DT_PHOTO_GOOGLE = 0; // "photoGoogle"
    public static final int DT_ROUTES_GOOGLE = 1; // "routesGoogle"
    public static final int DT_HYBRID_GOOGLE = 2; // "hybridGoogle"
    public static final int DT_RELIEF_GOOGLE = 3; // "reliefGoogle"
    public static final int DT_PHOTO_MS = 4; // "photoMicrosoft"
    public static final int DT_ROUTES_MS = 5; // "routesMicrosoft"
    public static final int DT_HYBRID_MS = 6; // "hybridMicrosoft"
    public static final int DT_PHOTO_YANDEX = 7; // "photoYandex"
    public static final int DT_ROUTES_YANDEX = 8; // "routesYandex"
    public static final int DT_HYBRID_YANDEX = 9; // "hybridYandex"
    public static final int DT_ROUTES_OSM = 10; // "routesOSM"
    public static final int DT_VECTOR = 11; // "routesVector", "Векторный объект"
    public static final int DT_VECTOR_YANDEX = 12; // "routesVectorYandex"

    public static final int MAX_PHOTO_LAYER = 20;
    public static final int MIN_PHOTO_LAYER = 1;
    public static final int MAX_PHOTO_LAYER_EV = 5;
    public static final int MAX_ROUTE_LAYER = 18;

    public static final int MAX_PHOTO_COLUMN = 20;
    public static final int MAX_PHOTO_ROW = 20;
    public static final int MIN_PHOTO_ROW = 1;
    public static final int MAX_PHOTO_HOST = 4;
   
    public static final double PHOTO_RASTER_BLOCK = 256.0;
    /**
     * The cast turns 256.0 into 256; TileDownload and TileFile multiply block counts by it to get
     * raster sizes in pixels.
     */
    public static final long PHOTO_RASTER_BLOCK_INT = (long) PHOTO_RASTER_BLOCK; 
    public static final long PHOTO_RASTER_BLOCK_INT_2 = 65526L; 

    public static final int DFN_SOURCE = 0;
    public static final int DFN_TILE_XY = 1;
    /**
     * TileFile.Save labels DFN_SOURCE and DFN_TILE_XY by name and writes any other value as "TILE
     * XFOLDER_Y"; TileDownload's settings-based init always picks DFN_TILE_XFOLDER_Y.
     */
    public static final int DFN_TILE_XFOLDER_Y = 2;

    public  static final int URL_LOOP_DIGITAL = 0; // цикл по адресам с цифровыми номерами
    public  static final int URL_LOOP_CHAR = 1; // цикл по адресам с символьными номерами
    public  static final int URL_LOOP_NONE = 2; // без цикла по адресам

    public static final int MAX_RASTER_BLOCK_COUNT = 4;

    public static final int DM_FILE = 0;
    public static final int DM_ALL = 1;

    /**
     * Not final, so any code can reassign these public counters and every reader sees the new
     * value.
     */
    public static int m_iGooglePhotoVersion = 142;
   	public static int m_iGoogleRouteVersion1 =2;
   	public static int m_iGoogleRouteVersion2 =999;
}

/*
 * Names, locates and geolocates map tiles from several internet providers. It converts between
 * numeric tile data codes, builds local cache file names and download URLs for tiles, and does the
 * Mercator math between tile or pixel indices and latitude/longitude to calibrate a downloaded
 * mosaic of tiles. The static helpers map a provider group plus a layer kind to a combined data
 * code and back, and give the suffix, title and host count for each code. The instance keeps
 * per-session state: initBlockFileNameLoop must run first. After that, for each block,
 * GetBlockFileNameLoop stores the block indices that GetBlockUrlLoop reads for most provider
 * types, so the file name must be asked for before the URL. GetBmpParam fills a PhotoBmpParam,
 * which GetLatLon, GetNumX/GetNumY and GetInternetCalibration then read.
 */
package com.mellevia.tile;

import android.app.Activity;

import com.mellevia.R;
import com.mellevia.Vodilka;
import com.mellevia.map.MapInfo;
import com.mellevia.structures.POINT2R;

import java.io.File;
import java.util.Locale;
import java.util.UnknownFormatConversionException;

public class TileTools
{
	private String  m_csBlockName   = "";
	private String  m_csLangageGoogle = "";
	private String  m_csLangageMS = "";
	private String  m_csTilePath    = "";
	private String  m_csFileFormat  = "";
	/**
	 * Block indices from the most recent GetBlockFileNameLoop call; the Yandex, OSM and Google
	 * route, relief and code-11 URLs are built from these fields, not from GetBlockUrlLoop's own
	 * arguments.
	 */
	private int     m_iBlockX       = 0;
	private int     m_iBlockY       = 0;
	private int     m_iTileLayer    = 0;
	/**
	 * Zoom value put into URLs. It is derived in initBlockFileNameLoop from m_iTileLayer with a
	 * convention that depends on the provider.
	 */
	private int     m_iUrlLayer     = 0;
	private int     m_iTileDataTipe = 0;
	private boolean m_bCreateFolder = false;
	private int     m_iTileNameTipe = 0;
	private boolean m_bOsm          = false;
	private boolean m_bYandex       = false;
	
	/**
	 * Collapses a combined data code to its provider group: codes 0..3 give 0, 4..6 give 1, 7..9
	 * give 2, 10 gives 3, and anything else (for example 11 or 12) gives 4. GetLatLon treats group
	 * 2 specially.
	 */
	static public int GetFromDownload(int iDataTipeBase)
	{
		int iDataTipe;
		switch (iDataTipeBase)
		{
			case 0: case 1: case 2: case 3:
				iDataTipe = 0;
				break;
			case 4: case 5: case 6:
				iDataTipe = 1;
				break;
			case 7: case 8: case 9:
				iDataTipe = 2;
				break;
			case 10:
				iDataTipe = 3;
				break;
			default:
				iDataTipe = 4;
		}
		return iDataTipe;
	}
	/**
	 * Inverse of GetFromDownload. It combines provider group iFG with kind iDataTipeBase (0 photo,
	 * 1 road, 2 hybrid, 3 relief) into one data code. Example: iFG=1 and base 2 give 6, and iFG=2
	 * and base 0 give 7. For an unknown group the base value is passed through unchanged.
	 */
	public int GetFromInternetDataTipe(int iFG, int iDataTipeBase)
	{
		int iDataTipe;
		switch (iFG)
		{
			case 0: 
			{
				switch (iDataTipeBase)
				{
					case 0:
						iDataTipe = 0;
						break;
					case 1:
						iDataTipe = 1;
						break;
					case 2:
						iDataTipe = 2;
						break;
					default:
						iDataTipe = 3;
				}
				break;
			}
			case 1:
				switch (iDataTipeBase)
				{
					case 0:
						iDataTipe = 4;
						break;
					case 1:
						iDataTipe = 5;
						break;
					default:
						iDataTipe = 6;
				}
				break;
			case 2:
				switch (iDataTipeBase)
				{
					case 0:
						iDataTipe = 7;
						break;
					case 1:
						iDataTipe = 8;
						break;
					default:
						iDataTipe = 9;
				}
				break;
			case 3:
				iDataTipe = 10;
				break;
			default:
				iDataTipe = iDataTipeBase;
		}
		return iDataTipe;
	}
	/**
	 * Returns a short suffix per data code. Code 5 and any code not listed fall to the default
	 * "RutMS".
	 */
	static public String GetInternetMapSuff(int iDataTipe)
	{
		String csSuff;
		switch (iDataTipe)
		{
			case 0:
				csSuff = "MapGg";
				break;
			case 1:
				csSuff = "RutGg";
				break;
			case 2:
				csSuff = "HybGg";
				break;
			case 3:
				csSuff = "RelGg";
				break;
			case 4:
				csSuff = "MapMS";
				break;
			case 6:
				csSuff = "HybMS";
				break;
			case 7:
				csSuff = "MapYx";
				break;
			case 8:
				csSuff = "RutYx";
				break;
			case 9:
				csSuff = "HybYx";
				break;
			case 10:
				csSuff = "RutOsm";
				break;
			default:
				csSuff = "RutMS";
		}
		return csSuff;
	}
	/**
	 * Builds a localized title by indexing two resource arrays. Both iTypeBase and iDataTipeBase
	 * must be in 0..3, or the array access throws ArrayIndexOutOfBoundsException.
	 */
	static public String getInternetMapTitle(Activity parentActivity, int iTypeBase, int iDataTipeBase)
	{
		int resArray1[] = {    R.string.google,     R.string.microsoft,     R.string.yandex,     R.string.open_street};
		int resArray2[] = {    R.string.photo,      R.string.road,          R.string.hybrid,     R.string.relief    };
		String csTitle = parentActivity.getString(resArray1[iTypeBase]) + " " + parentActivity.getString(resArray2[iDataTipeBase]);
		return csTitle;
	}
	static public String GetInternetMapTitleEng(int iDataTipeBase)
	{
		String csTitle;
		switch (iDataTipeBase)
		{
			case 0:
				csTitle = "GOOGLE FOTO";
				break;
			case 1:
				csTitle = "GOOGLE ROAD";
				break;
			case 2:
				csTitle = "GOOGLE HYBRID";
				break;
			case 3:
				csTitle = "GOOGLE RELIEF";
				break;
			case 4:
				csTitle = "MS FOTO";
				break;
			case 6:
				csTitle = "MS HYBRID";
				break;
			case 7:
				csTitle = "YANDEX FOTO";
				break;
			case 8:
				csTitle = "YANDEX ROAD";
				break;
			case 9:
				csTitle = "YANDEX HYBRID";
				break;
			case 10:
				csTitle = "OSM ROAD";
				break;
			default:
				csTitle = "MS_ROAD";
		}
		return csTitle;
	}
	/**
	 * True for codes 1, 2, 5, 8 and 10; every other code is treated as non-PNG.
	 */
	public boolean IsPngFile(int iDataTipe)
	{
		boolean bPngFile;
		switch (iDataTipe)
		{
			case 1: case 2: case 5: case 8: case 10:
				bPngFile = true;
				break;
			default:
				bPngFile = false;
		}
		return bPngFile;
	}
	/**
	 * Returns a format template with two %s slots: the tile directory, then the block name. The
	 * letter prefixes (h, y, hy, o) keep the names of different data codes apart. Codes not
	 * listed, including 0, 4 and 6, get the plain jpg template.
	 */
	public String GetInternetMapName(int iDataTipe)
	{
		String csFileName;
		switch (iDataTipe)
		{
			case 1:    // гугл дороги png
			case 11:
				csFileName = "%s/%s.png";
				break;
			case 3:
				csFileName = "%s/h%s.png";
				break;
			case 5: // бинг дороги png
				csFileName = "%s/%s.png";
				break;
			case 7:  // яндекс фото
				csFileName = "%s/%s.jpg";
				break;
			case 8: case 12:  // яндекс дороги png
				csFileName = "%s/y%s.png";
				break;
			case 9: // яндекс гибрид
				csFileName = "%s/hy%s.jpg";
				break;
			case 10: // OSM
				csFileName = "%s/o%s.png";
				break;
			default:
				csFileName = "%s/%s.jpg";
		}
		return csFileName;
	}
	/**
	 * Must be called before GetBlockFileNameLoop or GetBlockUrlLoop, because both read only the
	 * fields set here.
	 */
	public void initBlockFileNameLoop(String csTilePath, int iTileLayer, int iTileDataTipe, int iTileNameTipe, boolean bCreateFolder)
	{
		m_csTilePath = csTilePath;
		m_iTileLayer = iTileLayer;
		m_iTileDataTipe = iTileDataTipe;
		m_iTileNameTipe = iTileNameTipe;
		m_bCreateFolder = bCreateFolder;
		m_bYandex = IsYandex(m_iTileDataTipe);
		m_bOsm = IsOsm(m_iTileDataTipe);
		// Yandex and OSM take a zero-based zoom (layer 10 gives 9); the other providers take 18
		// minus the layer (layer 10 gives 8).
		if (m_bYandex || m_bOsm)
			m_iUrlLayer = m_iTileLayer - 1;
		else
			m_iUrlLayer = 18 - m_iTileLayer;
		m_csFileFormat = GetInternetMapName(m_iTileDataTipe);
		// Country code 1 selects Russian language parameters for the Google and MS URLs; any other
		// value selects US English.
		switch (Vodilka.countryCode)
		{
			case 1: m_csLangageGoogle = "&hl=ru";  m_csLangageMS = "&mkt=ru-ru"; break;
			default:  m_csLangageGoogle = "&hl=en-us";m_csLangageMS = "&mkt=en-us";
		}
	}
	/**
	 * Also records the block indices for the next GetBlockUrlLoop call. The name type picks the
	 * layout: 0 uses the provider template (x_y for Yandex/OSM, otherwise the quadkey from
	 * GetBlockName), 1 gives a flat x_y.jpg, and any other value gives an x subfolder holding
	 * y.jpg.
	 */
	public String GetBlockFileNameLoop(int iBlockX, int iBlockY)
	{
		m_iBlockX = iBlockX;
		m_iBlockY = iBlockY;
		String csName;
		if (m_iTileNameTipe == 0)
		{
			if (m_bYandex || m_bOsm)
				m_csBlockName = String.format(Locale.US, "%d_%d", iBlockX, iBlockY);
			else
				m_csBlockName = GetBlockName(m_iTileDataTipe, iBlockX, iBlockY, m_iTileLayer);
			csName = String.format(Locale.US, m_csFileFormat, m_csTilePath, m_csBlockName);
		}
		else if (m_iTileNameTipe == 1)
		{
			csName = String.format(Locale.US, "%s/%d_%d.jpg", m_csTilePath, iBlockX, iBlockY);
		}
		else
		{
			String csDir = String.format(Locale.US, "%s/%d", m_csTilePath, iBlockX);
			// The x folder is created here only when requested at init time, so callers that only
			// read existing files leave the file system untouched.
			if (m_bCreateFolder)
			{
				File dirFile = new File(csDir);
				if (!dirFile.exists())
					dirFile.mkdirs();
			}
			csName = String.format(Locale.US, "%s/%d.jpg", csDir, iBlockY);
		}
		return csName;
	}
			
	/**
	 * Read after GetBlockFileNameLoop for the same block, since most branches take
	 * m_iBlockX/m_iBlockY rather than the arguments. Codes without a branch, such as 2 and 12,
	 * return an empty string.
	 */
	public String GetBlockUrlLoop(int iBlockX, int iBlockY)
	{
		String csMapUrl = "";
		try
		{
			if (m_iTileDataTipe == 0)
			{ // гугл
				String s = GetBlockName(m_iTileDataTipe, iBlockX, iBlockY, m_iTileLayer);
				// The literal "%d" (or "%c" for OSM) is passed to the host-name %s, so the
				// returned string still holds an open format slot in its host part.
				csMapUrl = String.format(Locale.US, "http://khm%s.google.com/kh?v=%d&t=%s%s", "%d", FromInternet.m_iGooglePhotoVersion, s, m_csLangageGoogle);
			}
			else if (m_iTileDataTipe == 4 || m_iTileDataTipe == 6 || m_iTileDataTipe == 5)
			{
				if (m_iTileDataTipe == 5)
				{ 
					String s = GetBlockName(m_iTileDataTipe, iBlockX, iBlockY, m_iTileLayer);
					csMapUrl = String.format(Locale.US, "http://ecn.t%s.tiles.virtualearth.net/tiles/%s.png?g=282%s", "%d", s, m_csLangageMS);
				}
				else
				{
					String s = GetBlockName(m_iTileDataTipe, iBlockX, iBlockY, m_iTileLayer);
					csMapUrl = String.format(Locale.US, "http://ecn.t%s.tiles.virtualearth.net/tiles/%s.jpeg?g=282%s", "%d", s, m_csLangageMS);
				}
			}
			else if (m_iTileDataTipe == 7) 
			{  // Yandex Foto
				csMapUrl = String.format(Locale.US, "http://sat.maps.yandex.net/tiles?l=sat&x=%d&y=%d&z=%d", m_iBlockX, m_iBlockY, m_iUrlLayer);
			}
			else if (m_iTileDataTipe == 8) 
			{  // Yandex Road
				csMapUrl = String.format(Locale.US, "http://vec.maps.yandex.net/tiles?l=map&x=%d&y=%d&z=%d", m_iBlockX, m_iBlockY, m_iUrlLayer);
			}
			else if (m_iTileDataTipe == 9) 
			{  // Yandex Hibrid
				csMapUrl = String.format(Locale.US, "http://vec.maps.yandex.net/tiles?l=skl&x=%d&y=%d&z=%d", m_iBlockX, m_iBlockY, m_iUrlLayer);
			}
			else if (m_iTileDataTipe == 10)
			{  // OSM
				csMapUrl = String.format(Locale.US, "http://%s.tile.openstreetmap.org/%d/%d/%d.png", "%c", m_iUrlLayer, m_iBlockX, m_iBlockY);
			}
			else if (m_iTileDataTipe == 11) 
			{  // гугл гибрид (дороги)
				csMapUrl = String.format(Locale.US, "http://mt%s.google.com/vt/lyrs=h@115%s&x=%d&y=%d&zoom=%d", "%d", m_csLangageGoogle, m_iBlockX, m_iBlockY, m_iUrlLayer);
			}
			else if (m_iTileDataTipe == 1) 
			{  // гугл дороги
				csMapUrl = String.format(Locale.US, "http://mt%s.google.com/vt?v=w%d.%d&x=%d&y=%d&zoom=%d%s", "%d", FromInternet.m_iGoogleRouteVersion1, FromInternet.m_iGoogleRouteVersion2, m_iBlockX, m_iBlockY, m_iUrlLayer, m_csLangageGoogle);
			}
			else if (m_iTileDataTipe == 3) 
			{  // гугл рельеф
				csMapUrl = String.format(Locale.US, "http://mt%s.google.com/vt?&v=w%dp.%d&x=%d&y=%d&zoom=%d%s", "%d", FromInternet.m_iGoogleRouteVersion1, FromInternet.m_iGoogleRouteVersion2, m_iBlockX, m_iBlockY, m_iUrlLayer, m_csLangageGoogle);
			}
		}
		catch (UnknownFormatConversionException e)
		{
			e.getMessage().toString();
		}
		return csMapUrl;
	}
	////////////////////////////////////
	static public int getDataTipeBase(int iDataTipe)
	{
		return 	(IsPhotoTipe(iDataTipe)) ? 0 : (IsRouteTipe(iDataTipe)) ? 1 : (IsHybridTipe(iDataTipe)) ? 2 : 3;
	}
	static public boolean IsPhotoTipe(int iDataTipe)
	{
		return iDataTipe == 0 || iDataTipe == 4 || iDataTipe == 6 || iDataTipe == 7;
	}
	static public boolean IsRouteTipe(int iDataTipe)
	{
		return iDataTipe == 1 || iDataTipe == 11 || iDataTipe == 12 || iDataTipe == 5 || iDataTipe == 10 || iDataTipe == 8;
	}
	static public boolean IsHybridTipe(int iDataTipe)
	{
		return iDataTipe == 9 || iDataTipe == 2;
	}
	public boolean IsMS(int iDataTipe)
	{
		return iDataTipe == 4 || iDataTipe == 5 || iDataTipe == 6;
	}
	public boolean IsYandex(int iDataTipe)
	{
		return iDataTipe == 7 || iDataTipe == 8 || iDataTipe == 12 || iDataTipe == 9;
	}
	/**
	 * Same zoom convention as initBlockFileNameLoop's m_iUrlLayer, but here only the Yandex flag
	 * picks the zero-based form.
	 */
	static public int GetZone(boolean bYandex,int iTileLayer)
	{
		return bYandex ? iTileLayer - 1 : 18 - iTileLayer;
	}
	public boolean IsOsm(int iDataTipe)
	{
		return iDataTipe == 10;
	}
	/**
	 * Maps codes 8, 9 and 12 to 2, code 10 to 1, and all others to 0.
	 */
	static public int GetUrlLoop(int iDataTipe)
	{
		int iLoop;
		switch (iDataTipe)
		{
			case 8: case 9: case 12:
				iLoop = 2;
				break;
			case 10:
				iLoop = 1;
				break;
			default:
				iLoop = 0;
		}
		return iLoop;
	}
	// возвращает максимальное количество хостов
	static public int GetMaxHost(int iDataTipe)
	{
		return (iDataTipe == 10) ? 3 : 4;
	}
	/**
	 * Builds a quadtree key with one character per level. First comes a prefix: a, r or h for MS
	 * codes, and t for the rest. Then comes one quadrant character for each of the iTileLayer-1
	 * levels below the root: 0-3 for MS, q/r/t/s otherwise. Example: layer 3, X=3, Y=1 gives S=4.
	 * Step 1 has S=2; Y<2 and X>=2 give '1'/'r', and X becomes 1. Step 2 has S=1; Y>=1 and X>=1
	 * give '3'/'s'. The MS photo result is "a13", and for code 0 it is "trs".
	 */
	public String GetBlockName(int iDataTipe, long X, long Y, int iTileLayer)
	{
		// The +0.5 rounds the double from Math.pow so an exact power of two is not truncated one
		// below.
		int S = (int)(Math.pow(2, iTileLayer - 1) + 0.5); // граница индекса в текущем уровне тайлов
		// XT - проверка индекса относительно начального уровня
		if (X < 0 || S - 1 < X) // если выходим за границы
		{
			// Only X wraps around the world edge, e.g. X=-1 with S=4 gives -1%4=-1 and then 3. Y
			// is used as given.
			X = X % S;  // то начинаем с нуля с обратной стороны
			if (X < 0)
				X += S;
		}
		//////
		String csMSQuadKey = "";  // XQ - формируем строку для URL тайла 
		if (IsMS(iDataTipe))
		{
			switch (iDataTipe)
			{
				case 4: // ms photo
					csMSQuadKey += 'a';
					break;
				case 5: // ms road
					csMSQuadKey += 'r';
					break;
				case 6: // ms hybrid
				default:
					csMSQuadKey += 'h';
					break;
			}
		}
		else
			csMSQuadKey += 't';
		////////////////////
		for (int i = 1; i < iTileLayer; i++)
		{
			S /= 2;
			if (Y < S)
			{
				if (X < S)
					csMSQuadKey += IsMS(iDataTipe) ? '0' : 'q';
				else
				{
					csMSQuadKey += IsMS(iDataTipe) ? '1' : 'r';
					X -= S;
				}
			}
			else
			{
				if (X < S)
					csMSQuadKey += IsMS(iDataTipe) ? '2' : 't';
				else
				{
					csMSQuadKey += IsMS(iDataTipe) ? '3' : 's';
					X -= S;
				}
				Y -= S;
			}
		}
		return csMSQuadKey;
	}
	
	/**
	 * Describes the whole world bitmap at this layer. Example: layer 3 gives 4 tiles per side,
	 * 1024 px, origin 512, about 2.844 px per degree and about 162.97 px per radian.
	 */
	public void GetBmpParam(int iTileLayer, PhotoBmpParam photoBmpParam)
	{
		// get FICTITIOUS TILE: parameters of internet photo bitmap
		photoBmpParam.NumTiles        = (long)Math.pow(2,iTileLayer-1); // [1],[2],4,8,16...
		photoBmpParam.BitmapSize      = 256*photoBmpParam.NumTiles;  // [256], 512, 1024, 2048...
		photoBmpParam.BitmapOrigo     = photoBmpParam.BitmapSize/2;   //  [128], 256, 512,...
		photoBmpParam.PixelsPerLonDegree  = (double)photoBmpParam.BitmapSize/360.0;
		photoBmpParam.PixelsPerLonRadian  = (double)photoBmpParam.BitmapSize/(2.0*Math.PI);
	}
	/**
	 * Inverse spherical Mercator from world-bitmap pixels. Example: x=0 gives lon -180, and y
	 * equal to BitmapOrigo gives lat 0. Pixel y grows southward, hence the negated exponent.
	 */
	public POINT2R GetLatLon(long lXp, long lYp, PhotoBmpParam photoBmpParam, int iFromDownload)
	{
		POINT2R ptGeog = new POINT2R();
		// pixel coordinates relative image center centre
		ptGeog.lon = (lXp-photoBmpParam.BitmapOrigo)/photoBmpParam.PixelsPerLonDegree;
		double dYy = (double)(lYp-photoBmpParam.BitmapOrigo);
		double dZu = 2.0*Math.atan(Math.exp(-dYy/photoBmpParam.PixelsPerLonRadian))-Math.PI/2.0;
		ptGeog.lat = 180.0/Math.PI*dZu;
		// For provider group 2 the spherical latitude is only the first guess. The fixed-point
		// loop refines it with the constant exct until two successive values differ by at most
		// 1e-7 radians.
		if (iFromDownload == 2)
		{ // Yandex: ellipsoidal mercator projection
			double dZum1;
			double exct = 0.081819790992;
			do
			{
				dZum1 = dZu;
				dZu = Math.asin(1.0-(1.0+Math.sin(dZum1))*Math.pow(1.0-exct*Math.sin(dZum1),exct)/(Math.exp(-2.0*dYy/photoBmpParam.PixelsPerLonRadian)*Math.pow(1.0+exct*Math.sin(dZum1),exct)));
			}
			while(Math.abs(dZum1-dZu)>1.e-07);
			ptGeog.lat = 180.0/Math.PI*dZu;
		}
		return ptGeog;
	}
	/**
	 * Fills CalibInfo for a mosaic of iTilesX by iTilesY tiles whose top-left tile is (iNumX,
	 * iNumY). The calibrateInfo arrays must already hold at least 9 entries (2 when bFast).
	 */
	public void GetInternetCalibration(int iTilesX, int iTilesY, int iNumX, int iNumY, 
			PhotoBmpParam photoBmpParam, int iFromDownload, MapInfo CalibInfo, boolean bFast)
	{
		int iXSize =     (int) (256.0*(double)iTilesX);   // размер WM в  пикселях
		int iYSize =     (int) (256.0*(double)iTilesY);
		int iXcSize = iXSize/2;
		int iYcSize = iYSize/2;
		int iMaxNumX = iNumX + iTilesX - 1; // IK последний по X
		int iMaxNumY = iNumY + iTilesY - 1; // IK последний по Y
		long lXp_L = (long)(256.0*iNumX);        // left
		long lYp_V = (long)(256.0*iNumY);       // top
		// Right and bottom edges are the last pixel of the last tile. Example: iNumX=2 and
		// iTilesX=2 give left 512, right 256*3+255=1023 and center 512+511/2=767.
		long lXp_P = (long)(256.0*iMaxNumX + 256.0-1.0);  // right
		long lYp_N = (long)(256.0*iMaxNumY + 256.0-1.0);  // bottom
		long lXp_C = lXp_L+(lXp_P-lXp_L)/2;   // x center
		long lYp_C = lYp_V+(lYp_N-lYp_V)/2;   // y center
		CalibInfo.calibrateInfo.m_bChanged = true;
		// Fast mode uses only two opposite corners; otherwise it adds the other two corners, the
		// center and the four edge midpoints.
		CalibInfo.calibrateInfo.m_iUsedPoints = bFast ? 2 : 9;
		for (int i = 0; i < CalibInfo.calibrateInfo.m_iUsedPoints; i++)
			CalibInfo.calibrateInfo.m_bUsedPoint[i] = true;
		CalibInfo.calibrateInfo.m_ptMap[0].x = 0;
		// Map y is flipped against tile pixel y, so the top tile edge (lYp_V) pairs with map y =
		// iYSize and the bottom edge with 0.
		CalibInfo.calibrateInfo.m_ptMap[0].y = (int)iYSize;  // in up side down coordinates
		CalibInfo.calibrateInfo.m_ptGeog[0].set(GetLatLon(lXp_L, lYp_V, photoBmpParam, iFromDownload));
		CalibInfo.calibrateInfo.m_ptGeog[0].h = 0.0;  // запоминаем в 0 точке высоту для гилоидов
		// The bounding box is seeded from point 0 so that the loop below only has to fold in
		// points 1 onward.
		CalibInfo.m_ptMin.set(CalibInfo.calibrateInfo.m_ptGeog[0]);
		CalibInfo.m_ptMax.set(CalibInfo.calibrateInfo.m_ptGeog[0]);
		CalibInfo.calibrateInfo.m_ptMap[1].x = iXSize;
		CalibInfo.calibrateInfo.m_ptMap[1].y = 0;
		CalibInfo.calibrateInfo.m_ptGeog[1].set(GetLatLon(lXp_P, lYp_N, photoBmpParam, iFromDownload));
		////////////////////
		if (!bFast) {
			CalibInfo.calibrateInfo.m_ptMap[2].x = 0;
			CalibInfo.calibrateInfo.m_ptMap[2].y = 0;
			CalibInfo.calibrateInfo.m_ptGeog[2].set(GetLatLon(lXp_L, lYp_N, photoBmpParam, iFromDownload));
			CalibInfo.calibrateInfo.m_ptMap[3].x = iXSize;
			CalibInfo.calibrateInfo.m_ptMap[3].y = iYSize;
			CalibInfo.calibrateInfo.m_ptGeog[3].set(GetLatLon(lXp_P, lYp_V, photoBmpParam, iFromDownload));
			CalibInfo.calibrateInfo.m_ptMap[4].x = iXcSize;
			CalibInfo.calibrateInfo.m_ptMap[4].y = iYcSize;
			CalibInfo.calibrateInfo.m_ptGeog[4].set(GetLatLon(lXp_C, lYp_C, photoBmpParam, iFromDownload));
			CalibInfo.calibrateInfo.m_ptMap[5].x = iXcSize;
			CalibInfo.calibrateInfo.m_ptMap[5].y = iYSize;
			CalibInfo.calibrateInfo.m_ptGeog[5].set(GetLatLon(lXp_C, lYp_V, photoBmpParam, iFromDownload));
			CalibInfo.calibrateInfo.m_ptMap[6].x = iXcSize;
			CalibInfo.calibrateInfo.m_ptMap[6].y = 0;
			CalibInfo.calibrateInfo.m_ptGeog[6].set(GetLatLon(lXp_C, lYp_N, photoBmpParam, iFromDownload));
			CalibInfo.calibrateInfo.m_ptMap[7].x = 0;
			CalibInfo.calibrateInfo.m_ptMap[7].y = iYcSize;
			CalibInfo.calibrateInfo.m_ptGeog[7].set(GetLatLon(lXp_L, lYp_C, photoBmpParam, iFromDownload));
			CalibInfo.calibrateInfo.m_ptMap[8].x = iXSize;
			CalibInfo.calibrateInfo.m_ptMap[8].y = iYcSize;
			CalibInfo.calibrateInfo.m_ptGeog[8].set(GetLatLon(lXp_P, lYp_C, photoBmpParam, iFromDownload));
		}
		for ( int i = 1; i < CalibInfo.calibrateInfo.m_iUsedPoints; i++)
		{  // расчитываем тестовый масштаб (определяем минимальные и максимальные значения)
			CalibInfo.m_ptMin.lat = Math.min(CalibInfo.m_ptMin.lat, CalibInfo.calibrateInfo.m_ptGeog[i].lat);
			CalibInfo.m_ptMin.lon = Math.min(CalibInfo.m_ptMin.lon, CalibInfo.calibrateInfo.m_ptGeog[i].lon);
			CalibInfo.m_ptMax.lat = Math.max(CalibInfo.m_ptMax.lat, CalibInfo.calibrateInfo.m_ptGeog[i].lat);
			CalibInfo.m_ptMax.lon = Math.max(CalibInfo.m_ptMax.lon, CalibInfo.calibrateInfo.m_ptGeog[i].lon);
		} // endfor
		double dLatScale =  111132.56138780917; //meters per latitude degree
		// Longitude degrees are shrunk by the cosine of the minimum latitude found above, so one
		// factor is used across the whole mosaic.
		double dLonScale = dLatScale*Math.cos(CalibInfo.m_ptMin.lat*(Math.PI/180));//scale at the top edge
		// Calculate Minimum coordinate in meters
		double ptX = CalibInfo.m_ptMin.lon*dLonScale;
		double ptY = CalibInfo.m_ptMin.lat*dLatScale;
		// Calculate Maximum coordinate in meters
		double ptXw = CalibInfo.m_ptMax.lon*dLonScale;
		double ptYw = CalibInfo.m_ptMax.lat*dLatScale;
		// The geographic diagonal of the bounding box in meters, divided by the pixel distance
		// between points 0 and 1, gives m_dScale in meters per pixel.
		double lw = Math.pow(Math.pow(ptXw-ptX,2) + Math.pow(ptYw-ptY,2),0.5);//project length
		double lm = Math.pow(Math.pow((double)(CalibInfo.calibrateInfo.m_ptMap[1].x-CalibInfo.calibrateInfo.m_ptMap[0].x),2) + Math.pow((double)(CalibInfo.calibrateInfo.m_ptMap[1].y-CalibInfo.calibrateInfo.m_ptMap[0].y),2), 0.5);	//pixel length need for scale defining
		CalibInfo.m_dScale = lw/lm;
		CalibInfo.calibrateInfo.m_iMapBmpHeight = iYSize;
	}
	/**
	 * Tile column holding a longitude. Example: layer 3 and lon 0 give floor(512/256) = 2.
	 */
	public int GetNumX(PhotoBmpParam photoBmpParam,POINT2R ptGeog){
		return (int)Math.floor(Math.floor(photoBmpParam.BitmapOrigo+ptGeog.lon*photoBmpParam.PixelsPerLonDegree)/256.0);
	}
	/**
	 * Tile row under the spherical Mercator used by GetLatLon; latitude 0 falls on row
	 * BitmapOrigo/256 (2 at layer 3). The results are only finite for latitudes strictly inside
	 * ±90 degrees.
	 */
	public int GetNumY(PhotoBmpParam photoBmpParam,POINT2R ptGeog){
		double dSinLat = Math.sin(ptGeog.lat*(Math.PI/180.0));
		return (int)Math.floor(Math.floor(photoBmpParam.BitmapOrigo-0.5*Math.log((1.0+dSinLat)/(1.0-dSinLat))*photoBmpParam.PixelsPerLonRadian)/256.0);
	}
	/**
	 * Ellipsoidal counterpart of GetNumY that matches GetLatLon's group-2 branch. The first
	 * ArcTanh term equals GetNumY's log term, and the second term with constant exct corrects it.
	 */
	public int YandexGetNumY(PhotoBmpParam photoBmpParam,POINT2R ptGeog){
		double dSinLat, exct, dz, t;
		exct = 0.081819790992;
		dSinLat = Math.sin(ptGeog.lat*(Math.PI/180.0));
		dz = dSinLat;
		t = ArcTanh(dz) - exct * ArcTanh(exct * dz); 
		return (int)Math.floor(Math.floor(photoBmpParam.BitmapOrigo-photoBmpParam.PixelsPerLonRadian * t)/256.0);
	}
	/**
	 * Inverse hyperbolic tangent by its log form. It is finite only for |z| < 1.
	 */
	private double ArcTanh(double z)
	{
		return 0.5 * Math.log((1.0+z)/(1.0-z));
	}
}

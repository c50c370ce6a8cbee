/*
 * Converts tile storage settings to paths and back. The layout is base, then a date folder, a
 * source folder, a type folder, and last a layer entry built from the date, a map suffix and a
 * two-digit layer ending in .TIL. getFromInternetTilePath walks down these levels, and
 * getSettingsFromTileDataFilePath parses a tile file path back into the same settings fields.
 * Folder, tile file (_TIL.nct) and calibration file (_TIL.nci) names are converted by plain suffix
 * replacement.
 */
package com.mellevia.tile;

import com.mellevia.structures.FromInternetSettings;
import com.mellevia.utils.FormaTer;

import java.io.File;
import java.util.Locale;
import java.util.StringTokenizer;

public class TileFileTools {

	/**
	 * Returns an empty string when the settings are invalid, or when a level is missing and
	 * isCreate is false. With menu 0 the result is the layer folder with no trailing slash. With 2
	 * it is the calibration file, and with any other value the tile file; both sit directly in the
	 * type folder.
	 */
	public static String getFromInternetTilePath(int menu, String vodilkaTilePath, FromInternetSettings settings, boolean isCreate) {
		String path = "";
		if(settings.isValid()){
			File dir = new File(vodilkaTilePath , FormaTer.getStringDate(settings.iYear, settings.iMonth, settings.iDay));
			if(!dir.exists()){
				if(isCreate)
					dir.mkdirs();
				else
					return "";
			}
			path = dir.getAbsolutePath() + "/";
			dir = new File(path, FromInternet.path_from[settings.iFromDownload]);
			if(!dir.exists()){
				if(isCreate)
					dir.mkdirs();
				else
					return "";
			}
			path = dir.getAbsolutePath() + "/";
			dir = new File(path, FromInternet.path_tipe[settings.iDataTipeBase]);
			if(!dir.exists()){
				if(isCreate)
					dir.mkdirs();
				else
					return "";
			}
			path = dir.getAbsolutePath() + "/";
			switch (menu) {
      case 0:
      	// tile folder
      	dir = new File(path , getLayerFolder(settings));
        if(!dir.exists()){
  				if(isCreate)
  					dir.mkdirs();
  				else
  					return "";
        }
        path = dir.getAbsolutePath();
        break;
      case 2:
        // calibration file
        path = path + getCalibrationFromTileFolder(getLayerFolder(settings));
        break;
      default:
        // tile file
        path = path + getTileFileFromTileFolder(getLayerFolder(settings));
        break;
			}
		}
		return path;
	}
	
	/**
	 * Returns the index of the first exact, case-sensitive match in FromInternet.path_from, or -1
	 * when none matches.
	 */
	public static int getFromDownloadFromString(String from) {
		int iFromDownload = 0;
		for (String downloadPath : FromInternet.path_from) {
			if(from.equals(downloadPath))
				return iFromDownload;
			iFromDownload++;
		}
		return -1;
	}
	
	public static int getDataTipeBaseFromString(String tipe) {
		int iDataTipeBase = 0;
		for (String dataTipePath : FromInternet.path_tipe) {
			if(tipe.equals(dataTipePath))
				return iDataTipeBase;
			iDataTipeBase++;
		}
		return -1;
	}
	
	//Параметры берутся из имени файла и трёх родительских папок: тип, источник, дата
	public static boolean getSettingsFromTileDataFilePath(String tileDataFilePath, FromInternetSettings settings) {
		// For a name such as "D-(S_05)", the layer is read from the text between the parentheses,
		// after its first "_": "S_05" gives 5. Settings fields are written as they are parsed, so
		// after a false return they may hold partial values.
		boolean result = false;
		String name = FormaTer.getNameOnly(tileDataFilePath).replace("_TIL.nct", "");
		String layer_map = name.substring(name.indexOf("(")+1, name.indexOf(")")).toString();
		String layer_number = layer_map.substring(layer_map.indexOf("_")+1).toString();
		try{
			settings.iLayer = Integer.parseInt(layer_number.trim());
		}
		catch (Exception e) {
			return result;
		}
		int countSettings = 0;
		name = tileDataFilePath;
		// Climbs three parents: the file's own folder gives the type, the next gives the source,
		// and the third gives the date. An empty folder name stops the walk and the result stays
		// false.
		for(int i = 0; i<3; i++){
			name = FormaTer.getPathOnly(name);
			String tmp = FormaTer.getEndFolderFromPath(name);
			if(tmp.isEmpty())
				break;
			switch (i) {
			case 0:
				if((settings.iDataTipeBase = getDataTipeBaseFromString(tmp))<0)
					return result;
				break;
			case 1:
				if((settings.iFromDownload = getFromDownloadFromString(tmp))<0)
					return result;
				else
					settings.iDataTipe = new TileTools().GetFromInternetDataTipe(settings.iFromDownload, settings.iDataTipeBase);
				break;
			case 2:
				// Up to three "-"-separated numbers fill year, month and day in that order; a
				// non-number makes the result false.
				StringTokenizer st = new StringTokenizer(tmp, "-", false);
				if(st!=null){
					do {
						tmp = st.nextToken();
						if(tmp.isEmpty())
							break;
						int value;
						try{
							value = Integer.parseInt(tmp.toString().trim());
						}
						catch (Exception e) {
							return result;
						}
						countSettings++;
						switch(countSettings){
						case 1:
							settings.iYear = value;
							break;
						case 2:
							settings.iMonth = value;
							break;
						default:
							settings.iDay = value;
							break;
						}
					}while(st.hasMoreTokens() && countSettings < 3);
				}
				break;
			}
		}
		// True only when all three date parts were read; the type and source must also have
		// matched for the walk to reach them.
		if(countSettings==3)
			result = true;
		return result;
	}

  public static String getCalibrationFromTileFolder(String name){
  	return name.replace(".TIL", "_TIL.nci");
  }

  public static String getTileFileFromCalibration(String name){
  	return name.replace("_TIL.nci", "_TIL.nct");
  }
  
  public static String getTileFileFromTileFolder(String name){
  	return name.replace(".TIL", "_TIL.nct");
  }

  public static String getTileFolderFromTileFile(String name){
  	return name.replace("_TIL.nct", ".TIL");
  }

	public static String getTileFolderFromParent(FromInternetSettings settings, String parentFolder, boolean isCreate){
		return getTileFolderFromName(settings, parentFolder, FormaTer.getNameOnly(parentFolder), isCreate);
	}
	
	/**
	 * Only the parent folder is created, not the tile folder. An empty name falls back to the
	 * parent's own name.
	 */
	public static String getTileFolderFromName(FromInternetSettings settings, String parentFolder, String name, boolean isCreate){
		if(isCreate){
			File path = new File(parentFolder);
	    if(!path.exists()){
	      path.mkdirs();
	    }
		}
    return parentFolder + "/" + getNameFolder(settings, name.isEmpty() ? FormaTer.getNameOnly(parentFolder) : name);
	}

	public static String getNameFolder(FromInternetSettings settings, String name){
    String ret = name;
    ret += TileFileTools.addFolder(settings.iDataTipe, settings.iLayer);
    return ret;
	}

	public static String getLayerFolder(FromInternetSettings settings){
    String ret = FormaTer.getStringDate(settings.iYear, settings.iMonth, settings.iDay);
    ret += TileFileTools.addFolder(settings.iDataTipe, settings.iLayer);
    return ret;
	}

  public static String addFolder(int iDataTipe, int iLayer){
    // With suffix S and layer 5 this gives "-(S_05).TIL"; layers of 100 or more print all their
    // digits.
    return String.format(Locale.US, "-%s%s_%02d%s%s", "(", TileTools.GetInternetMapSuff(iDataTipe), iLayer, ")", ".TIL");
	}

  //Параметры тайла заполняются по тайл файлу
  public static boolean getTileData(String fileParam, TileData tileData){
    boolean load = true;
    String fileNameTilParam = fileParam;
    if(fileParam.contains(".TIL"))
    	fileNameTilParam = getTileFileFromTileFolder(fileParam);
    TileFile tFile = new TileFile(fileNameTilParam, true);
    if(!tFile.Load(tileData)){
      load = false;
    }
    else{
      tFile.Close();
    }
    return load;
  }

  //Возврат номера слоя записанного в тайл файле, если по тайл файлу получены данные
  public static int getTileMapLayer(String fileParam){
  	TileData tileData = new TileData();
  	if(getTileData(fileParam, tileData)){
  		return tileData.iLayer;
  	}
  	return -1;
  }

}

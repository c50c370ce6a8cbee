package com.mellevia.tile;

import com.mellevia.structures.FromInternetSettings;
import com.mellevia.structures.POINT2R;

public class TileGetRectangle {

  private  TileDownload tileDownload    = new TileDownload();
  private       TileLoad tileLoad       = new TileLoad(null, 0);

  private      int countOfTileToDownload = 0, countOfTileBadMax = 0, countOfTileBad = 0;
  private      int urlNumber       = 0;
  private      int iMaxHost        = 4;
  private      int iUrlLoop         = 2;

  private LoadTileData loadTileData         = new LoadTileData();
  
  public int startGetRectangle(POINT2R ptGeogMin, POINT2R ptGeogMax, String fileName, FromInternetSettings fromInternetSettings){
  	countOfTileToDownload = tileDownload.initGetRectangle(ptGeogMin, ptGeogMax, fileName, fromInternetSettings);
  	// With fewer than 10 tiles the limit is 0, so the first failure after both tries returns -1.
  	countOfTileBadMax = (countOfTileToDownload/10);//Максимально допустимое количество пропущенных тайлов - 10%
    iUrlLoop = TileTools.GetUrlLoop(fromInternetSettings.iDataTipe);
    iMaxHost = TileTools.GetMaxHost(fromInternetSettings.iDataTipe);
  	return countOfTileToDownload;
  }

  //-1 - error
  //1 - download
  //0 - not to download !
  public int getDownload(){
  	int ok = 1;
    // Hosts are used round-robin, from 0 to iMaxHost-1.
    if(urlNumber>=iMaxHost){
    	urlNumber = 0;
    }
    if(tileDownload.getRectangleNextNum(loadTileData)){
  		int url = urlNumber++;
  		// две попытки скачать тайл с одного хоста
  		for(int count = 0; count<2; count++){
  			if(tileLoad.downloadOnly(loadTileData, iUrlLoop, url)){
  				return ok;
  			}
  		}
  		// Failed tiles are skipped and reported as 1 up to the limit; the next failure returns -1.
  		if(++countOfTileBad>countOfTileBadMax){
  			ok = -1;
  		}
  	}
  	else{
  		ok = 0;//not download
  	}
  	return ok;
  }

  public int finishGetRectangle(int ok){
  	int result = 1;
  	// A negative ok skips tileDownload.finishGetRectangle.
  	if(ok<0){
  		result = -1;
  	}
  	else{
  		tileDownload.finishGetRectangle();
  	}
  	return result;
  }

}

/*
 * Draws one tile bitmap onto a shared canvas, reading it from disk or, when the file is missing,
 * fetching it over HTTP through the inner Download task, which can also save it. The fields
 * fileName, fileUrl and loadTileBmp pass data between a caller and Download. They are set before
 * the task starts, and the bitmap is read after get() returns and then recycled. downloadOnly runs
 * the same fetch without drawing.
 */
package com.mellevia.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;

import com.mellevia.R;
import com.mellevia.utils.Icons;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class TileLoad{

  private Bitmap            loadTileBmp = null;
  private String            fileName    = "", fileUrl = "";
  private int               m_number    = 0; 
  private Handler           m_handler   = null;

	public TileLoad(Handler handler, int number){
		m_handler = handler;
		// number is stored minus one; a negative m_number turns off the handler messages.
		m_number  = number-1;
	}
	
  public boolean load(LoadTileData loadTileData, int iUrlLoop, Canvas tileCanvas, Context context, boolean download, boolean save, boolean bTileBorder){
    boolean     res   =  false;
    boolean     sendHandler = false;
    try{
      FileInputStream is = null;
      BufferedInputStream bis  = null;
      Rect borderTile = null;
      try{
        fileName = loadTileData.fileName;
        is = new FileInputStream(fileName);
        bis = new BufferedInputStream(is);
        // A file that exists but cannot be decoded gives a null bitmap and no download, so the
        // no-tile image is drawn.
        loadTileBmp  = BitmapFactory.decodeStream(bis);
        if(bTileBorder){
        	// The border covers the 256-pixel tile with inclusive corners, from iX to iX+255.
        	borderTile = new Rect(loadTileData.iX, loadTileData.iY, loadTileData.iX+256-1, loadTileData.iY+256-1);
        }
        try {
					if( is  != null ) is .close();
					if( bis != null ) bis.close();
				} catch (IOException e) {
				}
      }
      catch(FileNotFoundException foe){
        // файла на диске нет - надо его скачать з интернета
        if(download){
          fileUrl = "";
          // iUrlLoop chooses how the host index enters the URL template. Case 0 formats m_number,
          // case 1 formats 97 plus m_number, and any other value leaves the template as is. With
          // m_number 2, cases 0 and 1 give 2 and 99.
          switch (iUrlLoop) {
					case 0:
	        	fileUrl = String.format(Locale.US, loadTileData.fileUrl, 0 + m_number);
						break;
					case 1:
	        	fileUrl = String.format(Locale.US, loadTileData.fileUrl, 97 + m_number);
						break;
					case 2:
					default:
						fileUrl = loadTileData.fileUrl;
						break;
					}
          try{
            if(m_number >= 0){
              if(m_handler != null){
                // Message 231 plus m_number goes out before the fetch and 235 plus m_number after
                // it, only for an instance with a handler and a number of at least 1.
                m_handler.sendEmptyMessage(231 + m_number);
                sendHandler = true;
              }
            }
            // get() blocks the calling thread until the download finishes, so this must not run on
            // the UI thread. The task writes fileName, fileUrl and loadTileBmp of this instance,
            // so one TileLoad must not run loads in parallel. The pool, not execute()'s serial
            // executor: the callers are tasks on it, and a download queued behind them never starts.
            new Download().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, save).get();
          }
          catch (InterruptedException e) {
          }
          catch (ExecutionException e) {
          }
          if(sendHandler){
            if(m_number >= 0){
              if(m_handler != null){
                m_handler.sendEmptyMessage(235 + m_number);
              }
            }
          }
        }
      }
      if(loadTileBmp!=null){
        // The lock keeps draws onto this canvas from other threads that take the same lock from
        // interleaving.
        synchronized (tileCanvas) {
          tileCanvas.drawBitmap(loadTileBmp, loadTileData.iX, loadTileData.iY, null);
          if(borderTile != null){
          	tileCanvas.drawRect(borderTile, Icons.borderTilePaint);
          }
        }
        loadTileBmp.recycle();
        loadTileBmp = null;
        res = true;
      }
      else{
				if(sendHandler){
	        if(m_handler != null){
	          // 239 is sent only when a download was signalled but produced no bitmap.
	          m_handler.sendEmptyMessage(239);
	        }
	      }
        synchronized (tileCanvas) {
          tileCanvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), R.raw.no_tile), loadTileData.iX, loadTileData.iY, null);
        }
      }
    }
    catch(RuntimeException re){
    }
    catch(Exception le){
    }
    // Recycles a bitmap left over when an exception skipped the recycle above.
    if(loadTileBmp != null){
      loadTileBmp.recycle();
      loadTileBmp = null;
    }
    return res;
  }

  /**
   * An existing file counts as success with no network access. Otherwise success means the
   * download decoded a bitmap, which is also saved because save is passed as true. number is used
   * as given here, not minus one.
   */
  public boolean downloadOnly(LoadTileData loadTileData, int iUrlLoop, int number){
    boolean     res   =  true;
    File        fileNctClose = null;
    fileName = loadTileData.fileName;
    fileNctClose = new File(fileName);
    if(!fileNctClose.exists()){
      try{
        try{
          fileUrl = "";
          switch (iUrlLoop) {
					case 0:
	        	fileUrl = String.format(Locale.US, loadTileData.fileUrl, 0 + number);
						break;
					case 1:
	        	fileUrl = String.format(Locale.US, loadTileData.fileUrl, 97 + number);
						break;
					case 2:
					default:
						fileUrl = loadTileData.fileUrl;
						break;
					}
          try{
            new Download().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true).get();
          }
          catch (InterruptedException e2) {
          }
          catch (ExecutionException e2) {
          }
        }
        catch(RuntimeException re){
        }
      }
      catch(Exception le){
      }
      if(loadTileBmp!=null){
        loadTileBmp.recycle();
        loadTileBmp = null;
      }else{
        res = false;
      }
    }
    return res;
  }
  
  /**
   * Reads fileUrl and fileName of the outer instance and leaves its result in loadTileBmp instead
   * of returning it.
   */
  private class Download extends AsyncTask<Boolean, Void, Void>{

		@Override
		protected Void doInBackground(Boolean... isSave) {
		  try{
		    BufferedInputStream bis  = null;
		    InputStream is = null;
	      URL url = new URL(fileUrl);
		    // This flag is static and applies to every HttpURLConnection in the process.
		    HttpURLConnection.setFollowRedirects(false);
	      HttpURLConnection http = (HttpURLConnection)url.openConnection();
	      if(http != null){
		      http.setConnectTimeout(30000);
		      http.setReadTimeout(30000);
		      http.setDoInput(true);
		      http.connect();
		      // Only a 200 response is decoded. An OutOfMemoryError during decoding leaves the
		      // bitmap null, which callers treat as failure.
		      if(http.getResponseCode() == HttpURLConnection.HTTP_OK){
		        try {
		          is  = http.getInputStream();
		          bis = new BufferedInputStream(is, 8096);
		          loadTileBmp  = BitmapFactory.decodeStream(bis);
		        }
		        catch( OutOfMemoryError fne ) {
		          loadTileBmp = null ;
		        }
		        catch( IOException e ) {
		        }
		        if( bis != null) bis.close();
		        if( is != null) is.close() ;
		      }
		      if( http != null) http.disconnect();
		      // The saved file is always re-encoded as JPEG at quality 75, whatever format the
		      // server sent.
		      if(loadTileBmp!=null && isSave[0]){//[0] - Save
		        FileOutputStream out = new FileOutputStream(fileName);
		        loadTileBmp.compress(Bitmap.CompressFormat.JPEG, 75, out);
		        out.close();
		      }
		      // The 100 ms pause runs inside the task, so it also delays get() in the caller.
		      try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
	      }
		  }catch (IOException e) {
		  } catch (Exception e) {
		  }
			return null;
		}
  	
  }
}

/*
 * Wraps an EsriMap shapefile layer so it can be drawn on an Android canvas and its calibration
 * read. OpenMapFile loads the layer and caches its MapInfo, which LoadMapCalibration later copies
 * out. draw hands each frame to EsriMap, rendering into an off-screen bitmap when one exists. It
 * redraws only when the canvas size or the requested window changes, or when no copy is held.
 * close releases the bitmap, the layer and the cached info, leaving isMap false.
 */
package com.mellevia.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;

import com.mellevia.draw_view.DrawView;
import com.mellevia.esri.EsriMap;
import com.mellevia.structures.POINT2R;

public class MapVectorController {

    /**
     * These four fields are static, so every controller shares them. Each new controller
     * overwrites the folder and handler, and the window size recorded by one controller's draw is
     * seen by all of them.
     */
    private static String gsWorkingFolder = "";
    private static android.os.Handler uiHandler = null;
    private static int m_iMapWindowWidth = 0;
    private static int m_iMapWindowHeight = 0;
    private Context mContext = null;

    private EsriMap m_EsriMap = null;
    private MapInfo m_aInfo = null;
    private Bitmap gpScreenCopy = null;

    POINT2R m_WndMin = new POINT2R();
    POINT2R m_WndMax = new POINT2R();

    public MapVectorController(Context ctx, Handler uiThreadHandler, String sDir) {
        mContext = ctx;
        uiHandler = uiThreadHandler;
        gsWorkingFolder = sDir;
    }

    public boolean isMap(){
        return m_EsriMap != null;
    }

    /**
     * Only paths containing ".shp" are accepted, and sMapFile must not be null. The EsriMap is
     * created once and reused by later opens. On success a new MapInfo is cached and the
     * calibration result is returned. Any failure clears the cached info so LoadMapCalibration
     * reports false.
     */
    public boolean OpenMapFile(String sMapFile) {
        if (sMapFile.contains(".shp")) {
            if (m_EsriMap == null) {
                //инициализация, если еще не было
                m_EsriMap = new EsriMap();
            }
            if (m_EsriMap.openFile(mContext, sMapFile)) {
                m_aInfo =  new MapInfo();
                return m_EsriMap.getCalibration(m_aInfo);
            } else {
                m_aInfo = null;
                return false;
            }
        }
        m_aInfo = null;
        return false;
    }

    /**
     * Copies the info cached by the last successful OpenMapFile into the caller's object; with
     * none cached it returns false and leaves aInfo untouched.
     */
    public boolean LoadMapCalibration(MapInfo aInfo) {
        boolean bSuccess = false;
        if (m_aInfo != null) {
            aInfo.set(m_aInfo);
            bSuccess = true;
        }
        return bSuccess;
    }

    /**
     * The file name is only checked for being non-empty; the calibration always comes from the map
     * already open, not from szFileName.
     */
    public boolean LoadMapInfo(String szFileName, MapInfo aInfo) {
        if (szFileName != null && !szFileName.isEmpty() && m_EsriMap != null) {
            return m_EsriMap.getCalibration(aInfo);
        }
        return false;
    }

    /**
     * Returns the EsriMap draw result when it is positive and 0 otherwise; 0 is also returned when
     * the cached copy is shown.
     */
    public long draw(DrawView drawView, Canvas canvas, POINT2R WndMin, POINT2R WndMax){
        long lResult = 0;

        boolean bRedrawWindow = false;
        int iWidth = canvas.getWidth();
        int iHeight = canvas.getHeight();
        // A size change drops the cached copy, since its bitmap was sized for the old canvas, and
        // forces a full redraw.
        if ((m_iMapWindowWidth != iWidth)
                || (m_iMapWindowHeight != iHeight)) {
            m_iMapWindowWidth = iWidth;
            m_iMapWindowHeight = iHeight;
            cleanScreenCopy();
            bRedrawWindow = true;
        }
        if (!bRedrawWindow) {
            //размер окна не менялся - если запрос совпадает с экранной копией, рисуем её
            if (!m_WndMin.isEqual(WndMin) || !m_WndMax.isEqual(WndMax) || gpScreenCopy == null) {
                bRedrawWindow = true;
            } else {
                //рисуем копию и выходим
                lResult = 0;
                DrawScreenCopy(canvas);
                return lResult;
            }
        }
        //пересчитываем окно
        Canvas canvasToDraw = canvas;
        // A copy is cleared to transparent and drawn into so the next frame can reuse it; without
        // one, the map is drawn straight onto the caller's canvas.
        if (gpScreenCopy != null) {
            gpScreenCopy.eraseColor(Color.TRANSPARENT);
            canvasToDraw = new Canvas(gpScreenCopy);
        }
        if(m_EsriMap != null){
            lResult = m_EsriMap.draw(drawView, canvasToDraw, WndMin, WndMax);
        }
        // On failure the copy is not blitted, so a partly drawn bitmap never reaches the screen.
        if (lResult > 0) {
            //success
            if (gpScreenCopy != null) {
                DrawScreenCopy(canvas);
            }
            return lResult;
        }

        return 0;
    }

    public void close() {
        //release the screen copy
        cleanScreenCopy();

        //close esri map file
        if(m_EsriMap != null){
            m_EsriMap.close();
            m_EsriMap = null;
        }

        m_aInfo = null;
    }

    /**
     * Frees the bitmap and the map if the owner never called close; when this runs is up to the
     * garbage collector.
     */
    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * Both size getters return 0 while no map is open.
     */
    public int GetWidth(){
        if(m_EsriMap != null) {
            return m_EsriMap.GetWidth();
        } else {
            return 0;
        }
    }

    public int GetHeight(){
        if(m_EsriMap != null) {
            return m_EsriMap.GetHeight();
        } else {
            return 0;
        }
    }
    //***************//* private methods *//***************//

    private void cleanScreenCopy() {
        // recycle frees the pixel memory at once, and nulling the field stops draw from blitting a
        // recycled bitmap.
        if (gpScreenCopy != null) {
            gpScreenCopy.recycle();
            gpScreenCopy = null;
        }
    }
    //----------------------------------------------------------------------
    private void createScreenCopy() {
        // ARGB_8888 takes four bytes per pixel, so a 1080x1920 window needs about 8 MB. If
        // allocation fails, the field stays null and draw falls back to drawing straight onto the
        // canvas.
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        try {
            gpScreenCopy = Bitmap.createBitmap(m_iMapWindowWidth, m_iMapWindowHeight, conf);
        } catch (OutOfMemoryError e) {
            gpScreenCopy = null;
        }
    }

    private void DrawScreenCopy(Canvas canvas) {
        //draw to the canvas
        canvas.drawBitmap(gpScreenCopy, 0, 0, null);
    }

}

/*
 * Shows one map image, chosen in loadMap by file name: the bundled world map, a raster file
 * decoded whole or region by region, or a tile set (.nct) assembled from 256-pixel tiles into a
 * square block around the view center. For tile maps, MapTileTry passes each new center to
 * IsNeedToReLoad, which picks the block origin. CopyToTread then snapshots the numbers, and
 * MapTileCreate queues the tiles to draw, reusing the overlapping part of the old block. Queued
 * tiles are either loaded at once or left to a background thread that hands them to four AsyncTask
 * slots and reports to the Handler with messages 229 and 230. A later MapTileTry call copies the
 * finished block in through CopyFromTread, and DrawStretchedAngle scales, rotates and draws a
 * source rectangle of the current image onto a Canvas. Clean stops the thread and tasks before
 * recycling the bitmaps they use.
 */
package com.mellevia.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;

import com.mellevia.R;
import com.mellevia.tile.LoadTileData;
import com.mellevia.tile.TileData;
import com.mellevia.tile.TileDownload;
import com.mellevia.tile.TileFile;
import com.mellevia.tile.TileFileTools;
import com.mellevia.tile.TileLoad;
import com.mellevia.tile.TileTools;
import com.mellevia.utils.Flags;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class CUIRasterMap {
    /**
     * Capacity of the load list: 16 entries, enough for a full 4 × 4 block, the largest block
     * LoadTile tries to allocate.
     */
    private static final int MAX_RASTER_BLOCK_COUNT_ALL = 16;
    //--------------/*Переменные дл€ поддержки карт KOSMOS*/--------
    public static int RASTER_BLOCK_COUNT = 3;//количество тайлов в стороне блока
    //--------------/*Ѕлок данных дл€ поддержки TILE*/--------------
    public static int PHOTO_RASTER_BLOCK_LINE = 256 * RASTER_BLOCK_COUNT;//размер стороны блока

    /**
     * Path of the map file, or the marker "_WORLD_" that makes loadMap use the bundled world map
     * resource.
     */
    private String m_sFileName = "";

    /**
     * Tile set path; LoadTile replaces it with the folder name from TileFile.GetTileFolderName,
     * and MapTileCreate uses it to build tile file names.
     */
    private String t_sFolderPath = "";

    /**
     * Pixel size of the whole map; for tile maps it comes from the set's raster size and is
     * recomputed when IsNeedToReLoad extends an existing set.
     */
    private long m_lWidth = 0L;

    private long m_lHeight = 0L;

    /**
     * Source origin recorded by the last DrawStretchedAngle call, reset to 0 when the decoded
     * region had to be clamped at the top or left edge.
     */
    private int m_iRealStartX = 0;

    private int m_iRealStartY = 0;

    //--------------/*Ѕлок данных дл€ поддержки KOSMOS*/--------------
    //currents numbers(number of first rectangle in 3x3)
    private int m_iNumX = 0;

    /**
     * Together with m_iNumX, the top-left tile of the block now held in m_hBitmap; both are -1
     * from LoadTile until the first block is copied in.
     */
    private int m_iNumY = 0;
    //new numbers
    private int m_iNewNumX = 0;

    /**
     * Together with m_iNewNumX, the block origin IsNeedToReLoad chose for the next block.
     */
    private int m_iNewNumY = 0;
    //maximum numbers
    private int m_iNumXmax = 0;

    /**
     * Together with m_iNumXmax, the last tile number of the set on each axis, inclusive; it grows
     * when downloading extends the set.
     */
    private int m_iNumYmax = 0;

    /**
     * Center tile of the block currently shown, taken from the thread snapshot in CopyFromTread.
     */
    private int m_iCenterNumX = 0;

    private int m_iCenterNumY = 0;

    /**
     * Computed in CopyFromTread as (m_iNumX − set origin) × 256.
     */
    private int m_iMapRasterXStart = 0;//текущее смещение начала растра в начальной карте

    private int m_iMapRasterYStart = 0;
    //--------------/*Ѕлок данных дл€ поддержки TILE*/--------------
    private int m_iNewCenterNumX = 0;

    /**
     * Together with m_iNewCenterNumX, the center tile worked out from the latest center point,
     * after look-ahead and clamping.
     */
    private int m_iNewCenterNumY = 0;

    /**
     * Last center point in map pixels, kept to measure the step between calls; a value of 0 counts
     * as no previous point.
     */
    private int m_iCenterMapX = 0;

    private int m_iCenterMapY = 0;

    /**
     * Signed shift in tiles from the shown block origin to the new one; the Abs fields below hold
     * the magnitudes MapTileCreate compares against the block count.
     */
    private int m_iDeltaNumX = 0;

    private int m_iDeltaNumY = 0;

    private int m_iAbsDeltaNumX = 0;

    private int m_iAbsDeltaNumY = 0;

    /**
     * Number of queued tiles finished, failed or not; the thread treats the block as done once
     * this reaches t_loadTileCount.
     */
    private int m_loadTileCount = 0;

    /**
     * Ѕлок данных дл€ поддержки TILE в потоке.
     */
    private int t_iMaxHost = 4;//макс число обрашаемых хостов

    /**
     * Reset per data type from TileTools in MapTileCreate, as is t_iMaxHost above, which starts at
     * 4, the number of loader slots.
     */
    private int t_iUrlLoop = 2;//макс количество итераций при выборке тайла из хоста

    /**
     * Number of list entries filled by the last MapTileCreate; only this many entries from the
     * start of the list are loaded.
     */
    private int t_loadTileCount = 0;//дл€ контрол зкакчки

    /**
     * The t_ numbers are a snapshot taken by CopyToTread, so MapTileCreate works on fixed values
     * while the m_ numbers change with each new view.
     */
    private int t_iNumX = 0;//текущий номер тайла

    private int t_iNumY = 0;

    private int t_iCenterNumX = 0;

    private int t_iCenterNumY = 0;

    private int t_iNewNumX = 0;//новый номер тайла

    private int t_iNewNumY = 0;

    private int t_iDeltaNumX = 0;

    private int t_iDeltaNumY = 0;

    private int t_iAbsDeltaNumX = 0;//переноса тайла по горизонтали

    private int t_iAbsDeltaNumY = 0;//переноса тайла по вертикали
    //--------------/*Ѕлок данных ядра*/--------------
    //карты в которых будет происходить вцелом процесс
    private Bitmap m_hBitmap = null;

    /**
     * 256 × 256 bitmap allocated last in LoadTile; its successful allocation ends the block-size
     * loop there.
     */
    private Bitmap m_fileBitmap = null;

    /**
     * Block being assembled: m_tileCanvas wraps it, and every tile load draws into it before
     * CopyFromTread publishes it.
     */
    private Bitmap m_tileBitmap = null;

    //канвас сохран€ющий новое изображение
    private Canvas m_tileCanvas = null;

    private boolean m_bTILE = false;//признак что карта тайлова€

    private boolean m_bNetworkAvailable = false;

    private boolean m_bDownload = false;//признак загрузки из сети

    /**
     * Recomputed as download requested AND network available by the constructor,
     * setNetworkAvailable and setDownload; tiles are fetched by URL only when it is set.
     */
    private boolean m_bDownloadTile = false;//признак загрузки тайла из сети

    /**
     * Set by LoadTile for a set with no rows or columns, whose 4 × 4 frame then follows the view;
     * cleared when saveFromInternet starts.
     */
    private boolean m_bNew = false;

    private boolean m_bSave = false;

    private boolean m_bTileBorder = false;

    /**
     * Set by IsNeedToReLoad when the set's origin moved or its bounds grew, which forces a rebuild
     * even if the block origin didn't change.
     */
    private boolean m_bFromInternetNewData = false;

    /**
     * 			признак загрузки из файла.
     */
    private boolean m_bFileLoaded = false;//при первоначальной загрузке

    /**
     * True from the moment MapTileTry hands a reload to the thread until it copies the result in;
     * new centers are ignored meanwhile.
     */
    private boolean m_bTileLoading = false;// признак перезагрузки тайла

    /**
     * Set when a new block is ready (finishMozaic or CopyFromTread); MapTileTry returns it and
     * clears it, so each block is reported once.
     */
    private boolean m_bTileLoaded = false;

    /**
     * Set by the thread once it has built the load list for the current request; while set, the
     * thread keeps dispatching tiles until all are done.
     */
    private boolean t_bProcess = false; // процесс заполнени€ листа закачки

    /**
     * Request flag: MapTileTry sets it to ask the thread for a new block, and finishMozaic clears
     * it when the block is complete.
     */
    private boolean t_bGetMozaic = false;// процесс закачки

    /**
     * Busy flag per loader slot, set in the task's onPreExecute and cleared in its onPostExecute;
     * getTileFiles picks only slots whose flag is false.
     */
    private boolean[] m_bLoading = new boolean[4];

    // попытка загрузить изображение асинхронно
    private AsyncTask<?, ?, ?>[] tileLoaderAsync = new AsyncTask<?, ?, ?>[4];

    private TileTools tileTools = null;

    /**
     * Tile set description used by the main side; IsNeedToReLoad moves and grows it when
     * downloading.
     */
    private TileData m_TileInfo = null;// информаци€ о склейке главного потока

    /**
     * LoadTile points this at the same object as m_TileInfo, so changes IsNeedToReLoad makes to
     * the set are seen by MapTileCreate.
     */
    private TileData t_TileInfo = new TileData();//информаци€ о склейке дочернего потока заполнени€ ончь и коньца

    private Context m_Context = null;// контекст, необходимый дл€ работы с закачкой изображений

    private Handler m_handler = null;//пердаватель сообщений

    //-----------------/*поток закачки*/-----------------
    private Thread hGetMozaicThread = null;

    /**
     * Used only for raster files above 1500 × 1500 pixels; DrawStretchedAngle decodes the visible
     * region from it on each call.
     */
    private BitmapRegionDecoder m_decoder = null;

    /**
     * Stays open while m_decoder reads from it and is closed in Clean.
     */
    private FileInputStream mapFileStrim = null;

    /**
     * Reusable entries describing tiles to load; Clean and CloseMozaicProcesse empty it,
     * StartMozaicProcesse refills it, and MapTileCreate fails while it is empty.
     */
    private ArrayList<LoadTileData> m_loadTileList = new ArrayList<>();

    /**
     * Created on first need, when saving is switched on or a grown set must be written;
     * saveFromInternet uses it.
     */
    private TileDownload m_tileDownload = null;

    /**
     * Stores the flags only; nothing is loaded until loadMap is called.
     */
    public CUIRasterMap(Context context, Handler handler, String fileName, boolean bDownload, boolean bSave, boolean bNetworkAvailable, boolean bTileBorder) {
        this.m_sFileName = fileName;
        m_Context = context;
        m_handler = handler;

        m_bNetworkAvailable = bNetworkAvailable;
        m_bDownload = bDownload;
        m_bSave = bSave;
        m_bTileBorder = bTileBorder;
        m_bDownloadTile = (m_bDownload && m_bNetworkAvailable);
    }

    public void setNetworkAvailable(boolean bNetworkAvailable) {
        this.m_bNetworkAvailable = bNetworkAvailable;
        m_bDownloadTile = (m_bDownload && m_bNetworkAvailable);
    }

    public void setDownload(boolean bDownload) {
        this.m_bDownload = bDownload;
        m_bDownloadTile = (m_bDownload && m_bNetworkAvailable);
    }

    public void setTileBorder(boolean bTileBorder) {
        this.m_bTileBorder = bTileBorder;
    }

    /**
     * Copies the given data into this instance's own TileData, created on first use; if this runs
     * before loadMap, LoadTile finds m_TileInfo set and skips reading the tile file.
     */
    public void setTileData(TileData tileData) {
        if (m_TileInfo == null) {
            m_TileInfo = new TileData();
        }
        m_TileInfo.set(tileData);
    }

    /**
     * Only the switch from off to on does work. It creates the TileDownload for the tile folder
     * and rebuilds the whole block synchronously, so every tile in view goes through TileLoad with
     * saving on. It then copies the block in and writes the set through saveFromInternet. Any
     * other call just stores the flag.
     */
    public void setTileSave(boolean bSave) {
        if (m_bSave==false && bSave){
            m_bSave = true;
            if(m_tileDownload==null){
                m_tileDownload = new TileDownload();
                m_tileDownload.init(TileFileTools.getTileFolderFromTileFile(t_sFolderPath),m_TileInfo);
            }
            // the whole block, not the strip of the last move
            m_iDeltaNumX = m_iDeltaNumY = m_iAbsDeltaNumX = m_iAbsDeltaNumY = 0;
            CopyToTread();
            if (MapTileCreate(true)){
                CopyFromTread();
            }
            // get() blocks until the background save finishes; interruption or failure is ignored.
            try {
                new CUIRasterMap.saveFromInternet().execute().get();
            } catch (InterruptedException | ExecutionException e) {
            }
        }
        else{
            m_bSave = bSave;
        }
    }

    /**
     * Releases bitmaps, decoder, stream and thread if the object is collected without an explicit
     * Clean.
     */
    @Override
    protected void finalize() throws Throwable {
        Clean();
        super.finalize();
    }

    /**
     * «агрузка карты в пам€ть (десериализаци€)
     */
    public boolean loadMap() {
        // Returns true once an image, a region decoder or a tile block is ready; on any failure
        // the object is cleaned and false is returned.
        boolean bRet = true;
        // Needed so a second loadMap call doesn't keep the previous map's bitmaps, decoder, stream
        // or loader thread.
        Clean();/*ќбнул€ем данные ядра*/
        // inScaled = false keeps the resource at its stored pixel size instead of scaling it to
        // the screen density.
        if (this.m_sFileName.equals("_WORLD_")) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inScaled = false;
            this.m_hBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.world_map, opts);
            this.m_lWidth = m_hBitmap.getWidth();
            this.m_lHeight = m_hBitmap.getHeight();
        }
        else if (m_sFileName.contains(".nct")) {
            bRet = LoadTile(m_sFileName);
            this.m_bTILE = bRet;
        } else {
            try {
                mapFileStrim = new FileInputStream(this.m_sFileName);
                BufferedInputStream buf = new BufferedInputStream(mapFileStrim);
                buf.mark(1024 * 1024);//mArk max bound array
                Bitmap bmImg;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // With inJustDecodeBounds only the header is read: width and height land in opts,
                // and no pixels are allocated.
                opts.inJustDecodeBounds = true;
                bmImg = BitmapFactory.decodeStream(buf, null, opts);
                m_lWidth = opts.outWidth;
                m_lHeight = opts.outHeight;
                if (bmImg != null) {
                    bmImg.recycle();
                }
                bmImg = null;
                if (bmImg != null) {
                    bmImg.recycle();
                }
                bmImg = null;
                if (mapFileStrim != null) {
                    mapFileStrim.close();
                    mapFileStrim = null;
                }
                if (buf != null) {
                    buf.close();
                }
                buf = null;

                // The bounds pass consumed the first stream, so the file is opened again for the
                // real decode.
                mapFileStrim = new FileInputStream(this.m_sFileName);
                long size = m_lWidth * m_lHeight;

                // Images up to 1500 × 1500 = 2,250,000 pixels are decoded whole; for example, 2000
                // × 1000 = 2,000,000 still qualifies although one side exceeds 1500.
                if (size <= 1500 * 1500) {
                    BufferedInputStream buf1 = new BufferedInputStream(mapFileStrim);
                    m_hBitmap = BitmapFactory.decodeStream(buf1);
                    if (mapFileStrim != null) {
                        mapFileStrim.close();
                        mapFileStrim = null;
                    }
                    if (buf1 != null) {
                        buf1.close();
                    }
                    buf1 = null;
                } else {
                    // large images are decoded region by region
                    m_decoder = BitmapRegionDecoder.newInstance(mapFileStrim, false);
                }
            } catch (Exception e) {
            }
            // Exceptions in either path are swallowed; success is judged only by whether a bitmap
            // or a decoder now exists.
            if (m_hBitmap == null && m_decoder == null) {
                bRet = false;
            }
        }
        if (!bRet) {
            Clean();
            return false;
        }
        return true;
    }

    /**
     * ќбнул€ем данные дл€ поддержки KOSMOS
     */
    public synchronized void Clean() {
        // The loader thread and tasks are stopped first because they draw into m_tileCanvas and
        // read the load list; recycling the bitmaps under them would leave them using recycled
        // bitmaps.
        CloseMozaicProcesse();// нужно пробизить пооток чтобы он завершилс€
        if (m_hBitmap != null) {
            m_hBitmap.recycle();
            m_hBitmap = null;
        }
        if (m_decoder != null) {
            m_decoder.recycle();
            m_decoder = null;
        }
        if (mapFileStrim != null) {
            try {
                mapFileStrim.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mapFileStrim = null;
        }
        if (m_tileBitmap != null) {
            m_tileBitmap.recycle();
            m_tileBitmap = null;
        }
        if (m_fileBitmap != null) {
            m_fileBitmap.recycle();
            m_fileBitmap = null;
        }
        // The canvas wraps m_tileBitmap, which was just recycled, so it is dropped as well;
        // LoadTile creates a new one.
        m_tileCanvas = null;
    }

    /**
     * @return ширина активной карты.
     */
    public int GetWidth()//ширина активной карты
    {
        // For tile maps this is the set's raster width, which IsNeedToReLoad updates when
        // downloading extends an existing set.
        return (int) m_lWidth;
    }

    /**
     * @return высота активной карты.
     */
    public int GetHeight()//высота активной карты
    {
        return (int) m_lHeight;
    }


    public int GetRasterBlockCount() {
        return RASTER_BLOCK_COUNT;
    }

    /**
     * «агрузка тайловой карты
     *
     * @param sFileName имя папки
     *
     * @return true или false
     */
    private boolean LoadTile(String sFileName) {
        // Names containing ".TIL" are mapped to the tile path by TileFileTools; other names are
        // used as given.
        if (sFileName.contains(".TIL")) {
            t_sFolderPath = TileFileTools.getTileFileFromTileFolder(sFileName);
        } else {
            t_sFolderPath = sFileName;
        }
        // The description is read from the tile file only when setTileData hasn't already supplied
        // one.
        if (m_TileInfo == null) {
            m_TileInfo = new TileData();
            TileFile tFile = new TileFile(t_sFolderPath, true);
            if (!tFile.Load(m_TileInfo)) {
                return false;
            }
            tFile.Close();
        }
        // A set with no rows and no columns is treated as new and empty: it gets a 4 × 4 frame
        // that IsNeedToReLoad later moves to follow the view. A set narrower or shorter than the
        // current block count can't fill a block and is rejected.
        if (m_TileInfo.iColumnCount == 0 && m_TileInfo.iRowCount == 0) {
            m_TileInfo.iRowCount = 1 << 2;
            m_TileInfo.iColumnCount = 1 << 2;
            m_bNew = true;
        } else if (m_TileInfo.iColumnCount < RASTER_BLOCK_COUNT // размеры меньше
                || m_TileInfo.iRowCount < RASTER_BLOCK_COUNT) {
            return false;
        }
        // Shared object, not a copy: see t_TileInfo.
        t_TileInfo = m_TileInfo;
        m_lWidth = m_TileInfo.lRasterXSize;
        m_lHeight = m_TileInfo.lRasterYSize;
        // -1 means no block has been built yet: IsNeedToReLoad then reports a zero delta, and
        // MapTileCreate queues every tile.
        m_iNumX = -1;
        m_iNumY = -1;
        // Inclusive last tile numbers; for example, origin 100 with 10 columns gives 109.
        m_iNumXmax = m_TileInfo.iNumX + m_TileInfo.iColumnCount - 1;
        m_iNumYmax = m_TileInfo.iNumY + m_TileInfo.iRowCount - 1;
        // The loop tries blocks of 4, then 3, then 2 tiles per side (1024, 768 and 512 pixels) and
        // stops at the first size for which both block bitmaps and the 256 × 256 bitmap can be
        // allocated. An out-of-memory error at any step frees what was allocated and drops one
        // size. The count is static, so the chosen size applies to every instance.
        RASTER_BLOCK_COUNT = 3 + 2;//start size rasterblock count
        do{
            RASTER_BLOCK_COUNT--;
            PHOTO_RASTER_BLOCK_LINE = 256 * RASTER_BLOCK_COUNT;
            if (m_hBitmap==null){
                try{
                    m_hBitmap = Bitmap.createBitmap(PHOTO_RASTER_BLOCK_LINE, PHOTO_RASTER_BLOCK_LINE, Bitmap.Config.ARGB_8888);
                }
                catch (OutOfMemoryError e){
                    m_hBitmap = null;
                }
                if (m_hBitmap!=null){
                    try{
                        m_tileBitmap = Bitmap.createBitmap(PHOTO_RASTER_BLOCK_LINE, PHOTO_RASTER_BLOCK_LINE, Bitmap.Config.ARGB_8888);
                    }
                    catch (OutOfMemoryError e){
                        m_tileBitmap = null;
                        m_hBitmap.recycle();
                        m_hBitmap = null;
                    }
                    if (m_tileBitmap!=null){
                        try{
                            m_fileBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                        }
                        catch (OutOfMemoryError e){
                            m_fileBitmap = null;
                            Clean();
                        }
                    }
                }
            }
        }while (m_fileBitmap==null && RASTER_BLOCK_COUNT>=3);
        // A loop that ends at 2 tiles per side is rejected even if its allocations succeeded, so
        // the map fails to load.
        if (m_fileBitmap==null || RASTER_BLOCK_COUNT<3){
            Clean();
            return false;
        }
        // All tile drawing, from the thread's tasks and from getTileFilesDirect, goes through this
        // canvas onto m_tileBitmap.
        m_tileCanvas = new Canvas(m_tileBitmap);
        t_sFolderPath = TileFile.GetTileFolderName(t_sFolderPath);
        // Fills the 16-entry list and starts the background thread, which idles until MapTileTry
        // requests a block.
        StartMozaicProcesse();
        return true;
    }

    /**
     * Starts a thread only if none is running. It polls shared flags: a new request with no list
     * built yet makes it build the list. While t_bProcess is set it dispatches waiting tiles every
     * 50 ms until all are counted done; otherwise it sleeps 100 ms.
     */
    private void startMozaicTread() {
        if (hGetMozaicThread == null) {
            hGetMozaicThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop ends only when stopMozaicTread replaces the field; an interrupt
                    // just cuts a sleep short.
                    while (Thread.currentThread() == hGetMozaicThread) {
                        if (t_bGetMozaic && !t_bProcess) {// заполнение листа закачки
                            t_bProcess = true;
                            // With downloading off, direct is true and MapTileCreate draws the
                            // local tiles at once; with downloading on, it only fills the list and
                            // the tasks do the loading.
                            MapTileCreate(!m_bDownload); //можно рисовать тайы которые уже загружены
                            // Message 229 is sent only when at least one tile was queued for this
                            // block.
                            if (t_loadTileCount > 0)
                                m_handler.sendEmptyMessage(229);

                            if (!m_bDownload) { // если тайлы не грузим из сети
                                finishMozaic();
                            } else {
                                try {
                                    getTileFiles();
                                } catch (InterruptedException e) {
                                }
                            }
                        } else if (t_bProcess) { //заполнение уже готово, можно запускать закачку
                            // Tasks and getTileFilesDirect raise m_loadTileCount for each finished
                            // tile, failed or not, so this condition is reached once every
                            // dispatched tile has returned.
                            if (m_loadTileCount >= t_loadTileCount) { // если все гарузили
                                finishMozaic();
                            } else {
                                try {
                                    getTileFiles();
                                } catch (InterruptedException e) {
                                }
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                }
                            }

                        } else {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                            }
                        }
                    }

                    // On exit the list is emptied and all slots freed; CloseMozaicProcesse waits
                    // for this with join before anything refills the list.
                    clearMozaicTread();
                }

                // Clearing t_bGetMozaic and setting m_bTileLoaded is what the next MapTileTry call
                // checks before copying the block in; message 230 is sent to the handler at that
                // point.
                private void finishMozaic() {
                    t_bGetMozaic = false;
                    t_bProcess = false;
                    m_bTileLoaded = true;
                    m_handler.sendEmptyMessage(230);
                }

                // Walks the queued entries in order and gives each ready entry that isn't already
                // loading to the first free slot among the first t_iMaxHost. When every slot is
                // busy it returns at once; the thread calls it again after its 50 ms sleep, so the
                // remaining tiles wait for a slot.
                private void getTileFiles() throws InterruptedException {
                    if (!m_loadTileList.isEmpty()) {
                        for (int i = 0; i < t_loadTileCount; i++) {
                            try {
                                if (m_loadTileList.get(i).ready) {
                                    if (!m_loadTileList.get(i).loading) {
                                        boolean loaded = false;
                                        for (int j = 0; j < t_iMaxHost; j++) {
                                            if (m_bLoading[j]) continue;
                                            // Marked before the task starts, so a later pass
                                            // doesn't dispatch the same entry twice.
                                            m_loadTileList.get(i).loading = true;
                                            try {
                                                startLoadTileFile(i, j);
                                            } catch (InterruptedException e) {
                                            }
                                            loaded = true;
                                            break;
                                        }
                                        if (!loaded) {
                                            return; //если не смогли загрузить тогда пружаем цикл
                                        }
                                    }
                                }
                            } catch (IndexOutOfBoundsException e){

                            }
                        }
                    }
                }

                // Each slot number has its own task class, so a slot runs at most one task at a
                // time. A new task is created only if the slot's previous task isn't still
                // running. Numbers outside 0 to 3 start nothing.
                private void startLoadTileFile(int tileNumber, int processeNumber) throws InterruptedException {
                    switch (processeNumber) {
                        case 0:
                            if (tileLoaderAsync[0] == null || tileLoaderAsync[0].getStatus() != AsyncTask.Status.RUNNING) {
                                tileLoaderAsync[0] = new loadTileAsync_0().execute(tileNumber);
                            }
                            break;

                        case 1:
                            if (tileLoaderAsync[1] == null || tileLoaderAsync[1].getStatus() != AsyncTask.Status.RUNNING) {
                                tileLoaderAsync[1] = new loadTileAsync_1().execute(tileNumber);
                            }
                            break;

                        case 2:
                            if (tileLoaderAsync[2] == null || tileLoaderAsync[2].getStatus() != AsyncTask.Status.RUNNING) {
                                tileLoaderAsync[2] = new loadTileAsync_2().execute(tileNumber);
                            }
                            break;

                        case 3:
                            if (tileLoaderAsync[3] == null || tileLoaderAsync[3].getStatus() != AsyncTask.Status.RUNNING) {
                                tileLoaderAsync[3] = new loadTileAsync_3().execute(tileNumber);
                            }
                            break;

                        default:
                            break;
                    }
                }

                // The four task classes differ only in the slot flag they set and the number
                // passed to TileLoad. doInBackground builds its own LoadTileData from the list
                // entry and has TileLoad draw the tile onto m_tileCanvas. onPostExecute clears the
                // entry, counts it as done and frees the slot. A failed or thrown load still
                // counts, so the thread's completion check can't stall on it.
                class loadTileAsync_0 extends AsyncTask<Integer, String, Integer> {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        m_bLoading[0] = true;
                    }

                    @Override
                    protected Integer doInBackground(Integer... tileNumber) {
                        LoadTileData loadTileData = null;
                        try {
                            if (!m_loadTileList.isEmpty()) {
                                synchronized (m_loadTileList) {
                                    // Taken while holding the list lock, which MapTileCreate also
                                    // holds while it refills entries.
                                    loadTileData = new LoadTileData(m_loadTileList.get((int) tileNumber[0]));
                                } // загружаем один
                                TileLoad tileLoad = new TileLoad(m_handler, 1);
                                if (tileLoad.load(loadTileData, t_iUrlLoop, m_tileCanvas, m_Context, m_bDownloadTile, m_bSave, m_bTileBorder)) {
                                    return tileNumber[0];
                                }
                            }
                        } catch (RuntimeException e) {
                        }
                        return tileNumber[0];
                    }

                    @Override
                    protected void onPostExecute(Integer tileNumber) {
                        // If the list was emptied meanwhile, for example by clearMozaicTread, the
                        // result isn't counted and only the slot is freed.
                        if (!m_loadTileList.isEmpty()) {
                            m_loadTileList.get(tileNumber).clear();
                            m_loadTileCount++;
                        }
                        m_bLoading[0] = false;
                    }
                }
                // Same as loadTileAsync_0, for slot 1 with TileLoad number 2.
                class loadTileAsync_1 extends AsyncTask<Integer, String, Integer> {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        m_bLoading[1] = true;
                    }

                    @Override
                    protected Integer doInBackground(Integer... tileNumber) {
                        LoadTileData loadTileData = null;
                        try {
                            if (!m_loadTileList.isEmpty()) {
                                synchronized (m_loadTileList) {
                                    loadTileData = new LoadTileData(m_loadTileList.get((int) tileNumber[0]));
                                }
                                TileLoad tileLoad = new TileLoad(m_handler, 2);
                                // загружаем один
                                if (tileLoad.load(loadTileData, t_iUrlLoop, m_tileCanvas, m_Context, m_bDownloadTile, m_bSave, m_bTileBorder)) {
                                    return tileNumber[0];
                                }
                            }
                        } catch (RuntimeException e) {
                        }
                        return tileNumber[0];
                    }

                    @Override
                    protected void onPostExecute(Integer tileNumber) {
                        if (!m_loadTileList.isEmpty()) {
                            m_loadTileList.get(tileNumber).clear();
                            m_loadTileCount++;
                        }
                        m_bLoading[1] = false;
                    }
                }
                // Same as loadTileAsync_0, for slot 2 with TileLoad number 3.
                class loadTileAsync_2 extends AsyncTask<Integer, String, Integer> {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        m_bLoading[2] = true;
                    }

                    @Override
                    protected Integer doInBackground(Integer... tileNumber) {
                        LoadTileData loadTileData = null;
                        try {
                            if (!m_loadTileList.isEmpty()) {
                                synchronized (m_loadTileList) {
                                    loadTileData = new LoadTileData(m_loadTileList.get((int) tileNumber[0]));
                                }
                                TileLoad tileLoad = new TileLoad(m_handler, 3);
                                // загружаем один
                                if (tileLoad.load(loadTileData, t_iUrlLoop, m_tileCanvas, m_Context, m_bDownloadTile, m_bSave, m_bTileBorder)) {
                                    return tileNumber[0];
                                }
                            }
                        } catch (RuntimeException e) {
                        }
                        return tileNumber[0];
                    }

                    @Override
                    protected void onPostExecute(Integer tileNumber) {
                        if (!m_loadTileList.isEmpty()) {
                            m_loadTileList.get(tileNumber).clear();
                            m_loadTileCount++;
                        }
                        m_bLoading[2] = false;
                    }
                }
                // Same as loadTileAsync_0, for slot 3 with TileLoad number 4.
                class loadTileAsync_3 extends AsyncTask<Integer, String, Integer> {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        m_bLoading[3] = true;
                    }

                    @Override
                    protected Integer doInBackground(Integer... tileNumber) {
                        LoadTileData loadTileData = null;
                        try {
                            if (!m_loadTileList.isEmpty()) {
                                synchronized (m_loadTileList) {
                                    loadTileData = new LoadTileData(m_loadTileList.get((int) tileNumber[0]));
                                }
                                TileLoad tileLoad = new TileLoad(m_handler, 4);
                                // загружаем один
                                if (tileLoad.load(loadTileData, t_iUrlLoop, m_tileCanvas, m_Context, m_bDownloadTile, m_bSave, m_bTileBorder)) {
                                    return tileNumber[0];
                                }
                            }
                        } catch (RuntimeException e) {
                        }
                        return tileNumber[0];
                    }

                    @Override
                    protected void onPostExecute(Integer tileNumber) {
                        if (!m_loadTileList.isEmpty()) {
                            m_loadTileList.get(tileNumber).clear();
                            m_loadTileCount++;
                        }
                        m_bLoading[3] = false;
                    }
                }

            });
            hGetMozaicThread.start();
        }
    }

    /**
     * After this, MapTileCreate returns false until StartMozaicProcesse refills the list.
     */
    private void clearMozaicTread() {
        if (!m_loadTileList.isEmpty()) {
            for (LoadTileData loadTileData : m_loadTileList) {
                loadTileData.clear();
            }
            m_loadTileList.clear();
        }
        m_bLoading[3] = false;
        m_bLoading[2] = false;
        m_bLoading[1] = false;
        m_bLoading[0] = false;
    }

    /**
     * Nulling the field first is what ends the thread's loop; the interrupt wakes the thread from
     * a sleep so it sees this promptly.
     */
    private synchronized void stopMozaicTread() {
        if (hGetMozaicThread != null) {
            Thread moribund = hGetMozaicThread;
            hGetMozaicThread = null;
            moribund.interrupt(); //Discards the thread
        }
    }

    /**
     * @return признак того что карта тайлова€.
     */
    public boolean IsMapTile()//признак того что карта тайлова€
    {
        return m_bTILE;
    }

    /**
     * @return данные о карте.
     */
    public TileData getTileData() {
        return m_TileInfo;
    }

    public boolean IsDownload() {
        return this.m_bDownload;
    }

    public int GetTileFileLayer() {
        // Precondition: m_TileInfo is set, either by loadMap of a tile map or by setTileData; the
        // same holds for the getters below that read it.
        return m_TileInfo.iLayer;
    }

    public int GetTileFileDataTipe() {
        return m_TileInfo.iDataTipe;
    }

    /**
     * @return размер стороны блока
     */
    public int GetTileRasterBlockLine()//размер стороны блока
    {
        return PHOTO_RASTER_BLOCK_LINE;
    }

    /**
     * @return m_iNumX
     */
    public int GetTileCurrentNumX()//m_iNumX
    {
        // -1 before the first block is copied in.
        return m_iNumX;
    }

    /**
     * @return m_iNumY
     */
    public int GetTileCurrentNumY()//m_iNumY
    {
        return m_iNumY;
    }

    /**
     * @return column count
     */
    public int GetTileColumn()//column count
    {
        return m_TileInfo.iColumnCount;
    }

    /**
     * @return row count
     */
    public int GetTileRow()// оличество строк
    {
        return m_TileInfo.iRowCount;
    }

    /**
     * @return X координата в начальной карте
     */
    public int GetTileMapRasterXStart()//X координата в начальной карте
    {
        // Updated only by CopyFromTread, so during a pending reload it still describes the block
        // on screen.
        return m_iMapRasterXStart;
    }

    /**
     * @return Y координата в начальной карте
     */
    public int GetTileMapRasterYStart()//Y координата в начальной карте
    {
        return m_iMapRasterYStart;
    }

    /**
     * Must run after IsNeedToReLoad and before MapTileCreate, which reads only the t_ copies; this
     * lets the main fields change while the thread builds the block.
     */
    private void CopyToTread() {
        t_iCenterNumX = m_iNewCenterNumX;
        t_iCenterNumY = m_iNewCenterNumY;
        t_iNumX = m_iNumX;
        t_iNumY = m_iNumY;
        t_iNewNumX = m_iNewNumX;
        t_iNewNumY = m_iNewNumY;
        t_iDeltaNumX = m_iDeltaNumX;
        t_iDeltaNumY = m_iDeltaNumY;
        t_iAbsDeltaNumX = m_iAbsDeltaNumX;
        t_iAbsDeltaNumY = m_iAbsDeltaNumY;
    }

    /**
     * Publishes a finished block. m_hBitmap gets its own copy of m_tileBitmap, so the next build
     * can draw into m_tileBitmap without disturbing what is shown; if that copy runs out of
     * memory, both fields share one bitmap. The snapshot numbers become current and the map offset
     * is recomputed; for example, block origin 103 with set origin 100 gives 768.
     */
    private synchronized void CopyFromTread() {//после завершени€ заполнени€ тайла
        if (this.m_tileBitmap != null) {//куда
            try {
                m_hBitmap = Bitmap.createBitmap(m_tileBitmap);
            } catch (OutOfMemoryError e) {
                m_hBitmap = m_tileBitmap;
            }
            m_iCenterNumX = t_iCenterNumX;
            m_iCenterNumY = t_iCenterNumY;
            m_iNumX = t_iNewNumX;
            m_iNumY = t_iNewNumY;
            m_iMapRasterXStart = (int) ((m_iNumX - m_TileInfo.iNumX) * 256L);
            m_iMapRasterYStart = (int) ((m_iNumY - m_TileInfo.iNumY) * 256L);
            // Once this is set, MapTileTry hands later reloads to the thread instead of building
            // them synchronously.
            m_bFileLoaded = true;
            m_bTileLoaded = true;
        }
    }

    /**
     * Given the view center in map pixels, picks the new block origin, keeps the block inside the
     * set or grows the set, and stores the tile shift from the current block. Returns true when
     * the block must be rebuilt.
     */
    private boolean IsNeedToReLoad(int iCenterMapX, int iCenterMapY) {
        int iDeltaX = 0;
        int iDeltaY = 0;
        // Only when a previous center exists (m_iCenterMapX > 0) is the step old − new measured on
        // both axes; otherwise it stays 0.
        if (m_iCenterMapX > 0) {
            iDeltaX = m_iCenterMapX - iCenterMapX;
            iDeltaY = m_iCenterMapY - iCenterMapY;
        }
        // Center tile = set origin + pixels / 256; for example, origin 100 and x = 700 give tile
        // 102.
        m_iNewCenterNumX = (int) (m_TileInfo.iNumX + iCenterMapX / 256L);
        m_iNewCenterNumY = (int) (m_TileInfo.iNumY + iCenterMapY / 256L);
        // если перешли на новую плитку
        if (m_iNewCenterNumX != m_iCenterNumX) {
            // если другие координаты не изменились, то вы€вл€ем точку вход€ в плитку
            // с точкой вошедшей по X - это точка выходит по y
            if (m_iNewCenterNumY == m_iCenterNumY)
                m_iNewCenterNumY = (int) (m_TileInfo.iNumY + (iCenterMapY - iDeltaY) / 256L);
        } else {
            // Both branches re-evaluate the unchanged axis when only one axis moved into a new
            // tile, using new − (old − new), one step further along the move. Here, if only Y
            // changed tile, x moving from 500 to 510 is tested at 520, still tile 2 past the
            // origin.
            if (m_iNewCenterNumY != m_iCenterNumY) {
                m_iNewCenterNumX = (int) (m_TileInfo.iNumX + (iCenterMapX - iDeltaX) / 256L);
            }
        }
        // Kept to measure the step on the next call.
        m_iCenterMapX = iCenterMapX;
        m_iCenterMapY = iCenterMapY;

        // The block starts one tile before the center, so the center tile sits in the second
        // column and row.
        m_iNewNumX = m_iNewCenterNumX - 1;
        m_iNewNumY = m_iNewCenterNumY - 1;

        m_bFromInternetNewData = false;
        // Without download, the block is clamped inside the set. On the low side the origin moves
        // up to the set origin. On the high side, with a set of 100 to 109, 3 tiles and origin
        // 108, iVar = 108 − 106 − 1 = 1, so the origin becomes 107 and the block ends at 109.
        if (!m_bDownload) {
            if (m_iNewNumX < m_TileInfo.iNumX) {
                m_iNewNumX = m_TileInfo.iNumX;
                m_iNewCenterNumX = m_iNewCenterNumX + 1;
            } else if ((m_iNewNumX + RASTER_BLOCK_COUNT) > m_iNumXmax) {
                int iVar = m_iNewNumX - (m_iNumXmax - RASTER_BLOCK_COUNT) - 1;
                m_iNewNumX -= iVar;
                m_iNewCenterNumX -= iVar;
            }
            if (m_iNewNumY < m_TileInfo.iNumY) {
                m_iNewNumY = m_TileInfo.iNumY;
                m_iNewCenterNumY = m_iNewCenterNumY + 1;
            } else if ((m_iNewNumY + RASTER_BLOCK_COUNT) > m_iNumYmax) {
                int iVar = m_iNewNumY - (m_iNumYmax - RASTER_BLOCK_COUNT) - 1;
                m_iNewNumY -= iVar;
                m_iNewCenterNumY -= iVar;
            }
        } else {
            // A new set moves its whole 4 × 4 frame to the block origin. An existing set only
            // grows: its origin lowers, or its inclusive maximum rises to origin + block count.
            // Any such change flags new data.
            if (m_bNew) {
                if (m_TileInfo.iNumX != m_iNewNumX || m_TileInfo.iNumY != m_iNewNumY) {
                    m_bFromInternetNewData = true;
                }
                m_TileInfo.iNumX = m_iNewNumX;
                m_TileInfo.iNumY = m_iNewNumY;
                m_iNumXmax = m_TileInfo.iNumX + m_TileInfo.iColumnCount - 1;
                m_iNumYmax = m_TileInfo.iNumY + m_TileInfo.iRowCount - 1;
            } else {
                if (m_iNewNumX < m_TileInfo.iNumX) {
                    m_TileInfo.iNumX = m_iNewNumX;
                    m_bFromInternetNewData = true;
                } else {
                    if ((m_iNewNumX + RASTER_BLOCK_COUNT) > m_iNumXmax) {
                        m_iNumXmax = m_iNewNumX + RASTER_BLOCK_COUNT;
                        m_bFromInternetNewData = true;
                    }
                }
                if (m_iNewNumY < m_TileInfo.iNumY) {
                    m_TileInfo.iNumY = m_iNewNumY;
                    m_bFromInternetNewData = true;
                } else {
                    if ((m_iNewNumY + RASTER_BLOCK_COUNT) > m_iNumYmax) {
                        m_iNumYmax = m_iNewNumY + RASTER_BLOCK_COUNT;
                        m_bFromInternetNewData = true;
                    }
                }
            }
            if (m_bFromInternetNewData) {
                // For an existing set, the column and row counts and the raster size are
                // recomputed from the grown bounds.
                if (!m_bNew) {
                    m_TileInfo.iColumnCount = m_iNumXmax - m_TileInfo.iNumX;
                    m_TileInfo.iRowCount = m_iNumYmax - m_TileInfo.iNumY;
                    m_TileInfo.lRasterXSize = m_lWidth = 256L * m_TileInfo.iColumnCount++;
                    m_TileInfo.lRasterYSize = m_lHeight = 256L * m_TileInfo.iRowCount++;
                }
                // перезаписать файл
                if (m_bSave) {
                    // With saving on, the grown set is written through saveFromInternet, and get()
                    // waits for the write to finish.
                    if (m_tileDownload == null) {
                        m_tileDownload = new TileDownload();
                        m_tileDownload.init(TileFileTools.getTileFolderFromTileFile(t_sFolderPath), m_TileInfo);
                    }
                    try {
                        new CUIRasterMap.saveFromInternet().execute().get();
                    } catch (InterruptedException | ExecutionException e) {
                    }
                }
            }
        }
        // Deltas are measured only against an existing block; with m_iNumX at -1 they stay 0.
        if (m_iNumX >= 0) {
            m_iDeltaNumX = m_iNewNumX - m_iNumX;
            m_iDeltaNumY = m_iNewNumY - m_iNumY;
        } else {
            m_iDeltaNumX = m_iDeltaNumY = 0;
        }
        m_iAbsDeltaNumX = Math.abs(m_iDeltaNumX);
        m_iAbsDeltaNumY = Math.abs(m_iDeltaNumY);
        return m_iNumX != m_iNewNumX || m_iNumY != m_iNewNumY || m_bFromInternetNewData;
    }

    /**
     * Builds and publishes the first block synchronously on the caller's thread; once
     * m_bFileLoaded is set, it returns at once.
     */
    public void FirstLoadTile(int iCenterMapX, int iCenterMapY, boolean load) {
        if (m_bFileLoaded) {
            return;
        }
        IsNeedToReLoad(iCenterMapX, iCenterMapY);
        CopyToTread();
        if (MapTileCreate(true)){
            CopyFromTread();
        }
    }

    /**
     * True between the thread finishing a requested block and MapTileTry copying that block in.
     */
    public synchronized boolean IsTileReloaded() // перерисовать карту, если готова
    {
        return m_bTileLoading && !t_bGetMozaic;
    }

    /**
     * Called for each new view. While a reload is pending, it only checks whether the thread has
     * finished and then copies the block in; otherwise it asks IsNeedToReLoad whether the block
     * must change. The first block is built synchronously, and later ones are handed to the thread
     * by setting the request flags. Returns whether a new block was published since the last call
     * and clears that flag.
     */
    public boolean MapTileTry(int iCenterMapX, int iCenterMapY, int iMapBmpStartX, int iMapBmpStartY, int iMapBmpWidth, int iMapBmpHeight) {
        boolean bRet = true;

        if (m_bTileLoading) {
            // ѕытаюсь перерисовать изображение в буфере (поток закачки завершил работу и можно идти дальше)
            if (!t_bGetMozaic && m_bTileLoaded) {
                CopyFromTread();
                m_bTileLoading = false;
            }
        } else {
            if (IsNeedToReLoad(iCenterMapX, iCenterMapY)) {
                CopyToTread();
                if (!m_bFileLoaded) {
                    if (MapTileCreate(true)){
                        CopyFromTread();
                        // The synchronous first build returns true here; clearing the flag keeps
                        // the next call from reporting the same block again.
                        m_bTileLoaded = false;
                        return bRet;
                    }
                    return false;
                } else {
                    // Clearing t_bProcess makes the thread build the load list on its next pass.
                    m_bTileLoading = true; // начали перезагрузку (действие)
                    t_bGetMozaic = true;
                    t_bProcess = false;
                }
            }
        }
        int iX = iMapBmpStartX - m_iMapRasterXStart;
        if (iX < 0) {
            iX = m_iMapRasterXStart;
        } else {
            iX += iMapBmpWidth;
            if (iX > PHOTO_RASTER_BLOCK_LINE) {
                iX = iMapBmpStartX - (iX - PHOTO_RASTER_BLOCK_LINE);
            }
        }

        int iY = iMapBmpStartY - m_iMapRasterYStart;
        if (iY < 0) {
            iY = m_iMapRasterYStart;
        } else {
            iY += iMapBmpHeight;
            if (iY > PHOTO_RASTER_BLOCK_LINE) {
                iY = iMapBmpStartY - (iY - PHOTO_RASTER_BLOCK_LINE);
            }
        }
        bRet = m_bTileLoaded;
        m_bTileLoaded = false;
        return bRet;
    }

    /**
     * Stops and joins any previous thread first, so its exit clean-up can't empty the list
     * refilled here. It then creates 16 empty entries and starts a fresh thread with the request
     * flags cleared.
     */
    private void StartMozaicProcesse() {
        CloseMozaicProcesse();
        if (m_loadTileList.isEmpty()) {
            for (int i = 0; i < MAX_RASTER_BLOCK_COUNT_ALL; i++) {
                LoadTileData loadTileData = new LoadTileData();
                m_loadTileList.add(loadTileData);
            }
        }
        if (hGetMozaicThread == null) {
            t_bGetMozaic = false;
            t_bProcess = false;
            startMozaicTread();
        }
    }

    /**
     * Cancels all four tasks with interruption, stops the thread and waits for it to exit, then
     * clears the flags and the list. Resetting m_bTileLoading stops MapTileTry from waiting for a
     * block that won't arrive.
     */
    private void CloseMozaicProcesse() {
        for (int i = 0; i < tileLoaderAsync.length; i++) {
            if (tileLoaderAsync[i] != null) {
                tileLoaderAsync[i].cancel(true);
            }
        }
        if (hGetMozaicThread != null) {//закрыть локальный поток
            Thread moribund = hGetMozaicThread;
            stopMozaicTread();
            try {
                moribund.join();
            } catch (InterruptedException e) {
            }
            t_bGetMozaic = false;
            t_bProcess = false;//если процесс продолжаетс€
        }
        clearMozaicTread(); //очищаем списоких
        m_bTileLoading = false;
    }

    /**
     * —оздание вспомогательной информации дл€ работы с тайлами.
     *
     * @param direct признак статеьи данных сразу
     *
     * @return true или false
     */
    private boolean MapTileCreate(boolean direct) { // заполнение листа закачки
        // Fills the load list for the block in the t_ snapshot. If a previous block exists and
        // moved by fewer tiles than the block count on each axis, the overlapping part of
        // m_hBitmap is drawn onto m_tileCanvas at its new place and only the exposed strips are
        // queued; otherwise every tile is queued. With direct set, queued tiles are loaded at
        // once. Returns false if the list is empty, an entry index runs past its end, or a null is
        // hit.
        if (tileTools == null) {
            tileTools = new TileTools();
        }
        int iNumX_Start = t_iNumX;
        int iNumY_StartX = t_iNumY;
        int iNumY_Start = t_iNumY;
        int iNumX_End = t_iNumX + RASTER_BLOCK_COUNT - 1;
        int iNumY_End = t_iNumY + RASTER_BLOCK_COUNT - 1;
        int iDeltaX = PHOTO_RASTER_BLOCK_LINE;
        int iDeltaY = PHOTO_RASTER_BLOCK_LINE;
        int xSource = 0;
        int ySource = 0;
        int xDest = 0;
        int yDest = 0;
        int iX_Start = 0;
        int iY_Start = 0;
        boolean bCopy = false;

        t_loadTileCount = 0;
        m_loadTileCount = 0;
        // No previous block (origin -1), or a shift of a whole block or more, leaves bCopy false,
        // so every tile is queued.
        if (t_iNumX < 0 || t_iNumY < 0
                || t_iAbsDeltaNumX >= RASTER_BLOCK_COUNT
                || t_iAbsDeltaNumY >= RASTER_BLOCK_COUNT
                || t_iAbsDeltaNumX >= RASTER_BLOCK_COUNT) {
        } else {
            // Left move, with a 3-tile block (768 px) and delta -1: the kept 512 px from x = 0 are
            // drawn at x = 256, and only the new origin column is queued, at x = 0.
            if (t_iDeltaNumX < 0) {
                iNumX_Start = t_iNewNumX;
                iNumX_End = t_iNumX - 1;
                iX_Start = 0;
                xSource = iX_Start;
                xDest = (int) (t_iAbsDeltaNumX * 256L);
                iDeltaX = PHOTO_RASTER_BLOCK_LINE - xDest;
                bCopy = true;
            } else if (t_iDeltaNumX > 0) {
                iNumX_End = t_iNewNumX + RASTER_BLOCK_COUNT - 1;
                iNumX_Start = iNumX_End - t_iDeltaNumX + 1;
                xSource = (int) (t_iDeltaNumX * 256L);
                xDest = 0;
                iX_Start = PHOTO_RASTER_BLOCK_LINE - xSource;
                iDeltaX = iX_Start;
                bCopy = true;
            }

            // Rows follow the same scheme as columns. iNumY_StartX marks the first row kept from
            // the old block: after the new top rows, or at the new origin when new rows appear at
            // the bottom. This way the X strip covers only kept rows, and corner tiles already
            // queued with the Y strip aren't queued twice.
            if (t_iAbsDeltaNumY < RASTER_BLOCK_COUNT) {
                if (t_iDeltaNumY < 0) {
                    iNumY_Start = t_iNewNumY;
                    iNumY_StartX = t_iNewNumY - t_iDeltaNumY;
                    iNumY_End = t_iNumY - 1;
                    iY_Start = 0;
                    ySource = iY_Start;
                    yDest = (int) (t_iAbsDeltaNumY * 256L);
                    iDeltaY = PHOTO_RASTER_BLOCK_LINE - yDest;
                    bCopy = true;
                } else if (t_iDeltaNumY > 0) {
                    iNumY_End = t_iNewNumY + RASTER_BLOCK_COUNT - 1;
                    iNumY_Start = iNumY_End - t_iDeltaNumY + 1;
                    iNumY_StartX = t_iNewNumY;
                    ySource = (int) (t_iDeltaNumY * 256L);
                    yDest = 0;
                    iY_Start = PHOTO_RASTER_BLOCK_LINE - ySource;
                    iDeltaY = iY_Start;
                    bCopy = true;
                }
            } else {
                bCopy = false;
            }
        }
        if (m_loadTileList.isEmpty()) {
            return false;
        }

        synchronized (m_loadTileList) {
            try {
                if (m_tileCanvas != null) {
                    // Sets up TileTools to name files and URLs for this layer and data type; the
                    // last flag is on only when tiles are both downloaded and saved.
                    tileTools.initBlockFileNameLoop(
                            t_sFolderPath,
                            t_TileInfo.iLayer,
                            t_TileInfo.iDataTipe,
                            t_TileInfo.iTileNameTipe,
                            m_bSave && m_bDownloadTile);
                    // The URL retry count and the number of parallel slots depend on the data
                    // type.
                    t_iUrlLoop = TileTools.GetUrlLoop(t_TileInfo.iDataTipe);
                    t_iMaxHost = TileTools.GetMaxHost(t_TileInfo.iDataTipe);
                    Bitmap bmp = null;
                    if (bCopy) {
                        try {
                            // Copy of the overlapping part of the shown block; if it can't be
                            // allocated, the else branch below queues the whole block instead.
                            bmp = Bitmap.createBitmap(m_hBitmap, xSource, ySource, iDeltaX, iDeltaY);
                        } catch (OutOfMemoryError e) {
                        }
                    }
                    if (bmp != null) {
                        m_tileCanvas.drawBitmap(bmp, xDest, yDest, null);
                        bmp.recycle();
                        bmp = null;
                        if (t_iDeltaNumY != 0) {
                            // Y strip: full rows of the new block starting at iY_Start. For a
                            // downward move of 1 in a 3-tile block, that is one row at y = 512
                            // with all 3 columns.
                            int iY = iY_Start;
                            for (int i = iNumY_Start; i <= iNumY_End; i++) {
                                int iX = 0;
                                for (int j = 0, iNx = t_iNewNumX; j < RASTER_BLOCK_COUNT; j++, iNx++) {
                                    try {
                                        m_loadTileList.get(t_loadTileCount).init(
                                                iX, iY, tileTools.GetBlockFileNameLoop(iNx, i),
                                                m_bDownloadTile ? tileTools.GetBlockUrlLoop(iNx, i) : "");
                                    } catch (IndexOutOfBoundsException e) {
                                        return false;
                                    }
                                    iX += 256;
                                    t_loadTileCount++;
                                }
                                iY += 256;
                            }
                        }
                        if (t_iDeltaNumX != 0) {
                            // X strip: only the kept rows, count − |ΔY| of them, starting at
                            // yDest, the same offset the copied part was drawn at.
                            int iY = yDest;
                            int iDy = RASTER_BLOCK_COUNT + iNumY_StartX - t_iAbsDeltaNumY;
                            for (int i = iNumY_StartX; i < iDy; i++) {
                                int iX = iX_Start;
                                for (int j = iNumX_Start; j <= iNumX_End; j++) {
                                    try {
                                        m_loadTileList.get(t_loadTileCount).init(
                                                iX, iY, tileTools.GetBlockFileNameLoop(j, i),
                                                m_bDownloadTile ? tileTools.GetBlockUrlLoop(j, i) : "");
                                    } catch (IndexOutOfBoundsException e) {
                                        return false;
                                    }
                                    iX += 256;
                                    t_loadTileCount++;
                                }
                                iY += 256;
                            }
                        }
                    } else { // заполн€ем весь массив закачки
                        // Tile (row i, column j) of the block goes at (256j, 256i), giving 9
                        // entries for 3 × 3 and 16 for 4 × 4, the list's full size.
                        int iY = 0;
                        for (int i = 0; i < RASTER_BLOCK_COUNT; i++) {
                            int iX = 0;
                            for (int j = 0; j < RASTER_BLOCK_COUNT; j++) {
                                try {
                                    m_loadTileList.get(t_loadTileCount).init(
                                            iX, iY, tileTools.GetBlockFileNameLoop(t_iNewNumX + j, t_iNewNumY + i),
                                            m_bDownloadTile ? tileTools.GetBlockUrlLoop(t_iNewNumX + j, t_iNewNumY + i) : "");
                                } catch (IndexOutOfBoundsException e) {
                                    return false;
                                }
                                iX += 256;
                                t_loadTileCount++;
                            }
                            iY += 256;
                        }
                    }
                }
                // если тайлы есть то загружаем их
                if (t_loadTileCount > 0 && direct)
                    getTileFilesDirect(); //можно рисовать тайы которые уже загружены

            } catch (NullPointerException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Loads every ready queued tile in turn on the calling thread through one TileLoad. It then
     * sets m_loadTileCount to t_loadTileCount, so the thread sees the block as complete.
     */
    private void getTileFilesDirect() {
        if (!m_loadTileList.isEmpty()) {
            TileLoad tileLoad = new TileLoad(m_handler, 1);
            for (int i = 0; i < t_loadTileCount; i++) {
                if (m_loadTileList.get(i).ready) {
					tileLoad.load(m_loadTileList.get(i), t_iUrlLoop,
                            m_tileCanvas, m_Context, m_bDownloadTile, m_bSave, m_bTileBorder);
                    m_loadTileList.get(i).clear();
                    m_loadTileCount++;

                }
            }
            m_loadTileCount = t_loadTileCount;
        }
    }

    /**
     * ѕоказать карту на заданной подложке.
     */
    public boolean DrawStretchedAngle(Canvas canvas, Bitmap copyBmp, float curScale, int srcx, int srcy, int srcw, int srch, int rotation) {
        // Scales by curScale, then rotates by the angle Flags gives for the rotation code (only
        // angles above 0 are applied). It then draws the srcx, srcy, srcw × srch part of the
        // current image at 0, 0. Returns false if the region can't be decoded or the transformed
        // bitmap can't be made.
        boolean bRet = true;
        Matrix matrix = new Matrix();
        if (curScale != 1.0f) {
            matrix.postScale(curScale, curScale);
        }
        float angle = Flags.getMapRotationAngle(rotation);
        if (angle > 0.0f) {
            matrix.postRotate(angle);
        }

        m_iRealStartX = srcx;
        m_iRealStartY = srcy;

        // For large files only the needed region is decoded into m_hBitmap on each draw, and the
        // previous region is recycled first.
        if (m_decoder != null) {
            //free previosly decoded bitmap
            if (this.m_hBitmap != null) {
                m_hBitmap.recycle();
                m_hBitmap = null;
            }
            int srcx2 = srcx + srcw;
            int srcy2 = srcy + srch;
            int dx = 0;
            int dy = 0;

            // The shorter side is widened to match the longer one, half on each side, rounding up.
            // For 800 × 1200, dx = 200, so x spans srcx − 200 to srcx + 1000; dx then holds where
            // the requested rectangle starts inside the decoded region.
            if (srcw < srch) {
                dx = ((srch - srcw) + 1) >> 1;
                srcx -= dx;
                srcx2 += dx;
                // Past the left edge, the widened span is moved right by dx, so it starts at the
                // original srcx and the requested part begins at 0. Past the right edge, it is
                // moved left by the overflow, and dx grows by the same amount to keep the
                // requested part in place.
                if (srcx < 0) {
                    srcx += dx;
                    srcx2 += dx;
                    if (rotation == 3 || rotation == 1) {
                        m_iRealStartX = srcx;
                    }
                    dx = 0;
                } else if (srcx2 > m_lWidth) {
                    int delta = (int) (srcx2 - m_lWidth);
                    srcx2 = (int) m_lWidth;
                    srcx -= delta;
                    dx += delta;
                }
            } else if (srcw > srch) {
                dy = ((srcw - srch) + 1) >> 1;
                srcy -= dy;
                srcy2 += dy;
                if (srcy < 0) {
                    srcy += dy;
                    srcy2 += dy;
                    if (rotation == 3 || rotation == 1) {
                        m_iRealStartY = srcy;
                    }
                    dy = 0;
                } else if (srcy2 > m_lHeight) {
                    int delta = (int) (srcy2 - m_lHeight);
                    srcy2 = (int) m_lHeight;
                    srcy -= delta;
                    dy += delta;
                }
            }

            // Final clamp to the decoder's image bounds.
            if (srcx < 0) {
                srcx = 0;
                m_iRealStartX = srcx;
            }
            if (srcx2 > m_decoder.getWidth()) {
                int delta = srcx2 - m_decoder.getWidth();
                srcx2 = srcx2 - delta;
            }
            if (srcy < 0) {
                srcy = 0;
                m_iRealStartY = srcy;
            }
            if (srcy2 > m_decoder.getHeight()) {
                int delta = srcy2 - m_decoder.getHeight();
                srcy2 = srcy2 - delta;
            }
            try {
                this.m_hBitmap = m_decoder.decodeRegion(new Rect(srcx, srcy, srcx2, srcy2), null);
                // From here, srcx and srcy are offsets inside the decoded region rather than map
                // coordinates.
                srcx = dx;
                srcy = dy;
            } catch (IllegalArgumentException e) {
                return false;
            }
        }

        Bitmap rotatedBMP = null;
        try {
            try {
                // filter = true smooths the scaled and rotated pixels.
                rotatedBMP = Bitmap.createBitmap(m_hBitmap, srcx, srcy, srcw, srch, matrix, true);
            } catch (OutOfMemoryError e) {
            }

            if (rotatedBMP != null) {
                if (canvas != null) {
                    // Drawn through copyBmp, so copyBmp also holds the frame afterwards.
                    if (copyBmp != null) {
                        Canvas copy = new Canvas(copyBmp);
                        copy.drawBitmap(rotatedBMP, 0, 0, null);
                        canvas.drawBitmap(copyBmp, 0, 0, null);
                    } else {
                        canvas.drawBitmap(rotatedBMP, 0, 0, null);
                    }
                }
            } else {
                bRet = false;
            }
        } catch (Exception e) {
            bRet = false;
        }

        return bRet;
    }

    /**
     * Source origin of the last DrawStretchedAngle call, set to 0 on an axis whose decoded region
     * was clamped at the top or left.
     */
    public int getRealStartX() {
        return m_iRealStartX;
    }

    public int getRealStartY() {
        return m_iRealStartY;
    }

    /**
     * Writes the current set description through m_tileDownload off the calling thread, and
     * callers wait for it with get(). onPreExecute clears m_bNew, so after the first save a new
     * set grows like an existing one instead of moving its frame.
     */
    class saveFromInternet extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            m_bNew = false;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            TileData tileData = new TileData();
            // The values are taken under the m_TileInfo lock into a separate TileData, and that
            // object is what gets saved.
            synchronized (m_TileInfo) {
                tileData.set(m_TileInfo);
            }
            try {
                m_tileDownload.saveNewFromInternetFiles(tileData);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}

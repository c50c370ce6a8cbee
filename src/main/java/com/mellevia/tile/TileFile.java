/*
 * Reads and writes the tile data file, which is windows-1251 text with one "Name value" line per
 * TileData field in a fixed order; anything after the value, such as "; label", is ignored on
 * reading. Open chooses the mode: read-only wraps the file in a BufferedReader, and write mode
 * deletes any old file and creates an empty one. Save then appends the ten lines one at a time and
 * Load reads them back by position, so the two must keep the same field order.
 */
package com.mellevia.tile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;

/**
 * Файл данных о скачиваемом растре-тайле (TileData) в кодировке windows-1251,
 * по одному параметру в строке: "Имя значение".
 */
public class TileFile {
	private FileInputStream mFileRead = null;
	private BufferedReader mReadBuf = null;
	private File mFileWrite = null;
	private String mFileName = null;

   /**
    * A null or empty path leaves the object unopened, so Load and Save both return false.
    */
   public TileFile(String szFilePath, boolean bReadOnly){
	   if (szFilePath!=null && !szFilePath.isEmpty()){
		   Open(szFilePath, bReadOnly);
	   }
   };
   
   boolean isOpen(){
	   return (mFileRead!=null || mFileWrite!=null);
   };
   
	/**
	 * Replaces every dot and appends ".nct": "tile.dat" becomes "tile_dat.nct".
	 */
	public String GetCalibrationFileNameTile(String szFileName) {
		String strInfoFileName = szFileName;
		if (szFileName.contains(".")) {
			strInfoFileName = szFileName.replace(".", "_");
		}
		strInfoFileName += ".nct";
		return strInfoFileName;
	}
	
	   /**
     * Получить имя папки из имени файла данных о тайле
     * @param szFileName - файл данных о тайле
     * @return имя папки или szFileName, если это не файл данных о тайле
     */
	public static String GetTileFolderName(String szFileName) {
		String strInfoFileName = szFileName;
		if (szFileName.contains("_TIL.nct")) {
			strInfoFileName = TileFileTools.getTileFolderFromTileFile(szFileName);
		}
		return strInfoFileName;
	}

	public void Open(String szFilePath, boolean bReadOnly) {
		// mFileName outlives Close, because Save reopens the file by this name for each line.
		mFileName = szFilePath;
		if (isOpen()) {
			Close();
		}
		if (bReadOnly) {
			try {
				mFileRead = new FileInputStream(szFilePath);
				mReadBuf = new BufferedReader(
						new InputStreamReader(mFileRead, "windows-1251"));
			} catch (IOException ioe) {
				Close();
			}
		} else {
			mFileWrite = new File(szFilePath);
			// Removes any previous file so that Save's appended lines start from empty; if
			// createNewFile fails, the object is left unopened.
			mFileWrite.delete();
			if (!mFileWrite.exists())
				try {
					mFileWrite.createNewFile();
				} catch (IOException e) {
					mFileWrite = null;
				}
		}
	}

	   /**
	    * Closing the reader also closes the stream it wraps; write mode holds no open stream,
	    * since Save opens and closes one per line.
	    */
	   public void  Close()
	    { 
	        if (mFileRead!=null){
	        		mFileRead = null;
	        	if (mReadBuf != null)
					try {
						mReadBuf.close();
					} catch (IOException ioe) {
					}
	    		mReadBuf = null;
	        };
	        if (mFileWrite!=null){
	        	mFileWrite = null;
	        };
	    }
	   
	   public boolean Load(TileData info)
	    {
	        int iItem = 0;     
	        // Reads until a line is missing or at most 4 characters long, so a blank line ends the
	        // read. A longer line with a space after its name gives the text between the first and
	        // second space, trimmed: "TileNameTipe 2 ; TILE XFOLDER_Y" gives 2, and "Layer 12"
	        // reads to the end and gives 12. iItem counts parsed lines and picks the field by
	        // position.
	        if (mReadBuf!=null){
	            int iLen;
	            do{
	            		iLen =0;
	            		String szBuf = "";
	            		try {
	            			szBuf = mReadBuf.readLine();
	            			if (szBuf!=null) {
	            				iLen = szBuf.length();
	            				if (iLen>4){
	            					int iWs = szBuf.indexOf(' ');
	            					if (iWs>0){
	            						int iWs1 = szBuf.indexOf(' ', iWs+1);
                                        if (iWs1<0){
                                            iWs1 = szBuf.length();
                                        };
                                        String szBufSubStr = szBuf.subSequence(iWs, iWs1).toString(); 
                                        szBufSubStr = szBufSubStr.trim();
										// Text that is not a whole number throws
										// NumberFormatException out of Load, since only
										// IOException is caught; values at or above
										// Integer.MAX_VALUE are clamped for the int fields.
										long lDigit = Long.parseLong(szBufSubStr);
                                        int iDigit;
                                        if (lDigit<Integer.MAX_VALUE){
                                            iDigit = (int)lDigit; 
                                        }else{
                                            iDigit = Integer.MAX_VALUE;
                                        };
	            						switch (iItem){
	            						case 0: info.iLayer  = iDigit; break;
	            						case 1: info.iDataTipe  = iDigit; break;
	            						case 2: info.iTileNameTipe  = iDigit ; break;
	            						case 3: info.iColumnCount = iDigit; break;
	            						case 4: info.iRowCount = iDigit; 
	            							// Provisional count × 256 sizes, which cases 8 and 9
	            							// overwrite when the RasterXSize and RasterYSize lines
	            							// follow.
	            							info.lRasterXSize = info.iColumnCount*FromInternet.PHOTO_RASTER_BLOCK_INT;
	            							info.lRasterYSize = info.iRowCount*FromInternet.PHOTO_RASTER_BLOCK_INT;
	            							break;
	            						case 5: info.iZone = iDigit; break;
	            						case 6:info.iNumX  = iDigit;  break;
	            						case 7:info.iNumY = iDigit;  break;
	            						case 8: info.lRasterXSize = lDigit; break;
	            						case 9: info.lRasterYSize = lDigit; break;
	            						default:  break;
	            						};
	            						iItem++;
	            					}
	            				};
	            			};
	            		} catch (IOException ioe) {
	            			Close();
	            		}
	            }while (iLen>4);

	            // At least nine values are enough, so a file that ends after RasterXSize still
	            // counts as loaded.
	            return iItem>=9;
	        }else{
	            return false;
	        }
	    };
	   
	   /**
	    * Each line opens mFileName in append mode, writes itself with CRLF and closes. An
	    * IOException nulls mFileWrite and ends the loop, and mFileWrite is nulled at the end
	    * anyway, so a second Save returns false until Open is called again.
	    */
	   public boolean Save(TileData info)
	    {
	        String wszBuf;
	        int iItem = 0;    
	        wszBuf = "";    
	        if (mFileWrite!=null){
	            do{
	                switch(iItem)
	                {
	                    case 0: wszBuf = String.format(Locale.US, "Layer %d", info.iLayer); break;
	                    case 1: wszBuf = String.format(Locale.US, "DataTipe %d ; %s", info.iDataTipe, TileTools.GetInternetMapTitleEng(info.iDataTipe)); break;
	                    case 2: wszBuf = String.format(Locale.US, "TileNameTipe %d ; %s", info.iTileNameTipe,
	                            info.iTileNameTipe==FromInternet.DFN_SOURCE ? "SOURCE" 
	                                : (info.iTileNameTipe==FromInternet.DFN_TILE_XY ? "TILE X_Y" : "TILE XFOLDER_Y")); break;
	                    case 3: wszBuf = String.format(Locale.US, "ColumnCount %d", info.iColumnCount); break;
	                    case 4: wszBuf = String.format(Locale.US, "RowCount %d", info.iRowCount); break;
	                    case 5: wszBuf = String.format(Locale.US, "Zone %d", info.iZone); break;
	                    case 6: wszBuf = String.format(Locale.US, "NumX %d", info.iNumX); break;
	                    case 7: wszBuf = String.format(Locale.US, "NumY %d", info.iNumY); break;
	                    case 8: wszBuf = String.format(Locale.US, "RasterXSize %d", info.lRasterXSize); break;
	                    case 9: wszBuf = String.format(Locale.US, "RasterYSize %d", info.lRasterYSize); break;
	                }
	                iItem++;
	                try {
	                	FileOutputStream fleTemp = new FileOutputStream(mFileName, true);
	                	BufferedWriter bw = new BufferedWriter( new OutputStreamWriter(fleTemp, "windows-1251"));
	                	bw.append(wszBuf);
	                	bw.append("\r\n");
	                    bw.close();               
	                } catch (IOException e) {
	                    mFileWrite = null;
	                }
	            }while (iItem<10 && mFileWrite!=null);
	            mFileWrite = null;
	       		return iItem >= 10;
	        }else{
	            return false;
	        }
	    };
};

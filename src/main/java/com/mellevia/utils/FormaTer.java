/*
 * Static helpers that turn latitude and longitude into display text in the three styles named by
 * the COORD_ constants, format distances and dates, parse clock times into seconds, and derive
 * file names, extensions and calibration-file paths from a path. It also estimates whether an
 * image file can be opened by reading only its bounds and comparing a rough megabyte cost with the
 * memory the activity manager reports. The class holds no state. The coordinate methods make the
 * value non-negative and show its sign as a hemisphere letter, and every isXxxFile check goes
 * through getExtention.
 */
package com.mellevia.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;

import com.mellevia.R;
import com.mellevia.structures.POINT2R;
import com.mellevia.tile.TileFileTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class FormaTer {
	/**
	 * Values for iType in the coordinate formatters: 2 gives decimal degrees, 1 gives degrees with
	 * decimal minutes, and 0 or any unknown value gives degrees, minutes and seconds.
	 */
	public final static int COORD_SEC = 0;
	public final static int COORD_MIN = 1;
	public final static int COORD_DEG = 2;
	

	/**
	 * Conversion factors: m/s to km/h, knots to m/s, and kilometres per nautical mile, which
	 * DistanceMeterToTextKmNm divides by.
	 */
	public final static double MSEC_KMH = 3.6;
	public final static double NMH_MSEC = 0.5144444444444445;
	public final static double KM_MLS = 1.852;
	
	/**
	 * The hemisphere letter comes from the original sign, so zero counts as N, and only the
	 * absolute value is printed.
	 */
	public static String latToString(double value,int iType)
	{
	    double nn=value;
	    if (value < 0) value=-value;

	    String strLat="S";
	    if (nn >=0) strLat="N";
	    String str="";
	  
	  switch(iType)
	    {
	      // Any type other than minutes or degrees prints degrees, minutes and seconds. Seconds
	      // are rounded to whole seconds first, so that 59.6 carries into the minutes.
	      default:
	      long sec = Math.round(value * 3600);
	    	  
	      // For 55.7558: 200720.88 s rounds to 200721, split as 55, 45 and 21, giving 55°45'21" N.
	      str = String.valueOf(String.format(Locale.US, "%02d\u00B0%02d'%02d\" ", sec / 3600, sec / 60 % 60, sec % 60));
	      str += strLat;
	       break;
	      case 1:
	      {
	    	  int iDegrees =(int)value;
	    	  // Minutes are the truncated fraction times 60, e.g. 55.7558 gives 45.348, printed as
	    	  // 55°45.35' N.
	    	  double dMinutes = 60 *(value - iDegrees);
	         
	
	          str = String.valueOf(String.format(Locale.US, "%02d\u00B0%05.2f' ",(int)value,dMinutes));
	          str += strLat;
	          break;
	      }
	      case 2:
	    	      // Zero-padded to width 7, so 5.5 prints as 05.5000° N.
	    	      str  = String.valueOf(String.format(Locale.US, "%07.4f\u00B0 ", value));
	              str += strLat;
	    	  break;    	
	    }
	    
	    return str;    
	}

	/**
	 * Works like latToString, but degrees are padded to three digits because longitude reaches
	 * 180, and the letter is E for zero or positive values, W for negative ones.
	 */
	public static  String lonToString(double value,int iType)
	{
		double nn=value;
		if(value < 0) value = -value;
	    String strLon="W";
	    int iDegrees = (int)value;
	    if (nn >=0) strLon="E";


	  
	  String str="";
	  switch(iType)
	    {
	      default: 
	      double dMinutes =  60 *(value - iDegrees);
	      long sec = Math.round(value * 3600);

	        // For 37.6173: 135422.28 s rounds to 135422, giving 037°37'02" E.
	        str = String.valueOf(String.format(Locale.US, "%03d\u00B0%02d'%02d\" ",sec / 3600,sec / 60 % 60,sec % 60));
	      	str += strLon;
	      	break;
	      case 1: 
	      {
	          dMinutes = 60 *(value - iDegrees);  
	          str = String.valueOf(String.format(Locale.US, "%03d\u00B0%05.2f' ",iDegrees,dMinutes));
	          str += strLon;
	          break;
	      }
	      case 2:
	              // Width 8 with zero padding, so 37.6173 prints as 037.6173° E.
	              str  = String.valueOf(String.format(Locale.US, "%08.4f\u00B0 ", value));
	              str += strLon;
	              return str;
	    }
	    
	    return str;    
	}	

	/**
	 * The two parts are joined with an HTML line break, so they appear on separate lines only
	 * where the text is rendered as HTML.
	 */
	public static String coorToTwoString(double valueLat,double valueLon,int iType)
	{
		String strLat = latToString(valueLat, iType);
		strLat += "<br />";
		String strLong = lonToString(valueLon, iType);
		

		  
		return strLat + strLong;
	}
	
	/**
	 * Formats both axes into one line, latitude then longitude, each followed by its hemisphere
	 * letter; unlike the single-axis methods, degrees are padded with spaces (%2d, %3d) rather
	 * than zeros.
	 */
	public static String coorToString(double valueLat,double valueLon,int iType)
	{
	    double nn=valueLat;
	    if (valueLat < 0) valueLat=-valueLat;

	    char strLat='S';
	    if (nn >=0) strLat='N';

	    nn=valueLon;
	    if(valueLon < 0) valueLon = -valueLon;
	    char strLon='W';
	  if (nn >=0) strLon='E';
	  
	  
	  String str="";
	  switch(iType)
	    {
	      default: 
	      // rounded to whole seconds first, so that 59.5 seconds carry into the minutes
	      long sec = Math.round(valueLat * 3600);
	      long sec1 = Math.round(valueLon * 3600);

	        // For 55.7558, 37.6173 this gives 55°45'21" N followed by two spaces and 37°37'02" E,
	        // because %3d pads 37 to three characters.
	        str = String.format(Locale.US, "%2d\u00B0%02d'%02d\" %c %3d\u00B0%02d'%02d\" %c",sec / 3600,sec / 60 % 60,sec % 60,
	        		strLat,sec1 / 3600,sec1 / 60 % 60,sec1 % 60,strLon);
       break;
	      case 1:
	      {
	          // Minutes use the truncated degrees, as in the single-axis minute form.
	          double dMinutes = 60 *(valueLat - (int)valueLat);  
		      double dMinutes1 = 60 *(valueLon - (int)valueLon);

	          str = String.format(Locale.US, "%2d\u00B0%05.2f' %c %3d\u00B0%05.2f' %c",(int)valueLat,dMinutes,strLat,(int)valueLon,dMinutes1,strLon);
	          
	          break;
	      }
	      case 2:
		      // Space-padded widths 7 and 8 keep the columns aligned for up to two and three
		      // whole-degree digits.
		      str = String.format(Locale.US, "%7.4f\u00B0 %c %8.4f\u00B0 %c", valueLat ,strLat,valueLon,strLon);
		     
	          break;
	    }
	    return str;    
	}
	
	/**
	 * Degrees with four-decimal minutes and no space before the letter; for lat -33.5, lon 151.25
	 * it gives 33°30.0000'S 151°15.0000'E.
	 */
	public static String coorToCalibrationString(POINT2R data) {
		double fLat = data.lat >= 0 ? data.lat : (data.lat * -1);
		double fLon = data.lon >= 0 ? data.lon : (data.lon * -1);
		int iLatG = (int)fLat;
		int iLonG = (int)fLon;
		// From here fLat and fLon hold minutes, not degrees.
		fLat = (fLat - iLatG) * 60.0f;
		fLon = (fLon - iLonG) * 60.0f;
		
		String strLat = "N";
		String strLon = "E";
		if(data.lat < 0)
			strLat = "S";
		if(data.lon < 0)
			strLon = "W";
	    return String.format(Locale.US, "%2d\u00B0%2.4f'%c %3d\u00B0%2.4f'%c",(int)iLatG,fLat,strLat.charAt(0),iLonG,fLon,strLon.charAt(0));
	}


	/**
	 * Converts metres to kilometres, or to nautical miles when bNavy is set, and shows fewer
	 * decimals as the number grows: 1234 m gives 1.234, 56789 m gives 56.79, 250000 m gives 250.0,
	 * 1500000 m gives 1500, and 1852 m with bNavy gives 1.000.
	 */
	public static String DistanceMeterToTextKmNm(double fDistance, boolean bNavy)
	{
		String sText = "";
		double fDistanceKmNm = fDistance / 1000.0;
		
		if(bNavy)
			fDistanceKmNm = fDistanceKmNm / KM_MLS;

		if(fDistanceKmNm < 10.0)
			sText = String.format(Locale.US, "%.3f", fDistanceKmNm);
		else if(fDistanceKmNm < 100.0)
			sText = String.format(Locale.US, "%.2f", fDistanceKmNm);
		else if(fDistanceKmNm < 1000.0)
			sText = String.format(Locale.US, "%.1f", fDistanceKmNm);
		else
			sText = String.format(Locale.US, "%.0f", fDistanceKmNm);

		return sText;
	}
	
	/**
	 * Reads a time packed as the digits HHMMSS in one number: 123045 splits into 12 h, 30.45 whose
	 * whole part is 30 min, and 45 s, for 45045 s in total.
	 */
	public static long GetSecFromHMS(float time) {
		double fH = (int)(time / 10000.0);
		double fM = (time - fH * 10000.0)/100.0;
		double fS = (fM - (int)fM) * 100.0;
		
		return (long)(fH * 3600 + (int)fM * 60 + fS);
	}

	/**
	 * Splits on colons and line breaks and reads at most three fields as hours, minutes and
	 * seconds; fields may be fractional and missing ones stay zero, so "1:30" gives 5400 and
	 * "2:30:15.5" gives 9015 after truncation. An empty or delimiter-only string makes the first
	 * nextToken throw NoSuchElementException, and a non-numeric field makes parseDouble throw
	 * NumberFormatException.
	 */
	public static long GetSecFromHMS(String time) {

		StringTokenizer st = new StringTokenizer(time, ":\r\n", false);
		int count = 0;
		double fH = 0;
		double fM = 0;
		double fS = 0;
		if(st != null) {
			do {
			    String curToken = st.nextToken();
			    if(curToken.isEmpty())
			    	break;
			    switch(count) {
			    case 0 : 
			    	fH = Double.parseDouble(curToken.toString().trim());
			    	break;
			    	
			    case 1 : 
			    	fM = Double.parseDouble(curToken.toString().trim());
			    	break;
			    	
			    default:
			    	fS = Double.parseDouble(curToken.toString().trim());
			    	break;
			    }
			    count++;
			} while (st.hasMoreTokens() && count < 3);			
		}
		
		return (long)(fH * 3600 + fM * 60 + fS);
	}	

	/**
	 * Builds folder/YYYY-MM-DD plus ext, so ext must carry its own dot. When bFloeNotExists is set
	 * and the file exists, it retries with (01), (02) and so on; at (99) the loop stops and
	 * returns that name even if it exists. getPathOnly drops everything from the last slash, so a
	 * bare folder path loses its last folder.
	 */
	public static String getDefaultFileName(String pathFileName, String ext, boolean bFloeNotExists) {
		String strFileName;
		int iCounter = 0;
		do {
			strFileName = String.format(Locale.US, "%s/%s", getPathOnly(pathFileName), getCurrentDate());
			if(iCounter > 0)
				strFileName += String.format(Locale.US, "(%02d)", iCounter);
			
			strFileName += ext;
		} while(bFloeNotExists && (new File(strFileName)).exists() && ++iCounter < 100);
		
		return strFileName;
	}

	/**
	 * A slash only at index 0, or no slash at all, returns the input unchanged.
	 */
	public static String getPathOnly(String pathFile) {
		String strFileName;
	    int end = pathFile.lastIndexOf('/');
	    if(end > 0)
	    	strFileName = pathFile.substring(0, end);
	    else
	    	strFileName = pathFile;
	    
	    return strFileName;
	}
	
	
	/**
	 * Strips folders and the last extension; a leading dot as in ".hidden" is kept because end
	 * must be above 0, and an empty name returns the whole input.
	 */
	public static String getNameOnly(String pathFile) {
		String strFileName = (new File(pathFile)).getName();
		if(!strFileName.isEmpty()) {
		    int end = strFileName.lastIndexOf('.');
		    if(end > 0)
		    	strFileName = strFileName.substring(0, end);
		}
		else
			strFileName = pathFile;
	    
	    return strFileName;
	}	
	
	public static String getEndFolderFromPath(String path) {
	    File f = new File(path);
	    return f.getName();
	}

	public static String getFileExtention(String path)
	{
		return getFileExtention(new File(path));
	}

	/**
	 * Returns the text after the last dot only when the dot is not first and at least two
	 * characters follow it: "a.gpx" gives "gpx", but "a.c" and ".gpx" give "".
	 */
	public static String getFileExtention(File sel)
	{
		String ext;
		String name = sel.getName();

		ext = "";
		if((name != null) && (name.length() > 1))
		{
			int dot = name.lastIndexOf(".");
			if((dot > 0) && (dot < name.length()-2) )
				ext = name.substring(dot+1);
		}
		
		return ext;
	}
	
	/**
	 * True for GPX or RTE files, judged by extension only.
	 */
	public static boolean isNoVodilkaFile(String filePath)
	{
		return isGpxFile(filePath) || isRteFile(filePath);
	}

	public static boolean isJpgFile(String filePath)
	{
		// Matches by substring of the lowercased extension, so "JPG" matches but "jpeg" does not;
		// the other isXxxFile checks work the same way.
		return getExtention(filePath).toString().toLowerCase(Locale.US).contains("jpg");
	}
	

	public static boolean isPngFile(String filePath)
	{
		return getExtention(filePath).toString().toLowerCase(Locale.US).contains("png");
	}
	

	public static boolean isGpxFile(String filePath)
	{
		return getExtention(filePath).toString().toLowerCase(Locale.US).contains("gpx");
	}

	public static boolean isKmlFile(String filePath)
	{
		return getExtention(filePath).toString().toLowerCase(Locale.US).contains("kml");
	}	

	public static boolean isRteFile(String filePath)
	{
		return getExtention(filePath).toString().toLowerCase(Locale.US).contains("rte");
	}


	public static boolean isCntFile(String filePath)
	{
		return getExtention(filePath).toString().toLowerCase(Locale.US).contains("cnt");
	}

	public static boolean isPltFile(String filePath)
	{
		return getExtention(filePath).toString().toLowerCase(Locale.US).contains("plt");
	}

	/**
	 * Lowercased extension shared by every isXxxFile check.
	 */
	private static String getExtention(String filePath) {
		String ext = getFileExtention(filePath).toString().toLowerCase(Locale.US);
		if((ext == null) || (ext.length() <= 1))
			ext = "";
			
		return ext;
	}
	
	public static String getCarRoutePointId(int iPoint) {
		// Route point labels look like "<DST> 5" here and "PNT 5" in getRoutePointId.
		return String.format(Locale.US, "%s %d", new Object[]{"<DST>",iPoint});
	}

	public static String getRoutePointId(int iPoint) {
		return String.format(Locale.US, "%s %d", new Object[]{"PNT",iPoint});
	}
	
	/**
	 * Null, empty, "_WORLD_" and names containing "_TIL.nct" skip every check and return true. If
	 * a probe region decoder can be built from a bundled icon and the file is JPEG or PNG, only 4
	 * MB must be free. Otherwise the bounds are read, images over 1500×1500 pixels are refused,
	 * and the need is 2 bytes per pixel in whole megabytes: 1200×1000 needs 2,400,000 bytes, which
	 * is 2 MB.
	 */
	public static boolean isMemoryEnoughForOpenImageFile(Context context , String sName) {
		boolean isMemoryEnoughForOpen = true;
		if((sName == null) || sName.isEmpty() || sName.equals("_WORLD_") || sName.contains("_TIL.nct"))
			return isMemoryEnoughForOpen;

		boolean isRegiomSupported = false;
		try{
	        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(context.getResources().openRawResource(R.drawable.unknown_icon), false);
	        if(decoder != null)
	        	decoder.recycle();
	        isRegiomSupported = true;
		} catch (Exception e){ }
		
		long nRequredMemory = 4;
		if(!isRegiomSupported || (!isJpgFile(sName) && !isPngFile(sName))) {
			FileInputStream is = null;
			try {
			    is = new FileInputStream(sName);
			} catch (FileNotFoundException e) { }			
			  BufferedInputStream bis = new BufferedInputStream(is);
			  // The mark lets reset rewind up to 1 MB after the bounds pass; if reset fails, the
			  // method returns false.
			  bis.mark(1024*1024);
			  
			  BitmapFactory.Options opts = new BitmapFactory.Options();
			  // With inJustDecodeBounds only outWidth and outHeight are filled, and no pixel
			  // memory is allocated.
			  opts.inJustDecodeBounds = true;
			  Bitmap bmImg =  BitmapFactory.decodeStream(bis, null, opts);
			  long iWidth = (long)opts.outWidth;
			  long iHeight = (long)opts.outHeight;
			  try {
				bis.reset();
			  } catch (IOException e) {
				return false;
			  }
			  
			  if(bmImg != null)
				  bmImg.recycle();
			  
			  long nImageSize =  iWidth * iHeight;    	    	
			  if(nImageSize > 1500 * 1500)
				  return false;
			  
		      nRequredMemory =  (nImageSize * 2) / (1024*1024);	
		}
		
	    if(!isMemoryEnough(context, nRequredMemory))
	    	isMemoryEnoughForOpen = false;		
	
		return isMemoryEnoughForOpen;
	}	
	
	
	/**
	 * Compares the need in MB with the smaller of the low-memory threshold and the available
	 * memory; a tie counts as not enough, so a need of 4 with 4 MB available returns false.
	 */
	public static boolean isMemoryEnough(Context context, long nRequredMemory) {
		
	    boolean isMemoryEnough = true;
	    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    activityManager.getMemoryInfo(mi);
	    long availableMegs = Math.min(mi.threshold, mi.availMem) / (1024*1024);
	    if(nRequredMemory < availableMegs)
	    	isMemoryEnough = true;
	    else 
	    	isMemoryEnough = false;
	    	
	    return isMemoryEnough;
	}
	
	public static String getCurrentDate() {
		Calendar c = Calendar.getInstance(); 
		// Calendar months start at zero, hence +1.
		return getStringDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH));
	}
	
	public static String getStringDate(int iYear, int iMonth, int iDay)
	{
		return String.format(Locale.US, "%04d-%02d-%02d", iYear, iMonth, iDay);
	}

	
	/**
	 * Paths containing ".TIL" are resolved by TileFileTools. Otherwise every dot in the file name
	 * becomes an underscore and ".nci" is added in the same folder, so maps/city.jpg gives
	 * maps/city_jpg.nci.
	 */
	public static String GetCalibrationFileName(String szFileName)
	{
		String strInfoFileName;
		if(szFileName.contains(".TIL")) {
			strInfoFileName = TileFileTools.getCalibrationFromTileFolder(szFileName);
		}
		else {
			
			strInfoFileName = (new File(szFileName)).getName();
			if(strInfoFileName.indexOf(".") > 0) 
				strInfoFileName = strInfoFileName.replace(".", "_");
			strInfoFileName = getPathOnly(szFileName) + "/" + strInfoFileName + ".nci";
		}
		return strInfoFileName;
	}

	/**
	 * Cuts the whole path at its first dot and adds ".map", so maps/city.jpg gives maps/city.map,
	 * and a dot in a folder name cuts there instead; with no dot, or a dot first, the result is an
	 * empty string.
	 */
	public static String GetOziCalibrationFileName(String szFileName)
	{
		String strInfoFileName = "";

		int idx = szFileName.indexOf(".");
		if(idx > 0) {
			strInfoFileName = szFileName.subSequence(0, idx).toString();
			strInfoFileName += ".map";
		}

		return strInfoFileName;
	}	
	
	
}

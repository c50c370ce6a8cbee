/*
 * Holds four integer options (download flag, base data type, data type, layer) plus a year, month
 * and day. clear() sets the defaults, setData fills the date from a Calendar, isValid reports
 * whether any date part is set, and isEqualSettings compares the options without the date.
 */
package com.mellevia.structures;

import java.io.Serializable;
import java.util.Calendar;

public class FromInternetSettings implements Serializable { 
    private static final long serialVersionUID = -8037264980081892370L;

    public int iFromDownload;
    public int iDataTipeBase;
    public int iDataTipe;
    public int iLayer;
    public int iYear;
    public int iMonth;
    public int iDay;

    public FromInternetSettings() { clear(); }
    
    public void set(FromInternetSettings data) {
    	if ((this != null) &&
    			     (data != null)) {
   	    	iFromDownload = data.iFromDownload;
   	    	iDataTipeBase = data.iDataTipeBase;
  	    	iDataTipe     = data.iDataTipe;
  	    	iLayer        = data.iLayer;
  	    	iYear         = data.iYear;
  	    	iMonth        = data.iMonth;
  	    	iDay          = data.iDay;
     	}
    }
    
    /**
     * Defaults are layer 12, both data types 3 and all date fields 0, so isValid() is false right
     * after clear().
     */
    public void clear() { 
    	iFromDownload = 0;
    	iLayer        = 12;
      	iDataTipeBase = 3;
       	iDataTipe     = 3;
       	iYear         = 0;
       	iMonth        = 0;
       	iDay          = 0;
    }
    
    public void setData(Calendar c) { 
    	if ((this != null) &&
    			  (c != null)) {
        	iYear  = c.get(Calendar.YEAR);
        	// Calendar months count from 0, so adding 1 stores January as 1 and December as 12.
        	iMonth = c.get(Calendar.MONTH) + 1;
        	iDay   = c.get(Calendar.DAY_OF_MONTH);
    	}
    }

    public boolean isValid() { 
    	return ((iYear > 0) ||
    		     (iMonth > 0) ||
    		       (iDay > 0));
    }

    /**
     * Date fields are ignored, so two settings with different dates but the same four options are
     * equal; data must not be null.
     */
    public boolean isEqualSettings(FromInternetSettings data) { 
    	return ((this != null) &&
    			 (iFromDownload == data.iFromDownload) &&
    		     (iDataTipeBase == data.iDataTipeBase) &&
                   (iDataTipe == data.iDataTipe) &&
    		       (iLayer == data.iLayer));
    }
}

/*
 * Loads route points from two text formats into a caller's list and gives each point the rounded
 * azimuth and distance from the valid point before it. loadRUT reads records through WayPointFile.
 * loadRTE parses a route file line by line through ReadHeader and ReadRTE, which share the reader
 * fields and Close. An invalid coordinate marks a break: one break record is kept per run, and the
 * next valid point restarts the segment with zero heading and distance.
 */
package com.mellevia.controllers;

import com.mellevia.structures.POINT2P;
import com.mellevia.utils.CalculatorGeo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class RouteFile
{
	/**
	 * Only the first line is checked, by its first 22 characters, in ReadHeader; the other three
	 * lines are skipped without comparison.
	 */
	private static final String[] s_szHeader = {        
		"OziExplorer Route File Version 1.0\r\n",
	    "WGS 84\r\n",
	    "Reserved 1\r\n",
	    "Reserved 2\r\n"
	};
	private FileReader mFileRead = null;
	private BufferedReader mReadBuf = null;
	private CalculatorGeo calculatorGeo;
	/**
	 * Reset at the start of each loadRUT call, set when any valid point's description contains
	 * "<skeep>", and read back through isSkeep.
	 */
	private boolean mIsSkeep = false;
	
	public RouteFile()
	{
		calculatorGeo = new CalculatorGeo();
	}
	
	public int loadRUT(String szFilePath, ArrayList<WayPointRecord> pointsList)
	{
		int iSourcePointsCount = 0;
		int iPointSize = 0;
		boolean zeroPrev = false;
		
		WayPointRecord aRec = new WayPointRecord();
		WayPointRecord aRecPrev = new WayPointRecord();
		mIsSkeep = false;
		
		WayPointFile aFile = new WayPointFile();
		aFile.Open(szFilePath, 2);
		// aRec is reused for every read, so each kept point is copied into the list, and aRecPrev
		// keeps a copy of the last valid point for the azimuth and distance step.
		while(aFile.Read(aRec) > 0)
		{
			if(aRec.ptGeog.isValid())
			{
				if (zeroPrev)
				{
					iPointSize = 0;
					zeroPrev = false;
				}
				
				if (!mIsSkeep && aRec.desc.contains("<skeep>"))
					mIsSkeep = true;
				
				if (!zeroPrev)
				{
					iPointSize ++;
					// The first valid point of a segment has no predecessor, so it gets zero
					// heading and distance; later values round to nearest, e.g. azimuth 89.6
					// becomes 90.
					if (iPointSize > 1)
					{
						POINT2P p2p = calculatorGeo.GetSmallDistanceAzimuthFromTo(aRecPrev.ptGeog, aRec.ptGeog);
						aRec.heading_icon = (int)(p2p.a + 0.5);
						aRec.distance = (long)(p2p.s + 0.5);
					}
					else
					{
						aRec.heading_icon = 0;
						aRec.distance = 0;
					}
				}
				else
				{
					aRec.heading_icon = 0;
					aRec.distance = 0;
				}
				
				pointsList.add(new WayPointRecord(aRec));
				aRecPrev.set(aRec);

			}
			else if (!zeroPrev)
			{
				pointsList.add(new WayPointRecord(aRec));
				zeroPrev = true;
				iPointSize = 0;
			}
			iSourcePointsCount++;
		} 
		aFile.Close();
		// The count includes every record read, dropped ones too, whereas loadRTE counts only
		// records it added.
		return iSourcePointsCount;
	}
	
	public boolean isSkeep()
	{
		return mIsSkeep;
	}
	
	public int loadRTE(String szFilePath, ArrayList<WayPointRecord> pointsList)
	{
		int iPointSize = 0;
		int iSourcePointsCount = 0;
		try 
		{
	        mFileRead = new FileReader(szFilePath);
			mReadBuf = new BufferedReader(mFileRead);
	        if(ReadHeader())
	        {
	        	WayPointRecord aRec = new WayPointRecord();
	        	WayPointRecord aRecPrev = new WayPointRecord();
	        	boolean zeroPrev = false;
	        	boolean zero;
	        	while(ReadRTE(aRec))
	    		{
	    			zero = !aRec.ptGeog.isValid();
	    			// While in a break, further invalid records are skipped; the first valid one
	    			// ends the break and restarts the segment count.
	    			if (zeroPrev)
	    			{
	    				if (!zero)
	    				{
	    					zeroPrev = false;
	    					iPointSize = 0;
	    				}
	    				else 
	    					continue;
	    			}
	    			else if (zero)
	    			{
	    				zeroPrev = true;
	    				iPointSize = 0;
	    			}
	    			
	    			// Invalid records before the first added point are dropped, so the list never
	    			// starts with a break.
	    			if ((iSourcePointsCount > 0) || !zero)
	    			{
	    				iSourcePointsCount++;
	    				
	    				if (!zeroPrev)
	    				{
	    					iPointSize ++;
	    					if (iPointSize > 1)
	    					{
	    		    			POINT2P p2p = calculatorGeo.GetSmallDistanceAzimuthFromTo(aRecPrev.ptGeog, aRec.ptGeog);
	    		    			aRec.heading_icon = (int)(p2p.a + 0.5);
	    		    			aRec.distance = (long)(p2p.s + 0.5);
	    					}
	    					else
		    				{
		    					aRec.heading_icon = 0;
		    					aRec.distance = 0;
		    				}
	    				}
	    				else
	    				{
	    					aRec.heading_icon = 0;
	        				aRec.distance = 0;
	    				}
	    				
	    				pointsList.add(new WayPointRecord(aRec));
	    				aRecPrev.set(aRec);
	    			}
	         	}
	        }
		} 
		catch (IOException e) 
		{
		}
	  	// Reached after success and after an I/O error alike; read errors end loading with the
	  	// points added so far.
	  	Close();
	  	return iSourcePointsCount;
	}
	
	public void Close()
	{
		// Closing the BufferedReader also closes the FileReader it wraps; if mFileRead is already
		// null nothing is done.
		if(mFileRead != null)
		{
			mFileRead = null;
			if(mReadBuf != null) 
				try { mReadBuf.close(); } catch (IOException e) {}
			mReadBuf = null;
		}
	}
	
	
	private boolean ReadHeader()
	{
		boolean szResult = false;
		
		if(mFileRead == null || mReadBuf == null) return szResult;
		try 
		{
			String szBuf = mReadBuf.readLine();
			if(szBuf != null)
			{
				// Needs more than 22 characters, e.g. a line starting "OziExplorer Route File"
				// followed by more text; three further lines must then exist, or the result is
				// false.
				if(szBuf.length() > 22 && s_szHeader[0].contains(szBuf.subSequence(0, 22)))
				{
					for(int i = 1; i < 4; i++)
					{
						szBuf = mReadBuf.readLine();
						if(szBuf == null) break;
					}
					szResult = szBuf != null;
				}
			}
		}
		catch (IOException e) 
		{
			Close();
		}
		return szResult;
	}
	
	// строка маршрута: поле 0 - тип записи, 4 - ид, 5 - широта, 6 - долгота, 13 - описание
	private boolean ReadRTE(WayPointRecord aRec)
	{
		if(mReadBuf == null) return false;
		
		try 
		{
			String szBuf = mReadBuf.readLine();
			if(szBuf != null && szBuf.length() > 6)
			{
			    // With delimiters not returned, StringTokenizer yields no empty tokens, so a run
			    // of commas acts as one separator when fields are numbered.
			    StringTokenizer st = new StringTokenizer(szBuf, ",\r\n", false);
			    if(st != null)
				{
					int count = 0;
				    do 
				    {
				       String curToken = st.nextToken();
				       if (curToken.isEmpty()) 
				    	   break;
					   count++;
					   
					   switch(count - 1)
					   {
					   case 0:
						   // A record type not starting with W clears the point, so loadRTE treats
						   // the line as a break.
						   if(!curToken.startsWith("W"))
						   {
								aRec.ptGeog.clear();
								aRec.id = "<NEWLINE>";
								return true;
						   }
					   	   break;
					   case 4:
						   aRec.id = curToken.length() > 9 ? curToken.substring(0, 9) : curToken;
						   break;
					   case 5:
						   // A malformed number throws NumberFormatException, which the
						   // IOException handlers here do not catch.
						   aRec.ptGeog.lat = Double.parseDouble(curToken.toString().trim());
					   	   break;
					   case 6:
						   aRec.ptGeog.lon = Double.parseDouble(curToken.toString().trim());
					   	   break;
					   case 13:
						   aRec.desc = curToken.toString();
					   	   break;
					   }
				    } 
				    while (st.hasMoreTokens() && count <= 13);

					// The loop stops after field 13, and a line counts as a point only if it had
					// at least 13 fields.
					return (count >= 13);
				}
			}
		}
		catch (IOException e) 
		{
			Close();
		}
		return false;
    }
}

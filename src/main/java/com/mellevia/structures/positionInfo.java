/*
 * Snapshot of a GPS position: a status with named constants for its levels, a geographic point,
 * the difference from the previous fix, go-to data, GPS date and time, speed, heading values, a
 * time stamp and map direction and rotation. get() copies this snapshot into another instance and
 * set() copies another into this one. Both write into the target's existing nested objects, so
 * each instance needs those objects, which the constructor allocates.
 */
package com.mellevia.structures;

import java.io.Serializable;

public class positionInfo implements Serializable{
	private static final long serialVersionUID = -7157546395023606644L;

	
		// --- GPS Info -------------------------------------
		
	    public static final int ST_GPS_NOINFO =0;        // No GPS info
	    public static final int ST_GPS_WARN	 =1;        // GPS warning
	    public static final int ST_GPS_OK	=2;			// GPS fix OK
	    
	    public int status;

	    public POINT2R      ptGeog;
	    public POINT2P  fromPreviousFix;          // Diff between current and previous fix
	    public GoToData gotoData;  
	    
	    public int GPSDate;
	    public double GPSTime;
	    public double speed;
	    public double heading;
	    public double averageHeading;
	    public long time;
	    public int directionOnMap;
	    public int gnMapRotation;
	    

	    /**
	     * status is not assigned here, so it starts at the int default 0, equal to ST_GPS_NOINFO.
	     */
	    public positionInfo() {
	    	ptGeog = new POINT2R();
	    	fromPreviousFix = new POINT2P();
	    	gotoData = new GoToData();
	    	
	    	GPSDate = 0;
	    	GPSTime = 0;
	    	speed = 0;
	    	heading = 0;    
	    	averageHeading = 0;    
	    	
	    	time = 0;
	    	directionOnMap = 0;
	    	gnMapRotation = 0;
	    	
	    }

		/**
		 * Scalars are assigned and nested objects are filled through their own set() methods; a
		 * null target throws NullPointerException.
		 */
		public void get( positionInfo data ) {
			
			data.status				=  status;
		    data.ptGeog.set(ptGeog);

		    data.fromPreviousFix.set(fromPreviousFix); // diff 
		    data.gotoData.set(gotoData);

		    data.GPSTime  = GPSTime;
		    data.GPSDate = GPSDate;		    
		    
		    data.speed = speed;

		    data.heading = heading;
		    data.averageHeading = averageHeading;

		    data.time = time;
		    data.directionOnMap = directionOnMap;
		    data.gnMapRotation = gnMapRotation;

		    
	    }
		
		/**
		 * Mirror of get(): the same fields, copied from data into this instance.
		 */
		public void set(positionInfo  data) {

			status				=  data.status;
			ptGeog.set(data.ptGeog);
		    fromPreviousFix.set(data.fromPreviousFix);
		    gotoData.set(data.gotoData);

		    GPSTime  = data.GPSTime;
		    GPSDate  = data.GPSDate;
		    
		    speed = data.speed;

		    heading = data.heading;
		    averageHeading = data.averageHeading;

		    time = data.time;
		    directionOnMap = data.directionOnMap;
		    gnMapRotation = data.gnMapRotation;
		    
	    }		

		

}

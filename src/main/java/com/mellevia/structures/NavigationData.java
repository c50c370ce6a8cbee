/*
 * Holds navigation statistics in two groups. The first is cumulative totals kept separately for
 * navy and car: drive time, odometer, max speed and average speed. The second is per-trip values
 * such as trip times, distances, courses, speeds, and remaining distance and time. Reset() zeroes
 * the totals and then calls ResetTrip(), and the constructor runs Reset(). Calling ResetTrip()
 * alone clears the trip group but keeps the totals.
 */
package com.mellevia.structures;

import java.io.Serializable;

public class NavigationData implements Serializable { 
    private static final long serialVersionUID = -2462060559540422821L;
 
    public long     lDriveTime_navy;    
    public long     lDriveTime_car;
    
    public double fOdometer_navy;        
    public double fOdometer_car;
    
    public double fMaxSpeed_navy;        
    public double fMaxSpeed_car;
    
    public double fAbsAvgSpeed_navy;        
    public double fAbsAvgSpeed_car;
 
    public long     lStartTripTime;    
    public long     lCurrentTripTime;
    
    public long     lLastGpsTime;   
    
    public double fCurrentTripDistance; 
    public double fAvgSpeedTrip;        
    public double fAvgSpeedDrive;        
    public long     lCurrentDriveTime;    

    public double fXteDistance;        
    public double fPosToPointDistance; 
    public double fPosToFixDistance;   
    public double fFixToPointDistance; 
    public double fPosToPointCourse;   
    public double fPosToFixCourse;     
    public double fFixToPointCourse;   
    public double fWmgSpeed;
    public double fCurrentSpeed;
    public double fCurrentCourse;      
    public double fToCourse;           
    public double fDeltaCourse;        
    public int    iKuda;               
    public int    iAngleKuda;          
    public double fCurrentMaxSpeed;    
    public double fAltitude;
    
    public double fDistanceLeft;     
    public double fDistanceLegs;     
    public double fDistanceFinish;     
    public double fDistanceLeftPrev; 
    
    public int    iNoToCurrentCounter;    
    
    public long   lTimeLeft;
    public long   lTimeFinish;
 
    public NavigationData() { Reset(); }

    /**
     * Clears the navy and car totals first, then delegates every per-trip field, including
     * fCurrentSpeed and fCurrentMaxSpeed, to ResetTrip().
     */
    public void Reset() { 
    	lDriveTime_navy = 0L;
    	lDriveTime_car  = 0L;
		
        fOdometer_navy = 0.0;         
        fOdometer_car  = 0.0;
        
        fMaxSpeed_navy = 0.0;         
        fMaxSpeed_car  = 0.0;
        
        fAbsAvgSpeed_navy = 0.0;         
        fAbsAvgSpeed_car  = 0.0;

        ResetTrip();
       };
       
    public void ResetTrip() { 
    	fCurrentSpeed = 0.0;
    	fCurrentMaxSpeed = 0.0;
    	
    	// Unset times hold Long.MIN_VALUE rather than 0, so code must check for that value before
    	// time arithmetic, since subtracting a positive amount from it overflows.
    	lStartTripTime = Long.MIN_VALUE;
    	lCurrentTripTime = Long.MIN_VALUE;
    	
    	// lLastGpsTime starts at Long.MAX_VALUE instead, the opposite extreme from the other
    	// times.
    	lLastGpsTime = Long.MAX_VALUE;
    	
    	fCurrentTripDistance = 0.0; 
    	fAvgSpeedTrip = 0.0;        
    	fAvgSpeedDrive = 0.0;        
    	lCurrentDriveTime = Long.MIN_VALUE;    

    	fXteDistance = 0.0;        
    	fPosToPointDistance = 0.0; 
    	fPosToFixDistance = 0.0;   
    	fFixToPointDistance = 0.0; 
    	fPosToPointCourse = 0.0;   
    	fPosToFixCourse = 0.0;     
    	fFixToPointCourse = 0.0;   
    	fWmgSpeed = 0.0;
    	fCurrentCourse = 0.0;      
        fToCourse = 0.0;           
        fDeltaCourse = 0.0;        
        iKuda = 0;               
        iAngleKuda = 0;          
        fAltitude = 0.0;
            
        fDistanceLeft = 0.0;     
        fDistanceLegs = 0.0;     
        fDistanceFinish = 0.0;     
        fDistanceLeftPrev = 0.0;     
        
        iNoToCurrentCounter = 0;    
        // Remaining and finish times also return to Long.MIN_VALUE, like the trip start, current
        // trip and drive times above.
        lTimeLeft = Long.MIN_VALUE;
        lTimeFinish = Long.MIN_VALUE;
    }
}

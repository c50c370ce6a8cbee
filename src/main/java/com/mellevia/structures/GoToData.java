/*
 * Holds the state of one go-to navigation: fix and map points, POINT2P offsets between them,
 * from/to/next points, cross-track and course values, action, route index and arrival radius, and
 * distances to the next point. A long counter, index, grows on newIndex() and on clear(), so a
 * reader holding an older value sees it differ. indexChanged is raised by newIndex() and lowered
 * by clearIndexChanged(). get and set copy every field by value between instances, and setPoints
 * takes only the target subset from a ProjectGoToData.
 */
package com.mellevia.structures;

import java.io.Serializable;

public class GoToData implements Serializable { 
    private static final long serialVersionUID = -6666160506756211338L;

    /**
     * Incremented by newIndex() and clear() and never set back to zero by them; set() overwrites
     * it with the source's value.
     */
    public long     index         		 = 0l; 
    public boolean  indexChanged   		 = false; 
    public POINT2R  ptFix           	 = new POINT2R();     
    public double   headingFix         	 = 0.0; 	
    public double   speedFix           	 = 0.0; 	
    public POINT2R  ptMapPoint      	 = new POINT2R();     
    public POINT2R  ptFixMapPoint   	 = new POINT2R();     
    public POINT2P  toMapPoint         	 = new POINT2P(); 
    public POINT2P  toFixMapPoint      	 = new POINT2P(); 
    public POINT2P  fromFixToMapPoint  	 = new POINT2P(); 
    public POINT2R  ptFrom              = new POINT2R();     
    public POINT2R  ptTo                = new POINT2R();     
    public POINT2R  ptNext              = new POINT2R();     
    public POINT2P  toPreviousPoint    	 = new POINT2P(); 
    public POINT2P  toCurrentPoint     	 = new POINT2P(); 
    public double   dNextToPrevAngle   	 = 0.0; 
    public double   distanceXTE  	     = 0.0;    
    public double   wmgSpeed            = 0.0;    
    public double   deltaCourse         = 0.0;    
    public int      dwDirection          = 0; 	
    public int      kuda                 = 0; 	
    public int      gnGoToAction      	 = 0; 	
    /**
     * Starts at -1, and clear() restores -1 rather than 0.
     */
    public int      gnRouteGoToIndex     = -1;      
    /**
     * Starts at 50, and clear() restores 50.
     */
    public int      gnArrivedRadius      = 50; 	
    public int      angleKuda            = 0; 	
    public double   fDistanceToNext     = 0.0;    
    public double   fDistanceToNextPrev  = 0.0;    

    public GoToData() {} 

    /**
     * Bumps index and raises indexChanged; clearIndexChanged() lowers the flag again without
     * touching index.
     */
    public void newIndex(){
    	index++;
    	indexChanged = true;
    }

    public void clearIndexChanged(){
    	indexChanged = false;
    }

    /**
     * Resets the from/to/next points and the derived course, distance and action values. It leaves
     * ptFix, headingFix, speedFix, ptMapPoint, ptFixMapPoint, toMapPoint, toFixMapPoint,
     * fromFixToMapPoint, toPreviousPoint and toCurrentPoint as they were. It still bumps index
     * while lowering indexChanged, so the change shows in index alone.
     */
    public void clear() {
    	index++; 
    	indexChanged  = false;

    	ptFrom.clear();
    	ptTo.clear();
    	ptNext.clear();
    	dNextToPrevAngle    = 0.0; 
    	distanceXTE         = 0.0;
    	wmgSpeed            = 0.0;
    	deltaCourse         = 0.0;
    	dwDirection         = 0; 	
    	kuda         		= 0; 
    	gnGoToAction        = 0; 	
    	gnRouteGoToIndex    = -1;      
    	gnArrivedRadius     = 50; 	
    	angleKuda           = 0; 	    
   	    fDistanceToNext     = 0.0;
   	    fDistanceToNextPrev = 0.0;
    }

    /**
     * Copies every field into data by value, the nested points through their own set(), so data
     * keeps its own point objects; data must not be null.
     */
    public void get(GoToData data) {
    	data.index         		= index;
    	data.indexChanged  		= indexChanged;
    	data.ptFix.set(ptFix);
    	data.headingFix   	    = headingFix; 	
    	data.speedFix   	    = speedFix; 	
    	data.ptMapPoint.set(ptMapPoint);
    	data.ptFixMapPoint.set(ptFixMapPoint);
    	data.toMapPoint.set(toMapPoint);
    	data.toFixMapPoint.set(toFixMapPoint);
    	data.fromFixToMapPoint.set(fromFixToMapPoint);
    	data.ptFrom.set(ptFrom);
    	data.ptTo.set(ptTo);
    	data.ptNext.set(ptNext);
    	data.toPreviousPoint.set(toPreviousPoint);
    	data.toCurrentPoint.set(toCurrentPoint);
    	data.dNextToPrevAngle   = dNextToPrevAngle; 
    	data.distanceXTE        = distanceXTE;
    	data.wmgSpeed       	= wmgSpeed;
    	data.deltaCourse   		= deltaCourse;
    	data.dwDirection    	= dwDirection; 	
    	data.kuda       		= kuda; 
    	data.gnGoToAction       = gnGoToAction; 	
    	data.gnRouteGoToIndex   = gnRouteGoToIndex;      
    	data.gnArrivedRadius    = gnArrivedRadius; 	
    	data.angleKuda          = angleKuda; 
    	data.fDistanceToNext    = fDistanceToNext;
    	data.fDistanceToNextPrev= fDistanceToNextPrev;
    }

    /**
     * Mirror of get(). A null argument is ignored and leaves this instance unchanged, including
     * index.
     */
    public void set(GoToData data) {
    	if (data != null) {
        	index         	    = data.index;
        	indexChanged  		= data.indexChanged;
        	ptFix.set(data.ptFix);
        	headingFix   	    = data.headingFix; 	
        	speedFix   	        = data.speedFix;  
        	ptMapPoint.set(data.ptMapPoint);
        	ptFixMapPoint.set(data.ptFixMapPoint);
        	toMapPoint.set(data.toMapPoint);
        	toFixMapPoint.set(data.toFixMapPoint);
        	fromFixToMapPoint.set(data.fromFixToMapPoint);
        	ptFrom.set(data.ptFrom);
           	ptTo.set(data.ptTo);
        	ptNext.set(data.ptNext);
        	toPreviousPoint.set(data.toPreviousPoint);
        	toCurrentPoint.set(data.toCurrentPoint);
        	dNextToPrevAngle    = data.dNextToPrevAngle; 
        	distanceXTE      	= data.distanceXTE;
        	wmgSpeed      	    = data.wmgSpeed;
        	deltaCourse			= data.deltaCourse;
        	dwDirection         = data.dwDirection; 	
        	kuda         		= data.kuda; 
        	gnGoToAction        = data.gnGoToAction; 	
        	gnRouteGoToIndex    = data.gnRouteGoToIndex;      
        	gnArrivedRadius     = data.gnArrivedRadius; 	
        	angleKuda           = data.angleKuda; 
        	fDistanceToNext     = data.fDistanceToNext;
        	fDistanceToNextPrev = data.fDistanceToNextPrev;
    	}
    }

    /**
     * Takes only ptMapPoint, ptFixMapPoint, ptTo and the action, route index and arrival radius
     * from a ProjectGoToData. Everything else is left alone, and index is not bumped here.
     */
    public void setPoints(ProjectGoToData data) {
    	if (data != null) {
        	ptMapPoint.set(data.ptMapPoint);
        	ptFixMapPoint.set(data.ptFixMapPoint);
        	ptTo.set(data.ptTo);
        	gnGoToAction      = data.gnGoToAction; 	
        	gnRouteGoToIndex  = data.gnRouteGoToIndex;      
        	gnArrivedRadius   = data.gnArrivedRadius; 	
    	}
	}
}

/*
 * Serializable go-to state kept inside a project: current and fix map points, a target point, an
 * action code, a route index, an arrival radius in meters and a waypoint name. set() fills it
 * either from another instance or from a GoToData with a name given separately, and clear() resets
 * only part of it.
 */
package com.mellevia.structures;

import java.io.Serializable;

public class ProjectGoToData  implements Serializable{
	private static final long serialVersionUID = 7189145493560916061L;
	
	public POINT2R ptMapPoint = new POINT2R(); // current map point
    public POINT2R ptFixMapPoint = new POINT2R(); // points from Fix

    public POINT2R ptTo = new POINT2R();
    public int gnGoToAction = 0;
    public int gnRouteGoToIndex = -1;
    public int gnArrivedRadius = 50; // Distance in meters for arrived check
    
    String	wayPointName = "";   
    
    
    public String getWayPointName() {
		return wayPointName;
	}

	public void setWayPointName(String wayPointName) {
		this.wayPointName = wayPointName;
	}

	/**
	 * Only ptTo and the three ints return to their initial values; ptMapPoint, ptFixMapPoint and
	 * wayPointName keep theirs.
	 */
	public void clear() {
    	ptTo.clear();
    	gnGoToAction = 0;
    	gnRouteGoToIndex = -1;
    	gnArrivedRadius = 50;
    }
    
    /**
     * A null argument is ignored; points are copied into the existing objects.
     */
    public void set(ProjectGoToData data) {
    	if (data != null) {
    		ptMapPoint.set(data.ptMapPoint);
    		ptFixMapPoint.set(data.ptFixMapPoint);
    		ptTo.set(data.ptTo);
        	gnGoToAction = data.gnGoToAction;
        	gnRouteGoToIndex = data.gnRouteGoToIndex;
        	gnArrivedRadius = data.gnArrivedRadius;
        	wayPointName = data.wayPointName;
    	}
    }
    
    /**
     * The name comes from the argument, not from data, so whatever is passed, null included, is
     * stored as given.
     */
    public void set(GoToData data, String name) {
    	if (data != null) {
    		ptMapPoint.set(data.ptMapPoint);
    		ptFixMapPoint.set(data.ptFixMapPoint);
    		ptTo.set(data.ptTo);
        	gnGoToAction = data.gnGoToAction;
        	gnRouteGoToIndex = data.gnRouteGoToIndex;
        	gnArrivedRadius = data.gnArrivedRadius;
        	wayPointName = name;
    	}
    }
    
}

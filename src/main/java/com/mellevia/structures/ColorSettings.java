/*
 * Holds six integer color indexes for position, way points, map points, fixes, route and track.
 * The constructor calls clear() for the defaults, and set copies all six from another instance.
 */
package com.mellevia.structures;

import java.io.Serializable;

public class ColorSettings implements Serializable { 
    private static final long serialVersionUID = 4246504489816728250L;

    public int positionColorIndex;
    public int wayPointColorIndex;
    public int mapPointColorIndex;
    public int fixPointColorIndex;
    public int routeColorIndex;
    public int trackColorIndex;

    public ColorSettings() { clear(); }
    
    public void set(ColorSettings data) {
    	positionColorIndex = data.positionColorIndex;
    	wayPointColorIndex = data.wayPointColorIndex;
    	mapPointColorIndex = data.mapPointColorIndex;
    	fixPointColorIndex = data.fixPointColorIndex;
    	routeColorIndex    = data.routeColorIndex;
    	trackColorIndex    = data.trackColorIndex;
    }
    
    /**
     * Defaults are position 1, fix point and route 2, map point 3, and way point and track 0, so
     * route and fix point share index 2.
     */
    public void clear() { 
    	positionColorIndex = 1;
    	wayPointColorIndex = 0; 
    	mapPointColorIndex = 3;
    	fixPointColorIndex = 2;
    	routeColorIndex    = 2;
    	trackColorIndex    = 0;
    }
}

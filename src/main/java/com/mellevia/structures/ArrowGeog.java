/*
 * Holds a geographic point with an integer heading. get and set copy values rather than
 * references, so neither side ends up sharing the other's POINT2R.
 */
package com.mellevia.structures;

import java.io.Serializable;

public class ArrowGeog implements Serializable { 
    private static final long serialVersionUID = -5824803004134087750L;

    public POINT2R ptGeog    = new POINT2R();
    public int     heading   = 0;
    
    public ArrowGeog() {}
    
    public void get(ArrowGeog data) {
    	data.ptGeog.set(ptGeog);
    	
    	data.heading = heading;
    }
    
    public void set(ArrowGeog data) {
    	ptGeog.set(data.ptGeog);
    	
    	heading = data.heading;
    }
    
    public void get (POINT2R data) { data.set(ptGeog); }
    public void set (POINT2R data) { ptGeog.set(data); }
    
    /**
     * Compares only the position, through POINT2R.isEqual over lat, lon and h; heading is ignored.
     */
    public boolean isEqual(ArrowGeog data) {
    	return (ptGeog.isEqual(data.ptGeog));
    }
}

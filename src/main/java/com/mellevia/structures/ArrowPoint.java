/*
 * Holds an android Point position with an integer heading. get and set copy x, y and heading by
 * value, so each instance keeps its own Point object.
 */
package com.mellevia.structures;

import android.graphics.Point;

import java.io.Serializable;

public class ArrowPoint implements Serializable { 
    private static final long serialVersionUID = -8946092225474948288L;

    public Point position = new Point(0, 0);
    public int   heading  = 0;
    
    public ArrowPoint() {}
    
    public void get(ArrowPoint data) {
    	data.position.set(position.x, position.y);

    	data.heading = heading;
    }
    
    public void set(ArrowPoint data) {
    	position.set(data.position.x, data.position.y);
    	
    	heading = data.heading;
    }
}

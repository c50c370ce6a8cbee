/*
 * Holds an integer point with x, y and z that can be built or filled from an android Point, from
 * ints, or by rounding doubles or a POINT2D. A point at 0,0 counts as invalid, and equality
 * compares all three coordinates.
 */
package com.mellevia.structures;

import android.graphics.Point;

import java.io.Serializable;

public class POINT implements Serializable { 
    private static final long serialVersionUID = 8587706542354490691L;

    public int  x;
    public int  y;
    public int  z;

    public POINT() {
    	clear();
    }
    
    public POINT (Point data) {
    	x = data.x;
    	y = data.y;
    	z = 0;
    }
    
    public POINT (int xData, int yData) {
    	x = xData;
    	y = yData;
    	z = 0;
    }

    /**
     * Rounds by adding 0.5 and truncating: 2.4 gives 2 and 2.5 gives 3, but -2.6 gives -2 because
     * the cast truncates toward zero.
     */
    public POINT (double xData, double yData) {
    	x = (int) (xData + 0.5);
    	y = (int) (yData + 0.5);
    	z = 0;
    }

    /**
     * An android Point has no z, so z is reset to 0.
     */
    public void set (Point data) {
    	x = data.x;
    	y = data.y;
    	z = 0;
    }

    public void set (POINT data) {
    	x = data.x;
    	y = data.y;
    	z = data.z;
    }

    /**
     * Uses the same add-0.5-and-cast rounding as the double constructor, this time for z as well.
     */
    public void set (POINT2D data) {
    	x = (int) (data.x + 0.5);
    	y = (int) (data.y + 0.5);
    	z = (int) (data.z + 0.5);
    }

    public boolean isValid () {
    	return (x != 0) || 
    		   (y != 0); 
    }
    
    public void clear() {
    	x = 0;
    	y = 0;
    	z = 0;
    }
    
    public boolean isEqual(POINT data) {
    	return (x == data.x) &&
    			(y == data.y) &&
    			(z == data.z);
    }
}

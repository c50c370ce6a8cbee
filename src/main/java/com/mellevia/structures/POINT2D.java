/*
 * Holds a double-precision x, y, z point with value copies in both directions, exact equality over
 * all three coordinates, and a tolerance check over x and y only.
 */
package com.mellevia.structures;

import java.io.Serializable;

public class POINT2D implements Serializable {
	private static final long serialVersionUID = -6360993538133417872L;
	public double x;
	public double y;
	public double z;
	
	public POINT2D () 
	{
		clear ();
	}
	
	public POINT2D (double xData, double yData)
	{
		x = xData;
		y = yData;
		z = 0.0;
	}
	
	public void set (POINT2D data) 
	{
		x = data.x;
		y = data.y;
		z = data.z;
	}
	
	public void get (POINT2D data) 
	{
		data.x = x;
		data.y = y;
		data.z = z;
	}
	
	/**
	 * Valid means not at 0,0; z is ignored.
	 */
	public boolean isValid () {
		return (x != 0.0) || 
			   (y != 0.0); 
	}
	
	public void clear () {
		x = 0.0;
		y = 0.0;
		z = 0.0;
	}
	
	public boolean isEqual (POINT2D data) {
		return (x == data.x) &&
			   (y == data.y) &&
			   (z == data.z);
			}
	
	/**
	 * Both differences must be within delta inclusive: with delta 0.5, x 1.0 against 1.5 passes,
	 * and z is never compared.
	 */
	public boolean isEqualDelta (POINT2D data, double delta) {
		return (Math.abs(x - data.x) <= delta) &&
			   (Math.abs(y - data.y) <= delta);
	}
}

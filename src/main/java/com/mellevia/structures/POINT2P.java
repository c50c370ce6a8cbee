/*
 * Holds two double fields, s and a, both zero after construction; get and set copy them by value
 * between instances.
 */
package com.mellevia.structures;

import java.io.Serializable;

public class POINT2P implements Serializable {
	private static final long serialVersionUID = -6294692116400643427L;
	public double s;
	public double a;
	
	public POINT2P () {
		clear ();
	}
	
	public void get (POINT2P data)  {
		data.s = s;
		data.a = a;
	}
	
	public void set (POINT2P data)  {
		s = data.s;
		a = data.a;
	}
	
	public void clear () {
		a = 0.0;
		s = 0.0;
	}
}

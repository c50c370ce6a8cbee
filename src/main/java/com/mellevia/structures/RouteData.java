/*
 * Summary of one route: car flag, size, maneuver count, index, id and length. get() copies this
 * summary out to another instance and set() copies one in.
 */
package com.mellevia.structures;

import java.io.Serializable;

public class RouteData implements Serializable {
	private static final long serialVersionUID = 4157868448624428722L;
	public boolean isCarRoute;
     public int size;
     public int maneuvers;
     public int index;
     public String id;
     public double length;    
 
     
     public RouteData() {
    	 // Shares clear() so a new instance and a cleared one start alike, with index -1 and an
    	 // empty id.
    	 clear();
     } 
     
     public void clear() {
    	 isCarRoute = false;
    	 size = 0;
         maneuvers = 0;
         index = -1;
         id = "";
         length = 0;    
     }
     
     /**
      * Resets only size and length; the car flag, maneuvers, index and id stay.
      */
     public void clearNoIndex() {
    	 size = 0;
         length = 0;    
     }     
      
	public void get(RouteData data) {		
		data.isCarRoute = this.isCarRoute;	
	    data.size = this.size;
	    data.maneuvers = this.maneuvers;
	    data.index = this.index;
	    data.id = this.id;
	    data.length = this.length;    
	}

	/**
	 * A null data throws NullPointerException; the id String is assigned by reference.
	 */
	public void set(RouteData data) {		
		this.isCarRoute = data.isCarRoute;	
	    this.size = data.size;
	    this.maneuvers = data.maneuvers;
	    this.index = data.index;
	    this.id = data.id;
	    this.length = data.length;    
	}
}

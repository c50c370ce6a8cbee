/*
 * Holds a layer number and a name, defaulting through clear() to layer 10 and an empty name; set
 * copies both from a non-null instance.
 */
package com.mellevia.structures;

import java.io.Serializable;

public class MapFromRectangleSettings implements Serializable { 
	private static final long serialVersionUID = -498507909231051821L;

    public int      layer;
    public String   name;

    public MapFromRectangleSettings() { clear(); }

    public void set(MapFromRectangleSettings data) {
    	layer = data.layer;
       	name  = data.name;
   }

    public void clear() {
    	layer = 10;
      	name  = "";
   }
}

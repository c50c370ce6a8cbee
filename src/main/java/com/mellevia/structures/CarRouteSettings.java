/*
 * Holds two integer route options that start at 1 through clear(), which the constructor calls.
 * set copies both from another instance, which must not be null.
 */
package com.mellevia.structures;

import java.io.Serializable;

public class CarRouteSettings implements Serializable {
    private static final long serialVersionUID = 4246504489816728250L;

    public int roadMode;
    public int roadToll;

    public CarRouteSettings() { clear(); }
    
    public void set(CarRouteSettings data) {
    	roadMode = data.roadMode;
    	roadToll = data.roadToll;
    }
    
    public void clear() { 
    	roadMode = 1;
    	roadToll = 1;
    }
}

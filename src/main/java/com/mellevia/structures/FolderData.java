/*
 * Holds a file name together with a center given both as integer x/y and as latitude/longitude, a
 * scale and three integer options, with a getter and setter for each field. The fields are
 * package-private, and set(FolderData) copies all of them from another instance in one step,
 * reporting through its return value whether anything was copied.
 */
package com.mellevia.structures;

import java.io.Serializable;

public class FolderData implements Serializable { 
    private static final long serialVersionUID = 2673421545578555066L;

    String fileName   = "";     
    int    centerX    = 0; 	   
    int    centerY    = 0; 	   
    double centerLat  = 0.0;    
    double centerLon  = 0.0;    
    /**
     * These three options start at -1, while every other field starts at zero or an empty name.
     * Code reading them sees -1 until a setter or set() assigns them.
     */
    int    mapRotation   = -1;  
    int    showHeadingLine   = -1;  
    int    navy		     = -1;  
    double scale		 = 0.0;  
    
	public double getCenterLat() {
		return centerLat;
	}

	public void setCenterLat(double centerLat) {
		this.centerLat = centerLat;
	}

	public double getCenterLon() {
		return centerLon;
	}

	public void setCenterLon(double centerLon) {
		this.centerLon = centerLon;
	}
	
	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getCenterX() {
		return centerX;
	}

	public void setCenterX(int centerX) {
		this.centerX = centerX;
	}

	public int getCenterY() {
		return centerY;
	}

	public void setCenterY(int centerY) {
		this.centerY = centerY;
	}

	public int getMapRotation() {
		return mapRotation;
	}

	public void setMapRotation(int mapRotation) {
		this.mapRotation = mapRotation;
	}
	
	public int getShowHeadingLine() {
		return showHeadingLine;
	}

	public void setShowHeadingLine(int gbShowHeadingLine) {
		this.showHeadingLine = gbShowHeadingLine;
	}
	
	public int getNavy() {
		return navy;
	}

	public void setNavy(int navy) {
		this.navy = navy;
	}
	
	/**
	 * Copies all nine fields and returns true; a null argument leaves this instance untouched and
	 * returns false.
	 */
	public boolean set(FolderData data) {
		boolean result = false;
		
		if (data != null) {
        	fileName     	= data.fileName;
        	centerX      	= data.centerX; 
        	centerY      	= data.centerY; 
        	centerLat    	= data.centerLat; 
        	centerLon    	= data.centerLon; 
       	
        	mapRotation    	= data.mapRotation; 
        	showHeadingLine	= data.showHeadingLine; 
        	navy			= data.navy;
        	scale			= data.scale;
		
        	result = true;
		}
		
		return result;
	}
}

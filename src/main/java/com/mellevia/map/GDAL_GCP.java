package com.mellevia.map;

import java.io.Serializable;

/*
describing a Ground Control Point (GCP)

NAME, type - description

pszId - type: String - Unique identifier
pszInfo - type: String - Informational message
dfGCPPixel - type: Double - Pixel (x) location of GCP on raster
dfGCPLine - type: Double - Line (y) location of GCP on raster
dfGCPX - type: Double - X position of GCP in georeferenced space
dfGCPY - type: Double - Y position of GCP in georeferenced space
dfGCPZ - type: Double - Elevation of GCP, or zero if not known
*/
public class GDAL_GCP implements Serializable {
    private static final long serialVersionUID = 4614288831062361051L;
	String pszId;
	String pszInfo;
	double dfGCPPixel;
	double dfGCPLine;
	double dfGCPX;
	double dfGCPY;
	double dfGCPZ;
	
	/**
	 * A new GCP starts cleared: empty id and info, and all coordinates zero.
	 */
	public GDAL_GCP() {
		clear();
	}
	public void clear() {
		pszId = "";
		pszInfo = "";
		dfGCPPixel = 0.0;
		dfGCPLine = 0.0;
		dfGCPX = 0.0;
		dfGCPY = 0.0;
		dfGCPZ = 0.0;
	}
	/**
	 * Copies field by field, so the caller keeps its own object. Null returns false and leaves
	 * this GCP unchanged.
	 */
	public boolean set(GDAL_GCP data){
		if (data != null) {
			this.pszId = data.pszId;
			this.pszInfo = data.pszInfo;
			this.dfGCPPixel = data.dfGCPPixel;
			this.dfGCPLine = data.dfGCPLine;
			this.dfGCPX = data.dfGCPX;
			this.dfGCPY = data.dfGCPY;
			this.dfGCPZ = data.dfGCPZ;
			return true;
		}
		return false;
	}
}

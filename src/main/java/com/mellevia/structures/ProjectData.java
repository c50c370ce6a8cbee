/*
 * Holds the saved state of a project: map center, go-to target, color settings, a list of point
 * file names, log and track file names and a set of flags. The constructor and clear() apply the
 * same defaults: version 2, map source 1, zero point files, every boolean false and every string
 * empty. set() copies another instance field by field into the nested objects already held here.
 * The point file list is tied to pointFileCount only inside set(); the list methods never touch
 * that count.
 */
package com.mellevia.structures;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable project state. The constructor allocates every nested object, and clear() and set()
 * reuse those instances instead of replacing them, so references handed out by the getters stay
 * valid.
 */
public class ProjectData implements Serializable{
	/**
	 * Kept fixed so already serialized projects still deserialize; Java serialization rejects a
	 * stream whose UID differs, with InvalidClassException.
	 */
	private static final long serialVersionUID = 3416911163139643745L;
	
	POINT2R		ptMapCenter = null;
    ProjectGoToData gotoData = null;
	ColorSettings colorSettings = null;
    ArrayList<String> filePointsList = null;   
	
	int version;
	int mapSource;
	/**
	 * Stored apart from filePointsList's size, so a caller that adds names must also set this
	 * count for set() to copy them.
	 */
	int pointFileCount;
	boolean playLog;
	boolean writeLog;
	boolean trackOpenLoaded;
	boolean routeLoaded;
	boolean bNavy;
	boolean bFromInternet;
	
	String logWriteFileName;
	String logPlayFileName;
	String routeName;
	String trackSavedFileName;
	String trackOpenName;
	String trackActivName;
	String folderName;
	

	
	public ProjectData() {
		super();
		this.ptMapCenter = new POINT2R();
		this.gotoData = new ProjectGoToData();
		this.colorSettings = new ColorSettings();
		this.filePointsList = new ArrayList<String>();
		
		version = 2;
		mapSource = 1;
		pointFileCount = 0;
		playLog = false;
		writeLog = false;
		trackOpenLoaded = false;
		routeLoaded = false;
		bNavy = false;
		bFromInternet = false;

		logWriteFileName = "";
		logPlayFileName = "";
		routeName = "";
		trackSavedFileName = "";
		trackOpenName = "";
		trackActivName = "";
		folderName = "";		
		

	}
	
	/**
	 * Restores the constructor defaults without allocating; nested objects reset through their own
	 * clear(), and for gotoData that covers only its target point and counters.
	 */
	public void clear() {
		
		version = 2;
		mapSource = 1;
		pointFileCount = 0;
		playLog = false;
		writeLog = false;
		trackOpenLoaded = false;
		routeLoaded = false;
		bNavy = false;
		bFromInternet = false;

		logWriteFileName = "";
		logPlayFileName = "";
		routeName = "";
		trackSavedFileName = "";
		trackOpenName = "";
		trackActivName = "";
		folderName = "";
		
		ptMapCenter.clear();
		gotoData.clear();
		colorSettings.clear();
		filePointsList.clear();
	}
	
	/**
	 * Copies every field from data and returns true; a null argument leaves this object untouched
	 * and returns false. Strings are assigned by reference, while nested objects are copied into
	 * this instance's own objects.
	 */
	public boolean set(ProjectData data) {
		if (data == null)
			return false;

		version = data.version;
		mapSource = data.mapSource;
		// Assigned before the list check below, so that check uses the source's count.
		pointFileCount = data.pointFileCount;
		routeLoaded = data.routeLoaded;
		trackOpenLoaded = data.trackOpenLoaded;
		bFromInternet= data.bFromInternet;
		bNavy = data.bNavy;
		writeLog = data.writeLog;
		playLog = data.playLog;
			
		folderName = data.folderName;
		trackActivName = data.trackActivName;
		trackOpenName = data.trackOpenName;
		trackSavedFileName = data.trackSavedFileName;
		routeName = data.routeName;
		logPlayFileName = data.logPlayFileName;
		logWriteFileName = data.logWriteFileName;
		
		ptMapCenter.set(data.ptMapCenter);
		gotoData.set(data.gotoData);
		// Like the other nested objects, this copies into the existing ColorSettings instance.
		colorSettings.set(data.colorSettings);
		
		// The list follows the copied count: with data.pointFileCount of 3 the names are copied,
		// with 0 the list is emptied even if data.filePointsList holds names.
		if (pointFileCount > 0)
			this.setFilePointsList(data.filePointsList);
		else
			filePointsList.clear();
		
		return true;
	}

	public boolean getFromInternet() {
		return bFromInternet;
	}

	public void setFromInternet(boolean bFromInternet) {
		this.bFromInternet = bFromInternet;
	}
	
	
	public int getVersion() {
		return version;
	}

	public int getMapSource() {
		return mapSource;
	}

	public void setMapSource(int mapSource) {
		this.mapSource = mapSource;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getPointFileCount() {
		return pointFileCount;
	}

	public void setPointFileCount(int pointFileCount) {
		this.pointFileCount = pointFileCount;
	}

	public boolean getRouteLoaded() {
		return routeLoaded;
	}

	public void setRouteLoaded(boolean routeLoaded) {
		this.routeLoaded = routeLoaded;
	}

	public boolean getTrackOpenLoaded() {
		return trackOpenLoaded;
	}

	public void setTrackOpenLoaded(boolean trackOpenLoaded) {
		this.trackOpenLoaded = trackOpenLoaded;
	}

	
	public boolean getbNavy() {
		return bNavy;
	}

	public void setbNavy(boolean bNavy) {
		this.bNavy = bNavy;
	}

	
	public boolean getWriteLog() {
		return writeLog;
	}

	public void setWriteLog(boolean writeLog) {
		this.writeLog = writeLog;
	}

	public boolean getPlayLog() {
		return playLog;
	}

	public void setPlayLog(boolean playLog) {
		this.playLog = playLog;
	}	
	
	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}	
	
	public String getTrackActivName() {
		return trackActivName;
	}

	public void setTrackActivName(String trackActivName) {
		this.trackActivName = trackActivName;
	}	
	
	public String getTrackOpenName() {
		return trackOpenName;
	}

	public void setTrackOpenName(String trackOpenName) {
		this.trackOpenName = trackOpenName;
	}	
	
	public String getTrackSavedFileName() {
		return trackSavedFileName;
	}

	public void setTrackSavedFileName(String trackSavedFileName) {
		this.trackSavedFileName = trackSavedFileName;
	}	
	
	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}	
	
	public String getLogPlayFileName() {
		return logPlayFileName;
	}

	public void setLogPlayFileName(String logPlayFileName) {
		this.logPlayFileName = logPlayFileName;
	}	
	
	public String getLogWriteFileName() {
		return logWriteFileName;
	}

	public void setLogWriteFileName(String logWriteFileName) {
		this.logWriteFileName = logWriteFileName;
	}	
	
	public POINT2R getPtMapCenter() {
		return ptMapCenter;
	}

	public double getPtMapCenterLat() {
		return ptMapCenter.lat;
	}
	
	public double getPtMapCenterLon() {
		return ptMapCenter.lon;
	}
	
	/**
	 * Copies into the existing center point rather than storing the argument's reference.
	 */
	public void setPtMapCenter(POINT2R ptMapCenter) {
		this.ptMapCenter.set(ptMapCenter);
	}
	
	/**
	 * Writes straight into the held point, so a reference obtained from getPtMapCenter() sees the
	 * new value at once.
	 */
	public void setPtMapCenterLat(double ptMapCenterLat) {
		ptMapCenter.lat = ptMapCenterLat;
	}
	
	public void setPtMapCenterLon(double ptMapCenterLon) {
		ptMapCenter.lon = ptMapCenterLon;
	}

	public ProjectGoToData getGotoData() {
		return gotoData;
	}

	public void setGotoData(ProjectGoToData gotoData) {
		this.gotoData.set(gotoData);
	}
	
	/**
	 * Builds the go-to state from a GoToData plus a separately supplied waypoint name.
	 */
	public void setGotoData(GoToData gotoData, String name) {
		this.gotoData.set(gotoData, name);
	}	

	public ColorSettings getColorSettings() {
		return colorSettings;
	}

	public void setColorSettings(ColorSettings colorSettings) {
		this.colorSettings.set(colorSettings);
	}

	public void clearFilePointsList() {
		filePointsList.clear();
	}	
	
	/**
	 * Appends without checking for duplicates and without changing pointFileCount.
	 */
	public void addFilePoints(String name) {
		filePointsList.add(name);
	}	
	
	public ArrayList<String> getFilePointsList() {
		return filePointsList;
	}

	/**
	 * Replaces the held list's contents: it clears, then adds each name in order, duplicates
	 * included; a null list throws NullPointerException from the for-each after the clear, leaving
	 * the list empty.
	 */
	public void setFilePointsList(ArrayList<String> filePointsList) {
		
		this.filePointsList.clear();
		for (String name : filePointsList) {
			this.filePointsList.add(name);
		}		
	}
	
	
	
}

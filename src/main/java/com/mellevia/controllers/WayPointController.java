/*
 * Keeps waypoint files loaded in memory, one list per file sorted by id ignoring case, and writes
 * a file back only when one of its points was marked deleted. Open loads GPX, KML or the native
 * format through WayPointFile. closeFile and closeAll save and then drop the lists, and
 * startGetAllPoints with GetNextPoint walks all points file by file. The counts and the walk
 * cursor are static, so all instances share them, and a closed file keeps its entry with an empty
 * path, which the lookups skip.
 */
package com.mellevia.controllers;

import com.mellevia.Vodilka;
import com.mellevia.gpx_kml.GpxUtils;
import com.mellevia.gpx_kml.KmlUtils;
import com.mellevia.structures.POINT2R;
import com.mellevia.utils.FormaTer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WayPointController {

	/**
	 * Sum of points over open files: Open adds to it, closeFile recomputes it and closeAll zeroes
	 * it.
	 */
	private static int m_iPointsCount = 0;//points in memory
	/**
	 * Points read by the last Open call; zero when the file was already loaded or is new.
	 */
	private static int m_iPointsLoaded = 0;//currently loaded from file points

	/**
	 * Walk cursor for GetNextPoint: file index in m_fileList and point index in that file's list.
	 */
	private static int fileIndex = 0;
	private static int pointIndex = 0;

	/**
	 * List being walked; null after startGetAllPoints on an empty m_fileList and after the last
	 * file.
	 */
	private static ArrayList<WayPointRecord> currentPointList = null;
	
	private WayPointFile aFile = new WayPointFile();
	private ArrayList<pointsFile> m_fileList = new ArrayList ();
	private IgnoreCaseComparator pntComparator = new IgnoreCaseComparator();
	
	public void unInitialize() {

		aFile.Close();
		closeAll();
	}

	public void Initialize() {
	}

	// load file to memory
	public void Open(String szName, boolean bNew) {

		m_iPointsLoaded = 0;
		
		// A path that is already loaded is left as it is, so opening it twice adds no points.
		// Closed entries have empty paths and never match, so a closed file can be loaded again.
		for(pointsFile points : m_fileList) {
			
			if (points.filePath.equals(szName)) return;
		}
		
		pointsFile newFile = new pointsFile();
		newFile.filePath = szName;
		newFile.pointsList = new ArrayList();
		
		// For a new file only aFile.Open with action 0 is called; its list stays empty.
		if(bNew)
			aFile.Open(szName, 0);
		else {
			if (FormaTer.isGpxFile(szName)) {
				GpxUtils gpxUtils = new GpxUtils();
				m_iPointsLoaded = gpxUtils.importPoints(szName, newFile.pointsList);
			} else {
				if (FormaTer.isKmlFile(szName)) {
					KmlUtils kmlUtils = new KmlUtils();
					m_iPointsLoaded = kmlUtils.importPoints(szName, newFile.pointsList);
				} else {
					aFile.Open(szName, 2);

					WayPointRecord aRec = new WayPointRecord();

					// Each record is copied into a fresh object because aRec is reused for every
					// Read.
					while (aFile.Read(aRec) > 0) {
						WayPointRecord aRec2 = new WayPointRecord();
						aRec2.set(aRec);
						newFile.pointsList.add(aRec2);
						m_iPointsLoaded++;
					}
					aFile.Close();
				}
			}
		}
		// Within each file, GetNextPoint, getPointByName and getPointsGeogList meet points in
		// case-insensitive id order.
		Collections.sort(newFile.pointsList, pntComparator);
		m_fileList.add(newFile);
		m_iPointsCount += m_iPointsLoaded;
	}

	// close (and save if modifyed) all opened point files
	public void closeAll() {
		for(pointsFile points : m_fileList) {
			savePoints(points);
			points.pointsList.clear();
		}
		m_fileList.clear();
		m_iPointsCount = 0;
	}
	
	public void closeFile(String filePath) {
		for(pointsFile points : m_fileList) {
			// The entry stays in m_fileList with an empty path and an empty list, so the walk in
			// GetNextPoint passes over it and the other methods skip it.
			if (!points.filePath.isEmpty() && points.filePath.equals(filePath)) {
				savePoints(points);
				points.pointsList.clear();
				points.filePath = "";
				calculatePointsCount();
				break;
			}
		}
	}
	
	public void DeleteFile(String szName)  {

		closeFile(szName);
		aFile.Delete(szName);
	}
	
	private void calculatePointsCount() {
		m_iPointsCount = 0;
		for(pointsFile points : m_fileList) {
			if (!points.filePath.isEmpty())
				m_iPointsCount += points.pointsList.size();
		}
	}
	
	public void getFiles(ArrayList <String> filePointsList) {
		filePointsList.clear();
		for(pointsFile points : m_fileList) {
			if (!points.filePath.isEmpty())
				filePointsList.add(points.filePath);
		}
	}
	
	/**
	 * Must be called before GetNextPoint; it points the cursor at the start of the first file.
	 */
	public void startGetAllPoints() {
		fileIndex = 0;
		pointIndex = 0;
		currentPointList = m_fileList.isEmpty() ? null : m_fileList.get(fileIndex).pointsList;
    }
	
	public boolean GetNextPoint(POINT2R ptGeog) {
		// Empty lists are passed over inside the loop. After the last file currentPointList is
		// null, and every later call returns false until startGetAllPoints.
		while (currentPointList != null) {
			if (pointIndex < currentPointList.size()) {
				ptGeog.set(currentPointList.get(pointIndex).ptGeog);
				pointIndex++;
				return true;
			} else {
				pointIndex = 0;
				fileIndex++;
				if (fileIndex < m_fileList.size()) {
					currentPointList = m_fileList.get(fileIndex).pointsList;
				} else {
					currentPointList = null;
				}
			}
		}
		
		return false;
	}

	/**
	 * Uses the same cursor as the POINT2R overload, so calls to both continue one walk.
	 */
	public boolean GetNextPoint(WayPointRecord aRec) {
		while (currentPointList != null) {
			if (pointIndex < currentPointList.size()) {
				aRec.set(currentPointList.get(pointIndex));
				pointIndex++;
				return true;
			} else {
				pointIndex = 0;
				fileIndex++;
				if (fileIndex < m_fileList.size()) {
					currentPointList = m_fileList.get(fileIndex).pointsList;
				} else {
					currentPointList = null;
				}
			}
		}
		return false;
	}

	public boolean deleteSameCoordPoint(WayPointRecord aRec) {
		
		boolean ret = false; 
		for(pointsFile points : m_fileList) {
			if (!points.filePath.isEmpty()) {
				for (WayPointRecord point : points.pointsList) {
					// Every matching point in every open file is marked by blanking its id;
					// savePoints then drops it from the file and from the list.
					if (point.ptGeog.isEqual(aRec.ptGeog)) {
						point.id = "";
						points.modifyed = true;
						ret = true;
					}
				}
				// Once a match is found ret stays true for later files, but savePoints does
				// nothing for a file that was not modified.
				if (ret)
					savePoints(points);
			}
		}
		
		return ret;
	}

	public boolean getPointByName(String name, WayPointRecord aRec) {
		for(pointsFile points : m_fileList) {
			if (points.filePath.isEmpty()) 
				continue;
			for(WayPointRecord point : points.pointsList) {
				if (point.isEqual(name)) {
					// The first match wins, searching files in load order.
					aRec.set(point);
					return true;
				}
			}
		}
		return false;
	}

	public void getPointsGeogList(ArrayList <WayPointRecord> pointsList) {
		pointsList.clear();
		for(pointsFile points : m_fileList) {
			if (!points.filePath.isEmpty()) {
				for(WayPointRecord point : points.pointsList) {
					// The same record objects are added, not copies, so changing them changes the
					// loaded points.
					pointsList.add(point);
				}
			}
		}
	}
	
	private void savePoints(pointsFile points) {
		if (points.modifyed) {
			points.modifyed = false;
			
			// Points with an empty id are the ones marked deleted and are not written.
			int iCount = 0;
			for (WayPointRecord point : points.pointsList) {
				if (!point.id.isEmpty())
					iCount++;
			}
			
			// Example: a file of three points with one deleted is rewritten with two; if all three
			// were deleted, DeleteOppened is called instead.
			aFile.Close();
			aFile.Open(points.filePath, 1);
			if (iCount > 0) {
				for (WayPointRecord point : points.pointsList) {
					if (!point.id.isEmpty()){
						WayPointRecord aRec = new WayPointRecord();
						aRec.set(point);
						aFile.Write(aRec);
					}
				}
				aFile.Close();
			} else {
				aFile.DeleteOppened(); // no points left
			}
			// the points left out of the file leave the list too
			points.pointsList.removeIf(point -> point.id.isEmpty());
			
		}		
	}
	
	public boolean isLoaded() {
		return GetFileCount() > 0;
	}
	
	public int GetFileCount() {
		int ret = 0;
		if (m_fileList.size() > 0) {
			for(pointsFile points : m_fileList) {
				if (!points.filePath.isEmpty())
					ret++;
			}
			return ret;
		} else {
			return ret;
		}
	}
	
	public int GetPointsCount() {
		return m_iPointsCount;
	}
	
	public int GetPointsLoaded() {
		return m_iPointsLoaded;
	}
	
	/**
	 * Exports the points of all open files; an IOException gives false.
	 */
	public boolean saveAsGpx(String version, String path) {
		GpxUtils gpxUtils = new GpxUtils();
		ArrayList <WayPointRecord> pointsList = new ArrayList<>();
		getPointsGeogList(pointsList);
		boolean result = false;
		try {
			result = gpxUtils.exportPoints(version, path, pointsList);
		} catch (IOException e) {
			result = false;
		}
		return result;
	}
	
	public boolean saveAsKml(String version, String path) {
		KmlUtils kmlUtils = new KmlUtils(version, Vodilka.gbNavy);
		ArrayList <WayPointRecord> pointsList = new ArrayList<>();
		getPointsGeogList(pointsList);
		boolean result = false;
		try {
			result = kmlUtils.exportPoints(path, pointsList);
		} catch (IOException e) {
			result = false;
		}
		return result;
	}

	class IgnoreCaseComparator implements Comparator<WayPointRecord>
	{
		@Override
		public int compare(WayPointRecord pnt1, WayPointRecord pnt2)
		{
			// Example: "alpha" sorts before "Beta", and "beta" compares equal to "Beta".
			return pnt1.id.compareToIgnoreCase(pnt2.id);
		}
	}
	
	/**
	 * One loaded file: its path, which is empty once closed; modifyed, set when points are marked
	 * deleted and cleared by savePoints; and its points.
	 */
	private class pointsFile {
		
		String filePath;
		boolean modifyed = false;
		ArrayList <WayPointRecord> pointsList = new ArrayList ();
	}
}

/*
 * Opens an ESRI shapefile with the nocrala ShapeFileReader and accepts it only when the maximum
 * corner of its header bounding box lies within degree ranges. It can also load every shape record
 * into an in-memory list. openToMemory runs a memory check, then open, then reads all shapes and
 * closes the stream. The header is kept after the stream is closed, so getCalibration,
 * getShapeType and getShpBoundsMinMax need a successful open first.
 */
package com.mellevia.esri;

import android.content.Context;

import com.mellevia.map.MapInfo;
import com.mellevia.map.MapUtils;
import com.mellevia.structures.POINT2R;
import com.mellevia.utils.FormaTer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.nocrala.tools.gis.data.esri.shapefile.ShapeFileReader;
import org.nocrala.tools.gis.data.esri.shapefile.ValidationPreferences;
import org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException;
import org.nocrala.tools.gis.data.esri.shapefile.header.ShapeFileHeader;
import org.nocrala.tools.gis.data.esri.shapefile.shape.AbstractShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;

public class ShapeFileTools {

	private FileInputStream  mIs = null;
	private ShapeFileReader  mReader  = null;
	private ShapeFileHeader  mHeader  = null;

	private ArrayList<AbstractShape> mShapeData = new ArrayList<AbstractShape>();

	private long     mFileLength = 0;
	private Context  mContext = null;

	public boolean openToMemory(Context context, String fileName){

		boolean bResult = false;

		mContext = context;

		File shpFile = new File(fileName);
		mFileLength = shpFile.length();

		// The length is converted to whole megabytes by integer division, so a 5.5 MB file is
		// checked as 5 and any file under 1 MB as 0.
		if(!(FormaTer.isMemoryEnough(context, mFileLength / (1024*1024)))){
			return bResult;
		}

		bResult = open(fileName);
		if(!bResult){
			return bResult;
		}

		long dataSize = readShapeData(mShapeData, true);

		if((dataSize < 1) || mShapeData.isEmpty()){
			bResult = false;
		}else{
			bResult = true;
		}

		return bResult;

	}

	public boolean open(String fileName){

		boolean bResult = false;
		try {
			mIs = new FileInputStream(fileName);
		} catch (IOException e) {
			return bResult;
		}

		ValidationPreferences prefs = new ValidationPreferences();
		// Caps the number of points per shape that the reader's validation will accept.
		prefs.setMaxNumberOfPointsPerShape(16650);

		try {
			// Both exceptions are swallowed here, and the reader check below decides the result.
			mReader = new ShapeFileReader(mIs, prefs);
		} catch (IOException e) {
		} catch (InvalidShapeFileException e) {
		}

		if(mReader != null){
			mHeader = mReader.getHeader();
			// Only the maximum corner is tested: a box with maxY 55 and maxX 37 passes, while
			// projected coordinates such as 500000 metres fail and the stream is closed.
			if((Math.abs(mHeader.getBoxMaxY()) <= 90) &&
					(Math.abs(mHeader.getBoxMaxX()) <= 180)){
				return true;
			}else{
				closeFiles();
				return false;
			}
		}

		closeFiles();
		return bResult;
	}

	public boolean getCalibration(MapInfo aInfo, boolean CloseFiles){

		// POINT2R takes latitude first, so header Y becomes lat and X becomes lon.
		POINT2R ptMin=new POINT2R(mHeader.getBoxMinY(),mHeader.getBoxMinX());
		POINT2R ptMax=new POINT2R(mHeader.getBoxMaxY(),mHeader.getBoxMaxX());

		MapUtils.getDefaultCalibration(aInfo, ptMin, ptMax);

		if(CloseFiles){
			closeFiles();
		}

		return true;
	}

	/**
	 * Reads records until next() returns null. On OutOfMemoryError the list is emptied and 0 is
	 * returned. On an IO or format error, the shapes read so far and their count are kept.
	 */
	private long readShapeData(ArrayList<AbstractShape> shapeData, boolean bClose){

		long nShapeCount = 0;
		shapeData.clear();


		try {

			while (true) {
				AbstractShape shape = mReader.next();

				if (shape == null) {
					break;
				}

				shapeData.add(shape);
				nShapeCount++;
			}
		} catch (OutOfMemoryError e) {
			shapeData.clear();
			nShapeCount = 0;
		} catch (IOException e) {
		} catch (InvalidShapeFileException e) {
		}

		if(bClose){
			closeFiles();
		}

		return nShapeCount;
	}



	/**
	 * Only the stream is released; mReader and mHeader stay set, so the header getters still work
	 * afterwards.
	 */
	private void closeFiles(){
		if(mIs != null){
			try {
				mIs.close();
			} catch (IOException e) {
			}
			mIs = null;
		}
	}

	public void close(){
		closeFiles();
		mShapeData.clear();
	}

	public ShapeType getShapeType(){
		return mHeader.getShapeType();
	}

	/**
	 * Widens the caller's box to include this file's box. For example, ptMin.lat 10 with a header
	 * minY of 5 becomes 5, which lets one box be accumulated over several files.
	 */
	public void getShpBoundsMinMax(POINT2R ptMin, POINT2R ptMax){

		if(ptMin.lat > mHeader.getBoxMinY()){
			ptMin.lat = mHeader.getBoxMinY();
		}
		if(ptMin.lon > mHeader.getBoxMinX()){
			ptMin.lon = mHeader.getBoxMinX();
		}
		if(ptMax.lat < mHeader.getBoxMaxY()){
			ptMax.lat = mHeader.getBoxMaxY();
		}
		if(ptMax.lon < mHeader.getBoxMaxX()){
			ptMax.lon = mHeader.getBoxMaxX();
		}

	}

	/**
	 * Returns the field itself, so close() empties the list the caller holds.
	 */
	public ArrayList<AbstractShape> getShapeData(){
		return mShapeData;
	}


}

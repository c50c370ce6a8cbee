/*
 * Loads one or more ESRI shapefiles, each into its own ShapeFileTools loader, and draws their
 * points, polylines and polygons onto an Android canvas. openFile fills the loader list;
 * getCalibration merges every loader's bounds into mPtMin/mPtMax and derives the raster size that
 * GetWidth and GetHeight report. draw stores the view, canvas and visible geographic box in
 * fields. The private helpers then read those fields to skip shapes outside the box, convert
 * coordinates to screen pixels and count what they drew. The helpers therefore depend on draw
 * having set that state first.
 */
package com.mellevia.esri;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.mellevia.draw_view.DrawView;
import com.mellevia.map.MapInfo;
import com.mellevia.map.MapUtils;
import com.mellevia.structures.POINT2R;

import java.util.ArrayList;

import org.nocrala.tools.gis.data.esri.shapefile.shape.AbstractShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.PointData;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PointZShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolygonZShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolylineZShape;

public class EsriMap {
    private DrawView mDrawView = null;
    private Canvas mCanvas = null;

    /**
     * The box starts inverted, with the minimum above and the maximum below any valid latitude and
     * longitude, so bounds gathered into it begin from an empty box; clearShpBounds restores the
     * same values.
     */
    POINT2R mPtMin = new POINT2R(90,180);
    POINT2R mPtMax = new POINT2R(-90,-180);

    /**
     * These stay null until draw runs, and both box tests dereference them.
     */
    POINT2R mPtMinView = null;
    POINT2R mPtMaxView = null;

    private int mRasterX = 0;
    private int mRasterY = 0;
    
    private ArrayList<ShapeFileTools> mShapeFileToolsList = new ArrayList<>();
    public boolean openFile(Context context, String fileName) {
    	ShapeFileTools loader = new ShapeFileTools();
        // Each call opens the file into a new loader, which is added only when the file opened.
        return loader.openToMemory(context, fileName) && mShapeFileToolsList.add(loader);
    }
    /**
     * After this the list is empty, so getCalibration returns false and the reported size becomes
     * zero.
     */
    public void close() {
    	for (ShapeFileTools shapeFileTools:mShapeFileToolsList) {
    		if (shapeFileTools != null) shapeFileTools.close();
		}
    	mShapeFileToolsList.clear();
    }
    /** Получаем дефолтные координаты есри карты
	 * @param[in] ptMin - минимальные координаты
	 * @param[in] ptMax - максимальные координаты
    */
	public void getShpBounds(POINT2R ptMin, POINT2R ptMax) {
		// A non-null argument seeds the accumulated box; with null the current fields are kept.
		// Each loader then adjusts mPtMin and mPtMax in place, so the result is read from the
		// fields, not from the arguments.
		if (ptMin != null) mPtMin.set(ptMin);
		if (ptMax != null) mPtMax.set(ptMax);
    	for (ShapeFileTools shapeFileTools:mShapeFileToolsList) {
    		if (shapeFileTools != null) shapeFileTools.getShpBoundsMinMax(mPtMin, mPtMax);
		}
	}
	private void clearShpBounds() {
		mPtMin.setLocation(90,  180);
		mPtMax.setLocation(-90,  -180);
	}
	/** Получаем дефолтные настройки калибровки для есри файлов
	 * @param[out] aInfo - результирующие параметры калибровки
	*/
	public boolean getCalibration(MapInfo aInfo) {
		boolean result = false;
		if (!mShapeFileToolsList.isEmpty()) {
			// Resetting first keeps bounds from an earlier call from widening the new box.
			clearShpBounds();
			getShpBounds(null, null);
    		Point pnt = MapUtils.getDefaultCalibration(aInfo,  mPtMin, mPtMax);
    		mRasterX = pnt.x;
    		mRasterY = pnt.y;
    		result = true;
		} else {
			// With no files loaded, width and height become 0 and the method returns false.
			mRasterX = mRasterY = 0;
		}
		return result;
	}
	//! Получаем ширину изображения 
	public int GetWidth() {
		return mRasterX;
	}
	//! Получаем высоту изображения 
	public int GetHeight() {
		return mRasterY;
	}
	/**
	 * Отрисовка шейп файл
	 * @param[in] drawView - вид для пересчета координат
	 * @param[in] canvas - канва на которой рисуем
	 * @param[in] ptMin - левая верхнея точка на экране
	 * @param[in] ptMax - правая нижняя точка на экране 
	 */
	public long draw(DrawView drawView, Canvas canvas, POINT2R ptMin, POINT2R ptMax) {
		// These are kept as references to the caller's objects, not copies, for the private draw
		// helpers to use.
		mPtMinView = ptMin;
		mPtMaxView = ptMax;
		mDrawView = drawView;
		mCanvas = canvas;

		long num =0;
		for (ShapeFileTools shapeFileTools:mShapeFileToolsList) {
			// Shape types other than the three handled here draw nothing and add 0 to the count.
			switch (shapeFileTools.getShapeType()) {
		        case POINT_Z :
		        	num += drawPoints(shapeFileTools.getShapeData());
		            break;
		        case POLYLINE_Z :
		        	num += drawPolyline(shapeFileTools.getShapeData());
		        	break;
		        case POLYGON_Z:
		        	num += drawPolygon(shapeFileTools.getShapeData());
		        	break;
		        default:
		        	break;
        	}
		}
		return	num;
	}

	private long drawPoints(ArrayList<AbstractShape> shapeData) {
		long num = 0;
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		for (AbstractShape s : shapeData) {
			// Every shape of a POINT_Z loader is cast to PointZShape; Y is passed as latitude and
			// X as longitude.
			PointZShape point = (PointZShape) s;
			if (isPointInsideBox(point.getY(), point.getX())) {
				Point p = mDrawView.getWndPointFromGeog(point.getY(), point.getX());
				mCanvas.drawCircle(p.x, p.y, 4.0f, paint);
				num++;
			}
		}
		return num;
	}

	private long drawPolygon(ArrayList<AbstractShape> shapeData) {
		long num = 0;
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.FILL);
		for (AbstractShape s : shapeData) {
			PolygonZShape poly = (PolygonZShape) s;
			// A shape is drawn when its box overlaps the view.
			if (isPolyInsideBox(poly.getBoxMaxY(), poly.getBoxMaxX(), poly.getBoxMinY(), poly.getBoxMinX())) {
				// Each part is drawn as a separate path, so the count grows per part, not per
				// shape.
				for (int k = 0; k < poly.getNumberOfParts(); k++) {
					num += drawPolyPoints(poly.getPointsOfPart(k), paint);
				}
			}
		}
		return num;
	}

	private long drawPolyline(ArrayList<AbstractShape> shapeData) {
		long num = 0;
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.STROKE);
		for (AbstractShape s : shapeData) {
			PolylineZShape pline = (PolylineZShape) s;
			if (isPolyInsideBox(pline.getBoxMaxY(), pline.getBoxMaxX(), pline.getBoxMinY(), pline.getBoxMinX())) {
				for (int k = 0; k < pline.getNumberOfParts(); k++) {
					num += drawPolyPoints(pline.getPointsOfPart(k), paint);
				}
			}
		}
		return num;
	}

	private long drawPolyPoints(PointData[] points, Paint paint) {
		Path path = new Path();
		int n = 0;
		for (PointData point : points) {
			Point p = mDrawView.getWndPointFromGeog(point.getY(), point.getX());
			if (n++ == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		// A part with no points draws nothing and adds 0.
		if (points.length > 0) {
			mCanvas.drawPath(path, paint);
			return 1;
		}
		return 0;
	}

	/**
	 * Bounds are inclusive: with a view latitude range of 10 to 20, a point at latitude 20 is
	 * still drawn.
	 */
	private boolean isPointInsideBox(double lat, double lon) {
		return (lat >= mPtMinView.lat) && (lat <= mPtMaxView.lat) &&
				(lon >= mPtMinView.lon) && (lon <= mPtMaxView.lon);
	}
	/**
	 * Overlap test: with a view longitude of 30 to 40, a shape box from 35 to 50 passes (35 <= 40
	 * and 50 >= 30) and is drawn whole, even though part of it lies off screen.
	 */
	private boolean isPolyInsideBox(double max_y, double max_x, double min_y, double min_x) {
		return (min_y <= mPtMaxView.lat) && (max_y >= mPtMinView.lat) &&
				(min_x <= mPtMaxView.lon) && (max_x >= mPtMinView.lon);
	}
}

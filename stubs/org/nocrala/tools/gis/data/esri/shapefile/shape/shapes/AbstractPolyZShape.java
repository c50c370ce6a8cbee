// Small stand-in, written from this project's callers and the ESRI shapefile format, for the
// shapefile reader library (org.nocrala.tools.gis.data.esri.shapefile), which no registry here serves.
package org.nocrala.tools.gis.data.esri.shapefile.shape.shapes;

import java.nio.ByteBuffer;

import org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException;
import org.nocrala.tools.gis.data.esri.shapefile.shape.AbstractShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.PointData;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;

/**
 * PolylineZ / PolygonZ record: box, numParts, numPoints, parts[], points[]; the z and m
 * ranges and arrays that follow are not kept.
 */
abstract class AbstractPolyZShape extends AbstractShape {
	private final double boxMinX;
	private final double boxMinY;
	private final double boxMaxX;
	private final double boxMaxY;
	private final PointData[][] parts;

	/** content: little-endian record content after the shape type. */
	AbstractPolyZShape(ShapeType type, ByteBuffer content, int maxPoints) throws InvalidShapeFileException {
		super(type);
		boxMinX = content.getDouble();
		boxMinY = content.getDouble();
		boxMaxX = content.getDouble();
		boxMaxY = content.getDouble();
		int numParts = content.getInt();
		int numPoints = content.getInt();
		if (numParts < 0 || numPoints < 0 || numPoints > maxPoints) {
			throw new InvalidShapeFileException("Invalid number of parts or points: " + numParts + ", " + numPoints);
		}
		int[] first = new int[numParts + 1];
		for (int i = 0; i < numParts; i++) {
			first[i] = content.getInt();
		}
		first[numParts] = numPoints;
		parts = new PointData[numParts][];
		for (int i = 0; i < numParts; i++) {
			if (first[i] < 0 || first[i] > first[i + 1]) {
				throw new InvalidShapeFileException("Invalid part start: " + first[i]);
			}
			parts[i] = new PointData[first[i + 1] - first[i]];
			for (int k = 0; k < parts[i].length; k++) {
				double x = content.getDouble();
				parts[i][k] = new PointData(x, content.getDouble());
			}
		}
	}

	public double getBoxMinX() {
		return boxMinX;
	}

	public double getBoxMinY() {
		return boxMinY;
	}

	public double getBoxMaxX() {
		return boxMaxX;
	}

	public double getBoxMaxY() {
		return boxMaxY;
	}

	public int getNumberOfParts() {
		return parts.length;
	}

	public PointData[] getPointsOfPart(int i) {
		return parts[i];
	}
}

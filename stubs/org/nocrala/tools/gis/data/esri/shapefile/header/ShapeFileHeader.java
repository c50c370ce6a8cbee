// Small stand-in, written from this project's callers and the ESRI shapefile format, for the
// shapefile reader library (org.nocrala.tools.gis.data.esri.shapefile), which no registry here serves.
package org.nocrala.tools.gis.data.esri.shapefile.header;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;

/**
 * The 100-byte main file header: big-endian file code 9994, little-endian shape type at byte 32
 * and bounding box (x min, y min, x max, y max) at byte 36.
 */
public class ShapeFileHeader {
	private final ShapeType shapeType;
	private final double boxMinX;
	private final double boxMinY;
	private final double boxMaxX;
	private final double boxMaxY;

	public ShapeFileHeader(byte[] header) throws InvalidShapeFileException {
		ByteBuffer buffer = ByteBuffer.wrap(header);
		if (buffer.getInt(0) != 9994) {
			throw new InvalidShapeFileException("Not a shapefile: file code " + buffer.getInt(0));
		}
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		shapeType = ShapeType.fromCode(buffer.getInt(32));
		if (shapeType == null) {
			throw new InvalidShapeFileException("Unknown shape type " + buffer.getInt(32));
		}
		boxMinX = buffer.getDouble(36);
		boxMinY = buffer.getDouble(44);
		boxMaxX = buffer.getDouble(52);
		boxMaxY = buffer.getDouble(60);
	}

	public ShapeType getShapeType() {
		return shapeType;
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
}
